/*
 * Shows a themed dialog that lists every stored timer. Each entry has its name, round count and
 * computed total duration, plus the on/off state, time and reps flag of its warm_up, round_break
 * and cool_down sections. onCreate creates timerStore and themeColors. onCreateDialog then binds
 * the views, updates the n/5 counter, applies the theme and builds a reorderable list backed by
 * TimerListAdapter. Picking or adding a timer stores it as the current timer and cancels the
 * dialog, and each cancel tells the host's OnTimerSelectListener that the list may have changed.
 */
package com.norvefen.intervaltimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import options.ReorderCallback;
import app.intervaltimer.options.ThemeResources;

public class TimerSelectDialog extends DialogFragment implements View.OnClickListener{

    TextView headerText, counterText;
    LinearLayout holderHeader;
    FloatingActionButton addButton;
    RecyclerView timerList;
    LinearLayoutManager layoutManager;

    private TimerListAdapter timerAdapter;
    private List<TimerItem> timers;

    AppPreferences timerStore;
    private ThemeResources themeColors;

    OnTimerSelectListener listener;

    public interface OnTimerSelectListener {
        void onTimerListChanged();
    }

    private void loadTimers() {

        // Timer ids are list positions: entry i is read from the store with id i, for i from 0 to
        // count - 1.
        timers = new ArrayList<>();

        for (int i = 0; i <= timerStore.getTimerCount() - 1; i++) {

            String totalTime = formatTotalTime(i);

            timers.add(new TimerItem(
                    timerStore.getTimerName(i),
                    Integer.toString(timerStore.getRepeatNumber(i)),
                    totalTime,
                    timerStore.isSectionOn("warm_up", i),
                    timerStore.isSectionOn("round_break", i),
                    timerStore.isSectionOn("cool_down", i),
                    formatDuration(timerStore.getSectionTime("warm_up", i)),
                    formatDuration(timerStore.getSectionTime("round_break", i)),
                    formatDuration(timerStore.getSectionTime("cool_down", i)),
                    timerStore.isSectionRepsMode("warm_up", i),
                    timerStore.isSectionRepsMode("round_break", i),
                    timerStore.isSectionRepsMode("cool_down", i)
            ));
        }
    }

    // ── shared duration helpers ───────────────────────────────────────────

    private long computeWarmUpSeconds(int timerId) {
        // A section counts 0 seconds when it is off or in reps mode; otherwise its stored time is
        // used as is.
        return timerStore.isSectionOn("warm_up", timerId)
                ? (timerStore.isSectionRepsMode("warm_up", timerId) ? 0 : timerStore.getSectionTime("warm_up", timerId))
                : 0;
    }

    private long computeRoundBreakSeconds(int timerId) {
        // Breaks fall between rounds, so the break time is counted repeat - 1 times: 3 rounds with
        // a 10 s break add 20 s, and a single round adds none.
        return timerStore.isSectionOn("round_break", timerId)
                ? (timerStore.isSectionRepsMode("round_break", timerId) ? 0 : (long) ((timerStore.getRepeatNumber(timerId) - 1) * timerStore.getSectionTime("round_break", timerId)))
                : 0;
    }

    private long computeCoolDownSeconds(int timerId) {
        return timerStore.isSectionOn("cool_down", timerId)
                ? (timerStore.isSectionRepsMode("cool_down", timerId) ? 0 : timerStore.getSectionTime("cool_down", timerId))
                : 0;
    }

    private long sumRoundTimes(int timerId, int firstPanel) {
        long sum = 0;
        // Panels are 1-based here and stored 0-based, hence i - 1; with firstPanel 1 every panel is
        // summed. Reps-mode intervals add 0.
        for (int i = firstPanel; i <= timerStore.getExistingCounterPanels(timerId); i++) {
            sum += timerStore.isIntervalRepsMode(timerId, i - 1) ? 0 : timerStore.getIntervalTime(timerId, i - 1);
        }
        return sum;
    }

    private String formatDuration(long duration) {
        long hours, minutes, seconds;
        hours = duration / 3600;
        minutes = ((duration - (3600 * hours)) / 60);
        seconds = (duration - (minutes * 60)) % 60;
        // With isRemoveZeros, the hour field is dropped below one hour and the leading field is
        // space-padded by %2d: 125 s gives " 2:05" and 3725 s gives " 1:02:05"; otherwise 125 s
        // gives "00:02:05".
        if (timerStore.isRemoveZeros()) {
            if (hours > 0) {
                return String.format("%2d" + ":" + "%02d" + ":" + "%02d", hours, minutes, seconds);
            }
            return String.format("%2d" + ":" + "%02d", minutes, seconds);
        }
        return String.format("%02d" + ":" + "%02d" + ":" + "%02d", hours, minutes, seconds);
    }

    private String formatTotalTime(int timerId) {

        // Sums warm-up, repeat × round sum, the round breaks and cool-down, with the rounds
        // written as one round plus repeat - 1 more. Example: warm-up 60, panels 30 and 20, 3
        // repeats, 10 s break and cool-down 60 give 60 + 50 + 100 + 20 + 60 = 290 s.
        long totalTime = computeWarmUpSeconds(timerId) + sumRoundTimes(timerId, 1)
                + (timerStore.getRepeatNumber(timerId) - 1) * sumRoundTimes(timerId, 1)
                + computeRoundBreakSeconds(timerId)
                + computeCoolDownSeconds(timerId);

        long hours = totalTime / 3600;
        long minutes = (totalTime - (3600 * hours)) / 60;
        // Same split as formatDuration: 290 s becomes 0 h, 4 min and 50 s, printed as " 4:50" or
        // "00:04:50".
        long seconds = (totalTime - (minutes * 60)) % 60;

        if(timerStore.isRemoveZeros()) {
            if (hours > 0) {
                return String.format("%2d" + ":" + "%02d" + ":" + "%02d", hours, minutes, seconds);
            } else {
                return String.format("%2d" + ":" + "%02d", minutes, seconds);
            }
        } else {
            return String.format("%02d" + ":" + "%02d" + ":" + "%02d", hours, minutes, seconds);
        }
    }

    private void setupAdapter() {
        timerAdapter = new TimerListAdapter(getActivity(), timers, 1, this);
        timerList.setAdapter(timerAdapter);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        timerList.setLayoutManager(layoutManager);
    }

    private void bindViews(View view) {
        holderHeader = view.findViewById(R.id.holder_header_select_timer);
        headerText = view.findViewById(R.id.txt_header_select_timer);
        timerList = view.findViewById(R.id.rv_dia_timer_list);
        addButton = view.findViewById(R.id.fab_add_timer);
        addButton.setOnClickListener(this);

        counterText = view.findViewById(R.id.txt_counter_timers);
    }

    private void addTimerAndClose() {
        updateCounter();
        timerAdapter.addNewTimer();
        // The new timer is taken to sit at the last index, count - 1; with 3 timers before the
        // add, id 3 becomes current.
        timerStore.setCurrentTimerId(timerStore.getTimerCount() - 1);
        // Cancelling triggers onCancel, which tells the listener that the list changed.
        getDialog().cancel();
    }

    private void setupList() {
        setupLayoutManager();

        loadTimers();

        setupAdapter();
        attachItemTouchHelper();
    }

    private void attachItemTouchHelper(){
        // The touch helper wraps timerAdapter, so setupAdapter must run first.
        new ItemTouchHelper(new ReorderCallback(timerAdapter, false, false)).attachToRecyclerView(timerList);
    }

    private void applyTheme() {
        int pageColor = timerStore.getPageColor(0);

        holderHeader.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(timerStore.getPageColor(0))));
        headerText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageColor)));
        counterText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageColor)));
        timerList.setBackgroundColor(getActivity().getResources().getColor(themeColors.getBackgroundColor(pageColor)));
    }

    private void refreshState() {
        updateCounter();
    }

    // at most 5 timers; the add button hides at the limit
    private void updateCounter() {
        if (timerStore.getTimerCount() >= 5) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        // The label shows the stored count against the limit, for example "3/5".
        counterText.setText(Integer.toString(timerStore.getTimerCount()) + "/" + Integer.toString(5));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View listView = getActivity().getLayoutInflater().inflate(R.layout.dia_selector_timer, null);

        bindViews(listView);
        refreshState();
        applyTheme();
        setupList();

        builder.setView(listView);

        return builder.create();
    }

    public void selectTimer(int id) {
        // Stores the chosen id before cancelling, so the listener and the later navigation call
        // see the new selection; the cast below needs the host activity to be ActivityMain.
        timerStore.setCurrentTimerId(id);
        getDialog().cancel();
        ((ActivityMain) getActivity()).notifyNavigation(1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unconditional, so it throws ClassCastException unless the host activity
        // implements OnTimerSelectListener.
        listener = (OnTimerSelectListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timerStore = new AppPreferences(getActivity());
        themeColors = new ThemeResources(getContext());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on every cancel path, including selectTimer, addTimerAndClose, the back key and a
        // touch outside the dialog.
        listener.onTimerListChanged();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {

        if(v== addButton) {
            // Adding closes the dialog before the navigation call, in the same order as
            // selectTimer.
            addTimerAndClose();
            ((ActivityMain) getActivity()).notifyNavigation(1);
        }
    }
}

/*
 * Lists every stored interval timer in a RecyclerView. It reads each timer's sections, repetitions
 * and interval panels from AppPreferences and turns them into display strings on TimerItem
 * objects. Section lengths and a computed total are formatted as clock text, with the
 * zero-trimming style set by a preference. The adapter receives the built list, and an
 * ItemTouchHelper with a ReorderCallback adds long-press dragging and, if the preference allows,
 * swiping.
 */
package com.norvefen.intervaltimer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import options.ReorderCallback;
import app.intervaltimer.options.ThemeResources;

/**
 * Shows the stored timers as a reorderable list. Preferences are opened in onCreate, and the list is
 * built in onViewStateRestored, which relies on timerStore already being set.
 */
public class AreaTimersFragment extends Fragment implements View.OnClickListener {
    RecyclerView timerList;
    LinearLayoutManager listLayoutManager;
    TimerListListener listener;
    private AppPreferences timerStore;
    private ThemeResources themeResources;
    /**
     * Raw list of TimerItem objects, rebuilt from scratch by buildTimerItems each time the view
     * state is restored.
     */
    private List timerItems;
    private TimerListAdapter listAdapter;
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       return inflater.inflate(R.layout.frag_area_timers, container, false);
    }

    private void buildTimerItems() {

        timerItems = new ArrayList();

        // Timer indexes run from 0 to getTimerCount() - 1, so a count of 0 leaves the list empty.
        for (int i = 0; i <= timerStore.getTimerCount() - 1; i++) {
            boolean isWarmUpOn = timerStore.isSectionOn("warm_up",i);
            boolean isRoundBreakOn = timerStore.isSectionOn("round_break",i);
            boolean isCoolDownOn = timerStore.isSectionOn("cool_down",i);
            long warmUpTime = timerStore.getSectionTime("warm_up",i);
            long roundBreakTime = timerStore.getSectionTime("round_break",i);
            long coolDownTime = timerStore.getSectionTime("cool_down",i);
            String totalTime = formatTotalDuration(i);
            String timerName = timerStore.getTimerName(i);
            String repetitions = Integer.toString(timerStore.getRepeatNumber(i));

            String warmUp = formatDuration(warmUpTime);
            String roundBreak = formatDuration(roundBreakTime);
            String coolDown = formatDuration(coolDownTime);

            boolean isWarmUpRepsOn = timerStore.isSectionRepsMode("warm_up",i);
            boolean isRoundBreakRepsOn = timerStore.isSectionRepsMode("round_break",i);
            boolean isCoolDownRepsOn = timerStore.isSectionRepsMode("cool_down",i);

            timerItems.add(new TimerItem(timerName, repetitions, totalTime,
            isWarmUpOn, isRoundBreakOn, isCoolDownOn,
            warmUp, roundBreak, coolDown,
            isWarmUpRepsOn, isRoundBreakRepsOn, isCoolDownRepsOn));

        }
    }

    private long warmUpTotal(int i) {
        // A section adds its time only when it is on and not in reps mode; a reps-mode section
        // counts as 0 in the total.
        return timerStore.isSectionOn("warm_up",i) ? timerStore.isSectionRepsMode("warm_up",i) ? 0 : timerStore.getSectionTime("warm_up",i) : 0;
    }

    private long roundBreakTotal(int i) {
        if (timerStore.isSectionOn("round_break",i)) {
            // Breaks are counted one fewer than repetitions. Example: 4 repetitions with a 20 s
            // break add 3 × 20 = 60 s, while 1 repetition adds none.
            return timerStore.isSectionRepsMode("round_break",i) ? 0 : (timerStore.getRepeatNumber(i) - 1) * timerStore.getSectionTime("round_break",i);
        } else {
            return 0;
        }
    }

    private long coolDownTotal(int i) {
        return timerStore.isSectionOn("cool_down",i) ? timerStore.isSectionRepsMode("cool_down",i) ? 0 : timerStore.getSectionTime("cool_down",i) : 0;
    }

    private long sumRoundTime(int timerIndex, int firstPanelIndex) {
        // Panels are numbered from 1 to panelCount inclusive while interval storage is 0-based,
        // hence i - 1. Example: panels of 30, 40 (reps mode) and 20 s, starting at 1, sum to 50.
        int panelCount = timerStore.getExistingCounterPanels(timerIndex);
        int intervalIndex;
        long roundTime = 0;


        for (int i = firstPanelIndex; i <= panelCount; i++) {
            intervalIndex = i - 1;
            if (!timerStore.isIntervalRepsMode(timerIndex, intervalIndex)) {
                roundTime = roundTime + timerStore.getIntervalTime(timerIndex, intervalIndex);
            }
        }
        return roundTime;
    }

    private String formatDuration(long duration) {
        long seconds, minutes, hours;

        // Values are treated as seconds. Example: 3725 gives 1 h, (3725 - 3600) / 60 = 2 min and
        // (3725 - 120) % 60 = 5 s. That shows as " 1:02:05" when zeros are removed and "01:02:05"
        // otherwise; under an hour the trimmed form drops hours, and %2d pads with a space.
        hours = duration / 3600;
        minutes = (duration - hours*3600) / 60;
        seconds = (duration - minutes * 60) % 60;

        String timeText;

        if (timerStore.isRemoveZeros()) {
            if (hours > 0) {
                timeText = String.format("%2d:%02d:%02d", hours, minutes, seconds);

            } else {
                timeText = String.format("%2d:%02d", minutes, seconds);
            }
        } else {
            timeText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

        return timeText;
    }

    private String formatTotalDuration(int timerIndex) {
        long duration, seconds, minutes, hours;

        // The round sum is counted once plus (repetitions - 1) more times, so repetitions × round.
        // Example: warm-up 60, round 50, 4 repetitions, 20 s breaks (60) and cool-down 30 give 60
        // + 200 + 60 + 30 = 350 s, shown trimmed as " 5:50".
        duration = warmUpTotal(timerIndex) + (sumRoundTime(timerIndex, 1) + ((timerStore.getRepeatNumber(timerIndex) - 1) * sumRoundTime(timerIndex, 1)) + roundBreakTotal(timerIndex) + coolDownTotal(timerIndex));

        hours = duration / 3600;
        minutes = (duration - hours*3600) / 60;
        seconds = (duration - minutes * 60) % 60;

        String timeText;

        if (timerStore.isRemoveZeros()) {
            if (hours > 0) {
                timeText = String.format("%2d:%02d:%02d", hours, minutes, seconds);

            } else {
                timeText = String.format("%2d:%02d", minutes, seconds);
            }
        } else {
            timeText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

        return timeText;
    }

    private void setupAdapter() {
        listAdapter = new TimerListAdapter(getActivity(),
                timerItems, 0, null);
        timerList.setAdapter(listAdapter);
    }

    private void setupLayoutManager() {
        listLayoutManager = new LinearLayoutManager(getActivity());
        timerList.setLayoutManager(listLayoutManager);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // relayout of itself.
        timerList.setHasFixedSize(true);
    }

    private void findRecyclerView() {
        // getView() is non-null only after onCreateView has returned, which holds by the time
        // onViewStateRestored runs.
        timerList = getView().findViewById(R.id.rv_timer_list);
    }

    private void initTimerList() {
        // Order matters: the items must exist before the adapter takes them, and the touch helper
        // wraps listAdapter, so it comes last.
        setupLayoutManager();
        buildTimerItems();

        setupAdapter();
        attachSwipeHelper();
    }

    private void attachSwipeHelper() {
        boolean enableSwipe = timerStore.isSwipeable();
        // Long-press dragging is always on; swiping follows the stored swipeable preference.
        boolean enableLongPress = true;
        ReorderCallback callback = new ReorderCallback(listAdapter, enableLongPress, enableSwipe);

        new ItemTouchHelper(callback).attachToRecyclerView(timerList);
    }

    private void resetSelection() {
        timerStore.getPageColor(0);
    }

    public void refreshAdapter() {
        // The adapter exists only after the view state is restored, so an earlier call does
        // nothing.
        if (listAdapter != null) {
            listAdapter.addNewTimer();
        }
    }

    private void initNoop() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);

        findRecyclerView();
        initNoop();
        resetSelection();
        initTimerList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement TimerListListener.
        if (context instanceof TimerListListener) {
            listener = (TimerListListener) context;
        }

    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        timerStore = new AppPreferences(getContext());
        themeResources = new ThemeResources(getContext());
    }


    public interface TimerListListener {

    }
}

/*
 * Edits the intervals of the timer that AppPreferences reports as current, under a header showing
 * that timer's name and total running time. Views are bound and filled in onViewStateRestored, and
 * the interval list is then built from storage. reloadTimer rebuilds the list, touch helper and
 * header when the current timer changes. updateTotalTime recomputes the total from storage after
 * edits by adding warm-up, every round of intervals, the breaks between rounds and cool-down,
 * leaving out reps-mode parts. A one-shot flag keeps the new-interval dialog from opening twice.
 */
package com.norvefen.intervaltimer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.IntervalOptionsDialog;
import options.ReorderCallback;
import app.intervaltimer.options.ThemeResources;

public class TimerEditorFragment extends Fragment implements View.OnClickListener {

    private AppPreferences database;  // database
    private ThemeResources themeHelper;  // themes
    private CardView headerCard;
    private LinearLayout headerLayout;
    private TextView nameText;
    private TextView totalTimeText;
    private ImageView globalTimeIcon;
    RecyclerView intervalList;
    LinearLayoutManager layoutManager;
    /**
     * Raw list of IntervalItem rows for the current timer, rebuilt by loadIntervals on each
     * initRecycler.
     */
    private List intervals;
    private IntervalAdapter adapter;
    TimerBackListener backListener;
    ReorderCallback itemTouchCallback;
    ItemTouchHelper itemTouchHelper;
    /**
     * Set in onAttach only when the context is ActivityMain; onClick uses it when the header is
     * tapped.
     */
    TimerEditorHost host;

    /**
     * Starts true; openDialogOnce clears it and only allowDialog sets it again.
     */
    private boolean canOpenDialog = true;

    // Activity Hosting Fragment Must Implement
    public interface TimerEditorHost {
        void onTimerHeaderClicked();
    }

    // Host must implement (for back handling)
    public interface TimerBackListener {
        void onBackRequested();
    }


    private void loadIntervals() {
        // Reads the interval count and each field from the timer that is current at the time of
        // the call.
        intervals = new ArrayList<>();
        for (int i = 0; i < database.getExistingCounterPanels(database.getCurrentTimerId()); i++) {
            long time = database.getIntervalTime(database.getCurrentTimerId(), i);
            intervals.add(new IntervalItem(
                    database.getIntervalTitle(database.getCurrentTimerId(), i),
                    formatDuration(time),
                    database.getIntervalColor(database.getCurrentTimerId(), i),
                    database.isIntervalRepsMode(database.getCurrentTimerId(), i),
                    database.isIntervalMidpoint(database.getCurrentTimerId(), i)
            ));
        }
    }

    /**
     * These section helpers return the stored section time in seconds. A section adds time only
     * when it is on and not in reps mode; otherwise it adds 0.
     */
    private long warmUpSeconds(){

        // Warm-up and cool-down each run once per timer, so their stored time is added once.
        if (database.isSectionOn("warm_up", database.getCurrentTimerId())
                && !database.isSectionRepsMode("warm_up", database.getCurrentTimerId()))
            return database.getSectionTime("warm_up", database.getCurrentTimerId());
        else return 0;
    }

    private long roundBreakSeconds(){

        // Breaks fall only between rounds, so 3 repeats with a 20 s break add (3 − 1) × 20 = 40 s;
        // a single repeat adds 0.
        if (database.isSectionOn("round_break", database.getCurrentTimerId())
                && !database.isSectionRepsMode("round_break", database.getCurrentTimerId()))
            return (long) (database.getRepeatNumber(database.getCurrentTimerId()) - 1) * database.getSectionTime("round_break", database.getCurrentTimerId());
        else return 0;
    }

    private long coolDownSeconds(){

        if (database.isSectionOn("cool_down", database.getCurrentTimerId())
                && !database.isSectionRepsMode("cool_down", database.getCurrentTimerId()))
            return database.getSectionTime("cool_down", database.getCurrentTimerId());
        else return 0;
    }

    private int intervalCount(){

        return database.getExistingCounterPanels(database.getCurrentTimerId());
    }

    private long sumIntervalTime(int pos){

        // pos is 1-based and the loop sums the intervals from slot pos − 1 to the last one,
        // leaving out reps-mode intervals. For example, with intervals 30, reps and 45,
        // sumIntervalTime(1) = 75 and sumIntervalTime(3) = 45; a pos above the count gives 0.
        long total = 0;
        while (intervalCount() >= pos){

            if (!database.isIntervalRepsMode(database.getCurrentTimerId(), pos - 1))
                total += database.getIntervalTime(database.getCurrentTimerId(), pos - 1);
            pos += 1;
        }
        return total;
    }

    private String formatDuration(long seconds) {
        // Same arithmetic as setDurationText, without the zero removal: 385 gives "00:06:25".
        long hours   = seconds / 3600;
        long minutes = (seconds - hours * 3600) / 60;
        long secs    = (seconds - minutes * 60) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    private void setupAdapter(){
        // The adapter keeps the timer id it is built with, so a change of current timer needs a
        // rebuild, which reloadTimer does.
        adapter = new IntervalAdapter(getActivity(), this, intervals, database.getCurrentTimerId());
        intervalList.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getActivity());
        intervalList.setLayoutManager(layoutManager);
        intervalList.setHasFixedSize(false);
    }

    private void bindViews() {
        headerCard = getView().findViewById(R.id.crd_timer_header);
        headerLayout = getView().findViewById(R.id.pnl_timer_area_header);
        nameText = getView().findViewById(R.id.timerName);
        totalTimeText = getView().findViewById(R.id.timerTotalTime);
        // The header panel and the name share this fragment as their listener, and onClick tells
        // the two apart by identity.
        headerLayout.setOnClickListener(this);
        nameText.setOnClickListener(this);
        intervalList = getView().findViewById(R.id.rv_interval_list);
        globalTimeIcon = getView().findViewById(R.id.icon_global_time);
    }

    private void speakTimerName(){
        ((ActivityMain)getActivity()).speakText(database.getTimerName(database.getCurrentTimerId()));
    }

    private void openRenameDialog(){
        // The timer id goes in the arguments bundle, so the dialog knows which timer to rename.
        EditTimerNameDialog dialog = new EditTimerNameDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("timerID", database.getCurrentTimerId());
        dialog.setArguments(bundle);
        dialog.show(getParentFragmentManager(), "DialogEditTimerName");
    }

    private void detachItemTouch() {


        // Must run before setupItemTouch replaces itemTouchHelper; otherwise the old helper stays
        // attached to intervalList next to the new one. It needs setupItemTouch to have run
        // before.
        itemTouchHelper.attachToRecyclerView(null);  // detach from old recyclerview
        itemTouchHelper = null;
    }

    private void setupItemTouch() {
        // Must follow setupAdapter because the callback takes the adapter; the swipe preference is
        // read once here.
        itemTouchCallback = new ReorderCallback(adapter, true, database.isSwipeable());
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(intervalList);

    }

    private void initRecycler() {
        // Order matters: intervals must be loaded before setupAdapter, and the adapter must exist
        // before setupItemTouch.
        setupLayoutManager();
        loadIntervals();
        setupAdapter();
        setupItemTouch();
    }
    private void applyColors() {
        // The theme lookups all use the page colour from getPageColor(0), so the header matches
        // the rest of the page.
        int pageColor = database.getPageColor(0);
        headerCard.setCardBackgroundColor(getResources().getColor(themeHelper.getPrimaryColor(pageColor)));
        nameText.setTextColor(getResources().getColor(
                themeHelper.getTextPrimaryColorAlt(pageColor)));
        totalTimeText.setTextColor(getResources().getColor(
                themeHelper.getTextPrimaryColorAlt(pageColor)));
        // The header panel and the name field get the same textbox drawable, so the name looks
        // like part of the header.
        headerLayout.setBackgroundDrawable(getResources().getDrawable(
                themeHelper.getIntervalTextboxDrawable(pageColor)));
        nameText.setBackgroundDrawable(getResources().getDrawable(
                themeHelper.getIntervalTextboxDrawable(pageColor)));
        globalTimeIcon.setImageResource(themeHelper.getClockIcon(pageColor));
    }

    private void refreshHeader() {
        // Fills the name first, then the total computed from storage.
        setTimerName();
        updateTotalTime(0);
    }

    private void registerBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backListener.onBackRequested();
            }
        };
        // Tied to this fragment's lifecycle; the handler reads backListener only when back is
        // pressed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    // fills a textView with time in human readable format

    private void setDurationText(TextView view, long duration){

        // With remove-zeros on, 385 s gives " 6:25" and 3725 s gives " 1:02:05", where %2d pads
        // with a space instead of a zero; with it off, 385 gives "00:06:25".
        String text = "";
        long hours   = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = (duration - minutes * 60) % 60;

        if (database.isRemoveZeros()){
            if (hours > 0){
                text = String.format("%2d:%02d:%02d", hours, minutes, seconds);
            }
            else {
                text = String.format("%2d:%02d", minutes, seconds);
            }
        }
        else {
            text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        view.setText(text);
    }

    private void emptyHook() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_area_timer_editor, container, false);
    }

    @Override
    public void onClick(View v) {
        // A tap on the header speaks the timer name, then notifies the host; a tap on the name
        // opens the rename dialog instead.
        if(v == headerLayout){
            speakTimerName();
            host.onTimerHeaderClicked();
        }
        else if(v == nameText){
            openRenameDialog();
        }
    }

    private void setTimerName(){

        nameText.setText(database.getTimerName(database.getCurrentTimerId()));
    }

    public void saveInterval(String title, long time, int color, boolean repsMode, boolean midpoint) {

        // Does nothing until initRecycler has created the adapter.
        if (adapter != null) {

            int timerId = database.getCurrentTimerId();
            // The new interval goes into the slot after the last one; with 3 intervals it is
            // written to slot 3, and the adapter is then told to add it.
            int position = database.getExistingCounterPanels(timerId);

            database.setTitle(timerId, position, title);
            database.setIntervalTime(timerId, position, time);
            database.setIntervalColorId(timerId, position, color);
            database.setIntervalRepsMode(timerId, position, repsMode);
            database.setIntervalMidpoint(timerId, position, midpoint);

            adapter.addNewInterval(timerId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof ActivityMain){
            host = (TimerEditorHost) context;
        }
        if (context instanceof TimerBackListener) {
            backListener = (TimerBackListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBackHandler();
        database = new AppPreferences(getContext());  // database
        themeHelper = new ThemeResources(getContext());  // themes

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // bindViews must come first because refreshHeader, applyColors and initRecycler all use
        // the bound views.
        bindViews();
        refreshHeader();
        applyColors();
        initRecycler();

    }

    public void openIntervalDialog(int newIndex){

        // Opens the options dialog in new mode for the "regular" panel type of the current timer
        // and passes it the adapter and this fragment.
        IntervalOptionsDialog dialog = new IntervalOptionsDialog(
                // --- Core routing ---
                database.getCurrentTimerId(),  // Current Timer ID
                newIndex,                      // Index of the new interval
                "regular",                    // Panel type

                // --- Adapter interaction ---
                adapter,                       // Panel adapter

                // --- Dialog state ---
                IntervalOptionsDialog.modeNew, // Dialog mode

                this                           // Calling fragment
        );

        dialog.show(requireActivity().getSupportFragmentManager(), "DialogIntervalOptions");
    }

    public void openDialogOnce() {
        if (canOpenDialog) {
            canOpenDialog = false;  // block immediate second call

            // The current interval count is the index the new interval will take.
            openIntervalDialog(database.getExistingCounterPanels(database.getCurrentTimerId()));
        }
    }

    public void renameInterval(int timerId, int position, String name) {
        adapter.renameItem(timerId, position, name);
    }

    public void allowDialog() {
        canOpenDialog = true;
    }

    public void refreshTotal(){

        updateTotalTime(0);
    }

    public void updateIntervalTime(int timerId, int position, String hours, String minutes, String seconds) {

        // The adapter applies the new time first, so the total is recomputed from the updated
        // storage.
        adapter.updateTime(timerId, position, hours, minutes, seconds);
        updateTotalTime(0);
    }

    public void renameTimer(int timerId, String timerName) {

        // An empty name is ignored; otherwise the name is stored, shown as read back from storage,
        // and spoken.
        if (!timerName.equals("")) {

            database.setTimerName(timerId, timerName);
            nameText.setText(database.getTimerName(timerId));
            ((ActivityMain)getActivity()).speakText(timerName);
        }
    }

    public void reloadTimer() {

        // The list is hidden while its adapter and touch helper are replaced, then shown again
        // once the header is up to date.
        intervalList.setVisibility(View.GONE);
        // The old touch helper has to be detached before initRecycler creates and attaches a new
        // one.
        detachItemTouch();
        initRecycler();  // rebuild adapter, itemTouch, recycler
        setTimerName();
        emptyHook();
        updateTotalTime(0);
        intervalList.setVisibility(View.VISIBLE);
        ((ActivityMain)getActivity()).speakText(database.getTimerName(database.getCurrentTimerId()));
    }

    public void scrollToInterval(int i){

        // The total is also refreshed here, from storage.
        intervalList.scrollToPosition(i);

        updateTotalTime(0);
    }

    public void updateTotalTime(int offset) {
        // sumIntervalTime counts from 1, so an offset of 0 covers every interval in the first
        // round.
        int startPosition = offset + 1;
        long duration = 0;
        duration += warmUpSeconds();
        duration += sumIntervalTime(startPosition);
        // Adds the remaining rounds. For example, warm-up 60, intervals 30 and 45, 3 repeats, a 20
        // s break and cool-down 60 give 60 + 75 + 2 × 75 + 40 + 60 = 385 s.
        duration += (database.getRepeatNumber(database.getCurrentTimerId()) - 1) * sumIntervalTime(1);
        duration += roundBreakSeconds();
        duration += coolDownSeconds();
        setDurationText(totalTimeText, duration);
    }


}

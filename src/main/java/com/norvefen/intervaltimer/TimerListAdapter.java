/*
 * Shows the stored timers as cards in a RecyclerView and keeps the timer slots persisted through
 * AppPreferences in the same order as the in-memory list. Every structural change edits both.
 * Deletion snapshots a slot into fields, removes the list entry, then shifts later slots down.
 * Undo and duplication shift slots up with insertTimer and add a rebuilt TimerItem at the same
 * index. Drag moves swap neighbouring slots one step at a time. Slots are addressed by index, so
 * the stored current-timer id is adjusted on each change to keep naming the same timer, and card
 * texts such as the total duration are computed from storage by the total and format helpers.
 */
package com.norvefen.intervaltimer;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.DialogListener;
import app.intervaltimer.options.ThemeResources;
import app.intervaltimer.options.ValueListener;

/**
 * Timer slots are indexed 0 to getTimerCount() - 1, and position i of timers is kept in step with
 * slot i; binding reads only TimerItem fields, while totals and durations are computed from
 * storage when an item is built.
 */
public class TimerListAdapter extends RecyclerView.Adapter<TimerListAdapter.TimerViewHolder> implements ValueListener {

    /**
     * Several methods cast this to ActivityMain, so those paths need that activity type.
     */
    Activity activity;
    /**
     * Raw list of TimerItem, replaced by the constructor argument; add, remove and swap are
     * applied to it, so the list passed in must be mutable.
     */
    List timers = Collections.emptyList();
    private AppPreferences database;
    private ThemeResources theme;
    /**
     * This field and the ones through coolDownEnabled hold the snapshot that loadTimer takes for
     * the latest deletion; restoreTimer replays it, and the next deletion overwrites it.
     */
    private String timerName;
    private int pendingIndex;
    private int rounds;
    private List phases;
    private List intervals;
    private int intervalCount;
    private boolean warmUpEnabled = false;
    private boolean roundBreakEnabled = false;
    private boolean coolDownEnabled = false;
    /**
     * Set when an undo snackbar is shown and cleared after the first undo, so tapping the action
     * again does nothing.
     */
    private boolean undoPending;
    /**
     * 0 is the normal list, where clicks play the timer and the overflow button is shown; any
     * other value hides the overflow button and hands clicks to selectDialog.
     */
    private int selectionMode;
    /**
     * Receives the position of a clicked timer when selectionMode is not 0.
     */
    TimerSelectDialog selectDialog;

    /**
     * Both storage helpers are built from the activity; database is the only source for every slot
     * read and written below.
     */
    TimerListAdapter(Activity activity, List timers, int selectionMode, TimerSelectDialog selectDialog)
    {
        this.activity = activity;
        this.timers = timers;
        this.selectionMode = selectionMode;
        this.selectDialog = selectDialog;
        database = new AppPreferences(activity);
        theme = new ThemeResources(activity);
    }

    /**
     * Appends a timer at the slot whose index equals the old count. The count is raised before the
     * reads so the slot is in range, and the TimerItem is built from whatever values storage
     * returns for that slot. With three timers, index is 3, the count becomes 4 and row 3 is
     * inserted at the end of the list.
     */
    public void addNewTimer() {
        int index = database.getTimerCount();
        database.setTimerCount(index + 1);
        String name = database.getTimerName(index);
        String rounds = Integer.toString(database.getRepeatNumber(index));
        String totalTime = formatTimerTotal(index);
        TimerItem timer = new TimerItem(name, rounds, totalTime, database.isSectionOn("warm_up", index), database.isSectionOn("round_break", index), database.isSectionOn("cool_down", index), formatDuration(database.getSectionTime("warm_up", index)), formatDuration(database.getSectionTime("round_break", index)), formatDuration(database.getSectionTime("cool_down", index)), database.isSectionRepsMode("warm_up", index), database.isSectionRepsMode("round_break", index), database.isSectionRepsMode("cool_down", index));
        timers.add(timer);
        notifyItemInserted(index);
    }

    final void openEditor(int position) {
        ((ActivityMain)activity).selectTimer(position);
    }

    /**
     * Plays only timers that have at least one interval panel, and saves the current-timer id
     * first, because the Intent carries no extras and the position is passed on only through that
     * stored id. A timer with no intervals is opened through selectTimer and a toast is shown
     * instead. In selection mode the position goes to the dialog and nothing is stored.
     */
    final void playTimer(int position) {
        if(selectionMode == 0) {
            database.setCurrentTimerId(position);
            if(database.getExistingCounterPanels(database.getCurrentTimerId()) >= 1) {
                Intent countdownIntent = new Intent(activity, ActivityCountdownArea.class);
                activity.startActivity(countdownIntent);

                database.isPreShowInterstitial();
            }
            else {
                ((ActivityMain)activity).selectTimer(position);
                showToast(activity.getString(R.string.cannot_play_needs_interval), Toast.LENGTH_LONG);
            }
        } else {
            selectDialog.selectTimer(position);
        }
    }

    /**
     * Copies the timer at position into the slot just below it, up to five timers in all. It reads
     * the source into local lists, shifts slots from position + 1 upwards with insertTimer, then
     * inserts a TimerItem built from the new slot. With timers A, B, C and position 0, both
     * storage and list become A, A, B, C.
     */
    final void duplicateTimer(int position, boolean fromLongPress) {
        // The same limit of 5 is the denominator of the drawer title set below.
        if(database.getTimerCount() < 5) {
            // Locals, so a pending undo's snapshot in the fields is kept.
            List phases = new ArrayList();
            List intervals = new ArrayList();
            int pendingIndex = position + 1;
            String timerName = database.getTimerName(position);
            int rounds = database.getRepeatNumber(position);
            boolean warmUpEnabled = database.isSectionOn("warm_up", position);
            boolean roundBreakEnabled = database.isSectionOn("round_break", position);
            boolean coolDownEnabled = database.isSectionOn("cool_down", position);

            // phaseKey maps 0, 1 and 2 to the warm-up, round-break and cool-down keys, so phases
            // holds three entries in that order, as insertTimer expects.
            for(int i = 0; i <= 2; i++)
                phases.add(new IntervalData(database.getSectionName(phaseKey(i), position), database.getSectionTime(phaseKey(i), position), database.getSectionColorId(phaseKey(i), position), database.isSectionRepsMode(phaseKey(i), position), database.isSectionMidpoint(phaseKey(i), position)));

            // Intervals are read at indexes 0 to count - 1; with no panels the list stays empty
            // and intervalCount is 0.
            if(database.getExistingCounterPanels(position) > 0)
                for(int i = 0; i <= database.getExistingCounterPanels(position) - 1; i++)
                    intervals.add(new IntervalData(database.getIntervalTitle(position, i), database.getIntervalTime(position, i), database.getIntervalColor(position, i), database.isIntervalRepsMode(position, i), database.isIntervalMidpoint(position, i)));

            int intervalCount = database.getExistingCounterPanels(position);

            // insertTimer also raises the current-timer id when the copy lands at or before it, so
            // the selection stays on the same timer.
            insertTimer(pendingIndex, timerName, rounds, warmUpEnabled, roundBreakEnabled, coolDownEnabled, phases, intervals, intervalCount);
            // The item is read back from the new slot rather than built from the locals, so its
            // strings go through the same formatters as every other row.
            timers.add(pendingIndex, new TimerItem(database.getTimerName(pendingIndex), Integer.toString(database.getRepeatNumber(pendingIndex)), formatTimerTotal(pendingIndex), database.isSectionOn("warm_up", pendingIndex), database.isSectionOn("round_break", pendingIndex), database.isSectionOn("cool_down", pendingIndex), formatDuration(database.getSectionTime("warm_up", pendingIndex)), formatDuration(database.getSectionTime("round_break", pendingIndex)), formatDuration(database.getSectionTime("cool_down", pendingIndex)), database.isSectionRepsMode("warm_up", pendingIndex), database.isSectionRepsMode("round_break", pendingIndex), database.isSectionRepsMode("cool_down", pendingIndex)));
            notifyItemInserted(pendingIndex);
            ((ActivityMain) activity).getNavDrawer().setTimersItemTitle(activity.getString(R.string.nav_txt_item_0) + " (" + Integer.toString(database.getTimerCount()) + "/" + Integer.toString(5) + ")");
            ((ActivityMain) activity).updateBanner();
            // Long-press duplication skips the navigation notification; the other path sends it
            // with argument 1.
            if(!fromLongPress) {
                ((ActivityMain) activity).notifyNavigation(1);
            }
        } else {
            showToast(activity.getString(R.string.reached_max_timers), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens slot timerId by moving every slot from the last one down to timerId up by one, walking
     * from the top so nothing is overwritten before it is copied, then writes the given data into
     * timerId and raises the count. phaseData must hold three IntervalData items and intervalData
     * at least count. Example: with count 3 and timerId 1, slot 2 moves to 3, slot 1 moves to 2,
     * the new data goes into 1 and the count becomes 4.
     */
    private void insertTimer(int timerId, String name, int roundCount, boolean warmOn, boolean breakOn, boolean coolOn, List phaseData, List intervalData, int count) {
        // the current-timer id moves up with the timer it points to
        if(timerId <= database.getCurrentTimerId())
            database.setCurrentTimerId(database.getCurrentTimerId() + 1);
        // shift every timer from timerId onwards up by one slot
        for(int a = database.getTimerCount() - 1; a >= timerId; a--) {
            // b is the destination; on the first pass it is the slot at index count, one past the
            // last used slot.
            int b = a + 1;
            database.setTimerName(b, database.getTimerName(a));
            database.setRepeatNumber(b, database.getRepeatNumber(a));
            for(int c = 0; c <= 2; c++) {
                database.setSectionOn(phaseKey(c), b, database.isSectionOn(phaseKey(c), a));
                database.setSectionName(phaseKey(c), b, database.getSectionName(phaseKey(c), a));
                database.setSectionTime(phaseKey(c), b, database.getSectionTime(phaseKey(c), a));
                database.setSectionColorId(phaseKey(c), b, database.getSectionColorId(phaseKey(c), a));
                database.setSectionReps(phaseKey(c), b, database.isSectionRepsMode(phaseKey(c), a));
                database.setSectionMidpoint(phaseKey(c), b, database.isSectionMidpoint(phaseKey(c), a));
            }
            // The destination keeps its old panel count until the end of this pass, which the
            // leftover check below relies on.
            for(int c = 0; c <= database.getExistingCounterPanels(a) - 1; c++) {
                database.setTitle(b, c, database.getIntervalTitle(a, c));
                database.setIntervalTime(b, c, database.getIntervalTime(a, c));
                database.setIntervalColorId(b, c, database.getIntervalColor(a, c));
                database.setIntervalRepsMode(b, c, database.isIntervalRepsMode(a, c));
                database.setIntervalMidpoint(b, c, database.isIntervalMidpoint(a, c));
            }
            // drop intervals left over from the timer that was in the target slot
            if(database.getExistingCounterPanels(b) > database.getExistingCounterPanels(a))
                for(int c = database.getExistingCounterPanels(a); c <= database.getExistingCounterPanels(b) - 1; c++)
                    database.removeInterval(b, c);
            // Set only after the leftover check, because that check compares the destination's old
            // count with the source's. Example: a source with 2 intervals moved over a slot that
            // had 4 removes indexes 2 and 3, then stores 2.
            database.setExistingCounterPanels(b, database.getExistingCounterPanels(a));
        }

        // Slot timerId now repeats slot timerId + 1 and is overwritten here with the new timer's
        // name, rounds and phase settings.
        database.setTimerName(timerId, name);
        database.setRepeatNumber(timerId, roundCount);
        database.setSectionOn(phaseKey(0), timerId, warmOn);
        database.setSectionOn(phaseKey(1), timerId, breakOn);
        database.setSectionOn(phaseKey(2), timerId, coolOn);
        for(int c = 0; c <= 2; c++) {
            database.setSectionName(phaseKey(c), timerId, ((IntervalData) phaseData.get(c)).title);
            database.setSectionTime(phaseKey(c), timerId, ((IntervalData) phaseData.get(c)).time);
            database.setSectionColorId(phaseKey(c), timerId, ((IntervalData) phaseData.get(c)).colorId);
            database.setSectionReps(phaseKey(c), timerId, ((IntervalData) phaseData.get(c)).repsMode);
            database.setSectionMidpoint(phaseKey(c), timerId, ((IntervalData) phaseData.get(c)).midpoint);
        }
        // Writes intervals 0 to count - 1; with count 0 nothing is written and the slot's panel
        // count becomes 0.
        for(int c = 0; c <= count - 1; c++) {
            database.setTitle(timerId, c, ((IntervalData) intervalData.get(c)).title);
            database.setIntervalTime(timerId, c, ((IntervalData) intervalData.get(c)).time);
            database.setIntervalColorId(timerId, c, ((IntervalData) intervalData.get(c)).colorId);
            database.setIntervalRepsMode(timerId, c, ((IntervalData) intervalData.get(c)).repsMode);
            database.setIntervalMidpoint(timerId, c, ((IntervalData) intervalData.get(c)).midpoint);
        }
        database.setExistingCounterPanels(timerId, count);
        // The count rises last, because the shift loop above used the old count as its starting
        // point.
        database.setTimerCount(database.getTimerCount() + 1);
    }
    
    /**
     * Order matters: loadTimer snapshots the slot before removeTimerData shifts later slots over
     * it, and the list entry is removed before storage so the row goes away at once. The snackbar
     * message uses the snapshot's name, the only copy left by then.
     */
    final void deleteTimer(int position) {
        loadTimer(position);
        timers.remove(position);
        notifyItemRemoved(position);
        removeTimerData(position);
        showUndoSnackbar(timerName + " " + activity.getString(R.string.blank_removed), activity.getString(R.string.undo));
        ((ActivityMain) activity).getNavDrawer().setTimersItemTitle(activity.getString(R.string.nav_txt_item_0) + " (" + Integer.toString(database.getTimerCount()) + "/" + Integer.toString(5) + ")");
        ((ActivityMain) activity).updateBanner();
    }

    /**
     * Re-inserts the snapshot from the latest deleteTimer at its old index, shifting later slots
     * up again, and rebuilds its row from storage; each call inserts one more copy, which the
     * undoPending check in the snackbar limits to one.
     */
    private void restoreTimer() {
        insertTimer(pendingIndex, timerName, rounds, warmUpEnabled, roundBreakEnabled, coolDownEnabled, phases, intervals, intervalCount);
        timers.add(pendingIndex, new TimerItem(database.getTimerName(pendingIndex), Integer.toString(database.getRepeatNumber(pendingIndex)), formatTimerTotal(pendingIndex), database.isSectionOn("warm_up", pendingIndex), database.isSectionOn("round_break", pendingIndex), database.isSectionOn("cool_down", pendingIndex), formatDuration(database.getSectionTime("warm_up", pendingIndex)), formatDuration(database.getSectionTime("round_break", pendingIndex)), formatDuration(database.getSectionTime("cool_down", pendingIndex)), database.isSectionRepsMode("warm_up", pendingIndex), database.isSectionRepsMode("round_break", pendingIndex), database.isSectionRepsMode("cool_down", pendingIndex)));
        notifyItemInserted(pendingIndex);
    }

    /**
     * Holds the views of one timer card. Each phase row is a LinearLayout whose children the bind
     * methods read by index: 0 is the phase icon, 1 the duration text, 2 the reps icon.
     */
    public static class TimerViewHolder extends RecyclerView.ViewHolder implements DialogListener {
        CardView card;
        TextView nameText;
        TextView globalTimeText;
        TextView roundsText;
        ImageView globalTimeIcon;
        ImageView roundsIcon;
        ImageView overflowButton;
        LinearLayout timerLayout;
        LinearLayout warmUpRow;
        LinearLayout roundBreakRow;
        LinearLayout coolDownRow;
        TextView timerDivider;
        TextView warmUpDivider;
        TextView roundBreakDivider;
        TextView rightMargin;

        /**
         * Clears the selected state that onItemSelected sets on timerLayout.
         */
        @Override
        public void onItemClear() {
            timerLayout.setSelected(false);
        }

        @Override
        public void onItemSelected() {
            timerLayout.setSelected(true);
        }

        /**
         * Looks up each child view once, so binds reuse the references instead of searching the
         * layout again.
         */
        public TimerViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.crd_timer);
            timerLayout = view.findViewById(R.id.hldr_timer);
            nameText = view.findViewById(R.id.txt_timer_name);
            globalTimeIcon = view.findViewById(R.id.im_global_time);
            globalTimeText = view.findViewById(R.id.txt_global_time);
            overflowButton = view.findViewById(R.id.btn_overflow);
            roundsIcon = view.findViewById(R.id.icon_rounds);
            roundsText = view.findViewById(R.id.timerRounds);
            warmUpRow = view.findViewById(R.id.hldr_time_warm);
            roundBreakRow = view.findViewById(R.id.hldr_time_break);
            coolDownRow = view.findViewById(R.id.hldr_time_cool);
            timerDivider = view.findViewById(R.id.divider_timer);
            warmUpDivider = view.findViewById(R.id.divider_warm);
            roundBreakDivider = view.findViewById(R.id.divider_break);
            rightMargin = view.findViewById(R.id.dummy_margin_right);
        }
    }

    /**
     * Deletes slot timerId by copying every later slot one place down, then removing the last slot
     * and lowering the count. Example with four slots, deleting slot 1: slot 2 goes to 1, slot 3
     * goes to 2, slot 3 is removed and its intervals cleared, and the count becomes 3. Deleting
     * the last slot skips the copying.
     */
    private void removeTimerData(int timerId) {
        // The current-timer id falls back to 0 if its own timer is deleted, and drops by one if an
        // earlier timer is deleted, so it keeps naming the same timer.
        if(timerId == database.getCurrentTimerId())
            database.setCurrentTimerId(0);
        else if(timerId < database.getCurrentTimerId())
            database.setCurrentTimerId(database.getCurrentTimerId() - 1);

        // timerId is reused as the moving cursor; after this branch it names the last slot, so the
        // clearIntervals call below clears the slot that is now unused.
        if(timerId != database.getTimerCount() - 1) {
            int a = timerId + 1;
            do {
                // The target is removed first, then phase settings and intervals are copied from
                // a; its intervals are cleared before copying so a longer old list leaves nothing
                // behind.
                database.removeTimer(timerId);
                copyPhaseSettings(timerId, a);
                clearIntervals(timerId);
                copyIntervals(timerId, a);
                timerId = a;
                a++;
            } while(timerId < (database.getTimerCount() - 1));
            // The loop stops once the cursor reaches the last slot, whose data now also lives one
            // place below, so that slot is removed here.
            database.removeTimer(database.getTimerCount() - 1);
            timerId = database.getTimerCount() - 1;
        }
        else
            database.removeTimer(timerId);

        // Clears the intervals of the now unused top slot; clearIntervals also sets its panel
        // count to 0.
        clearIntervals(timerId);
        database.setTimerCount(database.getTimerCount() - 1);
    }

    /**
     * Removes intervals 0 to count - 1 and only then zeroes the count, because the loop reads the
     * count on each pass.
     */
    private void clearIntervals(int timerId) {
        for(int a = 0; a <= database.getExistingCounterPanels(timerId) - 1; a++)
            database.removeInterval(timerId, a);
        database.setExistingCounterPanels(timerId, 0);
    }

    /**
     * Copies copyId's intervals over timerId's by index and sets the count to match; intervals of
     * timerId past that count are not removed here, which is why removeTimerData and swapTimerData
     * call clearIntervals first.
     */
    private void copyIntervals(int timerId, int copyId) {
        for(int a = 0; a <= database.getExistingCounterPanels(copyId) - 1; a++) {
            database.setTitle(timerId, a, database.getIntervalTitle(copyId, a));
            database.setIntervalTime(timerId, a, database.getIntervalTime(copyId, a));
            database.setIntervalColorId(timerId, a, database.getIntervalColor(copyId, a));
            database.setIntervalRepsMode(timerId, a, database.isIntervalRepsMode(copyId, a));
            database.setIntervalMidpoint(timerId, a, database.isIntervalMidpoint(copyId, a));
        }
        database.setExistingCounterPanels(timerId, database.getExistingCounterPanels(copyId));
    }

    /**
     * Copies the name, the rounds and six settings of each of the three phases (on, name, time,
     * color, reps, midpoint) from copyId to timerId; intervals are handled by copyIntervals.
     */
    private void copyPhaseSettings(int timerId, int copyId) {
        database.setTimerName(timerId, database.getTimerName(copyId));
        database.setRepeatNumber(timerId, database.getRepeatNumber(copyId));
        database.setSectionOn("warm_up", timerId, database.isSectionOn("warm_up", copyId));
        database.setSectionOn("round_break", timerId, database.isSectionOn("round_break", copyId));
        database.setSectionOn("cool_down", timerId, database.isSectionOn("cool_down", copyId));
        database.setSectionName("warm_up", timerId, database.getSectionName("warm_up", copyId));
        database.setSectionName("round_break", timerId, database.getSectionName("round_break", copyId));
        database.setSectionName("cool_down", timerId, database.getSectionName("cool_down", copyId));
        database.setSectionTime("warm_up", timerId, database.getSectionTime("warm_up", copyId));
        database.setSectionTime("round_break", timerId, database.getSectionTime("round_break", copyId));
        database.setSectionTime("cool_down", timerId, database.getSectionTime("cool_down", copyId));
        database.setSectionColorId("warm_up", timerId, database.getSectionColorId("warm_up", copyId));
        database.setSectionColorId("round_break", timerId, database.getSectionColorId("round_break", copyId));
        database.setSectionColorId("cool_down", timerId, database.getSectionColorId("cool_down", copyId));
        database.setSectionReps("warm_up", timerId, database.isSectionRepsMode("warm_up", copyId));
        database.setSectionReps("round_break", timerId, database.isSectionRepsMode("round_break", copyId));
        database.setSectionReps("cool_down", timerId, database.isSectionRepsMode("cool_down", copyId));
        database.setSectionMidpoint("warm_up", timerId, database.isSectionMidpoint("warm_up", copyId));
        database.setSectionMidpoint("round_break", timerId, database.isSectionMidpoint("round_break", copyId));
        database.setSectionMidpoint("cool_down", timerId, database.isSectionMidpoint("cool_down", copyId));
    }

    /**
     * Fills the undo snapshot fields from slot position, allocating new lists each time so an
     * earlier snapshot's lists are not reused. The layout matches what insertTimer takes: three
     * phases in phaseKey order and one IntervalData per panel.
     */
    private void loadTimer(int position) {
        phases = new ArrayList();
        intervals = new ArrayList();
        pendingIndex = position;

        timerName = database.getTimerName(position);
        rounds = database.getRepeatNumber(position);
        warmUpEnabled = database.isSectionOn("warm_up", position);
        roundBreakEnabled = database.isSectionOn("round_break", position);
        coolDownEnabled = database.isSectionOn("cool_down", position);

        for(int b = 0; b <= 2; b++) {
            phases.add(new IntervalData(database.getSectionName(phaseKey(b), position), database.getSectionTime(phaseKey(b), position), database.getSectionColorId(phaseKey(b), position), database.isSectionRepsMode(phaseKey(b), position), database.isSectionMidpoint(phaseKey(b), position)));
        }

        if(database.getExistingCounterPanels(position) > 0)
                for(int b = 0; b <= database.getExistingCounterPanels(position) - 1; b++)
                    intervals.add(new IntervalData(database.getIntervalTitle(position, b), database.getIntervalTime(position, b), database.getIntervalColor(position, b), database.isIntervalRepsMode(position, b), database.isIntervalMidpoint(position, b)));
        intervalCount = database.getExistingCounterPanels(position);
    }

    /**
     * Inflates one card without attaching it to parent; RecyclerView attaches it later.
     */
    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View timerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infl_timer, parent, false);
        return new TimerViewHolder(timerView);
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    
    /**
     * Handled as a deletion that can be undone from the snackbar.
     */
    @Override
    public void onItemDismiss(int position) {
        deleteTimer(position);
    }

    /**
     * Each step swaps the list entries and their storage slots one at a time.
     */
    @Override
    public void onItemMove(int currPos, int newPos) {
        // Moving down walks i upwards and swaps with i + 1: moving 0 to 2 swaps (0,1) then (1,2),
        // so the timer at 0 ends at 2 and the two others shift up one. Moving up mirrors this with
        // i - 1.
        if (currPos < newPos) {
            for (int i = currPos; i < newPos; i++) {
                Collections.swap(timers, i, i + 1);
                swapTimerData(i, i + 1);
            }
        } else {
            for (int i = currPos; i > newPos; i--) {
                Collections.swap(timers, i, i - 1);
                swapTimerData(i, i - 1);
            }
        }
        // One notification covers the whole range, because the swaps add up to a single item moved
        // from currPos to newPos.
        notifyItemMoved(currPos, newPos);
    }

    /**
     * Exchanges every stored value of two slots. Both slots are read completely into locals and
     * lists before any write, because writing timerPos first would overwrite values still needed
     * for newPos.
     */
    private void swapTimerData(int timerPos, int newPos) {
        List sTitles = new ArrayList();
        List sTimes = new ArrayList();
        List sColorIds = new ArrayList();
        List sRepsModes = new ArrayList();
        List sMidpoints = new ArrayList();

        List cTitles = new ArrayList();
        List cTimes = new ArrayList();
        List cColorIds = new ArrayList();
        List cRepsModes = new ArrayList();
        List cMidpoints = new ArrayList();

        // The current-timer id follows its timer: if either slot is the current one, the id moves
        // to the other slot; otherwise it stays as it is.
        if(timerPos == database.getCurrentTimerId())
            database.setCurrentTimerId(newPos);
        else if(newPos == database.getCurrentTimerId())
            database.setCurrentTimerId(timerPos);

        String sName = database.getTimerName(timerPos);
        int sRounds = database.getRepeatNumber(timerPos);
        boolean sEnableWarm = database.isSectionOn("warm_up", timerPos);
        boolean sEnableBreak = database.isSectionOn("round_break", timerPos);
        boolean sEnableCool = database.isSectionOn("cool_down", timerPos);
        String sWarmName = database.getSectionName("warm_up", timerPos);
        String sBreakName = database.getSectionName("round_break", timerPos);
        String sCoolName = database.getSectionName("cool_down", timerPos);
        long sWarmTime = database.getSectionTime("warm_up", timerPos);
        long sBreakTime = database.getSectionTime("round_break", timerPos);
        long sCoolTime = database.getSectionTime("cool_down", timerPos);
        int sWarmColor = database.getSectionColorId("warm_up", timerPos);
        int sBreakColor = database.getSectionColorId("round_break", timerPos);
        int sCoolColor = database.getSectionColorId("cool_down", timerPos);
        boolean sWarmReps = database.isSectionRepsMode("warm_up", timerPos);
        boolean sBreakReps = database.isSectionRepsMode("round_break", timerPos);
        boolean sCoolReps = database.isSectionRepsMode("cool_down", timerPos);
        boolean sWarmMid = database.isSectionMidpoint("warm_up", timerPos);
        boolean sBreakMid = database.isSectionMidpoint("round_break", timerPos);
        boolean sCoolMid = database.isSectionMidpoint("cool_down", timerPos);
        int sIntervalCount = database.getExistingCounterPanels(timerPos);

        // Interval values are boxed into parallel lists; the casts when writing unbox them back to
        // String, long, int and boolean.
        for(int a = 0; a <= database.getExistingCounterPanels(timerPos) - 1; a++) {
            sTitles.add(database.getIntervalTitle(timerPos, a));
            sTimes.add(database.getIntervalTime(timerPos, a));
            sColorIds.add(database.getIntervalColor(timerPos, a));
            sRepsModes.add(database.isIntervalRepsMode(timerPos, a));
            sMidpoints.add(database.isIntervalMidpoint(timerPos, a));
        }

        String cName = database.getTimerName(newPos);
        int cRounds = database.getRepeatNumber(newPos);
        boolean cEnableWarm = database.isSectionOn("warm_up", newPos);
        boolean cEnableBreak = database.isSectionOn("round_break", newPos);
        boolean cEnableCool = database.isSectionOn("cool_down", newPos);
        String cWarmName = database.getSectionName("warm_up", newPos);
        String cBreakName = database.getSectionName("round_break", newPos);
        String cCoolName = database.getSectionName("cool_down", newPos);
        long cWarmTime = database.getSectionTime("warm_up", newPos);
        long cBreakTime = database.getSectionTime("round_break", newPos);
        long cCoolTime = database.getSectionTime("cool_down", newPos);
        int cWarmColor = database.getSectionColorId("warm_up", newPos);
        int cBreakColor = database.getSectionColorId("round_break", newPos);
        int cCoolColor = database.getSectionColorId("cool_down", newPos);
        boolean cWarmReps = database.isSectionRepsMode("warm_up", newPos);
        boolean cBreakReps = database.isSectionRepsMode("round_break", newPos);
        boolean cCoolReps = database.isSectionRepsMode("cool_down", newPos);
        boolean cWarmMid = database.isSectionMidpoint("warm_up", newPos);
        boolean cBreakMid = database.isSectionMidpoint("round_break", newPos);
        boolean cCoolMid = database.isSectionMidpoint("cool_down", newPos);
        int cIntervalCount = database.getExistingCounterPanels(newPos);

        for(int a = 0; a <= database.getExistingCounterPanels(newPos) - 1; a++) {
            cTitles.add(database.getIntervalTitle(newPos, a));
            cTimes.add(database.getIntervalTime(newPos, a));
            cColorIds.add(database.getIntervalColor(newPos, a));
            cRepsModes.add(database.isIntervalRepsMode(newPos, a));
            cMidpoints.add(database.isIntervalMidpoint(newPos, a));
        }

        database.setTimerName(timerPos, cName);
        database.setRepeatNumber(timerPos, cRounds);
        database.setSectionOn("warm_up", timerPos, cEnableWarm);
        database.setSectionOn("round_break", timerPos, cEnableBreak);
        database.setSectionOn("cool_down", timerPos, cEnableCool);
        database.setSectionName("warm_up", timerPos, cWarmName);
        database.setSectionName("round_break", timerPos, cBreakName);
        database.setSectionName("cool_down", timerPos, cCoolName);
        database.setSectionTime("warm_up", timerPos, cWarmTime);
        database.setSectionTime("round_break", timerPos, cBreakTime);
        database.setSectionTime("cool_down", timerPos, cCoolTime);
        database.setSectionColorId("warm_up", timerPos, cWarmColor);
        database.setSectionColorId("round_break", timerPos, cBreakColor);
        database.setSectionColorId("cool_down", timerPos, cCoolColor);
        database.setSectionReps("warm_up", timerPos, cWarmReps);
        database.setSectionReps("round_break", timerPos, cBreakReps);
        database.setSectionReps("cool_down", timerPos, cCoolReps);
        database.setSectionMidpoint("warm_up", timerPos, cWarmMid);
        database.setSectionMidpoint("round_break", timerPos, cBreakMid);
        database.setSectionMidpoint("cool_down", timerPos, cCoolMid);

        // Clearing first drops intervals of timerPos past the incoming count, then the count is
        // set from the saved value.
        clearIntervals(timerPos);
        for(int c = 0; c <= cTimes.size() - 1; c++) {
            database.setTitle(timerPos, c, (String) cTitles.get(c));
            database.setIntervalTime(timerPos, c, (long) cTimes.get(c));
            database.setIntervalColorId(timerPos, c, (int) cColorIds.get(c));
            database.setIntervalRepsMode(timerPos, c, (boolean) cRepsModes.get(c));
            database.setIntervalMidpoint(timerPos, c, (boolean) cMidpoints.get(c));
        }
        database.setExistingCounterPanels(timerPos, cIntervalCount);

        // Writes the values saved from timerPos into newPos, in the same order as above.
        database.setTimerName(newPos, sName);
        database.setRepeatNumber(newPos, sRounds);
        database.setSectionOn("warm_up", newPos, sEnableWarm);
        database.setSectionOn("round_break", newPos, sEnableBreak);
        database.setSectionOn("cool_down", newPos, sEnableCool);
        database.setSectionName("warm_up", newPos, sWarmName);
        database.setSectionName("round_break", newPos, sBreakName);
        database.setSectionName("cool_down", newPos, sCoolName);
        database.setSectionTime("warm_up", newPos, sWarmTime);
        database.setSectionTime("round_break", newPos, sBreakTime);
        database.setSectionTime("cool_down", newPos, sCoolTime);
        database.setSectionColorId("warm_up", newPos, sWarmColor);
        database.setSectionColorId("round_break", newPos, sBreakColor);
        database.setSectionColorId("cool_down", newPos, sCoolColor);
        database.setSectionReps("warm_up", newPos, sWarmReps);
        database.setSectionReps("round_break", newPos, sBreakReps);
        database.setSectionReps("cool_down", newPos, sCoolReps);
        database.setSectionMidpoint("warm_up", newPos, sWarmMid);
        database.setSectionMidpoint("round_break", newPos, sBreakMid);
        database.setSectionMidpoint("cool_down", newPos, sCoolMid);

        clearIntervals(newPos);
        for(int c = 0; c <= sTimes.size() - 1; c++) {
            database.setTitle(newPos, c, (String) sTitles.get(c));
            database.setIntervalTime(newPos, c, (long) sTimes.get(c));
            database.setIntervalColorId(newPos, c, (int) sColorIds.get(c));
            database.setIntervalRepsMode(newPos, c, (boolean) sRepsModes.get(c));
            database.setIntervalMidpoint(newPos, c, (boolean) sMidpoints.get(c));
        }
        database.setExistingCounterPanels(newPos, sIntervalCount);
    }

    @Override
    public int getItemCount() {
        return timers.size();
    }

    /**
     * Centers the toast on screen; length is a Toast duration constant.
     */
    private void showToast(String message, int length) {
    	Toast toast = Toast.makeText(activity, message, length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Anchored to the activity's coordinator layout. The action restores the snapshot only while
     * undoPending is set, and it also refreshes the drawer title with the new count.
     */
    private void showUndoSnackbar(String message, String action) {
        undoPending = true;
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.myCoordinatorLayout), message, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(undoPending) {
                    restoreTimer();
                    ((ActivityMain) activity).getNavDrawer().setTimersItemTitle(activity.getString(R.string.nav_txt_item_0) + " (" + Integer.toString(database.getTimerCount()) + "/" + Integer.toString(5) + ")");
                    // Cleared right after restoring, so the same snapshot cannot be inserted
                    // twice.
                    undoPending = false;
                    ((ActivityMain) activity).notifyNavigation(1);
                }
            }
        });
        snackbar.show();
    }

    @Override
    public void onBindViewHolder(TimerViewHolder holder, int position) {
        bindTimer(holder, position);
    }

    /**
     * Applies the theme for page color 0 and fills the card from the TimerItem at position. The
     * three row helpers run after the icon setup, so they overwrite each row's child-0 icon with
     * the enabled or disabled variant and decide which duration text or reps icon is visible.
     */
    public void bindTimer(TimerViewHolder holder, int position) {
        // baseColorId selects the theme; the theme methods turn it into color, drawable and icon
        // resource ids.
        int baseColorId = database.getPageColor(0);
        holder.nameText.setText(((TimerItem) timers.get(position)).name);
        holder.globalTimeText.setText(((TimerItem) timers.get(position)).totalTime);
        holder.roundsText.setText(((TimerItem) timers.get(position)).rounds);
        holder.card.setCardBackgroundColor(activity.getResources().getColor(theme.getPanelsColor(baseColorId)));
        holder.nameText.setTextColor(activity.getResources().getColor(theme.getTextPrimaryColor(baseColorId)));
        holder.globalTimeText.setTextColor(activity.getResources().getColor(theme.getTextPrimaryColor(baseColorId)));
        holder.roundsText.setTextColor(activity.getResources().getColor(theme.getTextPrimaryColor(baseColorId)));
        ((TextView)holder.warmUpRow.getChildAt(1)).setTextColor(activity.getResources().getColor(theme.getTextPrimaryColor(baseColorId)));
        ((TextView)holder.roundBreakRow.getChildAt(1)).setTextColor(activity.getResources().getColor(theme.getTextPrimaryColor(baseColorId)));
        ((TextView)holder.coolDownRow.getChildAt(1)).setTextColor(activity.getResources().getColor(theme.getTextPrimaryColor(baseColorId)));
        holder.globalTimeIcon.setImageResource(theme.getClockIcon(baseColorId));
        holder.roundsIcon.setImageResource(theme.getRepeatIcon(baseColorId));
        ((ImageView)holder.warmUpRow.getChildAt(0)).setImageResource(theme.getRevMeterLowIcon(baseColorId));
        ((ImageView)holder.roundBreakRow.getChildAt(0)).setImageResource(theme.getWaterCanteenIcon(baseColorId));
        ((ImageView)holder.coolDownRow.getChildAt(0)).setImageResource(theme.getFanIcon(baseColorId));
        ((ImageView)holder.warmUpRow.getChildAt(2)).setImageResource(theme.getWeightsIcon(baseColorId));
        ((ImageView)holder.roundBreakRow.getChildAt(2)).setImageResource(theme.getWeightsIcon(baseColorId));
        ((ImageView)holder.coolDownRow.getChildAt(2)).setImageResource(theme.getWeightsIcon(baseColorId));

        bindWarmUpRow(((TimerItem) timers.get(position)).warmUpOn, ((TimerItem) timers.get(position)).warmUpReps, ((TimerItem) timers.get(position)).warmUpText, holder.warmUpRow);
        // rounds is held as a String in TimerItem and is parsed back here for the round-break
        // rule.
        bindRoundBreakRow(((TimerItem) timers.get(position)).roundBreakOn, ((TimerItem) timers.get(position)).roundBreakReps, ((TimerItem) timers.get(position)).roundBreakText, Integer.parseInt(((TimerItem) timers.get(position)).rounds), holder.roundBreakRow);
        bindCoolDownRow(((TimerItem) timers.get(position)).coolDownOn, ((TimerItem) timers.get(position)).coolDownReps, ((TimerItem) timers.get(position)).coolDownText, holder.coolDownRow);
        holder.timerLayout.setBackgroundDrawable(activity.getResources().getDrawable(theme.getPanelPrimaryBackground(baseColorId)));
        holder.timerDivider.setBackgroundColor(activity.getResources().getColor(theme.getDividerColorAlt(baseColorId)));
        holder.warmUpDivider.setBackgroundColor(activity.getResources().getColor(theme.getDividerColorAlt(baseColorId)));
        holder.roundBreakDivider.setBackgroundColor(activity.getResources().getColor(theme.getDividerColorAlt(baseColorId)));

        // The position is read from the holder at click time rather than taken from this call, so
        // it stays correct after moves and removals without a rebind.
        holder.timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTimer(holder.getAdapterPosition());
            }
        });

        // In the normal mode the overflow button is shown with its menu listener, and a long press
        // duplicates the timer when isCopyable allows it; in selection mode the button is hidden
        // and rightMargin is shown in its place.
        if(selectionMode == 0) {
            holder.overflowButton.setVisibility(View.VISIBLE);
            holder.rightMargin.setVisibility(View.GONE);
            holder.overflowButton.setImageResource(theme.getOverflowIcon(baseColorId));
            holder.overflowButton.setBackgroundResource(theme.getIntervalTextboxThemeBackground(baseColorId));
            holder.overflowButton.setOnClickListener(new OverflowClickListener(this, holder));
            if(database.isCopyable()) {
                holder.overflowButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        // Returning true consumes the long press, so it is not also handled as a
                        // click.
                        duplicateTimer(holder.getAdapterPosition(), true);
                        return true;
                    }
                });
            }
        } else {
            holder.rightMargin.setVisibility(View.VISIBLE);
            holder.overflowButton.setVisibility(View.GONE);
        }
    }

    /**
     * An enabled row shows either the duration text or, in reps mode, the reps icon in its place;
     * a disabled row shows only the disabled icon. Example: enabled with reps false shows text
     * such as 00:01:00 and hides the reps icon.
     */
    private void bindWarmUpRow(boolean enabled, boolean reps, String text, LinearLayout row) {
        if(enabled) {
            ((ImageView) row.getChildAt(0)).setImageResource(theme.getRevMeterLowIcon(database.getPageColor(0)));
            ImageView repsIcon = (ImageView) row.getChildAt(2);
            if (!reps) {
                repsIcon.setVisibility(View.GONE);
                ((TextView) row.getChildAt(1)).setText(text);
                ((TextView) row.getChildAt(1)).setVisibility(View.VISIBLE);
            } else {
                repsIcon.setVisibility(View.VISIBLE);
                ((TextView) row.getChildAt(1)).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) row.getChildAt(0)).setImageResource(theme.getRevMeterLowDisabledIcon(database.getPageColor(0)));
            ((ImageView) row.getChildAt(2)).setVisibility(View.GONE);
            ((TextView) row.getChildAt(1)).setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as the warm-up row, except that with one round or fewer no break falls between
     * rounds, so both the text and the reps icon are hidden while the enabled icon stays.
     */
    public void bindRoundBreakRow(boolean enabled, boolean reps, String text, int rounds, LinearLayout row) {
        if(enabled) {
            ((ImageView) row.getChildAt(0)).setImageResource(theme.getWaterCanteenIcon(database.getPageColor(0)));
            if(rounds > 1) {
                ImageView repsIcon = (ImageView) row.getChildAt(2);
                if (!reps) {
                    repsIcon.setVisibility(View.GONE);
                    ((TextView) row.getChildAt(1)).setText(text);
                    ((TextView) row.getChildAt(1)).setVisibility(View.VISIBLE);
                } else {
                    repsIcon.setVisibility(View.VISIBLE);
                    ((TextView) row.getChildAt(1)).setVisibility(View.GONE);
                }
            } else {
                ((ImageView) row.getChildAt(2)).setVisibility(View.GONE);
                ((TextView) row.getChildAt(1)).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) row.getChildAt(0)).setImageResource(theme.getWaterBottleDisabledIcon(database.getPageColor(0)));
            ((ImageView) row.getChildAt(2)).setVisibility(View.GONE);
            ((TextView) row.getChildAt(1)).setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as the warm-up row, with the cool-down icons.
     */
    public void bindCoolDownRow(boolean enabled, boolean reps, String text, LinearLayout row) {
        if(enabled) {
            ((ImageView) row.getChildAt(0)).setImageResource(theme.getFanIcon(database.getPageColor(0)));
            ImageView repsIcon = (ImageView) row.getChildAt(2);
            if (!reps) {
                repsIcon.setVisibility(View.GONE);
                ((TextView) row.getChildAt(1)).setText(text);
                ((TextView) row.getChildAt(1)).setVisibility(View.VISIBLE);
            } else {
                repsIcon.setVisibility(View.VISIBLE);
                ((TextView) row.getChildAt(1)).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) row.getChildAt(0)).setImageResource(theme.getFanDisabledIcon(database.getPageColor(0)));
            ((ImageView) row.getChildAt(2)).setVisibility(View.GONE);
            ((TextView) row.getChildAt(1)).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the warm-up time only when the phase is on and not in reps mode; a reps-mode phase adds
     * nothing to the total.
     */
    private long warmUpTotal(int timerId) {
        return database.isSectionOn("warm_up", timerId)?(database.isSectionRepsMode("warm_up", timerId)?0:(database.getSectionTime("warm_up", timerId))):0;
    }

    /**
     * A break falls between rounds, so its time counts rounds - 1 times. Example: 20 with 3 rounds
     * adds 40; with 1 round it adds 0.
     */
    private long roundBreakTotal(int timerId) {
        return database.isSectionOn("round_break", timerId)?(database.isSectionRepsMode("round_break", timerId)?0:(database.getSectionTime("round_break", timerId)*(database.getRepeatNumber(timerId)-1))):0;
    }

    private long coolDownTotal(int timerId) {
        return database.isSectionOn("cool_down", timerId)?(database.isSectionRepsMode("cool_down", timerId)?0:(database.getSectionTime("cool_down", timerId))):0;
    }

    private long intervalsTotal(int timerId, int firstPanel) {
        long total = 0;
        // firstPanel is 1-based, so index a - 1 is read. Passing 1 sums every interval that
        // is not in reps mode.
        for(int a = firstPanel; a <= database.getExistingCounterPanels(timerId); a++) {
            if(!database.isIntervalRepsMode(timerId, a - 1)) {
                total += database.getIntervalTime(timerId, a - 1);
            }
        }
        return total;
    }

    /**
     * The interval sum is added once and then rounds - 1 more times, rounds times in all. Example:
     * warm-up 60, intervals 30 and 45, 3 rounds, break 20, cool-down 60 gives 60 + 225 + 40 + 60 =
     * 385, so hours 0, minutes 6, seconds 25, shown as " 6:25" with isRemoveZeros and as
     * "00:06:25" without it.
     */
    private String formatTimerTotal(int timerId) {
        long total = warmUpTotal(timerId) + (intervalsTotal(timerId, 1) + ((database.getRepeatNumber(timerId) - 1) * intervalsTotal(timerId, 1)) + roundBreakTotal(timerId) + coolDownTotal(timerId));
        long hours = total / 3600;
        long minutes = (total - (hours * 3600)) / 60;
        // Subtracting only minutes * 60 still gives the right seconds, because hours * 3600 is a
        // multiple of 60 and % 60 discards it.
        long seconds = ( total - (minutes * 60) ) % 60;
        // With isRemoveZeros the hours field is dropped when it is zero, and the leading field is
        // padded with a space to width 2 rather than with a zero.
        return database.isRemoveZeros()?(hours > 0?String.format("%2d:%02d:%02d", hours, minutes, seconds):String.format("%2d:%02d", minutes, seconds)):String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Formats a single phase time by the same rules as formatTimerTotal; 3725 gives hours 1,
     * minutes 2, seconds 5, shown as " 1:02:05" or "01:02:05".
     */
    private String formatDuration(long time) {
        long hours = time / 3600;
        long minutes = (time - (hours * 3600)) / 60;
        long seconds = ( time - (minutes * 60) ) % 60;
        return database.isRemoveZeros()?(hours > 0?String.format("%2d:%02d:%02d", hours, minutes, seconds):String.format("%2d:%02d", minutes, seconds)):String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Always zero-pads all three fields, whatever isRemoveZeros says; 65 gives "00:01:05".
     */
    private String formatHms(long time) {
        long hours = time / 3600;
        long minutes = (time - (hours * 3600)) / 60;
        long seconds = ( time - (minutes * 60) ) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 0 and 1 map to warm_up and round_break; every other code, not just 2, maps to cool_down.
     */
    private String phaseKey(int phaseCode) {
        return phaseCode == 0?"warm_up":(phaseCode == 1?"round_break":"cool_down");
    }
}

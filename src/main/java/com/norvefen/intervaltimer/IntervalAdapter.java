/*
 * Shows one timer's intervals in a RecyclerView and keeps each row matched to per-slot values in
 * AppPreferences, which are keyed by timer ID and list position. Renames, time changes, moves,
 * copies and deletions each update both the in-memory items list and the stored slots, so that a
 * list index and a stored slot index name the same interval. Binding reads the color dot from the
 * store by position, so it depends on that match. Deleting snapshots the stored slot, shifts later
 * slots down and offers a single undo through a Snackbar, which reinserts the snapshot.
 */
package com.norvefen.intervaltimer;

import android.app.Activity;
import android.os.Bundle;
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

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ColorSpinnerAdapter;
import app.intervaltimer.options.IntervalOptionsDialog;
import app.intervaltimer.options.ValueListener;
import app.intervaltimer.options.DialogListener;
import app.intervaltimer.options.ThemeResources;

import java.util.Collections;
import java.util.List;

/**
 * The ValueListener callbacks onItemMove and onItemDismiss reach the adapter here, and they use
 * the same store-syncing paths as the menu actions.
 */
public class IntervalAdapter extends RecyclerView.Adapter<IntervalAdapter.IntervalViewHolder> implements ValueListener {

    Activity activity;
    /**
     * Raw list of IntervalItem. The adapter keeps the caller's list reference, so every add,
     * remove, set and swap here is seen by the caller too.
     */
    List items;
    /**
     * Used to scroll to a new or copied row and to recompute the total time after a refresh.
     */
    private TimerEditorFragment host;
    /**
     * Assigned only in onAttachedToRecyclerView, so removeItem and undo need the adapter to be
     * attached first.
     */
    OnIntervalsChangedListener changeListener;
    /**
     * True from the moment the undo Snackbar is shown until its action runs once, so a second tap
     * on Undo cannot insert the interval twice.
     */
    private boolean undoPending;
    /**
     * Snapshot of the most recently removed interval. A second removal overwrites it, so undo can
     * only bring back the latest one.
     */
    private int removedPosition;
    private String removedName;
    private long removedTime;
    private int removedColorIndex;
    private boolean removedRepsMode;
    private boolean removedMidpoint;
    /**
     * Theme and store helpers are built from the activity. The page color at index 0 is written
     * into the static themeIndex, so every adapter instance shares it, and the latest adapter
     * built sets it.
     */
    IntervalAdapter(Activity activityIn, TimerEditorFragment editorFragment, List intervals, int timerID) {
        super();

        activity = activityIn;
        host = editorFragment;
        items = intervals;
        this.timerID = timerID;
        store = new AppPreferences(activity);
        theme = new ThemeResources(activity);
        themeIndex = store.getPageColor(0);
    }

    private ThemeResources theme;
    /**
     * Static, so one value is shared across all adapters. Every bind styles its rows with whatever
     * the last constructor stored here.
     */
    private static int themeIndex;
    /**
     * Keys every store read and write except in addNewInterval, which uses its own timer argument.
     */
    private int timerID;
    private AppPreferences store;

    @Override
    public IntervalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.infl_interval, parent, false);
        return new IntervalViewHolder(v);
    }

    /**
     * Implemented by the activity, and fired after a removal and after an undo restores an
     * interval.
     */
    public interface OnIntervalsChangedListener {
        void onIntervalsChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        removeItem(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time with adjacent swaps in both the list and the store, so
        // the rows in between shift by one. For example, moving 0 to 2 swaps 0↔1 and then 1↔2, and
        // the item ends at 2 while the old items at 1 and 2 move to 0 and 1.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
                swapStoreItems(i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
                swapStoreItems(i, i - 1);
            }
        }
        // One notification covers the whole run of swaps, because the adapter's visible result is
        // a single move.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Looks up each child view once per inflated row, and reuses them on every later bind of a
     * recycled holder.
     */
    public static class IntervalViewHolder extends RecyclerView.ViewHolder implements DialogListener {
        CardView card;
        LinearLayout intervalPanel;
        TextView nameView;
        TextView timeView;
        LinearLayout timePanel;
        ImageView clockIcon;
        TextView intervalDivider;
        TextView repsDivider;
        TextView optionsDivider;
        LinearLayout optionsIcons;
        TextView colorView;
        ImageView repsIcon;
        ImageView midpointIcon;
        ImageView overflowButton;

        public IntervalViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.crd_interval);
            intervalPanel = v.findViewById(R.id.interval_pnl);
            nameView = v.findViewById(R.id.interval_name);
            timeView =  v.findViewById(R.id.interval_time);
            timePanel = v.findViewById(R.id.pnl_interval_time);
            clockIcon = v.findViewById(R.id.ic_interval_clock);
            intervalDivider = v.findViewById(R.id.divider_interval);
            repsDivider = v.findViewById(R.id.divider_options_reps);
            optionsDivider = v.findViewById(R.id.divider_options);
            optionsIcons = v.findViewById(R.id.holder_options_icons);
            colorView = v.findViewById(R.id.interval_color);
            repsIcon = v.findViewById(R.id.options_icon_reps);
            midpointIcon = v.findViewById(R.id.options_icon_midpoint);
            overflowButton = v.findViewById(R.id.btn_interval_overflow);
        }

        @Override
        public void onItemClear() {
            // Clears the panel's selected state that onItemSelected set.
            intervalPanel.setSelected(false);
        }

        @Override
        public void onItemSelected() {
            intervalPanel.setSelected(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast fails with ClassCastException unless the activity implements
        // OnIntervalsChangedListener.
        changeListener = (OnIntervalsChangedListener) activity;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final IntervalViewHolder holder, final int position) {
        // Colors and icons are set again on every bind from the shared themeIndex, so recycled
        // rows pick up the current theme.
        holder.card.setCardBackgroundColor(activity.getResources().getColor(
                theme.getPanelsColor(themeIndex)));
        holder.nameView.setTextColor(activity.getResources().getColor(
                theme.getTextPrimaryColor(themeIndex)));
        holder.timeView.setTextColor(activity.getResources().getColor(
                theme.getTextSecondaryColor(themeIndex)));
        holder.intervalDivider.setBackgroundColor(activity.getResources().getColor(
                theme.getDividerColor(themeIndex)));
        holder.optionsDivider.setBackgroundColor(activity.getResources().getColor(
                theme.getDividerColor(themeIndex)));
        holder.repsDivider.setBackgroundColor(activity.getResources().getColor(
                theme.getDividerColor(themeIndex)));
        holder.clockIcon.setImageResource(theme.getClockIconAlt(themeIndex));
        holder.repsIcon.setImageResource(theme.getWeightsIconAlt(themeIndex));
        holder.midpointIcon.setImageResource(theme.getMidpointIcon(themeIndex));
        holder.overflowButton.setImageResource(theme.getOverflowIcon(themeIndex));

        // The name and time come from the bind position, and the time is already formatted as
        // HH:MM:SS.
        holder.nameView.setText(((IntervalItem)items.get(position)).name);
        holder.timeView.setText(((IntervalItem)items.get(position)).time);

        holder.intervalPanel.setBackgroundResource(theme.getPanelPrimaryBackground(themeIndex));
        holder.nameView.setBackgroundResource(theme.getIntervalTextboxThemeBackground(themeIndex));
        holder.timePanel.setBackgroundResource(theme.getIntervalTextboxThemeBackground(themeIndex));
        holder.overflowButton.setBackgroundResource(theme.getOpenButtonBackground(themeIndex));

        // Option indicators are only shown when the interval has a color, reps mode or midpoint set
        if (((IntervalItem) items.get(holder.getAdapterPosition())).color == 0 && !((IntervalItem) items.get(holder.getAdapterPosition())).repsMode && !((IntervalItem) items.get(holder.getAdapterPosition())).midpoint) {
            // Every indicator view is set explicitly in both branches, because a recycled holder
            // may still show the visibilities of the row it held before.
            holder.timePanel.setVisibility(View.VISIBLE);
            holder.repsDivider.setVisibility(View.GONE);
            holder.optionsDivider.setVisibility(View.GONE);
            holder.optionsIcons.setVisibility(View.GONE);
            holder.colorView.setVisibility(View.GONE);
            holder.repsIcon.setVisibility(View.GONE);
            holder.midpointIcon.setVisibility(View.GONE);

        } else {
            holder.optionsDivider.setVisibility(View.VISIBLE);
            holder.optionsIcons.setVisibility(View.VISIBLE);

            // The dot color is looked up from the stored slot for this position, not from the
            // item's color. The stored copy must therefore stay in step with the list.
            if (((IntervalItem) items.get(holder.getAdapterPosition())).color != 0) {
                // The stored color value indexes the single-mode color choices list. The entry is
                // a color resource that getColor turns into the dot's background.
                holder.colorView.setBackgroundColor(activity.getResources().getColor(
                        (Integer) ThemeLists.colorChoices(activity, ColorSpinnerAdapter.MODE_SINGLE)
                                .get(store.getIntervalColor(timerID, holder.getAdapterPosition()))));
                holder.colorView.setVisibility(View.VISIBLE);
            } else {
                holder.colorView.setVisibility(View.GONE);
            }

            if (((IntervalItem) items.get(holder.getAdapterPosition())).repsMode) {
                // In reps mode the time panel is hidden, and the reps divider takes the place of
                // the options divider.
                holder.timePanel.setVisibility(View.GONE);
                holder.repsDivider.setVisibility(View.VISIBLE);
                holder.optionsDivider.setVisibility(View.GONE);
                holder.repsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.timePanel.setVisibility(View.VISIBLE);
                holder.repsDivider.setVisibility(View.GONE);
                holder.repsIcon.setVisibility(View.GONE);
            }

            if (((IntervalItem) items.get(holder.getAdapterPosition())).midpoint) {
                holder.midpointIcon.setVisibility(View.VISIBLE);
            } else {
                holder.midpointIcon.setVisibility(View.GONE);
            }
        }

        // Each listener reads getAdapterPosition when clicked, not the bind-time position, so a
        // row that moved after binding still acts on its current slot.
        holder.intervalPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editItem(holder.getAdapterPosition());
            }
        });

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimerNameDialogFragment editNameDialog = new TimerNameDialogFragment();
                // The dialog is given the timer ID and the row position under
                // ThemeLists.listIdKey.
                Bundle bundle = new Bundle();
                bundle.putInt("timerID", timerID);
                bundle.putInt(ThemeLists.listIdKey, holder.getAdapterPosition());
                editNameDialog.setArguments(bundle);
                editNameDialog.show(((ActivityMain)activity).getSupportFragmentManager(), "DialogEditIntervalName");
            }
        });

        holder.timePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntervalTimeDialogFragment editTimeDialog = new IntervalTimeDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("timerID", timerID);
                bundle.putInt(ThemeLists.listIdKey, holder.getAdapterPosition());
                editTimeDialog.setArguments(bundle);
                editTimeDialog.show(((ActivityMain)activity).getSupportFragmentManager(), "DialogEditIntervalTime");
            }
        });

        // A fresh listener is tied to this holder on every bind, so its menu acts on the holder's
        // current position.
        holder.overflowButton.setOnClickListener(new OverflowButtonListener(this, holder));
        // The long-press copy is attached only when copying is allowed; otherwise a listener set by
        // an earlier bind is cleared.
        if (store.isCopyable()) {
            holder.overflowButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    copyAt(holder.getAdapterPosition());
                    return true;
                }
            });
        } else {
            holder.overflowButton.setOnLongClickListener(null);
        }
    }

    /**
     * The current stored count is the new slot's index. For example, with a count of 3 the new
     * slot is 2 and the count becomes 4. The item is built from whatever the store returns for
     * slot 2. The insert notification uses that index, so the list size must equal the stored
     * count.
     */
    public void addNewInterval(int timer) {
        int position = store.getExistingCounterPanels(timer);
        store.setExistingCounterPanels(timer, position + 1);
        String name = store.getIntervalTitle(timer, position);
        String time = formatDuration(store.getIntervalTime(timer, position));
        int color = store.getIntervalColor(timer, position);
        boolean repsMode = store.isIntervalRepsMode(timer, position);
        boolean midpoint = store.isIntervalMidpoint(timer, position);
        IntervalItem item = new IntervalItem(name, time, color, repsMode, midpoint);
        items.add(item);

        notifyItemInserted(position);
        notifyHost(position);
    }

    /**
     * Rebuilds the row only from the stored slot, so anything that changes the store must write
     * before calling this. The host then recomputes the total time.
     */
    public void refreshItem(int position) {
        IntervalItem item = new IntervalItem(store.getIntervalTitle(timerID, position),
                formatDuration(store.getIntervalTime(timerID, position)),
                store.getIntervalColor(timerID, position),
                store.isIntervalRepsMode(timerID, position),
                store.isIntervalMidpoint(timerID, position));
        items.set(position, item);
        notifyItemChanged(position);
        host.updateTotalTime(0);
    }

    public void notifyHost(int position) {
        host.scrollToInterval(position);
    }

    /**
     * The snapshot has to be taken before removeFromStore shifts the slots. Taken afterwards, it
     * would capture the interval that moved into this slot.
     */
    public void removeItem(int position) {
        rememberRemoved(position);
        items.remove(position);
        notifyItemRemoved(position);

        removeFromStore(position);
        changeListener.onIntervalsChanged();

        // The Snackbar text is the removed interval's name followed by the removed string.
        showUndoSnackbar(removedName + " " +  activity.getString(R.string.blank_removed), activity.getString(R.string.undo));
    }

    public void renameItem(int timer, int position, String name) {
        // An empty name leaves both the list and the store unchanged. A non-empty one is stored
        // and also spoken through the activity.
        if (!name.equals("")) {
            IntervalItem item = new IntervalItem(name, formatDuration(store.getIntervalTime(timer, position)), store.getIntervalColor(timer, position), store.isIntervalRepsMode(timer, position), store.isIntervalMidpoint(timer, position));
            items.set(position, item);
            notifyItemChanged(position);
            store.setTitle(timer, position, name);
            ((ActivityMain) activity).speakText(name);
        }
    }

    /**
     * Combines the three fields into seconds. For example, h "1", m "", s "30" gives 3630, which
     * is shown as "01:00:30".
     */
    public void updateTime(int timer, int position, String h, String m, String s) {
        long timeToStore;
        timeToStore = totalSeconds(h, m, s);

        // A total of zero, whether from all-empty fields or from zeros, changes nothing.
        if ((!h.equals("") || !m.equals("") || !s.equals("")) && timeToStore != 0) {
            IntervalItem item = new IntervalItem(store.getIntervalTitle(timer, position), formatDuration(timeToStore), store.getIntervalColor(timer, position), store.isIntervalRepsMode(timer, position), store.isIntervalMidpoint(timer, position));
            items.set(position, item);
            notifyItemChanged(position);
            store.setIntervalTime(timer, position, timeToStore);
        }
    }

    /**
     * The adapter passes itself as the dialog's listener, together with this timer and row
     * position.
     */
    public void showOptionsDialog(int position) {
        IntervalOptionsDialog dlgOptions = new IntervalOptionsDialog(timerID, position, "regular",
                this, IntervalOptionsDialog.modeEdit, null);
        dlgOptions.show(((ActivityMain) activity).getSupportFragmentManager(), "DialogIntervalOptions");
    }

    // Shifts the stored intervals after the removed one down by one slot
    private void removeFromStore(int position) {
        // Removing the last slot only clears it, because no later slots need to shift.
        if (position == store.getExistingCounterPanels(timerID) - 1) {
            store.removeInterval(timerID, position);
        } else {
            // Copies slot i+1 into slot i until the next-to-last slot has been filled, then clears
            // the old last slot. For example, with a count of 4 and position 1, slot 2 goes to 1
            // and slot 3 goes to 2, then slot 3 is removed.
            for (int i = position; ; i++) {
                store.setTitle(timerID, i, store.getIntervalTitle(timerID, i + 1));
                store.setIntervalTime(timerID, i, store.getIntervalTime(timerID, i + 1));
                store.setIntervalColorId(timerID, i, store.getIntervalColor(timerID, i + 1));
                store.setIntervalRepsMode(timerID, i, store.isIntervalRepsMode(timerID, i + 1));
                store.setIntervalMidpoint(timerID, i, store.isIntervalMidpoint(timerID, i + 1));

                if ((i + 1) >= store.getExistingCounterPanels(timerID) - 1) {
                    store.removeInterval(timerID, store.getExistingCounterPanels(timerID) - 1);
                    break;
                }
            }
        }
        // The count drops by one after either branch. In the loop above it is still the old count,
        // and the exit test relies on that.
        store.setExistingCounterPanels(timerID,
                store.getExistingCounterPanels(timerID) - 1);
    }

    /**
     * Opens at most one options dialog, then stays disarmed until armEdit is called, so repeated
     * taps cannot stack dialogs.
     */
    final void editItem(int position) {
        if (editArmed) {
            editArmed = false;
            showOptionsDialog(position);
        }
    }

    /**
     * Inserts the copy right after the original, scrolls to the copy, and has the activity refresh
     * its banner.
     */
    final void copyAt(int position) {
        duplicateAt(position);
        notifyHost(position + 1);
        ((ActivityMain) activity).updateBanner();
    }

    /**
     * Templates are capped at 12. The count is raised first and the new index is count minus 1, so
     * with 4 existing templates the copy goes to index 4.
     */
    final void saveAsTemplate(int position) {
        if (store.getTemplateCount() < 12) {
            store.setTemplateCount(store.getTemplateCount() + 1);
            int index = store.getTemplateCount() - 1;
            store.setTemplateName(index, store.getIntervalTitle(timerID, position));
            store.setTemplateTime(index, store.getIntervalTime(timerID, position));
            store.setTemplateColor(index, store.getIntervalColor(timerID, position));
            store.setTemplateRepsMode(index, store.isIntervalRepsMode(timerID, position));
            store.setTemplateMidpoint(index, store.isIntervalMidpoint(timerID, position));
            showToast(store.getIntervalTitle(timerID, position) + " " + activity.getString(R.string.template_saved), Toast.LENGTH_SHORT);
        } else {
            showToast(activity.getString(R.string.max_templates_reached), Toast.LENGTH_LONG);
        }
    }

    /**
     * Any unit other than "hours" or "minutes" counts as seconds. Long.parseLong throws
     * NumberFormatException on text that is not an integer.
     */
    private long parseUnitToSeconds(String unit, String value) {
        long seconds;
        if (unit.equals("hours")) {
            seconds = Long.parseLong(value) * 3600;
        } else if (unit.equals("minutes")) {
            seconds = Long.parseLong(value) * 60;
        } else {
            seconds = Long.parseLong(value);
        }
        return seconds;
    }

    /**
     * Splits the seconds into hours, minutes and seconds. For example, 3725 gives 1 hour,
     * (3725−3600)/60 = 2 minutes and (3725−120)%60 = 5 seconds, shown as "01:02:05".
     */
    private String formatDuration(long duration) {
        long hours = duration / 3600;
        long minutes = (duration - (3600 * hours)) / 60;
        long seconds = (duration - (minutes * 60)) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * The copy goes into the list and the store at the same index, position+1, so the two stay
     * aligned.
     */
    private void duplicateAt(int position) {
        int copyPosition = position + 1;
        IntervalItem item = new IntervalItem(
                store.getIntervalTitle(timerID, position),
                formatDuration(store.getIntervalTime(timerID, position)),
                store.getIntervalColor(timerID, position),
                store.isIntervalRepsMode(timerID, position),
                store.isIntervalMidpoint(timerID, position));
        items.add(copyPosition, item);
        notifyItemInserted(copyPosition);

        // Slot position still holds the original here, because insertAt only moves slots from
        // copyPosition upward.
        String nameToCopy = store.getIntervalTitle(timerID, position);
        long timeToCopy = store.getIntervalTime(timerID, position);
        int colorToCopy = store.getIntervalColor(timerID, position);
        boolean repsToCopy = store.isIntervalRepsMode(timerID, position);
        boolean midpointToCopy = store.isIntervalMidpoint(timerID, position);
        insertAt(copyPosition, nameToCopy, timeToCopy, colorToCopy, repsToCopy, midpointToCopy);
    }

    // Shifts the stored intervals from position up by one slot and stores the new one there
    private void insertAt(int position, String name, long time, int colorId, boolean repsMode, boolean midpoint) {
        // Walks from the top slot down, so each slot is copied up before it is overwritten. For
        // example, with a count of 3 and position 1, slot 2 goes to 3 and slot 1 goes to 2, then
        // slot 1 gets the new values and the count becomes 4.
        for (int i = store.getExistingCounterPanels(timerID) - 1; i >= position; i--) {
            store.setTitle(timerID, i + 1, store.getIntervalTitle(timerID, i));
            store.setIntervalTime(timerID, i + 1, store.getIntervalTime(timerID, i));
            store.setIntervalColorId(timerID, i + 1, store.getIntervalColor(timerID, i));
            store.setIntervalRepsMode(timerID, i + 1, store.isIntervalRepsMode(timerID, i));
            store.setIntervalMidpoint(timerID, i + 1, store.isIntervalMidpoint(timerID, i));
        }
        store.setTitle(timerID, position, name);
        store.setIntervalTime(timerID, position, time);
        store.setIntervalColorId(timerID, position, colorId);
        store.setIntervalRepsMode(timerID, position, repsMode);
        store.setIntervalMidpoint(timerID, position, midpoint);

        store.setExistingCounterPanels(timerID,
                store.getExistingCounterPanels(timerID) + 1);
    }

    /**
     * Reads from the store, not the list item, so the raw time in seconds and the color value are
     * kept for reinsertion.
     */
    private void rememberRemoved(int position) {
        removedPosition = position;
        removedName = store.getIntervalTitle(timerID, position);
        removedTime = store.getIntervalTime(timerID, position);
        removedColorIndex = store.getIntervalColor(timerID, position);
        removedRepsMode = store.isIntervalRepsMode(timerID, position);
        removedMidpoint = store.isIntervalMidpoint(timerID, position);
    }

    /**
     * Puts the snapshot back at its old index in both the list and the store. Later slots shift up
     * through insertAt.
     */
    private void restoreRemoved() {
        IntervalItem item = new IntervalItem(removedName,
                formatDuration(removedTime),
                removedColorIndex,
                removedRepsMode,
                removedMidpoint);
        items.add(removedPosition, item);
        notifyItemInserted(removedPosition);
        insertAt(removedPosition, removedName, removedTime, removedColorIndex, removedRepsMode, removedMidpoint);
    }

    private void showUndoSnackbar(String message, String actionText) {
        undoPending = true;
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(R.id.myCoordinatorLayout), message, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag makes the undo action work only once per removal.
                if (undoPending) {
                    restoreRemoved();
                    changeListener.onIntervalsChanged();
                    undoPending = false;
                    ((ActivityMain) activity).notifyNavigation(1);
                }
            }
        });
        snackbar.show();
    }

    private void showToast(String text, int duration) {
        Toast toast = Toast.makeText(activity, text, duration);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * All five fields of both slots are read before anything is written, so neither slot's values
     * are lost in the swap.
     */
    private void swapStoreItems(int position1, int position2) {
        String n1 = store.getIntervalTitle(timerID, position1);
        long t1 = store.getIntervalTime(timerID, position1);
        int c1 = store.getIntervalColor(timerID, position1);
        boolean r1 = store.isIntervalRepsMode(timerID, position1);
        boolean m1 = store.isIntervalMidpoint(timerID, position1);
        String n2 = store.getIntervalTitle(timerID, position2);
        long t2 = store.getIntervalTime(timerID, position2);
        int c2 = store.getIntervalColor(timerID, position2);
        boolean r2 = store.isIntervalRepsMode(timerID, position2);
        boolean m2 = store.isIntervalMidpoint(timerID, position2);

        store.setTitle(timerID, position1, n2);
        store.setIntervalTime(timerID, position1, t2);
        store.setIntervalColorId(timerID, position1, c2);
        store.setIntervalRepsMode(timerID, position1, r2);
        store.setIntervalMidpoint(timerID, position1, m2);

        store.setTitle(timerID, position2, n1);
        store.setIntervalTime(timerID, position2, t1);
        store.setIntervalColorId(timerID, position2, c1);
        store.setIntervalRepsMode(timerID, position2, r1);
        store.setIntervalMidpoint(timerID, position2, m1);
    }

    /**
     * Starts armed, so the first tap opens the options dialog.
     */
    private boolean editArmed = true;

    public void armEdit() {
        editArmed = true;
    }

    /**
     * An empty field adds nothing. Each non-empty field is converted with its unit and summed.
     */
    private long totalSeconds(String hours, String minutes, String seconds) {
        long timeToStore = 0;
        if (!hours.equals("")) {
            timeToStore += parseUnitToSeconds("hours", hours);
        }
        if (!minutes.equals("")) {
            timeToStore += parseUnitToSeconds("minutes", minutes);
        }
        if (!seconds.equals("")) {
            timeToStore += parseUnitToSeconds("seconds", seconds);
        }
        return timeToStore;
    }
}

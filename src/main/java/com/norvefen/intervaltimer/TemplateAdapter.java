/*
 * Shows saved interval templates in a RecyclerView, keeping an in-memory list of IntervalItem rows
 * in step with index-keyed template records in AppPreferences. Every change (move, copy, delete,
 * undo, rename, retime, sort) edits the list and the store at the same index, then tells whichever
 * host is present, a templates fragment or a select dialog, to refresh its count, sort spinner or
 * scroll position. The constructor used decides the mode: when selectDialog is set, rows are
 * read-only picks whose tap hands the template to an options dialog or to the timer editor;
 * otherwise rows are editable in place. A delete first snapshots the template into the pending
 * fields so the snackbar's undo action can put it back at the same index.
 */
package com.norvefen.intervaltimer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.intervaltimer.options.ColorSpinnerAdapter;
import app.intervaltimer.options.IntervalOptionsDialog;
import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ValueListener;
import app.intervaltimer.options.DialogListener;
import app.intervaltimer.options.ThemeResources;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the list adapter and as the ValueListener target that the name, time and options
 * dialogs are given, so those dialogs can call back into it with a row position.
 */
public class TemplateAdapter extends RecyclerView.Adapter implements ValueListener {
    /**
     * Rows on screen; index i must describe the same template as stored index i, because most
     * methods read the store and the list with one shared position.
     */
    List intervals = Collections.emptyList();
    private AppPreferences store;
    /**
     * Static, so every instance shares one theme helper and one page color; each constructor
     * overwrites both with the current preference value.
     */
    private static ThemeResources theme;
    private IntervalOptionsDialog optionsDialog;
    private TemplateSelectDialog selectDialog;
    private AreaTemplatesFragment templatesFragment;
    private TimerEditorFragment editor;
    Activity activity;
    private static int themeId;

    /**
     * Snapshot of the last deleted template and its index, filled by loadPending and read back by
     * reinsertPending when undo is tapped.
     */
    private String pendingName;
    private long pendingTime;
    private int pendingColor;
    private boolean pendingReps;
    private boolean pendingMidpoint;
    private int pendingPosition;
    /**
     * True from the moment an undo snackbar is shown until its action runs once, so a second tap
     * on the same action does nothing.
     */
    private boolean undoPending;
    /**
     * Guards against opening several options dialogs at once; beginEdit clears it and only
     * allowEdit sets it again.
     */
    private boolean readyToEdit = true;

    /**
     * Set from the host activity when the adapter is attached; notified on each delete and on each
     * undo.
     */
    IntervalDeleteListener removeListener;
    /**
     * Implemented by the host activity so it can react to a row index leaving or returning to the
     * list.
     */
    public interface IntervalDeleteListener
    {
        void onIntervalDeleted(int position);
    }


    // TEMPLATES OPTIONS DIALOG VERSION
    TemplateAdapter(Activity activity, TemplateSelectDialog selectDialog, List values, IntervalOptionsDialog optionsDialog)
    {
        // Dialog form used while filling an options dialog: a row tap copies the template into
        // optionsDialog.
        this.activity = activity;
        this.selectDialog = selectDialog;
        this.intervals = values;
        this.optionsDialog = optionsDialog;
        store = new AppPreferences(activity);
        theme = new ThemeResources(activity);
        themeId = store.getPageColor(0);
    }

    // TEMPLATES FRAGMENT VERSION
    TemplateAdapter(Activity activity, AreaTemplatesFragment templatesFragment, List values)
    {
        // Fragment form for managing templates: selectDialog stays null, so rows are editable and
        // sorting is not reachable through this form.
        this.activity = activity;
        this.templatesFragment = templatesFragment;
        this.intervals = values;
        store = new AppPreferences(activity);
        theme = new ThemeResources(activity);
        themeId = store.getPageColor(0);
    }

    // TIMER FRAGMENT VERSION
    TemplateAdapter(Activity activity, TemplateSelectDialog selectDialog, List values, TimerEditorFragment editorFragment) {
        // Dialog form used from the timer editor: a row tap saves the template into the editor as
        // a new interval.
        this.activity = activity;
        this.selectDialog = selectDialog;
        this.intervals = values;
        this.editor = editorFragment;
        store = new AppPreferences(activity);
        theme = new ThemeResources(activity);
        themeId = store.getPageColor(0);
    }

    @Override
    public int getItemCount()
    {
        return intervals.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        // The host activity must implement IntervalDeleteListener, or this cast throws
        // ClassCastException when the adapter is attached.
        removeListener = (IntervalDeleteListener) activity;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only IntervalViewHolder instances are ever created by onCreateViewHolder, which is what
        // makes this cast hold.
        bindInterval((IntervalViewHolder) holder, position);
    }

    @Override
    public IntervalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The dialog form, where selectDialog is set, uses the template layout; the other forms use the
        // interval layout.
        int layoutId = (selectDialog == null) ? R.layout.infl_interval : R.layout.infl_template;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new IntervalViewHolder(view);
    }

    /**
     * Caches every view of one row; the selected and cleared callbacks toggle the panel's selected
     * state, which drives its highlighted background during drag.
     */
    public static class IntervalViewHolder extends RecyclerView.ViewHolder implements DialogListener
    {
        LinearLayout intervalPanel;
        TextView nameText;
        TextView timeText;
        ImageView clockIcon, midpointIcon, overflowButton;
        CardView cardView;
        LinearLayout timePanel, optionsPanel;

        TextView dividerText, repsDividerText, optionsDividerText;
        TextView colorView;
        ImageView repsIcon;

        /**
         * Both row layouts must contain every one of these ids, since the same holder serves the
         * interval and the template layouts.
         */
        public IntervalViewHolder(View itemView)
        {
            super(itemView);
            cardView = itemView.findViewById(R.id.crd_interval);
            intervalPanel = itemView.findViewById(R.id.interval_pnl);
            nameText = itemView.findViewById(R.id.interval_name);
            timeText = itemView.findViewById(R.id.interval_time);
            timePanel = itemView.findViewById(R.id.pnl_interval_time);
            clockIcon = itemView.findViewById(R.id.ic_interval_clock);
            dividerText = itemView.findViewById(R.id.divider_interval);
            repsDividerText = itemView.findViewById(R.id.divider_options_reps);
            optionsDividerText = itemView.findViewById(R.id.divider_options);
            optionsPanel = itemView.findViewById(R.id.holder_options_icons);
            colorView = itemView.findViewById(R.id.interval_color);
            repsIcon = itemView.findViewById(R.id.options_icon_reps);
            midpointIcon = itemView.findViewById(R.id.options_icon_midpoint);
            overflowButton = itemView.findViewById(R.id.btn_interval_overflow);
        }

        @Override
        public void onItemSelected()
        {
            intervalPanel.setSelected(true);
        }

        @Override
        public void onItemClear()
        {
            intervalPanel.setSelected(false);
        }
    }

    public void bindInterval(final IntervalViewHolder holder, int position)
    {
        // Colors and icons are reapplied on every bind because holders are recycled and the page
        // theme can differ between adapter instances.
        holder.cardView.setCardBackgroundColor(activity.getResources().getColor(theme.getPanelsColor(themeId)));
        holder.nameText.setTextColor(activity.getResources().getColor(theme.getTextPrimaryColor(themeId)));
        holder.timeText.setTextColor(activity.getResources().getColor(theme.getTextSecondaryColor(themeId)));
        holder.dividerText.setBackgroundColor(activity.getResources().getColor(theme.getDividerColorAlt(themeId)));
        holder.optionsDividerText.setBackgroundColor(activity.getResources().getColor(theme.getDividerColorAlt(themeId)));
        holder.repsDividerText.setBackgroundColor(activity.getResources().getColor(theme.getDividerColorAlt(themeId)));
        holder.clockIcon.setImageResource(theme.getClockIconAlt(themeId));
        holder.repsIcon.setImageResource(theme.getWeightsIconAlt(themeId));
        holder.midpointIcon.setImageResource(theme.getMidpointIcon(themeId));
        holder.overflowButton.setImageResource(theme.getOverflowIcon(themeId));

        // Name and time come from the in-memory row, where time is already formatted as hh:mm:ss
        // by formatClock.
        holder.nameText.setText(((IntervalItem)intervals.get(position)).name);
        holder.timeText.setText(((IntervalItem)intervals.get(position)).time);
        holder.intervalPanel.setBackgroundResource(theme.getPanelPrimaryBackground(themeId));

        // Name and time tap targets get their box background and click handlers only when selectDialog is
        // null, because the template layout is read-only.
        if (selectDialog == null)
        {
            holder.nameText.setBackgroundResource(theme.getIntervalTextboxThemeBackground(themeId));
            holder.timePanel.setBackgroundResource(theme.getIntervalTextboxThemeBackground(themeId));
        }

        // The overflow button is themed and wired in every mode, so edit, copy and delete stay
        // reachable even in the read-only dialog form.
        holder.overflowButton.setBackgroundResource(theme.getOpenButtonBackground(themeId));

        // The options strip is hidden only when the template has no color (0), no reps mode and no
        // midpoint; any one of those turns it on.
        if (((IntervalItem)intervals.get(holder.getAdapterPosition())).color == 0 && !((IntervalItem)intervals.get(holder.getAdapterPosition())).repsMode && !((IntervalItem)intervals.get(holder.getAdapterPosition())).midpoint)
        {
            holder.timePanel.setVisibility(View.VISIBLE);
            holder.repsDividerText.setVisibility(View.GONE);
            holder.optionsDividerText.setVisibility(View.GONE);
            holder.optionsPanel.setVisibility(View.GONE);
            holder.colorView.setVisibility(View.GONE);
            holder.repsIcon.setVisibility(View.GONE);
            holder.midpointIcon.setVisibility(View.GONE);
        }
        else
        {
            holder.optionsDividerText.setVisibility(View.VISIBLE);
            holder.optionsPanel.setVisibility(View.VISIBLE);
            // A color of 0 means no color chosen; any other value is used as an index into the
            // single-mode color choice list to find the color resource.
            if (((IntervalItem)intervals.get(holder.getAdapterPosition())).color != 0) {

                holder.colorView.setBackgroundColor(activity.getResources().getColor((Integer) ThemeLists.colorChoices(activity, ColorSpinnerAdapter.MODE_SINGLE).get(((IntervalItem)intervals.get(holder.getAdapterPosition())).color)));
                holder.colorView.setVisibility(View.VISIBLE);
            }
            else
                holder.colorView.setVisibility(View.GONE);
            // Reps-mode templates have no duration to show, so the time panel is hidden and the
            // reps divider and icon take its place.
            if (((IntervalItem)intervals.get(holder.getAdapterPosition())).repsMode) {
                holder.timePanel.setVisibility(View.GONE);
                holder.repsDividerText.setVisibility(View.VISIBLE);
                holder.optionsDividerText.setVisibility(View.GONE);
                holder.repsIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.timePanel.setVisibility(View.VISIBLE);
                holder.repsDividerText.setVisibility(View.GONE);
                holder.repsIcon.setVisibility(View.GONE);
            }
            // The midpoint icon is independent of color and reps mode and is shown whenever the
            // flag is set.
            if (((IntervalItem)intervals.get(holder.getAdapterPosition())).midpoint)
                holder.midpointIcon.setVisibility(View.VISIBLE);
            else
                holder.midpointIcon.setVisibility(View.GONE);
        }

        //<editor-fold desc="Container onClick">
        holder.intervalPanel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Listeners read holder.getAdapterPosition() at click time instead of the bound
                // position, so a row that has since moved still acts on its current index.
                if (selectDialog != null) {
                    if (optionsDialog != null)
                    {
                        // The stored time is hh:mm:ss text, so parseClock turns it back into
                        // seconds before handing it to the options dialog.
                        optionsDialog.fillFields(
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).name,
                                parseClock(((IntervalItem)intervals.get(holder.getAdapterPosition())).time),
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).color,
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).repsMode,
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).midpoint);

                        // Dismissing the picker after filling the fields returns the user to the
                        // options dialog with the chosen values.
                        selectDialog.dismiss();
                    }
                    else if (editor != null)
                    {
                        // In the editor form the template becomes a saved interval directly; the
                        // banner and navigation are then refreshed and the template name is
                        // spoken.
                        editor.saveInterval(
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).name,
                                parseClock(((IntervalItem)intervals.get(holder.getAdapterPosition())).time),
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).color,
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).repsMode,
                                ((IntervalItem)intervals.get(holder.getAdapterPosition())).midpoint);

                        selectDialog.dismiss();
                        ((ActivityMain)activity).updateBanner();
                        ((ActivityMain)activity).notifyNavigation(1);
                    }

                    ((ActivityMain)activity).speakText(((IntervalItem)intervals.get(holder.getAdapterPosition())).name);
                }
                else {
                    // In the editable forms a tap on the row body opens the full options dialog,
                    // subject to the readyToEdit gate.
                    beginEdit(holder.getAdapterPosition());
                }
            }
        });
        //</editor-fold>

        //<editor-fold desc="Name onClick">
        if (selectDialog == null)
        {
            holder.nameText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The row index travels in the dialog's arguments under ThemeLists.listIdKey,
                    // so the dialog can report back which row to rename.
                    TimerNameDialogFragment nameFragment = new TimerNameDialogFragment(TemplateAdapter.this);
                    Bundle bundledPosition = new Bundle();
                    bundledPosition.putInt(ThemeLists.listIdKey, holder.getAdapterPosition());
                    nameFragment.setArguments(bundledPosition);
                    nameFragment.show(((ActivityMain) activity).fragmentManager(), "DialogEditIntervalName");
                }
            });
        }
        //</editor-fold>

        //<editor-fold desc="Time onClick">
        if (selectDialog == null)
        {
            holder.timePanel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same pattern as the name editor: the time dialog receives the row index and
                    // this adapter as its listener.
                    IntervalTimeDialogFragment timeFragment = new IntervalTimeDialogFragment(TemplateAdapter.this);
                    Bundle bundledPosition = new Bundle();
                    bundledPosition.putInt(ThemeLists.listIdKey, holder.getAdapterPosition());
                    timeFragment.setArguments(bundledPosition);
                    timeFragment.show(((ActivityMain)activity).fragmentManager(), "DialogEditIntervalTime");
                }
            });
        }
        //</editor-fold>

        //<editor-fold desc="OptionsButton onClick">
        holder.overflowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMenu optionsMenu = new PopupMenu(activity, holder.overflowButton);
                MenuInflater menuInflater = optionsMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_template_overvflow, optionsMenu.getMenu());
                optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem i)
                    {
                        // Each menu action uses the holder's current adapter position; unknown ids
                        // return false so the menu leaves them unhandled.
                        switch (i.getItemId()) {
                            case R.id.op_edit:
                                beginEdit(holder.getAdapterPosition());
                                return true;
                            case R.id.op_copy:
                                duplicateAt(holder.getAdapterPosition(), false);
                                return true;
                            case R.id.op_delete:
                                deleteAt(holder.getAdapterPosition());
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                optionsMenu.show();
            }
        });
        // The long-press shortcut for copying is only wired when the copy option is enabled in
        // preferences.
        if (store.isCopyable())
        {
            // Passes fromLongPress true so the copy skips the navigation notification that a menu
            // copy sends.
            holder.overflowButton.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    duplicateAt(holder.getAdapterPosition(), true);
                    return true;
                }
            });
        }
        //</editor-fold>
    }

    /**
     * Copies are refused once 12 templates exist; below that the copy is inserted directly after
     * the source, scrolled to, and the hosts and banner are refreshed.
     */
    final void duplicateAt(int position, boolean fromLongPress)
    {
        if (store.getTemplateCount() < 12) {
            insertCopyAfter(position);
            // The copy lands at position + 1, so that is where the list scrolls; copying row 3
            // scrolls to row 4.
            requestScroll(position + 1);
            notifyHostDataChanged();
            notifyHostItemsChanged();
            notifyTemplateListChanged();
            ((ActivityMain)activity).updateBanner();
            if (!fromLongPress)
                ((ActivityMain)activity).notifyNavigation(1);
        }
        else
            showToast(activity.getString(R.string.reached_max_templates), Toast.LENGTH_LONG);
    }

    final void beginEdit(int position)
    {
        // Clearing the flag before showing the dialog means repeated taps open only one dialog
        // until allowEdit is called.
        if (readyToEdit) {
            readyToEdit = false;
            showOptionsDialog(position);
        }
    }

    @Override
    public void onItemDismiss(int position)
    {
        // A swipe-dismiss goes through the same path as the menu delete, including the undo
        // snackbar.
        deleteAt(position);
    }

    public void allowEdit()
    {
        // Called back once editing finishes so the next tap can open the options dialog again.
        readyToEdit = true;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition)
    {
        // Moves one item by adjacent swaps in list and store together; moving 0 to 3 swaps (0,1),
        // (1,2), (2,3), so the moved item ends at 3 and items 1 to 3 each shift up one.
        if (fromPosition < toPosition)
        {
            for (int i = fromPosition; i < toPosition; i++)
            {
                Collections.swap(intervals, i, i + 1);
                swapStoredData(i, i + 1);
            }
        }
        else
        {
            for (int i = fromPosition; i > toPosition; i--)
            {
                Collections.swap(intervals, i, i - 1);
                swapStoredData(i, i - 1);
            }
        }
        // A single move notification matches the net effect of the swap chain; the sort spinner is
        // then reset because the manual order no longer matches any sort.
        notifyItemMoved(fromPosition, toPosition);
        notifyHostDataChanged();
    }

    private void loadPending(int position)
    {
        // Must run before the row is removed from the store, since removeShifting overwrites this
        // index with the next template.
        pendingPosition = position;
        pendingName = store.getTemplateName(position);
        pendingTime = store.getTemplateTime(position);
        pendingColor = store.getTemplateColor(position);
        pendingReps = store.isTemplateRepsMode(position);
        pendingMidpoint = store.isTemplateMidpoint(position);
    }

    /**
     * Any unit other than "hours" or "minutes" is taken as seconds; non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    private long unitToSeconds(String unit, String valueText)
    {
        if (unit.equals("hours"))
            return Long.parseLong(valueText) * 3600;
        if (unit.equals("minutes"))
            return Long.parseLong(valueText) * 60;
        return Long.parseLong(valueText);
    }

    private long parseClock(String formatted)
    {
        // Expects exactly the hh:mm:ss form written by formatClock; "01:02:05" gives 3600 + 120 +
        // 5 = 3725 seconds.
        String[] parts = formatted.split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    private String formatClock(long totalSeconds)
    {
        // Splits seconds into hh:mm:ss; 3725 gives hours 1, minutes (3725 - 3600) / 60 = 2,
        // seconds (3725 - 120) % 60 = 5, formatted as "01:02:05". Hours are not capped, so 100
        // hours or more prints three digits.
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds - (hours * 3600)) / 60;
        long seconds = (totalSeconds - (minutes * 60)) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private long toSeconds(String valueHours, String valueMinutes, String valueSeconds)
    {
        // Empty fields count as zero, so "1", "", "30" gives 3600 + 0 + 30 = 3630 seconds.
        long hrs = valueHours.equals("") ? 0 : unitToSeconds("hours", valueHours);
        long min = valueMinutes.equals("") ? 0 : unitToSeconds("minutes", valueMinutes);
        long sec = valueSeconds.equals("") ? 0 : unitToSeconds("seconds", valueSeconds);
        return hrs + min + sec;
    }

    private void insertCopyAfter(int position)
    {
        // Reads the source template from the store, adds a row after it in the list, then opens a
        // gap at the new index in the store so both stay aligned.
        int newPosition = position + 1;
        String newName = store.getTemplateName(position);
        int newColor = store.getTemplateColor(position);
        long newTime = store.getTemplateTime(position);
        boolean newReps = store.isTemplateRepsMode(position);
        boolean newMidpoint = store.isTemplateMidpoint(position);
        intervals.add(newPosition, new IntervalItem(newName, formatClock(newTime), newColor, newReps, newMidpoint));
        notifyItemInserted(newPosition);
        shiftAndInsert(newPosition, newName, newTime, newColor, newReps, newMidpoint);
    }

    private void showUndoBar(String message, String actionText)
    {
        // Set before the snackbar appears so its action is live for this delete.
        undoPending = true;
        Snackbar undoBar = Snackbar.make(activity.findViewById(R.id.myCoordinatorLayout), message, Snackbar.LENGTH_LONG);
        undoBar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (undoPending) {
                    reinsertPending();
                    // Reinserting can push the store past 12 templates; the list then drops its
                    // row 12 so it still shows at most 12 rows.
                    if (store.getTemplateCount() > 12)
                        removeOverflowItem();
                    // The host is notified with the restored index, the same call a delete makes,
                    // so it refreshes that position either way.
                    removeListener.onIntervalDeleted(pendingPosition);
                    undoPending = false;
                    ((ActivityMain) activity).notifyNavigation(1);
                }
            }
        });
        undoBar.show();
    }

    private void showToast(String message, int duration)
    {
        Toast toast = Toast.makeText(activity, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void swapItemData(int indexA, int indexB)
    {
        // Replaces both rows with new IntervalItem objects holding each other's values, then swaps
        // the stored records so list and store keep the same order.
        String nameA = ((IntervalItem) intervals.get(indexA)).name;
        String nameB = ((IntervalItem) intervals.get(indexB)).name;
        String timeA = ((IntervalItem) intervals.get(indexA)).time;
        String timeB = ((IntervalItem) intervals.get(indexB)).time;
        int colorA = ((IntervalItem) intervals.get(indexA)).color;
        int colorB = ((IntervalItem) intervals.get(indexB)).color;
        boolean repsA = ((IntervalItem) intervals.get(indexA)).repsMode;
        boolean repsB = ((IntervalItem) intervals.get(indexB)).repsMode;
        boolean midpointA = ((IntervalItem) intervals.get(indexA)).midpoint;
        boolean midpointB = ((IntervalItem) intervals.get(indexB)).midpoint;
        intervals.set(indexA, new IntervalItem(nameB, timeB, colorB, repsB, midpointB));
        intervals.set(indexB, new IntervalItem(nameA, timeA, colorA, repsA, midpointA));
        swapStoredData(indexA, indexB);
    }

    private void swapStoredData(int fromPosition, int toPosition)
    {
        // All ten values are read before any write, otherwise the second record would be copied
        // from the already overwritten first one.
        String nameA = store.getTemplateName(fromPosition);
        long timeA = store.getTemplateTime(fromPosition);
        int colorA = store.getTemplateColor(fromPosition);
        boolean repsA = store.isTemplateRepsMode(fromPosition);
        boolean midpointA = store.isTemplateMidpoint(fromPosition);
        String nameB = store.getTemplateName(toPosition);
        long timeB = store.getTemplateTime(toPosition);
        int colorB = store.getTemplateColor(toPosition);
        boolean repsB = store.isTemplateRepsMode(toPosition);
        boolean midpointB = store.isTemplateMidpoint(toPosition);
        store.setTemplateName(fromPosition, nameB);
        store.setTemplateTime(fromPosition, timeB);
        store.setTemplateColor(fromPosition, colorB);
        store.setTemplateRepsMode(fromPosition, repsB);
        store.setTemplateMidpoint(fromPosition, midpointB);
        store.setTemplateName(toPosition, nameA);
        store.setTemplateTime(toPosition, timeA);
        store.setTemplateColor(toPosition, colorA);
        store.setTemplateRepsMode(toPosition, repsA);
        store.setTemplateMidpoint(toPosition, midpointA);
    }

    private void removeShifting(int position)
    {
        // Closes the gap left at position by copying each later template down one index and
        // removing the last stored record; the last index is simply removed. With 4 templates,
        // deleting 1 copies 2 to 1 and 3 to 2, then removes 3.
        if (position != store.getTemplateCount() - 1)
        while(true) {
            store.setTemplateName(position, store.getTemplateName(position + 1));
            store.setTemplateTime(position, store.getTemplateTime(position + 1));
            store.setTemplateColor(position, store.getTemplateColor(position + 1));
            store.setTemplateRepsMode(position, store.isTemplateRepsMode(position + 1));
            store.setTemplateMidpoint(position, store.isTemplateMidpoint(position + 1));
            position = position + 1;
            // The count is still the old count here, so the loop stops once position reaches the
            // old last index.
            if (position >= store.getTemplateCount() - 1) {
                store.removeTemplate(store.getTemplateCount() - 1);
                break;
            }
        }
        else
            store.removeTemplate(position);
        // The count is lowered only after the shift, because the loop above relies on the old
        // count.
        store.setTemplateCount(store.getTemplateCount() - 1);
    }

    private void shiftAndInsert(int position, String newName, long newTime, int newColor,
                                boolean newReps, boolean newMidpoint)
    {
        // Walks from the last index down so each record moves up before its slot is overwritten;
        // with 3 templates and an insert at 1, index 2 goes to 3, index 1 goes to 2, then the new
        // values fill 1 and the count becomes 4.
        for (int j = store.getTemplateCount() - 1; j >= position; j--) {
            store.setTemplateName(j + 1, store.getTemplateName(j));
            store.setTemplateTime(j + 1, store.getTemplateTime(j));
            store.setTemplateColor(j + 1, store.getTemplateColor(j));
            store.setTemplateRepsMode(j + 1, store.isTemplateRepsMode(j));
            store.setTemplateMidpoint(j + 1, store.isTemplateMidpoint(j));
        }
        store.setTemplateName(position, newName);
        store.setTemplateTime(position, newTime);
        store.setTemplateColor(position, newColor);
        store.setTemplateRepsMode(position, newReps);
        store.setTemplateMidpoint(position, newMidpoint);
        store.setTemplateCount(store.getTemplateCount() + 1);
    }

    private void removeOverflowItem()
    {
        // Index 12 is the thirteenth row, the one beyond the 12 shown, so removing it trims the
        // list back to 12 rows.
        intervals.remove(12);
        notifyItemRemoved(12);
    }

    private void reinsertPending()
    {
        // Puts the snapshot back at its old index in the list, then opens the same gap in the
        // store and writes the snapshot there.
        intervals.add(pendingPosition, new IntervalItem(pendingName, formatClock(pendingTime), pendingColor, pendingReps, pendingMidpoint));
        notifyItemInserted(pendingPosition);
        shiftAndInsert(pendingPosition, pendingName, pendingTime, pendingColor, pendingReps, pendingMidpoint);
        notifyHostItemsChanged();
        notifyTemplateListChanged();
    }

    /**
     * The fragment selectDialog takes priority; the dialog selectDialog is updated only when no fragment is
     * present.
     */
    private void notifyHostItemsChanged()
    {
        if (templatesFragment != null)
            templatesFragment.updateSpinnerVisibility();
        else if (selectDialog != null)
            selectDialog.updateSortVisibility();
    }

    /**
     * Only the fragment shows a template count; the dialog forms have nothing to update.
     */
    private void notifyTemplateListChanged()
    {
        if (templatesFragment != null)
            templatesFragment.updateCount();
    }

    private void rebindAllItems()
    {
        // The do-while notifies row 0 before checking the size; the sorts that call it only get
        // here with at least two rows.
        int position = 0;
        do {
            notifyItemChanged(position);
            position++;
        } while (position <= intervals.size() - 1);
    }

    /**
     * A selection-style sort: each position from the front is compared against every later item,
     * and the two items are swapped whenever the later one ranks higher, or lower when inverted.
     * The store is reordered with the list, so stored positions keep matching the rows.
     */
    public void sortByName(boolean isInvert)
    {
        if (intervals.size() > 1) {
            Collator collator = Collator.getInstance();
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            int compareIndex = 0;
            int currentIndex = 1;
            while (true) {
                String subjectValue = ((IntervalItem) intervals.get(compareIndex)).name;
                do {
                    int result = collator.compare(((IntervalItem) intervals.get(currentIndex)).name, subjectValue);
                    // Without inversion a later name that ranks higher moves forward, so the list
                    // ends with higher-ranking names first; inversion flips this.
                    if (isInvert ? result < 0 : result > 0) {
                        swapItemData(compareIndex, currentIndex);
                        // After a swap the front slot holds a new name, so later items are
                        // compared against that one.
                        subjectValue = ((IntervalItem) intervals.get(compareIndex)).name;
                    }
                    currentIndex++;
                } while (currentIndex < intervals.size());
                compareIndex++;
                currentIndex = compareIndex + 1;
                // The pass stops when only the last item is left unvisited, since it is then
                // already in place.
                if (compareIndex >= intervals.size() - 1) {
                    rebindAllItems();
                    // Sorting calls selectDialog directly, so it can only run in the dialog form where
                    // selectDialog is set.
                    selectDialog.scrollToPosition(0);
                    break;
                }
            }
        }
    }

    public void sortByColor(boolean isInvert)
    {
        if (intervals.size() > 1) {
            int compareIndex = 0;
            int currentIndex = 1;
            while (true) {
                // Colors are compared as their stored numbers, so templates with no color (0) end
                // up last unless the order is inverted.
                long subjectValue = ((IntervalItem) intervals.get(compareIndex)).color;
                do {
                    long currentValue = ((IntervalItem) intervals.get(currentIndex)).color;
                    if (isInvert ? currentValue < subjectValue : currentValue > subjectValue) {
                        swapItemData(compareIndex, currentIndex);
                        subjectValue = ((IntervalItem) intervals.get(compareIndex)).color;
                    }
                    currentIndex++;
                } while (currentIndex < intervals.size());
                compareIndex++;
                currentIndex = compareIndex + 1;
                if (compareIndex >= intervals.size() - 1) {
                    rebindAllItems();
                    selectDialog.scrollToPosition(0);
                    break;
                }
            }
        }
    }

    public void sortByDuration(boolean isInvert)
    {
        if (intervals.size() > 1) {
            int compareIndex = 0;
            int currentIndex = 1;
            while (true) {
                // Reps-mode templates have no duration and count as 0 seconds; with durations 30,
                // 90 and a reps item, the uninverted order is 90, 30, reps.
                long subjectValue = ((IntervalItem) intervals.get(compareIndex)).repsMode ? 0 : parseClock(((IntervalItem) intervals.get(compareIndex)).time);
                do {
                    long currentValue = ((IntervalItem) intervals.get(currentIndex)).repsMode ? 0 : parseClock(((IntervalItem) intervals.get(currentIndex)).time);
                    if (isInvert ? currentValue < subjectValue : currentValue > subjectValue) {
                        swapItemData(compareIndex, currentIndex);
                        subjectValue = ((IntervalItem) intervals.get(compareIndex)).repsMode ? 0 : parseClock(((IntervalItem) intervals.get(compareIndex)).time);
                    }
                    currentIndex++;
                } while (currentIndex < intervals.size());
                compareIndex++;
                currentIndex = compareIndex + 1;
                if (compareIndex >= intervals.size() - 1) {
                    rebindAllItems();
                    selectDialog.scrollToPosition(0);
                    break;
                }
            }
        }
    }

    public void refreshItem(int position)
    {
        // Rebuilds the row from the store, so any changes already written to the store by another
        // component appear on screen.
        intervals.set(position, new IntervalItem(
                store.getTemplateName(position),
                formatClock(store.getTemplateTime(position)),
                store.getTemplateColor(position),
                store.isTemplateRepsMode(position),
                store.isTemplateMidpoint(position)));
        notifyItemChanged(position);
    }

    public void deleteAt(int position)
    {
        // Deletes from the list and the store at the same index, notifies the host and its views,
        // then offers undo.
        loadPending(position);
        intervals.remove(position);
        notifyItemRemoved(position);
        removeShifting(position);
        removeListener.onIntervalDeleted(position);
        notifyHostDataChanged();
        notifyHostItemsChanged();
        notifyTemplateListChanged();
        // The message is the removed template's name followed by the localized suffix.
        showUndoBar(pendingName + " " + activity.getString(R.string.blank_removed), activity.getString(R.string.undo));
        // The list shows at most 12 rows; when 12 or more stored templates remain, the one now at
        // stored index 11 is appended to fill the freed row.
        if (store.getTemplateCount() >= 12) {
            intervals.add(new IntervalItem(store.getTemplateName(11), formatClock(store.getTemplateTime(11)), store.getTemplateColor(11), store.isTemplateRepsMode(11), store.isTemplateMidpoint(11)));
            notifyItemInserted(11);
        }
    }

    public void addNewItem()
    {
        // The count is raised before the reads, so the new row shows whatever the store holds at
        // the next free index.
        int newPosition = store.getTemplateCount();
        store.setTemplateCount(newPosition + 1);
        String newName = store.getTemplateName(newPosition);
        String newTime = formatClock(store.getTemplateTime(newPosition));
        int newColor = store.getTemplateColor(newPosition);
        boolean newReps = store.isTemplateRepsMode(newPosition);
        boolean newMidpoint = store.isTemplateMidpoint(newPosition);
        intervals.add(new IntervalItem(newName, newTime, newColor, newReps, newMidpoint));
        // The new index equals the old count, so the row is appended at the end and scrolled into
        // view.
        notifyItemInserted(newPosition);
        requestScroll(newPosition);
        notifyHostDataChanged();
        notifyHostItemsChanged();
        notifyTemplateListChanged();
    }

    /**
     * Any change to order or content resets the host's sort spinner so it no longer claims a sort
     * that may not hold.
     */
    public void notifyHostDataChanged() {
        if (templatesFragment != null)
            templatesFragment.resetSortSpinner();
        else if (selectDialog != null)
            selectDialog.resetSortSpinner();
    }

    public void renameAt(int position, String newName)
    {
        // An empty name is ignored and nothing changes; otherwise the row is rebuilt with the new
        // name, stored, and spoken aloud.
        if (!newName.equals(""))
        {
            intervals.set(position, new IntervalItem(
                    newName,
                    formatClock(store.getTemplateTime(position)),
                    store.getTemplateColor(position),
                    store.isTemplateRepsMode(position),
                    store.isTemplateMidpoint(position)));
            notifyItemChanged(position);

            // store data
            store.setTemplateName(position, newName);

            ((ActivityMain)activity).speakText(newName);
            notifyHostDataChanged();
        }
    }

    public void retimeAt(int position, String valueHours, String valueMinutes, String valueSeconds)
    {
        long newTimeLong = toSeconds(valueHours, valueMinutes, valueSeconds);
        // The time is accepted only when at least one field is filled and the total is above zero;
        // blank or all-zero input leaves the template unchanged.
        if ((!valueHours.equals("") || !valueMinutes.equals("") || !valueSeconds.equals("")) && newTimeLong != 0)
        {
            intervals.set(position, new IntervalItem(
                    store.getTemplateName(position),
                    formatClock(newTimeLong),
                    store.getTemplateColor(position),
                    store.isTemplateRepsMode(position),
                    store.isTemplateMidpoint(position)));
            notifyItemChanged(position);

            // store data
            store.setTemplateTime(position, newTimeLong);
            notifyHostDataChanged();
        }
    }

    public void showOptionsDialog(int position)
    {
        // Opens the shared options dialog in edit mode for this template row, with this adapter as
        // its listener.
        IntervalOptionsDialog dialogTemplateOptions = new IntervalOptionsDialog(position, "template", this, IntervalOptionsDialog.modeEdit, null);
        dialogTemplateOptions.show(((ActivityMain)activity).fragmentManager(), "DialogIntervalOptions");
    }

    /**
     * Scrolls the fragment's list, or the dialog's list when no fragment is present.
     */
    public void requestScroll(int position) {
        if (templatesFragment != null)
            templatesFragment.scrollToPosition(position);
        else if (selectDialog != null)
            selectDialog.scrollToPosition(position);
    }
}

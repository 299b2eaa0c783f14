/*
 * Handles choices from both the interval and the timer overflow menus. Each constructor sets
 * exactly one of the two listener fields and leaves the other null. That field decides which
 * switch runs, because both menus share the copy, edit and delete IDs.
 */
package com.norvefen.intervaltimer;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Sends overflow menu choices to the adapter, using the holder's position when the item is chosen.
 * The interval menu comes through an OverflowButtonListener, the timer menu through an
 * OverflowClickListener.
 */
class OverflowMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final OverflowButtonListener buttonListener;
    final OverflowClickListener clickListener;

    /**
     * Interval-menu form; clickListener stays null, so the interval switch runs.
     */
    OverflowMenuItemListener(OverflowButtonListener listener) {
        buttonListener = listener;
        clickListener = null;
    }

    OverflowMenuItemListener(OverflowClickListener listener) {
        buttonListener = null;
        clickListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // A non-null clickListener marks the timer menu, so its handler runs instead of the
        // interval switch.
        if (clickListener != null) {
            return onTimerMenuItemClick(menuItem);
        }
        switch (menuItem.getItemId()) {
            case R.id.op_edit:
                buttonListener.adapter.editItem(buttonListener.holder.getAdapterPosition());
                return true;

            // After copying, the activity is told to update navigation item 1.
            case R.id.op_copy:
                buttonListener.adapter.copyAt(buttonListener.holder.getAdapterPosition());
                ((ActivityMain) buttonListener.adapter.activity).notifyNavigation(1);
                return true;

            case R.id.op_delete:
                buttonListener.adapter.removeItem(buttonListener.holder.getAdapterPosition());
                return true;

            case R.id.op_save_as_templ:
                buttonListener.adapter.saveAsTemplate(buttonListener.holder.getAdapterPosition());
                return true;

            // Returning false for an unhandled item reports the click as not consumed.
            default:
                return false;
        }
    }

    /**
     * Each case uses the timer holder's position at the moment of the click.
     */
    private boolean onTimerMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.op_play_timer:
                clickListener.adapter.playTimer(clickListener.holder.getAdapterPosition());
                return true;
            case R.id.op_copy:
                clickListener.adapter.duplicateTimer((clickListener.holder.getAdapterPosition()), false);
                return true;
            case R.id.op_edit:
                clickListener.adapter.openEditor(clickListener.holder.getAdapterPosition());
                return true;
            case R.id.op_delete:
                clickListener.adapter.deleteTimer(clickListener.holder.getAdapterPosition());
                return true;
            default:
                return false;
        }
    }
}

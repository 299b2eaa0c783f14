package com.norvefen.intervaltimer;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Sends overflow menu choices to the adapter, using the holder's position when the item is chosen.
 */
class OverflowMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final OverflowButtonListener buttonListener;

    OverflowMenuItemListener(OverflowButtonListener bl) {
        buttonListener = bl;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Each menu case returns true to mark the choice handled. Ids this switch does not list
        // fall through to false.
        switch (menuItem.getItemId()) {
            case R.id.op_edit:
                buttonListener.adapter.editItem(buttonListener.holder.m());
                return true;

            case R.id.op_copy:
                // Copy also notifies navigation here. The long-press copy in IntervalAdapter does
                // not.
                buttonListener.adapter.copyAt(buttonListener.holder.m());
                ((ActivityMain) buttonListener.adapter.activity).notifyNavigation(1);
                return true;

            case R.id.op_delete:
                buttonListener.adapter.removeItem(buttonListener.holder.m());
                return true;

            case R.id.op_save_as_templ:
                buttonListener.adapter.saveAsTemplate(buttonListener.holder.m());
                return true;

            default:
                return false;
        }
    }
}

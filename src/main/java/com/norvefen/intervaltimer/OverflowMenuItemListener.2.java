package com.norvefen.intervaltimer;

import android.view.MenuItem;
import android.widget.PopupMenu;

class OverflowMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final OverflowClickListener clickListener;

    OverflowMenuItemListener(OverflowClickListener cL) {
        clickListener = cL;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each action takes the holder's position when the item is tapped, so it acts on the row
        // as it is placed now. Copy passes false so the navigation notice is shown.
        switch (item.getItemId()) {
            case R.id.op_play_timer:
                clickListener.adapter.playTimer(clickListener.holder.m());
                return true;
            case R.id.op_copy:
                clickListener.adapter.duplicateTimer((clickListener.holder.m()), false);
                return true;
            case R.id.op_edit:
                clickListener.adapter.openEditor(clickListener.holder.m());
                return true;
            case R.id.op_delete:
                clickListener.adapter.deleteTimer(clickListener.holder.m());
                return true;
            default:
                return false;
        }
    }
}

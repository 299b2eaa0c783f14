/*
 * Opens the per-timer overflow popup menu, anchored to the row's overflow button, and sends the
 * chosen item to OverflowMenuItemListener.
 */
package com.norvefen.intervaltimer;

import android.view.View;
import android.widget.PopupMenu;

class OverflowClickListener implements View.OnClickListener {
    final TimerListAdapter adapter;
    final TimerListAdapter.TimerViewHolder holder;
    OverflowClickListener(TimerListAdapter adapter, TimerListAdapter.TimerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.activity, holder.overflowButton);
        popup.getMenuInflater().inflate(R.menu.menu_timer_overvflow, popup.getMenu());
        // The item listener receives this object, so it reaches the adapter and the clicked row
        // through the two fields.
        popup.setOnMenuItemClickListener(new OverflowMenuItemListener(this));
        popup.show();
    }
}

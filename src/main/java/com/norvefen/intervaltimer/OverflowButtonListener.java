/*
 * Opens the interval overflow menu anchored at the holder's overflow button. Each choice goes to
 * an OverflowMenuItemListener, which reads the holder's current position when the choice is made.
 */
package com.norvefen.intervaltimer;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Holds the adapter and the holder so that the menu listener can reach both.
 */
class OverflowButtonListener implements View.OnClickListener {
    final IntervalAdapter adapter;
    final IntervalAdapter.IntervalViewHolder holder;

    OverflowButtonListener(IntervalAdapter adapter, IntervalAdapter.IntervalViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popMenu = new PopupMenu(adapter.activity, holder.overflowButton);
        MenuInflater inflater = popMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_interval_overvflow, popMenu.getMenu());
        popMenu.setOnMenuItemClickListener(new OverflowMenuItemListener(this));
        popMenu.show();
    }
}

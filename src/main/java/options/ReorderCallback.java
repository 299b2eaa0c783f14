/*
 * Drag and swipe rules for a list: every row may move up or down and be swiped toward either side,
 * and ValueListener carries out the move or removal. Whether a long press starts a drag and
 * whether swiping works at all are fixed by the two flags given at construction. A held row is
 * marked while dragged or swiped and unmarked when released.
 */
package options;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.intervaltimer.options.DialogListener;
import app.intervaltimer.options.ValueListener;

/**
 * Drag and swipe rules of the timer, interval and template lists: a vertical drag moves the row
 * through onItemMove, a sideways swipe removes it through onItemDismiss, and the held row is marked
 * through its DialogListener until it is dropped.
 */
public class ReorderCallback extends ItemTouchHelper.Callback {
    /**
     * Receives each move and removal by adapter position; this callback changes no list itself.
     */
    private final ValueListener adapter;
    private final boolean longPressDragEnabled;
    private final boolean swipeEnabled;

    public ReorderCallback(ValueListener adapter, boolean longPressDragEnabled, boolean swipeEnabled) {
        this.adapter = adapter;
        this.longPressDragEnabled = longPressDragEnabled;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The same directions apply to every row; the two flags decide whether these movements can
        // start.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move took effect, so the drag goes on from the
        // target's place.
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Any drag or swipe state marks the row; the idle state, reached when it is released, is
        // handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DialogListener) {
            ((DialogListener) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DialogListener) {
            ((DialogListener) viewHolder).onItemClear();
        }
    }
}

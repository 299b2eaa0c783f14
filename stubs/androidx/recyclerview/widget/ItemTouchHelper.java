// Replacement for androidx.recyclerview.widget.ItemTouchHelper: turns row swipes and long-press drags on a RecyclerView into Callback calls.
package androidx.recyclerview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A horizontal move past the touch slop on a row starts a swipe; lifting the finger after more
 * than a third of the row's width calls onSwiped. A long press (the pointer held still for the
 * long-press timeout, by the clock or by the event times) starts a drag; moving the finger past
 * the middle of a neighbour row calls onMove(list, dragged, neighbour). Both report
 * onSelectedChanged at the start and clearView at the end.
 */
public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int START = 16;
    public static final int END = 32;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private final Callback callback;
    private RecyclerView list;
    private RecyclerView.ViewHolder touched;
    private int state = ACTION_STATE_IDLE;
    private int flags;
    private float downX, downY;
    private long downTime;
    private int dragStartTop;
    private final Runnable longPress = () -> {
        if (touched != null && state == ACTION_STATE_IDLE && canDrag()) start(ACTION_STATE_DRAG);
    };

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    /** Null detaches from the current list. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (list != null) {
            list.removeCallbacks(longPress);
            if (list.touchHelper == this) list.touchHelper = null;
        }
        touched = null;
        state = ACTION_STATE_IDLE;
        list = recyclerView;
        if (list != null) list.touchHelper = this;
    }

    /** Sees the list's touch events; true while a swipe or drag owns the gesture. */
    boolean onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                move(ev);
                return state != ACTION_STATE_IDLE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean owned = state != ACTION_STATE_IDLE;
                finish(ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getX() - downX : 0);
                return owned;
            default:
                return state != ACTION_STATE_IDLE;
        }
    }

    private void down(MotionEvent ev) {
        list.removeCallbacks(longPress);
        state = ACTION_STATE_IDLE;
        int row = list.rowAt(ev.getY() + list.getScrollY());
        touched = row < 0 ? null : list.holderAt(row);
        if (touched == null) return;
        flags = callback.getMovementFlags(list, touched);
        downX = ev.getX();
        downY = ev.getY();
        downTime = ev.getEventTime();
        if (canDrag()) list.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
    }

    private void move(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (touched != null && state == ACTION_STATE_IDLE) {
            int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
            boolean held = ev.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
            if (held && canDrag() && Math.abs(dy) >= Math.abs(dx)) {
                start(ACTION_STATE_DRAG);
            } else if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy) && swipeDirection(dx) != 0) {
                start(ACTION_STATE_SWIPE);
            } else if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                list.removeCallbacks(longPress);
                touched = null;
            }
        }
        if (state == ACTION_STATE_SWIPE) {
            touched.itemView.setTranslationX(dx);
        } else if (state == ACTION_STATE_DRAG) {
            drag(ev.getY() + list.getScrollY(), dy);
        }
    }

    private void start(int actionState) {
        list.removeCallbacks(longPress);
        state = actionState;
        dragStartTop = list.rowTop(touched.getAdapterPosition());
        if (list.getParent() != null) list.getParent().requestDisallowInterceptTouchEvent(true);
        callback.onSelectedChanged(touched, actionState);
    }

    /** Moves the dragged row one neighbour at a time while the finger is past that neighbour's middle. */
    private void drag(float y, float dy) {
        while (true) {
            int from = touched.getAdapterPosition();
            if (from < 0) break;
            int to = from + 1 < list.getChildCount() && y > middle(from + 1) ? from + 1
                    : from > 0 && y < middle(from - 1) ? from - 1 : -1;
            if (to < 0 || !callback.onMove(list, touched, list.holderAt(to)) || touched.getAdapterPosition() == from) break;
        }
        // The row follows the finger: the finger's offset less how far the row moved in the list.
        touched.itemView.setTranslationY(dy - (list.rowTop(touched.getAdapterPosition()) - dragStartTop));
    }

    private float middle(int row) {
        return list.rowTop(row) + list.getChildAt(row).getHeight() / 2f;
    }

    private void finish(float dx) {
        list.removeCallbacks(longPress);
        RecyclerView.ViewHolder holder = touched;
        int endedState = state;
        touched = null;
        state = ACTION_STATE_IDLE;
        if (endedState == ACTION_STATE_IDLE) return;
        // The row snaps back and clearView runs before onSwiped, with no animation; the library
        // animates a swiped row off screen first.
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        callback.clearView(list, holder);
        int direction = swipeDirection(dx);
        if (endedState == ACTION_STATE_SWIPE && direction != 0
                && Math.abs(dx) >= Math.max(1, holder.itemView.getWidth() / 3f)) {
            callback.onSwiped(holder, direction);
        }
    }

    private boolean canDrag() {
        return callback.isLongPressDragEnabled() && ((flags >> 16) & (UP | DOWN)) != 0;
    }

    /** The allowed swipe flag for a move of dx (absolute if the flags name it, else relative), or 0. */
    private int swipeDirection(float dx) {
        if (dx == 0 || !callback.isItemViewSwipeEnabled()) return 0;
        int swipeFlags = (flags >> 8) & 0xff;
        boolean rtl = list.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int absolute = dx > 0 ? RIGHT : LEFT;
        int relative = (dx > 0) != rtl ? END : START;
        if ((swipeFlags & absolute) != 0) return absolute;
        return (swipeFlags & relative) != 0 ? relative : 0;
    }

    public abstract static class Callback {
        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        /** Drag directions go in bits 16-23, swipe directions in bits 8-15. */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            // No idle-state bits 0-7 are set here; the library fills them with the swipe and drag
            // flags together.
            return (dragFlags << 16) | (swipeFlags << 8);
        }

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }
    }
}

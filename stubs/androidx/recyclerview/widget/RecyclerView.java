// Replacement for androidx.recyclerview.widget.RecyclerView: a small vertical list where every adapter item is a child row view.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Row i is getChildAt(i). Rows are created by the adapter once and rebound on every notify call;
 * inserts, removals and moves also insert, remove and move the row views, so a holder keeps
 * following its item and getAdapterPosition() is always its current position. Rows keep their natural height; a
 * list taller than its box scrolls by a vertical drag or by scrollToPosition.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    ItemTouchHelper touchHelper;
    private final int touchSlop;
    private int contentHeight;
    private int pendingScroll = -1;
    private boolean scrolling;
    private float lastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.list = null;
        removeAllViews();
        for (ViewHolder holder : holders) holder.position = -1;
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.list = this;
            adapter.onAttachedToRecyclerView(this);
            bindAll();
        }
    }

    /** Rows are always stacked vertically, so the manager is not needed. */
    public void setLayoutManager(LayoutManager layout) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Row `position` is brought into view at the next layout. */
    public void scrollToPosition(int position) {
        pendingScroll = position;
        requestLayout();
    }

    private void bindAll() {
        int count = adapter.getItemCount();
        while (holders.size() > count) removeRow(holders.size() - 1);
        while (holders.size() < count) addRow(holders.size());
        for (int i = 0; i < count; i++) {
            holders.get(i).position = i;
            adapter.onBindViewHolder(holders.get(i), i);
        }
    }

    private void addRow(int index) {
        // The view type is always 0; the library passes getItemViewType(position).
        ViewHolder holder = adapter.onCreateViewHolder(this, 0);
        holders.add(index, holder);
        addView(holder.itemView, index);
    }

    private void removeRow(int index) {
        holders.remove(index).position = -1;
        removeViewAt(index);
    }

    void itemInserted(int position) {
        if (position >= 0 && position <= holders.size()) addRow(position);
        // Every row is rebound after an insert or removal; the library binds only the new row.
        bindAll();
    }

    void itemRemoved(int position) {
        if (position >= 0 && position < holders.size()) removeRow(position);
        bindAll();
    }

    void itemMoved(int from, int to) {
        if (from >= 0 && from < holders.size() && to >= 0 && to < holders.size()) {
            ViewHolder holder = holders.remove(from);
            removeViewAt(from);
            holders.add(to, holder);
            addView(holder.itemView, to);
        }
        // Every row is rebound after a move, while the library's move notice binds nothing.
        bindAll();
    }

    ViewHolder holderAt(int index) {
        return holders.get(index);
    }

    /** Top of row `index` in content coordinates, from the row heights (valid while rows move before the next layout). */
    int rowTop(int index) {
        int top = getPaddingTop();
        for (int i = 0; i <= index; i++) {
            MarginLayoutParams lp = (MarginLayoutParams) getChildAt(i).getLayoutParams();
            top += lp.topMargin;
            if (i < index) top += getChildAt(i).getHeight() + lp.bottomMargin;
        }
        return top;
    }

    /** The row at content coordinate y, or -1. */
    int rowAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            int top = rowTop(i);
            if (y >= top && y < top + getChildAt(i).getHeight()) return i;
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int y = getScrollY();
        if (pendingScroll >= 0 && pendingScroll < getChildCount()) {
            View row = getChildAt(pendingScroll);
            if (row.getTop() < y) y = row.getTop();
            else if (row.getBottom() > y + getHeight()) y = row.getBottom() - getHeight();
        }
        pendingScroll = -1;
        scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** A swipe or drag of the attached ItemTouchHelper comes first; otherwise a vertical drag scrolls. */
    private boolean track(MotionEvent ev) {
        if (touchHelper != null && touchHelper.onTouch(ev)) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrolling = false;
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(ev.getY() - lastY) > touchSlop && contentHeight > getHeight()) {
                    scrolling = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (scrolling) {
                    int y = getScrollY() + (int) (lastY - ev.getY());
                    scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
                    lastY = ev.getY();
                }
                break;
            default:
                boolean wasScrolling = scrolling;
                scrolling = false;
                return wasScrolling;
        }
        return scrolling;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView list;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /**
         * Every row is rebound, not only `position` as in the library.
         */
        public void notifyItemChanged(int position) {
            if (list != null) list.bindAll();
        }

        public void notifyItemInserted(int position) {
            if (list != null) list.itemInserted(position);
        }

        public void notifyItemRemoved(int position) {
            if (list != null) list.itemRemoved(position);
        }

        public void notifyItemMoved(int fromPosition, int toPosition) {
            if (list != null) list.itemMoved(fromPosition, toPosition);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The holder's current adapter position, or -1 once its row was removed. */
        public int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}

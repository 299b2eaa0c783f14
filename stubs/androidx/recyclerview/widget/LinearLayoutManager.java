// Replacement for androidx.recyclerview.widget.LinearLayoutManager: a marker; the RecyclerView stand-in always lays rows out vertically.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * The context is ignored.
     */
    public LinearLayoutManager(Context context) {
    }
}

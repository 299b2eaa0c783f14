// Replacement for androidx.cardview.widget.CardView: a FrameLayout with a rounded, coloured background.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    /**
     * The stub ignores card attributes from XML, such as corner radius, which the real CardView
     * reads.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCardBackgroundColor(int color) {
        GradientDrawable card = new GradientDrawable();
        card.setColor(color);
        card.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(card);
    }
}

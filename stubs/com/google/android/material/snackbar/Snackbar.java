// Replacement for com.google.android.material.snackbar.Snackbar: a bar with a message and an action button at the bottom of the screen.
package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar is added to the window's content frame (android.R.id.content) above the given view, or
 * to the view itself if it is a ViewGroup outside such a frame. Its text has the id
 * android.R.id.message and its action button android.R.id.button1. It goes away after the
 * timeout, when its action is clicked, or when another bar is shown.
 */
public class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final int LONG_MILLIS = 2750;
    private static Snackbar shown;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final int duration;
    private final Runnable hide = this::dismiss;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        bar.setBackgroundColor(0xFF323232);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getId() == android.R.id.content && v instanceof ViewGroup) return new Snackbar((ViewGroup) v, text, duration);
        }
        if (view instanceof ViewGroup) return new Snackbar((ViewGroup) view, text, duration);
        throw new IllegalArgumentException("No suitable parent found for the Snackbar");
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        Button action = new Button(bar.getContext());
        action.setId(android.R.id.button1);
        action.setText(text);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        if (shown != null) shown.dismiss();
        shown = this;
        ViewGroup.LayoutParams params = parent instanceof FrameLayout
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(bar, params);
        // Any duration of 0 or less gets 2750 ms; the library reads its negative values as short
        // and indefinite lengths.
        bar.postDelayed(hide, duration > 0 ? duration : LONG_MILLIS);
    }

    /**
     * This is private here, while the library's dismiss is public.
     */
    private void dismiss() {
        bar.removeCallbacks(hide);
        parent.removeView(bar);
        if (shown == this) shown = null;
    }
}

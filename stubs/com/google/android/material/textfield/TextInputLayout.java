// Replacement for com.google.android.material.textfield.TextInputLayout: a vertical LinearLayout that labels its EditText with the hint.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The hint is shown in a small label above the field (so it stays visible once text is typed) and in the field itself. */
public class TextInputLayout extends LinearLayout {
    private TextView label;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * An EditText added after this call misses the hint; the library applies it when the field is
     * added.
     */
    public void setHint(CharSequence hint) {
        if (label == null) {
            label = new TextView(getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(label, 0);
        }
        label.setText(hint);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) ((EditText) getChildAt(i)).setHint(hint);
        }
    }
}

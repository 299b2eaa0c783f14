/*
 * Shows a help dialog whose header strip, footer strip and dismiss label are coloured to match the
 * theme saved for page 0. onCreateDialog inflates the layout, binds and themes the views, then
 * wraps them in an AlertDialog; tapping the dismiss label closes it.
 */
package app.intervaltimer.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvefen.intervaltimer.R;

public class HelpDialog extends DialogFragment implements View.OnClickListener {
    AppPreferences settings;
    ThemeResources theme;

    LinearLayout topStrip;
    LinearLayout bottomStrip;
    TextView headerText;
    TextView dismissText;

    public HelpDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both helpers are built here, where the fragment is attached and getContext() returns its
        // host; applyTheme reads both.
        settings = new AppPreferences(getContext());
        theme = new ThemeResources(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dia_help, null);

        // bindViews must run before applyTheme, because applyTheme colours the fields that
        // bindViews fills.
        bindViews(view);
        applyTheme();

        builder.setView(view);
        return builder.create();
    }

    private void bindViews(View view) {
        topStrip = view.findViewById(R.id.top_strip);
        bottomStrip = view.findViewById(R.id.bottom_strip);
        headerText = view.findViewById(R.id.header);
        dismissText = view.findViewById(R.id.dismiss);
        dismissText.setOnClickListener(this);
    }

    private void applyTheme() {
        // Index 0 reads the colour number stored for the first page, and every themed view in this
        // dialog uses that one number.
        int pageColorNumber = settings.getPageColor(0);
        topStrip.setBackgroundColor(getResources().getColor(theme.getPrimaryColor(pageColorNumber)));
        headerText.setTextColor(getResources().getColor(theme.getTextPrimaryColorAlt(pageColorNumber)));
        dismissText.setTextColor(getResources().getColor(theme.getTextPrimaryColorAlt(pageColorNumber)));
        dismissText.setBackgroundDrawable(getResources().getDrawable(theme.getIntervalTextboxDrawable(pageColorNumber)));
        bottomStrip.setBackgroundColor(getResources().getColor(theme.getPrimaryColor(pageColorNumber)));
    }

    @Override
    public void onClick(View v) {
        if (v == dismissText) {
            this.getDialog().dismiss();
        }
    }
}

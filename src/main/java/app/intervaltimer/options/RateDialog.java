/*
 * Asks the user to rate the app and records the answer in preferences, which decide when the
 * prompt may show again. Rate now turns prompting off and opens the store listing. Dismiss turns
 * prompting off if the don't-show box is ticked, or otherwise pushes the next prompt back by
 * remindStep startups.
 */
package app.intervaltimer.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.norvefen.intervaltimer.R;

public class RateDialog extends DialogFragment implements View.OnClickListener {
    AppPreferences settings;
    ThemeResources theme;
    /**
     * This many startups are added to the needed count per postponement, so a stored count of 10
     * becomes 15.
     */
    final int remindStep = 5;

    LinearLayout topStrip;
    TextView headerText;
    ScrollView dialogContainer;
    TextView rateContentText;
    LinearLayout dontShowPanel;
    TextView dontShowText;
    CheckBox dontShowCheckBox;
    LinearLayout bottomStrip;
    TextView dismissText;
    TextView rateNowText;

    /**
     * Set by either button before it cancels the dialog, so that onCancel does not add a second
     * remindStep.
     */
    private boolean answered = false;

    public RateDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = new AppPreferences(getContext());
        theme = new ThemeResources(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dia_rate_prompt, null);

        // bindViews comes first because applyTheme and setRateText use the fields it sets.
        bindViews(view);
        applyTheme();
        setRateText();

        builder.setView(view);
        return builder.create();
    }

    private void bindViews(View view) {
        topStrip = view.findViewById(R.id.top_strip);
        headerText = view.findViewById(R.id.header);
        dialogContainer = view.findViewById(R.id.dialog_container);
        rateContentText = view.findViewById(R.id.rate_content_txt);
        dontShowPanel = view.findViewById(R.id.pnl_dont_show);
        dontShowText = view.findViewById(R.id.txt_dont_show);
        dontShowCheckBox = view.findViewById(R.id.dialog_checkbox_dont_show_again);
        bottomStrip = view.findViewById(R.id.bottom_strip);
        dismissText = view.findViewById(R.id.dismiss);
        rateNowText = view.findViewById(R.id.rate_now);

        dontShowPanel.setOnClickListener(this);
        dismissText.setOnClickListener(this);
        rateNowText.setOnClickListener(this);
    }

    private void applyTheme() {
        int pageColorNumber = settings.getPageColor(0);
        topStrip.setBackgroundColor(getResources().getColor(theme.getPrimaryColor(pageColorNumber)));
        headerText.setTextColor(getResources().getColor(theme.getTextPrimaryColorAlt(pageColorNumber)));
        dialogContainer.setBackgroundColor(getResources().getColor(theme.getPanelsColor(pageColorNumber)));
        rateContentText.setTextColor(getResources().getColor(theme.getTextPrimaryColor(pageColorNumber)));
        dontShowPanel.setBackground(getResources().getDrawable(theme.getPanelPrimaryBackground(pageColorNumber)));
        dontShowText.setTextColor(getResources().getColor(theme.getTextSecondaryColor(pageColorNumber)));
        bottomStrip.setBackgroundColor(getResources().getColor(theme.getPrimaryColor(pageColorNumber)));
        dismissText.setTextColor(getResources().getColor(theme.getTextPrimaryColorAlt(pageColorNumber)));
        rateNowText.setTextColor(getResources().getColor(theme.getTextPrimaryColorAlt(pageColorNumber)));
        dismissText.setBackground(getResources().getDrawable(theme.getIntervalTextboxDrawable(pageColorNumber)));
        rateNowText.setBackground(getResources().getDrawable(theme.getIntervalTextboxDrawable(pageColorNumber)));
    }

    private void setRateText() {
        // The message is two strings joined around the app name, with a single space on each side
        // of the name.
        rateContentText.setText(getString(R.string.dialog_rate_text_1) + " " + getString(R.string.app_name) + " " + getString(R.string.dia_rate_content_2));
    }

    public void openStoreListing() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The target address is a string-resource prefix followed directly by this app's package
        // name.
        intent.setData(Uri.parse(getString(R.string.rate_page_google) + getActivity().getPackageName()));
        startActivity(intent);
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Both buttons end in cancel() and arrive here with answered already true, so nothing is
        // added. A back press or outside tap arrives with answered false and postpones the prompt
        // by remindStep.
        if (!answered) {
            settings.setNoOfStartupsNeeded(settings.getNoOfStartupsNeeded() + remindStep);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == dontShowPanel) {
            // A tap anywhere on the panel toggles the checkbox and fires its own click handling,
            // as if the box itself had been tapped.
            dontShowCheckBox.performClick();
        } else if (view == dismissText) {
            answered = true;
            // With the box ticked, no count changes. With it unticked, a needed count of 7 becomes
            // 12 and the prompt returns later.
            if (dontShowCheckBox.isChecked()) {
                settings.setOkToPromptForReview(false);
            } else {
                settings.setNoOfStartupsNeeded(settings.getNoOfStartupsNeeded() + remindStep);
            }
            getDialog().cancel();
        } else if (view == rateNowText) {
            answered = true;
            // Prompting is turned off before the store opens, whether or not the user actually
            // rates.
            settings.setOkToPromptForReview(false);
            openStoreListing();
            showToast(getString(R.string.dialog_rate_toast_rate_now));
            getDialog().cancel();
        }
    }
}

/*
 * Shows the first-run welcome with a consent message, a privacy policy link and a version line,
 * and records the user's answer. Agreeing stores consent, closes the dialog and asks ActivityMain
 * to restore state and build its main content. Disagreeing stores refusal and cancels the dialog.
 */
package app.intervaltimer.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvefen.intervaltimer.ActivityMain;
import com.norvefen.intervaltimer.R;

public class WelcomeDialog extends DialogFragment implements View.OnClickListener {
    AppPreferences settings;
    Button agreeButton;
    Button disagreeButton;
    private TextView versionText;

    public WelcomeDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are built here so that they exist before either button can be tapped.
        settings = new AppPreferences(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dia_welcome_screen, null);
        ((TextView)view.findViewById(R.id.txt_welcome_to)).setText(getString(R.string.welcome_to) + "\n " + getString(R.string.app_name));
        ((TextView)view.findViewById(R.id.txt_consent_message)).setText(getString(R.string.app_name) + " " + getString(R.string.consent_message));
        TextView privacyPolicyLink = view.findViewById(R.id.txt_privacy_policy);
        privacyPolicyLink.setText(R.string.privacy_policy_link);
        // LinkMovementMethod makes the links in the policy text respond to taps.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
        bindViews(view);
        showVersion(view);
        builder.setView(view);
        return builder.create();
    }


    private void bindViews(View view) {
        agreeButton = view.findViewById(R.id.btn_agree);
        disagreeButton = view.findViewById(R.id.btn_do_not_agree);
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        versionText = view.findViewById(R.id.txt_version);
    }

    /**
     * Consent is saved before the activity is told to start its main content, and restoreState is
     * passed null rather than a saved bundle.
     */
    private void onAgree() {
        settings.setConsent(true);
        dismiss();
        ((ActivityMain)getActivity()).restoreState(null);
        ((ActivityMain)getActivity()).initMainContent();
    }

    private void onDisagree() {
        settings.setConsent(false);
        // Cancelling, rather than dismissing, runs onCancel.
        getDialog().cancel();
    }

    private void showVersion(View view) {
        StringBuilder version = new StringBuilder();
        // Builds the version number, a space, then the store identifier.
        version.append(getString(R.string.versionNumber)).append(" ");
        version.append(getString(R.string.store_id_play));
        ((TextView)view.findViewById(R.id.txt_version)).setText(version.toString());
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Any cancel closes the host activity, whether it comes from the disagree button, a back
        // press or an outside tap.
        getActivity().finish();
        super.onCancel(dialogInterface);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == agreeButton) {
            onAgree();
        } else if (view == disagreeButton) {
            onDisagree();
        }
    }
}

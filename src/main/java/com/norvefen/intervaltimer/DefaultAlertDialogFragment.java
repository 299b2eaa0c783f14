/*
 * Shows a themed alert with an optional title, a message and up to two action buttons, and runs an
 * action chosen by alertType when a button is pressed or the dialog goes away. onCreateDialog
 * inflates the layout, then binds views, applies colors and sets text in that order, because the
 * later steps write to the views found first. Each button press sets actionTaken before running
 * handleFirstAction or handleSecondAction. onCancel and onPause read that flag to decide whether
 * to run their own fallback: type 1 falls back to default sounds on pause, and type 6 asks the
 * host for notification settings on cancel.
 */
package com.norvefen.intervaltimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.intervaltimer.options.AdConsentManager;
import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ThemeResources;

/**
 * Listens to both action views itself and tells them apart in onClick by reference.
 */
public class DefaultAlertDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Activity given to the constructor, used for string lookups in the TTS handlers and cast to
     * ActivityCountdownArea for type 2.
     */
    Activity activity;
    ThemeResources themeColors;
    AppPreferences settings;
    /**
     * Used only by the type-1 handlers to refresh TTS readiness, switch to default sounds, show
     * messages and finish setup.
     */
    AdConsentManager ttsHelper;
    // selects what the two action buttons do
    int alertType;
    /**
     * A null title keeps the layout's own header text, and a null label hides that button.
     */
    String title, firstActionLabel, secondActionLabel, message;
    /**
     * Set only in onAttach, and only when the host context implements DialogActionListener; types
     * 5 and 6 call it.
     */
    DialogActionListener listener;
    /**
     * Set before any button handler runs so onCancel and onPause can tell a button press from a plain
     * dismissal.
     */
    private boolean actionTaken = false;

    LinearLayout topStrip;
    TextView headerText;
    ScrollView dialogContainer;
    TextView contentText;
    LinearLayout bottomStrip;
    TextView firstActionView, secondActionView;

    public interface DialogActionListener{
        void onNotificationSettingsRequested();
        void onActionRequested(int actionType);
    }

    /**
     * Empty constructor for when the framework recreates the fragment; alert type, texts and
     * helper then keep their defaults of 0 and null.
     */
    public DefaultAlertDialogFragment(){}

    public DefaultAlertDialogFragment(Activity a, AdConsentManager helper, int type, String title, String message, String firstLabel, String secondLabel){
        this.activity = a;
        this.ttsHelper = helper;
        this.alertType = type;
        this.title = title;
        this.message = message;
        this.firstActionLabel = firstLabel;
        this.secondActionLabel = secondLabel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the listener only if it implements the interface.
        if(context instanceof DialogActionListener){
            this.listener = (DialogActionListener)context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only for plain cancels such as back or outside touch, because the first button sets
        // actionTaken before it cancels.
        if(!actionTaken){
            if(alertType == 6){
                // The message text decides the case, so a type-6 alert with any other message does
                // nothing here.
                if(message.equals(getString(R.string.to_syst_notif_sett_body_2))){
                    listener.onNotificationSettingsRequested();
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Preferences and theme lookups are created here, so applyColors must not run before this
        // point.
        settings = new AppPreferences(getContext());
        themeColors = new ThemeResources(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dia_alert_default, null);

        // bindViews must come first, since applyColors and bindContent use the view fields it
        // fills.
        bindViews(dialogLayout);
        applyColors();
        bindContent();

        builder.setView(dialogLayout);
        return builder.create();
    }

    @Override
    public void onPause() {
        // If the dialog is left without a button press, a type-1 alert still checks TTS and falls
        // back to default sounds if needed.
        if(!actionTaken){
            if(alertType == 1)
                useDefaultSounds();
        }
        // dismiss runs before the superclass call so the dialog is closed first.
        dismiss();
        super.onPause();
    }

    /**
     * Looks up every view the dialog uses and routes both action views to onClick.
     */
    private void bindViews(View view) {
        topStrip = view.findViewById(R.id.top_strip);
        headerText = view.findViewById(R.id.header);
        dialogContainer = view.findViewById(R.id.dialog_container);
        contentText = view.findViewById(R.id.txt_content_area);
        bottomStrip = view.findViewById(R.id.bottom_strip);
        firstActionView = view.findViewById(R.id.action_0);
        secondActionView = view.findViewById(R.id.action_1);

        firstActionView.setOnClickListener(this);
        secondActionView.setOnClickListener(this);
    }

    private void bindContent() {
        // Only the title is guarded; the message is always set.
        if(title != null)
            headerText.setText(title);

        contentText.setText(message);

        bindFirstActionLabel();
        bindSecondActionLabel();
    }

    /**
     * Hides the first button when it has no label, so a one-button alert shows only the second.
     */
    private void bindFirstActionLabel(){
        if(firstActionLabel == null){
            firstActionView.setVisibility(View.GONE);
        }else{
            firstActionView.setText(firstActionLabel);
            firstActionView.setVisibility(View.VISIBLE);
        }
    }

    private void bindSecondActionLabel(){
        if(secondActionLabel == null){
            secondActionView.setVisibility(View.GONE);
        }else{
            secondActionView.setText(secondActionLabel);
            secondActionView.setVisibility(View.VISIBLE);
        }
    }

    private void applyColors(){
        // Reads the color choice stored at index 0 and uses it to look up every theme color and
        // drawable below.
        int colorSelectPosition = settings.getPageColor(0);

        topStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(colorSelectPosition)));
        headerText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));

        dialogContainer.setBackgroundColor(getResources().getColor(themeColors.getPanelsColor(colorSelectPosition)));
        contentText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(colorSelectPosition)));

        bottomStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(colorSelectPosition)));

        // Both buttons get the same text color and background as the header.
        firstActionView.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));
        secondActionView.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));

        firstActionView.setBackground(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(colorSelectPosition)));
        secondActionView.setBackground(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(colorSelectPosition)));
    }

    /**
     * Refreshes the TTS status before checking it, so the check sees the current state; if TTS is
     * ready nothing happens.
     */
    private void useDefaultSounds(){
        ttsHelper.refreshStatus();
        if(!ttsHelper.isTtsReady()){
            ttsHelper.useDefaultSounds();
            ttsHelper.showMessage(0, null, activity.getString(R.string.tts_failed_default_sounds));
        }
    }

    /**
     * Always reports the install failure, adds the default-sounds note only when TTS is still not
     * ready, then finishes setup.
     */
    private void reportTtsInstallFailure(){
        StringBuilder message = new StringBuilder();
        message.append(activity.getString(R.string.tts_failed_installing));

        ttsHelper.refreshStatus();
        if(!ttsHelper.isTtsReady()){
            ttsHelper.useDefaultSounds();
            // A blank line separates the two parts of the message.
            message.append("\n\n").append(activity.getString(R.string.tts_failed_default_sounds));
        }
        ttsHelper.showMessage(0, null, message.toString());
        // Runs whether or not TTS turned out to be ready.
        ttsHelper.finishSetup();
    }

    /**
     * Opens the URL from the developer_page_google string with ACTION_VIEW.
     */
    private void openDeveloperPage(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getString(R.string.developer_page_google)));
        startActivity(i);
    }

    private void openNotificationSettings() {
        Intent i=new Intent();
        i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // On Android 8.0 and later the app is named with EXTRA_APP_PACKAGE; older versions get
        // package and uid extras under plain keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        } else {
            i.putExtra("app_package", getContext().getPackageName());
            i.putExtra("app_uid", getContext().getApplicationInfo().uid);
        }
        getContext().startActivity(i);
    }

    /**
     * Types 1, 5 and 6 have a first-button action; other types only close the dialog.
     */
    private void handleFirstAction(){
        switch (alertType){
            case 1:
                useDefaultSounds();
                break;
            case 6:
                // Same message check as onCancel; because actionTaken is already true, the cancel
                // that follows skips onCancel's copy and the request is sent once.
                if(message.equals(getString(R.string.to_syst_notif_sett_body_2))){
                    listener.onNotificationSettingsRequested();
                }
                break;
            case 5:
                // For type 5 the first button turns off the notification control dialog setting.
                settings.setShowNotifControlDialog(false);
                break;
        }
    }

    /**
     * Types 1, 2, 4, 5 and 6 have a second-button action; type 3 and any other value only dismiss.
     */
    private void handleSecondAction(){
        switch (alertType){
            case 1:
                reportTtsInstallFailure();
                break;
            case 2:
                ((ActivityCountdownArea)activity).shareResults();
                break;
            case 4:
                openDeveloperPage();
                break;
            case 5:
                // Passes the alert type, which here is always 5.
                listener.onActionRequested(alertType);
                break;
            case 6:
                openNotificationSettings();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if(view == firstActionView){
            // The flag is set before the handler runs and before cancel, so onCancel and a later
            // onPause see the press.
            actionTaken = true;
            handleFirstAction();
            // cancel triggers onCancel, which returns early because actionTaken is true.
            getDialog().cancel();
        }else if(view == secondActionView){
            actionTaken = true;
            handleSecondAction();
            // The second button closes with dismiss rather than cancel, so onCancel does not fire for
            // it.
            dismiss();
        }
    }
}

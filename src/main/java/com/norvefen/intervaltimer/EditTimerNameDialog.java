/*
 * Shows a dialog where the user renames one timer, chosen by the "timerID" argument.
 * onCreateDialog inflates the layout, binds the views, applies the stored page theme and fills the
 * field with the timer's current name. Save, or the keyboard's Done key, checks that the text is
 * not empty. It then passes the timer id and text to the host activity's OnTimerNameSavedListener
 * and cancels the dialog. Storing the name is left to that listener.
 */
package com.norvefen.intervaltimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ThemeResources;

public class EditTimerNameDialog extends DialogFragment implements View.OnClickListener {

    AppPreferences timerStore;
    ThemeResources themeColors;
    /**
     * Assigned only in onAttach, and only when the host activity implements
     * OnTimerNameSavedListener; otherwise it stays null, so saving needs such a host.
     */
    OnTimerNameSavedListener listener;
    TextView headerText, cancelButton, saveButton;
    ScrollView holderEditView;
    TextInputLayout inputLayout;
    EditText nameEdit;
    LinearLayout bottomStrip;
    int timerId;

    public interface OnTimerNameSavedListener {
        void saveTimerName(int timerId, String name);
    }

    private String getInputText(){

        return nameEdit.getText().toString();
    }

    private void bindViews(View view) {

        headerText = view.findViewById(R.id.header);
        holderEditView = view.findViewById(R.id.holder_editview);

        inputLayout = view.findViewById(R.id.wrpr_edit_int_name);
        nameEdit = view.findViewById(R.id.edit_timer_name);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // invalid input keeps the keyboard open
                    if(validateName()) {
                        // performClick runs onClick, which validates a second time before saving;
                        // returning false lets the keyboard go on with its normal Done handling.
                        saveButton.performClick();
                        handled = false;
                    } else {
                        handled = true;
                    }
                }
                return handled;
            }
        });
        bottomStrip = view.findViewById(R.id.bottom_strip);
        cancelButton = view.findViewById(R.id.cancel);
        saveButton = view.findViewById(R.id.save);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private boolean validateName() {

        String name = getInputText();
        // Only the exact empty string fails, so a name made of spaces, such as "  ", is accepted
        // and saved as typed.
        if (name.equals("")) {
            showToast(getString(R.string.enter_timer_name), Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    private void applyTheme() {

        // A single theme index drives every colour and drawable set below; each getter yields a
        // resource id that getResources() resolves.
        int pageId = timerStore.getPageColor(0);

        headerText.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(pageId)));
        headerText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageId)));
        holderEditView.setBackgroundColor(getResources().getColor(themeColors.getPanelsColor(pageId)));

        nameEdit.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(pageId)));
        nameEdit.setHintTextColor(getResources().getColor(themeColors.getTextThirdaryColorAlt2(pageId)));

        bottomStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(pageId)));

        cancelButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageId)));
        saveButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageId)));
        cancelButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(pageId)));
        saveButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(pageId)));
    }

    private void populateFields() {

        // The hint joins two string resources with a space and shows whenever the field is empty.
        inputLayout.setHint(getString(R.string.default_timer_prefix) + " " + getString(R.string.sett_dflt_name));
        // Pre-fills the stored name of timerId, so saving without edits sends the same name back.
        nameEdit.setText(timerStore.getTimerName(timerId));
    }

    private void showToast(String text, int duration) {
        Toast toast = Toast.makeText(getContext(), text, duration);
        toast.setGravity((Gravity.CENTER), 0, 0);
        toast.show();
    }

    @Override
    public void onPause() {
        // Any pause, such as leaving the app, closes the dialog, so it never survives to be
        // restored; dismissing this way skips onCancel.
        dismiss();
        super.onPause();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires an arguments bundle; if there is no "timerID" entry, getInt returns 0.
        timerId = getArguments().getInt("timerID");

        timerStore = new AppPreferences(getContext());
        themeColors = new ThemeResources(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View editNameView = getActivity().getLayoutInflater().inflate(R.layout.dia_edit_timer_name, null);

        // Views must be bound before applyTheme and populateFields touch them.
        bindViews(editNameView);

        applyTheme();
        populateFields();

        builder.setView(editNameView);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTimerNameSavedListener) {
            listener = (OnTimerNameSavedListener) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    @Override
    public void onClick(View v) {

        if (v == cancelButton) {
            // Cancelling discards the edit; the listener is not called.
            getDialog().cancel();
        } else if (v == saveButton) {
            if (validateName()) {
                String timerName = getInputText();
                // Sends the text exactly as typed, without trimming.
                listener.saveTimerName(timerId, timerName);
                getDialog().cancel();
            }
        }
    }

}

/*
 * Shows a dialog where the user edits the round count of one timer, chosen by the "timerID"
 * argument. onCreateDialog inflates the layout, binds the views, colours them from the stored page
 * theme and fills the field with the current repeat number. Save, or the keyboard's Done key, runs
 * validateRounds. On success it hands the timer id and the raw text to the host activity's
 * OnRoundsSavedListener and cancels the dialog. The dialog itself only reads from AppPreferences.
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

public class EditRoundsDialog extends DialogFragment implements View.OnClickListener {

    AppPreferences timerStore;
    ThemeResources themeColors;
    /**
     * Set only in onAttach, and only when the host activity implements OnRoundsSavedListener;
     * otherwise it stays null, so saving needs such a host.
     */
    OnRoundsSavedListener listener;
    TextView headerText, cancelButton, saveButton;
    ScrollView holderEditView;
    TextInputLayout inputLayout;
    EditText roundsEdit;
    LinearLayout bottomStrip;
    /**
     * Read from the "timerID" argument in onCreateDialog; it picks whose repeat number is shown
     * and is passed back unchanged on save.
     */
    int timerId;

    public interface OnRoundsSavedListener {
        void saveRounds(int timerId, String rounds);
    }

    private String getInputText(){
        return roundsEdit.getText().toString();
    }

    private void bindViews(View view) {

        headerText = view.findViewById(R.id.header);
        holderEditView = view.findViewById(R.id.holder_editview);

        inputLayout = view.findViewById(R.id.wrpr_edit_int_name);
        roundsEdit = view.findViewById(R.id.edit_timer_name);
        roundsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // invalid input keeps the keyboard open
                    if(validateRounds()) {
                        // performClick goes through onClick, which validates again (passing
                        // without a toast) and then saves and cancels; returning false leaves the
                        // Done action to the keyboard's normal handling.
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

    private boolean validateRounds() {

        String rounds = getInputText();
        // Empty text is rejected first, which also keeps Integer.parseInt from being given an
        // empty string.
        if (rounds.equals("")) {
            showToast(getActivity().getString(R.string.enter_rounds), Toast.LENGTH_SHORT);
            return false;
        } else if(Integer.parseInt(rounds) == 0){
            showToast(getActivity().getString(R.string.zero_not_allowed), Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    private void applyTheme() {

        // One theme index, read once, picks every colour and drawable below; each ThemeResources
        // getter returns a resource id that getResources() resolves.
        int pageId = timerStore.getPageColor(0);

        headerText.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(pageId)));
        headerText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageId)));
        holderEditView.setBackgroundColor(getResources().getColor(themeColors.getPanelsColor(pageId)));

        roundsEdit.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(pageId)));
        roundsEdit.setHintTextColor(getResources().getColor(themeColors.getTextThirdaryColorAlt2(pageId)));

        bottomStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(pageId)));

        cancelButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageId)));
        saveButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(pageId)));
        cancelButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(pageId)));
        saveButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(pageId)));
    }

    private void populateFields() {

        inputLayout.setHint(getString(R.string.sett_tts_main_rounds));
        // Pre-fills the current repeat number for timerId as text (8 becomes "8"), so saving
        // without edits sends the same count back.
        roundsEdit.setText(Integer.toString(timerStore.getRepeatNumber(timerId)));
    }

    private void showToast(String text, int duration) {
        Toast toast = Toast.makeText(getContext(), text, duration);
        toast.setGravity((Gravity.CENTER), 0, 0);
        toast.show();
    }

    @Override
    public void onPause() {
        // Closes the dialog whenever the fragment pauses, such as on leaving the app or rotating,
        // so it is never restored afterwards; dismiss does not trigger onCancel.
        dismiss();
        super.onPause();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must supply an arguments bundle; if the "timerID" key is missing, getInt
        // returns 0.
        timerId = getArguments().getInt("timerID");

        timerStore = new AppPreferences(getContext());
        themeColors = new ThemeResources(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View editRoundView = getActivity().getLayoutInflater().inflate(R.layout.dia_edit_rounds, null);

        // bindViews must run before applyTheme and populateFields, which use the fields it sets.
        bindViews(editRoundView);

        applyTheme();
        populateFields();

        builder.setView(editRoundView);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRoundsSavedListener) {
            listener = (OnRoundsSavedListener) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    @Override
    public void onClick(View v) {

        if (v == cancelButton) {
            // Cancel closes the dialog without calling the listener.
            getDialog().cancel();
        } else if (v == saveButton) {
            if (validateRounds()) {
                String rounds = getInputText();
                // The raw text is passed on; turning it into a number is left to the listener.
                listener.saveRounds(timerId, rounds);
                getDialog().cancel();
            }
        }
    }

}

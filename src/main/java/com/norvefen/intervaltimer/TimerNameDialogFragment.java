/*
 * Edits a single name, either an interval's title or a template's name, and passes it to the host
 * activity or a TemplateAdapter. As in the time dialog, a TemplateAdapter given to the constructor
 * switches to template mode. Otherwise, timerId and position from the arguments pick the interval,
 * and the result goes through TimerNameSaveListener. onCreateDialog binds views, applies theme
 * colors and then prefills the field and its hint. Save and the keyboard's Done key both require a
 * non-empty name.
 */
package com.norvefen.intervaltimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class TimerNameDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreateDialog; timerId stays 0 in template mode.
     */
    int position, timerId;
    AppPreferences settings;
    ThemeResources themeColors;
    /**
     * Non-null only through the adapter constructor, which selects template mode for loading,
     * validation messages and saving.
     */
    TemplateAdapter templateAdapter;
    TimerNameSaveListener listener;

    TextView headerText, cancelButton, saveButton;
    EditText nameEdit;
    TextInputLayout nameInputLayout;
    ScrollView scrollHolder;
    LinearLayout bottomStrip;

    public TimerNameDialogFragment(){}

    public TimerNameDialogFragment(TemplateAdapter caller){
        this.templateAdapter = caller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof TimerNameSaveListener)
            this.listener = (TimerNameSaveListener)context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // "timerID" is read only in timer mode; the list id key is always read, so arguments must
        // be set.
        if(templateAdapter == null)
            timerId = getArguments().getInt("timerID");
        position = getArguments().getInt(ThemeLists.listIdKey);

        settings = new AppPreferences(getContext());
        themeColors = new ThemeResources(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dia_edit_timer_name, null);

        // populateFields writes to views, so it runs after bindViews.
        bindViews(dialogLayout);
        applyColors();
        populateFields();

        builder.setView(dialogLayout);
        return builder.create();
    }

    @Override
    public void onPause() {
        // Pausing always closes the dialog, discarding an unsaved name.
        dismiss();
        super.onPause();
    }

    private void bindViews(View root){
        headerText = root.findViewById(R.id.header);
        scrollHolder = root.findViewById(R.id.holder_editview);
        nameInputLayout = root.findViewById(R.id.wrpr_edit_int_name);
        nameEdit = root.findViewById(R.id.edit_timer_name);
        // On Done, a valid name triggers the save button; returning true when invalid keeps the
        // action consumed, so the field stays in focus.
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(validateName()){
                        saveButton.performClick();
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        bottomStrip = root.findViewById(R.id.bottom_strip);
        cancelButton = root.findViewById(R.id.cancel);
        saveButton = root.findViewById(R.id.save);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void applyColors(){
        // Uses the color choice stored at index 0 for every lookup below.
        int colorSelectPosition = settings.getPageColor(0);

        headerText.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(colorSelectPosition)));
        headerText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));

        scrollHolder.setBackgroundColor(getResources().getColor(themeColors.getPanelsColor(colorSelectPosition)));
        nameEdit.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(colorSelectPosition)));
        nameEdit.setHintTextColor(getResources().getColor(themeColors.getTextThirdaryColorAlt2(colorSelectPosition)));

        bottomStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(colorSelectPosition)));
        cancelButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));
        saveButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));

        cancelButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(colorSelectPosition)));
        saveButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(colorSelectPosition)));
    }

    private void populateFields(){
        String hintPrefix;
        // Timer mode shows the interval title at a real position, or the default name when
        // position is -1. Template mode shows the stored template name.
        if(templateAdapter == null){
            hintPrefix = getString(R.string.emptyTitle);
            nameEdit.setText(
                    position != -1 ? settings.getIntervalTitle(timerId, position): settings.getDefaultName(position)
            );
        }else{
            hintPrefix = getString(R.string.template);
            nameEdit.setText(settings.getTemplateName(position));
        }
        // The floating hint is a mode-specific prefix, a space, and the sett_dflt_name text.
        nameInputLayout.setHint(hintPrefix +" "+ getString(R.string.sett_dflt_name));
    }

    private String getEnteredName() {
        return nameEdit.getText().toString();
    }

    private boolean validateName(){
        String name = getEnteredName();
        // Only the empty string is rejected; a name of only spaces passes.
        if(name.equals("")){
            showMessage(getString(
                    templateAdapter == null
                            ? R.string.enter_interval_name
                            : R.string.enter_template_name
            ), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    private void showMessage(String message, int duration){
        Toast toast = Toast.makeText(getContext(), message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onClick(View view) {
        // Cancel does no saving and falls through to close the dialog.
        if(view == cancelButton){
            // cancel only closes the dialog
        }else if(view == saveButton){
            if(validateName()){
                if(templateAdapter == null){
                    // Timer mode hands timerId, position and the entered text to the host
                    // activity.
                    listener.onTimerNameSaved(timerId, position, getEnteredName());
                }else{
                    // Template mode renames through the adapter, then casts the host to
                    // ActivityMain to refresh its banner and navigation.
                    templateAdapter.renameAt(position, getEnteredName());
                    ((ActivityMain)getActivity()).updateBanner();
                    ((ActivityMain)getActivity()).notifyNavigation(1);
                }
            }else{
                // An invalid name leaves the dialog open after validateName's toast.
                return;
            }
        }else{
            return;
        }
        getDialog().cancel();
    }

    public interface TimerNameSaveListener{
        void onTimerNameSaved(int timerId, int position, String name);
    }
}

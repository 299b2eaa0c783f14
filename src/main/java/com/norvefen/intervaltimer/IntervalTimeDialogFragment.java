/*
 * Edits a duration as separate hour, minute and second fields and hands the entered text either to
 * the host activity or to a TemplateAdapter. The target depends only on whether a TemplateAdapter
 * was passed to the constructor. Without one, the duration belongs to timer timerId at list
 * position and goes out through IntervalTimeSaveListener. With one, it belongs to template
 * position and is written by retimeAt. onCreateDialog reads the arguments, builds and colors the
 * views and fills in the stored time. Save and the keyboard's Done key both go through
 * validateTime before anything is saved.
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

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ThemeResources;

public class IntervalTimeDialogFragment extends DialogFragment implements View.OnClickListener {
    AppPreferences settings;
    ThemeResources themeColors;
    /**
     * Non-null only when built with the adapter constructor; that switches the dialog to template
     * mode in every method.
     */
    TemplateAdapter templateAdapter;
    /**
     * Set in onAttach when the host implements the interface; used only in timer mode.
     */
    IntervalTimeSaveListener listener;
    /**
     * Both are read from the fragment arguments; timerId stays 0 in template mode.
     */
    int position, timerId;

    TextView headerText, colonFirst, colonSecond, cancelButton, saveButton;
    EditText hourEdit, minuteEdit, secondEdit;
    ScrollView scrollHolder;
    LinearLayout bottomStrip;

    /**
     * The empty constructor leaves templateAdapter null, so a recreated fragment runs in timer
     * mode.
     */
    public IntervalTimeDialogFragment(){}

    public IntervalTimeDialogFragment(TemplateAdapter caller){
        this.templateAdapter = caller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IntervalTimeSaveListener)
            this.listener = (IntervalTimeSaveListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be present; "timerID" is read only in timer mode, while the list id key
        // is read in both modes.
        if(templateAdapter == null)
            timerId = getArguments().getInt("timerID");
        position = getArguments().getInt(ThemeLists.listIdKey);

        settings = new AppPreferences(getContext());
        themeColors = new ThemeResources(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dia_edit_interval_time, null);

        // Views must be bound before colors are applied and before populateTime writes into them.
        bindViews(dialogLayout);
        applyColors();
        initializeFields();

        builder.setView(dialogLayout);
        return builder.create();
    }

    @Override
    public void onPause() {
        // The dialog is dismissed whenever the fragment pauses, so unsaved edits are dropped.
        dismiss();
        super.onPause();
    }

    /**
     * Converts one field to seconds by unit name: "hours" times 3600, "minutes" times 60, and any
     * other name as-is. Long.parseLong throws NumberFormatException if the text is not a whole
     * number.
     */
    private long toSeconds(String type, String input){
        if(type.equals("hours")){
            return Long.parseLong(input) * 60 * 60;
        }else if(type.equals("minutes")){
            return Long.parseLong(input) * 60;
        }else{
            return Long.parseLong(input);
        }
    }

    /**
     * Empty fields count as zero, so "", "5", "" gives 300 seconds.
     */
    private long totalSeconds(String hours, String minutes, String seconds){
        long h = hours.equals("")
                ? 0 : toSeconds("hours", hours);
        long m = minutes.equals("")
                ? 0 : toSeconds("minutes", minutes);
        long s = seconds.equals("")
                ? 0 : toSeconds("seconds", seconds);

        return h + m + s;
    }

    private void bindViews(View root){
        headerText = root.findViewById(R.id.header);
        scrollHolder = root.findViewById(R.id.holder_editview);
        hourEdit = root.findViewById(R.id.edit_hour);
        minuteEdit = root.findViewById(R.id.edit_min);
        secondEdit = root.findViewById(R.id.edit_sec);
        // Done saves through the save button when the time is valid. Returning true on invalid
        // input consumes the action, so the keyboard stays up for correction.
        secondEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if(validateTime()){
                        saveButton.performClick();
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });

        colonFirst = root.findViewById(R.id.colon_0);
        colonSecond = root.findViewById(R.id.colon_1);

        bottomStrip = root.findViewById(R.id.bottom_strip);
        cancelButton = root.findViewById(R.id.cancel);
        saveButton = root.findViewById(R.id.save);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private String textOf(EditText editText) {
        return editText.getText().toString();
    }

    private boolean validateTime(){
        String hourStr = textOf(hourEdit);
        String minuteStr = textOf(minuteEdit);
        String secondStr = textOf(secondEdit);

        long durationSeconds = totalSeconds(hourStr, minuteStr, secondStr);

        // The all-empty check comes before the zero check, so blank fields get the "enter a time"
        // message rather than the zero message.
        if(hourStr.equals("") && minuteStr.equals("") && secondStr.equals("")){
            // The prompt differs by mode: interval time without an adapter, template time with
            // one.
            String noTimeMessage = templateAdapter == null
                    ? getString(R.string.enter_interval_time)
                    : getActivity().getString(R.string.enter_template_time);
            showMessage(noTimeMessage, Toast.LENGTH_SHORT);
            return false;
        }
        // Catches fields that are filled but sum to nothing, such as "00", "00", "00".
        if(durationSeconds == 0){
            showMessage(getString(R.string.zero_not_allowed), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Splits the stored seconds into two-digit fields; for example, 3725 gives hours 1, minutes
     * (3725-3600)/60 = 2 and seconds (3725-120)%60 = 5, shown as "01", "02", "05".
     */
    private void populateTime(){
        long duration;
        if(templateAdapter == null){
            // Timer mode reads the time for this timer and position; template mode reads it by
            // position alone.
            duration = settings.getIntervalTime(timerId, position);
        }else{
            duration = settings.getTemplateTime(position);
        }
        long hours = duration / (60 * 60);
        long minutes = (duration - (hours * 60 * 60)) / 60;
        long seconds = (duration - (minutes * 60)) % 60;

        hourEdit.setText(String.format("%02d", hours));
        minuteEdit.setText(String.format("%02d", minutes));
        secondEdit.setText(String.format("%02d", seconds));
    }

    private void applyColors(){
        // As in the other dialogs, the color choice stored at index 0 picks every theme color
        // below.
        int colorSelectPosition = settings.getPageColor(0);

        headerText.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(colorSelectPosition)));
        headerText.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));

        scrollHolder.setBackgroundColor(getResources().getColor(themeColors.getPanelsColor(colorSelectPosition)));

        hourEdit.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(colorSelectPosition)));
        minuteEdit.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(colorSelectPosition)));
        secondEdit.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(colorSelectPosition)));

        colonFirst.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(colorSelectPosition)));
        colonSecond.setTextColor(getResources().getColor(themeColors.getTextPrimaryColor(colorSelectPosition)));

        // Hints use a dimmer text color than typed values.
        hourEdit.setHintTextColor(getResources().getColor(themeColors.getTextThirdaryColorAlt2(colorSelectPosition)));
        minuteEdit.setHintTextColor(getResources().getColor(themeColors.getTextThirdaryColorAlt2(colorSelectPosition)));
        secondEdit.setHintTextColor(getResources().getColor(themeColors.getTextThirdaryColorAlt2(colorSelectPosition)));

        bottomStrip.setBackgroundColor(getResources().getColor(themeColors.getPrimaryColor(colorSelectPosition)));
        cancelButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));
        saveButton.setTextColor(getResources().getColor(themeColors.getTextPrimaryColorAlt(colorSelectPosition)));

        cancelButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(colorSelectPosition)));
        saveButton.setBackgroundDrawable(getResources().getDrawable(themeColors.getIntervalTextboxDrawable(colorSelectPosition)));
    }

    private void initializeFields(){
        populateTime();
    }

    private void showMessage(String message, int duration){
        Toast toast = Toast.makeText(getContext(), message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onClick(View view) {
        // Cancel skips all saving and falls through to the cancel call at the end.
        if(view == cancelButton){
            // cancel only closes the dialog
        }else if(view == saveButton){
            if(validateTime()){
                if(templateAdapter == null){
                    // The raw field text is passed on, not the seconds total, so the receiver must
                    // do its own parsing.
                    listener.onTimeSaved(
                            timerId,
                            position,
                            textOf(hourEdit),
                            textOf(minuteEdit),
                            textOf(secondEdit));
                }else{
                    // In template mode the adapter is updated directly, and the host is cast to
                    // ActivityMain to refresh its banner and navigation.
                    templateAdapter.retimeAt(position, textOf(hourEdit), textOf(minuteEdit), textOf(secondEdit));
                    ((ActivityMain)getActivity()).updateBanner();
                    ((ActivityMain)getActivity()).notifyNavigation(1);
                }
            }else{
                // Invalid input keeps the dialog open; validateTime has already shown the reason.
                return;
            }
        }else{
            return;
        }
        // Reached only after Cancel or a successful save.
        getDialog().cancel();
    }

    public interface IntervalTimeSaveListener{
        void onTimeSaved(int timerId, int position, String hours, String minutes, String seconds);
    }
}

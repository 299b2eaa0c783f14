/*
 * Runs the settings screen of the interval timer and keeps its rows in step with the values stored
 * in AppPreferences. Once the view exists, onViewStateRestored finds every row, makes this
 * fragment their click listener, loads the stored values into check boxes and spinners, paints the
 * rows with the current page theme, and reopens any sections that were expanded. A tap on a row is
 * passed to that row's check box or spinner. A check-box click ends in onToggleChecked, which
 * writes the new state back, and each spinner stores its own selection through its listener. The
 * host activity is told through SettingsListener when the theme changes or a section opens or
 * closes, and through BackPressListener when back is pressed. Expander states and the count of
 * denied notification requests are kept across recreation in the saved-instance bundle.
 */
package com.norvefen.intervaltimer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.AudioStreamAdapter;
import app.intervaltimer.options.ColorSpinnerAdapter;
import app.intervaltimer.options.TextSpinnerAdapter;
import app.intervaltimer.options.ThemeColorAdapter;
import app.intervaltimer.options.ThemeResources;

import java.util.Locale;

/**
 * Keeps a field for every row, check box and spinner so that onClick can tell views apart by
 * comparing the clicked view with these fields. All of them are null until findViews runs in
 * onViewStateRestored, so no method that touches a view may run before then.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    // variables & views
    AppPreferences settingsPrefs;
    /**
     * Turns the page-theme number read from settingsPrefs into accent colours and panel background
     * drawables. applyTheme is the only method here that uses it.
     */
    ThemeResources themeResolver;

    NestedScrollView settingsScrollView;
    TextView settingsCategory1;
    TextView settingsCategory2;
    TextView settingsCategory3;
    TextView shareEndCategory;
    TextView customEditingText;
    TextView aboutText;
    LinearLayout settingsPanelList;
    LinearLayout themePanel;
    LinearLayout resetPanel;
    LinearLayout keepScreenOnPanel;
    CheckBox keepScreenOnCheck;
    LinearLayout defaultValuesExpanderPanel;
    ImageView defaultValuesStatusIcon;
    LinearLayout defaultValuesHolder;
    LinearLayout defaultNamePanel;
    LinearLayout defaultTimePanel;
    LinearLayout defaultColorPanel;
    LinearLayout defaultRepsPanel;
    LinearLayout defaultMidpointPanel;
    LinearLayout defaultResetPanel;
    ImageView defaultResetIcon;
    TextView defaultNameSubText;
    TextView defaultTimeSubText;
    Spinner intervalColorSpinner;
    CheckBox defaultRepsCheck;
    CheckBox defaultMidpointCheck;
    LinearLayout removeZerosPanel;
    CheckBox removeZerosCheck;
    LinearLayout ttsExpanderPanel;
    ImageView ttsExpanderStatusIcon;
    LinearLayout ttsHolder;
    LinearLayout ttsCountdownPanel;
    CheckBox ttsCountdownCheck;
    LinearLayout ttsChangePanel;
    CheckBox ttsIntervalChangeCheck;
    LinearLayout ttsFinishPanel;
    CheckBox ttsFinishCheck;
    LinearLayout ttsRoundsPanel;
    CheckBox ttsRoundsCheck;
    LinearLayout ttsMidpointPanel;
    CheckBox ttsMidpointCheck;
    LinearLayout annNextPanel;
    CheckBox annNextCheck;
    LinearLayout soundExpanderPanel;
    LinearLayout soundHolder;
    ImageView soundDropdownArrow;
    LinearLayout soundCountdownPanel;
    CheckBox soundCountdownCheck;
    LinearLayout soundChangePanel;
    CheckBox soundChangeCheck;
    LinearLayout soundEndPanel;
    CheckBox soundEndCheck;
    LinearLayout soundMidpointPanel;
    CheckBox soundMidpointCheck;
    LinearLayout vibrationsExpanderPanel;
    LinearLayout vibrationsHolder;
    ImageView vibrateIcon;
    ImageView vibrationsStatusIcon;
    TextView vibrationsPrimaryText;
    LinearLayout vibrateCountdownPanel;
    CheckBox vibCountdownCheck;
    LinearLayout vibrateChangePanel;
    CheckBox vibChangeCheck;
    LinearLayout vibrateFinishPanel;
    CheckBox vibFinishCheck;
    LinearLayout vibrateMidpointPanel;
    CheckBox vibrateMidpointCheck;
    LinearLayout reservedPanel;
    LinearLayout notifExpanderPanel;
    LinearLayout notifHolder;
    ImageView notifStatusIcon;
    LinearLayout skipToIntervalPanel;
    CheckBox skipToIntervalCheck;
    LinearLayout shareEndPanel;
    CheckBox shareEndCheck;
    LinearLayout ttsSourcePanel;
    TextView ttsSourceText;
    LinearLayout notifControlsPanel;
    CheckBox notifControlsCheck;
    LinearLayout annEditsPanel;
    CheckBox annEditsCheck;
    LinearLayout longPressCopyPanel;
    CheckBox longPressCopyCheck;
    LinearLayout swipeDeletePanel;
    CheckBox swipeDeleteCheck;
    LinearLayout privacyPolicyPanel;
    LinearLayout midpointCushionPanel;
    Spinner midpointCushionSpinner;
    LinearLayout audioStreamPanel;
    Spinner audioStreamSpinner;
    LinearLayout visualExpanderPanel;
    ImageView visualStatusIcon;
    LinearLayout visualHolder;
    LinearLayout visualNextPanel;
    CheckBox visualNextCheck;

    // theme spinner
    Spinner themeSpinner;
    boolean pendingThemeFlag = false;
    /**
     * Holds the theme number that was stored when the spinner was built. The spinner listener
     * compares each selection with this value, so the selection that is reported while the spinner
     * is being set up does not count as a change. Theme numbers start at 1, while spinner
     * positions start at 0.
     */
    int selectedTheme = 1;

    // flags
    boolean soundExpanded;
    /**
     * Records whether each expandable section is open. Each value is saved in onSaveInstanceState,
     * read back in onCreate and applied to the views in onViewStateRestored. An expander click in
     * onClick flips one of these values and then calls onLayoutChanged.
     */
    boolean vibrationsExpanded;
    boolean ttsExpanded;
    boolean notifExpanded;
    boolean defaultValuesExpanded;
    boolean visualExpanded;
    /**
     * Shows whether POST_NOTIFICATIONS is held. updateNotificationPanel refreshes it on resume,
     * and onRequestPermissionsResult updates it after a request. Both of these set it only on API
     * 33 and above, so on older devices it stays false.
     */
    private boolean notifPermGranted = false;
    boolean pendingFlag = false;
    /**
     * Set from the system Vibrator in onViewStateRestored, before updateVibrationSection reads it.
     * It decides whether the vibration rows can be used and whether the vibration section can be
     * expanded.
     */
    private boolean deviceHasVibrator = false;
    private int notifPermAttempts = 0; // counter for attempts to ask for notification runtime permission

    // callbacks
    SettingsListener settingsListener;
    /**
     * Both listeners are taken from the host in onAttach. settingsListener is set only when the
     * host is ActivityMain, and every onLayoutChanged and onThemeChanged call in this fragment
     * goes through it directly.
     */
    BackPressListener backPressListener;

    // vibrator
    Vibrator vibrator;

    /**
     * Implemented by the host activity, which onAttach casts from the context. The theme spinner
     * calls it after a new theme is stored. onClick and resetTextCustomizations call it after
     * sections open or close, rows disappear, or values are stored.
     */
    public interface SettingsListener {
        // called after a new page theme was selected
        void onThemeChanged();
        // called when the size of the settings layout changed
        void onLayoutChanged();
    }

    // BackPress interfaces
    public interface BackPressListener {
        /**
         * Called by the OnBackPressedCallback that registerBackCallback adds. The host therefore
         * decides what back does while this fragment is active.
         */
        void onSettingsBackPressed();
    }

    // result listeners
    public void setDefaultName(String name){
        // update value
        settingsPrefs.setDefaultName(name);
        // Updates the subtitle at once, so the row shows the new name without the screen being
        // reloaded. The subtitle view only exists after findViews has run, so this method works
        // only while the view is alive.
        defaultNameSubText.setText(name);
    }

    /**
     * Accepts hour, minute and second strings, any of which may be empty. totalSeconds adds them
     * up and formatTime turns the sum back into hh:mm:ss for the row label. For example, "1", ""
     * and "30" store 3630 and show 01:00:30. Text that is not a number makes Long.parseLong throw
     * NumberFormatException before anything is stored.
     */
    public void setDefaultTime(String h, String m, String s){
        long ttlSecs = totalSeconds(h, m, s);
        settingsPrefs.setDefaultTime(ttlSecs);
        defaultTimeSubText.setText(formatTime(ttlSecs));
    }

    // load stored values into the check boxes
    public void syncCheckBoxes(){
        // Each numbered key here is the same key that onToggleChecked writes for that box, so
        // every box shows the choice that was last stored. The vibration boxes are left to
        // updateVibrationSection and the notification box to syncNotifCheckBox, because those
        // depend on the device and on permissions as well as on preferences.
        keepScreenOnCheck.setChecked(settingsPrefs.getSettingCheck(1, true));
        swipeDeleteCheck.setChecked(settingsPrefs.isSwipeable());
        longPressCopyCheck.setChecked(settingsPrefs.isCopyable());
        annEditsCheck.setChecked(settingsPrefs.isAnnounceEdits());
        removeZerosCheck.setChecked(settingsPrefs.isRemoveZeros());
        ttsCountdownCheck.setChecked(settingsPrefs.getSettingCheck(2, true));
        ttsIntervalChangeCheck.setChecked(settingsPrefs.getSettingCheck(3, true));
        ttsFinishCheck.setChecked(settingsPrefs.getSettingCheck(4, true));
        ttsRoundsCheck.setChecked(settingsPrefs.getSettingCheck(9, true));
        ttsMidpointCheck.setChecked(settingsPrefs.isMidpointTts());
        annNextCheck.setChecked(settingsPrefs.isAnnounceNext());
        soundCountdownCheck.setChecked(settingsPrefs.isCountdownBeepOn());
        soundChangeCheck.setChecked(settingsPrefs.isChangeBeepOn());
        soundEndCheck.setChecked(settingsPrefs.isEndBeepOn());
        soundMidpointCheck.setChecked(settingsPrefs.isMidpointSound());
        skipToIntervalCheck.setChecked(settingsPrefs.getSettingCheck(11, true));
        shareEndCheck.setChecked(settingsPrefs.isShareEnd());
        defaultRepsCheck.setChecked(settingsPrefs.isDefaultReps());
        defaultMidpointCheck.setChecked(settingsPrefs.isDefaultMidpoint());
        visualNextCheck.setChecked(settingsPrefs.isShowNextInterval());
    }

    public void syncNotifCheckBox(){
        // Below API 33 the box is left as it is, because updateNotificationPanel hides its panel
        // there. On API 33 and above the box mirrors notifPermGranted. This method should
        // therefore run after updateNotificationPanel has refreshed that flag, which is the order
        // onResume uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            notifControlsCheck.setChecked(notifPermGranted);
        }
    }

    private void openPrivacyPolicy(){
        // Hands a fixed web address to whichever app on the device handles ACTION_VIEW for it. The
        // fragment does not load the page itself.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy.html"));
        startActivity(browserIntent);
    }

    public void uncheckOptionalToggles() {
        // Sets the speech boxes and the skip-to-interval box from settingsPrefs, passing false as
        // the second argument. It then clears the midpoint-speech, announce-next and
        // announce-edits boxes regardless of what is stored. Only the boxes change: nothing is
        // written to settingsPrefs here, so the stored values stay as they are until a box is
        // clicked.
        ttsCountdownCheck.setChecked(settingsPrefs.getSettingCheck(2, false));
        ttsIntervalChangeCheck.setChecked(settingsPrefs.getSettingCheck(3, false));
        ttsFinishCheck.setChecked(settingsPrefs.getSettingCheck(4, false));
        ttsRoundsCheck.setChecked(settingsPrefs.getSettingCheck(9, false));
        skipToIntervalCheck.setChecked(settingsPrefs.getSettingCheck(11, false));
        ttsMidpointCheck.setChecked(false);
        annNextCheck.setChecked(false);
        annEditsCheck.setChecked(false);
    }

    private void findViews(){
        // Every lookup goes through getView(), so this method must run only after onCreateView has
        // returned a view. onViewStateRestored calls it each time a view is created, so the
        // listeners are attached again to each new view hierarchy.
        settingsScrollView = getView().findViewById(R.id.settings_scrollview);
        settingsCategory1 = getView().findViewById(R.id.settings_category_1);
        settingsCategory2 = getView().findViewById(R.id.settings_category_2);
        settingsCategory3 = getView().findViewById(R.id.settings_category_3);
        shareEndCategory = getView().findViewById(R.id.settings_category_share_end);
        customEditingText = getView().findViewById(R.id.cat_editing);
        aboutText =  getView().findViewById(R.id.txt_about);
        settingsPanelList = getView().findViewById(R.id.settings_panel_list);
        themePanel = getView().findViewById(R.id.settings_custom_panel_1);
        // The spinner setup methods find their own views and read settingsPrefs. They can run at
        // any point in this method, as long as the view exists and onCreate has already created
        // settingsPrefs.
        setupThemeSpinner();
        resetPanel = getView().findViewById(R.id.sett_pnl_reset_txt_mods);
        keepScreenOnPanel = getView().findViewById(R.id.keep_screen_on_panel);
        keepScreenOnCheck = getView().findViewById(R.id.settings_check_box_1);

        // defaults
        defaultValuesExpanderPanel = getView().findViewById(R.id.pnl_expndr_default_values);
        defaultValuesStatusIcon = getView().findViewById(R.id.si_default_values);
        defaultValuesHolder = getView().findViewById(R.id.hldr_default_values);
        defaultNamePanel = getView().findViewById(R.id.pnl_default_name);
        defaultTimePanel = getView().findViewById(R.id.pnl_default_time);
        defaultColorPanel = getView().findViewById(R.id.pnl_default_color);
        defaultRepsPanel = getView().findViewById(R.id.pnl_default_reps);
        defaultMidpointPanel = getView().findViewById(R.id.pnl_default_midpoint);
        defaultResetPanel = getView().findViewById(R.id.pnl_default_reset);
        // A long press resets the default values. The plain click listener set further down only
        // shows a hint toast, so a single tap cannot wipe the defaults. Returning true consumes
        // the long press, so no click is delivered as well.
        defaultResetPanel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v){
                reloadDefaults();
                return true;
            }
        });

        defaultResetIcon = getView().findViewById(R.id.ic_dflt_reset);
        defaultNameSubText = getView().findViewById(R.id.txt_dflt_name_sub);
        defaultTimeSubText = getView().findViewById(R.id.txt_dflt_time_sub);
        setupColorSpinner();
        defaultRepsCheck = getView().findViewById(R.id.chk_dflt_reps);
        defaultMidpointCheck = getView().findViewById(R.id.chk_dflt_midpoint);
        // Rows and their check boxes all report to onClick. A row click calls performClick on its
        // box. That toggles the box and comes back through onClick to onToggleChecked, so a tap on
        // the row and a tap on the box are stored the same way.
        defaultValuesExpanderPanel.setOnClickListener(this);
        defaultNamePanel.setOnClickListener(this);
        defaultTimePanel.setOnClickListener(this);
        defaultColorPanel.setOnClickListener(this);
        defaultRepsPanel.setOnClickListener(this);
        defaultMidpointPanel.setOnClickListener(this);
        defaultResetPanel.setOnClickListener(this);
        defaultRepsCheck.setOnClickListener(this);
        defaultMidpointCheck.setOnClickListener(this);

        swipeDeletePanel = getView().findViewById(R.id.pnl_swipe_delete);
        swipeDeleteCheck = getView().findViewById(R.id.chk_swipe_delete);
        longPressCopyPanel = getView().findViewById(R.id.pnl_long_press_copy);
        longPressCopyCheck = getView().findViewById(R.id.chk_long_press_copy);
        notifControlsPanel = getView().findViewById(R.id.pnl_notif_controls);
        notifControlsCheck = getView().findViewById(R.id.chkbx_notif_controls);
        annEditsPanel = getView().findViewById(R.id.pnl_ann_edits);
        annEditsCheck = getView().findViewById(R.id.chk_ann_edits);
        removeZerosPanel = getView().findViewById(R.id.sett_pnl_remove_extra_zeros);
        removeZerosCheck = getView().findViewById(R.id.sett_checkbox_remove_zeros);
        ttsExpanderPanel = getView().findViewById(R.id.tts_expander_panel);
        ttsExpanderStatusIcon = getView().findViewById(R.id.tts_expander_status_icon);
        ttsHolder = getView().findViewById(R.id.tts_holder);
        ttsCountdownPanel = getView().findViewById(R.id.settings_tts_on_countdown_panel);
        ttsCountdownCheck = getView().findViewById(R.id.settings_check_box_tts_on_countdown);
        ttsChangePanel = getView().findViewById(R.id.settings_tts_on_change_panel);
        ttsIntervalChangeCheck = getView().findViewById(R.id.settings_check_box_tts_on_interval_change);
        ttsFinishPanel = getView().findViewById(R.id.settings_tts_on_finish_panel);
        ttsFinishCheck = getView().findViewById(R.id.settings_check_box_tts_on_finish);
        ttsRoundsPanel = getView().findViewById(R.id.sett_pnl_tts_rounds);
        ttsRoundsCheck = getView().findViewById(R.id.sett_checkbox_tts_rounds);
        ttsMidpointPanel = getView().findViewById(R.id.settings_tts_midpoint_panel);
        ttsMidpointCheck = getView().findViewById(R.id.settings_check_box_tts_midpoint);
        annNextPanel = getView().findViewById(R.id.pnl_ann_next);
        annNextCheck = getView().findViewById(R.id.chk_ann_next);
        soundExpanderPanel = getView().findViewById(R.id.sett_pnl_expndr_sound);
        soundDropdownArrow = getView().findViewById(R.id.sett_ic_dropdown_arrow);
        soundHolder = getView().findViewById(R.id.holder_sound);
        soundCountdownPanel = getView().findViewById(R.id.sett_pnl_sound_countdown);
        soundCountdownCheck = getView().findViewById(R.id.sett_check_box_sound_countdown);
        soundChangePanel = getView().findViewById(R.id.sett_pnl_sound_change);
        soundChangeCheck = getView().findViewById(R.id.sett_check_box_sound_change);
        soundEndPanel = getView().findViewById(R.id.sett_pnl_sound_end);
        soundEndCheck = getView().findViewById(R.id.sett_check_box_sound_end);
        soundMidpointPanel = getView().findViewById(R.id.sett_pnl_sound_midpoint);
        soundMidpointCheck = getView().findViewById(R.id.sett_check_box_sound_midpoint);
        vibrationsExpanderPanel = getView().findViewById(R.id.vibrations_expander_panel);
        vibrateIcon = getView().findViewById(R.id.im_vibrate);
        vibrationsPrimaryText = getView().findViewById(R.id.vibrations_expander_primary_text);
        vibrationsStatusIcon = getView().findViewById(R.id.vibrations_expander_status_icon);
        vibrationsHolder = getView().findViewById(R.id.vibrations_holder);
        vibrateCountdownPanel = getView().findViewById(R.id.settings_vibration_on_countdown_panel);
        vibCountdownCheck = getView().findViewById(R.id.vib_on_countdown_check_box_3);
        vibrateChangePanel = getView().findViewById(R.id.settings_vibrate_on_change_panel);
        vibChangeCheck = getView().findViewById(R.id.vib_on_change_check_box_4);
        vibrateFinishPanel = getView().findViewById(R.id.settings_vibrate_on_finish_panel);
        vibFinishCheck = getView().findViewById(R.id.settings_check_box_vibrate_on_finish);
        vibrateMidpointPanel = getView().findViewById(R.id.settings_pnl_vibrate_midpoint);
        vibrateMidpointCheck = getView().findViewById(R.id.settings_check_box_vibrate_midppoint);
        setupMidpointSpinner();
        setupAudioSpinner();
        notifExpanderPanel = getView().findViewById(R.id.pnl_expndr_notification);
        notifStatusIcon = getView().findViewById(R.id.expndr_status_icon_notification);
        notifHolder = getView().findViewById(R.id.holder_notification);
        skipToIntervalPanel = getView().findViewById(R.id.pnl_notification_skip_to_interval);
        skipToIntervalCheck = getView().findViewById(R.id.chkbx_notification_skip_to_interval);
        ttsSourcePanel = getView().findViewById(R.id.pnl_sett_select_tts_src);
        ttsSourceText = getView().findViewById(R.id.txt_sub_select_tts_src);
        shareEndPanel = getView().findViewById(R.id.pnl_share_end);
        shareEndCheck = getView().findViewById(R.id.chck_share_end);
        themePanel.setOnClickListener(this);

        resetPanel.setOnClickListener(this);
        keepScreenOnPanel.setOnClickListener(this);
        removeZerosPanel.setOnClickListener(this);
        ttsExpanderPanel.setOnClickListener(this);
        ttsCountdownPanel.setOnClickListener(this);
        ttsChangePanel.setOnClickListener(this);
        ttsFinishPanel.setOnClickListener(this);
        ttsRoundsPanel.setOnClickListener(this);
        ttsMidpointPanel.setOnClickListener(this);
        annNextPanel.setOnClickListener(this);
        soundExpanderPanel.setOnClickListener(this);
        soundCountdownPanel.setOnClickListener(this);
        soundChangePanel.setOnClickListener(this);
        soundEndPanel.setOnClickListener(this);
        soundMidpointPanel.setOnClickListener(this);
        vibrationsExpanderPanel.setOnClickListener(this);
        vibrateCountdownPanel.setOnClickListener(this);
        vibrateChangePanel.setOnClickListener(this);
        vibrateFinishPanel.setOnClickListener(this);
        vibrateMidpointPanel.setOnClickListener(this);
        // Any view given this listener that onClick does not name in its own branch falls through
        // to onToggleChecked, which casts it to CheckBox. Only check boxes can therefore be added
        // here without also adding a branch in onClick.
        keepScreenOnCheck.setOnClickListener(this);
        removeZerosCheck.setOnClickListener(this);
        swipeDeletePanel.setOnClickListener(this);
        swipeDeleteCheck.setOnClickListener(this);
        longPressCopyPanel.setOnClickListener(this);
        longPressCopyCheck.setOnClickListener(this);
        notifControlsPanel.setOnClickListener(this);
        notifControlsCheck.setOnClickListener(this);
        annEditsPanel.setOnClickListener(this);
        annEditsCheck.setOnClickListener(this);
        ttsCountdownCheck.setOnClickListener(this);
        ttsIntervalChangeCheck.setOnClickListener(this);
        ttsFinishCheck.setOnClickListener(this);
        ttsRoundsCheck.setOnClickListener(this);
        ttsMidpointCheck.setOnClickListener(this);
        annNextCheck.setOnClickListener(this);
        soundCountdownCheck.setOnClickListener(this);
        soundChangeCheck.setOnClickListener(this);
        soundEndCheck.setOnClickListener(this);
        soundMidpointCheck.setOnClickListener(this);
        vibCountdownCheck.setOnClickListener(this);
        vibChangeCheck.setOnClickListener(this);
        vibFinishCheck.setOnClickListener(this);
        vibrateMidpointCheck.setOnClickListener(this);
        notifExpanderPanel.setOnClickListener(this);
        skipToIntervalPanel.setOnClickListener(this);
        skipToIntervalCheck.setOnClickListener(this);
        shareEndPanel.setOnClickListener(this);
        shareEndCheck.setOnClickListener(this);
        ttsSourcePanel.setOnClickListener(this);
        // reset panel
        resetPanel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v){
                resetTextCustomizations();
                return true;
            }
        });
        // privacy
        privacyPolicyPanel = getView().findViewById(R.id.pnl_privacy_policy);
        // These panels are looked up after the main listener list but are wired the same way.
        // applyTheme also paints them, so findViews must finish before applyTheme runs.
        privacyPolicyPanel.setOnClickListener(this);
        // midpoint
        midpointCushionPanel = getView().findViewById(R.id.pnl_midpoint_cushion);
        midpointCushionPanel.setOnClickListener(this);

        // audio
        audioStreamPanel = getView().findViewById(R.id.pnl_audio_stream);
        audioStreamPanel.setOnClickListener(this);
        // visual
        visualExpanderPanel = getView().findViewById(R.id.pnl_expndr_visual);
        visualExpanderPanel.setOnClickListener(this);
        visualStatusIcon = getView().findViewById(R.id.expndr_status_icon_visual);
        visualHolder = getView().findViewById(R.id.hldr_visual);
        visualNextPanel = getView().findViewById(R.id.pnl_visual_next);
        visualNextPanel.setOnClickListener(this);
        visualNextCheck = getView().findViewById(R.id.chkbx_visual_next);
        visualNextCheck.setOnClickListener(this);

    }

    private void showToast(String toastMessage, int durationCode){
        // Shows the toast in the centre of the screen. durationCode is passed straight to
        // Toast.makeText, so callers pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(getContext(), toastMessage, durationCode);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private boolean isCustomized(){
        // Returns true when any of eight flags is set: custom size or custom font, for the name or
        // for the time, at index 1 or index 2. When all eight are false there is nothing to reset,
        // and the reset row is hidden.
        return (settingsPrefs.isCustomSizeName(1) ||
                settingsPrefs.isCustomSizeName(2) ||
                settingsPrefs.isCustomSizeTime(1) ||
                settingsPrefs.isCustomSizeTime(2) ||
                settingsPrefs.isCustomFontName(1) ||
                settingsPrefs.isCustomFontName(2) ||
                settingsPrefs.isCustomFontTime(1) ||
                settingsPrefs.isCustomFontTime(2));
    }

    private void updateResetVisibility(){
        // Keeps the reset row visible only while isCustomized finds something to undo. applyTheme
        // calls this each time the screen is painted.
        if (isCustomized()){
            resetPanel.setVisibility(View.VISIBLE);
        } else {
            resetPanel.setVisibility(View.GONE);
        }
    }

    private void resetTextCustomizations(){
        // clear name
        settingsPrefs.setCustomSizeNameEnabled(false, 1);
        settingsPrefs.setCustomSizeNameEnabled(false, 2);
        // clear interval time
        settingsPrefs.setCustomSizeTimeEnabled(false, 1);
        settingsPrefs.setCustomSizeTimeEnabled(false, 2);
        // reset size to proper defaults
        settingsPrefs.setCustomSizeName(1, 32f);
        settingsPrefs.setCustomSizeName(2, 32f);
        settingsPrefs.setCustomSizeTime(
                1, getResources().
                        getDimension(R.dimen.cda_interval_time_txt_ht), 1);
        settingsPrefs.setCustomSizeTime(
                1, getResources().
                        getDimension(R.dimen.cda_interval_time_txt_ht), 2);
        settingsPrefs.setCustomSizeTime(
                1, getResources().
                        getDimension(R.dimen.cda_interval_time_txt_ht), 3);
        settingsPrefs.setCustomSizeTime(
                2, getResources().
                        getDimension(R.dimen.cda_interval_time_txt_ht), 1);
        settingsPrefs.setCustomSizeTime(
                2, getResources().
                        getDimension(R.dimen.cda_interval_time_txt_ht), 2);
        settingsPrefs.setCustomSizeTime(
                2, getResources().
                        getDimension(R.dimen.cda_interval_time_txt_ht), 3);
        // reset name and time fonts
        settingsPrefs.setCustomFontName(false, 1);
        settingsPrefs.setCustomFontName(false, 2);
        settingsPrefs.setCustomFontTime(false, 1);
        settingsPrefs.setCustomFontTime(false, 2);

        // confirm via toast
        showToast(getString(R.string.toast_reset_confirmation), Toast.LENGTH_LONG);
        // The row is hidden here directly because every flag was just cleared, and the list
        // becomes shorter as a result.
        resetPanel.setVisibility(View.GONE);

        // call back to shrink layout
        settingsListener.onLayoutChanged();
    }

    // restart speech on the main activity
    private void restartSpeech(){
        ((ActivityMain)getActivity()).shutdownSpeech();
        ((ActivityMain)getActivity()).startSpeech();
    }

    // reset default values to the application defaults
    private void reloadDefaults(){
        // wipe default values and load application defaults
        settingsPrefs.clearSettings();
        // update labels
        defaultNameSubText.setText(settingsPrefs.getDefaultName(-1));
        // After clearSettings, every default row is refreshed from settingsPrefs, so the screen
        // shows whatever the store now returns. Setting the colour spinner's selection can fire
        // its listener, which only writes the same position back.
        defaultTimeSubText.setText(formatTime(settingsPrefs.getDefaultTime()));
        intervalColorSpinner.setSelection(settingsPrefs.getDefaultColor());
        defaultRepsCheck.setChecked(settingsPrefs.isDefaultReps());
        defaultMidpointCheck.setChecked(settingsPrefs.isDefaultMidpoint());
    }

    /**
     * Reads the page theme once. It paints every section heading with the theme's accent colour
     * and every row with the theme's panel background, so a new row added to findViews stays
     * unstyled unless it is also added here. It also refreshes the default name and time labels,
     * shows the notification expander, and ends by calling updateResetVisibility and
     * updateTtsSourceLabel.
     */
    private void applyTheme(){
        // set defaults
        defaultNameSubText.setText(settingsPrefs.getDefaultName(-1));
        defaultTimeSubText.setText(formatTime(settingsPrefs.getDefaultTime()));

        // set resources based on theme
        int currentTheme = settingsPrefs.getPageColor(0);
        // getColor turns the colour resource id returned by themeResolver into an ARGB value. The
        // same id is looked up once for each heading.
        settingsCategory1.setTextColor(getResources().getColor(themeResolver.getAccentColor(currentTheme)));
        settingsCategory2.setTextColor(getResources().getColor(themeResolver.getAccentColor(currentTheme)));
        settingsCategory3.setTextColor(getResources().getColor(themeResolver.getAccentColor(currentTheme)));
        shareEndCategory.setTextColor(getResources().getColor(themeResolver.getAccentColor(currentTheme)));
        customEditingText.setTextColor(getResources().getColor(themeResolver.getAccentColor(currentTheme)));
        aboutText.setTextColor(getResources().getColor(themeResolver.getAccentColor(currentTheme)));
        themePanel.setBackgroundResource(
                themeResolver.getPanelPrimaryBackground(currentTheme));
        // reset
        resetPanel.setBackgroundResource(
                themeResolver.getPanelPrimaryBackground(currentTheme));
        // screen keep on
        keepScreenOnPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // default values
        defaultValuesExpanderPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        defaultNamePanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        defaultTimePanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        defaultColorPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        defaultRepsPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        defaultMidpointPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        defaultResetPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));

        // swipe over delete
        swipeDeletePanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        longPressCopyPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // notification controls
        notifControlsPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // annotate edits
        annEditsPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // remove extra zeros
        removeZerosPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // speech source
        ttsSourcePanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // speech
        ttsExpanderPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        ttsCountdownPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        ttsChangePanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        ttsFinishPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        ttsRoundsPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        ttsMidpointPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        annNextPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // sound
        soundExpanderPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        soundCountdownPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        soundChangePanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        soundEndPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        soundMidpointPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // vibrate
        vibrationsExpanderPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        vibrateCountdownPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        vibrateChangePanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        vibrateFinishPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        vibrateMidpointPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // notification
        notifExpanderPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        skipToIntervalPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // The notification expander is shown on every paint, whatever the API level. Only the
        // controls panel depends on API 33, in updateNotificationPanel.
        notifExpanderPanel.setVisibility(View.VISIBLE);
        // share end cycle
        shareEndPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        privacyPolicyPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // midpoint
        midpointCushionPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // audio
        audioStreamPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        // visual
        visualExpanderPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));
        visualNextPanel.setBackgroundResource(themeResolver.getPanelPrimaryBackground(currentTheme));

        updateResetVisibility();
        updateTtsSourceLabel();
    }

    /**
     * Shows where speech comes from, based on getLangSource. A value of -1 shows a question mark,
     * 0 shows the third entry of tts_source_options, 1 shows the first entry and 2 shows the
     * second. For sources 1 and 2, a voice name and locale are added when the activity's speech
     * helper has a selected voice; for example, source 2 with a voice shows the second option, a
     * colon, the voice name and the voice's locale in brackets. Any other value leaves the label
     * unchanged. The array needs at least three entries.
     */
    public void updateTtsSourceLabel(){
        String[] options =
                getActivity().getResources().getStringArray(R.array.tts_source_options);
        if (settingsPrefs.getLangSource() == -1){
            ttsSourceText.setText("?");
        } else if (settingsPrefs.getLangSource() == 1){
            // Source 1 shows the device's default locale from Locale.getDefault. Source 2, below,
            // asks the helper for the voice's own locale instead.
            if (((ActivityMain)getActivity()).getSpeechHelper() != null &&
                    ((ActivityMain)getActivity()).getSpeechHelper().getSelectedVoice() != null){
                ttsSourceText.setText(options[0] + ": " +
                        ((ActivityMain)getActivity()).getSpeechHelper().getVoiceName() +
                        " (" + Locale.getDefault().toString() + ")");
            } else {
                ttsSourceText.setText(options[0]);
            }
        } else if (settingsPrefs.getLangSource() == 2){
            if (((ActivityMain)getActivity()).getSpeechHelper() != null &&
                    ((ActivityMain)getActivity()).getSpeechHelper().getSelectedVoice() != null){
                ttsSourceText.setText(options[1] + ": " +
                    ((ActivityMain)getActivity()).getSpeechHelper().getVoiceName() +
                    " (" + ((ActivityMain)getActivity()).getSpeechHelper().getVoiceLocale() + ")");
            } else {
                ttsSourceText.setText(options[1]);
            }
        } else if (settingsPrefs.getLangSource() == 0){
            ttsSourceText.setText(options[2]);
        }
    }

    // store the state of a clicked check box
    private void onToggleChecked(View v){
        // Called only from the final else branch in onClick. The box has already toggled by then,
        // so isChecked is its new state. Each box maps to one store call, and the numbered keys
        // match the ones read in syncCheckBoxes and updateVibrationSection. A view that matches no
        // branch is cast and then ignored, but it must still be a CheckBox, or the cast throws
        // ClassCastException.
        CheckBox check = (CheckBox) v;
        boolean isChecked = check.isChecked();
        if (v == keepScreenOnCheck){
            settingsPrefs.setSettingCheck(1, isChecked);
        } else if (v == defaultRepsCheck){
            settingsPrefs.setDefaultReps(isChecked);
        } else if (v == defaultMidpointCheck){
            settingsPrefs.setDefaultMidpoint(isChecked);
        } else if (v == swipeDeleteCheck){
            settingsPrefs.setSwipeable(isChecked);
        } else if (v == longPressCopyCheck){
            settingsPrefs.setCopyable(isChecked);
        } else if (v == annEditsCheck){
            settingsPrefs.setAnnounceEdits(isChecked);
            // force TTS refresh if not unchecking
            if (annEditsCheck.isChecked()){
                restartSpeech();
            }
        } else if (v == removeZerosCheck){
            settingsPrefs.setRemoveZeros(isChecked);
        } else if (v == ttsCountdownCheck){
            settingsPrefs.setSettingCheck(2, isChecked);
        } else if (v == ttsIntervalChangeCheck){
            settingsPrefs.setSettingCheck(3, isChecked);
        } else if (v == ttsFinishCheck){
            settingsPrefs.setSettingCheck(4, isChecked);
        } else if (v == ttsMidpointCheck){
            settingsPrefs.setMidpointTts(isChecked);
        } else if (v == notifControlsCheck){
            // Nothing is stored for this box, because its state mirrors the permission. Ticking it
            // without the permission asks the system, and onRequestPermissionsResult sets the box
            // once the user answers. Ticking it while the permission is already held does nothing
            // more. Unticking it shows an alert with the message to_syst_notif_sett_body_2, and
            // onResume later sets the box back from the real permission state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if (isChecked){
                    // need to request permission
                    if (!notifPermGranted){
                        requestPermissions(
                                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                12
                        );
                    }
                } else {
                    showAlert(R.string.to_syst_notif_sett_body_2);
                }
            }
        } else if (v == annNextCheck){
            settingsPrefs.setAnnounceNext(isChecked);
        } else if (v == soundCountdownCheck){
            settingsPrefs.setCountdownBeepOn(isChecked);
        } else if (v == soundChangeCheck){
            settingsPrefs.setChangeBeepOn(isChecked);
        } else if (v == soundEndCheck){
            settingsPrefs.setEndBeep(isChecked);
        } else if (v == soundMidpointCheck){
            settingsPrefs.setMidpointSound(isChecked);
        } else if (v == vibCountdownCheck){
            settingsPrefs.setSettingCheck(6, isChecked);
        } else if (v == vibChangeCheck){
            settingsPrefs.setSettingCheck(7, isChecked);
        } else if (v == vibFinishCheck){
            settingsPrefs.setSettingCheck(8, isChecked);
        } else if (v == vibrateMidpointCheck){
            settingsPrefs.setMidpointVibrate(isChecked);
        } else if (v == ttsRoundsCheck){
            settingsPrefs.setSettingCheck(9, isChecked);
        } else if (v == skipToIntervalCheck){
            settingsPrefs.setSettingCheck(11, isChecked);
        } else if (v == shareEndCheck){
            settingsPrefs.setShareEnd(isChecked);
        } else if (v == visualNextCheck){
            settingsPrefs.setShowNextInterval(isChecked);
        }

    }

    private long totalSeconds(String h, String m, String s){
        // Empty fields count as zero, and each non-empty field is converted by toSeconds and added
        // to the total. For "0", "2" and "5" the result is 0 + 120 + 5 = 125. A null argument
        // throws a NullPointerException at equals, before any parsing.
        long total = 0;
        if (!h.equals("")){
            total = total + toSeconds("hours", h);
        }
        if (!m.equals("")){
            total = total + toSeconds("minutes", m);
        }
        if (!s.equals("")){
            total = total + toSeconds("seconds", s);
        }
        return total;
    }

    // calculate seconds from given time data
    private long toSeconds(String timeType, String stringVal){
        // Any timeType other than hours or minutes is treated as seconds. Long.parseLong accepts a
        // leading minus sign, so a negative field reduces the total instead of adding to it.
        if (timeType.equals("hours")){
            return Long.parseLong(stringVal) * 3600;
        } else if (timeType.equals("minutes")){
            return Long.parseLong(stringVal) * 60;
        } else {
            return Long.parseLong(stringVal);
        }
    }

    // number formatting
    private String formatTime(long ttlSeconds) {
        // Splits a total number of seconds into hours, minutes and seconds. For 3725 that gives 1
        // hour, (3725 - 3600) / 60 = 2 minutes and (3725 - 120) % 60 = 5 seconds, shown as
        // 01:02:05. %02d pads to at least two digits but never cuts, so 100 hours prints as 100.
        // String.format uses the default locale, which decides which digit characters appear.
        long hours = (ttlSeconds / 3600);
        long minutes = ((ttlSeconds - (hours * 3600)) / 60);
        // Only the minutes are subtracted before the remainder is taken. Because hours * 3600 is a
        // multiple of 60, % 60 still gives the same seconds as subtracting both.
        long seconds = ((ttlSeconds - (minutes * 60)) % 60);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void registerBackCallback() {
        // The callback is enabled when created and is registered with this fragment as its
        // lifecycle owner. The dispatcher therefore calls it only while the fragment is at least
        // started, and removes it when the fragment is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // back press callback to MainActivity
                backPressListener.onSettingsBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    private int audioStreamIndex(){
        // Maps the stored AudioManager stream to a spinner position, the reverse of the mapping in
        // the listener in setupAudioSpinner. Alarm gives position 1, notification gives 2, and
        // music or any other stored stream gives 0.
        int stream = settingsPrefs.getAudioStream();
        if (stream == AudioManager.STREAM_ALARM){
            return 1;
        } else if (stream == AudioManager.STREAM_NOTIFICATION){
            return 2;
        } else {
            return 0;
        }
    }

    private void setupAudioSpinner(){
        // The selection is set before the listener is attached. The spinner can still report that
        // position when it is first laid out; in that case a stored stream other than alarm or
        // notification is written back as STREAM_MUSIC.
        audioStreamSpinner = getView().findViewById(R.id.spinner_audio_stream);
        AudioStreamAdapter audioStreamAdapter = new AudioStreamAdapter(getActivity(),
                R.layout.infl_row_audio_stream,  ThemeLists.notificationIcons());
        audioStreamSpinner.setAdapter(audioStreamAdapter);
        audioStreamSpinner.setSelection(audioStreamIndex());
        audioStreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions outside 0 to 2 store nothing. The adapter's list must keep the music,
                // alarm, notification order that audioStreamIndex assumes.
                if (position == 0){
                    settingsPrefs.setAudioStream(AudioManager.STREAM_MUSIC);
                } else if (position == 1){
                    settingsPrefs.setAudioStream(AudioManager.STREAM_ALARM);
                } else if (position == 2){
                    settingsPrefs.setAudioStream(AudioManager.STREAM_NOTIFICATION);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupMidpointSpinner(){
        // The stored cushion value is used directly as the spinner position, and each selection
        // stores its position. The option list from ThemeLists.midpointCushionOptions therefore
        // defines what each stored number stands for.
        midpointCushionSpinner = getView().findViewById(R.id.spinner_midpoint_cushion);
        TextSpinnerAdapter cushionAdapter = new TextSpinnerAdapter(getActivity(),
                R.layout.infl_row_text, ThemeLists.midpointCushionOptions());
        midpointCushionSpinner.setAdapter(cushionAdapter);
        midpointCushionSpinner.setSelection(settingsPrefs.getMidpointCushion());
        midpointCushionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                settingsPrefs.setMidpointCushion(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupThemeSpinner(){
        // custom arrayAdapter
        selectedTheme = settingsPrefs.getPageColor(0);
        themeSpinner = getView().findViewById(R.id.spin_theme_selector);
        ThemeColorAdapter themeColorAdapter = new ThemeColorAdapter(
                getContext(), R.layout.infl_row_theme);
        // bind
        themeSpinner.setAdapter(themeColorAdapter);
        // set default for current selection
        themeSpinner.setSelection(settingsPrefs.getPageColor(0) - 1);
        // change theme
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A theme number is the spinner position plus one, so position 0 stores theme 1.
            // Selecting the theme already in use, including the report made when the spinner first
            // shows its selection, stores nothing and does not call onThemeChanged. selectedTheme
            // is not updated here, so each comparison is against the theme that was read when the
            // spinner was built.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selected = position + 1;
                if (selected != selectedTheme){
                    settingsPrefs.setPageColor(0, selected);
                    settingsListener.onThemeChanged();
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setupColorSpinner(){
        // custom arrayAdapter
        intervalColorSpinner = getView().findViewById(R.id.spinner_interval_color);
        // The stored default colour is used as the position in the single-mode colour list, and
        // each selection writes its position back. The list order from ThemeLists.colorChoices
        // therefore decides which colour a stored number selects.
        ColorSpinnerAdapter colorSpinnerAdapter = new ColorSpinnerAdapter(
                getActivity(), R.layout.infl_row_interval_color,
                ThemeLists.colorChoices(getActivity(), ColorSpinnerAdapter.MODE_SINGLE),
                ColorSpinnerAdapter.MODE_SINGLE);
        // bind
        intervalColorSpinner.setAdapter(colorSpinnerAdapter);
        // set default for current selection
        intervalColorSpinner.setSelection(settingsPrefs.getDefaultColor());
        // change color
        intervalColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settingsPrefs.setDefaultColor(position);
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void updateNotificationPanel(){
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) onward. Older
        // devices hide the row and leave notifPermGranted unchanged. On newer devices the flag is
        // refreshed from ContextCompat.checkSelfPermission each time this runs, so changes made in
        // the system settings are picked up when the screen resumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            notifControlsPanel.setVisibility(View.VISIBLE);
            // configure based on notification permissions
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED){
                // permission is not granted
                notifPermGranted = false;
            } else {
                notifPermGranted = true;
            }
        } else {
            notifControlsPanel.setVisibility(View.GONE);
        }
    }

    private void updateVibrationSection(){
        // check vibration capability of device
        if (deviceHasVibrator) {
            // With a vibrator, the boxes are enabled and loaded from keys 6, 7 and 8 and from the
            // midpoint flag. These are the same keys that onToggleChecked writes for these boxes.
            vibrateIcon.setImageResource(R.drawable.ic_action_vibrate_on_gray);
            vibrationsPrimaryText.setTextColor(
                    getResources().getColor(R.color.black));
            vibCountdownCheck.setEnabled(true);
            vibChangeCheck.setEnabled(true);
            vibFinishCheck.setEnabled(true);
            vibrateMidpointCheck.setEnabled(true);
            vibCountdownCheck.setChecked(settingsPrefs.getSettingCheck(
                    6, false));
            vibChangeCheck.setChecked(settingsPrefs.getSettingCheck(
                    7, false));
            vibFinishCheck.setChecked(settingsPrefs.getSettingCheck(
                    8, false));
            vibrateMidpointCheck.setChecked(settingsPrefs.isMidpointVibrate());
        } else {
            // Without a vibrator, the boxes are disabled and all four stored vibration options are
            // written as false. The check boxes themselves keep whatever checked state they had
            // before.
            vibrateIcon.setImageResource(R.drawable.ic_vibrate_on_disabled);
            vibrationsPrimaryText.setTextColor(
                    getResources().getColor(R.color.txt_disabled_light));
            // disable vibe
            vibCountdownCheck.setEnabled(false);
            vibChangeCheck.setEnabled(false);
            vibFinishCheck.setEnabled(false);
            vibrateMidpointCheck.setEnabled(false);
            settingsPrefs.setSettingCheck(
                    6, false);
            settingsPrefs.setSettingCheck(
                    7, false);
            settingsPrefs.setSettingCheck(
                    8, false);
            settingsPrefs.setMidpointVibrate(false);
        }
    }

    // PERMISSIONS

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults){
        // 12 is the request code passed to requestPermissions in onToggleChecked; the two must match.
        if (requestCode == 12){
            // result of the POST_NOTIFICATIONS request
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted (aka 0)
                notifPermGranted = true;
            } else {
                // An empty grantResults array, which the system reports when the request is
                // interrupted, is treated the same as a denial.
                notifPermGranted = false;
                // increment count on permission attempts
                notifPermAttempts = notifPermAttempts + 1;
                // This counts denials, not requests. The count is saved in onSaveInstanceState, so
                // it survives recreation. From the third denial onward, every further denial also
                // shows the alert, because the count keeps growing and the test is >= 3.
                if (notifPermAttempts >= 3) {
                    // show dialog pointing to the system notification settings
                    showAlert(R.string.to_syst_notif_sett_body_1);
                }
            }
            // mark or unmark checkbox
            notifControlsCheck.setChecked(notifPermGranted);
        }
        // Passed on to the superclass for every request code, including 12.
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

    // DIALOGS

    private void showAlert(int msgId){
        // Builds a yes/no alert titled to_syst_notif_sett with the given message; the two callers
        // pass different message ids. The alert is shown through the parent fragment manager under
        // a fixed tag.
        String title = getString(R.string.to_syst_notif_sett);
        String msg = getString(msgId);
        String negBtn = getString(R.string.no);
        String posBtn = getString(R.string.yes);
        DialogFragment dialog = new DefaultAlertDialogFragment(
                getActivity(), null, 6, title, msg, negBtn, posBtn);
        dialog.show(getParentFragmentManager(), "DialogAlertDefault");
    }

    // TOPLEVEL OVERRIDES

    @Override
    public void onResume(){
        // update section of page
        updateNotificationPanel();
        // Must run after updateNotificationPanel, which refreshes the flag this method reads.
        // Together they correct the box each time the screen returns, whether it was unticked in
        // onToggleChecked or the permission was changed in the system settings.
        syncNotifCheckBox();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // save state
        savedInstanceState.putBoolean("isTTSExpanded", ttsExpanded);
        // These key strings, including their spellings, must match the ones read in onCreate
        // exactly. A key that does not match quietly restores false or 0.
        savedInstanceState.putBoolean("isVibrationsExpanded", vibrationsExpanded);
        savedInstanceState.putBoolean("isSoundExpanded", soundExpanded);
        savedInstanceState.putBoolean("isNotifExpanded", notifExpanded);
        savedInstanceState.putBoolean("isDfltVExpanded", defaultValuesExpanded);
        savedInstanceState.putBoolean("isVisualExpnded", visualExpanded);
        savedInstanceState.putInt("iAttmptNotifPerm", notifPermAttempts);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // check vibration capability
        vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Read before updateVibrationSection and before any click on the vibration expander, since
        // both depend on it.
        deviceHasVibrator = vibrator.hasVibrator();
        // set widget references
        findViews();
        // The order matters. Views must be found before any syncing, theming or expanding.
        // syncCheckBoxes runs before updateVibrationSection, which sets the vibration boxes that
        // syncCheckBoxes leaves alone.
        syncCheckBoxes();
        // paint layout
        applyTheme();
        // config vibration UI
        updateVibrationSection();
        // The expander flags were already restored from the bundle in onCreate. This block only
        // reopens the matching holders and swaps their arrow icons. Closed sections are left as
        // the freshly inflated layout has them.
        if (savedInstanceState != null){
            // FLAGS
            if (ttsExpanded) {
                ttsHolder.setVisibility(View.VISIBLE);
                ttsExpanderStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            }
            if (vibrationsExpanded) {
                vibrationsHolder.setVisibility(View.VISIBLE);
                vibrationsStatusIcon.setImageResource(R.drawable.ic_action_navigation_expand_less);
            }
            if (soundExpanded) {
                soundHolder.setVisibility(View.VISIBLE);
                soundDropdownArrow.setImageResource(R.drawable.ic_action_navigation_expand_less);
            }
            if (notifExpanded) {
                notifHolder.setVisibility(View.VISIBLE);
                notifStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            }
            if (defaultValuesExpanded) {
                defaultValuesHolder.setVisibility(View.VISIBLE);
                defaultValuesStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            }
            if (visualExpanded){
                visualHolder.setVisibility(View.VISIBLE);
                visualStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back callback is registered first and stays tied to this fragment's lifecycle.
        // settingsPrefs and themeResolver are created here, before any view exists, because
        // findViews, the spinner setups and applyTheme all read them.
        registerBackCallback();
        settingsPrefs = new AppPreferences(getContext());
        themeResolver = new ThemeResources(getContext());
        // Restores the expander flags and the denial count saved in onSaveInstanceState. On a
        // fresh start they keep their field defaults of false and 0.
        if (savedInstanceState != null){
            // restore state
            ttsExpanded = savedInstanceState.getBoolean("isTTSExpanded");
            vibrationsExpanded = savedInstanceState.getBoolean("isVibrationsExpanded");
            soundExpanded = savedInstanceState.getBoolean("isSoundExpanded");
            notifExpanded = savedInstanceState.getBoolean("isNotifExpanded");
            defaultValuesExpanded = savedInstanceState.getBoolean("isDfltVExpanded");
            visualExpanded = savedInstanceState.getBoolean("isVisualExpnded");
            notifPermAttempts = savedInstanceState.getInt("iAttmptNotifPerm");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // settingsListener is set only when the host is ActivityMain, which is then cast to
        // SettingsListener. The fragment also casts getActivity() to ActivityMain for speech, so
        // it needs ActivityMain as its host.
        if (context instanceof ActivityMain) {
            // interval callbacks
            settingsListener = (SettingsListener) context;
        }
        // Optional: when the host does not implement BackPressListener, backPressListener stays
        // null.
        if (context instanceof BackPressListener){
            backPressListener = (BackPressListener)context;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_area_settings, container, false);
    }

    // CLICK LISTENER FOR LIST ITEMS

    @Override
    public void onClick(View v){
        // Each branch is chosen by comparing the clicked view with the stored view fields. Rows
        // pass the tap to their check box or spinner with performClick. Expander rows flip a flag,
        // show or hide a holder, swap the arrow icon and call onLayoutChanged. Any view not listed
        // is treated as a check box and stored through onToggleChecked.
        if (v == themePanel){
            // A row that holds a spinner opens that spinner's dropdown when tapped, so the whole
            // row works as the spinner's control.
            themeSpinner.performClick();
        } else if (v == keepScreenOnPanel){
            keepScreenOnCheck.performClick();
        } else if (v == defaultValuesExpanderPanel) {
            // Each expander branch follows the same pattern. The flag is flipped in the same step
            // as the holder visibility and arrow icon, so the value saved in onSaveInstanceState
            // matches what is on screen.
            if (defaultValuesExpanded) {
                defaultValuesExpanded = false;
                defaultValuesHolder.setVisibility(View.GONE);
                defaultValuesStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_more);
            } else {
                defaultValuesExpanded = true;
                defaultValuesHolder.setVisibility(View.VISIBLE);
                defaultValuesStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            }
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == defaultNamePanel) {
            // edit default name
            DialogFragment dialog = new TimerNameDialogFragment();
            // pass item id
            Bundle b = new Bundle();
            // Uses -1 under listIdKey, the same id that is passed to getDefaultName when the
            // labels are filled in. The dialog is shown with the activity's fragment manager, not
            // the parent fragment manager that showAlert uses.
            b.putInt(ThemeLists.listIdKey, -1);
            dialog.setArguments(b);
            dialog.show(requireActivity().getSupportFragmentManager(), "DialogEditIntervalName");
        } else if (v == defaultTimePanel) {
            // edit default time
            DialogFragment dialog = new IntervalTimeDialogFragment();
            // pass item id
            Bundle b = new Bundle();
            b.putInt(ThemeLists.listIdKey, -1);
            dialog.setArguments(b);
            dialog.show(requireActivity().getSupportFragmentManager(), "DialogEditIntervalTime");
        } else if (v == defaultColorPanel){
            intervalColorSpinner.performClick();
        } else if (v == defaultRepsPanel){
            defaultRepsCheck.performClick();
        } else if (v == defaultMidpointPanel){
            defaultMidpointCheck.performClick();
        } else if (v == defaultResetPanel){
            showToast(getActivity().getString(R.string.longpress_to_reset), Toast.LENGTH_SHORT);
        } else if (v == swipeDeletePanel){
            swipeDeleteCheck.performClick();
        } else if (v == longPressCopyPanel){
            longPressCopyCheck.performClick();
        } else if (v == notifControlsPanel){
            notifControlsCheck.performClick();
        } else if (v == annEditsPanel){
            annEditsCheck.performClick();
        } else if (v == removeZerosPanel){
            removeZerosCheck.performClick();
        } else if (v == ttsExpanderPanel) {
            if (!ttsExpanded) {
                ttsExpanded = true;
                ttsHolder.setVisibility(View.VISIBLE);
                ttsExpanderStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            } else {
                ttsExpanded = false;
                ttsHolder.setVisibility(View.GONE);
                ttsExpanderStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_more);
            }
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == ttsCountdownPanel){
            ttsCountdownCheck.performClick();
        } else if (v == ttsChangePanel){
            ttsIntervalChangeCheck.performClick();
        } else if (v == ttsMidpointPanel){
            ttsMidpointCheck.performClick();
        } else if (v == annNextPanel){
            annNextCheck.performClick();
        } else if (v == ttsFinishPanel){
            ttsFinishCheck.performClick();
        } else if (v == ttsRoundsPanel){
            ttsRoundsCheck.performClick();
        } else if (v == soundExpanderPanel) {
            if (!soundExpanded) {
                soundExpanded = true;
                soundHolder.setVisibility(View.VISIBLE);
                soundDropdownArrow.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            } else {
                soundExpanded = false;
                soundHolder.setVisibility(View.GONE);
                soundDropdownArrow.setImageResource(
                        R.drawable.ic_action_navigation_expand_more);
            }
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == soundCountdownPanel){
            soundCountdownCheck.performClick();
        } else if (v == soundChangePanel){
            soundChangeCheck.performClick();
        } else if (v == soundEndPanel){
            soundEndCheck.performClick();
        } else if (v == soundMidpointPanel){
            soundMidpointCheck.performClick();
        } else if (v == vibrationsExpanderPanel) {
            // Without a vibrator, the section never opens and a toast explains why, but
            // onLayoutChanged is still called.
            if (deviceHasVibrator){
                if (!vibrationsExpanded) {
                    vibrationsExpanded = true;
                    vibrationsHolder.setVisibility(View.VISIBLE);
                    vibrationsStatusIcon.setImageResource(R.drawable.ic_action_navigation_expand_less);
                } else {
                    vibrationsExpanded = false;
                    vibrationsHolder.setVisibility(View.GONE);
                    vibrationsStatusIcon.setImageResource(R.drawable.ic_action_navigation_expand_more);
                }

            } else {
                showToast(getString(R.string.vibrator_undetected), Toast.LENGTH_SHORT);
            }
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == vibrateCountdownPanel){
            vibCountdownCheck.performClick();
        } else if (v == vibrateChangePanel){
            vibChangeCheck.performClick();
        } else if (v == vibrateFinishPanel){
            vibFinishCheck.performClick();
        } else if (v == vibrateMidpointPanel){
            vibrateMidpointCheck.performClick();
        } else if (v == reservedPanel){
            // nothing to do
        } else if (v == notifExpanderPanel) {
            if (!notifExpanded) {
                notifExpanded = true;
                notifHolder.setVisibility(View.VISIBLE);
                notifStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            } else {
                notifExpanded = false;
                notifHolder.setVisibility(View.GONE);
                notifStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_more);
            }
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == skipToIntervalPanel){
            skipToIntervalCheck.performClick();
        } else if (v == resetPanel){
            // Same as the default-values reset: a plain tap only shows a hint, and
            // resetTextCustomizations runs only on long press.
            showToast(getString(R.string.longpress_to_reset), Toast.LENGTH_SHORT);
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == ttsSourcePanel){
            ((ActivityMain)getActivity()).initSpeech();
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == shareEndPanel){
            shareEndCheck.performClick();
        } else if (v == privacyPolicyPanel){
            openPrivacyPolicy();
        } else if (v == midpointCushionPanel){
            midpointCushionSpinner.performClick();
        } else if (v == audioStreamPanel){
            audioStreamSpinner.performClick();
        } else if (v == visualExpanderPanel){
            if (!visualExpanded) {
                visualExpanded = true;
                visualHolder.setVisibility(View.VISIBLE);
                visualStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_less);
            } else {
                visualExpanded = false;
                visualHolder.setVisibility(View.GONE);
                visualStatusIcon.setImageResource(
                        R.drawable.ic_action_navigation_expand_more);
            }
            // change layout
            settingsListener.onLayoutChanged();
        } else if (v == visualNextPanel){
            visualNextCheck.performClick();
        } else {
            // Reached by every check box, because each was given this listener and none has its
            // own branch. The host is told through onLayoutChanged after every toggle that is
            // stored.
            onToggleChecked(v);
            // change layout
            settingsListener.onLayoutChanged();
        }
    }

}

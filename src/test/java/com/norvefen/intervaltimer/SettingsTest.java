/*
 * Robolectric tests that drive the settings page of ActivityMain through its views and dialogs,
 * then check what landed in AppPreferences and what side effects followed: activity recreation,
 * TextToSpeech instances, toasts and started intents. Each test calls openSettings first, which
 * fills the controller and main fields. The view, click and dialog helpers all read main, so they
 * fail before that call. Whenever the activity is recreated, main must be reloaded from controller
 * before any further lookup. Dialogs are reached through their DialogFragment tags, and every
 * click is followed by AppTestSupport.idle() before anything is asserted.
 */
package com.norvefen.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ThemeResources;

/**
 * The settings area from the drawer's "settings" panel, and the speech source behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {
    /**
     * Kept so tests can call recreate() and fetch the replacement activity after a theme change or
     * a forced rebuild.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    /**
     * Several tests write values here before openSettings, and every test reads results back from
     * it after clicks.
     */
    private final AppPreferences prefs = AppTestSupport.prefs();

    /**
     * Must run before any helper that reads main; it starts the activity and opens the settings
     * panel from the drawer.
     */
    private void openSettings() {
        controller = AppTestSupport.startMain();
        main = controller.get();
        click(R.id.nav_panel_settings);
    }

    /**
     * Idles after the click so that any work queued by the click is finished before the next
     * assertion.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /**
     * The caller's target type picks T; because of erasure, a mismatched type fails at the
     * caller's assignment rather than inside this method.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) main.findViewById(id);
    }

    private String label(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Fails the test, with the tag as the message, when no fragment carries that tag; otherwise
     * returns the fragment's dialog for view lookups.
     */
    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    /**
     * Looks the dialog up again by tag on each call, so it always acts on the fragment that
     * currently holds that tag.
     */
    private void clickIn(String tag, int id) {
        dialog(tag).findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private String messageOf(String tag) {
        return ((TextView) dialog(tag).findViewById(R.id.txt_content_area)).getText().toString();
    }

    /**
     * With resolveRefs set to true, data holds the resolved colour itself rather than a reference
     * to it.
     */
    private int accentOf(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    /**
     * Spinner position 4 is stored as theme 5, and the change recreates the activity. After that,
     * controller.get() returns a new instance, which must be assigned to main before any view is
     * looked up. The settings area stays open, the speech source dialog's strip takes theme 5's
     * primary colour, and a separately built countdown activity gets the same accent.
     */
    @Test
    public void pickedThemeIsStoredAndTheAppComesBackInIt() {
        openSettings();
        ((Spinner) view(R.id.spin_theme_selector)).setSelection(4);
        AppTestSupport.idle();

        assertEquals(5, prefs.getPageColor(0));
        assertNotSame(main, controller.get());
        main = controller.get();
        int accent = main.getColor(R.color.accent_theme5);
        assertEquals(accent, accentOf(main));
        assertEquals(FragNavigationDrawer.NAV_SETTINGS, main.getCurrentAreaId());
        click(R.id.pnl_sett_select_tts_src);
        int strip = ((ColorDrawable) dialog("DialogLangSource").findViewById(R.id.top_strip).getBackground()).getColor();
        assertEquals(main.getColor(new ThemeResources(main).getPrimaryColor(5)), strip);
        // A fresh activity that is not ActivityMain shows the stored theme reaching other screens
        // too.
        assertEquals(accent, accentOf(Robolectric.buildActivity(ActivityCountdownArea.class).create().get()));
    }

    /**
     * Reads the stored value, clicks the panel, and expects the opposite value. The panel's
     * resource name is the failure message, so a failing row names its panel.
     */
    private void flips(int panelId, BooleanSupplier stored) {
        boolean before = stored.getAsBoolean();
        click(panelId);
        assertEquals(main.getResources().getResourceEntryName(panelId), !before, stored.getAsBoolean());
    }

    @Test
    public void everyCheckBoxPanelStoresItsOption() {
        openSettings();
        // All six sections are opened before any of their panels are clicked.
        for (int expander : new int[]{R.id.pnl_expndr_visual, R.id.pnl_expndr_default_values, R.id.tts_expander_panel,
                R.id.sett_pnl_expndr_sound, R.id.vibrations_expander_panel, R.id.pnl_expndr_notification}) {
            click(expander);
        }
        // For the numbered getSettingCheck keys, the second argument is the default read when
        // nothing is stored: keys 6 to 8 default to false, the others to true.
        flips(R.id.keep_screen_on_panel, () -> prefs.getSettingCheck(1, true));
        flips(R.id.pnl_visual_next, prefs::isShowNextInterval);
        flips(R.id.pnl_swipe_delete, prefs::isSwipeable);
        flips(R.id.pnl_long_press_copy, prefs::isCopyable);
        flips(R.id.settings_tts_on_countdown_panel, () -> prefs.getSettingCheck(2, true));
        flips(R.id.settings_tts_on_change_panel, () -> prefs.getSettingCheck(3, true));
        flips(R.id.settings_tts_on_finish_panel, () -> prefs.getSettingCheck(4, true));
        flips(R.id.sett_pnl_tts_rounds, () -> prefs.getSettingCheck(9, true));
        flips(R.id.settings_tts_midpoint_panel, prefs::isMidpointTts);
        flips(R.id.pnl_ann_next, prefs::isAnnounceNext);
        flips(R.id.pnl_ann_edits, prefs::isAnnounceEdits);
        flips(R.id.sett_pnl_remove_extra_zeros, prefs::isRemoveZeros);
        flips(R.id.sett_pnl_sound_countdown, prefs::isCountdownBeepOn);
        flips(R.id.sett_pnl_sound_change, prefs::isChangeBeepOn);
        flips(R.id.sett_pnl_sound_end, prefs::isEndBeepOn);
        flips(R.id.sett_pnl_sound_midpoint, prefs::isMidpointSound);
        flips(R.id.settings_vibration_on_countdown_panel, () -> prefs.getSettingCheck(6, false));
        flips(R.id.settings_vibrate_on_change_panel, () -> prefs.getSettingCheck(7, false));
        flips(R.id.settings_vibrate_on_finish_panel, () -> prefs.getSettingCheck(8, false));
        flips(R.id.settings_pnl_vibrate_midpoint, prefs::isMidpointVibrate);
        flips(R.id.pnl_notification_skip_to_interval, () -> prefs.getSettingCheck(11, true));
        flips(R.id.pnl_share_end, prefs::isShareEnd);

        // Back leads to the timers; a new settings page shows what was stored.
        main.onBackPressed();
        AppTestSupport.idle();
        // Back from settings lands on the timers area, so the click below builds a new settings
        // page.
        assertEquals(FragNavigationDrawer.NAV_TIMERS, main.getCurrentAreaId());
        click(R.id.nav_panel_settings);
        // The rebuilt page reads its check boxes back from the values the flips stored.
        assertFalse(((CheckBox) view(R.id.settings_check_box_1)).isChecked());
        assertTrue(((CheckBox) view(R.id.sett_check_box_sound_end)).isChecked());
        assertTrue(((CheckBox) view(R.id.settings_check_box_vibrate_midppoint)).isChecked());
    }

    /**
     * With the first setting, a new timer's total reads " 0:00", with a leading space. One click
     * on the remove-zeros panel switches the list to the full "00:00:00" form.
     */
    @Test
    public void removeExtraZerosShapesTheTimersList() {
        openSettings();
        click(R.id.nav_pnl_timers);
        click(R.id.fab_add);
        assertEquals(" 0:00", label(R.id.txt_global_time));

        click(R.id.nav_panel_settings);
        click(R.id.sett_pnl_remove_extra_zeros);
        click(R.id.nav_pnl_timers);
        assertEquals("00:00:00", label(R.id.txt_global_time));
    }

    /**
     * Drags rightward across the first row at half the card's height. For a width of 1000, x steps
     * through 50, 125, 333.3 and 750. The down event and the first move share x = 50, the moves
     * come at t+10 and the up at t+20, still at 750.
     */
    private void swipeFirstRow() {
        View list = view(R.id.rv_timer_list);
        float y = list.findViewById(R.id.crd_timer).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float w = list.getWidth();
        float[] xs = {w / 20, w / 8, w / 3, w * 3 / 4};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (float x : xs) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, xs[3], y, 0));
        AppTestSupport.idle();
    }

    /**
     * The long press copies a timer only while copying is enabled. The counts are checked after
     * the copy and again after the swipe.
     */
    private void copyThenSwipe(int afterCopy, int afterSwipe) {
        view(R.id.btn_overflow).performLongClick();
        AppTestSupport.idle();
        assertEquals(afterCopy, prefs.getTimerCount());
        swipeFirstRow();
        assertEquals(afterSwipe, prefs.getTimerCount());
    }

    @Test
    public void swipeToDeleteAndLongPressCopyFollowTheirBoxes() {
        openSettings();
        click(R.id.nav_pnl_timers);
        click(R.id.fab_add);
        // Both options on: the copy takes the count from 1 to 2, and the swipe deletes one,
        // leaving 1.
        copyThenSwipe(2, 1);

        click(R.id.nav_panel_settings);
        click(R.id.pnl_swipe_delete);
        click(R.id.pnl_long_press_copy);
        click(R.id.nav_pnl_timers);
        // After both boxes are flipped off, neither the long press nor the swipe changes the count
        // of 1.
        copyThenSwipe(1, 1);
    }

    /**
     * With source 2 stored, the first click creates no speech instance and the second click
     * creates one. After a successful init, opening the editor header speaks the current timer's
     * name. A third click turns announcing off, and the same header click then speaks nothing.
     */
    @Test
    public void annotateEditsRestartsSpeechAndSpeaksEditsOnlyWhileChecked() {
        openSettings();
        prefs.setLangSource(2);
        click(R.id.pnl_ann_edits);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        click(R.id.pnl_ann_edits);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Simulates a successful engine start so the speech instance counts as ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        click(R.id.nav_pnl_timer_editor);
        click(R.id.pnl_timer_area_header);
        assertEquals(prefs.getTimerName(prefs.getCurrentTimerId()), shadowOf(tts).getLastSpokenText());

        // Cleared so that the null at the end proves nothing was spoken once the box was off.
        shadowOf(tts).clearLastSpokenText();
        click(R.id.nav_panel_settings);
        click(R.id.pnl_ann_edits);
        click(R.id.nav_pnl_timer_editor);
        click(R.id.pnl_timer_area_header);
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    /**
     * Vibration settings are stored as on while the shadow reports no vibrator. Opening the
     * section shows the explaining toast, keeps the holder hidden, disables the box, and writes
     * both stored values back to false.
     */
    @Test
    public void withoutVibratorTheVibrationsAreOffAndExplained() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        shadowOf(vibrator).setHasVibrator(false);
        prefs.setSettingCheck(6, true);
        prefs.setMidpointVibrate(true);
        openSettings();

        click(R.id.vibrations_expander_panel);
        assertEquals(main.getString(R.string.vibrator_undetected), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.vibrations_holder).getVisibility());
        assertFalse(view(R.id.vib_on_countdown_check_box_3).isEnabled());
        assertFalse(prefs.getSettingCheck(6, false));
        assertFalse(prefs.isMidpointVibrate());
    }

    /**
     * Any field may be left empty, and save is pressed through the dialog's own button.
     */
    private void setDefaultTime(String h, String m, String s) {
        click(R.id.pnl_default_time);
        Dialog d = dialog("DialogEditIntervalTime");
        ((EditText) d.findViewById(R.id.edit_hour)).setText(h);
        ((EditText) d.findViewById(R.id.edit_min)).setText(m);
        ((EditText) d.findViewById(R.id.edit_sec)).setText(s);
        clickIn("DialogEditIntervalTime", R.id.save);
    }

    /**
     * A 45-minute entry is stored as 45 * 60 = 2700 seconds and shown as "00:45:00". Colour
     * spinner position 3 is stored as 3, with no offset, unlike themes. Reps is turned on and then
     * back off. A new interval saved in the editor then takes the name, time, colour and midpoint
     * flag.
     */
    @Test
    public void defaultValuesAreStoredAndNewIntervalsTakeThem() {
        openSettings();
        click(R.id.pnl_expndr_default_values);
        click(R.id.pnl_default_name);
        ((EditText) dialog("DialogEditIntervalName").findViewById(R.id.edit_timer_name)).setText("Plank");
        clickIn("DialogEditIntervalName", R.id.save);
        setDefaultTime("0", "45", "");
        ((Spinner) view(R.id.spinner_interval_color)).setSelection(3);
        AppTestSupport.idle();
        click(R.id.pnl_default_midpoint);

        assertEquals("Plank", label(R.id.txt_dflt_name_sub));
        assertEquals("00:45:00", label(R.id.txt_dflt_time_sub));
        assertEquals("Plank", prefs.getDefaultName(-1));
        assertEquals(2700, prefs.getDefaultTime());
        assertEquals(3, prefs.getDefaultColor());
        assertTrue(prefs.isDefaultMidpoint());
        click(R.id.pnl_default_reps);
        assertTrue(prefs.isDefaultReps());
        click(R.id.pnl_default_reps);

        click(R.id.nav_pnl_timer_editor);
        click(R.id.fab_add);
        clickIn("DialogIntervalOptions", R.id.save);
        int timer = prefs.getCurrentTimerId();
        // The interval values are read after the settings are cleared, so they must come from the
        // interval's own stored copies.
        prefs.clearSettings();
        assertEquals("Plank", label(R.id.interval_name));
        assertEquals(2700, prefs.getIntervalTime(timer, 0));
        assertEquals(3, prefs.getIntervalColor(timer, 0));
        assertTrue(prefs.isIntervalMidpoint(timer, 0));
    }

    /**
     * A plain click only shows the long-press hint toast and leaves 2700 in place. The long press
     * restores the empty-title name, 30 seconds shown as "00:00:30", colour 0 and reps off, in
     * both the views and the stored values.
     */
    @Test
    public void longPressOnResetRestoresTheDefaultValues() {
        prefs.setDefaultName("Plank");
        prefs.setDefaultTime(2700);
        prefs.setDefaultColor(3);
        prefs.setDefaultReps(true);
        openSettings();
        click(R.id.pnl_expndr_default_values);
        click(R.id.pnl_default_reset);
        assertEquals(main.getString(R.string.longpress_to_reset), ShadowToast.getTextOfLatestToast());
        assertEquals(2700, prefs.getDefaultTime());

        view(R.id.pnl_default_reset).performLongClick();
        AppTestSupport.idle();
        assertEquals(main.getString(R.string.emptyTitle), label(R.id.txt_dflt_name_sub));
        assertEquals("00:00:30", label(R.id.txt_dflt_time_sub));
        assertEquals(0, ((Spinner) view(R.id.spinner_interval_color)).getSelectedItemPosition());
        assertFalse(((CheckBox) view(R.id.chk_dflt_reps)).isChecked());
        assertEquals(30, prefs.getDefaultTime());
        assertEquals(0, prefs.getDefaultColor());
        assertFalse(prefs.isDefaultReps());
    }

    /**
     * Returns the next activity started for a result, or null when the tap started none.
     */
    private ShadowActivity.IntentForResult tapNotificationControls() {
        click(R.id.pnl_notif_controls);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Without the grant, each tap requests POST_NOTIFICATIONS with request code 12 and receives a
     * refusal, and the box stays unchecked. No alert exists before each of the first three taps.
     * After the third refusal the alert offers the system settings, and its action_1 opens them.
     */
    @Test
    public void notificationBoxAsksForThePermissionAndAfterThreeRefusalsOffersSettings() {
        openSettings();
        Intent refused = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.POST_NOTIFICATIONS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        for (int i = 0; i < 3; i++) {
            assertNull(main.getFragmentManager().findFragmentByTag("DialogAlertDefault"));
            ShadowActivity.IntentForResult request = tapNotificationControls();
            assertEquals(12, request.requestCode);
            assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                    request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
            // The refusal is delivered as an activity result carrying the parallel arrays of
            // permission names and results.
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, refused);
            AppTestSupport.idle();
            assertFalse(((CheckBox) view(R.id.chkbx_notif_controls)).isChecked());
        }
        assertEquals(main.getString(R.string.to_syst_notif_sett_body_1), messageOf("DialogAlertDefault"));
        clickIn("DialogAlertDefault", R.id.action_1);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * With the permission granted, the box starts checked, and a tap requests nothing but shows a
     * different alert. action_0 keeps the box checked and starts nothing. action_1 opens the app's
     * notification settings with this package as the extra.
     */
    @Test
    public void uncheckingNotificationControlsOffersTheSystemSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        openSettings();
        assertTrue(((CheckBox) view(R.id.chkbx_notif_controls)).isChecked());

        assertNull(tapNotificationControls());
        assertEquals(main.getString(R.string.to_syst_notif_sett_body_2), messageOf("DialogAlertDefault"));
        clickIn("DialogAlertDefault", R.id.action_0);
        assertTrue(((CheckBox) view(R.id.chkbx_notif_controls)).isChecked());
        assertNull(shadowOf(main).getNextStartedActivity());

        tapNotificationControls();
        clickIn("DialogAlertDefault", R.id.action_1);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * Stored sources and label rows are offset: stored 2 shows sources[1], stored 1 shows
     * sources[0], and stored 0 shows sources[2]. Each switch shuts down the previous instance, and
     * any new one gets its own fresh instance. Choosing no speech leaves nothing ready and shows
     * the message about using the default sounds.
     */
    @Test
    public void speechSourceIsStoredAndTheHelperRestartedOrReleased() {
        openSettings();
        String[] sources = main.getResources().getStringArray(R.array.tts_source_options);
        assertEquals(sources[2], label(R.id.txt_sub_select_tts_src));

        click(R.id.pnl_sett_select_tts_src);
        clickIn("DialogLangSource", R.id.pnl_lang_src_tts_engine);
        assertEquals(2, prefs.getLangSource());
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The voice is set before init because the label read after init includes the voice's name
        // and locale, as in "en-gb-x-one (en_GB)".
        engine.setVoice(new Voice("en-gb-x-one", Locale.UK, 400, 200, false, null));
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(sources[1] + ": en-gb-x-one (en_GB)", label(R.id.txt_sub_select_tts_src));

        click(R.id.pnl_sett_select_tts_src);
        clickIn("DialogLangSource", R.id.pnl_lang_src_recommended);
        assertEquals(1, prefs.getLangSource());
        assertTrue(shadowOf(engine).isShutdown());
        TextToSpeech recommended = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotSame(engine, recommended);
        recommended.setVoice(new Voice("en-us-x-two", Locale.US, 400, 200, false, null));
        shadowOf(recommended).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Here the locale in parentheses is the device default, not the voice's Locale.US.
        assertEquals(sources[0] + ": en-us-x-two (" + Locale.getDefault() + ")", label(R.id.txt_sub_select_tts_src));
        assertTrue(main.getSpeechHelper().isTtsReady());

        click(R.id.pnl_sett_select_tts_src);
        clickIn("DialogLangSource", R.id.pnl_lang_src_dont_use_tts);
        assertEquals(0, prefs.getLangSource());
        assertTrue(shadowOf(recommended).isShutdown());
        assertFalse(main.getSpeechHelper().isTtsReady());
        assertEquals(sources[2], label(R.id.txt_sub_select_tts_src));
        assertTrue(messageOf("DialogTtsMessage").startsWith(main.getString(R.string.tts_failed_default_sounds)));
    }

    /**
     * Returns whatever activity was started for a result by choosing the engine source.
     */
    private ShadowActivity.IntentForResult pickTheEngine() {
        click(R.id.pnl_sett_select_tts_src);
        clickIn("DialogLangSource", R.id.pnl_lang_src_tts_engine);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * A failed voice data check shows the install prompt, and the stored source ends at 0
     * whichever button is pressed.
     */
    private void answerVoiceDataMissing(int button) {
        shadowOf(main).receiveResult(pickTheEngine().intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        AppTestSupport.idle();
        assertEquals(main.getString(R.string.tts_install_prompt), messageOf("DialogTtsInstall"));
        clickIn("DialogTtsInstall", button);
        assertEquals(0, prefs.getLangSource());
    }

    /**
     * Registering an activity for ACTION_CHECK_TTS_DATA with the default category lets the check
     * intent resolve. Choosing the engine then starts that check with request code 0, and no
     * speech instance exists until the result comes back as a pass.
     */
    @Test
    public void voiceDataIsCheckedWithRequestCodeZeroAndMissingDataOffersTheInstall() {
        ComponentName checker = new ComponentName("tts.engine", "tts.engine.CheckVoiceData");
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(checker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(checker, filter);
        openSettings();
        ShadowActivity.IntentForResult asked = pickTheEngine();
        assertEquals(0, asked.requestCode);
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, asked.intent.getAction());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadowOf(main).receiveResult(asked.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        AppTestSupport.idle();
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // "No": the default sounds, with a message that only closes.
        answerVoiceDataMissing(R.id.action_0);
        assertEquals(main.getString(R.string.tts_failed_default_sounds), messageOf("DialogTtsMessage"));
        assertEquals(main.getResources().getStringArray(R.array.tts_source_options)[2], label(R.id.txt_sub_select_tts_src));
        clickIn("DialogTtsMessage", R.id.action_0);
        assertNull(main.getFragmentManager().findFragmentByTag("DialogTtsMessage"));

        // "Yes": the installer, and the default sounds until a voice is there.
        answerVoiceDataMissing(R.id.action_1);
        // The installer is started, and the message text begins with the install notice rather
        // than the plain fallback.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(messageOf("DialogTtsMessage").startsWith(main.getString(R.string.tts_failed_installing)));
    }

    /**
     * The cushion spinner stores its position as is, 2 for 2. The audio spinner stores the stream
     * constant for its row, so position 1 becomes STREAM_ALARM.
     */
    @Test
    public void midpointCushionAndAudioStreamSpinnersStoreTheirValues() {
        openSettings();
        ((Spinner) view(R.id.spinner_midpoint_cushion)).setSelection(2);
        ((Spinner) view(R.id.spinner_audio_stream)).setSelection(1);
        AppTestSupport.idle();
        assertEquals(2, prefs.getMidpointCushion());
        assertEquals(AudioManager.STREAM_ALARM, prefs.getAudioStream());
    }

    /**
     * Custom sizes and fonts are seeded for indices 1 and 2, and the reset panel is visible only
     * while they are set. The long press clears every flag, returns size 1 to 32f, hides the panel
     * and confirms with a toast.
     */
    @Test
    public void longPressOnResetTextModificationsClearsCustomSizesAndFonts() {
        prefs.setCustomSizeNameEnabled(true, 1);
        prefs.setCustomSizeName(1, 50f);
        prefs.setCustomSizeTimeEnabled(true, 2);
        prefs.setCustomFontName(true, 2);
        prefs.setCustomFontTime(true, 1);
        openSettings();
        assertEquals(View.VISIBLE, view(R.id.sett_pnl_reset_txt_mods).getVisibility());

        view(R.id.sett_pnl_reset_txt_mods).performLongClick();
        AppTestSupport.idle();
        assertFalse(prefs.isCustomSizeName(1));
        assertEquals(32f, prefs.getCustomSizeName(1), 0f);
        assertFalse(prefs.isCustomSizeTime(2));
        assertFalse(prefs.isCustomFontName(2));
        assertFalse(prefs.isCustomFontTime(1));
        assertEquals(View.GONE, view(R.id.sett_pnl_reset_txt_mods).getVisibility());
        assertEquals(main.getString(R.string.toast_reset_confirmation), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The panel starts an ACTION_VIEW intent whose data is the policy address.
     */
    @Test
    public void privacyPolicyPanelOpensItsLink() {
        openSettings();
        click(R.id.pnl_privacy_policy);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://policy.example/privacy-policy.html", link.getDataString());
    }

    /**
     * Each holder starts GONE and becomes VISIBLE when its expander is clicked.
     */
    @Test
    public void sectionExpandersOpenAndClose() {
        openSettings();
        int[][] sections = {{R.id.pnl_expndr_visual, R.id.hldr_visual}, {R.id.pnl_expndr_default_values, R.id.hldr_default_values},
                {R.id.tts_expander_panel, R.id.tts_holder}, {R.id.sett_pnl_expndr_sound, R.id.holder_sound},
                {R.id.vibrations_expander_panel, R.id.vibrations_holder}, {R.id.pnl_expndr_notification, R.id.holder_notification}};
        for (int[] section : sections) {
            assertEquals(View.GONE, view(section[1]).getVisibility());
            click(section[0]);
            assertEquals(View.VISIBLE, view(section[1]).getVisibility());
        }
        // They stay open when the page is made again, then close.
        controller.recreate();
        main = controller.get();
        AppTestSupport.idle();
        for (int[] section : sections) {
            assertEquals(View.VISIBLE, view(section[1]).getVisibility());
            click(section[0]);
            assertEquals(View.GONE, view(section[1]).getVisibility());
        }
    }

    // Rules

    @Test
    public void themesAreNumberedFromOneAndShownFromPositionZero() {
        prefs.setPageColor(0, 6);
        openSettings();
        Spinner spinner = view(R.id.spin_theme_selector);
        assertEquals(5, spinner.getSelectedItemPosition());
        // The spinner's first report of the stored theme is not a change.
        assertSame(main, controller.get());
        assertEquals(6, spinner.getAdapter().getCount());
        ThemeResources themes = new ThemeResources(main);
        for (int position = 0; position < 6; position++) {
            View row = spinner.getAdapter().getView(position, null, spinner);
            assertEquals(main.getColor(themes.getPrimaryColor(position + 1)),
                    ((ColorDrawable) row.findViewById(R.id.hldr_circle).getBackground()).getColor());
        }
        spinner.setSelection(0);
        AppTestSupport.idle();
        assertEquals(1, prefs.getPageColor(0));
    }

    /**
     * Cases traced: 1 h 30 m = 5400 s; 75 s stays 75 but shows as "00:01:15"; 90 m 5 s = 5405 s,
     * shown as "01:30:05"; 12 h = 43200 s. Blank fields count as zero. All three blank gives a
     * toast and keeps 43200.
     */
    @Test
    public void defaultTimeFieldsAreHoursMinutesSecondsWithEmptyAsZero() {
        openSettings();
        String[][] cases = {{"1", "30", "", "5400", "01:30:00"}, {"", "", "75", "75", "00:01:15"},
                {"0", "90", "5", "5405", "01:30:05"}, {"12", "0", "0", "43200", "12:00:00"}};
        for (String[] c : cases) {
            setDefaultTime(c[0], c[1], c[2]);
            assertEquals(Long.parseLong(c[3]), prefs.getDefaultTime());
            assertEquals(c[4], label(R.id.txt_dflt_time_sub));
        }
        setDefaultTime("", "", "");
        assertEquals(main.getString(R.string.enter_interval_time), ShadowToast.getTextOfLatestToast());
        assertEquals(43200, prefs.getDefaultTime());
    }

    @Test
    public void audioStreamRowsAreMusicAlarmNotification() {
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION};
        openSettings();
        Spinner spinner = view(R.id.spinner_audio_stream);
        // Row 2 is stored as NOTIFICATION, row 1 as ALARM and row 0 as MUSIC.
        for (int row = 2; row >= 0; row--) {
            spinner.setSelection(row);
            AppTestSupport.idle();
            assertEquals(streams[row], prefs.getAudioStream());
        }
        // Going back to the timers and into settings again rebuilds the page from the stored
        // stream. STREAM_RING has no row of its own and shows at position 0.
        int[][] shown = {{AudioManager.STREAM_NOTIFICATION, 2}, {AudioManager.STREAM_ALARM, 1}, {AudioManager.STREAM_RING, 0}};
        for (int[] s : shown) {
            prefs.setAudioStream(s[0]);
            click(R.id.nav_pnl_timers);
            click(R.id.nav_panel_settings);
            assertEquals(s[1], ((Spinner) view(R.id.spinner_audio_stream)).getSelectedItemPosition());
        }
    }
}

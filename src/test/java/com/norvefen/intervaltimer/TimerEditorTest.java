/*
 * Robolectric tests of the timer editor panel. storeTimers seeds two timers into preferences, and
 * timer 0 gets three intervals. Each test starts the main activity, opens the editor from the
 * drawer and acts on the interval list, its dialogs and the section rows. Assertions check the
 * rows shown, the stored fields of timer 0 and the total-time label. The static helpers (open,
 * dialog, click, menu, swipe, drag, assertOptions, opensOnce) are shared with TemplatesTest. Each
 * helper idles the main looper after acting, so dialogs and list updates are in place before the
 * caller asserts.
 */
package com.norvefen.intervaltimer;

import static com.norvefen.intervaltimer.AppTestSupport.idle;
import static com.norvefen.intervaltimer.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ColorSpinnerAdapter;
import app.intervaltimer.options.IntervalOptionsDialog;

/**
 * The timer editor, opened from the drawer: timer 0 "Legs" holds Run 1:30 (colour 3,
 * midpoint), Rest 0:30 and Lift in reps mode; timer 1 is "Arms".
 */
@RunWith(RobolectricTestRunner.class)
public class TimerEditorTest {

    /**
     * Always writes into timer 0. The interval count is stored separately through
     * setExistingCounterPanels.
     */
    private static void interval(AppPreferences p, int slot, String name, long time, int color, boolean reps, boolean midpoint) {
        p.setTitle(0, slot, name);
        p.setIntervalTime(0, slot, time);
        p.setIntervalColorId(0, slot, color);
        p.setIntervalRepsMode(0, slot, reps);
        p.setIntervalMidpoint(0, slot, midpoint);
    }

    /**
     * Timer 0 holds three intervals, but only Run has a colour, so Rest and Lift show no swatch.
     * Lift is in reps mode, so its 20 s are left out of the totals.
     */
    private static void storeTimers() {
        AppPreferences p = prefs();
        p.setTimerCount(2);
        p.setTimerName(0, "Legs");
        p.setTimerName(1, "Arms");
        p.setExistingCounterPanels(0, 3);
        interval(p, 0, "Run", 90, 3, false, true);
        interval(p, 1, "Rest", 30, 0, false, false);
        interval(p, 2, "Lift", 20, 0, true, false);
    }

    /**
     * Returns the same activity so calls can be chained. Calling it again reopens the panel, which
     * is how totalTimeCountsRoundsBreaksAndLeavesOutReps makes preference changes show up.
     */
    static ActivityMain open(ActivityMain a, int panel) {
        a.findViewById(panel).performClick();
        idle();
        return a;
    }

    private static ActivityMain editor() {
        storeTimers();
        return open(AppTestSupport.startMain().get(), R.id.nav_pnl_timer_editor);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rv_interval_list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerView.getChildCount counts attached child views, not adapter items, so this reads
     * only the rows currently laid out.
     */
    static String names(RecyclerView rv) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) names.append(text(rv.getChildAt(i), R.id.interval_name)).append(' ');
        return names.toString().trim();
    }

    static String total(Activity a) {
        return text(root(a), R.id.timerTotalTime).trim();
    }

    /** The window of the dialog shown with this tag, or null. */
    static View dialog(Activity a, String tag) {
        // Idling first lets pending fragment transactions commit before the lookup. Null means no
        // fragment has that tag, which is how callers assert that a dialog was dismissed.
        idle();
        DialogFragment fragment = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog().getWindow().getDecorView();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static void type(View d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    /**
     * Idles after the click, so any dialog or list change it starts is done when this returns.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * The overflow click must show a popup, because the item is then invoked by id on
     * Robolectric's latest popup menu, as if the user had chosen it.
     */
    static void menu(RecyclerView rv, int row, int item) {
        click(rv.getChildAt(row), R.id.btn_interval_overflow);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** A row's options: colour swatch (none for colour 0), reps icon in place of the time, midpoint icon. */
    static void assertOptions(Activity a, View row, int colour, boolean reps, boolean midpoint) {
        View swatch = row.findViewById(R.id.interval_color);
        assertEquals(colour != 0, swatch.isShown());
        if (colour != 0) {
            // The stored colour is an index into the single-mode colour choices list; it is
            // resolved to a colour resource and compared with the swatch's ColorDrawable.
            int shown = a.getResources().getColor((Integer) ThemeLists.colorChoices(a, ColorSpinnerAdapter.MODE_SINGLE).get(colour));
            assertEquals(shown, ((ColorDrawable) swatch.getBackground()).getColor());
        }
        assertEquals(reps, row.findViewById(R.id.options_icon_reps).isShown());
        // In reps mode the reps icon replaces the whole time panel, so each of the two is shown
        // exactly when the other is not.
        assertEquals(!reps, row.findViewById(R.id.pnl_interval_time).isShown());
        assertEquals(midpoint, row.findViewById(R.id.options_icon_midpoint).isShown());
    }

    /** The overflow menu's Edit opens the options dialog on the row's values; a new name is saved. */
    static void renameThroughMenu(Activity a, RecyclerView rv, int row, String shown, String name) {
        menu(rv, row, R.id.op_edit);
        View d = dialog(a, "DialogIntervalOptions");
        assertEquals(shown, text(d, R.id.edit_timer_name));
        type(d, R.id.edit_timer_name, name);
        click(d, R.id.save);
    }

    /**
     * Counts the fragments of the given class attached to the activity; opensOnce uses it to check
     * that no options dialog is left.
     */
    static long count(Activity a, Class<?> type) {
        return a.getFragmentManager().getFragments().stream().filter(type::isInstance).count();
    }

    /**
     * A single-pointer event with equal down and event times; it is recycled once it has been
     * dispatched.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Converts a fraction of a row's height into a y coordinate inside the RecyclerView,
     * correcting for scroll. For example, 0.5 on a row with top 100 and height 60 gives 130.
     */
    private static float middle(RecyclerView rv, int row, float share) {
        View r = rv.getChildAt(row);
        return r.getTop() + r.getHeight() * share - rv.getScrollY();
    }

    /** Swipes a row to the right, past a third of its width. */
    static void swipe(RecyclerView rv, int row) {
        // The step is an eighth of the width, so five moves carry the touch 5/8 of the width past
        // x=10; on an 800 px list that ends at x=510.
        float y = middle(rv, row, 0.5f), step = rv.getWidth() / 8f;
        touch(rv, MotionEvent.ACTION_DOWN, 10, y);
        for (int i = 1; i <= 5; i++) touch(rv, MotionEvent.ACTION_MOVE, 10 + i * step, y);
        touch(rv, MotionEvent.ACTION_UP, 10 + 5 * step, y);
        idle();
    }

    /** Long-presses a row and drags it over row `to`. */
    static void drag(RecyclerView rv, int from, int to) {
        // The target point is at 0.8 of the row's height when moving down and 0.2 when moving up,
        // so the drag ends past that row's middle in the direction of travel.
        float y = middle(rv, from, 0.5f), target = middle(rv, to, to > from ? 0.8f : 0.2f);
        touch(rv, MotionEvent.ACTION_DOWN, 10, y);
        // Waiting 10 ms past the long-press timeout turns the held touch into a drag before any
        // move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        // Four equal steps move the touch from the start y to the target.
        for (int i = 1; i <= 4; i++) touch(rv, MotionEvent.ACTION_MOVE, 10, y + (target - y) * i / 4);
        touch(rv, MotionEvent.ACTION_UP, 10, target);
        idle();
    }

    private static String stored(int slot) {
        AppPreferences p = prefs();
        return p.getIntervalTitle(0, slot) + "/" + p.getIntervalTime(0, slot) + "/" + p.getIntervalColor(0, slot)
                + "/" + p.isIntervalRepsMode(0, slot) + "/" + p.isIntervalMidpoint(0, slot);
    }

    private static String storedAll() {
        StringBuilder all = new StringBuilder();
        // Reads as many slots as timer 0's stored interval count.
        for (int i = 0; i < prefs().getExistingCounterPanels(0); i++) all.append(stored(i)).append(' ');
        return all.toString().trim();
    }

    @Test
    public void editorShowsTheTimerPickedForEditing() {
        storeTimers();
        // The current timer is set to 1, but the editor must show timer 0, because timer 0 is the
        // one picked through the timers list's Edit.
        prefs().setCurrentTimerId(1);
        ActivityMain a = AppTestSupport.startMain().get();
        // the timers list's Edit on the first timer
        click(((RecyclerView) a.findViewById(R.id.rv_timer_list)).getChildAt(0), R.id.btn_overflow);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.op_edit, 0);
        idle();
        RecyclerView rv = list(a);
        assertEquals("Legs", text(root(a), R.id.timerName));
        assertEquals("Run Rest Lift", names(rv));
        assertEquals("00:01:30", text(rv.getChildAt(0), R.id.interval_time));
        assertOptions(a, rv.getChildAt(0), 3, false, true);
        assertOptions(a, rv.getChildAt(1), 0, false, false);
        assertOptions(a, rv.getChildAt(2), 0, true, false);
        // the reps interval adds no time
        assertEquals("2:00", total(a));
    }

    @Test
    public void addButtonAddsAnInterval() {
        ActivityMain a = editor();
        click(root(a), R.id.fab_add);
        View d = dialog(a, "DialogIntervalOptions");
        type(d, R.id.edit_timer_name, "Jump");
        type(d, R.id.edit_sec, "45");
        click(d, R.id.save);
        // Saving closes the options dialog.
        assertNull(dialog(a, "DialogIntervalOptions"));
        assertEquals("Run Rest Lift Jump", names(list(a)));
        assertEquals("00:00:45", text(list(a).getChildAt(3), R.id.interval_time));
        assertEquals(4, prefs().getExistingCounterPanels(0));
        assertEquals("Jump/45/0/false/false", stored(3));
        // 120 + 45 = 165 s, shown as 2:45.
        assertEquals("2:45", total(a));
    }

    @Test
    public void intervalNameAndTimeDialogsSave() {
        ActivityMain a = editor();
        click(list(a).getChildAt(1), R.id.interval_name);
        View d = dialog(a, "DialogEditIntervalName");
        assertEquals("Rest", text(d, R.id.edit_timer_name));
        type(d, R.id.edit_timer_name, "Walk");
        click(d, R.id.save);
        click(list(a).getChildAt(1), R.id.pnl_interval_time);
        d = dialog(a, "DialogEditIntervalTime");
        assertEquals("30", text(d, R.id.edit_sec));
        type(d, R.id.edit_min, "1");
        // With minutes 1 and an empty seconds field, the stored time is 60, so an empty field
        // counts as zero.
        type(d, R.id.edit_sec, "");
        click(d, R.id.save);
        assertNull(dialog(a, "DialogEditIntervalTime"));
        assertEquals("Walk", text(list(a).getChildAt(1), R.id.interval_name));
        assertEquals("00:01:00", text(list(a).getChildAt(1), R.id.interval_time));
        assertEquals("Walk/60/0/false/false", stored(1));
        // Run 90 + Walk 60 = 150 s, shown as 2:30.
        assertEquals("2:30", total(a));
    }

    @Test
    public void overflowMenuEditsCopiesSavesAsTemplateAndDeletes() {
        ActivityMain a = editor();
        RecyclerView rv = list(a);
        renameThroughMenu(a, rv, 0, "Run", "Dash");
        menu(rv, 0, R.id.op_copy);
        assertEquals("Dash Dash Rest Lift", names(rv));
        assertEquals("Dash/90/3/false/true Dash/90/3/false/true Rest/30/0/false/false Lift/20/0/true/false", storedAll());
        // Two Dashes of 90 s plus Rest 30 make 210 s, shown as 3:30.
        assertEquals("3:30", total(a));
        // No templates are seeded in this test, so Rest becomes template slot 0 and the count
        // becomes 1.
        menu(rv, 2, R.id.op_save_as_templ);
        assertEquals("Rest " + a.getString(R.string.template_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getTemplateCount());
        assertEquals("Rest", prefs().getTemplateName(0));
        assertEquals(30, prefs().getTemplateTime(0));
        // Deleting one Dash brings the total back to 90 + 30.
        menu(rv, 0, R.id.op_delete);
        assertEquals("Dash Rest Lift", names(rv));
        assertEquals(3, prefs().getExistingCounterPanels(0));
        assertEquals("2:00", total(a));
    }

    @Test
    public void swipeDeletesWithAWorkingUndo() {
        ActivityMain a = editor();
        swipe(list(a), 1);
        assertEquals("Run Lift", names(list(a)));
        assertEquals("Run/90/3/false/true Lift/20/0/true/false", storedAll());
        // With Rest gone, only Run's 90 s counts; Lift is in reps mode.
        assertEquals("1:30", total(a));
        // The removal message names the interval; button1 beside it is the undo action.
        assertEquals("Rest " + a.getString(R.string.blank_removed), text(root(a), android.R.id.message));
        click(root(a), android.R.id.button1);
        assertEquals("Run Rest Lift", names(list(a)));
        assertEquals("Rest/30/0/false/false", stored(1));
        assertEquals("2:00", total(a));
    }

    @Test
    public void dragReordersAndStorageFollows() {
        ActivityMain a = editor();
        drag(list(a), 0, 1);
        assertEquals("Rest Run Lift", names(list(a)));
        // Only titles are compared here; reorderMovesEveryStoredField checks every field.
        assertEquals("Rest Run Lift", prefs().getIntervalTitle(0, 0) + " " + prefs().getIntervalTitle(0, 1) + " " + prefs().getIntervalTitle(0, 2));
    }

    @Test
    public void tappingTheTimerNameRenamesIt() {
        ActivityMain a = editor();
        click(root(a), R.id.timerName);
        View d = dialog(a, "DialogEditTimerName");
        assertEquals("Legs", text(d, R.id.edit_timer_name));
        type(d, R.id.edit_timer_name, "Core");
        click(d, R.id.save);
        assertNull(dialog(a, "DialogEditTimerName"));
        assertEquals("Core", text(root(a), R.id.timerName));
        assertEquals("Core", prefs().getTimerName(0));
    }

    @Test
    public void roundsRowChangesTheRounds() {
        ActivityMain a = editor();
        // The rounds row is found by tag, and its second child shows the stored count.
        LinearLayout rounds = a.findViewById(R.id.hldr_sections).findViewWithTag("rounds");
        rounds.performClick();
        View d = dialog(a, "DialogEditRounds");
        // The rounds dialog reuses the edit_timer_name field for the number of rounds.
        assertEquals("1", text(d, R.id.edit_timer_name));
        type(d, R.id.edit_timer_name, "3");
        click(d, R.id.save);
        assertEquals(3, prefs().getRepeatNumber(0));
        assertEquals("3", ((TextView) rounds.getChildAt(1)).getText().toString());
        // Three rounds of 120 s make 360 s, shown as 6:00.
        assertEquals("6:00", total(a));
    }

    private static View section(ActivityMain a, String tag) {
        a.findViewById(R.id.hldr_sections).findViewWithTag(tag).performClick();
        return dialog(a, "DialogSectionOptions");
    }

    @Test
    public void sectionRowsOpenTheirOptionsAndShowTheSavedValues() {
        ActivityMain a = editor();
        View d = section(a, "warm_up");
        // Clicking the panel switches the section on. Only 40 is typed in seconds, yet 100 is
        // stored, because the minutes field already holds 01, as the reopened dialog shows below.
        click(d, R.id.pnl_timer_interval);
        type(d, R.id.edit_timer_name, "Warm");
        type(d, R.id.edit_sec, "40");
        ((Spinner) d.findViewById(R.id.spinner_interval_color)).setSelection(2);
        click(d, R.id.pnl_midpoiont);
        click(d, R.id.save);
        AppPreferences p = prefs();
        assertTrue(p.isSectionOn("warm_up", 0));
        assertEquals("Warm/100/2/true", p.getSectionName("warm_up", 0) + "/" + p.getSectionTime("warm_up", 0) + "/"
                + p.getSectionColorId("warm_up", 0) + "/" + p.isSectionMidpoint("warm_up", 0));
        LinearLayout warm = a.findViewById(R.id.hldr_sections).findViewWithTag("warm_up");
        assertEquals("Warm", ((TextView) warm.getChildAt(0)).getText().toString());
        assertEquals("01:40", ((TextView) warm.getChildAt(1)).getText().toString());
        // Warm-up 100 + one round of 120 = 220 s, shown as 3:40.
        assertEquals("3:40", total(a));

        d = section(a, "cool_down");
        click(d, R.id.pnl_timer_interval);
        // Turns on the section and then reps mode, so the cool-down row stays enabled and its
        // third child is shown.
        click(d, R.id.pnl_reps);
        click(d, R.id.save);
        LinearLayout cool = a.findViewById(R.id.hldr_sections).findViewWithTag("cool_down");
        assertTrue(p.isSectionRepsMode("cool_down", 0));
        assertTrue(cool.getChildAt(0).isEnabled());
        assertTrue(cool.getChildAt(2).isShown());

        LinearLayout rest = a.findViewById(R.id.hldr_sections).findViewWithTag("round_break");
        // The round break is off at first, so its label is disabled and the dialog's switch is
        // unchecked.
        assertFalse(rest.getChildAt(0).isEnabled());
        d = section(a, "round_break");
        assertFalse(((Switch) d.findViewById(R.id.chk_timer_int)).isChecked());
        click(d, R.id.pnl_timer_interval);
        click(d, R.id.save);
        assertTrue(p.isSectionOn("round_break", 0));
        assertTrue(rest.getChildAt(0).isEnabled());
        // Switched on without edits, the break is stored with 30 s, shown as 00:30.
        assertEquals("00:30", ((TextView) rest.getChildAt(1)).getText().toString());
        // one round has no break
        assertEquals("3:40", total(a));

        d = section(a, "warm_up");
        // Reopening warm-up reloads the saved switch, name, time and colour into the dialog.
        assertTrue(((Switch) d.findViewById(R.id.chk_timer_int)).isChecked());
        assertEquals("Warm", text(d, R.id.edit_timer_name));
        assertEquals("01:40", text(d, R.id.edit_min) + ":" + text(d, R.id.edit_sec));
        assertEquals(2, ((Spinner) d.findViewById(R.id.spinner_interval_color)).getSelectedItemPosition());
    }

    @Test
    public void headerOpensTimerSelectToPickOrAddATimer() {
        ActivityMain a = editor();
        click(root(a), R.id.pnl_timer_area_header);
        RecyclerView timers = dialog(a, "DialogSelectTimer").findViewById(R.id.rv_dia_timer_list);
        assertEquals(2, timers.getChildCount());
        // Picking the second timer makes it current and closes the dialog; Arms has no intervals,
        // so the list is empty.
        click(timers.getChildAt(1), R.id.hldr_timer);
        assertNull(dialog(a, "DialogSelectTimer"));
        assertEquals(1, prefs().getCurrentTimerId());
        assertEquals("Arms", text(root(a), R.id.timerName));
        assertEquals(0, list(a).getChildCount());

        // With four timers stored, adding one reaches 5, which becomes current with the name Timer
        // 5. The drawer and the dialog then show 5/5, and the add button is hidden.
        prefs().setTimerCount(4);
        click(root(a), R.id.pnl_timer_area_header);
        click(dialog(a, "DialogSelectTimer"), R.id.fab_add_timer);
        assertEquals(5, prefs().getTimerCount());
        assertEquals(4, prefs().getCurrentTimerId());
        assertEquals("Timer 5", text(root(a), R.id.timerName));
        assertEquals("Timers (5/5)", ((TextView) ((LinearLayout) a.findViewById(R.id.nav_pnl_timers)).getChildAt(1)).getText().toString());
        click(root(a), R.id.pnl_timer_area_header);
        View d = dialog(a, "DialogSelectTimer");
        assertEquals("5/5", text(d, R.id.txt_counter_timers));
        assertFalse(d.findViewById(R.id.fab_add_timer).isShown());
    }

    @Test
    public void importingATemplateAddsItAsAnInterval() {
        AppPreferences p = prefs();
        // Templates are seeded before editor() starts the activity; Burpees gets no colour and
        // Plank gets colour 4.
        p.setTemplateCount(2);
        p.setTemplateName(0, "Burpees");
        p.setTemplateTime(0, 20);
        p.setTemplateName(1, "Plank");
        p.setTemplateTime(1, 75);
        p.setTemplateColor(1, 4);
        ActivityMain a = editor();
        click(root(a), R.id.fab_add);
        View options = dialog(a, "DialogIntervalOptions");
        click(options, R.id.btn_import);
        View selector = dialog(a, "DialogTemplateSelector");
        RecyclerView templates = selector.findViewById(R.id.rv_dia_template_list);
        assertEquals("Burpees Plank", names(templates));
        // position 2 of the sort spinner: names, descending
        ((Spinner) selector.findViewById(R.id.spinner_sort)).setSelection(2);
        idle();
        assertEquals("Plank Burpees", names(templates));
        // Choosing a template closes the selector and fills the still-open options dialog. Saving
        // then appends Plank with the template's time and colour.
        click(templates.getChildAt(0), R.id.interval_pnl);
        assertNull(dialog(a, "DialogTemplateSelector"));
        assertEquals("Plank", text(options, R.id.edit_timer_name));
        click(options, R.id.save);
        assertEquals("Run Rest Lift Plank", names(list(a)));
        assertEquals("Plank/75/4/false/false", stored(3));
    }

    @Test
    public void editedNamesAreSpokenWhenAnnotateEditsIsOn() {
        storeTimers();
        AppPreferences p = prefs();
        // These preferences are set before the activity is built with setup(), so the speech
        // helper is created with edit announcements on.
        p.setConsent(true);
        p.setFirstBootUp(false);
        p.setLangSource(2);
        p.setAnnounceEdits(true);
        ActivityMain a = open(Robolectric.buildActivity(ActivityMain.class).setup().get(), R.id.nav_pnl_timer_editor);
        ShadowTextToSpeech tts = shadowOf(a.getSpeechHelper().getTextToSpeech());
        // the engine reports that it is ready
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(list(a).getChildAt(1), R.id.interval_name);
        View d = dialog(a, "DialogEditIntervalName");
        type(d, R.id.edit_timer_name, "Walk");
        click(d, R.id.save);
        assertEquals("Walk", tts.getLastSpokenText());

        p.setAnnounceEdits(false);
        // Clearing first ensures that the earlier "Walk" cannot hide a rename that is spoken.
        tts.clearLastSpokenText();
        click(root(a), R.id.timerName);
        d = dialog(a, "DialogEditTimerName");
        type(d, R.id.edit_timer_name, "Core");
        click(d, R.id.save);
        assertNull(tts.getLastSpokenText());
    }

    /** Two quick taps open one options dialog; once it is dismissed the next can open. */
    static void opensOnce(ActivityMain a, View first, View second) {
        first.performClick();
        // Both clicks land before idling, so the second arrives before the first dialog has been
        // shown.
        second.performClick();
        idle();
        // The reduce returns the single options dialog, or null when there are two or none, so the
        // assertion below requires exactly one.
        IntervalOptionsDialog shown = (IntervalOptionsDialog) a.getFragmentManager().getFragments().stream()
                .filter(IntervalOptionsDialog.class::isInstance).reduce((x, y) -> null).orElse(null);
        assertTrue(shown != null);
        // After the dismiss button is clicked, none may remain, so a later click can open one
        // again.
        click(shown.getDialog().getWindow().getDecorView(), R.id.dismiss);
        assertEquals(0, count(a, IntervalOptionsDialog.class));
    }

    @Test
    public void eachDialogOpensOnceAtATime() {
        ActivityMain a = editor();
        View add = a.findViewById(R.id.fab_add);
        LinearLayout rows = a.findViewById(R.id.hldr_sections);
        for (int round = 0; round < 2; round++) {
            opensOnce(a, add, add);
            opensOnce(a, list(a).getChildAt(0).findViewById(R.id.interval_pnl), list(a).getChildAt(1).findViewById(R.id.interval_pnl));
            opensOnce(a, rows.findViewWithTag("warm_up"), rows.findViewWithTag("cool_down"));
        }
    }

    @Test
    public void totalTimeCountsRoundsBreaksAndLeavesOutReps() {
        storeTimers();
        AppPreferences p = prefs();
        p.setRepeatNumber(0, 3);
        // The warm-up section is switched on with its defaults, and the cool-down is put in reps
        // mode.
        p.setSectionOn("warm_up", 0, true);
        p.setSectionOn("round_break", 0, true);
        p.setSectionOn("cool_down", 0, true);
        p.setSectionReps("cool_down", 0, true);
        ActivityMain a = AppTestSupport.startMain().get();
        // warm-up 60 + 3 rounds of 120 + 2 breaks of 30; the reps cool-down adds nothing
        assertEquals("8:00", total(open(a, R.id.nav_pnl_timer_editor)));

        p.setSectionReps("round_break", 0, true);
        p.setRepeatNumber(0, 30);
        // With the break in reps mode, only the 60 s warm-up and 30 rounds of 120 s count: 3660 s,
        // shown as 1:01:00.
        assertEquals("1:01:00", total(open(a, R.id.nav_pnl_timer_editor)));

        p.setRemoveZeros(false);
        p.setRepeatNumber(0, 1);
        p.setSectionReps("round_break", 0, false);
        // With zero removal off, one round and no break, 60 + 120 = 180 s is shown padded as
        // 00:03:00.
        assertEquals("00:03:00", total(open(a, R.id.nav_pnl_timer_editor)));
    }

    @Test
    public void undoRestoresTheStoredIntervalAtEitherEnd() {
        ActivityMain a = editor();
        String before = storedAll();
        menu(list(a), 0, R.id.op_delete);
        assertEquals("Rest/30/0/false/false Lift/20/0/true/false", storedAll());
        click(root(a), android.R.id.button1);
        assertEquals(before, storedAll());
        // Deleting the last row checks that undo also restores a slot at the end, not only at the
        // front.
        menu(list(a), 2, R.id.op_delete);
        assertEquals(2, prefs().getExistingCounterPanels(0));
        click(root(a), android.R.id.button1);
        assertEquals(before, storedAll());
        assertEquals("Run Rest Lift", names(list(a)));
    }

    @Test
    public void reorderMovesEveryStoredField() {
        ActivityMain a = editor();
        drag(list(a), 0, 2);
        assertEquals("Rest Lift Run", names(list(a)));
        assertEquals("Rest/30/0/false/false Lift/20/0/true/false Run/90/3/false/true", storedAll());
        // Dragging row 2 back to row 0 must restore the seeded order and every stored field.
        drag(list(a), 2, 0);
        assertEquals("Run Rest Lift", names(list(a)));
        assertEquals("Run/90/3/false/true Rest/30/0/false/false Lift/20/0/true/false", storedAll());
    }
}

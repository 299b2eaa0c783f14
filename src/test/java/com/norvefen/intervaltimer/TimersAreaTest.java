/*
 * Drives the main screen's timer list under Robolectric: each test writes timers into
 * AppPreferences, calls start() to launch the activity, acts through the real views, then checks
 * both the rows on screen and the stored preferences. Overflow menu items are fired by taking the
 * latest PopupMenu and calling its click listener directly. Swipe and drag are built from raw
 * MotionEvents sent to the list. Undo is the button with id button1, whose label is checked before
 * it is clicked. Most actions are followed by AppTestSupport.idle() so that posted work has run
 * before the asserts.
 */
package com.norvefen.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.intervaltimer.options.AppPreferences;

/**
 * The timers area of the main screen: the stored timers as rows, the add button, the overflow
 * menu, swipe with Undo, drag, and Play.
 */
@RunWith(RobolectricTestRunner.class)
public class TimersAreaTest {
    private final AppPreferences prefs = AppTestSupport.prefs();
    private ActivityMain main;
    private ViewGroup list;

    /** Stores timers with these names; the first has 3 rounds and two intervals of 30 and 20 s. */
    private void start(String... names) {
        prefs.setTimerCount(names.length);
        for (int i = 0; i < names.length; i++) prefs.setTimerName(i, names[i]);
        prefs.setRepeatNumber(0, 3);
        prefs.setExistingCounterPanels(0, 2);
        prefs.setIntervalTime(0, 0, 30);
        prefs.setIntervalTime(0, 1, 20);
        // The preferences are written before the activity starts, so the first list it shows
        // already holds these timers.
        main = AppTestSupport.startMain().get();
        list = main.findViewById(R.id.rv_timer_list);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String rowText(int row, int id) {
        return text(list.getChildAt(row), id);
    }

    private String storedNames() {
        StringBuilder names = new StringBuilder();
        // Joins the stored names in slot order with commas and no trailing separator, so "A,B"
        // means slot 0 is A. Zero timers give an empty string.
        for (int i = 0; i < prefs.getTimerCount(); i++) names.append(i == 0 ? "" : ",").append(prefs.getTimerName(i));
        return names.toString();
    }

    private String drawerTimersLabel() {
        // The count label is the second child of the drawer's timers panel.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.nav_pnl_timers)).getChildAt(1)).getText().toString();
    }

    private Object area() {
        // Returns the fragment currently in the content area, so tests can check which screen is
        // shown (for example, the editor).
        return main.getFragmentManager().findFragmentById(R.id.container_area);
    }

    private void menu(int row, int item) {
        // The click opens the row's popup, and the shadow then gives back that popup. Calling its
        // listener with the item found by id skips any real menu touch.
        list.getChildAt(row).findViewById(R.id.btn_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppTestSupport.idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both "now", so ItemTouchHelper's held-time test never
        // passes on a MOVE from touch(). A drag can only start from the posted long-press
        // runnable.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private float middle(int row) {
        View view = list.getChildAt(row);
        return view.getTop() + view.getHeight() / 2f;
    }

    private void swipe(int row) {
        // Every event stays on the row's vertical middle, so dy is 0 and the move is purely
        // horizontal.
        float y = middle(row);
        touch(MotionEvent.ACTION_DOWN, 10, y);
        // Half the list width is past the stub helper's swipe threshold, which is more than a
        // third of the row's width.
        touch(MotionEvent.ACTION_MOVE, 10 + list.getWidth() / 2f, y);
        touch(MotionEvent.ACTION_UP, 10 + list.getWidth() / 2f, y);
        AppTestSupport.idle();
    }

    /** Long press on the row, then a move to just past the middle of row `to`. */
    private void drag(int from, int to) {
        touch(MotionEvent.ACTION_DOWN, 10, middle(from));
        // Advancing the main looper by the long-press timeout runs the posted long-press runnable,
        // which starts the drag before any move arrives.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        // The helper only moves a row when the finger is strictly past the neighbour's middle, so
        // the point is set 2 px beyond it. For example, drag(0, 2) moves down to just below row
        // 2's middle.
        touch(MotionEvent.ACTION_MOVE, 10, middle(to) + (to > from ? 2 : -2));
        touch(MotionEvent.ACTION_UP, 10, middle(to) + (to > from ? 2 : -2));
        AppTestSupport.idle();
    }

    private void clickUndo() {
        View undo = main.findViewById(android.R.id.button1);
        // Checking the label first makes sure button1 really is the Undo action and not some other
        // dialog button.
        assertEquals("Undo", ((TextView) undo).getText().toString());
        undo.performClick();
        AppTestSupport.idle();
    }

    @Test
    public void storedTimersShowRoundsTotalAndSections() {
        prefs.setSectionOn("warm_up", 0, true);
        prefs.setSectionOn("round_break", 0, true);
        prefs.setSectionTime("round_break", 0, 10);
        prefs.setSectionOn("cool_down", 1, true);
        prefs.setSectionReps("cool_down", 1, true);
        start("Run", "Rest");
        assertEquals(2, list.getChildCount());
        // 60 s warm-up + 3 rounds of 50 s + 2 breaks of 10 s
        assertEquals("Run", rowText(0, R.id.txt_timer_name));
        // That is 60 + 3 × 50 + 2 × 10 = 230 s, shown as 3:50.
        assertEquals(" 3:50", rowText(0, R.id.txt_global_time));
        assertEquals("3", rowText(0, R.id.timerRounds));
        ViewGroup warm = list.getChildAt(0).findViewById(R.id.hldr_time_warm);
        ViewGroup rest = list.getChildAt(0).findViewById(R.id.hldr_time_break);
        assertEquals(" 1:00", ((TextView) warm.getChildAt(1)).getText().toString());
        assertEquals(" 0:10", ((TextView) rest.getChildAt(1)).getText().toString());
        // Timer 0 has no cool-down switched on, so its cool-down time field is hidden.
        assertEquals(View.GONE, ((ViewGroup) list.getChildAt(0).findViewById(R.id.hldr_time_cool)).getChildAt(1).getVisibility());
        // a reps cool-down shows the weights icon instead of a time
        ViewGroup cool = list.getChildAt(1).findViewById(R.id.hldr_time_cool);
        assertEquals(View.GONE, cool.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, cool.getChildAt(2).getVisibility());
        assertEquals("Rest", rowText(1, R.id.txt_timer_name));
        assertEquals("1", rowText(1, R.id.timerRounds));
    }

    @Test
    public void addButtonAddsTimersAndCountsThemInTheDrawer() {
        start();
        // Zero stored timers: the label shows the current count over the cap of 5.
        assertEquals("Timers (0/5)", drawerTimersLabel());
        main.findViewById(R.id.fab_add).performClick();
        AppTestSupport.idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Timer 1", rowText(0, R.id.txt_timer_name));
        assertEquals(1, prefs.getTimerCount());
        assertEquals("Timers (1/5)", drawerTimersLabel());
    }

    /**
     * At 5 timers, reached by add or copy, the add button goes and adds nothing, and a copy is
     * refused with a message; the button follows the count through delete and Undo.
     */
    @Test
    public void timersStopAtFive() {
        start("A", "B", "C");
        View add = main.findViewById(R.id.fab_add);
        add.performClick();
        AppTestSupport.idle();
        // Three timers, plus one add, plus one copy, makes 5, the cap.
        menu(0, R.id.op_copy);
        assertEquals(View.GONE, add.getVisibility());
        // A click on the hidden button must not add a sixth timer, as the following asserts
        // confirm.
        add.performClick();
        AppTestSupport.idle();
        assertEquals("Timers (5/5)", drawerTimersLabel());
        menu(0, R.id.op_copy);
        assertEquals("Maximum number of timers reached", ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs.getTimerCount());
        assertEquals(5, list.getChildCount());
        // Deleting drops the count to 4, which shows the add button again. Undo brings the count
        // back to 5 and hides it.
        menu(0, R.id.op_delete);
        assertEquals(View.VISIBLE, add.getVisibility());
        clickUndo();
        assertEquals(View.GONE, add.getVisibility());
    }

    @Test
    public void overflowCopiesEditsAndDeletes() {
        start("A", "B");
        menu(0, R.id.op_copy);
        // The copy is inserted right after its source, in slot 1, and pushes B to slot 2.
        assertEquals("A,A,B", storedNames());
        // Timer 1's second interval is 20 s, the same as its source, which shows that the copy
        // takes the intervals as well as the name.
        assertEquals(20, prefs.getIntervalTime(1, 1));
        assertEquals("A", rowText(1, R.id.txt_timer_name));
        assertEquals("Timers (3/5)", drawerTimersLabel());

        menu(2, R.id.op_delete);
        assertEquals("A,A", storedNames());
        assertEquals(2, list.getChildCount());
        // The removal message names the deleted timer, and it is read from the window's decor
        // view.
        assertEquals("B removed", text(main.getWindow().getDecorView(), android.R.id.message));

        menu(1, R.id.op_edit);
        assertTrue(area() instanceof TimerEditorFragment);
        assertEquals(1, prefs.getCurrentTimerId());
        assertTrue(main.findViewById(R.id.nav_pnl_timer_editor).isSelected());
    }

    @Test
    public void playStartsCountdownOrOpensEditorWithMessage() {
        start("A", "B");
        // Timer 0 has two intervals, so Play starts the countdown activity and records timer 0 as
        // current.
        menu(0, R.id.op_play_timer);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCountdownArea.class.getName(), started.getComponent().getClassName());
        assertEquals(0, prefs.getCurrentTimerId());

        // Timer 1 has no intervals, so tapping its row starts no activity. It opens the editor for
        // that timer and shows a message instead.
        list.getChildAt(1).findViewById(R.id.hldr_timer).performClick();
        AppTestSupport.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(area() instanceof TimerEditorFragment);
        assertEquals(1, prefs.getCurrentTimerId());
        assertEquals("Add an interval before playing this timer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeDeletesAndUndoBringsItBack() {
        start("A", "B", "C");
        swipe(1);
        assertEquals("A,C", storedNames());
        assertEquals(2, list.getChildCount());
        assertEquals("Timers (2/5)", drawerTimersLabel());
        clickUndo();
        assertEquals("A,B,C", storedNames());
        assertEquals("B", rowText(1, R.id.txt_timer_name));
        assertEquals("Timers (3/5)", drawerTimersLabel());
    }

    /** A long-press copy made before Undo leaves the removed timer to be restored. */
    @Test
    public void undoAfterACopyRestoresTheRemovedTimer() {
        // The long press on the overflow button below acts as a copy only when this preference is
        // on.
        prefs.setCopyable(true);
        start("A", "B", "C");
        menu(1, R.id.op_delete);
        // After the delete, row 1 is C, so this copies C into slot 2, giving A,C,C.
        list.getChildAt(1).findViewById(R.id.btn_overflow).performLongClick();
        AppTestSupport.idle();
        assertEquals("A,C,C", storedNames());
        clickUndo();
        // Undo reinserts B at its old slot 1 and shifts the copy and its source down: A,B,C,C.
        assertEquals("A,B,C,C", storedNames());
    }

    /** Undo puts every stored field of the removed timer back in its old slot. */
    @Test
    public void undoRestoresStoredTimer() {
        prefs.setSectionOn("round_break", 0, true);
        prefs.setSectionTime("round_break", 0, 15);
        prefs.setSectionName("round_break", 0, "Breathe");
        start("A", "B");
        menu(0, R.id.op_delete);
        assertEquals("B", storedNames());
        // After A is deleted, B moves up to slot 0 and the freed slot 1 reads back as 0 panels.
        assertEquals(0, prefs.getExistingCounterPanels(1));
        clickUndo();
        assertEquals("A,B", storedNames());
        assertEquals(3, prefs.getRepeatNumber(0));
        assertEquals(2, prefs.getExistingCounterPanels(0));
        assertEquals(30, prefs.getIntervalTime(0, 0));
        assertEquals(20, prefs.getIntervalTime(0, 1));
        assertTrue(prefs.isSectionOn("round_break", 0));
        assertEquals(15, prefs.getSectionTime("round_break", 0));
        assertEquals("Breathe", prefs.getSectionName("round_break", 0));
        // 3 rounds × 50 s + 2 breaks × 15 s = 180 s, shown as 3:00. Warm-up is off, so nothing is
        // added for it.
        assertEquals(" 3:00", rowText(0, R.id.txt_global_time));
    }

    @Test
    public void dragReordersAndStoredOrderFollows() throws Exception {
        start("A", "B", "C", "D");
        drag(0, 2);
        // A moves from slot 0 to slot 2, so B and C each shift up by one.
        assertEquals("B,C,A,D", storedNames());
        assertEquals("A", rowText(2, R.id.txt_timer_name));
        // A's two interval panels travel with it to slot 2.
        assertEquals(2, prefs.getExistingCounterPanels(2));
        drag(3, 0);
        // D moves from slot 3 to the front, and the other timers shift down.
        assertEquals("D,B,C,A", storedNames());
        assertEquals("D", rowText(0, R.id.txt_timer_name));
        // a fast drag can report a move over several rows at once
        java.lang.reflect.Field adapter = AreaTimersFragment.class.getDeclaredField("listAdapter");
        adapter.setAccessible(true);
        ((TimerListAdapter) adapter.get(area())).onItemMove(0, 3);
        assertEquals("B,C,A,D", storedNames());
    }

    /** The current timer id follows its timer when it or its neighbours move. */
    @Test
    public void reorderKeepsCurrentTimer() {
        prefs.setCurrentTimerId(1);
        start("A", "B", "C");
        // A,B,C becomes A,C,B, so B, the current timer, is now in slot 2.
        drag(1, 2);
        assertEquals("C", prefs.getTimerName(1));
        assertEquals(2, prefs.getCurrentTimerId());
        // A moves to the end: C,B,A. B is now in slot 1.
        drag(0, 2);
        assertEquals("C,B,A", storedNames());
        assertEquals(1, prefs.getCurrentTimerId());
        // a copy or an Undo placed before it moves it up
        menu(0, R.id.op_copy);
        assertEquals(2, prefs.getCurrentTimerId());
        // Deleting slot 0 leaves C,B,A. Undo puts C back in front, so B ends up in slot 2 again.
        menu(0, R.id.op_delete);
        clickUndo();
        assertEquals("C,C,B,A", storedNames());
        assertEquals(2, prefs.getCurrentTimerId());
    }
}

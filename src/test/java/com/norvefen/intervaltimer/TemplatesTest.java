/*
 * Robolectric tests of the templates panel. Each test seeds templates into the shared preferences,
 * starts the main activity and opens the panel from the drawer. It then drives the add button,
 * overflow menus, swipes, drags and the sort spinner through helpers borrowed from
 * TimerEditorTest. Every step idles the main looper, so posted work has run before an assertion.
 * Assertions compare the visible rows (names) with what preferences hold afterwards (stored,
 * storedNames), so a change has to reach both the list and storage to pass.
 */
package com.norvefen.intervaltimer;

import static com.norvefen.intervaltimer.AppTestSupport.idle;
import static com.norvefen.intervaltimer.AppTestSupport.prefs;
import static com.norvefen.intervaltimer.TimerEditorTest.click;
import static com.norvefen.intervaltimer.TimerEditorTest.dialog;
import static com.norvefen.intervaltimer.TimerEditorTest.menu;
import static com.norvefen.intervaltimer.TimerEditorTest.names;
import static com.norvefen.intervaltimer.TimerEditorTest.root;
import static com.norvefen.intervaltimer.TimerEditorTest.text;
import static com.norvefen.intervaltimer.TimerEditorTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.intervaltimer.options.AppPreferences;

/**
 * The templates area, opened from the drawer with three stored templates: Bravo 1:00
 * (colour 2), Alpha 1:30 (colour 5, midpoint) and Charlie (colour 1, reps mode).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Writes all five fields of one slot but not the count, so callers must also call
     * setTemplateCount or the slot is never read back.
     */
    private static void template(AppPreferences p, int slot, String name, long time, int color, boolean reps, boolean midpoint) {
        p.setTemplateName(slot, name);
        p.setTemplateTime(slot, time);
        p.setTemplateColor(slot, color);
        p.setTemplateRepsMode(slot, reps);
        p.setTemplateMidpoint(slot, midpoint);
    }

    /**
     * The count and slots are written before startMain so the activity reads them when it starts.
     * The stored order (Bravo 60 s colour 2, Alpha 90 s colour 5, Charlie reps colour 1) is
     * already unsorted by name, time and colour, so each sort visibly reorders it.
     */
    private static ActivityMain templates() {
        AppPreferences p = prefs();
        p.setTemplateCount(3);
        template(p, 0, "Bravo", 60, 2, false, false);
        template(p, 1, "Alpha", 90, 5, false, true);
        template(p, 2, "Charlie", 30, 1, true, false);
        return TimerEditorTest.open(AppTestSupport.startMain().get(), R.id.nav_panel_templates);
    }

    private static RecyclerView list(ActivityMain a) {
        return a.findViewById(R.id.rv_template_list);
    }

    /**
     * Renders every stored slot as name/time/colour/reps/midpoint, separated by spaces; slot 0
     * gives "Bravo/60/2/false/false". The trim drops the trailing space, and a count of zero
     * yields an empty string.
     */
    private static String stored() {
        AppPreferences p = prefs();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < p.getTemplateCount(); i++) {
            all.append(p.getTemplateName(i)).append('/').append(p.getTemplateTime(i)).append('/').append(p.getTemplateColor(i))
                    .append('/').append(p.isTemplateRepsMode(i)).append('/').append(p.isTemplateMidpoint(i)).append(' ');
        }
        return all.toString().trim();
    }

    /**
     * Names only, for checks where the other fields already follow from an earlier full
     * comparison.
     */
    private static String storedNames() {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < prefs().getTemplateCount(); i++) all.append(prefs().getTemplateName(i)).append(' ');
        return all.toString().trim();
    }

    /**
     * Position 0 is the manual order; the tests below use 1 to 6 for the name, time and colour
     * orders. Idling lets the spinner's selection listener run before the rows are read.
     */
    private static void sort(ActivityMain a, int position) {
        ((Spinner) a.findViewById(R.id.spinner_sort)).setSelection(position);
        idle();
    }

    @Test
    public void listShowsTheStoredTemplates() {
        ActivityMain a = templates();
        RecyclerView rv = list(a);
        assertEquals("Bravo Alpha Charlie", names(rv));
        // 60 stored seconds are shown as 00:01:00.
        assertEquals("00:01:00", text(rv.getChildAt(0), R.id.interval_time));
        TimerEditorTest.assertOptions(a, rv.getChildAt(0), 2, false, false);
        TimerEditorTest.assertOptions(a, rv.getChildAt(1), 5, false, true);
        TimerEditorTest.assertOptions(a, rv.getChildAt(2), 1, true, false);
        // The counter shows the stored count against the limit of 12 that
        // twelveTemplatesAreTheLimit exercises.
        assertEquals("3/12", text(root(a), R.id.txt_num_templates));
        assertTrue(a.findViewById(R.id.fab_add).isShown());
    }

    @Test
    public void addButtonAddsATemplate() {
        ActivityMain a = templates();
        click(root(a), R.id.fab_add);
        View d = dialog(a, "DialogIntervalOptions");
        assertEquals(a.getString(R.string.template_options), text(d, R.id.header));
        type(d, R.id.edit_timer_name, "Delta");
        type(d, R.id.edit_sec, "45");
        click(d, R.id.save);
        // The new template is appended, so it lands in slot 3 after the three seeded ones.
        assertEquals("Bravo Alpha Charlie Delta", names(list(a)));
        assertEquals(4, prefs().getTemplateCount());
        assertEquals("Delta", prefs().getTemplateName(3));
        assertEquals(45, prefs().getTemplateTime(3));
        assertEquals("4/12", text(root(a), R.id.txt_num_templates));
    }

    @Test
    public void overflowMenuEditsCopiesAndDeletes() {
        ActivityMain a = templates();
        RecyclerView rv = list(a);
        TimerEditorTest.renameThroughMenu(a, rv, 1, "Alpha", "Echo");
        assertEquals("Bravo Echo Charlie", names(rv));
        // The copy of row 0 goes directly after its original with every field duplicated, as the
        // stored string shows.
        menu(rv, 0, R.id.op_copy);
        assertEquals("Bravo Bravo Echo Charlie", names(rv));
        assertEquals("Bravo/60/2/false/false Bravo/60/2/false/false Echo/90/5/false/true Charlie/30/1/true/false", stored());
        assertEquals("4/12", text(root(a), R.id.txt_num_templates));
        // After the copy, row 2 is the renamed Echo, so this deletes Echo and leaves both Bravos.
        menu(rv, 2, R.id.op_delete);
        assertEquals("Bravo Bravo Charlie", names(rv));
        assertEquals("Bravo Bravo Charlie", storedNames());
    }

    @Test
    public void swipeDeletesWithAWorkingUndo() {
        ActivityMain a = templates();
        String before = stored();
        TimerEditorTest.swipe(list(a), 0);
        // Storage is updated as soon as the row is swiped away, before any undo choice is made.
        assertEquals("Alpha Charlie", names(list(a)));
        assertEquals("Alpha Charlie", storedNames());
        assertEquals("2/12", text(root(a), R.id.txt_num_templates));
        click(root(a), android.R.id.button1);
        assertEquals("Bravo Alpha Charlie", names(list(a)));
        // The undo restores Bravo to slot 0 with all five fields unchanged.
        assertEquals(before, stored());
    }

    @Test
    public void dragReordersAndStorageFollows() {
        ActivityMain a = templates();
        TimerEditorTest.drag(list(a), 0, 2);
        assertEquals("Alpha Charlie Bravo", names(list(a)));
        // Dragging row 0 over row 2 moves Bravo to the end and shifts the other two up one slot,
        // with all their fields.
        assertEquals("Alpha/90/5/false/true Charlie/30/1/true/false Bravo/60/2/false/false", stored());
    }

    @Test
    public void sortSpinnerSortsByNameBothWaysAndStorageFollows() {
        ActivityMain a = templates();
        sort(a, 1);
        assertEquals("Alpha Bravo Charlie", names(list(a)));
        assertEquals("Alpha/90/5/false/true Bravo/60/2/false/false Charlie/30/1/true/false", stored());
        sort(a, 2);
        assertEquals("Charlie Bravo Alpha", names(list(a)));
        assertEquals("Charlie Bravo Alpha", storedNames());
    }

    @Test
    public void timeSortCountsRepsAsZeroAndColourSortUsesTheColourIndex() {
        ActivityMain a = templates();
        // Charlie is in reps mode, so its time counts as zero: ascending time gives Charlie 0,
        // Bravo 60, Alpha 90, and position 4 reverses that.
        sort(a, 3);
        assertEquals("Charlie Bravo Alpha", names(list(a)));
        sort(a, 4);
        assertEquals("Alpha Bravo Charlie", names(list(a)));
        assertEquals("Alpha Bravo Charlie", storedNames());
        // Colour indexes are Charlie 1, Bravo 2 and Alpha 5, so position 5 is ascending and
        // position 6 descending.
        sort(a, 5);
        assertEquals("Charlie Bravo Alpha", names(list(a)));
        sort(a, 6);
        assertEquals("Alpha Bravo Charlie", names(list(a)));
        assertEquals("Alpha/90/5/false/true Bravo/60/2/false/false Charlie/30/1/true/false", stored());
        // a later change makes the order manual again
        TimerEditorTest.drag(list(a), 0, 1);
        // The drag resets the spinner to position 0, the manual order.
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinner_sort)).getSelectedItemPosition());
    }

    /** The timer editor's import dialog stores its sort, and its overflow copy works on the sorted rows. */
    @Test
    public void importDialogSortIsStoredAndItsCopyFollowsIt() {
        // One timer is stored so the timer editor has a timer to add to. templates() seeds the
        // templates before this editor is opened.
        prefs().setTimerCount(1);
        ActivityMain a = TimerEditorTest.open(templates(), R.id.nav_pnl_timer_editor);
        click(root(a), R.id.fab_add);
        click(dialog(a, "DialogIntervalOptions"), R.id.btn_import);
        View selector = dialog(a, "DialogTemplateSelector");
        RecyclerView rv = selector.findViewById(R.id.rv_dia_template_list);
        ((Spinner) selector.findViewById(R.id.spinner_sort)).setSelection(2);
        idle();
        // A sort chosen inside the selector dialog is written to storage, just as a sort on the
        // panel is.
        assertEquals("Charlie Bravo Alpha", storedNames());
        menu(rv, 0, R.id.op_copy);
        // Row 0 is Charlie after the descending sort, so the copy goes right after it in the
        // sorted order.
        assertEquals("Charlie Charlie Bravo Alpha", names(rv));
        assertEquals("Charlie Charlie Bravo Alpha", storedNames());
    }

    @Test
    public void twelveTemplatesAreTheLimit() {
        // Eleven slots are counted without being filled; adding one more reaches the limit of 12.
        prefs().setTemplateCount(11);
        ActivityMain a = TimerEditorTest.open(AppTestSupport.startMain().get(), R.id.nav_panel_templates);
        click(root(a), R.id.fab_add);
        click(dialog(a, "DialogIntervalOptions"), R.id.save);
        assertEquals(12, prefs().getTemplateCount());
        assertEquals("12/12", text(root(a), R.id.txt_num_templates));
        // At 12 the add button is hidden, and copying shows the limit toast instead of storing a
        // thirteenth.
        assertFalse(a.findViewById(R.id.fab_add).isShown());
        menu(list(a), 0, R.id.op_copy);
        assertEquals(a.getString(R.string.reached_max_templates), ShadowToast.getTextOfLatestToast());
        assertEquals(12, prefs().getTemplateCount());
        menu(list(a), 0, R.id.op_delete);
        assertEquals(11, prefs().getTemplateCount());
        assertTrue(a.findViewById(R.id.fab_add).isShown());
        // an undo after a new add stores 13, but the list keeps showing 12
        click(root(a), R.id.fab_add);
        click(dialog(a, "DialogIntervalOptions"), R.id.save);
        // This undoes the earlier delete after a new add, so the count goes 11, 12 and then 13.
        click(root(a), android.R.id.button1);
        assertEquals(13, prefs().getTemplateCount());
        assertEquals(12, list(a).getChildCount());
        assertFalse(a.findViewById(R.id.fab_add).isShown());
        // deleting one then brings stored slot 11 into the list
        prefs().setTemplateTime(12, 75);
        menu(list(a), 0, R.id.op_delete);
        assertEquals(12, list(a).getChildCount());
        assertEquals("00:01:15", text(list(a).getChildAt(11), R.id.interval_time));
    }

    @Test
    public void eachTemplateDialogOpensOnceAtATime() {
        ActivityMain a = templates();
        View add = a.findViewById(R.id.fab_add);
        for (int round = 0; round < 2; round++) {
            // Both clicks on the add button must open one dialog; the second round checks that
            // dismissing it lets the next one open.
            TimerEditorTest.opensOnce(a, add, add);
            TimerEditorTest.opensOnce(a, list(a).getChildAt(0).findViewById(R.id.interval_pnl), list(a).getChildAt(1).findViewById(R.id.interval_pnl));
        }
    }
}

/*
 * Starts the countdown screen on the timer CountdownTest stores, then checks it by clicking its
 * buttons and running its clock. The tests cover the order of the segments, when back and next are
 * enabled at the ends, how reps segments wait for Play and add no time, and the time formats.
 * Stored settings are changed through the preferences between starts, and each start reads them
 * again. The timers are stopped after every test.
 */
package com.norvefen.intervaltimer;

import static com.norvefen.intervaltimer.CountdownTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.intervaltimer.options.AppPreferences;

/**
 * The rules the countdown rests on: the order of the segments, back and next at the ends, reps
 * segments and the time formats. The countdown screen is started on the stored timer, with
 * ServiceTimer bound.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownRulesTest {
    /**
     * Shared driver holding the app, the activity shown, clicks, clock steps and the notification
     * view.
     */
    final CountdownTest run = new CountdownTest();

    @After
    public void stopTimers() throws Exception {
        run.stopTimers();
    }

    ActivityCountdownArea start() throws Exception {
        // Each call opens a fresh countdown, so settings changed since the last start take effect.
        run.startCountdown(new Intent(run.app, ActivityCountdownArea.class));
        return run.a;
    }

    String label() {
        // The segment name and the round, for example "Run 1/2".
        return text(run.a.intervalNameView) + " " + text(run.a.roundsView);
    }

    /** The segments met by pressing the enabled button (idle) until it is disabled. */
    String walk(ImageView button) throws Exception {
        StringBuilder seen = new StringBuilder(label());
        // The starting label is included, and the loop stops on the segment where the button turns
        // disabled.
        while (button.isEnabled()) {
            run.click(button);
            seen.append(", ").append(label());
        }
        return seen.toString();
    }

    @Test
    public void segmentsRunWarmUpRoundsWithBreaksThenCoolDown() throws Exception {
        AppPreferences p = CountdownTest.storeTimer();
        ActivityCountdownArea a = start();
        // The warm-up counts as round 1 and the cool-down as the last round. The break comes only
        // between rounds, never after the last one.
        assertEquals("Warm 1/2, Run 1/2, Lift 1/2, Walk 1/2, Rest 1/2, Run 2/2, Lift 2/2, Walk 2/2, Cool 2/2",
                walk(a.skipNextButton));
        // Back retraces the same nine segments in reverse.
        assertEquals("Cool 2/2, Walk 2/2, Lift 2/2, Run 2/2, Rest 1/2, Walk 1/2, Lift 1/2, Run 1/2, Warm 1/2",
                walk(a.skipBackButton));

        p.setSectionOn("warm_up", 0, false);
        p.setSectionOn("round_break", 0, false);
        p.setRepeatNumber(0, 3);
        a = start();
        // With the warm-up and break off and three rounds, only the three intervals repeat before
        // the cool-down.
        assertEquals("Run 1/3, Lift 1/3, Walk 1/3, Run 2/3, Lift 2/3, Walk 2/3, Run 3/3, Lift 3/3, Walk 3/3, Cool 3/3",
                walk(a.skipNextButton));
        assertEquals("00:01:40", text(a.totalTimeView));
    }

    int icon(View notification, int id) {
        return shadowOf(((ImageView) notification.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backIsOffAtTheStartNextAtTheEndAndBothOnceFinished() throws Exception {
        shadowOf(run.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        CountdownTest.storeTimer();
        ActivityCountdownArea a = start();
        assertFalse(a.skipBackButton.isEnabled());
        assertTrue(a.skipNextButton.isEnabled());
        // At the start the notification's back icon is transparent and its next icon is shown,
        // matching the buttons.
        assertEquals(R.drawable.ic_skip_previous_transparent, icon(run.notificationView(), R.id.btn_notif_back));
        assertEquals(R.drawable.ic_skip_next_black, icon(run.notificationView(), R.id.btn_notif_next));
        run.click(a.skipNextButton);
        assertTrue(a.skipBackButton.isEnabled());
        // One click plus seven more reaches the ninth and last segment, the cool-down.
        for (int i = 0; i < 7; i++) run.click(a.skipNextButton);
        assertEquals("Cool", text(a.intervalNameView));
        assertTrue(a.skipBackButton.isEnabled());
        assertFalse(a.skipNextButton.isEnabled());
        assertEquals(R.drawable.ic_skip_previous_black, icon(run.notificationView(), R.id.btn_notif_back));
        assertEquals(R.drawable.ic_skip_next_transparent, icon(run.notificationView(), R.id.btn_notif_next));
        run.click(a.playButton);
        // Running out the last segment finishes the timer, disables both buttons and changes the
        // notification text to the completion message.
        run.seconds(10);
        assertEquals(ServiceTimer.STATE_FINISHED, ServiceTimer.serviceState);
        assertFalse(a.skipBackButton.isEnabled());
        assertFalse(a.skipNextButton.isEnabled());
        assertEquals("Circuit " + a.getString(R.string.timer_completed),
                run.notification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // one interval and one round: nothing before or after it, but it plays
        AppPreferences p = CountdownTest.storeTimer();
        for (String section : new String[] {"warm_up", "round_break", "cool_down"}) p.setSectionOn(section, 0, false);
        p.setRepeatNumber(0, 1);
        // Leaves a single interval, so back and next stay disabled while Play still works.
        p.setExistingCounterPanels(0, 1);
        a = start();
        assertFalse(a.skipBackButton.isEnabled());
        assertFalse(a.skipNextButton.isEnabled());
        assertTrue(a.playButton.isEnabled());
    }

    @Test
    public void repsSegmentsWaitForPlayAndCountNoTime() throws Exception {
        shadowOf(run.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        AppPreferences p = CountdownTest.storeTimer();
        p.setSectionReps("warm_up", 0, true);
        p.setSectionReps("cool_down", 0, true);
        ActivityCountdownArea a = start();
        // Reps warm-up and cool-down add no time to the total.
        assertEquals("00:01:10", text(a.totalTimeView));
        assertEquals(View.VISIBLE, a.weightsImage.getVisibility());
        assertEquals(View.GONE, a.intervalTimeView.getVisibility());
        View notification = run.notificationView();
        assertEquals(View.VISIBLE, notification.findViewById(R.id.ic_weights).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.txt_notif_interval_time).getVisibility());

        // the first Play starts the wait, the second ends the segment and the next one counts
        run.click(a.playButton);
        run.seconds(3);
        assertEquals("Warm", text(a.intervalNameView));
        assertEquals(ServiceTimer.STATE_PAUSED, ServiceTimer.serviceState);
        run.click(a.playButton);
        assertEquals("Run", text(a.intervalNameView));
        assertEquals(View.VISIBLE, a.intervalTimeView.getVisibility());
        run.second();
        // The timed segment after the reps warm-up counts down at once.
        assertEquals("09", text(a.intervalTimeView));

        // a reps cool-down ends the timer on Play
        a = start();
        // Eight nexts reach the cool-down, which here is a reps segment.
        for (int i = 0; i < 8; i++) run.click(a.skipNextButton);
        run.click(a.playButton);
        run.second();
        run.click(a.playButton);
        assertEquals(ServiceTimer.STATE_FINISHED, ServiceTimer.serviceState);
    }

    @Test
    public void segmentTimeDropsZerosOnlyWhenNoSegmentReachesAnHour() throws Exception {
        AppPreferences p = CountdownTest.storeTimer();
        ActivityCountdownArea a = start();
        // With every segment under a minute and zeros removed, only the seconds show; the progress
        // total starts from zero.
        assertEquals("10", text(a.intervalTimeView));
        assertEquals("00:00:00", text(a.progressTotalTimeView));

        p.setIntervalTime(0, 2, 90);
        a = start();
        // A longer interval brings the minutes field into every segment's time, and the total
        // grows with it.
        assertEquals("00:10", text(a.intervalTimeView));
        assertEquals("00:03:50", text(a.totalTimeView));

        p.setRemoveZeros(false);
        a = start();
        // Turning remove-zeros off gives the full hours, minutes and seconds form.
        assertEquals("00:00:10", text(a.intervalTimeView));

        p.setRemoveZeros(true);
        p.setSectionTime("cool_down", 0, 3600);
        a = start();
        // Once a segment reaches an hour, the full form returns even with remove-zeros on.
        assertEquals("00:00:10", text(a.intervalTimeView));
        assertEquals("01:03:40", text(a.totalTimeView));
    }
}

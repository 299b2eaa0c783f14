/*
 * Drives the countdown screen end to end under Robolectric: stored preferences describe one timer,
 * the main list's Play starts ActivityCountdownArea, and a ServiceTimer built here is registered
 * so the screen's bind connects to it. Time only moves through second(), which advances the main
 * looper one second and runs the service's scheduled tick by hand while the service is running;
 * click() and second() both end with quiet(), which stops the screen's blink timers and keeps the
 * flash task. The fields service, a and flashTask are shared by all helpers and must be set by
 * playFromList or startCountdown before second(), click() or shown() are used. The static
 * ServiceTimer.serviceState is what the tests read to know whether the count is ready, running,
 * paused or finished.
 */
package com.norvefen.intervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ColorSpinnerAdapter;

/**
 * The countdown jobs, started from the timers list's Play on a stored timer, with the bound
 * ServiceTimer connected. The service ticks on a java.util.Timer: each second the test moves
 * Robolectric's clock on and runs the scheduled tick itself, so no real time passes.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
    /**
     * The Robolectric application, used for the bind registration, permissions, started activities
     * and system services.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every ServiceTimer built during a test, not only the latest, so stopTimers can stop all of
     * them when a test starts the countdown several times.
     */
    final List<ServiceTimer> services = new ArrayList<>();
    /**
     * The most recently built service; second() ticks it and sounds() reads its players.
     */
    ServiceTimer service;
    /**
     * The current countdown screen; null until startCountdown runs, which makes quiet() a no-op
     * before then.
     */
    ActivityCountdownArea a;
    /**
     * The last non-null task taken from the screen's flash timer, kept so a test can step the
     * finished blink by hand.
     */
    TimerTask flashTask;

    /**
     * Warm 10 s; Run 10 s, Lift (reps), Walk 20 s with a midpoint; 2 rounds with a 10 s Rest;
     * Cool 10 s. Colours 1-6 of the single colour list.
     */
    static AppPreferences storeTimer() {
        // Total counted time is Warm 10 + 2 rounds of (Run 10 + Walk 20) + one Rest 10 + Cool 10 =
        // 90 s, shown as 00:01:30; Lift is counted by reps and adds nothing.
        AppPreferences p = AppTestSupport.prefs();
        p.setTimerCount(1);
        p.setTimerName(0, "Circuit");
        p.setRepeatNumber(0, 2);
        // Three interval panels, matching indexes 0 to 2 written below.
        p.setExistingCounterPanels(0, 3);
        interval(p, 0, "Run", 10, 2);
        interval(p, 1, "Lift", 0, 3);
        // Must come after interval() for Lift, because interval() always resets reps mode to
        // false.
        p.setIntervalRepsMode(0, 1, true);
        interval(p, 2, "Walk", 20, 4);
        p.setIntervalMidpoint(0, 2, true);
        section(p, "warm_up", "Warm", 10, 1);
        section(p, "round_break", "Rest", 10, 5);
        section(p, "cool_down", "Cool", 10, 6);
        return p;
    }

    /**
     * Writes interval i of timer 0; it clears reps mode, so any reps setting has to be written
     * after this call.
     */
    static void interval(AppPreferences p, int i, String name, long time, int color) {
        p.setTitle(0, i, name);
        p.setIntervalTime(0, i, time);
        p.setIntervalColorId(0, i, color);
        p.setIntervalRepsMode(0, i, false);
    }

    /**
     * Turns on the section stored under key for timer 0, with its shown name, seconds and colour
     * index.
     */
    static void section(AppPreferences p, String key, String name, long time, int color) {
        p.setSectionOn(key, 0, true);
        p.setSectionName(key, 0, name);
        p.setSectionTime(key, 0, time);
        p.setSectionColorId(key, 0, color);
    }

    /** ActivityMain, the timers list's Play on the first timer, then the countdown it starts. */
    ActivityController<ActivityCountdownArea> playFromList() throws Exception {
        return playFromList(AppTestSupport.startMain());
    }

    ActivityController<ActivityCountdownArea> playFromList(ActivityController<ActivityMain> main) throws Exception {
        ViewGroup list = main.get().findViewById(R.id.rv_timer_list);
        // Row 0 of the list is the single stored timer; its holder's click is the Play that starts
        // the countdown.
        list.getChildAt(0).findViewById(R.id.hldr_timer).performClick();
        AppTestSupport.idle();
        // The intent ActivityMain tried to start is taken from its shadow and launched by
        // startCountdown, so the test controls the service binding first.
        return startCountdown(shadowOf(main.get()).getNextStartedActivity());
    }

    /** The countdown screen for the intent, with ServiceTimer bound to it. */
    ActivityController<ActivityCountdownArea> startCountdown(Intent intent) throws Exception {
        // Precondition: the list's Play must target the countdown screen.
        assertEquals(ActivityCountdownArea.class.getName(), intent.getComponent().getClassName());
        // Each tone gets media info (200 ms duration, no preparation delay) so ShadowMediaPlayer
        // can prepare and play it; without it the players could not be set up.
        for (int raw : new int[] {R.raw.beep_interval, R.raw.bell_end, R.raw.tick_countdown}) {
            ShadowMediaPlayer.addMediaInfo(tone(raw), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        // The service is created before the activity so its binder can be registered; the
        // activity's bindService then connects to this exact instance.
        service = Robolectric.buildService(ServiceTimer.class).create().get();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceTimer.class), service.onBind(null));
        // setup() runs the activity through create, start and resume, which is where it binds.
        ActivityController<ActivityCountdownArea> controller =
                Robolectric.buildActivity(ActivityCountdownArea.class, intent).setup();
        AppTestSupport.idle();
        a = controller.get();
        return controller;
    }

    /** The sound of a raw resource, as MediaPlayer is given it. */
    DataSource tone(int raw) {
        // Builds the android.resource URI from package and resource id; the sound test compares
        // players' data sources against this, so the form must match what ServiceTimer passes.
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raw));
    }

    @After
    public void stopTimers() throws Exception {
        // Stops each service's java.util.Timer so its thread does not carry on into the next test,
        // then cancels the screen's blink timers.
        for (ServiceTimer s : services) s.stopTimerTask();
        quiet();
    }

    /** The task a java.util.Timer runs (the test runs it itself instead of the Timer's thread). */
    static TimerTask taskOf(Timer timer) throws Exception {
        // Reads java.util.Timer's private task queue by reflection; the JDK keeps scheduled tasks
        // in a heap array that starts at index 1, so element 1 is the next task due, or null when
        // none is scheduled.
        Field queueField = Timer.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(timer);
        Field tasks = queue.getClass().getDeclaredField("queue");
        tasks.setAccessible(true);
        return ((TimerTask[]) tasks.get(queue))[1];
    }

    /** One second of the clock, with the service's tick when it is counting. */
    void second() throws Exception {
        // The looper goes first so main-thread work due within the second runs; the tick runs only
        // while RUNNING, so a paused, ready or finished service does not count down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (ServiceTimer.serviceState == ServiceTimer.STATE_RUNNING) taskOf(service.getTimer()).run();
        // Idles again so whatever the tick posted to the main thread reaches the views before
        // assertions.
        AppTestSupport.idle();
        quiet();
    }

    void seconds(int n) throws Exception {
        for (int i = 0; i < n; i++) second();
    }

    /**
     * Stops the threads of the screen's blink timers; the finished blink's task is kept for the
     * test to run.
     */
    void quiet() throws Exception {
        if (a == null) return;
        // The blink timer is simply cancelled; its task is not needed by any test.
        if (a.blinkTimer != null) a.blinkTimer.cancel();
        if (a.flashTimer != null) {
            // The task must be read before cancel(), since Timer.cancel discards scheduled tasks
            // and the queue would then be empty.
            TimerTask task = taskOf(a.flashTimer);
            // A null read keeps the earlier task, so flashTask survives seconds in which no flash
            // was scheduled.
            if (task != null) flashTask = task;
            a.flashTimer.cancel();
        }
    }

    /**
     * Click, then idle, then quiet, so any blink a click starts is stopped before the next step.
     */
    void click(View v) throws Exception {
        v.performClick();
        AppTestSupport.idle();
        quiet();
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    int iconOf(ImageView v) {
        // The resource id the button's drawable was created from, compared against theme icon ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** name, time (or "reps" while the weights image shows), rounds and colour index. */
    String shown() {
        // The colour index is found by comparing the background colour with each entry of the
        // single colour list; the last match wins and -1 means no match, so Warm's colour 1 yields
        // "c1".
        List<?> colors = ThemeLists.colorChoices(a, ColorSpinnerAdapter.MODE_SINGLE);
        int color = ((ColorDrawable) a.backgroundArea.getBackground()).getColor();
        int index = -1;
        for (int i = 0; i < colors.size(); i++) {
            if (a.getResources().getColor((Integer) colors.get(i)) == color) index = i;
        }
        // Reps shows only when the weights image is visible and the time view is gone; otherwise
        // the two-digit time is used, giving e.g. "Warm 10 1/2 c1".
        String time = a.weightsImage.getVisibility() == View.VISIBLE
                && a.intervalTimeView.getVisibility() == View.GONE ? "reps" : text(a.intervalTimeView);
        return text(a.intervalNameView) + " " + time + " " + text(a.roundsView) + " c" + index;
    }

    @Test
    public void countdownRunsTheSegmentsInOrderThenBlinksAndRestarts() throws Exception {
        storeTimer().setShowNextInterval(true);
        playFromList();
        assertEquals("Circuit", text(a.timerNameView));
        // The 90 s worked out in storeTimer.
        assertEquals("00:01:30", text(a.totalTimeView));
        assertEquals("Warm 10 1/2 c1", shown());

        click(a.playButton);
        second();
        assertEquals("Warm 09 1/2 c1", shown());
        // After one tick the progress total shows one elapsed second.
        assertEquals("00:00:01", text(a.progressTotalTimeView));
        second();
        // With next-interval display on, by the second tick the name view already announces the
        // following segment instead of Warm.
        assertEquals("Next: Run", text(a.intervalNameView));

        // A new segment is recorded when the shown name's first word differs from the last
        // recorded one; "Next: ..." labels are skipped; 120 iterations bound the loop beyond the
        // 90 s of counting plus pauses.
        List<String> segments = new ArrayList<>(Arrays.asList("Warm 10 1/2 c1"));
        for (int i = 0; i < 120 && ServiceTimer.serviceState != ServiceTimer.STATE_FINISHED; i++) {
            second();
            String now = shown();
            if (!now.startsWith("Next") && !now.startsWith(segments.get(segments.size() - 1).split(" ")[0] + " ")) {
                segments.add(now);
            }
            // A reps segment pauses the service; one more second must leave the display unchanged,
            // then Play resumes and the following segment is recorded at once.
            if (ServiceTimer.serviceState == ServiceTimer.STATE_PAUSED) {
                // a reps segment waits for Play
                second();
                assertEquals(now, shown());
                click(a.playButton);
                segments.add(shown());
            }
        }
        // Rest appears only between the two rounds and Cool only after the last; the rounds column
        // changes from 1/2 to 2/2 at the second Run.
        assertEquals(Arrays.asList("Warm 10 1/2 c1", "Run 10 1/2 c2", "Lift reps 1/2 c3", "Walk 20 1/2 c4",
                "Rest 10 1/2 c5", "Run 10 2/2 c2", "Lift reps 2/2 c3", "Walk 20 2/2 c4", "Cool 10 2/2 c6"), segments);
        assertEquals(ServiceTimer.STATE_FINISHED, ServiceTimer.serviceState);
        // At the end elapsed time equals the 90 s total and the running bar fills its holder's
        // full width.
        assertEquals("00:01:30", text(a.progressTotalTimeView));
        assertTrue(a.runningTimeView.getWidth() > 0);
        assertEquals(a.progressBarHolder.getWidth(), a.runningTimeView.getWidth());

        // the finished blink: the check icon and the time, then the white check and no time
        flashTask.run();
        int check = iconOf(a.playButton);
        assertEquals(View.VISIBLE, a.intervalTimeView.getVisibility());
        flashTask.run();
        assertEquals(R.drawable.ic_check_mark_white, iconOf(a.playButton));
        assertEquals(View.INVISIBLE, a.intervalTimeView.getVisibility());
        assertEquals(a.themeResources.getCheckIcon(a.themeId), check);

        // A second passes first because Play reacts at most once per second; after finishing, Play
        // resets to READY at the first segment with nothing elapsed.
        second();
        click(a.playButton);
        assertEquals("Warm 10 1/2 c1", shown());
        assertEquals(View.VISIBLE, a.intervalTimeView.getVisibility());
        assertEquals("00:00:00", text(a.progressTotalTimeView));
        assertEquals(ServiceTimer.STATE_READY, ServiceTimer.serviceState);
    }

    @Test
    public void playPauseSkipsAndLongPressesAtMostOncePerSecond() throws Exception {
        storeTimer();
        playFromList();
        // idle: a long press on next or back moves at once
        a.skipNextButton.performLongClick();
        AppTestSupport.idle();
        assertEquals("Run", text(a.intervalNameView));
        a.skipBackButton.performLongClick();
        AppTestSupport.idle();
        assertEquals("Warm", text(a.intervalNameView));

        click(a.playButton);
        // The second Play in the same second is ignored, so the state stays RUNNING with the pause
        // icon showing.
        click(a.playButton);
        assertEquals(ServiceTimer.STATE_RUNNING, ServiceTimer.serviceState);
        assertEquals(a.themeResources.getPauseIcon(a.themeId), iconOf(a.playButton));
        seconds(2);
        // counting: a long press on next names the next segment and the count goes on
        a.skipNextButton.performLongClick();
        AppTestSupport.idle();
        // While counting, a long press does not move; it only shows a toast naming the next
        // segment, and Warm goes on from 08 to 07.
        assertEquals("Run is next", ShadowToast.getTextOfLatestToast());
        second();
        assertEquals("Warm 07", text(a.intervalNameView) + " " + text(a.intervalTimeView));

        click(a.playButton);
        assertEquals(ServiceTimer.STATE_PAUSED, ServiceTimer.serviceState);
        assertEquals("07", text(a.intervalTimeView));
        // paused: next and back move, each once per second
        click(a.skipNextButton);
        // Two Next presses in one second move only once: Warm to Run, not to Lift.
        click(a.skipNextButton);
        assertEquals("Run 10", text(a.intervalNameView) + " " + text(a.intervalTimeView));
        second();
        click(a.skipNextButton);
        assertEquals("Lift", text(a.intervalNameView));
        // Lift is a reps segment, so the weights image shows instead of a time.
        assertEquals(View.VISIBLE, a.weightsImage.getVisibility());
        click(a.skipBackButton);
        // Two Back presses in one second again move once, Lift back to Run.
        click(a.skipBackButton);
        assertEquals("Run", text(a.intervalNameView));
        second();
        click(a.skipNextButton);
        // The pause on Lift is left by Play, which moves straight to Walk at its full 20 s and
        // resumes counting.
        second();
        // the reps segment waits until Play, then the next segment counts
        click(a.playButton);
        assertEquals("Walk 20", text(a.intervalNameView) + " " + text(a.intervalTimeView));
        assertEquals(ServiceTimer.STATE_RUNNING, ServiceTimer.serviceState);
        second();
        assertEquals("19", text(a.intervalTimeView));
    }

    @Test
    public void rotationUnbindsTheOldScreenAndTheNewOneGoesOnWithTheService() throws Exception {
        storeTimer();
        ActivityController<ActivityCountdownArea> controller = playFromList();
        click(a.playButton);
        second();
        // Recreating the screen unbinds the old connection and binds the new one, so one of each
        // is recorded; the service keeps its count, Warm 09 becoming 08 after the next second.
        controller.recreate();
        AppTestSupport.idle();
        a = controller.get();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        second();
        assertEquals("Warm 08", text(a.intervalNameView) + " " + text(a.intervalTimeView));
        // closing the screen unbinds the new connection once
        a.finish();
        // finish() before destroy means the screen is closing, and its connection is unbound: none
        // stay bound and two unbinds are recorded in all.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** Which of the three players started in the last second: interval, tick, end. */
    String sounds() {
        // One letter per player in STARTED state; with the 200 ms tones, a player started in an
        // earlier second has completed, so only the last second's sounds show.
        return (playing(service.intervalBeep) ? "I" : "-") + (playing(service.tickBeep) ? "T" : "-")
                + (playing(service.roundEndBeep) ? "E" : "-");
    }

    static boolean playing(MediaPlayer player) {
        // STARTED is the shadow's state between start and completion or stop.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void soundsSpeechAndVibrationFollowTheirSettingsAndTheButtons() throws Exception {
        AppPreferences p = storeTimer();
        p.setChangeBeepOn(true);
        p.setMidpointSound(true);
        p.setEndBeep(true);
        p.setMidpointTts(true);
        p.setSettingCheck(2, false);  // no spoken countdown
        p.setSettingCheck(7, true);   // vibrate on a change
        p.setMidpointVibrate(true);
        // Granted up front so the countdown's start does not request the notification permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<ActivityMain> main = AppTestSupport.startMain();
        p.setLangSource(1);           // speech from the recommended engine, after its voice check
        // A resolvable activity for ACTION_CHECK_TTS_DATA lets the screen launch its voice check;
        // the test answers it with CHECK_VOICE_DATA_PASS so speech gets set up.
        ResolveInfo checker = new ResolveInfo();
        checker.activityInfo = new ActivityInfo();
        checker.activityInfo.packageName = "tts.engine";
        checker.activityInfo.name = "tts.engine.Check";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), checker);
        playFromList(main);
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(a.adConsentManager.getTextToSpeech());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The three players must have been loaded with the interval beep, the tick and the end
        // bell respectively.
        assertEquals(tone(R.raw.beep_interval), shadowOf(service.intervalBeep).getDataSource());
        assertEquals(tone(R.raw.tick_countdown), shadowOf(service.tickBeep).getDataSource());
        assertEquals(tone(R.raw.bell_end), shadowOf(service.roundEndBeep).getDataSource());

        click(a.playButton);
        // Starting the count plays only the change beep, speaks the segment name and vibrates for
        // 300 ms.
        assertEquals("I--", sounds());
        assertEquals("Warm", tts.getLastSpokenText());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // Five ticks leave Warm at 05, inside the countdown window whose tick is switched off.
        seconds(5);
        // 5 s left: the countdown tick is off, so are its speech and vibration
        assertEquals("05", text(a.intervalTimeView));
        assertEquals("---", sounds());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(Arrays.asList("Warm"), tts.getSpokenTextList());

        // Walk's midpoint at 10 s: the tick sound, "Halfway" and 200 ms
        click(a.playButton);
        // Paused, three Next presses a second apart go Warm, Run, Lift, Walk; after Play, 10 of
        // Walk's 20 s reach its midpoint.
        skipPaused(3);
        click(a.playButton);
        seconds(10);
        assertEquals("Walk 10", text(a.intervalNameView) + " " + text(a.intervalTimeView));
        assertEquals("-T-", sounds());
        assertEquals("Halfway", tts.getLastSpokenText());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        // muted and still: the next change is silent
        click(a.muteButton);
        // Mute and vibration are toggled off and the last spoken text cleared, so the change from
        // Walk to Rest 10 s later must leave no sound, vibration or speech.
        click(a.vibrationButton);
        tts.clearLastSpokenText();
        seconds(10);
        assertEquals("Rest", text(a.intervalNameView));
        assertEquals("---", sounds());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(tts.getLastSpokenText());

        // sound on again: the end bell and the spoken end
        click(a.muteButton);
        click(a.playButton);
        // Paused again, four Next presses go Rest, Run, Lift, Walk, Cool; Play and Cool's 10 s
        // then finish the timer.
        skipPaused(4);
        assertEquals("Cool", text(a.intervalNameView));
        click(a.playButton);
        seconds(10);
        assertEquals(ServiceTimer.STATE_FINISHED, ServiceTimer.serviceState);
        assertEquals("--E", sounds());
        assertEquals("Circuit is complete", tts.getLastSpokenText());
    }

    @Test
    public void aBeepThatCannotBeReadLeavesTheCountdownGoingWithoutIt() throws Exception {
        storeTimer().setChangeBeepOn(true);
        // Setting the interval beep's data source throws IOException.
        ShadowMediaPlayer.addException(tone(R.raw.beep_interval), new IOException("unreadable"));
        playFromList();
        click(a.playButton);
        seconds(11);
        // 10 s of Warm plus one of Run gives Run 09 and a still-running service, showing the
        // failed beep did not stop counting.
        assertEquals("Run 09", text(a.intervalNameView) + " " + text(a.intervalTimeView));
        assertEquals(ServiceTimer.STATE_RUNNING, ServiceTimer.serviceState);
    }

    /** Next while paused, once a second. */
    void skipPaused(int times) throws Exception {
        // A second passes before each Next because a paused skip moves at most once per second.
        for (int i = 0; i < times; i++) {
            second();
            click(a.skipNextButton);
        }
    }

    /** Robolectric has no peekService: it gives the bound service's binder, or null when none. */
    @Implements(BroadcastReceiver.class)
    public static class PeekService extends ShadowBroadcastReceiver {
        /**
         * Static so the test can set it before clicks and clear it later; the shadow returns
         * whatever is set here.
         */
        static IBinder binder;

        @Implementation
        protected IBinder peekService(Context context, Intent service) {
            return binder;
        }
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the countdown notification by its id; null when none is posted.
        return shadowOf(manager).getNotification(ThemeLists.notificationId);
    }

    View notificationView() {
        // Inflates the notification's RemoteViews into a frame so its views can be read and its
        // buttons clicked.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    String notificationText() {
        View v = notificationView();
        // Name, time and rounds from the notification, e.g. "Warm 10 1/2".
        return text(v.findViewById(R.id.txt_notif_interval_name)) + " " + text(v.findViewById(R.id.txt_notif_interval_time))
                + " " + text(v.findViewById(R.id.txt_notif_rounds));
    }

    void notificationClick(int id) throws Exception {
        // Each click inflates a fresh copy of the current notification, so it always acts on the
        // latest posted content.
        notificationView().findViewById(id).performClick();
        AppTestSupport.idle();
        quiet();
    }

    @Test
    @Config(shadows = PeekService.class)
    public void notificationShowsTheSegmentAndItsButtonsDriveTheService() throws Exception {
        storeTimer();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        playFromList();
        // Set after the countdown starts so peekService returns the service built by
        // startCountdown.
        PeekService.binder = service.onBind(null);
        assertEquals("Warm 10 1/2", notificationText());

        notificationClick(R.id.btn_notif_playpause);
        // Two seconds after play from the notification the count runs and the notification follows
        // it, Warm 10 to 08.
        seconds(2);
        assertEquals(ServiceTimer.STATE_RUNNING, ServiceTimer.serviceState);
        assertEquals("Warm 08 1/2", notificationText());
        notificationClick(R.id.btn_notif_playpause);
        assertEquals(ServiceTimer.STATE_PAUSED, ServiceTimer.serviceState);
        notificationClick(R.id.btn_notif_next);
        // Next from the notification moves the service and the screen together.
        assertEquals("Run 10 1/2", notificationText());
        assertEquals("Run", text(a.intervalNameView));
        // A second passes because Back right after Next would be ignored.
        second();
        notificationClick(R.id.btn_notif_back);
        assertEquals("Warm 10 1/2", notificationText());

        // no service bound: a tap opens the countdown screen and drops the stale notification
        PeekService.binder = null;
        shadowOf(app).clearNextStartedActivities();
        notificationClick(R.id.btn_notif_playpause);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCountdownArea.class.getName(), opened.getComponent().getClassName());
        // The screen is opened with exactly FLAG_ACTIVITY_NEW_TASK; the notification is cancelled
        // and the service state is left PAUSED.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
        assertNull(notification());
        assertEquals(ServiceTimer.STATE_PAUSED, ServiceTimer.serviceState);
    }

    @Test
    public void nameAndTimeResizeAndFontsAreSavedPerOrientation() throws Exception {
        AppPreferences p = storeTimer();
        ActivityController<ActivityCountdownArea> first = playFromList();
        // Sizes and fonts are stored under this orientation value.
        int o = a.getResources().getConfiguration().orientation;
        // a tap selects the name for resizing: up twice, down once
        click(a.intervalNameView);
        assertEquals(View.VISIBLE, a.fabUp.getVisibility());
        click(a.fabUp);
        click(a.fabUp);
        click(a.fabDown);
        // Up twice and down once leave the name one step up, stored as 40.
        assertEquals(40f, p.getCustomSizeName(o), 0f);
        // a long press switches it to cycling the fonts of /system/fonts
        a.intervalNameView.performLongClick();
        // In font mode Up picks a font file whose name is one of /system/fonts; another Up changes
        // it and Down returns to it, while the size stays 40.
        click(a.fabUp);
        String font = p.getCustomFontName(o);
        assertTrue(Arrays.asList(new File("/system/fonts").list()).contains(new File(font).getName()));
        click(a.fabUp);
        assertFalse(font.equals(p.getCustomFontName(o)));
        click(a.fabDown);
        assertEquals(font, p.getCustomFontName(o));
        assertEquals(40f, p.getCustomSizeName(o), 0f);
        a.intervalNameView.performLongClick();
        // A second long press ends the selection, hiding the resize buttons.
        assertEquals(View.GONE, a.fabUp.getVisibility());
        click(a.intervalTimeView);
        click(a.fabUp);
        // Selecting the time, one Up, then tapping it again stores its size; the new screen shows
        // it at 72.
        click(a.intervalTimeView);
        // Nothing was written under the landscape keys, so values are kept per orientation.
        assertFalse(p.isCustomSizeName(Configuration.ORIENTATION_LANDSCAPE));
        assertFalse(p.isCustomFontName(Configuration.ORIENTATION_LANDSCAPE));

        first.pause().stop().destroy();
        playFromList();
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        // Stored sizes are in sp, so the text size in pixels is the value times scaledDensity.
        assertEquals(40f * sp, a.intervalNameView.getTextSize(), 0.01f);
        assertEquals(72f * sp, a.intervalTimeView.getTextSize(), 0.01f);
        assertEquals(Typeface.createFromFile(font), a.intervalNameView.getTypeface());
    }

    @Test
    public void shareDialogAfterTheEndStartsTheShareIntent() throws Exception {
        // Cool becomes a reps segment, so a single Play finishes it.
        storeTimer().setSectionReps("cool_down", 0, true);
        playFromList();
        // Before Play every Next moves: eight steps go Warm, Run, Lift, Walk, Rest, Run, Lift,
        // Walk, Cool.
        for (int i = 0; i < 8; i++) click(a.skipNextButton);
        assertEquals("Cool", text(a.intervalNameView));
        click(a.playButton);
        second();
        // Play on the reps segment after a second ends it, which finishes the timer.
        click(a.playButton);
        assertEquals(ServiceTimer.STATE_FINISHED, ServiceTimer.serviceState);
        second();
        // Play after finishing shows the share dialog; its second action opens a chooser wrapping
        // a send intent whose text names the timer.
        click(a.playButton);
        DefaultAlertDialogFragment dialog = (DefaultAlertDialogFragment)
                a.getFragmentManager().findFragmentByTag("DialogAlertDefault");
        assertEquals(a.getString(R.string.share_results), text(dialog.headerText));
        click(dialog.secondActionView);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Circuit"));
    }

    @Test
    public void notificationPermissionIsRequestedOrExplained() throws Exception {
        storeTimer();
        playFromList();
        // Without permission and without rationale, starting the countdown requests
        // POST_NOTIFICATIONS directly.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        playFromList();
        // With rationale on, nothing is requested until the explaining dialog's second action.
        assertNull(shadowOf(a).getLastRequestedPermission());
        DefaultAlertDialogFragment dialog = (DefaultAlertDialogFragment)
                a.getFragmentManager().findFragmentByTag("DialogAlertDefault");
        assertEquals(a.getString(R.string.allow_notif), text(dialog.headerText));
        click(dialog.secondActionView);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // 0 is PERMISSION_GRANTED; with the grant, Play posts the countdown notification.
        a.onRequestPermissionsResult(12, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        click(a.playButton);
        assertEquals("Warm 10 1/2", notificationText());

        // "No" turns the prompt off for later starts
        playFromList();
        dialog = (DefaultAlertDialogFragment) a.getFragmentManager().findFragmentByTag("DialogAlertDefault");
        // The first action declines; the next start then shows neither the dialog nor a request.
        click(dialog.firstActionView);
        playFromList();
        assertNull(a.getFragmentManager().findFragmentByTag("DialogAlertDefault"));
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void keepScreenOnFollowsItsOption() throws Exception {
        storeTimer();
        playFromList();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // With this setting off, the next countdown screen no longer has FLAG_KEEP_SCREEN_ON.
        AppTestSupport.prefs().setSettingCheck(1, false);
        playFromList();
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void withAdsFailingThePauseAdFallsBackAndTheBannerIsInHouse() throws Exception {
        storeTimer();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        playFromList();
        click(a.playButton);
        // the load and its one retry 11 s later both fail
        seconds(12);
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_banner).getVisibility());
        assertEquals("App", text(a.findViewById(R.id.my_banner_main_text)).split(" ")[0]);
        // each pause shows the fallback ad with a 40% chance
        Intent ad = null;
        // Each try pauses and resumes a second apart, since Play reacts at most once a second; at
        // a 40% chance per pause, 60 tries make a miss very unlikely, and the loop stops at the
        // first started activity.
        for (int i = 0; i < 60 && ad == null; i++) {
            second();
            click(a.playButton);
            ad = shadowOf(app).getNextStartedActivity();
            second();
            click(a.playButton);
        }
        assertEquals(ActivityMyInterstitial.class.getName(), ad.getComponent().getClassName());
    }
}

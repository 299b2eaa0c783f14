/*
 * Runs an interval workout as an Android foreground service. The workout is an optional warm-up, a
 * list of intervals repeated for a number of rounds with optional round breaks between rounds, and
 * an optional cool-down, all read from AppPreferences for the current timer id. A java.util.Timer
 * fires every 100 ms and posts each run to the attached activity's UI thread. There, onTick turns
 * whole elapsed seconds into remainingSeconds, fires countdown, midpoint and next-up cues, then
 * calls nextInterval or completeTimer. Run state, segment, section and counters are static fields
 * shared with any code that reads them. attachActivity must be called before prepareTimer or any
 * tick, because display updates, interval callbacks and tick posting all go through the activity.
 */
package com.norvefen.intervaltimer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.intervaltimer.options.AdConsentManager;
import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ColorSpinnerAdapter;
import app.intervaltimer.options.ThemeResources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceTimer extends Service
{
    // Static action strings referencing intent.getAction()
    public static String actionGoToActivity = "GO_TO_ACTIVITY";
    public static String actionBack = "BACK";
    public static String actionPlayPause = "PLAYPAUSE";
    public static String actionNext = "NEXT";
    /**
     * actionNull is put on a notification button that should have no effect at the current
     * position; getBackAction and getNextAction choose between it and the real action.
     */
    public static String actionNull = "NULL";

    // static String references to name getExtra Strings for bundles
    public static String extraIsEndOfTimer = "IS_END_OF_TIMER";

    // Timer run state
    public static int STATE_READY = 0;
    public static int STATE_RUNNING = 1;
    public static int STATE_PAUSED = 2;
    public static int STATE_FINISHED = 3;
    /**
     * serviceState goes from READY to RUNNING, between RUNNING and PAUSED, then to FINISHED; play
     * on FINISHED calls restartTimer, which sets READY again.
     */
    public static int serviceState = STATE_READY;

    // Position of the current section within the timer flow
    public static int SECTION_NONE = 0;
    public static int SECTION_INTERVAL = 1;
    public static int SECTION_ROUND_END = 2;
    public static int SECTION_TIMER_END = 3;
    public static int SECTION_SINGLE = 4;
    /**
     * Recomputed by updateSectionType after each move. onTick advances on NONE or INTERVAL and
     * completes the timer on ROUND_END or TIMER_END, and the notification back and next buttons
     * are turned off in some sections.
     */
    public static int currentSection = SECTION_SINGLE;

    // Current segment of the overall timer
    public static int SEGMENT_WARM_UP = 0;
    public static int SEGMENT_INTERVAL = 1;
    public static int SEGMENT_ROUND_BREAK = 2;
    public static int SEGMENT_COOL_DOWN = 3;
    /**
     * While in ROUND_BREAK or COOL_DOWN, currentIntervalIndex stays on the last interval of the
     * round; nextInterval and previousInterval use that to decide where to go next.
     */
    public static int currentSegment = SEGMENT_WARM_UP;

    /**
     * Interval count times round count, set only in onCreate; updateSectionType treats 0 as SINGLE
     * and 1 as a possible TIMER_END.
     */
    private static int totalIntervals;
    private static int currentIntervalIndex;
    private static int currentRound = 1;
    /**
     * Seconds left in the current segment, computed as its duration minus elapsedTicks; set to 0
     * while a reps segment waits.
     */
    private static long remainingSeconds;
    /**
     * Elapsed whole seconds of the workout, shown as hh:mm:ss and on the progress bar against
     * totalSeconds.
     */
    private static long elapsedSeconds;
    /**
     * Whole-workout duration from getTotalSeconds, computed only in onCreate.
     */
    private static long totalSeconds;
    // Monotonic-clock tick base
    private static long baseElapsedMs;
    /**
     * runStartMs and tickedSeconds track the whole seconds counted since the run or the last skip
     * began. baseElapsedMs and offsetSeconds are reset at segment end and on pause.
     */
    private static long runStartMs;
    private static long tickedSeconds;
    private static long offsetSeconds;
    /**
     * Whole seconds counted in the current segment. Pause keeps it, so a resumed run goes on from
     * the same point; segment end and skips clear it.
     */
    private static long elapsedTicks;

    private static PowerManager powerManager;
    /**
     * Partial wake lock held only while running, unless wakeLockOverride is set, so the CPU keeps
     * ticking with the screen off.
     */
    static PowerManager.WakeLock wakeLock;
    private final IBinder binder = new ServiceBinder();

    /**
     * Set through setNotifPermGranted; on Android 13 and later showNotification posts through
     * NotificationManager only when this is true.
     */
    private boolean notifPermGranted;

    /**
     * Timer
     */
    private TimerDisplay timerDisplay;
    private IntervalController intervalController;
    /**
     * Replaced by a new Timer after a cancel, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer timer;
    /**
     * device resource access
     */
    private ThemeResources themeResources;
    /**
     *  Time values
     */
    private int tickPeriodMs = 100;
    private int tickDelayMs = 100;
    /**
     * Each player is null when its beep is off or its data source failed, and the play methods
     * check for null. tickBeep also serves the midpoint sound.
     */
    MediaPlayer tickBeep;
    MediaPlayer intervalBeep;
    MediaPlayer roundEndBeep;
    /**
     * Set by cancelTimerTask and stopTimerTask and never cleared in this class, so after the first
     * cancel startTimerTask creates a fresh Timer on each start.
     */
    private boolean timerCancelled = false;
    /**
     * Notifications
     */
    private Class notificationReceiverClass = BroadcastNotificationInput.class;
    private boolean notifShowing = false;
    private String notifChannelId = "norvefen.intervaltimer.countdown";
    /**
     * Prefix for android.resource URIs; each beep player appends a raw resource id to it.
     */
    private final String resourcePrefix = "android.resource://com.norvefen.intervaltimer/";
    /**
     * Settings
     */
    private boolean soundOn = true;
    private boolean vibrateOn = true;
    String logPrefix = "SERVICE ";
    /**
     * When true, startRunning does not acquire the wake lock.
     */
    private boolean wakeLockOverride = false;
    /**
     * True while the current segment is in reps mode. There is no countdown, the weights icon
     * shows instead of the time, and play advances instead of ticking.
     */
    private boolean repsSegment = false;
    /**
     * Offsets of the interval to announce relative to the current one
     */
    private int announceNext = 1;
    private int announceCurrent = 0;
    private int announcePrevious = -1;
    /**
     * Transport Controls Keys
     */
    private boolean canGoBack = true;
    private boolean canTogglePlay = true;
    private boolean canGoForward = true;
    /**
     * Id of the timer whose settings are read; copied from settings only in onCreate.
     */
    private int currentTimerId = 0;
    /**
     * Timer (visual)
     */
    private long lastTickMs = 0;
    /**
     * time format
     */
    private int timeFormat;
    private int formatHours = 1;
    private int formatMinutes = 2;
    private int formatSeconds = 3;
    /**
     * Activity management
     */
    private ActivityCountdownArea activity;
    /**
     * Created in onCreate. Durations, names, colors and switches for the current timer are read
     * from it.
     */
    private AppPreferences settings;
    /**
     * Supplies the TextToSpeech engine used by speak; when it or its engine is null, speech is
     * skipped.
     */
    private AdConsentManager adConsentManager;
    private boolean unusedFlag = false;
    private boolean unusedToggle = false;
    private boolean unusedOption = false;

    private String getClosingStatement()
    {
        int random = new Random().nextInt(100) + 1;
        if (random >= 0)
        {
            return getString(R.string.closing_statemenet_1);
        }
        else
        {
            return "";
        }
    }

    /**
     * Creates the partial wake lock but does not acquire it. acquireWakeLock and releaseWakeLock
     * check isHeld, so repeated calls do not stack.
     */
    private void initWakeLock()
    {
        powerManager = (PowerManager) getSystemService(this.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "customIntervalTimer:myWakelockTag");

    }

    /**
     * Round-break time still ahead: one break after the current round and each later round except
     * the last. With 4 rounds, a 20 s break and currentRound 2, the result is (4 - 2) * 20 = 40. A
     * break that is off or in reps mode counts 0, and so does the final round.
     */
    private long getRoundBreakDuration()
    {
        if (settings.isSectionOn("round_break", currentTimerId)
                && !settings.isSectionRepsMode("round_break", currentTimerId)
                && currentRound < getRoundCount())
            return (getRoundCount() - currentRound) * settings.getSectionTime("round_break", currentTimerId);
        else
            return 0;
    }

    /**
     * Puts the current segment in reps mode: the countdown is set to 0
     * and the weights icon is shown
     */
    private void startRepsSegment()
    {
        repsSegment = true;
        remainingSeconds = 0;

        timerDisplay.setWeightsMode(true);
    }

    /**
     * Cool-down seconds, counted in full even while in the cool-down, because getRemainingDuration
     * measures from the start of the current segment.
     */
    private long getCoolDownDuration()
    {
        if (settings.isSectionOn("cool_down", currentTimerId)
                && !settings.isSectionRepsMode("cool_down", currentTimerId))
            return settings.getSectionTime("cool_down", currentTimerId);
        else
            return 0;
    }

    private void showToast(String toastText, int toastDuration)
    {
        Toast.makeText(this, toastText, toastDuration).show();
    }

    /**
     * Counts the warm-up only while still in it. Within this class currentSegment is set to
     * WARM_UP only when the warm_up section is on, so no on-check is repeated here.
     */
    private long getWarmUpDuration()
    {
        if (currentSegment == SEGMENT_WARM_UP)
        {
            if (settings.isSectionRepsMode("warm_up", currentTimerId))
                return 0;
            else
                return settings.getSectionTime("warm_up", currentTimerId);
        }
        else
            return 0;
    }

    private void releaseAdConsent()
    {
        if (adConsentManager != null)
            adConsentManager.release();
    }

    /**
     * Time from the start of the current segment to the end of the workout. Example with no
     * warm-up, break or cool-down, three 30 s intervals and 2 rounds: at round 1, index 1, the
     * intervals from index 1 give 60 and the later round gives 90, so the result is 150.
     */
    private long getRemainingDuration()
    {
        long currentRoundRemaining = 0;
        // During a round break or the cool-down, the intervals of the current round are already
        // done and add nothing.
        if (currentSegment != SEGMENT_COOL_DOWN
                && currentSegment != SEGMENT_ROUND_BREAK)
        {
            currentRoundRemaining = getIntervalsDuration(currentIntervalIndex);
        }
        long laterRoundsDuration =
                (getRoundCount() - currentRound) * getIntervalsDuration(0);
        return getWarmUpDuration() + laterRoundsDuration
                + currentRoundRemaining
                + getRoundBreakDuration() + getCoolDownDuration();
    }

    /**
     * Sums the timed intervals from startIndex to the last; reps-mode intervals add 0, and a
     * startIndex past the last interval gives 0.
     */
    private long getIntervalsDuration(int startIndex)
    {
        long durationTotal = 0;
        for (int i = startIndex; i <= getIntervalCount() - 1; i++)
        {

            if (!settings.isIntervalRepsMode(currentTimerId, i))
            {
                durationTotal += settings.getIntervalTime(currentTimerId, i);
            }
        }
        return durationTotal;
    }

    /**
     * Elapsed time up to the start of the current segment, because getRemainingDuration counts the
     * current segment in full. In the example above this is 180 - 150 = 30.
     */
    private long getElapsedSeconds()
    {
        return totalSeconds - getRemainingDuration();
    }

    /**
     * Applies a new position after nextInterval or previousInterval: it resets the countdown,
     * gives the cues, recomputes the section and redraws the display and notification.
     */
    private void refreshStateAndUi()
    {
        timerDisplay.setIntervalName(getCurrentSegmentName());
        timerDisplay.applyColorTheme(getCurrentColorId());
        // A reps segment has no countdown, so a running timer pauses here and waits for the user
        // to press play.
        if (isSegmentRepsMode())
        {
            startRepsSegment();
            if (serviceState == STATE_RUNNING)
                enterPausedState();
        }
        else
        {
            // The new segment starts from its full duration; tick counters are reset by the caller
            // or by onTick.
            remainingSeconds = getCurrentSegmentDuration();
            updateIntervalTimeText();
            endRepsSegment();
        }
        // Event 3 queues the name behind any round announcement that nextInterval has just spoken,
        // instead of cutting it off.
        announceSection(announceCurrent, 3);
        playIntervalBeep();
        vibrateForEvent(7);
        // The section is recomputed before the controls, rounds text, elapsed display and
        // notification, because the enabled buttons depend on it.
        updateSectionType();
        timerDisplay.updateControlsForState();
        timerDisplay.setRoundsText(currentRound, getRoundCount());
        // topUp rebuilds the elapsed time from the new position, so a skip moves the progress bar
        // to the start of the new segment.
        updateElapsedDisplay(true, 0);
        refreshNotification();
    }

    /**
     * If compact is false the output is always hh:mm:ss. If it is true the compact form
     * chosen by updateFormat is used. Example: 3725 s gives 01:02:05, or 02:05 in minutes form.
     */
    private String formatTime(long seconds, boolean compact)
    {
        String str;
        final long hours = seconds / 3600;
        long displayMinutes = (seconds - (3600 * hours)) / 60;
        // Subtracting only the minutes and then taking % 60 also removes the hours, because 3600 *
        // hours is a multiple of 60.
        long displaySeconds = (seconds - (displayMinutes * 60)) % 60;
        if (compact)
        {
            // The seconds form shows only seconds mod 60; updateFormat picks it only when no
            // segment reaches 60 s.
            if (timeFormat == formatSeconds)
            {
                str = String.format("%02d", displaySeconds);
            }
            else if (timeFormat == formatMinutes)
                str = String.format("%02d:%02d", displayMinutes, displaySeconds);
            else
                str = String.format("%02d:%02d:%02d", hours, displayMinutes, displaySeconds);
        }
        else
            str = String.format("%02d:%02d:%02d", hours, displayMinutes, displaySeconds);
        return str;
    }

    private int getRoundCount()
    {
        return settings.getRepeatNumber(currentTimerId);
    }

    private void startTimerTask()
    {
        // A cancelled Timer cannot be reused, so a new one is created
        if (timer == null)
            timer = new Timer();
        else if (timerCancelled)
            timer = new Timer();

        // scheduleTicks schedules on whatever timer holds, and java.util.Timer throws on a
        // cancelled one, so this method must run after the replacement above.
        scheduleTicks();
    }

    /**
     * Fixed total for the progress bar. With a 60 s warm-up, three 30 s intervals, 4 rounds, a 20
     * s round break and a 60 s cool-down, the result is 60 + 4 * 90 + 3 * 20 + 60 = 540.
     */
    private long getTotalSeconds()
    {
        return getWarmUpSetting() + (settings.getRepeatNumber(currentTimerId)
                * getIntervalsDuration(0)) + getRoundBreakSeconds()
                + getCoolDownSetting();
    }

    /**
     * Sets RUNNING, the ticking state. The clock bases are reset just before the task starts so the
     * first tick measures from now.
     */
    private void startRunning(boolean announce)
    {
        serviceState = STATE_RUNNING;
        if (!wakeLockOverride)
            acquireWakeLock();
        showNotification();
        if (announce)
        {
            announceAndVibrate(getCurrentSegmentName(), 3, 7);
            playIntervalBeep();
        }
        // Both clock bases start from now, so onTick counts the first second one full second after
        // this call, however far into a second the previous run had got.
        runStartMs = SystemClock.elapsedRealtime();
        tickedSeconds = 0;
        baseElapsedMs = SystemClock.elapsedRealtime();
        startTimerTask();
    }

    /**
     * Warm-up seconds for the total. The timer id is read from settings rather than
     * currentTimerId, and a warm-up that is off or in reps mode counts 0.
     */
    private long getWarmUpSetting()
    {
        return settings.isSectionOn("warm_up", settings.getCurrentTimerId())
                && !settings.isSectionRepsMode("warm_up",
                settings.getCurrentTimerId())
                ? settings.getSectionTime("warm_up",
                settings.getCurrentTimerId())
                : 0;
    }

    private void announceAndVibrate(String announcement, int type, int vibrateEvent)
    {
        speak(announcement, type);
        vibrateForEvent(vibrateEvent);
    }

    private void restartTimer()
    {
        // Reset the timer from the finished state
        // Initialize all timer values and display
        // Continue to display the notification
        timerDisplay.onTimerReset();
        serviceState = STATE_READY;
        endRepsSegment();
        // Same starting position as onCreate: the warm-up when it is on, otherwise the first
        // interval.
        currentSegment = settings.isSectionOn("warm_up", currentTimerId) ?
                SEGMENT_WARM_UP : SEGMENT_INTERVAL;
        currentIntervalIndex = 0;
        currentRound = 1;
        remainingSeconds = getCurrentSegmentDuration();
        elapsedSeconds = 0;
        elapsedTicks = 0;
        intervalController.setIntervalIndex(currentIntervalIndex);
        // prepareTimer redraws the display and notification from the reset fields; ticking only
        // starts with the next play.
        prepareTimer();
        speak(getClosingStatement(), 4);
    }

    /**
     * Speaks the next segment once, when exactly 8 s remain, through event 13 so the announce-next
     * setting governs it. The final sections and SINGLE have no next segment and are skipped.
     */
    private void announceRemaining8()
    {
        if (!settings.isAnnounceNext())
            return;
        if (currentSection == SECTION_ROUND_END ||
                currentSection == SECTION_TIMER_END
                || currentSection == SECTION_SINGLE)
            return;
        if (remainingSeconds == 8)
        {
            announceSection(announceNext, 13);
        }
    }

    private void onIntervalEndedDisplay()
    {
        timerDisplay.onIntervalEnded();
    }

    private void checkMidpoint()
    {
        if (isCurrentSegmentMidpoint())
        {
            // Midpoint rounded up, plus the cushion. For a 45 s segment: 45 / 2 = 22, the odd
            // remainder makes it 23, and a cushion of 2 makes it 25, so the cue fires when 25 s
            // remain.
            long midpoint = getCurrentSegmentDuration()
                    / 2;
            if (getCurrentSegmentDuration() % 2 != 0)
                midpoint++;
            midpoint += getMidpointCushionSeconds();
            if (remainingSeconds == midpoint)
            {
                announceAndVibrate(getString(R.string.midpoint), 12, 9);
                playMidpointBeep();
            }
        }
    }

    private void endRepsSegment()
    {
        repsSegment = false;
        timerDisplay.setWeightsMode(false);
    }

    /**
     * From 8 s down, the interval label shows the next-up text instead of the current name;
     * refreshStateAndUi restores the current name when the next segment starts.
     */
    private void checkNextAnnounce()
    {
        if (!settings.isShowNextInterval())
            return;
        if (currentSection == SECTION_ROUND_END || currentSection == SECTION_TIMER_END
                || currentSection == SECTION_SINGLE)
            return;
        if (remainingSeconds <= 8)
            timerDisplay.setIntervalName(
                    getString(R.string.next_) + " " + getNextSegmentName());
    }

    /**
     * Sets the section used by ticks and notification buttons. It is SINGLE when totalIntervals is
     * 0, and TIMER_END when that is 1, warm-up and cool-down are off and no round break runs.
     * Otherwise the warm-up gets NONE, and so does index 0 of round 1 without warm-up unless all
     * four grouped clauses hold. The rest is ROUND_END in the cool-down or at the last interval of
     * the last round with cool-down off, and INTERVAL everywhere else.
     */
    private void updateSectionType()
    {
        // && binds tighter than ||, so the four clauses from the round-count test through the
        // panel-count test form one group. It is tried only when the index, round and warm-up
        // tests before it all fail.
        currentSection =
                totalIntervals == 0 ? SECTION_SINGLE :
                        totalIntervals == 1
                                && !settings.isSectionOn("warm_up",
                                currentTimerId) && (!settings.isSectionOn("round_break",
                                currentTimerId) || settings.getRepeatNumber(currentTimerId) == 1)
                                && !settings.isSectionOn(
                                "cool_down",
                                currentTimerId) ?
                                SECTION_TIMER_END :
                                currentSegment != SEGMENT_WARM_UP
                                        && (currentIntervalIndex != 0 || currentRound != 1
                                        || settings.isSectionOn("warm_up", currentTimerId)
                                        || (getRoundCount() < 2 ||
                                        settings.isSectionOn("round_break", currentTimerId))
                                        && (getRoundCount() < 2 || !settings.isSectionOn("round_break",
                                        currentTimerId) || currentSegment == SEGMENT_ROUND_BREAK)
                                        && (getRoundCount() != 1 || !settings.isSectionOn("cool_down",
                                        currentTimerId) || currentSegment == SEGMENT_COOL_DOWN)
                                        && settings.getExistingCounterPanels(currentTimerId) < 2) ?

                                        currentSegment != SEGMENT_COOL_DOWN && (currentIntervalIndex
                                                != getIntervalCount() - 1 || currentRound
                                                != getRoundCount() || settings.isSectionOn("cool_down",
                                                currentTimerId)) ?
                                                SECTION_INTERVAL :
                                                SECTION_ROUND_END :
                                        SECTION_NONE;
        intervalController.setCurrentSection(currentSection);
    }

    /**
     * Gives a spoken number, a short vibration and a tick beep on each of the last five seconds;
     * remainingSeconds moves in whole steps, so each value fires once.
     */
    private void checkCountdown()
    {
        if (remainingSeconds == 5
                || remainingSeconds == 4
                || remainingSeconds == 3
                || remainingSeconds == 2
                || remainingSeconds == 1)
        {
            announceAndVibrate(Long.toString(remainingSeconds), 2, 6);
            playTickBeep();
        }
    }

    private void updateIntervalTimeText()
    {
        timerDisplay.setIntervalTime(formatTime(remainingSeconds, true));
    }

    private void refreshNotification()
    {
        showNotification();
    }

    /**
     * tickBeep serves both the countdown and the midpoint, so it is created when either is on.
     * Players are created only here, in onCreate.
     */
    private void initBeepPlayers()
    {
        if (settings.isCountdownBeepOn() || settings.isMidpointSound())
            initTickPlayer();
        if (settings.isChangeBeepOn())
            initIntervalPlayer();
        if (settings.isEndBeepOn())
            initRoundEndPlayer();
    }

    /**
     * With topUp the elapsed time is rebuilt from the position; otherwise differenceMs is added in
     * whole seconds, so 1150 ms adds 1. prepareTimer passes 0 to redraw without any change.
     */
    private void updateElapsedDisplay(boolean topUp, long differenceMs)
    {
        if (topUp)
        {
            elapsedSeconds = getElapsedSeconds();
        }
        else
        {
            elapsedSeconds += differenceMs / 1000;
        }
        timerDisplay.setProgressTotalTime(formatTime(elapsedSeconds, false));
        timerDisplay.updateRunningBar(elapsedSeconds, totalSeconds);
    }

    /**
     * Event ids: 6 for the countdown (100 ms), 7 for a segment start (300 ms), 8 for completion
     * (100 ms) and 9 for the midpoint (200 ms, with its own switch). Other ids never vibrate, and
     * ids 6 to 8 default to off in getSettingCheck.
     */
    private void vibrateForEvent(int event)
    {
        if (vibrateOn)
        {
            boolean condition = false;
            // Pulse time in milliseconds
            long pulseMs = 100;

            switch (event)
            {
                case 6:
                    condition = settings.getSettingCheck(event, false);
                    pulseMs = 100;
                    break;
                case 7:
                    condition = settings.getSettingCheck(event, false);
                    pulseMs = 300;
                    break;
                case 8:
                    condition = settings.getSettingCheck(event, false);
                    pulseMs = 100;
                    break;
                case 9:
                    condition = settings.isMidpointVibrate();
                    pulseMs = 200;
                    break;
                default:
                    condition = false;
                    break;
            }
            if (condition)
            {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(pulseMs);
            }
        }
    }

    /**
     * True when a timed warm-up, interval, round break or cool-down lasts at least duration
     * seconds; reps and switched-off sections are ignored. updateFormat uses it to decide how many
     * time fields are needed.
     */
    private boolean hasSegmentAtLeast(long duration)
    {
        if (settings.isSectionOn("warm_up", currentTimerId)
                && !settings.isSectionRepsMode("warm_up", currentTimerId)
                && settings.getSectionTime("warm_up", currentTimerId) >= duration)
        {
            return true;
        }
        for (int i = 0; i <= getIntervalCount() - 1; i++)
        {
            if (!settings.isIntervalRepsMode(currentTimerId, i)
                    && settings.getIntervalTime(currentTimerId, i)
                    >= duration)
            {
                return true;
            }
        }
        if (settings.isSectionOn("round_break", currentTimerId)
                && !settings.isSectionRepsMode("round_break", currentTimerId)
                && settings.getSectionTime("round_break", currentTimerId) >= duration)
            return true;
        if (settings.isSectionOn("cool_down", currentTimerId)
                && !settings.isSectionRepsMode("cool_down", currentTimerId)
                && settings.getSectionTime("cool_down", currentTimerId) >= duration)
            return true;
        return false;
    }

    private void completeTimer()
    {
        // State is set first so refreshNotification builds the finished form, with the timer name
        // as its text and no custom button views.
        serviceState = STATE_FINISHED;
        refreshNotification();
        cancelTimerTask();
        timerDisplay.onTimerCompleted(repsSegment);
        vibrateForEvent(8);
        speak(settings.getTimerName(currentTimerId) + " "
                + getString(R.string.timer_completed_suffix), 4);
        timerDisplay.updateShouldShowAd();
        // The wake lock is released last, after the ticks are cancelled and the final cues are
        // queued.
        releaseWakeLock();
    }

    /**
     * Only offsetSeconds is cleared; elapsedTicks stays, so startRunning resumes the same segment
     * where it stopped.
     */
    private void enterPausedState()
    {
        serviceState = STATE_PAUSED;
        refreshNotification();
        cancelTimerTask();
        offsetSeconds = 0;
        timerDisplay.onPauseStarted();
        releaseWakeLock();
    }

    /**
     * Runs on the UI thread about every 100 ms and counts time against the clock, not by the
     * number of calls, so a delayed call catches up by counting several seconds at once.
     */
    private void onTick()
    {
        lastTickMs = SystemClock.elapsedRealtime();

        long elapsedTimeMs = lastTickMs - runStartMs;
        long expectedElapsedTimeMs = elapsedTimeMs - ((tickedSeconds * 1000));
        long actualElapsedTimeMs = lastTickMs - (baseElapsedMs + (offsetSeconds * 1000));

        // Count whole seconds against the run start clock
        long driftMs = expectedElapsedTimeMs - actualElapsedTimeMs;
        // After this addition actualElapsedTimeMs equals expectedElapsedTimeMs, the time since
        // runStartMs not yet counted. Example: runStartMs 0, tickedSeconds 2 and now 3150 give
        // 1150 ms, so one second is counted, tickedSeconds becomes 3 and the extra 150 ms carries
        // to the next tick.
        actualElapsedTimeMs += driftMs;
        if (actualElapsedTimeMs >= 1000)
        {
            long seconds = actualElapsedTimeMs / 1000;
            tickedSeconds += seconds;
            offsetSeconds += seconds;
            elapsedTicks += seconds;

            // Recomputed from the full duration rather than decremented, so a tick that counts
            // several seconds still gives the right value.
            remainingSeconds = getCurrentSegmentDuration() - elapsedTicks;

            updateIntervalTimeText();
            refreshNotification();
            // Passes the counted milliseconds, which adds the same whole seconds to the overall
            // elapsed time.
            updateElapsedDisplay(false, actualElapsedTimeMs);
            checkMidpoint();
            announceRemaining8();
            checkNextAnnounce();
            checkCountdown();

            // At zero, a middle segment advances and a final one completes the timer; SINGLE takes
            // neither branch but still resets the counters below.
            if (remainingSeconds <= 0)
            {

                if (currentSection == SECTION_NONE || currentSection == SECTION_INTERVAL)
                {
                    nextInterval();
                    playIntervalBeep();

                }
                else if (currentSection == SECTION_ROUND_END
                        || currentSection == SECTION_TIMER_END)
                {
                    playRoundEndBeep();
                    completeTimer();
                }
                // The next segment counts from this tick. runStartMs and tickedSeconds carry on,
                // so leftover milliseconds are not lost.
                baseElapsedMs = lastTickMs;
                offsetSeconds = 0;
                elapsedTicks = 0;
            }
        }
    }

    /**
     * Skips back at most once per second. The clocks and segment counter are zeroed first, so the
     * new segment starts a fresh count even while running.
     */
    private void tryGoBack()
    {
        if (canGoBack)
        {
            canGoBack = false;
            runStartMs = SystemClock.elapsedRealtime();
            tickedSeconds = 0;
            baseElapsedMs = SystemClock.elapsedRealtime();
            offsetSeconds = 0;
            elapsedTicks = 0;
            previousInterval();

            // A Handler made with no arguments uses the calling thread's Looper, so this must run
            // on a thread that has one, such as the main thread.
            Handler canGoBackHandler = new Handler();
            canGoBackHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    canGoBack = true;
                }
            }, 1000);
        }
    }

    /**
     * Forward counterpart of tryGoBack, with the same clock reset and one-second lockout.
     */
    private void tryGoForward()
    {
        if (canGoForward)
        {
            canGoForward = false;
            runStartMs = SystemClock.elapsedRealtime();
            tickedSeconds = 0;
            baseElapsedMs = SystemClock.elapsedRealtime();
            offsetSeconds = 0;
            elapsedTicks = 0;
            nextInterval();
            Handler canGoForwardHandler = new Handler();
            canGoForwardHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    canGoForward = true;
                }
            }, 1000);
        }
    }

    /**
     * Speaks the previous, current or next segment name, chosen by offset; the previous and next
     * forms also show a toast. If the offset matches none of the three, nothing named is spoken.
     */
    private void announceSection(int index, int eventId)
    {
        String textToSpeak = "";
        if (index == announcePrevious)
        {
            String previousSegment;
            // From a round break or cool-down, the segment before is the last interval of this
            // round.
            if (currentSegment == SEGMENT_COOL_DOWN ||
                    currentSegment == SEGMENT_ROUND_BREAK)
            {
                previousSegment =
                        settings.getIntervalTitle(currentTimerId, getIntervalCount()
                                - 1);
            }
            else if (currentIntervalIndex == 0 && currentRound >= 2)
            {
                if (settings.isSectionOn("round_break", currentTimerId))
                {
                    previousSegment = settings.getSectionName("round_break", currentTimerId);
                }
                else
                {
                    previousSegment =
                            settings.getIntervalTitle(currentTimerId, getIntervalCount()
                                    - 1);
                }
            }
            else if (currentIntervalIndex == 0 && currentRound == 1)
            {
                // In the warm-up, or at the first interval with no warm-up, nothing comes before.
                if (currentSegment == SEGMENT_WARM_UP || !settings.isSectionOn("warm_up", currentTimerId))
                    return;
                previousSegment = settings.getSectionName("warm_up", currentTimerId);
            }
            else
            {
                // For a plain interval the offset is -1 here, so this names the interval just
                // before.
                previousSegment =
                        settings.getIntervalTitle(currentTimerId, currentIntervalIndex
                                + index);
            }
            textToSpeak = previousSegment + " " + getString(R.string.tts_is_previous);
            showToast(textToSpeak, Toast.LENGTH_SHORT);
        }
        else if (index == announceCurrent)
        {
            textToSpeak = getCurrentSegmentName();
        }
        else if (index == announceNext)
        {
            String nextSegment;
            // After the warm-up or a round break, the next segment is the first interval.
            if (currentSegment == SEGMENT_WARM_UP ||
                    currentSegment == SEGMENT_ROUND_BREAK)
            {
                nextSegment = settings.getIntervalTitle(currentTimerId, 0);
            }
            else if (currentIntervalIndex == getIntervalCount() - 1
                    && currentRound < getRoundCount())
            {
                if (settings.isSectionOn("round_break", currentTimerId))
                {
                    nextSegment = settings.getSectionName("round_break", currentTimerId);
                }
                else
                {
                    nextSegment = settings.getIntervalTitle(currentTimerId, 0);
                }
            }
            else if (currentIntervalIndex == getIntervalCount() - 1
                    && currentRound == getRoundCount())
            {
                nextSegment = settings.getSectionName("cool_down", currentTimerId);
            }
            else
            {
                nextSegment = settings.getIntervalTitle(currentTimerId, currentIntervalIndex
                        + index);
            }
            textToSpeak = nextSegment + " " + getString(R.string.tts_is_next);
            showToast(textToSpeak, Toast.LENGTH_SHORT);
        }
        speak(textToSpeak, eventId);
    }

    private void playIntervalBeep()
    {
        if (soundOn && settings.isChangeBeepOn() && intervalBeep != null)
            intervalBeep.start();
    }

    /**
     * Rebuilds the whole notification on each call, which is once per counted second while
     * running, and keeps the service in the foreground.
     */
    private void showNotification()
    {
        createNotificationChannel();

        int importance = settings.getNotifPriority(ThemeLists.notificationId);

        RemoteViews notif = new RemoteViews(getPackageName(), R.layout.notif);
        RemoteViews notifExpanded = new RemoteViews(getPackageName(), R.layout.notif_expanded);

        // The custom views get their buttons and text only before the timer finishes; in the
        // finished state the builder below leaves them out.
        if (!isFinished())
        {
            setBroadcastActions(notif);
            updateRemoteViews(notif);
            setBroadcastActions(notifExpanded);
            updateRemoteViews(notifExpanded);
        }

        // Tapping the notification body opens the countdown activity.
        Intent go = new Intent(this, ActivityCountdownArea.class);
        PendingIntent pendingIntentGo = PendingIntent.getActivity(this, 0, go,
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this,
                notifChannelId)
                .setContentIntent(pendingIntentGo)
                .setContentTitle(getNotificationTitle())
                .setContentText(getNotificationText())
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notif_cit)
                .setAutoCancel(false)
                .setShowWhen(true)
                .setPriority(importance);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            notifBuilder.setColor(
                    getResources().getColor(R.color.white, null));
        }
        else
        {
            notifBuilder.setColor(
                    getResources().getColor(R.color.white));
        }

        if (serviceState != STATE_FINISHED)
        {
            notifBuilder
                    .setCustomContentView(notif);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                notifBuilder.setCustomBigContentView(notifExpanded);
        }

        // From Android 13, posting needs the notification permission, so notify is skipped without
        // it; startForeground below is still called.
        if (notifPermGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            NotificationManager notifManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
            notifManager.notify(ThemeLists.notificationId, notifBuilder.build());
            notifShowing = true;
        }
        // Android 14 and later require a foreground service type, given here as special use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            startForeground(ThemeLists.notificationId, notifBuilder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        else
            startForeground(ThemeLists.notificationId, notifBuilder.build());
    }

    private void playTickBeep()
    {
        if (soundOn && settings.isCountdownBeepOn() && tickBeep != null)
            tickBeep.start();
    }

    private void createNotificationChannel()
    {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = getString(R.string.notif_chann_name);
            String description = getString(R.string.notif_chann_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(
                    notifChannelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(
                    NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void playRoundEndBeep()
    {
        if (soundOn && settings.isEndBeepOn() && roundEndBeep != null)
            roundEndBeep.start();

    }

    private void playMidpointBeep()
    {
        if (soundOn && settings.isMidpointSound() && tickBeep != null)
            tickBeep.start();

    }

    /**
     * There are round breaks only between rounds, so there is one fewer than the number of rounds:
     * 4 rounds give 3 breaks.
     */
    private long getRoundBreakSeconds()
    {
        return settings.isSectionOn("round_break", settings.getCurrentTimerId())
                && !settings.isSectionRepsMode("round_break",
                settings.getCurrentTimerId()) ?
                (settings.getRepeatNumber(settings.getCurrentTimerId()) - 1)
                        * settings.getSectionTime("round_break",
                        settings.getCurrentTimerId()) : 0;
    }

    /**
     * If setDataSource fails, the player is released and set to null so playIntervalBeep skips it;
     * if prepare fails, the player object is kept.
     */
    private void initIntervalPlayer()
    {
        String intervalBeepUri = resourcePrefix + "2131820545";
        Uri myIntervalBeepUri = Uri.parse(intervalBeepUri);
        intervalBeep = new MediaPlayer();
        intervalBeep.setAudioStreamType(settings.getAudioStream());
        try
        {
            intervalBeep.setDataSource(this, myIntervalBeepUri);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            intervalBeep.release();
            intervalBeep = null;
            return;
        }
        try
        {
            intervalBeep.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Remaining time in compact form while active; once finished, the timer name with the
     * completed string.
     */
    private String getNotificationText()
    {
        String prompt;
        prompt = formatTime(remainingSeconds, true);
        if (serviceState == STATE_FINISHED)
        {
            prompt = settings.getTimerName(currentTimerId) + " " + getString(R.string.timer_completed);
        }
        return prompt;
    }

    /**
     * Same setup as initIntervalPlayer, for the countdown and midpoint beep.
     */
    private void initTickPlayer()
    {

        String tickUri = resourcePrefix + "2131820547";
        Uri myTickBeepUri = Uri.parse(tickUri);

        tickBeep = new MediaPlayer();
        tickBeep.setAudioStreamType(settings.getAudioStream());
        try
        {
            tickBeep.setDataSource(this, myTickBeepUri);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            tickBeep.release();
            tickBeep = null;
            return;
        }
        try
        {
            tickBeep.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Current segment name while active; the app name once finished.
     */
    private String getNotificationTitle()
    {
        String mainLineText = getCurrentSegmentName();
        if (serviceState == STATE_FINISHED)
        {
            mainLineText = getString(R.string.app_name);
        }
        return mainLineText;
    }

    /**
     * Same setup as initIntervalPlayer, for the beep played when the timer ends.
     */
    private void initRoundEndPlayer()
    {
        String roundEndUri = resourcePrefix + "2131820546";
        Uri myRoundEndBeepUri = Uri.parse(roundEndUri);

        roundEndBeep = new MediaPlayer();
        roundEndBeep.setAudioStreamType(settings.getAudioStream());
        try
        {
            roundEndBeep.setDataSource(this, myRoundEndBeepUri);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            roundEndBeep.release();
            roundEndBeep = null;
            return;
        }
        try
        {
            roundEndBeep.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Returns cool down in seconds or 0 if it doesn't exist
    private long getCoolDownSetting()
    {
        return settings.isSectionOn("cool_down", settings.getCurrentTimerId())
                && !settings.isSectionRepsMode("cool_down",
                settings.getCurrentTimerId()) ?
                settings.getSectionTime("cool_down", settings.getCurrentTimerId()) : 0;
    }

    /**
     * Releases each player and sets it to null, so a later play call skips it.
     */
    private void releasePlayers()
    {
        if (intervalBeep != null)
        {
            intervalBeep.release();
            intervalBeep = null;
        }
        if (tickBeep != null)
        {
            tickBeep.release();
            tickBeep = null;
        }
        if (roundEndBeep != null)
        {
            roundEndBeep.release();
            roundEndBeep = null;
        }
    }

    /**
     * Color index for the current segment; any segment other than interval, round break or warm-up
     * reads the cool-down color. The next four methods use the same dispatch.
     */
    private int getCurrentColorId()
    {
        if (currentSegment == SEGMENT_INTERVAL)
        {
            return settings.getIntervalColor(currentTimerId, currentIntervalIndex);
        }
        else if (currentSegment == SEGMENT_ROUND_BREAK)
        {
            return settings.getSectionColorId("round_break", currentTimerId);
        }
        else if (currentSegment == SEGMENT_WARM_UP)
        {
            return settings.getSectionColorId("warm_up", currentTimerId);
        }
        else
        {
            return settings.getSectionColorId("cool_down", currentTimerId);
        }
    }

    private String getCurrentSegmentName()
    {
        String currentName;
        if (currentSegment == SEGMENT_INTERVAL)
            currentName = settings.getIntervalTitle(currentTimerId, currentIntervalIndex);
        else if (currentSegment == SEGMENT_ROUND_BREAK)
        {
            currentName = settings.getSectionName("round_break", currentTimerId);
        }
        else if (currentSegment == SEGMENT_WARM_UP)
        {
            currentName = settings.getSectionName("warm_up", currentTimerId);
        }
        else
        {
            currentName = settings.getSectionName("cool_down", currentTimerId);
        }
        return currentName;
    }

    /**
     * Returns the configured time even for a reps segment; refreshStateAndUi and prepareTimer
     * check isSegmentRepsMode and set remainingSeconds to 0 for reps.
     */
    private long getCurrentSegmentDuration()
    {
        long currentDuration;
        if (currentSegment == SEGMENT_INTERVAL)
            currentDuration = settings.getIntervalTime(currentTimerId, currentIntervalIndex);
        else if (currentSegment == SEGMENT_ROUND_BREAK)
        {
            currentDuration = settings.getSectionTime("round_break", currentTimerId);
        }
        else if (currentSegment == SEGMENT_WARM_UP)
        {
            currentDuration = settings.getSectionTime("warm_up", currentTimerId);
        }
        else
        {
            currentDuration = settings.getSectionTime("cool_down", currentTimerId);
        }
        return currentDuration;
    }

    private boolean isCurrentSegmentMidpoint()
    {
        boolean midpoint;
        if (currentSegment == SEGMENT_INTERVAL)
            midpoint = settings.isIntervalMidpoint(currentTimerId, currentIntervalIndex);
        else if (currentSegment == SEGMENT_ROUND_BREAK)
        {
            midpoint = settings.isSectionMidpoint("round_break", currentTimerId);
        }
        else if (currentSegment == SEGMENT_WARM_UP)
        {
            midpoint = settings.isSectionMidpoint("warm_up", currentTimerId);
        }
        else
        {
            midpoint = settings.isSectionMidpoint("cool_down", currentTimerId);
        }
        return midpoint;
    }

    private void updateFormat()
    {
        // Example with remove-zeros on and a longest timed segment of 90 s: nothing reaches 3600
        // but something reaches 60, so the minutes form applies and 90 s shows as 01:30. With
        // remove-zeros off, hh:mm:ss is always used.
        timeFormat = (settings.isRemoveZeros() && !hasSegmentAtLeast(3600)) ?
                hasSegmentAtLeast(60) ? formatMinutes : formatSeconds
                : formatHours;
    }

    private boolean isSegmentRepsMode()
    {
        boolean repsMode;
        if (currentSegment == SEGMENT_INTERVAL)
            repsMode = settings.isIntervalRepsMode(currentTimerId, currentIntervalIndex);
        else if (currentSegment == SEGMENT_ROUND_BREAK)
        {
            repsMode = settings.isSectionRepsMode("round_break", currentTimerId);
        }
        else if (currentSegment == SEGMENT_WARM_UP)
            repsMode = settings.isSectionRepsMode("warm_up", currentTimerId);
        else
        {
            repsMode = settings.isSectionRepsMode("cool_down", currentTimerId);
        }
        return repsMode;
    }

    private boolean isFinished()
    {
        return serviceState == STATE_FINISHED;
    }

    /**
     * Number of interval panels for the timer; the last interval index is this value minus one.
     */
    private int getIntervalCount()
    {
        return settings.getExistingCounterPanels(currentTimerId);
    }

    /**
     * Maps a cushion setting of 1, 2 or 3 to that many seconds; any other value gives 0.
     */
    private long getMidpointCushionSeconds()
    {
        return (
                settings.getMidpointCushion() == 1 ? 1
                        :
                        settings.getMidpointCushion() == 2 ? 2
                                :
                                settings.getMidpointCushion() == 3 ? 3
                                        :
                                        0);
    }

    /**
     * Follows the same order as the next-segment case of announceSection, but without speech or
     * toast; checkNextAnnounce shows the result as a label.
     */
    private String getNextSegmentName()
    {
        String nextSegment = "";
        if (currentSegment == SEGMENT_WARM_UP
                || currentSegment == SEGMENT_ROUND_BREAK)
        {
            nextSegment = settings.getIntervalTitle(currentTimerId, 0);
        }
        else if (currentIntervalIndex == getIntervalCount() - 1
                && currentRound < getRoundCount())
        {
            if (settings.isSectionOn("round_break", currentTimerId))
            {
                nextSegment = settings.getSectionName("round_break", currentTimerId);
            }
            else
            {
                nextSegment = settings.getIntervalTitle(currentTimerId, 0);
            }
        }
        else if (currentIntervalIndex == getIntervalCount() - 1
                && currentRound == getRoundCount())
        {
            nextSegment = settings.getSectionName("cool_down", currentTimerId);
        }
        else
        {
            nextSegment = settings.getIntervalTitle(currentTimerId, currentIntervalIndex
                    + 1);
        }
        return nextSegment;
    }

    /**
     * Back gets actionNull where there is no previous segment to go to: in NONE, TIMER_END and
     * SINGLE, and in ROUND_END once finished.
     */
    private String getBackAction()
    {
        String action = actionBack;
        if (currentSection == SECTION_NONE)
            action = actionNull;
        else if (currentSection == SECTION_TIMER_END
                || currentSection == SECTION_SINGLE)
            action = actionNull;
        else if (currentSection == SECTION_ROUND_END)
        {
            if (serviceState == STATE_FINISHED)
                action = actionNull;
        }
        return action;
    }

    private void setBroadcastActions(RemoteViews rView)
    {
        Intent notifResultIntent;
        PendingIntent pendingIntent;

        // These PendingIntents share request code 0 and the receiver class, so the system tells
        // them apart by action. FLAG_UPDATE_CURRENT makes an existing one take the current
        // isFinished extra.
        notifResultIntent = new Intent(this, notificationReceiverClass);
        notifResultIntent.setAction(actionGoToActivity);
        notifResultIntent.putExtra(extraIsEndOfTimer, isFinished());
        pendingIntent = PendingIntent.getBroadcast(this, 0,
                notifResultIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        // Button Back/Restart
        // ===================================================
        notifResultIntent = new Intent(this, notificationReceiverClass);
        notifResultIntent.setAction(getBackAction());
        pendingIntent = PendingIntent.getBroadcast(this, 0,
                notifResultIntent, PendingIntent.FLAG_IMMUTABLE);
        rView.setOnClickPendingIntent(R.id.btn_notif_back, pendingIntent);

        // Button Play Pause
        // =========================================
        notifResultIntent = new Intent(this, notificationReceiverClass);
        notifResultIntent.setAction(actionPlayPause);
        notifResultIntent.putExtra(extraIsEndOfTimer, isFinished());
        pendingIntent = PendingIntent.getBroadcast(this, 0,
                notifResultIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        rView.setOnClickPendingIntent(R.id.btn_notif_playpause, pendingIntent);

        // Button Next
        // ===================================================
        notifResultIntent = new Intent(this, notificationReceiverClass);
        notifResultIntent.setAction(getNextAction());
        pendingIntent = PendingIntent.getBroadcast(this, 0,
                notifResultIntent, PendingIntent.FLAG_IMMUTABLE);
        rView.setOnClickPendingIntent(R.id.btn_notif_next, pendingIntent);
    }

    /**
     * Next gets actionNull in the sections that have no following segment.
     */
    private String getNextAction()
    {
        String action = actionNext;
        if (currentSection == SECTION_ROUND_END
                || currentSection == SECTION_SINGLE
                || currentSection == SECTION_TIMER_END)
            action = actionNull;
        return action;
    }

    private void updateRemoteViews(RemoteViews rView)
    {
        // On Android 12 and later the main icon is hidden; earlier versions paint the holder
        // white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            rView.setViewVisibility(R.id.iv_main, View.GONE);
        else
        {
            Resources res = getResources();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                rView.setInt(R.id.main_widget_holder, "setBackgroundColor",
                        res.getColor(R.color.white, null));
            }
            else
            {
                rView.setInt(R.id.main_widget_holder, "setBackgroundColor",
                        res.getColor(R.color.white));
            }
        }
        // Button backgrounds and the main icon use page color 0, while the back, play and next
        // icons follow the section and run state.
        int pageColorId = settings.getPageColor(0);
        rView.setInt(R.id.btn_notif_next, "setBackgroundResource",
                themeResources.getOpenButtonBackground(pageColorId));
        rView.setInt(R.id.btn_notif_playpause, "setBackgroundResource",
                themeResources.getOpenButtonBackground(pageColorId));
        rView.setInt(R.id.btn_notif_back, "setBackgroundResource",
                themeResources.getOpenButtonBackground(pageColorId));
        rView.setImageViewResource(R.id.iv_main, themeResources.getNotifIcon(pageColorId));

        rView.setImageViewResource(
                R.id.btn_notif_back,
                themeResources.getSkipPreviousIcon(currentSection, serviceState));
        rView.setImageViewResource(R.id.btn_notif_playpause,
                themeResources.getTimerStateIcon(pageColorId, serviceState));
        rView.setImageViewResource(
                R.id.btn_notif_next,
                themeResources.getSkipNextIcon(currentSection, serviceState));

        // Name
        rView.setTextViewText(R.id.txt_notif_interval_name, getCurrentSegmentName());
        // Time
        String time = formatTime(remainingSeconds, true);
        rView.setTextViewText(
                R.id.txt_notif_interval_time, time);
        // Rounds
        rView.setTextViewText(R.id.txt_notif_rounds, currentRound + "/" + getRoundCount());

        // Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // getCurrentColorId indexes the single-mode color list, and the entry found is a color
            // resource resolved here; this needs an attached activity.
            rView.setInt(R.id.interval_color, "setBackgroundColor",
                    getResources()
                            .getColor((Integer) ThemeLists.colorChoices(activity, ColorSpinnerAdapter.MODE_SINGLE)
                                    .get(getCurrentColorId()), null));
        }
        else
        {
            rView.setInt(R.id.interval_color, "setBackgroundColor",
                    getResources()
                            .getColor((Integer) ThemeLists.colorChoices(activity, ColorSpinnerAdapter.MODE_SINGLE)
                                    .get(getCurrentColorId())));
        }
        // A reps segment shows the weights icon in place of the time, matching setWeightsMode on
        // the activity.
        if (!repsSegment)
        {
            rView.setViewVisibility(R.id.txt_notif_interval_time, View.VISIBLE);
            rView.setViewVisibility(R.id.ic_weights, View.GONE);
        }
        else
        {
            rView.setViewVisibility(R.id.txt_notif_interval_time, View.GONE);
            rView.setViewVisibility(R.id.ic_weights, View.VISIBLE);
        }

    }

    /**
     * Moves one segment back. From a round break or cool-down it returns to the last interval of
     * the same round, because the index stayed there.
     */
    public void previousInterval()
    {
        if (currentSegment == SEGMENT_COOL_DOWN || currentSegment == SEGMENT_ROUND_BREAK)
        {
            currentSegment = SEGMENT_INTERVAL;
        }
        else
        {
            // At index 0 of a later round it goes to the previous round's last interval, or to
            // that round's break when breaks are on, and speaks the round number with event 9.
            if (currentRound > 1
                    && currentIntervalIndex == 0)
            {
                currentRound--;
                currentIntervalIndex = getIntervalCount() - 1;
                if (settings.isSectionOn("round_break", currentTimerId))
                    currentSegment = SEGMENT_ROUND_BREAK;
                if (soundOn)
                {
                    speak(getString(R.string.tts_round) + " " + Integer.toString(currentRound), 9);
                }
            }
            else if (currentRound == 1
                    && currentIntervalIndex == 0)
            {
                if (settings.isSectionOn("warm_up", currentTimerId))
                    currentSegment = SEGMENT_WARM_UP;
            }
            else
            {
                currentIntervalIndex--;
            }
        }
        intervalController.setIntervalIndex(currentIntervalIndex);
        refreshStateAndUi();
    }

    /**
     * Moves one segment forward. Leaving the warm-up keeps index 0, so the first interval follows.
     */
    public void nextInterval()
    {
        if (currentSegment == SEGMENT_WARM_UP)
        {
            currentSegment = SEGMENT_INTERVAL;
        }
        else if (currentRound < getRoundCount()
                && currentIntervalIndex == getIntervalCount() - 1)
        {
            if (currentSegment != SEGMENT_ROUND_BREAK
                    && settings.isSectionOn("round_break", currentTimerId))
            {
                currentSegment = SEGMENT_ROUND_BREAK;
            }
            else
            {
                currentSegment = SEGMENT_INTERVAL;
                currentRound++;
                currentIntervalIndex = 0;
                if (soundOn)
                {
                    speak(currentRound == getRoundCount() ?
                            getString(R.string.tts_final_round) :
                            getString(R.string.tts_round) + " " + Integer.toString(currentRound), 9);
                }
            }
        }

        else if (currentRound == getRoundCount()
                && currentIntervalIndex == getIntervalCount() - 1)
        {
            if (currentSegment != SEGMENT_COOL_DOWN
                    && settings.isSectionOn("cool_down", currentTimerId))
                currentSegment = SEGMENT_COOL_DOWN;
        }
        else
            currentIntervalIndex++;
        intervalController.setIntervalIndex(currentIntervalIndex);
        refreshStateAndUi();
    }

    /**
     * eventId selects the settings toggle for the event. Ids 12 and 13 have their own
     * switches. Id 3 is queued so a segment name does not cut off the speech before it, while all
     * others flush the queue.
     */
    public void speak(String textToSpeak, int eventId)
    {
        if (!soundOn)
            return;
        // For speech getSettingCheck defaults to true, unlike the vibration events, which default
        // to false.
        boolean enabled = settings.getSettingCheck(eventId, true);
        if (eventId == 12)
        {
            enabled = settings.isMidpointTts();
        }
        else if (eventId == 13)
        {
            enabled = settings.isAnnounceNext();
        }
        if (!enabled)
            return;
        int queueMode = eventId == 3 ?
                TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH;
        // Uses the speak overload that takes a params map, so speech plays on the audio stream
        // chosen in settings, like the beeps.
        if (adConsentManager != null && adConsentManager.getTextToSpeech() != null)
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                    String.valueOf(settings.getAudioStream()));
            adConsentManager.getTextToSpeech().speak(textToSpeak, queueMode, params);
        }
    }

    /**
     * Each timer run posts onTick to the activity's UI thread, so onTick and the display calls run
     * on the same thread as the UI code; an activity must be attached.
     */
    public void scheduleTicks()
    {
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onTick();
                    }
                });
            }
        }, tickDelayMs, tickPeriodMs);
    }

    public void launchActivity(Context context)
    {
        Intent intent = new Intent(context, ActivityCountdownArea.class);
        // NEW_TASK is needed to start an activity from a context that is not an activity, such as
        // this service or a receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Draws the ready state for the current position without speech, beeps or vibration, unlike
     * refreshStateAndUi. attachActivity must come first.
     */
    public void prepareTimer()
    {
        updateSectionType();
        timerDisplay.setRoundsText(currentRound, getRoundCount());
        timerDisplay.setTotalTime(totalSeconds);
        updateElapsedDisplay(false, 0);
        timerDisplay.setIntervalName(getCurrentSegmentName());
        timerDisplay.applyColorTheme(getCurrentColorId());
        // Reps mode is marked here but nothing pauses, because nothing is running yet;
        // togglePlayPause handles a reps first segment.
        if (isSegmentRepsMode())
        {
            startRepsSegment();
        }
        updateIntervalTimeText();
        timerDisplay.updatePlayIconForState();
        timerDisplay.updateControlsForState();
        showNotification();
    }

    /**
     * Before the first start this moves directly. While running, setting 11 turns the button into
     * a spoken preview of the previous segment instead of a skip. While paused it always skips,
     * and when finished it does nothing.
     */
    public void onPreviousRequested()
    {
        if (serviceState == STATE_READY)
            previousInterval();
        else if (serviceState == STATE_RUNNING)
        {
            if (settings.getSettingCheck(11, true))
                announceSection(announcePrevious, 11);
            else
                tryGoBack();
        }
        else if (serviceState == STATE_PAUSED)
        {
            tryGoBack();
        }
    }

    /**
     * Mirror of onPreviousRequested for the next segment, with the same use of setting 11 while
     * running.
     */
    public void onNextRequested()
    {
        if (serviceState == STATE_READY)
            nextInterval();
        else if (serviceState == STATE_RUNNING)
        {
            if (settings.getSettingCheck(11, true))
                announceSection(announceNext, 11);
            else
                tryGoForward();
        }
        else if (serviceState == STATE_PAUSED)
            tryGoForward();
    }

    /**
     * Toggles play/pause at most once per second.
     */
    public void onPlayPauseRequested()
    {
        if (canTogglePlay)
        {
            canTogglePlay = false;
            togglePlayPause();
            Handler canTogglePlayHandler = new Handler();
            canTogglePlayHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    canTogglePlay = true;
                }
            }, 1000);
        }
    }

    /**
     * READY is idle before the first start, RUNNING is counting, and PAUSED is stopped.
     * repsSegment marks a reps segment, which waits for the user and does not tick.
     */
    public void togglePlayPause()
    {
        if (serviceState == STATE_READY)
        {
            // A reps first segment cannot tick, so the name is spoken and the service goes
            // straight to PAUSED; the next press then takes the reps branch below.
            if (!repsSegment)
            {
                startRunning(true);
            }
            else
            {
                announceAndVibrate(getCurrentSegmentName(), 3, 7);
                showNotification();

                enterPausedState();

                return;
            }
        }
        else if (serviceState == STATE_RUNNING)
        {
            enterPausedState();
            return;
        }
        else if (serviceState == STATE_PAUSED)
        {
            if (repsSegment)
            {
                // Play on a paused reps segment means the reps are done: the timer completes if
                // this was a final section, otherwise it advances.
                if (currentSection == SECTION_ROUND_END
                        || currentSection == SECTION_TIMER_END)
                {
                    intervalController.onBlinkCancelled();
                    playRoundEndBeep();
                    completeTimer();
                }
                else
                {
                    nextInterval();
                }
                // repsSegment is still set when the timer has just completed or the new segment is
                // also reps, and neither case should start ticking.
                if (repsSegment)
                    return;
                onIntervalEndedDisplay();
                // No announcement here, because refreshStateAndUi already spoke the new segment.
                startRunning(false);
            }
            else
            {
                onIntervalEndedDisplay();
                startRunning(true);
            }

        }
        else
        {
            // Play on a finished timer resets it to READY without starting it.
            if (serviceState == STATE_FINISHED)
                restartTimer();
            return;
        }
        // Only the paths that start running reach this; every pause or stay-paused path has
        // already returned.
        timerDisplay.updatePlayIcon();
    }

    /**
     * A long press moves only before the first start; afterwards it just names the previous
     * segment with queued speech (event 3).
     */
    public void onPreviousLongPress()
    {
        if (serviceState == STATE_READY)
            previousInterval();
        else if (serviceState == STATE_RUNNING
                || serviceState == STATE_PAUSED)
        {
            announceSection(announcePrevious, 3);
        }
    }

    public void onNextLongPress()
    {
        if (serviceState == STATE_READY)
            nextInterval();
        else if (serviceState == STATE_RUNNING
                || serviceState == STATE_PAUSED)
        {
            announceSection(announceNext, 3);
        }
    }

    /**
     * Unlike stopTimerTask, keeps the cancelled Timer object; startTimerTask replaces it on the
     * next start.
     */
    public void cancelTimerTask()
    {
        if (timer != null)
        {
            timer.cancel();
            timerCancelled = true;
        }
    }

    public void acquireWakeLock()
    {
        if (wakeLock != null && !wakeLock.isHeld())
        {
            wakeLock.acquire();
        }
    }

    /**
     * Cancels and drops the Timer, so a later startTimerTask creates a new one through its null
     * check.
     */
    public void stopTimerTask()
    {
        if (timer != null)
        {
            timer.cancel();
            timerCancelled = true;
            timer = null;
        }
    }

    public Timer getTimer()
    {
        return timer;
    }

    public void releaseWakeLock()
    {
        if (wakeLock != null && wakeLock.isHeld())
        {
            wakeLock.release();
        }
    }

    /**
     * stopForeground(true) also takes the service out of the foreground state and removes its
     * notification.
     */
    public void removeNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                this.NOTIFICATION_SERVICE);
        notificationManager.cancel(ThemeLists.notificationId);
        notifShowing = false;
        stopForeground(true);
    }

    /**
     * Same clock reset that tryGoBack and tryGoForward do, for callers that move the position
     * themselves.
     */
    public void resetTimes()
    {
        runStartMs = SystemClock.elapsedRealtime();
        tickedSeconds = 0;
        baseElapsedMs = SystemClock.elapsedRealtime();
        offsetSeconds = 0;
        elapsedTicks = 0;
    }

    public void setVibrateOn(boolean enabled)
    {
        vibrateOn = enabled;
    }

    public void setSoundOn(boolean enabled)
    {
        soundOn = enabled;
    }

    public void setNotifPermGranted(boolean granted)
    {
        notifPermGranted = granted;
    }

    public void setWakeLockOverride(boolean value)
    {
        wakeLockOverride = value;
    }

    public void setAdConsentManager(AdConsentManager manager)
    {
        adConsentManager = manager;
    }

    /**
     * The activity serves as both callback interfaces and as the thread target for ticks;
     * everything that touches the display needs this call first.
     */
    public void attachActivity(ActivityCountdownArea activity)
    {
        this.activity = activity;
        intervalController = activity;
        timerDisplay = activity;
    }

    // null until an activity is attached
    public IntervalController getIntervalController()
    {
        return intervalController;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Settings must exist before currentTimerId and any duration or count is read below.
        settings = new AppPreferences(this);
        themeResources = new ThemeResources(this);
        timer = new Timer();

        initWakeLock();
        initBeepPlayers();

        serviceState = STATE_READY;

        currentTimerId = settings.getCurrentTimerId();
        // totalIntervals and totalSeconds are computed only here, from the timer selected when the
        // service was created.
        totalIntervals = getIntervalCount() * getRoundCount();
        totalSeconds = getTotalSeconds();
        currentSegment =
                settings.isSectionOn("warm_up",
                        currentTimerId) ?
                        SEGMENT_WARM_UP : SEGMENT_INTERVAL;
        currentIntervalIndex = 0;
        currentRound = 1;
        remainingSeconds = getCurrentSegmentDuration();
        elapsedSeconds = 0;
        offsetSeconds = 0;
        elapsedTicks = 0;
        // Picks the time format once, from the longest timed segment.
        updateFormat();
        notifShowing = false;

    }

    @Override
    public void onDestroy()
    {
        // Ticking stops first; then the notification, wake lock, beep players and the consent
        // manager's resources are released.
        stopTimerTask();
        removeNotification();
        releaseWakeLock();
        releasePlayers();
        releaseAdConsent();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // When the task is swiped away after the timer finished and no interstitial was shown, a
        // flag is stored for the next launch; the notification is then removed and the service
        // stops.
        if (serviceState == STATE_FINISHED
                && !ActivityCountdownArea.interstitialShown)
            settings.setPreShowInterstitial(true);
        removeNotification();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTimeout(int startId)
    {
        super.onTimeout(startId);
    }


    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    /**
     * The minimal Timer View Interface needed by the service to notify
     *  the activity of any changes.
     */
    public interface TimerDisplay
    {
        /**
         * VISUAL
         */
        void setIntervalName(String intervalName);

        void setIntervalTime(String intervalTime);

        /**
         * Receives totalSeconds, the whole-workout duration in seconds.
         */
        void setTotalTime(long totalTime);

        void updatePlayIconForState();

        void onPauseStarted();

        void setProgressTotalTime(String elapsedTime);

        void updateRunningBar(long elapsedTime, long totalTime);

        /**
         * Receives the index from getCurrentColorId.
         */
        void applyColorTheme(int paletteIndex);

        void updateControlsForState();

        void updatePlayIcon();

        void updateShouldShowAd();

        void setWeightsMode(boolean repsMode);

        /**
         * repsMode tells whether the timer ended on a reps segment, completed from the play button
         * rather than by the countdown.
         */
        void onTimerCompleted(boolean repsMode);

        void onIntervalEnded();

        /**
         * Receives currentRound and the configured number of rounds.
         */
        void setRoundsText(int currentRound, int totalRounds);

        void onTimerReset();
    }

    /**
     * Callbacks for views tied to the current interval.
     */
    public interface IntervalController
    {
        /**
         * Receives currentIntervalIndex, which stays at the last index during a round break and
         * the cool-down.
         */
        void setIntervalIndex(int pos);
        /**
         * Called when a reps final segment is completed from play/pause.
         */
        void onBlinkCancelled();
        /**
         * Receives one of the SECTION_ values from updateSectionType.
         */
        void setCurrentSection(int section);
    }

    public class ServiceBinder extends Binder
    {
        /**
         * Gives a bound client direct access to this service object; it is returned through
         * onBind.
         */
        ServiceTimer getService()
        {
            return ServiceTimer.this;
        }
    }
}

package com.norvefen.intervaltimer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.intervaltimer.options.AdConsentManager;
import app.intervaltimer.options.AdManager;
import app.intervaltimer.options.AppPreferences;
import app.intervaltimer.options.ColorSpinnerAdapter;
import app.intervaltimer.options.ThemeResources;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity showing the running interval timer.
 */
public class ActivityCountdownArea extends AppCompatActivity implements View.OnClickListener, FragSmartBanner.BannerHost, ServiceTimer.IntervalController, ServiceTimer.TimerDisplay, DefaultAlertDialogFragment.DialogActionListener {
    /** Tells resume not to start an ad if one was already shown earlier. */
    public static boolean interstitialShown;

    /**
     * Preferences for the active timer; every size, font and color setting below is read through
     * it, keyed by timerId and orientation.
     */
    private AppPreferences appSettings;
    LinearLayout bannerHolder;
    LinearLayout statusHeader;
    LinearLayout backgroundArea;
    TextView timerNameView;
    ImageView roundsIcon;
    LinearLayout progressBarHolder;
    TextView runningTimeView;
    TextView intervalNameView;
    TextView intervalTimeView;
    private long dialogTimeoutMs = 1800; // 1.8 seconds
    TextView totalTimeView;
    TextView progressTotalTimeView;
    TextView roundsView;
    ImageView weightsImage;
    FragSmartBanner smartBanner;
    AdConsentManager adConsentManager;
    ProgressDialog progressDialog;
    AdManager interstitialAds;
    private boolean notifPermGranted = false;
    private boolean notifPermPrompted = false;
    int randomThreshold = 40;
    String activityLabel = "ACTIVITY ";
    private static final int C_REQUEST_POST_NOTIF = 12;

    /** If app is in foreground. */
    private boolean resumed = false;
    int themeId = 1;
    private int timerId = 0;

    private int orientation;
    private int countDownSize;

    private int totalIntervals = 0;
    private int intervalId = 0;
    private boolean repsModeOn = false; // true: shows the weights image instead of the time
    private boolean shouldShowInterstitial = false;

    private boolean soundOn = true;
    private boolean vibrateOn = true;
    private boolean nameTextSelected = false;
    private boolean timeTextSelected = false;
    private boolean nameFontSelected = false;
    private boolean timeFontSelected = false;
    private int fontCount;
    private int fontIndex = 0;
    private File[] fontFiles;

    ThemeResources themeResources;
    FloatingActionButton playButton;
    FloatingActionButton muteButton;
    FloatingActionButton vibrationButton;
    FloatingActionButton fabDown;
    FloatingActionButton fabUp;
    ImageView skipBackButton;
    ImageView skipNextButton;

    boolean blinking = false;
    Timer blinkTimer;
    Timer flashTimer;

    // Service
    Intent serviceIntent;
    public int currentSection = ServiceTimer.SECTION_SINGLE;
    ServiceTimer timerService;

    private int ttsCheckRequestCode = 0;

    private float stepSize = 8;
    private float stepSizeNegative = -stepSize;

    //indicates what color will be used for text highlight (text resize)
    int activeColor = com.norvefen.intervaltimer.R.color.fuchsia;
    int fontHighlightColor = com.norvefen.intervaltimer.R.color.yellow;

    private int sizeSmall = 1;
    private int sizeMedium = 2;
    private int sizeLarge = 3;

    /**
     * Checks font files in /system/fonts and remembers the count.
     */
    private void loadFontFiles() {
        // listFiles returns null when the directory cannot be read, and the next line would then
        // throw.
        fontFiles = new File("/system/fonts").listFiles();
        fontCount = fontFiles.length;
    }

    /**
     * Sets the play button to the theme icon for an idle or paused timer.
     */
    private void showPlayIconPaused() {
        playButton.setImageResource(themeResources.getPlayArrowIcon(themeId));
    }

    /**
     * Creates the Intent used to start and stop ServiceTimer.
     */
    private void createServiceIntent() {
        serviceIntent = new Intent(this, ServiceTimer.class);
    }

    /**
     * Makes the skip-back and skip-next buttons visible.
     */
    private void showSkipButtons() {
        skipBackButton.setVisibility(View.VISIBLE);
        playButton.show();
        skipNextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the interstitial ad.
     */
    private void releaseInterstitial() {
        if (interstitialAds != null) {
            interstitialAds.cancelRetry();
        }
    }

    /**
     * Switches the display to the weights-only image when reps mode is active.
     */
    private void showWeightsMode() {
        repsModeOn = true;
        intervalTimeView.setVisibility(View.GONE);
        weightsImage.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the interstitial ad with the given chance.
     *
     * @param chancePercent      the chance in percent that the ad shows
     */
    private void showInterstitialAd(int chancePercent) {
        if (interstitialAds != null) {
            interstitialAds.showWithChance(chancePercent);
        }
    }

    /**
     * Indicates that the user can skip to the previous interval.
     */
    private void enableSkipBack() {
        skipBackButton.setEnabled(true);
        skipBackButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_skip_previous_black);
    }

    /**
     * Sets whether a TextView responds to click and long-click input.
     *
     * @param textView           the view to set clickability on
     * @param isClickable        true to enable click/long-click, false to disable
     */
    private void setTextClickable(TextView textView, boolean isClickable) {
        textView.setClickable(isClickable);
        textView.setLongClickable(isClickable);
    }

    /**
     * Greys out the skip-back button when it is not usable.
     */
    private void disableSkipBack() {
        skipBackButton.setEnabled(false);
        skipBackButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_skip_previous_transparent);
    }

    /**
     * Reads the duration for an interval index from settings.
     *
     * @param intervalIndex      the zero-based interval number
     * @return duration in seconds
     */
    private long getIntervalDuration(int intervalIndex) {
        return appSettings.getIntervalTime(timerId, intervalIndex);
    }

    /**
     * Indicates that the user can skip to the next interval.
     */
    private void enableSkipNext() {
        skipNextButton.setEnabled(true);
        skipNextButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_skip_next_black);
    }

    /**
     * Reads the number of intervals configured for the active timer from settings.
     *
     * @return interval count
     */
    private int getIntervalCount() {
        return appSettings.getExistingCounterPanels(timerId);
    }

    /**
     * Disables the skip-next button when the current interval cannot advance.
     */
    private void disableSkipNext() {
        skipNextButton.setEnabled(false);
        skipNextButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_skip_next_transparent);
    }

    /**
     * Checks whether a TextView has a custom font saved for the current orientation.
     *
     * @param textView           the name or time TextView
     * @return true if a font is assigned
     */
    private boolean isFontSet(TextView textView) {
        if (textView == intervalNameView) {
            return appSettings.isCustomFontName(orientation);
        } else {
            return appSettings.isCustomFontTime(orientation);
        }
    }

    /**
     * Applies a text color id to the given TextView for selection highlight.
     *
     * @param textView           the name or time TextView
     * @param colorId            resource id of the highlight color
     */
    private void setTextHighlight(TextView textView, int colorId) {
        textView.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Checks whether any option is enabled that needs the AdConsentManager.
     *
     * @return true if such an option is enabled
     */
    private boolean hasActiveFeatures() {
        return (appSettings.getSettingCheck(2, true)) || (appSettings.getSettingCheck(3, true)) ||
                (appSettings.getSettingCheck(4, true)) || (appSettings.getSettingCheck(9, true)) ||
                (appSettings.getSettingCheck(11, true)) || (appSettings.isMidpointTts()) || (appSettings.isAnnounceNext());
    }

    /**
     * Resets the color of a TextView based on theme and interval color.
     *
     * @param textView           the name or time TextView
     */
    private void resetTextColor(TextView textView) {
        int choseColor = 0;
        //if it's the name, check if the interval color is black on theme 5/6, if so make it grey
        if (textView == intervalNameView && (themeId == 5 || themeId == 6)) {
            int currentColor = appSettings.getIntervalColor(timerId, intervalId);
            if (currentColor == 0) {
                choseColor = com.norvefen.intervaltimer.R.color.m_grey_500;
            } else {
                choseColor = com.norvefen.intervaltimer.R.color.txt_primary_dark;
            }
        } else {
            choseColor = com.norvefen.intervaltimer.R.color.txt_primary_dark;
        }
        textView.setTextColor(getResources().getColor(choseColor));
    }

    /**
     * Shows or hides the mute and vibrate FABs depending on whether any sound or vibration
     * option is enabled.
     */
    private void updateButtons() {
        //noise fab
        if (appSettings.getSettingCheck(2, true) ||
                appSettings.getSettingCheck(3, true) || appSettings.getSettingCheck(4, true) ||
                appSettings.getSettingCheck(9, true) || appSettings.getSettingCheck(11, true) ||
                appSettings.isEndBeepOn() || appSettings.isMidpointSound() || appSettings.isChangeBeepOn()) {
            muteButton.show();
            if (!soundOn) {
                setSoundOff();
            }
        } else {
            muteButton.hide();
        }
        //vibrate fab
        if (appSettings.getSettingCheck(6, false) || appSettings.getSettingCheck(7, false) ||
                appSettings.getSettingCheck(8, false) || appSettings.isMidpointVibrate()) {
            vibrationButton.show();
            if (!vibrateOn) {
                setVibrateOff();
            }
        } else {
            vibrationButton.hide();
        }
    }

    /**
     * Increases or decreases a TextView font size by the given delta, persists it, and returns the new size.
     *
     * @param textView           the name or time TextView being resized
     * @param fontIncrement      positive to grow, negative to shrink
     * @return the new font size
     */
    private float adjustTextSize(TextView textView, float fontIncrement) {
        // 32 is returned for any view other than the name or time view, and nothing is saved for
        // it.
        float tempSize = 32.0f;
        if (textView == intervalNameView) {
            tempSize = appSettings.getCustomSizeName(orientation) + fontIncrement;
            appSettings.setCustomSizeName(orientation, tempSize);
            appSettings.setCustomSizeNameEnabled(true, orientation);
        } else if (textView == intervalTimeView) {
            tempSize = appSettings.getCustomSizeTime(orientation, countDownSize) + fontIncrement;
            appSettings.setCustomSizeTime(orientation, tempSize, countDownSize);
            appSettings.setCustomSizeTimeEnabled(true, orientation);
        }
        return tempSize;
    }

    /**
     * Turns sound on and updates the mute FAB icon.
     */
    private void setSoundOn() {
        soundOn = true;
        muteButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_speaker_full_white);
    }

    /**
     * Displays a centered toast.
     *
     * @param message            the toast text
     * @param duration           Toast duration constant
     */
    private void showToast(String message, int duration) {
        Toast textToast = Toast.makeText(this, message, duration);
        textToast.setGravity(Gravity.CENTER, 0, 0);
        textToast.show();
    }

    /**
     * Turns vibration off and updates the vibration FAB icon.
     */
    private void setVibrateOff() {
        vibrateOn = false;
        vibrationButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_vibrate_off_white);
    }

    /**
     * Generates a random percent integer used to decide whether to display an interstitial ad.
     *
     * @return a value from 1 to 100
     */
    private int randomRoll() {
        Random roll = new Random();
        return roll.nextInt(100) + 1;
    }

    /**
     * Releases the AdConsentManager.
     */
    private void releaseAdConsent() {
        if (adConsentManager != null) {
            adConsentManager.release();
        }
    }

    /**
     * Reads the saved file path for the font assigned to a TextView.
     *
     * @param textView           the name or time TextView
     * @return path to the font file
     */
    private String getFontPath(TextView textView) {
        if (textView == intervalNameView) {
            return appSettings.getCustomFontName(orientation);
        } else {
            return appSettings.getCustomFontTime(orientation);
        }
    }

    /**
     * Starts the timer that blinks the completion indicator every 800ms after a 400ms delay.
     */
    private void startUiTicker() {
        flashTimer = new Timer();
        flashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toggleBlink();
                    }
                });
            }
        }, 400, 800);
    }

    /**
     * Finds the index in the system fonts array whose path matches the saved font for a TextView.
     *
     * @param textView           the name or time TextView
     * @return index into fontFiles, or 0 if not found
     */
    private int findFontIndex(TextView textView) {
        for (int i = 0; i <= fontCount - 1; i++) {
            if (fontFiles[i].getAbsolutePath().equals(getFontPath(textView))) {
                return i;
            }
        }
        // 0 is returned both for a match on the first file and for no match at all.
        return 0;
    }

    /**
     * Reads the current font size for a given TextView.
     *
     * @param textView           the name or time TextView
     * @return font size
     */
    private float getTextSize(TextView textView) {
        if (textView == intervalNameView) {
            return appSettings.getCustomSizeName(orientation);
        } else if (textView == intervalTimeView) {
            return appSettings.getCustomSizeTime(orientation, countDownSize);
        } else {
            return 32.0f;
        }
    }

    /**
     * Turns sound off and updates the mute FAB icon.
     */
    private void setSoundOff() {
        soundOn = false;
        muteButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_speaker_off_white);
    }

    /**
     * Returns the Intent used to start and stop ServiceTimer.
     *
     * @return the existing service Intent
     */
    private Intent getServiceIntent() {
        return serviceIntent;
    }

    /**
     * Turns vibration on and updates the vibration FAB icon.
     */
    private void setVibrateOn() {
        vibrateOn = true;
        vibrationButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_vibrate_on_white);
    }

    /**
     * Reads the number of rounds configured for the active timer.
     *
     * @return round count
     */
    private int getRoundCount() {
        return appSettings.getRepeatNumber(timerId);
    }

    /**
     * Resets the font size FABs after leaving an edit mode.
     */
    private void hideResizeFabs() {
        fabDown.setVisibility(View.VISIBLE);
        fabUp.setVisibility(View.VISIBLE);
        fabDown.hide();
        fabUp.hide();
    }

    /**
     * Restores the time display from weights-only mode.
     */
    private void hideWeightsMode() {
        repsModeOn = false;
        intervalTimeView.setVisibility(View.VISIBLE);
        weightsImage.setVisibility(View.GONE);
    }

    /**
     * Hides the mute and vibrate FABs while editing text.
     */
    private void hideSoundVibrateFabs() {
        muteButton.hide();
        vibrationButton.hide();
    }

    /**
     * Formats a duration in seconds as HH:MM:SS and writes it to a TextView.
     *
     * @param textView           the time TextView to update
     * @param totalSeconds       time to display
     */
    private void formatTime(TextView textView, long totalSeconds) {
        // Example: 3725 s gives 1 h, (3725-3600)/60 = 2 min, and (3725-120)%60 = 5 s, which
        // displays as 01:02:05.
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds - hours * 3600) / 60;
        // Subtracting only the minutes and then taking %60 still gives the right seconds, because
        // whole hours are a multiple of 60.
        long seconds = (totalSeconds - minutes * 60) % 60;
        textView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }

    /**
     * Binds all view fields from the countdown screen layout.
     */
    private void bindViews() {
        bannerHolder = findViewById(com.norvefen.intervaltimer.R.id.container_frag_banner);
        statusHeader = findViewById(com.norvefen.intervaltimer.R.id.cda_status_header);
        backgroundArea = findViewById(com.norvefen.intervaltimer.R.id.cda_background_area);
        timerNameView = findViewById(com.norvefen.intervaltimer.R.id.cda_timer_name);
        roundsView = findViewById(com.norvefen.intervaltimer.R.id.progress_rounds);
        roundsIcon = findViewById(com.norvefen.intervaltimer.R.id.icon_rounds);
        progressBarHolder = findViewById(com.norvefen.intervaltimer.R.id.cda_progressbar_holder);
        totalTimeView = findViewById(com.norvefen.intervaltimer.R.id.cda_total_time);
        progressTotalTimeView = findViewById(com.norvefen.intervaltimer.R.id.progress_total_time);
        runningTimeView = findViewById(com.norvefen.intervaltimer.R.id.progressbar_running_time);
        intervalNameView = findViewById(com.norvefen.intervaltimer.R.id.cda_interval_name);
        intervalTimeView = findViewById(com.norvefen.intervaltimer.R.id.cda_interval_time);
        weightsImage = findViewById(com.norvefen.intervaltimer.R.id.imv_weights_large);

        intervalNameView.setOnClickListener(this);
        intervalTimeView.setOnClickListener(this);

        playButton = findViewById(com.norvefen.intervaltimer.R.id.fab_cda_play);
        muteButton = findViewById(com.norvefen.intervaltimer.R.id.fab_cda_mute);
        vibrationButton = findViewById(com.norvefen.intervaltimer.R.id.fab_cda_vibration);
        fabDown = findViewById(com.norvefen.intervaltimer.R.id.cda_fab_down);
        fabUp = findViewById(com.norvefen.intervaltimer.R.id.cda_fab_up);
        skipBackButton = findViewById(com.norvefen.intervaltimer.R.id.cda_skip_back);
        skipNextButton = findViewById(com.norvefen.intervaltimer.R.id.cda_skip_next);
        playButton.setOnClickListener(this);

        muteButton.setOnClickListener(this);
        vibrationButton.setOnClickListener(this);
        fabDown.setOnClickListener(this);
        fabUp.setOnClickListener(this);
        skipBackButton.setOnClickListener(this);
        skipNextButton.setOnClickListener(this);

        intervalNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleNameEdit();
                return true;
            }
        });
        intervalTimeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleTimeEdit();
                return true;
            }
        });
        skipBackButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (timerService != null) {
                    timerService.onPreviousLongPress();
                }
                refreshBanner();
                return true;
            }
        });
        skipNextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (timerService != null) {
                    timerService.onNextLongPress();
                }
                refreshBanner();
                return true;
            }
        });
    }

    /**
     * Displays the name of the active timer.
     */
    private void updateTimerName() {
        timerNameView.setText(appSettings.getTimerName(timerId));
    }

    /**
     * Shows or hides the font size FABs based on the current text size.
     *
     * @param textView           the view currently being resized
     */
    private void updateFabVisibility(TextView textView) {
        // The decrease button hides at 16 or below, and the increase button hides at 800 or above.
        // With a step of 8, these are the limits the buttons can reach.
        if (getTextSize(textView) <= 16) {
            fabDown.setVisibility(View.INVISIBLE);
        } else {
            fabDown.show();
        }
        if (getTextSize(textView) >= 800) {
            fabUp.setVisibility(View.INVISIBLE);
        } else {
            fabUp.show();
        }
    }

    /**
     * Checks whether any enabled timed phase or interval lasts at least one minute.
     *
     * @return true if such a phase exists
     */
    private boolean hasPhaseOverMinute() {
        // Reps phases have no duration to show, so they are skipped. The checks return on the
        // first phase that meets the limit.
        if (appSettings.isSectionOn("warm_up", timerId)
                && !appSettings.isSectionRepsMode("warm_up", timerId)
                && appSettings.getSectionTime("warm_up", timerId) >= 60) {
            return true;
        }

        int intervalCount = getIntervalCount();
        for (int i = 0; i <= intervalCount - 1; i++) {
            if (!appSettings.isIntervalRepsMode(timerId, i) && getIntervalDuration(i) >= 60) {
                return true;
            }
        }

        if (appSettings.isSectionOn("round_break", timerId)
                && !appSettings.isSectionRepsMode("round_break", timerId)
                && appSettings.getSectionTime("round_break", timerId) >= 60) {
            return true;
        }

        if (appSettings.isSectionOn("cool_down", timerId)
                && !appSettings.isSectionRepsMode("cool_down", timerId)
                && appSettings.getSectionTime("cool_down", timerId) >= 60) {
            return true;
        }
        return false;
    }

    /**
     * Vibrates for a length depending on which event was triggered.
     *
     * @param eventId  the option number of the vibration event (6, 7, 8 or 9)
     */
    final void vibrateFor(int eventId) {
        if (vibrateOn) {
            boolean shouldVibrate = false;
            long vibrateDuration = 100;

            // Event 7 vibrates for 300 ms, event 9 (round) for 200 ms, and events 6 and 8 for the
            // default 100 ms. Any other id never vibrates.
            switch (eventId) {
                case 7:
                    shouldVibrate = appSettings.getSettingCheck(eventId, false);
                    vibrateDuration = 300;
                    break;
                case 8:
                    shouldVibrate = appSettings.getSettingCheck(eventId, false);
                    // 100ms
                    break;
                case 6:
                    shouldVibrate = appSettings.getSettingCheck(eventId, false);
                    // 100ms
                    break;
                case 9:
                    shouldVibrate = appSettings.isMidpointVibrate();
                    vibrateDuration = 200;
                    break;
                default:
                    break;
            }

            if (shouldVibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrateDuration);
            }
        }
    }

    /**
     * Checks whether any enabled timed phase or interval lasts at least one hour.
     *
     * @return true if such a phase exists
     */
    private boolean hasPhaseOverHour() {
        // Same scan as hasPhaseOverMinute, but with a 3600 s limit.
        if (appSettings.isSectionOn("warm_up", timerId)
                && !appSettings.isSectionRepsMode("warm_up", timerId)
                && appSettings.getSectionTime("warm_up", timerId) >= 3600) {
            return true;
        }

        int intervalCount = getIntervalCount();
        for (int i = 0; i <= intervalCount - 1; i++) {
            if (!appSettings.isIntervalRepsMode(timerId, i) && getIntervalDuration(i) >= 3600) {
                return true;
            }
        }

        if (appSettings.isSectionOn("round_break", timerId)
                && !appSettings.isSectionRepsMode("round_break", timerId)
                && appSettings.getSectionTime("round_break", timerId) >= 3600) {
            return true;
        }

        if (appSettings.isSectionOn("cool_down", timerId)
                && !appSettings.isSectionRepsMode("cool_down", timerId)
                && appSettings.getSectionTime("cool_down", timerId) >= 3600) {
            return true;
        }
        return false;
    }

    /**
     * Alternates the play button between the finished icon and a check mark and blinks the time display.
     */
    private void toggleBlink() {
        if (!blinking) {
            blinking = true;
            playButton.setImageResource(themeResources.getCheckIcon(themeId));
            if (repsModeOn) { // show weights image
                weightsImage.setVisibility(View.VISIBLE);
            } else {
                intervalTimeView.setVisibility(View.VISIBLE);
            }
            progressTotalTimeView.setVisibility(View.VISIBLE);
            vibrateFor(8);
        } else {
            blinking = false;
            playButton.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_check_mark_white);
            if (repsModeOn) {// hide weights image
                weightsImage.setVisibility(View.INVISIBLE);
            } else {
                intervalTimeView.setVisibility(View.INVISIBLE);
            }
            progressTotalTimeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shrinks the selected TextView font or steps back to the previous font.
     */
    private void decreaseFont() {
        if (nameTextSelected) {
            scaleTextSize(intervalNameView, stepSizeNegative);
        } else if (timeTextSelected) {
            scaleTextSize(intervalTimeView, stepSizeNegative);
        } else if (nameFontSelected) {
            cycleFont(intervalNameView, -1);
        } else if (timeFontSelected) {
            cycleFont(intervalTimeView, -1);
        }
    }

    /**
     * Grows the selected TextView font or steps on to the next font.
     */
    private void increaseFont() {
        if (nameTextSelected) {
            scaleTextSize(intervalNameView, stepSize);
        } else if (timeTextSelected) {
            scaleTextSize(intervalTimeView, stepSize);
        } else if (nameFontSelected) {
            cycleFont(intervalNameView, 1);
        } else if (timeFontSelected) {
            cycleFont(intervalTimeView, 1);
        }
    }

    /**
     * Toggles font cycling mode for the name or time TextView.
     *
     * @param textView           the TextView to toggle selection on
     */
    private void toggleFontMode(TextView textView) {
        // Entering font mode highlights the chosen view, disables taps on the other one and hides
        // the sound FABs. Leaving it restores them, and updateButtons shows only the FABs whose
        // options are on.
        if (textView == intervalNameView) {
            if (!nameFontSelected) {// turning on
                nameFontSelected = true;
                setTextHighlight(textView, fontHighlightColor);
                textView.setSelected(true);
                loadFontFiles();
                setFontIndex(intervalNameView);
                showResizeFabs();
                setTextClickable(intervalTimeView, false);
                hideSoundVibrateFabs();
            } else { // turning off
                nameFontSelected = false;
                resetTextColor(textView);
                textView.setSelected(false);
                setTextClickable(intervalTimeView, true);
                hideResizeFabs();
                updateButtons();
            }
        } else if (textView == intervalTimeView) {
            if (!timeFontSelected) {// turning on
                timeFontSelected = true;
                setTextHighlight(textView, fontHighlightColor);
                textView.setSelected(true);
                loadFontFiles();
                setFontIndex(intervalTimeView);
                showResizeFabs();
                setTextClickable(intervalNameView, false);
                hideSoundVibrateFabs();
            } else { // turning off
                timeFontSelected = false;
                resetTextColor(textView);
                textView.setSelected(false);
                setTextClickable(intervalNameView, true);
                hideResizeFabs();
                updateButtons();
            }
        }
    }

    /**
     * Toggles between font cycling and text resize mode for the name TextView, then refreshes the banner.
     */
    private void toggleNameEdit() {
        // A long press on a view already in resize mode switches it to font mode, because
        // toggleResizeMode turns resize off first.
        if (nameTextSelected) {
            toggleResizeMode(intervalNameView);
        }
        toggleFontMode(intervalNameView);
        refreshBanner();
    }

    /**
     * Toggles between font cycling and text resize mode for the time TextView, then refreshes the banner.
     */
    private void toggleTimeEdit() {
        if (timeTextSelected) {
            toggleResizeMode(intervalTimeView);
        }
        toggleFontMode(intervalTimeView);
        refreshBanner();
    }

    /**
     * Toggles the sound on or off and updates the mute FAB icon.
     */
    private void toggleSound() {
        if (soundOn) {
            setSoundOff();
        } else {
            setSoundOn();
        }
    }

    /**
     * Blinks the play button and the time display while the timer is paused.
     */
    private void blinkTick() {
        if (!blinking) {
            blinking = true;
            playButton.setImageResource(themeResources.getPlayArrowIcon(themeId));
            if (!repsModeOn) {
                intervalTimeView.setVisibility(View.VISIBLE);
            } else {
                weightsImage.setVisibility(View.VISIBLE);
            }
            progressTotalTimeView.setVisibility(View.VISIBLE);
        } else {
            blinking = false;
            playButton.setImageResource(themeResources.getPlayArrowWhiteIcon(themeId));
            if (!repsModeOn) {
                intervalTimeView.setVisibility(View.INVISIBLE);
            } else {
                weightsImage.setVisibility(View.INVISIBLE);
            }
            progressTotalTimeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles text resize mode for the name or time TextView, or leaves font cycling mode when it is active.
     *
     * @param textView           the TextView to toggle
     */
    private void toggleResizeMode(TextView textView) {
        if (textView == intervalNameView) {
            // If font mode is active, a tap leaves it through toggleNameEdit rather than entering
            // resize mode.
            if (nameFontSelected) {
                toggleNameEdit();
            } else if (!nameTextSelected) {// turning on
                nameTextSelected = true;
                setTextHighlight(textView, activeColor);
                textView.setSelected(true);
                updateFabVisibility(textView);
                setTextClickable(intervalTimeView, false);
                hideSoundVibrateFabs();
            } else { // turning off
                nameTextSelected = false;
                resetTextColor(textView);
                textView.setSelected(false);
                setTextClickable(intervalTimeView, true);
                hideResizeFabs();
                updateButtons();
            }
        } else if (textView == intervalTimeView) {
            if (timeFontSelected) {
                toggleTimeEdit();
            } else if (!timeTextSelected) {// turning on
                timeTextSelected = true;
                setTextHighlight(textView, activeColor);
                textView.setSelected(true);
                updateFabVisibility(textView);
                setTextClickable(intervalNameView, false);
                hideSoundVibrateFabs();
            } else { // turning off
                timeTextSelected = false;
                resetTextColor(textView);
                textView.setSelected(false);
                setTextClickable(intervalNameView, true);
                hideResizeFabs();
                updateButtons();
            }
        }
    }

    /**
     * Toggles between running and paused.
     */
    private void togglePlay() {
        if (timerService != null) {
            timerService.onPlayPauseRequested();
        }
    }

    /**
     * Moves the running timer back to the previous interval.
     */
    private void skipBack() {
        if (timerService != null) {
            timerService.onPreviousRequested();
        }
    }

    /**
     * Moves the running timer forward to the next interval.
     */
    private void skipNext() {
        if (timerService != null) {
            timerService.onNextRequested();
        }
    }

    /**
     * Toggles vibration on or off and updates the vibration FAB icon.
     */
    private void toggleVibrate() {
        if (vibrateOn) {
            setVibrateOff();
        } else {
            setVibrateOn();
        }
    }

    /**
     * Registers this activity as the service's client.
     */
    private void registerServiceCallback() {
        timerService.attachActivity(this);
    }

    /**
     * Saves the selected font path to settings for the name or time TextView at the current orientation.
     *
     * @param textView           the name or time TextView
     * @param fontPath           absolute path to the chosen font file
     */
    private void saveFontPath(TextView textView, String fontPath) {
        if (textView == intervalNameView) {
            appSettings.setCustomFontNameText(fontPath, orientation);
            appSettings.setCustomFontName(true, orientation);
        } else {
            appSettings.setCustomFontTimeText(fontPath, orientation);
            appSettings.setCustomFontTime(true, orientation);
        }
    }

    /**
     * Chooses the countdown display size from the settings and the phase lengths.
     */
    private void computeCountDownSize() {
        // Large countdown is off whenever a timed phase lasts an hour or more. Medium is used when
        // any timed phase lasts at least 60 s. Large is used otherwise.
        if (appSettings.isRemoveZeros() && !hasPhaseOverHour()) {
            if (hasPhaseOverMinute()) {
                countDownSize = sizeMedium;
            } else {
                countDownSize = sizeLarge;
            }
        } else {
            countDownSize = sizeSmall;
        }
    }

    /**
     * Positions the font cycle index on the saved font or the last system font.
     *
     * @param textView           the name or time TextView
     */
    private void setFontIndex(TextView textView) {
        if (isFontSet(textView)) {
            fontIndex = findFontIndex(textView);
        } else {
            // With no saved font, cycling starts from the last file, so the first +1 wraps to
            // index 0.
            fontIndex = fontCount - 1;
        }
    }

    /**
     * Applies saved custom fonts to the name and time TextViews.
     */
    private void applyCustomFonts() {
        String fontPath;
        if (appSettings.isCustomFontName(orientation)) {
            fontPath = appSettings.getCustomFontName(orientation);
            if (fontPath != null) {
                try {
                    Typeface nameFace = Typeface.createFromFile(fontPath);
                    intervalNameView.setTypeface(nameFace);
                } catch (RuntimeException e) {
                    showToast(getString(com.norvefen.intervaltimer.R.string.error_font_path), Toast.LENGTH_LONG);
                }
            }
        }
        if (appSettings.isCustomFontTime(orientation)) {
            fontPath = appSettings.getCustomFontTime(orientation);
            if (fontPath != null) {
                try {
                    Typeface timeFace = Typeface.createFromFile(fontPath);
                    intervalTimeView.setTypeface(timeFace);
                } catch (RuntimeException e) {
                    showToast(getString(com.norvefen.intervaltimer.R.string.error_font_path), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Resolves the smart banner fragment from the activity's fragment manager.
     */
    private void findBannerFragment() {
        smartBanner = (FragSmartBanner) getSupportFragmentManager().findFragmentById(com.norvefen.intervaltimer.R.id.frag_smart_banner_holder);
    }

    /**
     * Applies text size preferences for the name and time TextViews.
     */
    private void applyTextSizes() {
        if (appSettings.isCustomSizeName(orientation)) {
            intervalNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appSettings.getCustomSizeName(orientation));
        }
        if (appSettings.isCustomSizeTime(orientation)) {
            intervalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appSettings.getCustomSizeTime(orientation, countDownSize));
        }
    }

    /**
     * Sets or clears the keep-screen-on window flag based on option 1.
     */
    private void keepScreenOn() {
        // Option 1 controls the keep-screen-on flag; the flag is cleared explicitly so a recreated
        // window does not keep an old value.
        if (!appSettings.getSettingCheck(1, true)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Applies the selected application theme before the activity is created.
     */
    private void applyTheme() {
        themeId = appSettings.getPageColor(0);
        switch (themeId) {
            case 2:
                setTheme(R.style.ThemeAppTranquil);
                break;
            case 3:
                setTheme(R.style.ThemeAppDarkHot);
                break;
            case 4:
                setTheme(R.style.ThemeAppDarkCool);
                break;
            case 5:
                setTheme(R.style.ThemeAppLightHot);
                break;
            case 6:
                setTheme(R.style.ThemeAppLightCool);
                break;
            default:
                break;
        }
    }

    /**
     * Shows both increase and decrease FABs for font mode.
     */
    private void showResizeFabs() {
        fabDown.show();
        fabUp.show();
    }

    /**
     * Sets banner, header and progress colors based on the active theme.
     */
    private void applyThemeColors() {

        if (themeId == 1) {
            bannerHolder.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark));
            statusHeader.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark));
            runningTimeView.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.accent));
        } else if (themeId == 2) {
            bannerHolder.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme2));
            statusHeader.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme2));
            runningTimeView.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.accent_theme2));
        } else if (themeId == 3) {
            bannerHolder.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme3));
            statusHeader.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme3));
            runningTimeView.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.accent_theme3));
        } else if (themeId == 4) {
            bannerHolder.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme3));
            statusHeader.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme3));
            runningTimeView.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.accent_theme4));
        } else if (themeId == 5) {
            bannerHolder.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme5));
            statusHeader.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme5));
            runningTimeView.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.accent_theme5));
        } else if (themeId == 6) {
            bannerHolder.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme5));
            statusHeader.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.primary_dark_theme5));
            runningTimeView.setBackgroundColor(getResources().getColor(com.norvefen.intervaltimer.R.color.accent_theme6));
        }
        // the light themes also recolor the header text and rounds icon
        if (themeId == 5 || themeId == 6) {
            timerNameView.setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(themeId)));
            roundsView.setTextColor(getResources().getColor(themeResources.getTextPrimaryColor(themeId)));
            roundsIcon.setImageResource(themeResources.getRepeatIcon(themeId));
        }
    }

    /**
     * Displays the dialog explaining why notifications are needed.
     */
    private void showNotifDialog() {
        String notifRationale = getString(com.norvefen.intervaltimer.R.string.allowing_notif_0) + "\n\n" + getString(com.norvefen.intervaltimer.R.string.allowing_notif_1);
        String negativeText = getString(com.norvefen.intervaltimer.R.string.no);
        String positiveText = getString(com.norvefen.intervaltimer.R.string.yes);
        new DefaultAlertDialogFragment(this, null,
                5, getString(com.norvefen.intervaltimer.R.string.allow_notif),
                notifRationale,
                negativeText, positiveText).show(getSupportFragmentManager(), "DialogAlertDefault");
    }

    /**
     * Refreshes the smart banner.
     */
    private void refreshBanner() {
        if (smartBanner != null) {
            smartBanner.reloadBanner();
        }
    }

    /**
     * Displays the results dialog summarizing the completed timer.
     */
    private void showShareDialog() {
        String messageBody = getString(com.norvefen.intervaltimer.R.string.you) + " " + getString(com.norvefen.intervaltimer.R.string.share_completed_timer_1) + " " + appSettings.getTimerName(timerId) + " " + getString(com.norvefen.intervaltimer.R.string.share_completed_timer_2) + " " + getString(com.norvefen.intervaltimer.R.string.app_name) + "!\n\n" +
                getString(com.norvefen.intervaltimer.R.string.share_completed_timer_3) + " " + totalTimeView.getText().toString() + "\n\n" +
                getString(com.norvefen.intervaltimer.R.string.share_completed_timer_4);
        String negativeText = getString(com.norvefen.intervaltimer.R.string.dia_dimiss);
        String positiveText = getString(com.norvefen.intervaltimer.R.string.share);
        new DefaultAlertDialogFragment(this, null,
                2, getString(com.norvefen.intervaltimer.R.string.share_results),
                messageBody,
                negativeText, positiveText).show(getSupportFragmentManager(), "DialogAlertDefault");
    }

    /**
     * Cancels the given timer if it is running and clears its reference.
     *
     * @param timer              the Timer to cancel
     */
    private void cancelTimer(Timer timer) {
        // Cancelling does not null the field itself, so the reference is cleared by comparing
        // identity with the two known timers.
        if (timer != null) {
            timer.cancel();
        }
        if (timer == blinkTimer) {
            blinkTimer = null;
        } else if (timer == flashTimer) {
            flashTimer = null;
        }
    }

    /**
     * Shows a loading dialog that dismisses itself after a short delay.
     */
    private void showLoadingDialog() {
        progressDialog = ProgressDialog.show(this, getString(com.norvefen.intervaltimer.R.string.please_wait),
                getString(com.norvefen.intervaltimer.R.string.loading), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // A dismiss while the activity is visible, whether by the timeout or by the user
            // cancelling, drops the pending interstitial and clears the flag.
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // if dismissed while visible, drop the interstitial
                if (resumed) {
                    releaseInterstitial();
                    shouldShowInterstitial = false;
                }
            }
        });
        final Handler dialogWaitHandler = new Handler();
        final Runnable dialogWaitRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        };
        // The dialog closes itself after dialogTimeoutMs (1800 ms); the null check covers the case
        // where it was never created.
        dialogWaitHandler.postDelayed(dialogWaitRunnable, dialogTimeoutMs);
    }

    /**
     * Cycles the given TextView to the next or previous font in the system fonts directory.
     *
     * @param textView           the TextView whose typeface changes
     * @param direction          1 for next font, -1 for previous font
     */
    private void cycleFont(TextView textView, int direction) {
        // The index wraps around at both ends. Example: with 5 fonts, -1 at index 0 goes to 4, and
        // +1 at index 4 goes to 0.
        if (fontIndex == 0) {
            if (direction != -1) {
                fontIndex = fontIndex + direction;
            } else {
                fontIndex = fontCount - 1;
            }
        } else {
            if (fontIndex < fontCount - 1 || direction != 1) {
                fontIndex = fontIndex + direction;
            } else {
                fontIndex = 0;
            }
        }
        // The font path is saved only if the typeface loads, so a font that fails to load is never
        // stored.
        String fontPath = fontFiles[fontIndex].getAbsolutePath();
        try {
            textView.setTypeface(Typeface.createFromFile(fontPath));
            saveFontPath(textView, fontPath);
        } catch (RuntimeException e) {
            showToast(getString(com.norvefen.intervaltimer.R.string.error_font_path), Toast.LENGTH_LONG);
        }
    }

    /**
     * Restores the finished-state controls and blinking when the activity is visible.
     */
    private void resumeUi() {
        // Nothing is started while the activity is hidden, so no flash timer runs in the
        // background.
        if (!resumed) {
            return;
        }
        playButton.setImageResource(themeResources.getCheckIcon(themeId));
        disableSkipBack();
        disableSkipNext();
        startUiTicker();
    }

    /**
     * Increases or decreases TextView font size and updates the FAB visibility based on new size.
     *
     * @param textView           the name or time TextView to scale
     * @param fontIncrement      positive to grow, negative to shrink
     */
    private void scaleTextSize(TextView textView, float fontIncrement) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, adjustTextSize(textView, fontIncrement));
        updateFabVisibility(textView);
    }

    /**
     * Sets the play button to the theme icon for a running timer.
     */
    private void setPlayIconPlay() {
        playButton.setImageResource(themeResources.getPauseIcon(themeId));
    }

    /**
     * Checks the POST_NOTIFICATIONS permission on Android 13+ and asks for it once if needed.
     * Called in onResume.
     */
    private void requestNotifPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                notifPermGranted = true;
            } else {
                notifPermGranted = false;
                if (!notifPermPrompted) {
                    notifPermPrompted = true;
                    // The prompt runs at most once per activity instance, and notifPermPrompted
                    // survives recreation through the saved state.
                    if (appSettings.isShowNotifControlDialog()) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                            // explain why notifications are needed
                            showNotifDialog();
                        } else {
                            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, C_REQUEST_POST_NOTIF);
                        }
                    }
                }
            }
            // The service receives the latest permission state on every resume, whether or not the
            // prompt was shown.
            if (timerService != null) {
                timerService.setNotifPermGranted(notifPermGranted);
            }
        }
    }

    /**
     * Starts the blink used while the timer is paused, every 800ms after a 400ms delay.
     */
    private void startUiBlink() {
        blinkTimer = new Timer();
        blinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        blinkTick();
                    }
                });
            }
        }, 400, 800);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == C_REQUEST_POST_NOTIF) {
            // An empty grantResults array, which happens when the request is cancelled, is treated
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notifPermGranted = true;
            } else {
                notifPermGranted = false;
            }
            if (timerService != null) {
                timerService.setNotifPermGranted(notifPermGranted);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBlinkCancelled() {
        cancelTimer(blinkTimer);
    }

    /**
     * Creates and initializes the AdConsentManager.
     */
    public void initAdConsent() {
        adConsentManager = new AdConsentManager(this);
        adConsentManager.init();
    }

    /**
     * Starts the finished-state blink when the activity is visible.
     *
     * @param showWeightsImage   true to blink the weights image instead of the time text
     */
    @Override
    public void onTimerCompleted(boolean showWeightsImage) {
        // Blinking starts only while the activity is visible; onResume restarts it through
        // resumeUi when the timer has finished.
        if (resumed) {
            playButton.setImageResource(themeResources.getCheckIcon(themeId));
            disableSkipBack();
            disableSkipNext();
            flashTimer = new Timer();
            flashTimer.schedule(new BlinkTask(this, showWeightsImage),
                    400, 800);// after 400ms, every 800ms
        }
    }

    /**
     * Updates the interval name TextView display.
     *
     * @param name               the interval name to show
     */
    @Override
    public void setIntervalName(String name) {
        intervalNameView.setText(name);
    }

    /**
     * While visible the ad is dropped at once; otherwise the flag defers it until the next resume.
     */
    @Override
    public void updateShouldShowAd() {
        if (resumed) {
            releaseInterstitial();
            shouldShowInterstitial = false;
        } else {
            shouldShowInterstitial = true;
        }
    }

    @Override
    public void onNotificationSettingsRequested() {

    }

    @Override
    public void setProgressTotalTime(String text) {
        progressTotalTimeView.setText(text);
    }

    /**
     * Sets the width of the running progress bar to the share of progress in max.
     *
     * @param progress           elapsed amount
     * @param max                total amount
     */
    @Override
    public void updateRunningBar(final long progress, final long max) {
        // Posting waits until the holder has been laid out, so getWidth does not return 0 on the
        // first call.
        progressBarHolder.post(new Runnable() {
            @Override
            public void run() {
                // The progress share is computed in double to avoid integer division. Example:
                // progress 30 of max 120 on a 400 px holder gives 100 px. A max of 0 gives NaN or
                // infinity before the int cast.
                runningTimeView.setWidth((int) (progressBarHolder.getWidth() * ((double) progress / max)));
            }
        });
    }

    @Override
    public void finish() {
        // unbindService throws IllegalArgumentException when the connection is not bound, which is
        // why the exception is caught and ignored.
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (java.lang.IllegalArgumentException e) {
                // service was not bound
            }
        }
        // Finishing the activity also stops the timer service, so the timer does not keep running
        // after the screen is closed.
        stopService(new Intent(this, ServiceTimer.class));
        if (!interstitialShown) {
            if (ServiceTimer.serviceState != ServiceTimer.STATE_READY) {
                releaseInterstitial();
            }
        }
        super.finish();
    }

    @Override
    public void updateControlsForState() {
        // The skip buttons follow the interval position. No position also disables play.
        if (currentSection == ServiceTimer.SECTION_NONE) {
            disableSkipBack();
            enableSkipNext();
        } else if (currentSection == ServiceTimer.SECTION_INTERVAL) {
            enableSkipBack();
            enableSkipNext();
        } else if (currentSection == ServiceTimer.SECTION_ROUND_END) {
            enableSkipBack();
            disableSkipNext();
        } else if (currentSection == ServiceTimer.SECTION_TIMER_END) {
            disableSkipBack();
            disableSkipNext();
        } else if (currentSection == ServiceTimer.SECTION_SINGLE) {
            disableSkipBack();
            disableSkipNext();
            playButton.setEnabled(false); // grey out FAB
        }
    }

    /**
     * Sets the play button icon for the current service state.
     */
    @Override
    public void updatePlayIconForState() {
        if (ServiceTimer.serviceState == ServiceTimer.STATE_RUNNING) {
            setPlayIconPlay();
        } else if (ServiceTimer.serviceState == ServiceTimer.STATE_READY || ServiceTimer.serviceState == ServiceTimer.STATE_PAUSED) {
            showPlayIconPaused();
        }
    }

    public void shareResults() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appSettings.getTimerName(timerId)
                + " " + getString(com.norvefen.intervaltimer.R.string.timer_completed));
        String playStoreLink = "Google Playstore\n" + getString(com.norvefen.intervaltimer.R.string.rate_page_google) + this.getPackageName();
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getString(com.norvefen.intervaltimer.R.string.i) + " " +
                        getString(com.norvefen.intervaltimer.R.string.share_completed_timer_1) + " " + appSettings.getTimerName(timerId) + " " +
                        getString(com.norvefen.intervaltimer.R.string.share_completed_timer_2) + " " +
                        getString(com.norvefen.intervaltimer.R.string.app_name) + "!\n\n" +
                        getString(com.norvefen.intervaltimer.R.string.share_completed_timer_3) + " " + totalTimeView.getText().toString() + "\n\n\n" +
                        getString(com.norvefen.intervaltimer.R.string.share_body_1) + " " +
                        getString(com.norvefen.intervaltimer.R.string.app_name) + "!\n\n" +
                        playStoreLink);
        startActivity(Intent.createChooser(shareIntent, getString(com.norvefen.intervaltimer.R.string.share_header_via)));
    }

    @Override
    public void onBannerContainerReady() {
        if (smartBanner != null) {
            smartBanner.initBanner();
        }
    }

    @Override
    public void setIntervalIndex(int intervalIndex) {
        intervalId = intervalIndex;
    }

    @Override
    public void setRoundsText(int roundsCompleted, int totalRounds) {
        roundsView.setText(Integer.toString(roundsCompleted) + "/" +
                Integer.toString(totalRounds));
    }

    /**
     * Displays the total time in the total-time TextView.
     *
     * @param totalSeconds       total duration in seconds
     */
    @Override
    public void setTotalTime(long totalSeconds) {
        formatTime(totalTimeView, totalSeconds);
    }

    @Override
    public void applyColorTheme(int index) {
        List<Integer> colorChoices = ThemeLists.colorChoices(this, ColorSpinnerAdapter.MODE_SINGLE);
        backgroundArea.setBackgroundColor(getResources().getColor(colorChoices.get(index)));
        // the navigation bar follows the background, except black on the light themes 5/6
        if ((themeId == 5 || themeId == 6) && index == 0) {
            this.getWindow().setNavigationBarColor(getResources().getColor(com.norvefen.intervaltimer.R.color.navigationBar_dark));
        } else {
            this.getWindow().setNavigationBarColor(getResources().getColor(colorChoices.get(index)));
        }
        // 5/6 where background is black, set text to grey
        if ((themeId == 5 || themeId == 6) && index == 0) {
            intervalNameView.setTextColor(getResources().getColor(com.norvefen.intervaltimer.R.color.m_grey_500));
            weightsImage.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_weights_large_grey);
        } else {
            intervalNameView.setTextColor(getResources().getColor(com.norvefen.intervaltimer.R.color.white));
            weightsImage.setImageResource(com.norvefen.intervaltimer.R.drawable.ic_weights_large_white);
        }
    }

    @Override
    public void updatePlayIcon() {
        setPlayIconPlay();
    }

    @Override
    public void setCurrentSection(int state) {
        currentSection = state;
    }

    public void markInterstitialShown() {
        interstitialShown = true;
    }

    /**
     * Updates the interval time TextView display with the supplied time text.
     *
     * @param timeText           the formatted time to show
     */
    @Override
    public void setIntervalTime(String timeText) {
        intervalTimeView.setText(timeText);
    }

    @Override
    public void setWeightsMode(boolean isRepsOnly) {
        if (isRepsOnly) {
            showWeightsMode();
        } else {
            hideWeightsMode();
        }
    }

    /**
     * While visible, the paused blink and the ad start at once. While hidden, only the flag is
     * set, and onResume handles it. Reps intervals never trigger the ad.
     */
    @Override
    public void onPauseStarted() {
        if (resumed) {
            showPlayIconPaused();
            startUiBlink();
            if (!repsModeOn) {
                showInterstitialAd(40);
                shouldShowInterstitial = false;
            }
        } else {
            if (!repsModeOn) {
                shouldShowInterstitial = true;
            }
        }
    }

    @Override
    public void onIntervalEnded() {
        cancelTimer(blinkTimer);
        weightsImage.setVisibility(View.GONE);
        intervalTimeView.setVisibility(View.VISIBLE);
        progressTotalTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimerReset() {
        cancelTimer(flashTimer);
        progressTotalTimeView.setVisibility(View.VISIBLE);
        if (appSettings.isShareEnd()) {
            showShareDialog();
        }
    }

    @Override
    public void onActionRequested(int actionId) {
        if (actionId == 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, C_REQUEST_POST_NOTIF);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ttsCheckRequestCode stays 0, so this matches only results returned for request code 0.
        if (requestCode == ttsCheckRequestCode) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                adConsentManager.onAccepted();
            } else {
                adConsentManager.onDeclined();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            togglePlay();
        } else if (view == skipBackButton) {
            skipBack();
        } else if (view == skipNextButton) {
            skipNext();
        } else if (view == muteButton) {
            toggleSound();
            if (timerService != null) {
                timerService.setSoundOn(soundOn);
            }
        } else if (view == vibrationButton) {
            toggleVibrate();
            if (timerService != null) {
                timerService.setVibrateOn(vibrateOn);
            }
        } else if (view == fabDown) {
            decreaseFont();
        } else if (view == fabUp) {
            increaseFont();
        } else if (view == intervalNameView) {
            toggleResizeMode(intervalNameView);
        } else if (view == intervalTimeView) {
            toggleResizeMode(intervalTimeView);
        }
        refreshBanner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings, theme resources and the ad manager must exist before applyTheme, which reads
        // the theme id from the settings.
        appSettings = new AppPreferences(this);
        themeResources = new ThemeResources(this);
        interstitialAds = new AdManager(this);

        // setTheme only takes effect when called before super.onCreate and setContentView, so this
        // order must be kept.
        applyTheme();

        super.onCreate(savedInstanceState);
        setContentView(com.norvefen.intervaltimer.R.layout.activity_countdown_timer);
        orientation = getResources().getConfiguration().orientation;

        timerId = appSettings.getCurrentTimerId();

        findBannerFragment();

        bindViews();
        applyThemeColors();

        keepScreenOn();
        createServiceIntent();

        // A fresh start resets the shared static service state and starts the service; a
        // recreation (for example after rotation) restores the saved fields and leaves the running
        // service alone.
        if (savedInstanceState == null) {
            ServiceTimer.serviceState = ServiceTimer.STATE_READY;
            currentSection = ServiceTimer.SECTION_SINGLE;
            interstitialShown = false;

            // Example: 4 intervals with 3 rounds gives 12 intervals in total.
            totalIntervals = getIntervalCount() * getRoundCount();

            intervalId = 0;

            computeCountDownSize();

            updateTimerName();

            startService(getServiceIntent());
        } else {
            totalIntervals = savedInstanceState.getInt("totalIntervals");
            intervalId = savedInstanceState.getInt("intervalId");

            soundOn = savedInstanceState.getBoolean("isLocalVolumeOn");
            vibrateOn = savedInstanceState.getBoolean("isLocalVibrateOn");

            interstitialShown = savedInstanceState.getBoolean("wasInterstitialShown");
            countDownSize = savedInstanceState.getInt("countDownSize");
            shouldShowInterstitial = savedInstanceState.getBoolean("shouldDisplayInterstitial");
            repsModeOn = savedInstanceState.getBoolean("isRepsModeOn");
            notifPermGranted = savedInstanceState.getBoolean("isNotifPermGranted");
            notifPermPrompted = savedInstanceState.getBoolean("hasPromptedNotifPerm");

            // Reps mode hides the time text again, because the new layout shows it by default.
            if (repsModeOn) {
                intervalTimeView.setVisibility(View.GONE);
            }
        }

        // Fonts and sizes are applied after the restore branch, because applyTextSizes uses
        // countDownSize, which is set in both branches.
        applyCustomFonts();
        applyTextSizes();

        if (hasActiveFeatures()) {
            initAdConsent();
        }

        setVolumeControlStream(appSettings.getAudioStream());

        interstitialAds.reloadAd();

        // Binding happens on every create, so a recreated activity reattaches to the service that
        // is already running.
        bindService(getServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Connects this activity to ServiceTimer.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // The service may connect before or after onResume, so it is given the current visibility,
        // sound and permission values here instead of relying on resume.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServiceTimer.ServiceBinder timerBinder = (ServiceTimer.ServiceBinder) iBinder;
            timerService = timerBinder.getService();
            if (timerService != null) {
                registerServiceCallback();
                timerService.setNotifPermGranted(notifPermGranted);
                timerService.setAdConsentManager(adConsentManager);
                timerService.prepareTimer();
                timerService.setWakeLockOverride(resumed);
                timerService.setSoundOn(soundOn);

                showSkipButtons();
                updateButtons();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("totalIntervals", totalIntervals);
        state.putInt("intervalId", intervalId);
        state.putBoolean("isLocalVolumeOn", soundOn);
        state.putBoolean("isLocalVibrateOn", vibrateOn);
        state.putBoolean("wasInterstitialShown", interstitialShown);
        state.putInt("countDownSize", countDownSize);
        state.putBoolean("shouldDisplayInterstitial", shouldShowInterstitial);
        state.putBoolean("isRepsModeOn", repsModeOn);
        state.putBoolean("isNotifPermGranted", notifPermGranted);
        state.putBoolean("hasPromptedNotifPerm", notifPermPrompted);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (interstitialAds != null) {
            if (interstitialAds.isRetryPending()) {
                interstitialAds.cancelRetry();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAdConsent();
        // A recreation (for example after rotation) unbinds here; finish has already unbound.
        if (!isFinishing()) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The service is told the activity is hidden before any timers are cancelled, so its
        // callbacks stop assuming the screen is visible.
        resumed = false;
        if (timerService != null) {
            timerService.setWakeLockOverride(resumed);
        }

        // Blink and flash timers post to the UI thread; cancelling them here keeps them from
        // ticking while the activity is not visible.
        if (ServiceTimer.serviceState == ServiceTimer.STATE_RUNNING) {
            if (timerService != null) {
                timerService.acquireWakeLock();
            }
        } else if (ServiceTimer.serviceState == ServiceTimer.STATE_PAUSED) {
            // don't leave the blink timer running while hidden
            cancelTimer(blinkTimer);
        } else if (ServiceTimer.serviceState == ServiceTimer.STATE_FINISHED) {
            cancelTimer(flashTimer);
        }
    }

    @Override
    protected void onResume() {
        // This runs before resumed is set, so a permission result that arrives now is still sent
        // to the service if it is bound.
        requestNotifPermission();
        super.onResume();
        resumed = true;
        if (timerService != null) {
            timerService.setWakeLockOverride(resumed);
        }
        if (ServiceTimer.serviceState == ServiceTimer.STATE_RUNNING) {
            if (timerService != null) {
                timerService.releaseWakeLock();
            }
        } else if (ServiceTimer.serviceState == ServiceTimer.STATE_PAUSED) {
            showPlayIconPaused();
            startUiBlink();
            if (!repsModeOn) {
                if (shouldShowInterstitial) {
                    // randomRoll returns 1 to 100, so with a threshold of 40 the loading dialog
                    // and ad show on about 40% of resumes while paused.
                    if (randomRoll() <= randomThreshold) {
                        showLoadingDialog();
                    }
                }
            }
        } else if (ServiceTimer.serviceState == ServiceTimer.STATE_FINISHED) {
            resumeUi();
            // A finished timer always shows the pending ad. The isShowing check keeps a second
            // loading dialog from opening over the first.
            if (shouldShowInterstitial) {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    showLoadingDialog();
                }
            }
        }
        if (interstitialAds != null) {
            if (interstitialAds.isRetryPending()) {
                interstitialAds.resumeRetry();
            }
        }
    }
}

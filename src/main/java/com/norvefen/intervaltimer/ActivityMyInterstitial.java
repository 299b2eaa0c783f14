package com.norvefen.intervaltimer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

/**
 * Full-screen house ad for the publisher's other apps. Back is blocked and the close button stays
 * hidden until a countdown of countdownSeconds has elapsed since baseTime.
 */
public class ActivityMyInterstitial extends AppCompatActivity {

    private TextView stripTop, appDescriptionText, appNameText, stripBottom;
    private LinearLayout closeHolder;
    private LinearLayout closeCountdownHolder;
    private LinearLayout closeButton;
    private Chronometer chronometer;

    private String[] adNames;
    private String[] adDescriptions;
    private String[] adLinkSuffixes;
    private ImageView appIcon;
    private Button downloadButton;


    //variables to keep track of ui
    private int adId = 0;
    private int tapCount = 0;
    private int tapsToSwapAd = 7;
    private boolean timerRunning = false;
    private long countdownSeconds = 5;
    private int chronoTickCount = (int)countdownSeconds;

    private long baseTime;

    private int[] adIcons = new int[]{
            R.drawable.ic_intrs_math_domain,
            R.drawable.ic_intrs_counter,
            R.drawable.ic_intrs_timer,
            R.drawable.ic_intrst_multiplication,
            R.drawable.ic_intrs_addition,
            R.drawable.ic_intrs_subtraction,
            R.drawable.ic_intrs_long_sub,
            R.drawable.ic_intrs_randomizer,
            R.drawable.ic_intrs_audiume,
            R.drawable.ic_intrst_division,
            R.drawable.ic_intrs_winnings,
            R.drawable.ic_intrs_long_add,
            R.drawable.ic_intrs_big_div
    };


    private boolean adDismissable = false;

    OnBackPressedCallback backPressedCallback;

    private void registerBackPressedCallback() {
        backPressedCallback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                //back presses are ignored while this callback is enabled
            }
        };

        //Bind the callback to the activity lifecycle; while enabled it swallows back presses
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    private void showCloseArea() {
        closeCountdownHolder.setVisibility(View.GONE);
        closeHolder.setVisibility(View.VISIBLE);
    }

    private void startTimer() {
        timerRunning = true;
        chronometer.setBase(baseTime);
        chronometer.start();
    }

    private void stopTimer() {
        timerRunning = false;
        chronometer.stop();
    }


    private void loadAdArrays() {
        adNames = getResources().getStringArray(R.array.arr_my_ad_names);
        adDescriptions = getResources().getStringArray(R.array.arr_my_ad_descriptions);
        adLinkSuffixes = getResources().getStringArray(R.array.arr_my_ad_link_suffix);
    }

    private long getElapsedMillis() {
        return SystemClock.elapsedRealtime() - baseTime;
    }


    private void bindViews() {
        stripTop = findViewById(R.id.strip_top);
        stripBottom = findViewById(R.id.strip_bottom);
        appIcon = findViewById(R.id.im_app_ic);
        appNameText = findViewById(R.id.txt_app_name);
        appDescriptionText = findViewById(R.id.txt_app_description);
        downloadButton = findViewById(R.id.btn_download);

        chronometer = findViewById(R.id.chrono_time);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chrono) {
                // Elapsed time is measured from baseTime, not from the chronometer's own state, so
                // the countdown survives rotation and stop/start. For example, 3200 ms elapsed
                // gives 3 s, so 5 - 3 = 2 is shown.
                long elapsedSeconds = getElapsedMillis() / 1000;
                long countdownValue = countdownSeconds - elapsedSeconds;

                chrono.setText(Long.toString(countdownValue));

                // Uses <= 0 rather than == 0 because a tick can be missed while the activity is
                // stopped, and the first tick after resuming may already be past zero.
                if (countdownValue <= 0) {
                    adDismissable = true;
                    stopTimer();
                    showCloseArea();
                    // Disabling the callback hands back presses to the default handling, so Back
                    // can now finish the activity.
                    backPressedCallback.setEnabled(false);
                }
            }
        });

        closeCountdownHolder = findViewById(R.id.hldr_close_countdown);
        closeCountdownHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dummy click
            }
        });
        closeHolder = findViewById(R.id.hldr_close);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void resumeTimer() {
        chronometer.setBase(baseTime);
        chronometer.start();
    }

    private void spinView(View view) {
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(450);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    private void pickRandomAd() {
        Random rand = new Random();

        //pick a random ad, skipping the one at index 2
        while ((adId = rand.nextInt(adNames.length)) == 2) {
            //keep generating until another index is picked
        }
    }


    private void showAd() {
        // adId indexes ThemeLists.themeColors, adIcons, adNames, adDescriptions and adLinkSuffixes
        // in parallel, so every array needs an entry for each index that adNames.length allows.
        stripTop.setBackgroundColor(getResources().getColor(ThemeLists.themeColors[adId]));
        appIcon.setImageResource(adIcons[adId]);
        appNameText.setText(adNames[adId]);
        appDescriptionText.setText(adDescriptions[adId]);

        stripBottom.setBackgroundColor(getResources().getColor(ThemeLists.themeColors[adId]));

        closeHolder.setBackgroundColor(getResources().getColor(R.color.gray));
        downloadButton.setBackgroundColor(getResources().getColor(ThemeLists.themeColors[adId]));

        //Change the color of the notification bar to match the theme color
        getWindow().setStatusBarColor(getResources().getColor(ThemeLists.themeColors[adId]));

        //Change the color of the navigation bar to match the theme color
        getWindow().setNavigationBarColor(getResources().getColor(ThemeLists.themeColors[adId]));


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads adId when the button is tapped rather than when the listener is set, so it
                // always opens the ad currently on screen.
                openLink(getString(R.string.link_prefix_google) + adLinkSuffixes[adId]);
            }
        });

        appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount++;

                // tapCount is never reset, so once it reaches tapsToSwapAd (7), every later tap
                // swaps in another ad.
                if (tapCount >= tapsToSwapAd) {
                    spinView(appIcon);
                    pickRandomAd();
                    showAd();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_ad);
        registerBackPressedCallback();

        loadAdArrays();

        bindViews();

        // A null bundle means a fresh launch. A non-null bundle means recreation, for example
        // after rotation, so the same ad and timer base are restored.
        if(savedInstanceState == null)
        {
            //generate a new ad - on screen rotation this will persist just fine
            pickRandomAd();

            //set the timer base and start the timer
            baseTime = SystemClock.elapsedRealtime();
            startTimer();
        }
        else //restore and update all the variables with the original values (on screen rotation)
        {
            //restore ad id
            adId = savedInstanceState.getInt("myAdId", adId);

            // The countdown is not restarted here. onResume, which runs after onCreate, restarts
            // it or shows the close area depending on adDismissable.
            adDismissable = savedInstanceState.getBoolean("isAdDismissable");
            chronoTickCount = savedInstanceState.getInt("numOfChronoTicks");

            //update the time base so the timer picks up off where it left off
            baseTime = savedInstanceState.getLong("baseTime");

            //restore whether the timer was running
            timerRunning = savedInstanceState.getBoolean("isTimerRunning");

            //restore whether the back press callback was enabled
            boolean backPressedEnabled = savedInstanceState.getBoolean("isOnBackPressedEnabled");
            // Restoring this keeps Back blocked after recreation when the countdown had not yet
            // finished.
            backPressedCallback.setEnabled(backPressedEnabled);
        }

        showAd();
    }


    @Override
    protected void onResume() {
        super.onResume();

        //restart the countdown unless the ad can already be dismissed
        if(!adDismissable)
        {
            // The base is set back to the original baseTime, so time spent stopped still counts
            // toward the countdown.
            resumeTimer();
        }
        else //the ad is dismissable, so re-show the close area
        {
            // The close area is reset by the new layout after recreation, so it is shown again
            // here.
            showCloseArea();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        //save off ad id so the same ad will be shown for the intent that persists after a screen rotation
        savedInstanceState.putInt("myAdId", adId);

        //save the countdown state
        savedInstanceState.putBoolean("isAdDismissable", adDismissable);
        savedInstanceState.putInt("numOfChronoTicks", chronoTickCount);

        //save the timer base
        savedInstanceState.putLong("baseTime", baseTime);

        //check to see if the timer has been started before the screen was rotated
        savedInstanceState.putBoolean("isTimerRunning", timerRunning);

        //save whether the backPressedCallback is enabled
        savedInstanceState.putBoolean("isOnBackPressedEnabled", backPressedCallback.isEnabled());

    }

    @Override
    protected void onStop() {
        super.onStop();

        //if the timer is running, then we will stop the chrono to avoid wrong data when timer is still running
        if(timerRunning)
        {
            // Only the chronometer is stopped. timerRunning stays true so that onSaveInstanceState
            // records that the timer was running.
            chronometer.stop();
        }
    }
}

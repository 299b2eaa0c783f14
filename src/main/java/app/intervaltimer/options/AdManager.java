/*
 * Loads and shows Google interstitial ads for a host activity, picking the ad unit by whether the
 * host is the main screen or the countdown screen. loadAd requests an ad. On success the shared
 * flags let the next showAd or countdown tick display it. On failure it retries once after a
 * Handler delay, then falls back to launching a house interstitial activity. onCountdownTick
 * stores the tick position in preferences and either shows a ready ad or starts a load once the
 * stored counter nears the threshold. The flags adLoaded, readyToShow, countdownReached and
 * showPendingActivityAd link the async load callbacks to the public calls.
 */
package app.intervaltimer.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.norvefen.intervaltimer.ActivityCountdownArea;
import com.norvefen.intervaltimer.ActivityMain;
import com.norvefen.intervaltimer.ActivityMyInterstitial;
import com.norvefen.intervaltimer.R;
import com.norvefen.intervaltimer.ThemeLists;

import java.util.Random;

public class AdManager {
    private InterstitialAd interstitialAd;
    private Activity activity;
    private ThemeLists themeLists;
    private AppPreferences preferences;
    private boolean showPendingActivityAd = false;
    private Handler handler;
    private Runnable retryTask;

    String logTag = "INTERSTITIAL ";

    /**
     * onCountdownTick starts a load when the stored counter reaches 13, one below this value.
     */
    private final int countdownThreshold = 14;
    /**
     * scheduleRetry multiplies this by 1000, so 11 becomes a delay of 11000 ms.
     */
    private long retryDelaySeconds = 11;
    private int retryCount = 0; // Track the retry attempts
    /**
     * With a limit of 1, the first failure sees retryCount 0 and schedules a retry. The retry task
     * raises retryCount to 1 before the async result arrives, so a second failure goes to the
     * fallback.
     */
    private int maxRetries = 1; // Set the maximum number of retries
    private boolean adLoaded = false;
    private boolean enabled = false;
    private boolean retryPending = false;
    private boolean initialized = true;
    private boolean readyToShow = false;
    private boolean countdownReached = false;

    public AdManager(Activity activity) {
        this.activity = activity;
        themeLists = new ThemeLists(activity);
        preferences = new AppPreferences(activity);
    }

    /**
     * The main-screen host uses the transition ad unit; every other host uses the countdown unit.
     */
    private String getInterstitialId() {
        return activity instanceof ActivityMain ?
                activity.getString(R.string.interstitial_id_transition_google) :
                activity.getString(R.string.interstitial_id_countdown_google);
    }

    private int randomPercent() {
        Random random = new Random();
        return random.nextInt(100) + 1;  // Generates a random integer between 1 and 100
    }

    /**
     * Only these two host types record the show; any other host records nothing.
     */
    private void notifyActivityAdShown() {
        if (activity instanceof ActivityMain) {
            preferences.setPreShowInterstitial(false);
        } else if (activity instanceof ActivityCountdownArea) {
            ((ActivityCountdownArea) activity).markInterstitialShown();
        }
    }

    private void loadAd() {
        // Cleared before the request so showAd cannot present the old ad while the new one is
        // loading.
        adLoaded = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                activity,
                getInterstitialId(),
                adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The content callback is attached before adLoaded is set, so every show
                        // of this ad has its handlers.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A dismissed ad cannot be shown again; only the countdown host
                                // preloads a replacement.
                                interstitialAd = null;
                                if (activity instanceof ActivityCountdownArea) {
                                    reloadAd();  // Preload next interstitialAd after dismissal
                                }
                                super.onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;  // Handle failed show
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }
                        });
                        // Success refills the retry budget and clears countdownReached, so the
                        // next tick shows the ad through readyToShow.
                        adLoaded = true;
                        readyToShow = true;
                        countdownReached = false;
                        retryCount = 0;

                        super.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;

                        if (retryCount < maxRetries) {
                            scheduleRetry();
                        } else {
                            // Resetting the count gives a later load its own retry; the pending
                            // show makes the next showAd launch the fallback activity.
                            retryCount = 0;

                            enablePendingShow();
                        }

                        adLoaded = false;
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    /**
     * readyToShow lets the next countdown tick call showAd, which takes the fallback branch
     * because adLoaded is false.
     */
    private void enablePendingShow() {
        readyToShow = true;
        countdownReached = false;
        showPendingActivityAd = true;
    }

    private void scheduleRetry() {
        cancelRetry();  // An earlier queued retry is replaced, not left running
        retryPending = true;
        handler = new Handler();
        retryTask = new Runnable() {
            @Override
            public void run() {
                reloadAd();  // Retry loading the ad
                retryCount++;
                retryPending = false;
            }
        };
        handler.postDelayed(retryTask, retryDelaySeconds * 1000); // Convert seconds to milliseconds
    }

    public void showAd() {
        // adLoaded guards the non-null interstitialAd and is cleared right away, so a repeated
        // call cannot show the same ad twice.
        if (adLoaded) {
            interstitialAd.show(activity);
            adLoaded = false;

            if (activity instanceof ActivityMain) {
                // This branch resets the event counter only for the main host; the fallback branch
                // below resets it for every host.
                preferences.setShowEventCounter(false, 0);
            }

            readyToShow = false;
            notifyActivityAdShown();
        } else if (showPendingActivityAd) {
            Intent intent = new Intent(activity, ActivityMyInterstitial.class);
            activity.startActivity(intent);
            showPendingActivityAd = false;

            preferences.setShowEventCounter(false, 0);
            readyToShow = false;
        }
    }

    // Chance % between (integer) 1-100 to be shown.
    public void showWithChance(int chance) {
        int rand = randomPercent();
        // With chance 30, values 1 to 30 show the ad, 30 of 100. A chance of 0 or less never shows
        // it, and 100 or more always does.
        if (rand <= chance) {
            showAd();
        }
    }

    /**
     * This is true from scheduling until the task runs; cancelRetry leaves it unchanged.
     */
    public boolean isRetryPending() {
        return retryPending;
    }

    public void reloadAd() {
        loadAd();
    }

    public void cancelRetry() {
        if (handler != null && retryTask != null) {
            handler.removeCallbacks(retryTask);  // Properly cancel the retry task
        }
    }

    /**
     * A new retry starts with the full delay, not the time left on a cancelled one.
     */
    public void resumeRetry() {
        scheduleRetry();
    }

    public void onCountdownTick(int countdownPosition) {
        // The position is stored first, so the threshold check below reads the counter after this
        // tick.
        preferences.setShowEventCounter(true, countdownPosition);

        if (readyToShow) {
            showAd();
        } else if (!countdownReached && preferences.getShowEventCounter() >= (countdownThreshold - 1)) {
            countdownReached = true;
            reloadAd();
        }
    }

}

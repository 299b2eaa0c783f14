/*
 * Drives one banner slot. It shows a Google Mobile Ads banner and falls back to an in-app house
 * banner built from string arrays when loading fails. loadBannerAd starts a request whose listener
 * either schedules one delayed retry or, once retries are spent, swaps in the house banner. Timers
 * run on Handlers and only flip flags (adReady, refreshPending, countdownRunning, retryPending),
 * which callers read through the getters. The host must forward its lifecycle through onHostResume
 * and onHostPause, because a load that finishes while paused defers its refresh timer until
 * resume.
 */
package com.norvefen.intervaltimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Random;

public class AdBannerManager {
    private AdView adView;
    Context context;
    private LinearLayout bannerLayout;
    private ImageView bannerImage;
    private TextView bannerText;
    private Button downloadButton;
    private String[] adNames, adLinks;
    private View rootView;
    private int clickCount = 0, clickLimit = 7;
    /**
     * adIndex reads the same position from adNames, adLinks, logoIds and ThemeLists.themeColors,
     * so the two string arrays must not be longer than the two 13-entry int arrays.
     */
    int adIndex = 0;
    int lastIndex = 0;
    private int[] logoIds = new int[]{R.drawable.logo_math_domain, R.drawable.logo_counter_keeper, R.drawable.logo_my_interval_timer,
            R.drawable.logo_memorizer_multiplication, R.drawable.logo_memorizer_addtion,
            R.drawable.logo_memorizer_subtraction, R.drawable.logo_long_subtraction, R.drawable.logo_randomizer,
            R.drawable.logo_audiume, R.drawable.logo_division_memorizer, R.drawable.logo_winnings,
            R.drawable.logo_long_addition, R.drawable.logo_big_division,};
    Handler bannerHandler, retryHandler, countdownHandler;
    Runnable bannerRunnable, retryRunnable, countdownRunnable;
    boolean bannerShown = false;
    boolean adReady = false;
    boolean refreshPending = false;
    private boolean countdownRunning = false;
    private boolean retryPending = false;
    boolean adEnabled = true;
    /**
     * Periods are in seconds and become milliseconds before posting. An ActivityMain host uses the
     * main values; any other host uses the countdown values.
     */
    long mainRefreshSeconds = 60;
    long countdownRefreshSeconds = 60;
    long mainDelaySeconds = 30;
    long countdownDelaySeconds = 30;
    long retryDelaySeconds = 11;
    /**
     * With maxRetries 1, a failed request is retried once after retryDelaySeconds. A second
     * consecutive failure shows the house banner and resets retryCount to 0.
     */
    int retryCount = 0;
    int maxRetries = 1;
    private int adCount = 1;
    /**
     * pendingLoad marks a load that succeeded while paused, so its refresh timer starts on the
     * next onHostResume.
     */
    private boolean resumed = false;
    private boolean pendingLoad = false;

    private void loadBannerAd() {
        // The house banner is hidden and adReady cleared before the request, so adReady stays
        // false until a later timer fires.
        hideHouseBanner();
        setAdLoaded(false);
        // The view is looked up on every load, so loading still works after destroyAd nulled the
        // field.
        adView = (AdView) rootView.findViewById(getAdViewId());
        adView.setVisibility(View.VISIBLE);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Example: the first failure sees retryCount 0 and schedules a retry. The retry
                // runnable raises the count to 1, so when the reloaded request fails, the else
                // branch shows the house banner and starts the refresh timer.
                if (retryCount < maxRetries) {
                    scheduleRetry();
                } else {
                    showHouseBanner();
                    scheduleAdRefresh();
                    retryCount = 0;
                }
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }


            @Override
            public void onAdLoaded() {
                // While paused the refresh timer is not posted; onHostResume starts it later.
                if (resumed) {
                    scheduleAdRefresh();
                } else {
                    pendingLoad = true;
                }
                retryCount = 0;
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void startCountdown() {
        setAdLoaded(false);
        countdownRunning = true;
        // Example: with ActivityMain as host, mainDelaySeconds 30 becomes a 30000 ms delay, and
        // adReady stays false until it fires.
        long refreshInterval = ((context instanceof ActivityMain) ? mainDelaySeconds : countdownDelaySeconds);
        refreshInterval = refreshInterval * 1000;

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Each call replaces the stored handler and runnable, so cancelCountdown reaches
        // only the latest one.
        countdownHandler = new Handler();

        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                setAdLoaded(true);
                refreshPending = false;
                countdownRunning = false;
            }
        };

        countdownHandler.postDelayed(countdownRunnable, refreshInterval);
    }

    private void spinView(View view) {
        // One full turn about the view's centre (pivot 0.5 of its own width and height), played
        // once over 450 ms.
        Animation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(450);
        animation.setRepeatCount(0);
        view.startAnimation(animation);
    }

    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    private void pickRandomAd() {
        Random rand = new Random();
        int index;

        // Index 2 is never picked
        while ((index = rand.nextInt(adNames.length)) == 2) {

        }
        adIndex = index;
    }

    private void showAd() {
        bannerImage.setImageResource(logoIds[adIndex]);
        bannerText.setText(adNames[adIndex]);
        downloadButton.setBackgroundColor(context.getResources().getColor(ThemeLists.themeColors[adIndex]));
        // Listeners are re-registered on every call and read adIndex when tapped, so they follow
        // later picks.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickCount++;
                // clickCount is not reset here, so from the seventh tap on, every tap spins the
                // logo and shows another random entry.
                if (clickCount >= clickLimit) {
                    spinView(bannerImage);
                    pickRandomAd();
                    showAd();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The URL is the link_prefix_google string followed by the current entry's suffix.
                openUrl(context.getString(R.string.link_prefix_google) + adLinks[adIndex]);
            }
        });
    }

    private void showHouseBanner() {

        hideAdView();
        // The tap count restarts for each fallback. The views come from the Activity, not
        // rootView, so context must be an Activity or the casts throw.
        clickCount = 0;
        bannerShown = true;
        bannerLayout = ((Activity)context).findViewById(R.id.my_banner);
        bannerImage = ((Activity)context).findViewById(R.id.my_banner_image);
        bannerText = ((Activity)context).findViewById(R.id.my_banner_main_text);
        downloadButton = ((Activity)context).findViewById(R.id.btn_download);
        adNames = context.getResources().getStringArray(R.array.arr_my_ad_names);
        adLinks = context.getResources().getStringArray(R.array.arr_my_ad_link_suffix);

        pickRandomAd();
        showAd();
        bannerLayout.setVisibility(View.VISIBLE);
    }

    private void scheduleAdRefresh() {
        // Each call replaces bannerHandler and bannerRunnable, so cancelAdRefresh removes only the
        // latest one. Both hosts wait 60 s.
        setAdLoaded(false);
        refreshPending = true;
        long refreshInterval = ((context instanceof ActivityMain) ? mainRefreshSeconds : countdownRefreshSeconds);
        refreshInterval = refreshInterval * 1000;

        bannerHandler = new Handler();

        bannerRunnable = new Runnable() {
            @Override
            public void run() {
                setAdLoaded(true);
                refreshPending = false;
            }
        };

        bannerHandler.postDelayed(bannerRunnable, refreshInterval);
    }

    private void scheduleRetry() {
        retryPending = true;
        retryHandler = new Handler();

        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // reloadAd only starts the request, and the listener runs after this runnable
                // returns, so it sees the raised retryCount.
                reloadAd();
                retryCount++;
                retryPending = false;
            }
        };

        retryHandler.postDelayed(retryRunnable, retryDelaySeconds * 1000);
    }

    private int getAdViewId() {
        if (context instanceof ActivityMain) {
            return R.id.banner_admob_main_google;
        } else {
            return R.id.banner_admob_countdown_google;
        }
    }


    private void hideHouseBanner() {
        // bannerLayout is set only by showHouseBanner, so before the first fallback this does
        // nothing.
        if (bannerLayout != null) {
            if (bannerLayout.getVisibility() == View.VISIBLE) {
                bannerLayout.setVisibility(View.GONE);
                bannerShown = false;
            }
        }
    }

    public void onHostResume() {
        resumed = true;
        if (adView != null) {
            adView.resume();
        }
        if (pendingLoad) {
            pendingLoad = false;
            scheduleAdRefresh();
        }
    }

    /**
     * Unlike onHostPause, this leaves resumed unchanged, so a load finishing afterwards still
     * starts its refresh timer at once.
     */
    public void pauseAdView() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void reloadAd() {
        loadBannerAd();
    }

    public void cancelAdRefresh() {
        if (bannerHandler != null && bannerRunnable != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
    }

    public void cancelRetry() {
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    public void cancelCountdown() {
        if (countdownHandler != null && countdownRunnable != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
        }
    }

    public void startCountdownPublic() {
        startCountdown();
    }

    public void scheduleRetryPublic() {
        scheduleRetry();
    }

    public void resumeAdView() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * adReady is cleared whenever a load, countdown or refresh starts. It becomes true only when a
     * countdown or refresh timer fires, or through this setter.
     */
    public void setAdLoaded(boolean adLoaded) {
        this.adReady = adLoaded;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public void setCountdownRunning(boolean countdownRunning) {
        this.countdownRunning = countdownRunning;
    }

    public void showAdView() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void destroyAd() {
        // Nulling the field turns pause, resume, show and hide into no-ops until loadBannerAd
        // looks the view up again.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public boolean isAdLoaded() {
        return adReady;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public boolean isRetryPending() {
        return retryPending;
    }

    public boolean isCountdownRunning() {
        return countdownRunning;
    }

    public void hideAdView() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void onHostPause() {
        resumed = false;
        if (adView != null) { adView.pause(); }
    }

    /**
     * Construction does no work, and nothing loads until reloadAd. rootView must contain the
     * AdView id chosen by getAdViewId.
     */
    public AdBannerManager(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }
}

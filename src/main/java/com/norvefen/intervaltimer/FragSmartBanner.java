/*
 * Hosts a banner ad and ties an AdBannerManager's loading, refresh countdown and retry timers to
 * the fragment lifecycle. Once the activity is created, it finds the container and tells its
 * BannerHost that the container is ready. initBanner then builds the manager from this fragment's
 * view. Hide and show requests are ignored while bannerPinned is set. The hidden flag survives
 * recreation and is applied again to a newly built manager.
 */
package com.norvefen.intervaltimer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class FragSmartBanner extends Fragment {

    AdBannerManager bannerAd;
    LinearLayout bannerContainer;
    BannerHost host;
    /**
     * When true, hideBanner and showBanner change nothing, not even bannerHidden.
     */
    boolean bannerPinned = false;
    private boolean bannerHidden = false;
    /**
     * Consumed by the next onResume, which then skips its refresh and retry handling for that one
     * pass.
     */
    boolean skipNextResume = false;
    boolean bannerCreated = true;

    public interface BannerHost {
        void onBannerContainerReady();
    }

    private void bindContainer() {
        bannerContainer = getActivity().findViewById(R.id.container_frag_banner);
    }
    @Override
    public void onPause() {
        if (bannerAd != null) bannerAd.onHostPause();
        super.onPause();
    }

    void hideBanner() {
        if (!bannerPinned) {
            if (bannerAd != null) {
                bannerAd.pauseAdView();
                bannerAd.hideAdView();
            }
            bannerHidden = true;
        }
    }

    /**
     * Builds a fresh manager on each call. A hidden flag that was set earlier, even before any
     * manager existed or when restored from saved state, is applied to the new ad view straight
     * away.
     */
    public void initBanner() {
        bannerCreated = true;
        bannerAd = new AdBannerManager(getContext(), getView());
        bannerAd.reloadAd();

        if (bannerHidden) hideBanner();
    }

    @Override
    public void onResume() {
        if (bannerAd != null) {
            if (bannerAd.isAdEnabled()) {
                if (!skipNextResume) {
                    // A pending refresh with a running countdown is treated as loaded, and all
                    // three flags are settled. A pending refresh without a countdown starts one
                    // instead.
                    if (bannerAd.isRefreshPending()) {
                        if (bannerAd.isCountdownRunning()) {
                            bannerAd.setAdLoaded(true);
                            bannerAd.setCountdownRunning(false);
                            bannerAd.setRefreshPending(false);
                        } else {
                            bannerAd.startCountdownPublic();
                        }
                    }
                    if (bannerAd.isRetryPending()) {
                        bannerAd.scheduleRetryPublic();
                    }
                } else {
                    skipNextResume = false;
                }
            } else {
                // With ads disabled, this resume only re-enables them and skips the refresh and
                // retry handling for this pass.
                bannerAd.setAdEnabled(true);
            }
            bannerAd.onHostResume();
        }

        super.onResume();
    }

    public void reloadBanner() {
        if (bannerAd != null) {
            // Reloads only once an ad has loaded; before that the call does nothing.
            if (bannerAd.isAdLoaded()) bannerAd.reloadAd();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isBannerHidden", bannerHidden);
    }

    void showBanner() {
        if (!bannerPinned) {
            if (bannerAd != null) {
                bannerAd.showAdView();
                bannerAd.resumeAdView();
            }
            bannerHidden = false;
        }
    }

    @Override
    public void onStop() {
        // The retry, refresh and countdown are each cancelled only when the manager reports them
        // pending or running, so none of them keeps going after the fragment stops.
        if (bannerAd != null) {
            if (bannerAd.isRetryPending()) {
                bannerAd.cancelRetry();
            }
            if (bannerAd.isRefreshPending()) {
                bannerAd.cancelAdRefresh();
            }
            if (bannerAd.isCountdownRunning()) {
                bannerAd.cancelCountdown();
            }
        }
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindContainer();
        // host is assigned in onAttach only for ActivityMain or ActivityCountdownArea, and each of
        // those must implement BannerHost or the cast throws.
        host.onBannerContainerReady();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityMain) {
            host = (BannerHost) context;
        }
        if (context instanceof ActivityCountdownArea) {
            host = (BannerHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            bannerHidden = savedInstanceState.getBoolean("isBannerHidden");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_real_banner, container, false);
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroyAd();
            bannerAd.cancelRetry();
            bannerAd.cancelAdRefresh();
        }
        super.onDestroy();
    }
}

package com.norvefen.intervaltimer;

import java.util.TimerTask;

/**
 * Posts the finished-state blink to the UI thread on every tick.
 */
class BlinkTask extends TimerTask {
    final ActivityCountdownArea activity;
    final boolean weightsMode;

    BlinkTask(ActivityCountdownArea activity, boolean weightsMode) {
        this.activity = activity;
        this.weightsMode = weightsMode;
    }

    /**
     * Runs on the Timer thread; the UI changes are posted to the main thread.
     */
    @Override
    public void run() {
        activity.runOnUiThread(new BlinkRunnable(this));
    }
}

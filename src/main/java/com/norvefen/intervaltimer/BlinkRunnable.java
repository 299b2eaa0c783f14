/*
 * Runs on the UI thread, posted by BlinkTask on each timer tick, and flips the activity's shared
 * blinking flag. Successive runs alternate between the themed check icon with the display shown
 * and a white check mark with it hidden. The task's weightsMode picks whether the weights image or
 * the time text blinks.
 */
package com.norvefen.intervaltimer;

import android.view.View;

/**
 * Alternates the play button and the time or weights display between shown and hidden.
 */
class BlinkRunnable implements Runnable {
    final BlinkTask task;

    BlinkRunnable(BlinkTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ActivityCountdownArea activity = task.activity;
        if (!activity.blinking) {
            activity.blinking = true;
            activity.playButton.setImageResource(
                    activity.themeResources.getCheckIcon(task.activity.themeId));
            if (task.weightsMode) {
                task.activity.weightsImage.setVisibility(View.VISIBLE);
            } else {
                task.activity.intervalTimeView.setVisibility(View.VISIBLE);
            }
            task.activity.progressTotalTimeView.setVisibility(View.VISIBLE);
            // Vibrates only on the shown half, so once per two ticks, and only when vibration and
            // option 8 are on.
            task.activity.vibrateFor(8);
        } else {
            activity.blinking = false;
            activity.playButton.setImageResource(R.drawable.ic_check_mark_white);
            if (task.weightsMode) {
                task.activity.weightsImage.setVisibility(View.INVISIBLE);
            } else {
                task.activity.intervalTimeView.setVisibility(View.INVISIBLE);
            }
            task.activity.progressTotalTimeView.setVisibility(View.INVISIBLE);
        }
    }
}

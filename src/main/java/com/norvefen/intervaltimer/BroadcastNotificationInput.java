/*
 * Routes taps on the timer notification's buttons to the running timer service. When peekService
 * finds the service running but it has no interval controller, the countdown screen is opened
 * instead. Otherwise the action string picks previous, play/pause, next or launch-activity on the
 * service. With no running service, the leftover notification is cancelled, the service's static
 * wake lock is released if held, and the countdown screen is opened.
 */
package com.norvefen.intervaltimer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class BroadcastNotificationInput extends BroadcastReceiver {

    public static String actionGoToActivity = "GO_TO_ACTIVITY";
    public static String actionBack = "BACK";
    public static String actionPlayPause = "PLAYPAUSE";
    public static String actionNext = "NEXT";

    String broadcastTag = "BROADCAST ";

    /**
     * peekService returns null when the service isn't running, so callers must confirm a running
     * service first, as onReceive does before each call here.
     */
    private ServiceTimer getTimerService(Context context) {
        ServiceTimer.ServiceBinder binder = (ServiceTimer.ServiceBinder) peekService(context, new Intent(context, ServiceTimer.class));
        return binder.getService();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i;
        // peekService only returns a binder for a service that is already running and never starts
        // one, so null is taken to mean the timer is gone.
        if (peekService(context, new Intent(context, ServiceTimer.class)) != null) {
            if (getTimerService(context).getIntervalController() == null) {
                i = new Intent(context, ActivityCountdownArea.class);
                // A receiver's context has no activity task of its own, so NEW_TASK is required to
                // start an activity from it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return;
            }

            // An action matching none of the four constants is ignored.
            if (intent.getAction().equals(actionBack)) {
                getTimerService(context).onPreviousRequested();
            } else if (intent.getAction().equals(actionPlayPause)) {
                getTimerService(context).onPlayPauseRequested();
            } else if (intent.getAction().equals(actionNext)) {
                getTimerService(context).onNextRequested();
            } else if (intent.getAction().equals(actionGoToActivity)) {
                getTimerService(context).launchActivity(context);
            }
        } else {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id used is ThemeLists.notificationId, so it must match the id the
            // service posted with.
            mNotificationManager.cancel(ThemeLists.notificationId);

            // This is the timer service's own wake lock, which it may still hold; it is null when
            // the service was never created in this process.
            PowerManager.WakeLock mWakeLock = ServiceTimer.wakeLock;
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }

            i = new Intent(context, ActivityCountdownArea.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }
}

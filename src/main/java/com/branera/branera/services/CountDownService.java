/*
 * Runs one countdown at a time and reports it through broadcasts. Each start command reads a
 * seconds value, cancels any timer held in the static field and starts a new one. The new timer
 * broadcasts the remaining milliseconds each second, then sends a finished flag and stops the
 * service. No binder is returned, so the static stopCountDown is how other code cancels the timer.
 */
package com.branera.branera.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

public class CountDownService extends Service {

    public static final String COUNTDOWN_BR = "com.branera.branera.countdown_br";
    public static final String COUNTDOWN = "com.branera.branera.countdown";
    public static final String COUNTDOWN_FINISHED = "com.branera.branera.countdown_finished";

    /**
     * The same Intent is reused for every broadcast, so extras build up: the final broadcast still
     * carries the last COUNTDOWN value next to COUNTDOWN_FINISHED.
     */
    Intent bi = new Intent(COUNTDOWN_BR);
    private static CountDownTimer cdt = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        double countdownSeconds = intent.getExtras().getDouble("COUNTDOWN_SERVICE_SECONDS");
        stopCountDown();

        // Rounds to whole seconds: 2.6 becomes 3, which gives 3000 ms with one tick per second.
        cdt = new CountDownTimer(Math.round(countdownSeconds) * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                bi.putExtra(COUNTDOWN, millisUntilFinished);
                sendBroadcast(bi);
            }

            @Override
            public void onFinish() {
                bi.putExtra(COUNTDOWN_FINISHED, true);
                sendBroadcast(bi);
                stopSelf();
            }
        };

        cdt.start();

        // If the service is killed, it is restarted with the original intent, and the countdown
        // starts again from the full duration.
        return START_REDELIVER_INTENT;
    }

    public static void stopCountDown() {
        if (cdt != null) {
            cdt.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (cdt != null) {
            cdt.cancel();
        }

        stopSelf();
        super.onDestroy();
    }
}

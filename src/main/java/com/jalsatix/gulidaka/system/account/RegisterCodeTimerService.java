/*
 * Runs a 60-second countdown on the main looper and reports it to a handler set statically by the
 * caller. Message 1001 carries the remaining time as "Ns"; message 1002 carries the reset button
 * text, after which the service stops itself.
 */
package com.jalsatix.gulidaka.system.account;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 获取短信验证码后的60秒倒计时
 */
public class RegisterCodeTimerService extends Service {

    private static final int TOTAL_SECONDS = 60;
    /**
     * Must be set through setHandler before the service starts, because tick sends to it without a
     * null check.
     */
    private static Handler mHandler;
    private Handler timerHandler = new Handler();
    private int seconds;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds--;
            if (seconds > 0) {
                mHandler.obtainMessage(1001, seconds + "s").sendToTarget();
                timerHandler.postDelayed(this, 1000);
            } else {
                mHandler.obtainMessage(1002, "获取验证码").sendToTarget();
                stopSelf();
            }
        }
    };

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing any pending tick first makes a second start reset the count to 60 instead of
        // running two countdowns. The first tick runs at once and shows "59s", the last shows
        // "1s", and the next sends 1002.
        timerHandler.removeCallbacks(tick);
        seconds = TOTAL_SECONDS;
        timerHandler.post(tick);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(tick);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Runs a once-per-second Timer task that, while monitoring is on, counts ticks and calls the
 * callback's onTimeout(0) on the tick after the count reaches the limit, then turns monitoring
 * off. One shared instance is created lazily; startVideoMonitor arms it and resets the count,
 * closeVideoMonitor disarms it, and cancel stops the timer and clears the instance so the next
 * getTimerInstance builds a fresh one with a new task.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;

/**
 * 每秒计数，视频监控开启且计数达到上限时回调onTimeout
 */
public class TimerClass {
    private String TAG = "TimerClass ";
    public static TimerClass timerClass;
    private volatile boolean mVideoMonitor = false;
    private volatile int mVideoMonitor_Num = 0;
    private int mVideoMonitor_Count = 10;
    private NewTVPlayerInterface callback;

    Timer timer;
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // With the default limit of 10, the first 10 ticks after start raise the count from 0
            // to 10 and the 11th fires the timeout, roughly 10 to 11 seconds after start depending
            // on the timer's phase.
            if (mVideoMonitor) {
                if (mVideoMonitor_Num < mVideoMonitor_Count) {
                    mVideoMonitor_Num++;
                } else {
                    mVideoMonitor_Num = 0;
                    // With no callback set, the count only resets and counting starts over,
                    // without monitoring being switched off.
                    if (callback != null) {
                        Log.i(TAG, "runVideoMonitor--------->onTimeout!");
                        callback.onTimeout(0);
                        closeAllMonitor();
                    }
                }
            }
        }
    };


    public void setmVideoMonitor_Count(int mVideoMonitor_Count) {
        this.mVideoMonitor_Count = mVideoMonitor_Count;
    }

    public void setCallback(NewTVPlayerInterface callback) {
        this.callback = callback;
    }

    private TimerClass() {
        timer = new Timer();
        timer.schedule(timerTask, 1, 1000);
    }

    public static TimerClass getTimerInstance() {
        if (timerClass == null) {
            timerClass = new TimerClass();
        }
        return timerClass;
    }

    public void startVideoMonitor() {
        Log.i(TAG, "startVideoMonitor--------->start!");
        mVideoMonitor = true;
        mVideoMonitor_Num = 0;
    }


    public void closeVideoMonitor() {
        Log.i(TAG, "closeVideoMonitor--------->start!");
        mVideoMonitor = false;
        mVideoMonitor_Num = 0;
    }


    public void closeAllMonitor() {
        closeVideoMonitor();
    }



    public void cancel() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerClass = null;
    }

}

/*
 * Measures download speed by sampling received-byte counters every 250 ms on a Timer thread. It
 * reports each sample, a countdown at each whole second and, once maxUseTime is reached, the
 * average of the whole-second samples. startShowNetSpeed sets the baseline and starts the timer;
 * stopShowNetSpeed cancels the timer, drops the listener and resets the counters. Listener
 * callbacks run on the timer thread.
 */
package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:网速计算
 */

public class NetWorkSpeedUtils {
    private static final String TAG = "NetWorkSpeedUtils";
    private Context context;
    private static final long delay = 250;      //相隔250ms返回网速
    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    private long allUseTime = 0;        //累计耗时
    private long maxUseTime = 3000;     //最长耗时
    private long allSecondSpeed = 0;        //每秒的网速之和

    private NetWorkSpeedChangeListener mNetWorkSpeedChangeListener;
    private Timer mTimer;
    private TimerTask mTimerTask;

    public NetWorkSpeedUtils(Context context) {
        this.context = context;
    }

    /**
     * 设置总共的使用时间
     *
     * @param useTime 单位：毫秒
     */

    public void setUseTime(long useTime) {
        // Use a multiple of 250: off the 250 grid the per-second branch never fires.
        this.maxUseTime = useTime;
    }

    /**
     * 开启获取网速的监听任务
     */
    public void startShowNetSpeed() {
        // The baseline is taken before scheduling, so the first sample covers the first 250 ms.
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, delay, delay);
    }

    /**
     * 结束网速监听
     */
    public synchronized void stopShowNetSpeed() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The listener is cleared here, so it must be set again before a restart.
        if (mNetWorkSpeedChangeListener != null) {
            mNetWorkSpeedChangeListener = null;
        }
        lastTotalRxBytes = 0;
        lastTimeStamp = 0;
        allUseTime = 0;
        allSecondSpeed = 0;
    }

    private long getTotalRxBytes() {
        // Returns 0 if per-UID stats are unsupported; otherwise returns the device-wide received
        // total in KB, truncated.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ?
                0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    private synchronized void showNetSpeed() {

        long totalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // * 1000 / (nowTimeStamp - lastTimeStamp)为每秒的流量变化
        long newSpeed;
        if (nowTimeStamp - lastTimeStamp > 0) {
            // For example, 600 KB over 250 ms gives 600 * 1000 / 250 = 2400 KB/s.
            newSpeed = (totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp);
        } else {
            newSpeed = 0;
        }
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = totalRxBytes;
        Log.d(TAG, "newSpeed-->" + this+"     "+newSpeed);
        if (mNetWorkSpeedChangeListener != null) {
            //更新实时网速值
            mNetWorkSpeedChangeListener.onNetWorkSpeedChange(newSpeed);
        }
        //倒计时
        long timeLongCountdown = maxUseTime - allUseTime;
        // With the default 3000 ms, the countdown on successive ticks is 3000, 2750, ... 0, so
        // onSecondChange receives 3, 2, 1 and 0.
        if (timeLongCountdown % 1000 == 0) {        //每整秒累加一次网速，结束时求平均值
            allSecondSpeed += newSpeed;     // maxUseTime / 1000 + 1 samples, the last at 0
            Log.d(TAG, "allSecondSpeed-->" + allSecondSpeed);
            if (mNetWorkSpeedChangeListener != null) {
                //更新倒计时
                mNetWorkSpeedChangeListener.onSecondChange(timeLongCountdown / 1000);
            }
        }

        // Nothing here cancels the timer, so once the countdown reaches zero, onSpeedResult
        // repeats on every tick until stopShowNetSpeed is called.
        if (timeLongCountdown <= 0) {
            // Samples of 2400, 1600, 800 and 0 KB/s give 4800 / 4 = 1200 KB/s.
            if (mNetWorkSpeedChangeListener != null) {
                //计时结束
                mNetWorkSpeedChangeListener.onSpeedResult(allSecondSpeed / (maxUseTime / 1000 + 1));
            }

        }

        // This is added after the checks, so the first tick sees the full countdown.
        allUseTime += delay;
    }

    public void setNetWorkSpeedChangeListener(NetWorkSpeedChangeListener netWorkSpeedChangeListener) {
        this.mNetWorkSpeedChangeListener = netWorkSpeedChangeListener;
    }

    public interface NetWorkSpeedChangeListener {
        void onNetWorkSpeedChange(long speed);

        void onSecondChange(long second);

        void onSpeedResult(long speed);
    }
}

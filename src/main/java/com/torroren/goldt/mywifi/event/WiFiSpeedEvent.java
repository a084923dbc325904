/*
 * Immutable speed test result posted as one object; latency is an int while average and maximum
 * speed are kept as strings.
 */
package com.torroren.goldt.mywifi.event;

/**
 * 测速结果：延迟，平均速度，最大速度
 */
public class WiFiSpeedEvent {
    private final int yanchi;
    private final String averageSpeed;
    private final String maxSpeed;

    public WiFiSpeedEvent(int yanchi, String averageSpeed, String maxSpeed) {
        this.yanchi = yanchi;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
    }

    public int getYanchi() {
        return yanchi;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }
}

/*
 * Wraps the raw broadcast Intent that MainActivity receives for Wi-Fi state and network state
 * changes.
 */
package com.torroren.goldt.mywifi.event;

import android.content.Intent;

/**
 * Wi-Fi状态或网络状态广播
 */
public class WiFiChangeEvent {
    private final Intent intent;

    public WiFiChangeEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}

/*
 * Keeps the application context in a static field and initialises MMKV when the process starts.
 */
package com.torroren.goldt.mywifi.base;

import android.app.Application;
import android.content.Context;

import com.tencent.mmkv.MMKV;

public class App extends Application {
    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        MMKV.initialize(this);
    }
}

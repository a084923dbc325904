/*
 * Runs as a single JUnit test so that Robolectric can host MainActivity outside a device. Optional
 * system properties are passed to TestSupport.connectWifi before the launch, and
 * TestSupport.screen turns the final view tree into text.
 */
package com.torroren.goldt.mywifi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torroren.goldt.mywifi.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start, not a test: launches MainActivity under Robolectric as Android does, lets the home
 * tab's 5 s animation run, and prints the texts the screen shows. -Dwifi.ssid=NAME (and
 * -Dwifi.rssi=DBM) puts the phone on that Wi-Fi network first. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        if (System.getProperty("wifi.ssid") != null) {
            // If wifi.rssi is not set, the signal defaults to -50 dBm.
            TestSupport.connectWifi(System.getProperty("wifi.ssid"), Integer.getInteger("wifi.rssi", -50));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Six seconds of looper clock covers the 5 s animation with room to spare. The clock moves
        // forward without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println(TestSupport.screen(activity.getWindow().getDecorView()));
    }
}

/*
 * Shared helpers for launching activities, faking Wi-Fi and traffic, and reading screens as text.
 * launch records each controller and registers an EventBus listener that collects subscriber
 * exceptions; destroyAll, called at teardown, ends every recorded activity and fails if any
 * exception was collected. So launch and destroyAll must be used in pairs for errors to be
 * reported. waitFor moves the main looper forward in small steps until a condition holds, and
 * screen flattens the visible texts of a view tree.
 */
package com.torroren.goldt.mywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the launcher and the tests. */
public class TestSupport {
    /**
     * Controllers from launch, kept so destroyAll can run the whole lifecycle down to destroy.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Exceptions reported by EventBus since the last destroyAll.
     */
    private static final List<Throwable> subscriberErrors = new ArrayList<>();
    /**
     * One shared listener instance, so it can be checked for registration and unregistered later.
     */
    private static final ErrorCatcher errorCatcher = new ErrorCatcher();

    /** EventBus swallows what a subscriber throws and posts it as this event. */
    public static class ErrorCatcher {
        @Subscribe
        public void onSubscriberException(SubscriberExceptionEvent event) {
            subscriberErrors.add(event.throwable);
        }
    }

    /** Starts an activity as Android does; destroyAll() ends it, so its EventBus subscribers leave. */
    static <T extends Activity> T launch(Class<T> type, android.content.Intent intent) {
        // Registers only when not already registered, since several launches can come before one
        // destroyAll.
        if (!EventBus.getDefault().isRegistered(errorCatcher)) {
            EventBus.getDefault().register(errorCatcher);
        }
        // setup runs create, start, resume and the first layout.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Ends the started activities, and fails where an EventBus subscriber threw meanwhile. */
    static void destroyAll() throws InterruptedException {
        Thread.sleep(200);      // lets EventBus's background deliveries end
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        // Unregistering here means the next launch registers the listener again.
        EventBus.getDefault().unregister(errorCatcher);
        String errors = subscriberErrors.toString();
        subscriberErrors.clear();
        // Comparing string forms puts the collected exceptions into the failure message.
        assertEquals("subscribers threw", "[]", errors);
    }

    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Puts the phone on the Wi-Fi network ssid with signal rssi, as the system reports it. */
    static void connectWifi(String ssid, int rssi) {
        // A new WifiInfo with the given SSID and signal strength becomes the shadow's connection
        // info.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(wifiManager()).setConnectionInfo(info);
        // The active network is also marked as a connected Wi-Fi network, so code that checks
        // ConnectivityManager agrees with WifiManager.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (10 s of its clock for each real second) until done, for at most 30 real seconds. */
    static void waitFor(BooleanSupplier done) {
        // The 30 s limit is measured in real time, not in looper time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each step adds 100 ms of looper clock and sleeps 10 ms of real time, giving about 10
            // s of looper time per real second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible views, one a line. */
    static String screen(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Only TextViews with non-empty text add a line; layout-only views add nothing of their
        // own.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Robolectric answers -1 for every uid's traffic and has no setter: here each app shows none,
     * and the phone receives 1,024 bytes every millisecond.
     */
    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {
        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }

        @Implementation
        protected static long getTotalRxBytes() {
            // Milliseconds times 1,024: after 1,000 ms the total has grown by 1,024,000 bytes,
            // which is the 1,000 KB per second the speed tests expect.
            return System.nanoTime() / 1000000 * 1024;
        }
    }
}

/*
 * Exercises the speed tab of MainActivity: a full timed test against a local DownloadServer,
 * stopping downloads when the app closes, cancelling, and the empty state when Wi-Fi is off. The
 * Traffic shadow sets the measured rate, so the result text can be checked to the number. The
 * server is always stopped in finally so that its port is free for the next test.
 */
package com.torroren.goldt.mywifi;

import static com.torroren.goldt.mywifi.TestSupport.text;
import static com.torroren.goldt.mywifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torroren.goldt.mywifi.ui.activity.MainActivity;
import com.torroren.goldt.mywifi.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import speedtest.DownloadServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Traffic.class)
public class SpeedTabTest {

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.destroyAll();
    }

    private View openSpeedTab(MainActivity activity) {
        // Switches to the speed tab and idles so its views are laid out before they are looked up.
        activity.findViewById(R.id.tab_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void fifteenSecondTestDownloadsAndShowsTheResult() throws Exception {
        // pom.xml points the JVM's proxy, and with it the test's fixed server URL, at this port
        DownloadServer server = new DownloadServer(Integer.getInteger("http.proxyPort"));
        try {
            View root = openSpeedTab(TestSupport.launch(MainActivity.class, null));
            root.findViewById(R.id.start_speedtest).performClick();
            // While a test runs, the button text changes to cancel.
            assertEquals("取消", text(root, R.id.start_speedtest));
            waitFor(() -> text(root, R.id.speed_test_time).startsWith("剩余时间："));
            waitFor(() -> text(root, R.id.speed_testresult).startsWith("网速很给力，相当于"));
            assertEquals("开始测速", text(root, R.id.start_speedtest));
            assertTrue(text(root, R.id.tv_average).endsWith("/s"));
            assertTrue(text(root, R.id.tv_fast).endsWith("/s"));
            // The server counts finished downloads; at least eight shows that the test kept
            // downloading across the run.
            assertTrue(server.downloads.get() >= 8);
            // TestSupport.Traffic: 1,000 KB each second, 8 Mbit; a whole read frees its connection
            String result = text(root, R.id.speed_testresult);
            // The prefix 网速很给力，相当于 has nine characters, so substring(9, …) takes the number before
            // MB and expects about 8.00.
            assertEquals(8.00f, Float.parseFloat(result.substring(9, result.indexOf("MB"))), 0.1f);
            // Fewer client ports than downloads means connections were reused.
            assertTrue(server.clientPorts.size() < server.downloads.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void closingTheAppMidTestEndsTheDownloads() throws Exception {
        DownloadServer server = new DownloadServer(Integer.getInteger("http.proxyPort"));
        try {
            openSpeedTab(TestSupport.launch(MainActivity.class, null)).findViewById(R.id.start_speedtest).performClick();
            waitFor(() -> server.downloads.get() >= 8);
            TestSupport.destroyAll();
            // The count taken after one second must not grow in the next second, which shows the
            // downloads stopped with the activity.
            Thread.sleep(1000);
            int downloads = server.downloads.get();
            Thread.sleep(1000);
            assertEquals(downloads, server.downloads.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancelClearsAndWifiOffOffersTheHomeTab() {
        MainActivity activity = TestSupport.launch(MainActivity.class, null);
        View root = openSpeedTab(activity);
        root.findViewById(R.id.start_speedtest).performClick();
        waitFor(() -> text(root, R.id.speed_test_time).startsWith("剩余时间："));
        // A second click on the running test cancels it, restores the button text and clears the
        // remaining time.
        root.findViewById(R.id.start_speedtest).performClick();
        assertEquals("开始测速", text(root, R.id.start_speedtest));
        assertEquals("", text(root, R.id.speed_test_time));

        TestSupport.wifiManager().setWifiEnabled(false);
        // With Wi-Fi disabled, the state broadcast swaps the speed layout for the empty layout.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.speed_wrap_layout).getVisibility());
        // The open-Wi-Fi button must switch to the home tab.
        root.findViewById(R.id.open_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only MainFragment stays visible, and the speed tab is no longer selected.
            assertEquals(!(fragment instanceof MainFragment), fragment.isHidden());
        }
        assertFalse(root.findViewById(R.id.tab_test).isSelected());
    }
}

/*
 * Checks MainActivity's home screen in each Wi-Fi state. The cases are disconnected with the ad
 * banner, connected with name, signal, idle apps and speed labels, and switching after a
 * network-change broadcast or a location permission grant. Delayed updates are reached with
 * waitFor, which moves the main looper's clock forward. The Traffic shadow makes per-app traffic
 * zero and total received bytes grow steadily, so the app and speed figures are predictable. One
 * test renders real pixels of the pie chart, and another checks that each home button starts its
 * own screen.
 */
package com.torroren.goldt.mywifi;

import static com.torroren.goldt.mywifi.TestSupport.text;
import static com.torroren.goldt.mywifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torroren.goldt.mywifi.ui.activity.ConnectActivity;
import com.torroren.goldt.mywifi.ui.activity.EnhanceActivity;
import com.torroren.goldt.mywifi.ui.activity.HardwareActivity;
import com.torroren.goldt.mywifi.ui.activity.MainActivity;
import com.torroren.goldt.mywifi.ui.activity.StorgeActivity;
import com.torroren.goldt.mywifi.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Traffic.class)
public class HomeTest {

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.destroyAll();
    }

    @Test
    public void notConnectedShowsBannerAndConnectButtonTurnsWifiOnThenOpensTheList() {
        // With Wi-Fi off and no connection set, the home screen reports that it is not connected.
        TestSupport.wifiManager().setWifiEnabled(false);
        MainActivity activity = TestSupport.launch(MainActivity.class, null);
        assertEquals("未连接到wifi网络", text(activity.getWindow().getDecorView(), R.id.tv_wifi_name));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_enhance).getVisibility());
        ViewGroup banner = activity.findViewById(R.id.bannerContainer);
        // The banner holds one child until the ad is closed.
        assertEquals(1, banner.getChildCount());
        ((MainFragment) activity.getSupportFragmentManager().getFragments().get(1)).onADClosed();
        // Calling onADClosed on the fragment at index 1, taken to be the home fragment, must empty
        // the banner container.
        assertEquals(0, banner.getChildCount());
        // The first click only turns Wi-Fi on; the second click, with Wi-Fi enabled, starts
        // ConnectActivity.
        activity.findViewById(R.id.btn_connect).performClick();
        assertTrue(TestSupport.wifiManager().isWifiEnabled());
        activity.findViewById(R.id.btn_connect).performClick();
        assertEquals(ConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieChartDrawsWifiFromTwelveOClockAndMobileBackToIt() {
        View pie = TestSupport.launch(MainActivity.class, null).findViewById(R.id.pie_view);
        Bitmap bitmap = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        // The chart is taken to fill a square of side size at the top left. For a 600×250 view,
        // size is 250, so the probes sit at (130, 62) and (120, 62), just right and just left of
        // twelve o'clock.
        int size = Math.min(pie.getWidth() / 2, pie.getHeight());
        // Green must be just clockwise of twelve o'clock and blue just before it, so the Wi-Fi
        // slice starts at the top and the mobile slice ends there.
        assertEquals(Color.parseColor("#4CAF50"), bitmap.getPixel(size / 2 + 5, size / 4));
        assertEquals(Color.parseColor("#2196F3"), bitmap.getPixel(size / 2 - 5, size / 4));
    }

    @Test
    public void connectedShowsNameStrengthIdleAppsAndBackgroundSpeed() {
        // Each package requests INTERNET and has its own uid, 10101 to 10103. The Traffic shadow
        // gives every uid 0 bytes, so all three count as idle.
        for (int i = 1; i <= 3; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.idle" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.uid = 10100 + i;
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // A signal of -100 dBm together with a 0 % level should read as the weakest strength
        // label.
        TestSupport.connectWifi("HomeNet", -100);
        ShadowWifiManager.setSignalLevelInPercent(0f);      // Robolectric's level ignores the rssi
        View root = TestSupport.launch(MainActivity.class, null).getWindow().getDecorView();
        assertEquals("HomeNet", text(root, R.id.tv_wifi_name));
        // The third app slot must show one of the installed packages, with a size given in MB.
        assertTrue(text(root, R.id.iv_app_name3).startsWith("com.example.idle"));
        assertTrue(text(root, R.id.iv_app_num3).endsWith("MB"));
        // The strength label fills in after a delay, so the looper is advanced until it shows 微弱.
        waitFor(() -> text(root, R.id.tv_strength).equals("微弱"));
        // the speed tab's 2 s background check fills the three labels
        waitFor(() -> text(root, R.id.tv_speed_average).endsWith("/s"));
        assertTrue(text(root, R.id.tv_speed_fastest).endsWith("/s"));
        // tv_yanchi is looked up inside the speed labels' parent, so the match is the one beside
        // them rather than the first in the whole tree.
        assertTrue(text((View) root.findViewById(R.id.tv_speed_average).getParent(), R.id.tv_yanchi).endsWith("ms"));
    }

    @Test
    public void wifiChangeRedrawsAfterTwoSecondsAndPermissionShowsTheName() {
        MainActivity activity = TestSupport.launch(MainActivity.class, null);
        View root = activity.getWindow().getDecorView();
        // The connection is set after the launch, so only the broadcast can make the screen show
        // Cafe.
        TestSupport.connectWifi("Cafe", -50);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        waitFor(() -> text(root, R.id.tv_wifi_name).equals("Cafe"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_change).getVisibility());

        TestSupport.connectWifi("Office", -50);
        // Request code 1 with a granted fine-location permission must make the screen read the
        // network name again, now Office.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> text(root, R.id.tv_wifi_name).equals("Office"));
    }

    @Test
    public void leavingBeforeTheStrengthShowsEndsQuietly() throws InterruptedException {
        TestSupport.connectWifi("HomeNet", -50);
        TestSupport.launch(MainActivity.class, null);
        // The activities are destroyed before the strength update fires.
        TestSupport.destroyAll();
        // The delayed work then runs against a destroyed screen. The test passes if that throws
        // nothing and no subscriber errors are collected at teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void buttonsAndEntriesOpenTheirScreens() {
        TestSupport.connectWifi("HomeNet", -50);
        MainActivity activity = TestSupport.launch(MainActivity.class, null);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_change).performClick();
        assertEquals(ConnectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // tv_youhua opens the hardware screen and tv_qingli opens the storage cleaner.
        activity.findViewById(R.id.tv_youhua).performClick();
        assertEquals(HardwareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_qingli).performClick();
        assertEquals(StorgeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_enhance).performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(EnhanceActivity.class.getName(), intent.getComponent().getClassName());
        // Before any enhancement, the intent carries hasEnhance as false.
        assertEquals(false, intent.getBooleanExtra("hasEnhance", true));
    }
}

/*
 * Drives the network list screen against Robolectric's shadow WifiManager. Scan results are
 * injected, the screen is opened through the home screen's change button, and rows are clicked to
 * see which configuration each kind of network enables. An open network gets a newly added config,
 * a saved network reuses its id, and a locked network asks for a password in a dialog. A second
 * test checks that WiFiUtil.getSecurity tells the three secured kinds apart. Each test ends with
 * TestSupport.destroyAll, which also fails when an EventBus subscriber threw.
 */
package com.torroren.goldt.mywifi;

import static com.torroren.goldt.mywifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torroren.goldt.mywifi.ui.activity.ConnectActivity;
import com.torroren.goldt.mywifi.ui.activity.MainActivity;
import com.torroren.goldt.mywifi.util.WiFiUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * The list is mutable so the broadcast step can add a fifth result. The empty-SSID entry is
     * not listed: these four results give a header plus three rows.
     */
    private final List<ScanResult> scanResults = new ArrayList<>(Arrays.asList(
            ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412),
            ShadowScanResult.newInstance("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -80, 2437),
            ShadowScanResult.newInstance("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -90, 5180),
            ShadowScanResult.newInstance("", "00:00:00:00:00:04", "[ESS]", -40, 2462)));

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.destroyAll();
    }

    private View row(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out; before that, the holder lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the view's green strokes show inside it, centred across. */
    private static boolean drawsGreenCentred(View view) {
        // The view is rendered into a bitmap of its own size, so callers need NATIVE graphics mode
        // to get real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int sumX = 0, count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only pixels of exactly this colour count, so blended edge pixels are left out of
                // the average.
                if (bitmap.getPixel(x, y) == Color.parseColor("#4ACB60")) {
                    sumX += x;
                    count++;
                }
            }
        }
        // The mean x of the green pixels must lie within 1 px of the centre column. For a width of
        // 40 the centre is 19.5, so a mean of 19.0 passes and 18.4 fails.
        return count > 0 && Math.abs(sumX / (float) count - (view.getWidth() - 1) / 2f) < 1;
    }

    private void typePasswordAndConnect(RecyclerView list, String password) {
        // Row 3 is Office, a PSK network with no saved config, so clicking it opens the password
        // dialog.
        row(list, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(password);
        // The EditText is the first child of the dialog's custom panel, and the positive button
        // submits what it holds.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsScannedNetworksAndConnectsEachKind() {
        ShadowWifiManager wifi = shadowOf(TestSupport.wifiManager());
        wifi.setScanResults(scanResults);
        // Saving Home before the launch makes its row reuse homeId instead of adding a new
        // network.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        int homeId = TestSupport.wifiManager().addNetwork(saved);
        // Connecting to Home puts it in the header row.
        TestSupport.connectWifi("Home", -50);
        MainActivity home = TestSupport.launch(MainActivity.class, null);
        home.findViewById(R.id.btn_change).performClick();
        // The intent that the change button started is launched so that the list screen opens.
        ConnectActivity activity = TestSupport.launch(ConnectActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // The four items are the header row for the current network plus Cafe, Home and Office.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("WLAN已开启\nHome\n", TestSupport.screen(row(list, 0)));
        assertEquals("Cafe\n", TestSupport.screen(row(list, 1)));
        // The right-hand view is hidden for the open network and shown for the PSK one.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.wifi_right_view).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.wifi_right_view).getVisibility());
        // Both the signal icon and the lock icon must draw their green strokes centred in their
        // own views.
        assertTrue(drawsGreenCentred(row(list, 1).findViewById(R.id.wifi_left_view)));
        assertTrue(drawsGreenCentred(row(list, 3).findViewById(R.id.wifi_right_view)));

        row(list, 1).performClick();
        assertEquals("连接WiFi Cafe", ShadowToast.getTextOfLatestToast());
        // The open network gets a newly added config whose SSID is quoted.
        assertEquals("\"Cafe\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID);

        row(list, 2).performClick();
        assertEquals("连接WiFi Home", ShadowToast.getTextOfLatestToast());
        assertEquals(homeId, (int) wifi.getLastEnabledNetwork().first);

        // An empty password is rejected with a toast, and nothing new is enabled, so the last
        // enabled id is still homeId.
        typePasswordAndConnect(list, "");
        assertEquals("WiFi密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(homeId, (int) wifi.getLastEnabledNetwork().first);
        typePasswordAndConnect(list, "secret");
        assertEquals("连接WiFi Office", ShadowToast.getTextOfLatestToast());
        // The password is stored in quotes, in passphrase form.
        assertEquals("\"secret\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).preSharedKey);

        // a Wi-Fi broadcast refreshes the list 2 s later
        scanResults.add(ShadowScanResult.newInstance("Library", "00:00:00:00:00:05", "[ESS]", -60, 2412));
        home.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // waitFor moves the looper clock past the 2 s delay until the added Library row appears.
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        // Clicking the toolbar's up item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityTellsOpenWepPskAndEapApart() {
        assertEquals(0, WiFiUtil.getSecurity("[ESS]"));
        // Only the open case is pinned to 0. WEP, PSK and EAP need only be nonzero and all
        // different, not any particular values.
        int wep = WiFiUtil.getSecurity("[WEP][ESS]");
        int psk = WiFiUtil.getSecurity("[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]");
        int eap = WiFiUtil.getSecurity("[WPA2-EAP-CCMP][ESS]");
        assertEquals(3, new java.util.HashSet<>(Arrays.asList(wep, psk, eap)).size());
        assertNotEquals(0, wep * psk * eap);
    }
}

/*
 * Shows the WLAN screen: ConnectAdapter lists the scanned networks and the current connection, and
 * a banner ad sits above them. onCreate registers with EventBus and fills the adapter from
 * WifiManager's connection info and scan results. onResume reloads the banner and refreshes the
 * Wi-Fi-enabled flag. A ConnectEvent from the list starts a connection through WiFiUtil, taking
 * the open, saved-configuration or password path. A WiFiChangeEvent schedules a delayed rescan on
 * the shared Handler. onDestroy drops pending Handler tasks, unregisters from EventBus and
 * destroys the banner.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.content.Context;
import android.graphics.Point;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.ConnectAdapter;
import com.torroren.goldt.mywifi.event.ConnectEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.util.WiFiUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectActivity extends AppCompatActivity implements UnifiedBannerADListener {

    private static final String TAG = "ConnectActivity";
    /**
     * The adapter receives this same list instance, and updateWifiList clears and refills it in
     * place, so reassigning the field would leave the adapter showing a stale list.
     */
    private List<ConnectAdapter.ConnectModel> connectModelList = new ArrayList<>();

    Toolbar mToolbar;
    private ConnectAdapter connectAdapter;
    /**
     * Created with the activity on the main thread, so posted Runnables run on the main thread
     * even when posted from a background subscriber.
     */
    private Handler handler = new Handler();
    ViewGroup bannerContainer;
    UnifiedBannerView bv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole lifetime and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_connect);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mToolbar = findViewById(R.id.toolbar);
        bannerContainer = findViewById(R.id.bannerContainer);
        initToolbar();
        // The adapter must exist before updateCurrentWiFiInfo and updateWifiList run, because both
        // write into it.
        connectAdapter = new ConnectAdapter(connectModelList);
        recyclerView.setAdapter(connectAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        updateCurrentWiFiInfo();
        updateWifiList();
    }

    /**
     * Runs on every onResume, so any earlier banner is removed and destroyed first; otherwise
     * banners would pile up in the container.
     */
    private void getBanner() {

        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }

        this.bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        /* 发起广告请求，收到广告数据后会展示数据    */
        bv.loadAD();
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width, with the height at width / 6.4 rounded; for example, 1080 px wide
        // gives 168.75, which rounds to 169 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }


    protected void initToolbar() {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected handles by
            // finishing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("WLAN");
    }


    @Override
    public void onResume() {
        super.onResume();
        getBanner();
        MobclickAgent.onResume(this);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectAdapter.setWifiOpen(wifiManager.isWifiEnabled());
        // Only the first item is redrawn after the Wi-Fi-enabled flag changes; the other rows keep
        // their last scan.
        connectAdapter.notifyItemChanged(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //返回
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The "<unknown ssid>" value counts as no connection, and so does an SSID that is empty once
     * its quotes are stripped. Otherwise the stripped name becomes the adapter's connected model,
     * e.g. "\"Home\"" becomes Home.
     */
    private void updateCurrentWiFiInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectAdapter.setWifiOpen(wifiManager.isWifiEnabled());
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String SSid = wifiInfo.getSSID();
        if (TextUtils.equals("<unknown ssid>", SSid)) {
            connectAdapter.setHaveConnectWifi(false);
        } else {
            String ssid = parseSSid(SSid);
            if (!TextUtils.isEmpty(ssid)) {
                connectAdapter.setHaveConnectWifi(true);
                ConnectAdapter.ConnectModel connectModel = new ConnectAdapter.ConnectModel();
                connectModel.setWifiName(ssid);
                connectAdapter.setConnectModel(connectModel);
            } else {
                connectAdapter.setHaveConnectWifi(false);
            }
        }
        connectAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any delayed refresh still queued, so updateWifiList cannot run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (bv != null) {
            bv.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(ConnectEvent connectEvent) {
        Log.d(TAG, "连接wifi-->" + connectEvent.toString());
        ConnectAdapter.ConnectModel connectModel = connectEvent.getConnectModel();
        String password = connectEvent.getPassWord();
        String wifiName = connectModel.getWifiName();
        // The security class parsed from the capabilities string chooses which of the three
        // connection paths is taken.
        int security = WiFiUtil.getSecurity(connectModel.getCapabilities());
        if (security == WiFiUtil.SECURITY_NONE) {//无密码的直接连接
            WiFiUtil.connectWifiWithOutPassword(this, wifiName);
            Toast.makeText(this, "连接WiFi " + wifiName, Toast.LENGTH_SHORT).show();
        } else {
            // A saved configuration is reused without asking for the password again.
            WifiConfiguration wifiConfig = WiFiUtil.isExsits(this, wifiName);
            if (wifiConfig != null) {
                //之前连接过这个wifi的
                WiFiUtil.connectWifiWithConfig(this, wifiConfig);
                Toast.makeText(this, "连接WiFi " + wifiName, Toast.LENGTH_SHORT).show();
            } else {
                // When there is no saved configuration, a secured network needs a typed password,
                // so an empty one only shows a warning.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "WiFi密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    WiFiUtil.connectWifiWithPassword(this, wifiName, password);
                    Toast.makeText(this, "连接WiFi " + wifiName, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Assumes the system wraps the SSID in double quotes and drops the first and last character,
     * e.g. "\"Cafe\"" becomes Cafe; an empty string is returned unchanged.
     */
    private String parseSSid(String ssid) {
        if (ssid.length() > 0) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private void updateWifiList() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults is read right after the scan request, so it returns whatever results the
        // system already holds.
        wifiManager.startScan();
        connectModelList.clear();
        // When Wi-Fi is off, the cleared list stays empty and the adapter shows no networks.
        if (wifiManager.isWifiEnabled()) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                // Entries with an empty SSID are skipped.
                if (TextUtils.isEmpty(scanResult.SSID)) {
                    continue;
                }
                ConnectAdapter.ConnectModel connectModel = new ConnectAdapter.ConnectModel();
                connectModel.setWifiName(scanResult.SSID);
                int level = calculateWifiLevel(scanResult.level);
                connectModel.setLevel(level);
                connectModel.setCapabilities(scanResult.capabilities);
                connectModel.setWifiSecurity(WiFiUtil.getSecurity(scanResult.capabilities));
                // Marks networks that already have a saved configuration, the same check that
                // onConnectEvent uses to choose its path.
                connectModel.setHaveWifiConfiguration(WiFiUtil.isExsits(this, scanResult.SSID) != null);
                connectModelList.add(connectModel);
            }
        }
        connectAdapter.notifyDataSetChanged();
    }

    /**
     * Delivered on a background thread; the Handler moves the refresh to the main thread, where
     * the adapter can be touched.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWiFiChange(WiFiChangeEvent wiFiChangeEvent) {
        Log.d(TAG, "onWiFiChange");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first Runnable to fire clears every other queued refresh, so a burst of
                // change events leads to one refresh about two seconds after the first event.
                handler.removeCallbacksAndMessages(null);
                updateWifiList();
                updateCurrentWiFiInfo();
            }
        }, 2000);
    }

    /*****
     * 以下是为banner的回调内容
     */
    @Override
    public void onNoAD(AdError adError) {
        String error = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, error);
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
        //把广告从父容器中移除
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
    }

    @Override
    public void onADClicked() {
        // The clickUrl lookup falls back to an empty string when getExt returns null.
        Log.i(TAG, "onADClicked : " + (bv.getExt() != null ? bv.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Maps a signal level in dBm to three bars: -70 or stronger gives 3, -71 to -85 gives 2, and
     * anything weaker gives 1; for example, -80 gives 2.
     */
    private int calculateWifiLevel(int value) {
        int level;
        if (value >= -70) {
            level = 3;
        } else if (value >= -85) {
            level = 2;
        } else {
            level = 1;
        }
        return level;
    }
}

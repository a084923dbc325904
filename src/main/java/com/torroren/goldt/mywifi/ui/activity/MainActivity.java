/*
 * Hosts MainFragment and TestFragment in fl_content and switches tabs by hiding one and showing
 * the other, so both keep their state. It forwards Wi-Fi state and network state broadcasts as
 * WiFiChangeEvent, asks for fine location at start and posts PersmissonEvent once granted, and
 * returns to the Wi-Fi tab on ToWifiConnectTabEvent. Receiver and EventBus registration both start
 * in onCreate and end in onDestroy.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.adapter.ToWifiConnectTabEvent;
import com.torroren.goldt.mywifi.event.PersmissonEvent;
import com.torroren.goldt.mywifi.event.WiFiChangeEvent;
import com.torroren.goldt.mywifi.listener.OnFragmentInteractionListener;
import com.torroren.goldt.mywifi.ui.fragment.MainFragment;
import com.torroren.goldt.mywifi.ui.fragment.TestFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：Wi-Fi（MainFragment）和测速（TestFragment）两个标签；把系统广播转成应用内事件
 */
public class MainActivity extends AppCompatActivity implements OnFragmentInteractionListener, View.OnClickListener {
    /**
     * Matched in onRequestPermissionsResult so results of other requests are ignored.
     */
    private static final int REQUEST_LOCATION = 1;
    private Fragment mainFragment, testFragment;

    /**
     * Forwards every matching broadcast untouched; subscribers read the action and extras from the
     * wrapped Intent.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new WiFiChangeEvent(intent));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        mainFragment = MainFragment.newInstance("", "");
        testFragment = TestFragment.newInstance("", "");
        // 测速页先加入，首页initView发出的SpeedTestEvent才有接收者
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, testFragment).hide(testFragment)
                .add(R.id.fl_content, mainFragment)
                .commit();
        findViewById(R.id.tab_main).setOnClickListener(this);
        findViewById(R.id.tab_main).setSelected(true);
        findViewById(R.id.tab_test).setOnClickListener(this);
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        // Asked only when not yet granted; a grant is announced through PersmissonEvent below.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted, so only an explicit grant
        // of the first permission posts the event.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PersmissonEvent());
        }
    }

    @Override
    public void onClick(View v) {
        // Any click not on tab_main is treated as tab_test, since these are the only two views
        // given this listener.
        showTab(v.getId() == R.id.tab_main ? mainFragment : testFragment);
    }

    /**
     * Also works when the target is already shown, since hiding the hidden fragment and showing
     * the shown one change nothing.
     */
    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(fragment == mainFragment ? testFragment : mainFragment)
                .show(fragment)
                .commit();
        findViewById(R.id.tab_main).setSelected(fragment == mainFragment);
        findViewById(R.id.tab_test).setSelected(fragment == testFragment);
    }

    /**
     * MAIN thread mode lets the event be posted from any thread while the fragment transaction
     * still runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToWifiConnectTabEvent(ToWifiConnectTabEvent event) {
        showTab(mainFragment);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate; leaving either one would keep delivering to a
        // destroyed activity.
        unregisterReceiver(wifiReceiver);
        EventBus.getDefault().unregister(this);
    }
}

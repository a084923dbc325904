/*
 * Shows the connected network's name and signal strength and offers one enhance action that asks
 * the system for a Wi-Fi scan and posts an EnhanceEvent. The caller passes hasEnhance to open the
 * page already in the enhanced state, with the button hidden.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.base.BaseActivity;
import com.torroren.goldt.mywifi.event.EnhanceEvent;
import com.torroren.goldt.mywifi.util.NetUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 信号增强：对当前Wi-Fi增强一次（重新扫描），增强过的不再重复
 */
public class EnhanceActivity extends BaseActivity {
    /**
     * Indexed by NetUtils.checkWifiState, which returns 0 to 3, so the four labels cover every
     * level.
     */
    private static final String[] STRENGTHS = {"微弱", "一般", "良好", "较强"};
    private TextView tvState;
    private Button btnEnhance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhance);
        initToolbar("信号增强");
        tvState = findViewById(R.id.tv_state);
        btnEnhance = findViewById(R.id.btn_enhance);
        // Name and strength are filled only when Wi-Fi is the active connection; otherwise the
        // layout's defaults stay.
        if (NetUtils.isWifiConnected(this)) {
            ((TextView) findViewById(R.id.tv_wifi_name)).setText(NetUtils.getWifiInfo(this));
            ((TextView) findViewById(R.id.tv_strength)).setText("信号强度：" + STRENGTHS[NetUtils.checkWifiState(this)]);
        }
        if (getIntent().getBooleanExtra("hasEnhance", false)) {
            showEnhanced();
        } else {
            btnEnhance.setOnClickListener(v -> {
                ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).startScan();
                EventBus.getDefault().post(new EnhanceEvent());
                showEnhanced();
            });
        }
    }

    private void showEnhanced() {
        tvState.setText("当前Wi-Fi已增强");
        btnEnhance.setVisibility(View.GONE);
    }
}

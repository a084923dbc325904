/*
 * Carries a chosen network and the typed password to EventBus subscribers; ConnectAdapter posts a
 * null password when the network is open or already saved.
 */
package com.torroren.goldt.mywifi.event;

import com.torroren.goldt.mywifi.adapter.ConnectAdapter;

/**
 * 连接某个Wi-Fi
 */
public class ConnectEvent {
    private final ConnectAdapter.ConnectModel connectModel;
    private final String passWord;

    public ConnectEvent(ConnectAdapter.ConnectModel connectModel, String passWord) {
        this.connectModel = connectModel;
        this.passWord = passWord;
    }

    public ConnectAdapter.ConnectModel getConnectModel() {
        return connectModel;
    }

    public String getPassWord() {
        return passWord;
    }

    @Override
    public String toString() {
        // Reads through connectModel, so the event needs a non-null model to be printed.
        return "ConnectEvent{wifiName=" + connectModel.getWifiName() + ", capabilities=" + connectModel.getCapabilities() + "}";
    }
}

package com.torroren.goldt.mywifi.adapter;

/**
 * 切换到首页连接Wi-Fi
 */
public class ToWifiConnectTabEvent {
}

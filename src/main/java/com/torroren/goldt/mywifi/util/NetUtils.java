/*
 * Static helpers that read the current Wi-Fi connection from the system ConnectivityManager and
 * WifiManager.
 */
package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetUtils {

    /**
     * 当前是否通过Wi-Fi联网
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null network info means no active network, which reads as not connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前Wi-Fi信号强度，0（最弱）到3（最强）
     */
    public static int checkWifiState(Context context) {
        // Maps the RSSI into 4 levels, giving 0 to 3, the range EnhanceActivity's labels expect.
        return WifiManager.calculateSignalLevel(getWifiManager(context).getConnectionInfo().getRssi(), 4);
    }

    /**
     * 当前Wi-Fi名称，去掉系统加的引号
     */
    public static String getWifiInfo(Context context) {
        // getSSID wraps a readable name in double quotes, which are removed so the plain name
        // shows.
        return getWifiManager(context).getConnectionInfo().getSSID().replace("\"", "");
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}

/*
 * Wraps WifiManager to classify the security of scan results and to join networks. The password
 * and no-password calls build a configuration with the SSID in double quotes, which is the form
 * saved configurations use, then add it to the system and enable it in one step.
 * connectWifiWithConfig instead re-enables a network that is already saved, using its id; isExsits
 * can supply that configuration by matching the same quoted SSID. Every call fetches WifiManager
 * through the application context.
 */
package com.torroren.goldt.mywifi.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WiFiUtil {
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /**
     * 由扫描结果的capabilities得到加密方式，0为无密码
     */
    public static int getSecurity(String capabilities) {
        // The checks run in the order WEP, PSK, EAP, so a string that names both PSK and EAP gives
        // PSK. For example, "[WPA2-PSK-CCMP][ESS]" gives 2 and "[ESS]" gives 0.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * 已保存的该Wi-Fi配置，没有则为null
     */
    public static WifiConfiguration isExsits(Context context, String ssid) {
        List<WifiConfiguration> configs = getWifiManager(context).getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved SSIDs carry their quotes, so passing Home matches a stored SSID that reads
                // "Home" with the quote marks included.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static void connectWifiWithOutPassword(Context context, String ssid) {
        WifiConfiguration config = newConfig(ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        connect(context, config);
    }

    public static void connectWifiWithPassword(Context context, String ssid, String password) {
        WifiConfiguration config = newConfig(ssid);
        // A quoted preSharedKey is taken as a text passphrase, not as hex key bytes.
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        connect(context, config);
    }

    public static void connectWifiWithConfig(Context context, WifiConfiguration config) {
        getWifiManager(context).enableNetwork(config.networkId, true);
    }

    private static WifiConfiguration newConfig(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    private static void connect(Context context, WifiConfiguration config) {
        WifiManager wifiManager = getWifiManager(context);
        // The network id returned by addNetwork is enabled straight away; passing true disables
        // the other networks, so the device tries this one.
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}

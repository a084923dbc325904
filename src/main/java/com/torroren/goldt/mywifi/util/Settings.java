/*
 * Reads app settings from the default MMKV store; root access is false unless it has been set.
 */
package com.torroren.goldt.mywifi.util;

import com.tencent.mmkv.MMKV;

/**
 * 应用设置
 */
public class Settings {

    /**
     * 是否允许使用root权限，未设置时为false
     */
    public static boolean rootAccess() {
        return MMKV.defaultMMKV().decodeBool("rootAccess", false);
    }
}

package com.torroren.goldt.mywifi.task.callback;

/**
 * 清理的回调
 */

public interface ICleanCallBack {

    /**
     * 开始清理
     */
    void startClean();
}

package com.torroren.goldt.mywifi.task.callback;

import com.torroren.goldt.mywifi.bean.JunkInfo;

import java.util.ArrayList;

/**
 * 扫描系统缓存的回调,单独获取apk列表和系统缓存列表的回调
 */

public interface ISysScanCallBack {

    /**
     * 扫描开始
     */
    void onBegin();

    /**
     * 扫描取消
     */
    void onCancel();

    /**
     * 扫描完毕
     *
     * @param junkList       缓存
     */
    void onFinish(ArrayList<JunkInfo> junkList);

    /**
     * 扫描超时
     */
    void onOverTime();

    /**
     * 扫描过程中
     *
     * @param junkInfo 当前正在扫描的 元素
     */
    void onProgress(JunkInfo junkInfo);

}

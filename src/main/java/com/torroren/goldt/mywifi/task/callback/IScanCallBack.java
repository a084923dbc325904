package com.torroren.goldt.mywifi.task.callback;

import com.torroren.goldt.mywifi.bean.JunkInfo;

import java.util.ArrayList;

/**
 * 扫描回调
 */

public interface IScanCallBack {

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
     * @param systemCache        系统缓存
     * @param residualData       残留文件
     * @param apkFile            软件安装文件文件
     * @param processCleanInfoes 后台进程列表
     */
    void onFinish(ArrayList<JunkInfo> systemCache, ArrayList<JunkInfo> residualData, ArrayList<JunkInfo> apkFile, ArrayList<JunkInfo> processCleanInfoes);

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

/*
 * Builds the system cache list synchronously on the caller's thread: for every installed package
 * whose external cache folder has at least one entry, it reports one JunkInfo labelled with the
 * app name and sized by ScanTask.sizeOf through onProgress, then hands the whole list to onFinish.
 */
package com.torroren.goldt.mywifi.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.torroren.goldt.mywifi.bean.JunkInfo;
import com.torroren.goldt.mywifi.task.callback.ISysScanCallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * 扫描系统缓存：每个已安装应用在外部存储上的缓存目录 Android/data/包名/cache，在调用者的线程里运行
 */
public class SysCacheScanTask {
    private final Context context;
    private final ISysScanCallBack callBack;

    public SysCacheScanTask(Context context, ISysScanCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void run() {
        callBack.onBegin();
        ArrayList<JunkInfo> junkList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            File cache = new File(dataDir, info.packageName + "/cache");
            String[] files = cache.list();
            // list returns null for a missing folder, so apps without an external cache and empty
            // caches are both skipped.
            if (files != null && files.length > 0) {
                JunkInfo junkInfo = new JunkInfo(info.applicationInfo.loadLabel(pm).toString(), cache.getPath(), ScanTask.sizeOf(cache));
                junkList.add(junkInfo);
                callBack.onProgress(junkInfo);
            }
        }
        callBack.onFinish(junkList);
    }
}

/*
 * Runs a one-off junk scan on an AsyncTask background thread in four stages: system caches via
 * SysCacheScanTask, Android/data folders of packages no longer installed, APK files anywhere on
 * external storage, and other running processes. Each find is stored in its stage's list and
 * published, so IScanCallBack.onProgress runs on the main thread as items appear. ScanTask is also
 * SysCacheScanTask's callback, relaying its progress and taking its final list. At the end,
 * onPostExecute reports either a timeout or all four lists.
 */
package com.torroren.goldt.mywifi.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.torroren.goldt.mywifi.bean.JunkInfo;
import com.torroren.goldt.mywifi.bean.entity.ApkInfo;
import com.torroren.goldt.mywifi.task.callback.IScanCallBack;
import com.torroren.goldt.mywifi.task.callback.ISysScanCallBack;
import com.torroren.goldt.mywifi.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 垃圾扫描：系统缓存、残留文件、安装包、后台进程，在后台线程运行，通过IScanCallBack回报
 */
public class ScanTask extends AsyncTask<Void, JunkInfo, Void> implements ISysScanCallBack {
    /**
     * Measured from the start of doInBackground, so time spent on caches and leftover folders
     * counts against it; only the APK walk checks it.
     */
    private static final long TIME_OUT = 60 * 1000;     //扫描最长耗时
    private final Context context;
    private final IScanCallBack callBack;
    private ArrayList<JunkInfo> systemCache = new ArrayList<>();
    private final ArrayList<JunkInfo> residualData = new ArrayList<>();
    private final ArrayList<JunkInfo> apkFile = new ArrayList<>();
    private final ArrayList<JunkInfo> processCleanInfoes = new ArrayList<>();
    private long startTime;
    /**
     * Set by findApk on the background thread and read in onPostExecute; the other lists still
     * hold whatever was found.
     */
    private boolean overTime = false;

    public ScanTask(Context context, IScanCallBack callBack) {
        this.context = context.getApplicationContext();
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.onBegin();
    }

    @Override
    protected Void doInBackground(Void... params) {
        startTime = System.currentTimeMillis();
        // Runs synchronously on this background thread; its callbacks land in the ISysScanCallBack
        // methods below before the next stage begins.
        new SysCacheScanTask(context, this).run();
        File[] dirs = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // A folder counts as residual only when no installed package has its name, and is
                // reported with the total size of its contents.
                if (!isInstalled(dir.getName())) {
                    add(residualData, new JunkInfo(dir.getName(), dir.getPath(), sizeOf(dir)));
                }
            }
        }
        findApk(Environment.getExternalStorageDirectory());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (!info.processName.equals(context.getPackageName())) {
                add(processCleanInfoes, new JunkInfo(info.processName, info.processName, 0));
            }
        }
        return null;
    }

    private void findApk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Checked before every entry; once time runs out this level returns and each outer
            // level hits the same check on its next entry, so the whole walk unwinds. overTime
            // stays false on cancellation, so a cancelled scan is not reported as a timeout.
            if (isCancelled() || System.currentTimeMillis() - startTime > TIME_OUT) {
                overTime = !isCancelled();
                return;
            }
            if (file.isDirectory()) {
                findApk(file);
            } else if ("apk".equals(FileUtil.getExtension(file.getName()))) {
                ApkInfo apkInfo = FileUtil.getApkInfo(file.getPath());
                String name = apkInfo == null ? file.getName() : apkInfo.getPackageName() + " " + apkInfo.getVersionName();
                add(apkFile, new JunkInfo(name, file.getPath(), file.length()));
            }
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void add(ArrayList<JunkInfo> list, JunkInfo junkInfo) {
        list.add(junkInfo);
        publishProgress(junkInfo);
    }

    /**
     * Recursive size in bytes: a file gives its length, a folder the sum of its children, an empty
     * folder 0; a folder with files of 100 and 250 bytes and an empty subfolder gives 350.
     */
    static long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }

    @Override
    protected void onProgressUpdate(JunkInfo... values) {
        callBack.onProgress(values[0]);
    }

    /**
     * AsyncTask calls onCancelled instead of this when the task was cancelled, so a cancelled scan
     * never reaches onFinish.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (overTime) {
            callBack.onOverTime();
        } else {
            callBack.onFinish(systemCache, residualData, apkFile, processCleanInfoes);
        }
    }

    @Override
    protected void onCancelled() {
        callBack.onCancel();
    }

    //系统缓存扫描的回调，在本任务的后台线程里调用
    @Override
    public void onBegin() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish(ArrayList<JunkInfo> junkList) {
        systemCache = junkList;
    }

    @Override
    public void onOverTime() {
    }

    /**
     * Only relays to the main thread; the item is not added to a list here because
     * SysCacheScanTask keeps it in the list handed to onFinish.
     */
    @Override
    public void onProgress(JunkInfo junkInfo) {
        publishProgress(junkInfo);
    }
}

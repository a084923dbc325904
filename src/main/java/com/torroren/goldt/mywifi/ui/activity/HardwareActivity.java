/*
 * Fills one text view with a device summary read once in onCreate: maker and model, Android
 * release, CPU core count, free and total memory, and free and total space of the internal data
 * partition. The values are not refreshed while the page stays open.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.base.BaseActivity;

/**
 * 手机硬件状态，从系统读取
 */
public class HardwareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware);
        initToolbar("优化");
        // getMemoryInfo fills this object in place; availMem and totalMem are bytes, turned into
        // readable units by Formatter.formatFileSize.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // StatFs on the data directory measures internal storage, not external storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        ((TextView) findViewById(R.id.tv_hardware)).setText(
                "型号：" + Build.MANUFACTURER + " " + Build.MODEL
                        + "\nAndroid版本：" + Build.VERSION.RELEASE
                        + "\nCPU核心数：" + Runtime.getRuntime().availableProcessors()
                        + "\n内存：" + Formatter.formatFileSize(this, memoryInfo.availMem) + " 可用 / "
                        + Formatter.formatFileSize(this, memoryInfo.totalMem) + " 总共"
                        + "\n存储：" + Formatter.formatFileSize(this, statFs.getAvailableBytes()) + " 可用 / "
                        + Formatter.formatFileSize(this, statFs.getTotalBytes()) + " 总共");
    }
}

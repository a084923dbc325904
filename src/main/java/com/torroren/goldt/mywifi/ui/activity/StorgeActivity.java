/*
 * Starts a ScanTask when opened and acts as its callback, showing a running count and size while
 * items arrive and a per-category summary when it finishes. The clean button is enabled only after
 * a finished scan; it deletes the found paths, stops the found background processes and reports
 * the totals.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.base.BaseActivity;
import com.torroren.goldt.mywifi.bean.JunkInfo;
import com.torroren.goldt.mywifi.task.ScanTask;
import com.torroren.goldt.mywifi.task.callback.ICleanCallBack;
import com.torroren.goldt.mywifi.task.callback.IScanCallBack;
import com.torroren.goldt.mywifi.util.FileUtil;

import java.util.ArrayList;

/**
 * 垃圾清理：扫描系统缓存、残留文件、安装包和后台进程，然后清理
 */
public class StorgeActivity extends BaseActivity implements IScanCallBack, ICleanCallBack {
    private ScanTask scanTask;
    private TextView tvJunk, tvStatus;
    private Button btnClean;
    /**
     * Filled in onFinish in a fixed order, system cache, residual, APK, process, which the names
     * array and startClean both rely on.
     */
    private final ArrayList<ArrayList<JunkInfo>> junkLists = new ArrayList<>();
    private int foundCount = 0;
    /**
     * Running byte total of every item reported by onProgress; processes add 0.
     */
    private long foundSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storge);
        initToolbar("清理");
        tvJunk = findViewById(R.id.tv_junk);
        tvStatus = findViewById(R.id.tv_status);
        btnClean = findViewById(R.id.btn_clean);
        btnClean.setEnabled(false);
        btnClean.setOnClickListener(v -> startClean());
        scanTask = new ScanTask(this, this);
        scanTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the background thread; the task then reports through
        // onCancelled instead of onFinish.
        scanTask.cancel(true);
    }

    @Override
    public void onBegin() {
        tvStatus.setText("正在扫描…");
    }

    @Override
    public void onProgress(JunkInfo junkInfo) {
        foundCount++;
        foundSize += junkInfo.size;
        tvStatus.setText("正在扫描：" + junkInfo.name + "\n已发现" + foundCount + "项，共" + Formatter.formatFileSize(this, foundSize));
    }

    @Override
    public void onFinish(ArrayList<JunkInfo> systemCache, ArrayList<JunkInfo> residualData, ArrayList<JunkInfo> apkFile, ArrayList<JunkInfo> processCleanInfoes) {
        junkLists.add(systemCache);
        junkLists.add(residualData);
        junkLists.add(apkFile);
        junkLists.add(processCleanInfoes);
        String[] names = {"系统缓存", "残留文件", "安装包", "后台进程"};
        StringBuilder sb = new StringBuilder();
        // For each category the item sizes are summed, so two APKs of 1048576 and 524288 bytes
        // give 2 items and a size formatted from 1572864 bytes.
        for (int i = 0; i < names.length; i++) {
            long size = 0;
            for (JunkInfo junkInfo : junkLists.get(i)) {
                size += junkInfo.size;
            }
            sb.append(names[i]).append("：").append(junkLists.get(i).size()).append("项，").append(Formatter.formatFileSize(this, size)).append("\n");
        }
        // trim drops the newline left after the last category.
        tvJunk.setText(sb.toString().trim());
        tvStatus.setText("扫描完成");
        btnClean.setEnabled(true);
    }

    @Override
    public void onCancel() {
        tvStatus.setText("扫描已取消");
    }

    @Override
    public void onOverTime() {
        tvStatus.setText("扫描超时");
    }

    @Override
    public void startClean() {
        // Indices 0 to 2 hold file paths to delete; index 3 holds processes, whose path field is a
        // process name passed to killBackgroundProcesses instead.
        for (int i = 0; i < 3; i++) {
            for (JunkInfo junkInfo : junkLists.get(i)) {
                FileUtil.deleteTarget(junkInfo.path);
            }
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (JunkInfo junkInfo : junkLists.get(3)) {
            am.killBackgroundProcesses(junkInfo.path);
        }
        tvJunk.setText("");
        // The totals come from the scan's progress counting, not from what deletion removed.
        tvStatus.setText("已清理" + foundCount + "项，共" + Formatter.formatFileSize(this, foundSize));
        btnClean.setEnabled(false);
    }
}

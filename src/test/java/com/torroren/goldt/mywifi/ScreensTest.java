/*
 * Opens the enhance, hardware and storage-clean screens from the home screen with faked system
 * state, and checks what each one shows and does. Memory figures and running processes are set on
 * the shadow ActivityManager, and junk files are written under shadow external storage. The scan's
 * AsyncTask can be held back to test cancelling. Each test ends with TestSupport.destroyAll.
 */
package com.torroren.goldt.mywifi;

import static com.torroren.goldt.mywifi.TestSupport.text;
import static com.torroren.goldt.mywifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.torroren.goldt.mywifi.ui.activity.EnhanceActivity;
import com.torroren.goldt.mywifi.ui.activity.HardwareActivity;
import com.torroren.goldt.mywifi.ui.activity.MainActivity;
import com.torroren.goldt.mywifi.ui.activity.StorgeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.destroyAll();
    }

    private Intent clickOnHome(MainActivity home, int id) {
        home.findViewById(id).performClick();
        // Each call takes the next started intent, so consecutive clicks each get their own
        // intent.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Writes size zero bytes at path under external storage, creating parent folders, so a byte
     * count can be checked exactly.
     */
    private static File file(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
    }

    @Test
    public void enhanceRunsOnceAndHomeRemembersIt() {
        TestSupport.connectWifi("HomeNet", -50);
        MainActivity home = TestSupport.launch(MainActivity.class, null);
        EnhanceActivity enhance = TestSupport.launch(EnhanceActivity.class, clickOnHome(home, R.id.btn_enhance));
        View root = enhance.getWindow().getDecorView();
        assertEquals("HomeNet", text(root, R.id.tv_wifi_name));
        enhance.findViewById(R.id.btn_enhance).performClick();
        assertEquals("当前Wi-Fi已增强", text(root, R.id.tv_state));
        assertEquals(View.GONE, root.findViewById(R.id.btn_enhance).getVisibility());

        // Home learns of the enhancement asynchronously, so the button is clicked until its intent
        // carries hasEnhance as true.
        waitFor(() -> clickOnHome(home, R.id.btn_enhance).getBooleanExtra("hasEnhance", false));
        // A fresh EnhanceActivity must start in the enhanced state with its button hidden.
        View again = TestSupport.launch(EnhanceActivity.class, clickOnHome(home, R.id.btn_enhance)).getWindow().getDecorView();
        assertEquals("当前Wi-Fi已增强", text(again, R.id.tv_state));
        assertEquals(View.GONE, again.findViewById(R.id.btn_enhance).getVisibility());
    }

    @Test
    public void hardwareShowsTheSystemsFigures() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Shown as 1.00 GB and 4.00 GB, so the screen divides by 1,000,000,000 rather than by
        // 1024³, which would give 0.93.
        memoryInfo.availMem = 1_000_000_000L;
        memoryInfo.totalMem = 4_000_000_000L;
        activityManager().setMemoryInfo(memoryInfo);
        MainActivity home = TestSupport.launch(MainActivity.class, null);
        String shown = text(TestSupport.launch(HardwareActivity.class, clickOnHome(home, R.id.tv_youhua)).getWindow().getDecorView(), R.id.tv_hardware);
        assertTrue(shown, shown.contains(Build.MODEL));
        assertTrue(shown, shown.contains("CPU核心数：" + Runtime.getRuntime().availableProcessors()));
        assertTrue(shown, shown.contains("内存：1.00 GB 可用 / 4.00 GB 总共"));
    }

    @Test
    public void cleanScansTheFourKindsAndDeletesThem() throws IOException {
        File apk = file("Download/old.apk", 100);
        // Android/data/com.gone.app belongs to no installed package, so its 50 B counts as
        // residual; the folder itself is kept to check deletion.
        File residual = file("Android/data/com.gone.app/files/a.bin", 50).getParentFile().getParentFile();
        // The app's own cache folder, holding 30 B.
        File cache = file("Android/data/com.torroren.goldt.mywifi/cache/c.tmp", 30).getParentFile();
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo("com.torroren.goldt.mywifi", 1, null);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other.app", 2, null);
        // The app's own process is left out, so one background process is counted, with 0 B.
        activityManager().setProcesses(Arrays.asList(own, other));
        MainActivity home = TestSupport.launch(MainActivity.class, null);
        StorgeActivity storge = TestSupport.launch(StorgeActivity.class, clickOnHome(home, R.id.tv_qingli));
        View root = storge.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_status).equals("扫描完成"));
        // One item of each kind: 30 B cache, 50 B residual, 100 B installer and one process.
        assertEquals("系统缓存：1项，30 B\n残留文件：1项，50 B\n安装包：1项，100 B\n后台进程：1项，0 B", text(root, R.id.tv_junk));

        root.findViewById(R.id.btn_clean).performClick();
        assertFalse(apk.exists() || residual.exists() || cache.exists());
        // Cleaning kills the other app's background processes.
        assertEquals("com.other.app", activityManager().getBackgroundPackage());
    }

    @Test
    public void closingTheScreenCancelsTheScan() {
        List<Runnable> held = new ArrayList<>();
        // Collecting the runnables instead of running them keeps the scan from starting.
        ShadowPausedAsyncTask.overrideExecutor(held::add);      // the scan waits until the screen is closed
        ActivityController<StorgeActivity> controller = Robolectric.buildActivity(StorgeActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        controller.pause().stop().destroy();
        // The held scan runs only after destroy, so it sees the cancelled state and reports that.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("扫描已取消", text(root, R.id.tv_status));
    }
}

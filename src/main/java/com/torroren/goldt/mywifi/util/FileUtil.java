/*
 * Static file helpers. deleteTarget removes a file or a directory tree and falls back to a root
 * command for paths it cannot delete directly. getExtension takes the suffix after the last dot.
 * getApkInfo reads the package name and version from an APK archive through the app's
 * PackageManager.
 */
package com.torroren.goldt.mywifi.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torroren.goldt.mywifi.base.App;
import com.torroren.goldt.mywifi.bean.entity.ApkInfo;

import java.io.File;
import java.math.BigInteger;

public class FileUtil {

    private static final long ONE_KB = 1024;
    private static final BigInteger KB_BI = BigInteger.valueOf(ONE_KB);
    /**
     * Binary multiples: MB is 2^20, GB is 2^30 and TB is 2^40 bytes.
     */
    private static final BigInteger MB_BI = KB_BI.multiply(KB_BI);
    private static final BigInteger GB_BI = KB_BI.multiply(MB_BI);
    private static final BigInteger TB_BI = KB_BI.multiply(GB_BI);

    private static final String UNKNOWN = "unknown";
    private static final int BUFFER = 16384;

    private FileUtil() {
    }

    public static void deleteTarget(String path) {
        File f = new File(path);
        if (f.isFile() && f.canWrite()) {
            f.delete();
        } else if (f.isDirectory() && f.canRead() && f.canWrite()) {
            String[] children = f.list();
            if (children != null && children.length == 0) {
                f.delete();
                return;
            } else if (children != null && children.length > 0) {
                for (String aChildren : children) {
                    File child = new File(f.getAbsolutePath() + "/" + aChildren);
                    // Subdirectories recurse and plain files are deleted directly. Failed deletes
                    // are ignored, so the final delete of f also fails silently if anything was
                    // left behind.
                    if (child.isDirectory()) {
                        deleteTarget(child.getAbsolutePath());
                    } else if (child.isFile()) {
                        child.delete();
                    }
                }
            }
            if (f.exists()) {
                f.delete();
            }
        } else {
            // The root command is tried only when a plain delete returns false and Settings
            // reports root access.
            if (!f.delete() && Settings.rootAccess()) {
                RootCommands.deleteRootFileOrDir(f);
            }
        }
    }

    public static String getExtension(String name) {
        // "a.tar.gz" gives "gz", "README" gives "" and "name." gives "".
        return name.lastIndexOf(".") == -1 ? "" : name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    public static ApkInfo getApkInfo(String path) {
        ApkInfo apkInfo = new ApkInfo();
        final PackageManager pm = App.sContext.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            apkInfo.setPackageName(packageInfo.applicationInfo.packageName);
            apkInfo.setVersionName(packageInfo.versionName);
            apkInfo.setVersionCode(packageInfo.versionCode);
            return apkInfo;
        } else {
            // Null means the path could not be parsed as a package, so callers must check for it.
            return null;
        }
    }

}

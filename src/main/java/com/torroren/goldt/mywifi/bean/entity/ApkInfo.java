/*
 * Holds the package name and version read from an APK file; ScanTask labels found installers with
 * the package name and version name, and versionCode is stored alongside them.
 */
package com.torroren.goldt.mywifi.bean.entity;

public class ApkInfo {
    private String packageName;
    private String versionName;
    private int versionCode;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}

/*
 * Mutable holder for one running package as gathered by ProcessBooster: label, icon, pid, package
 * name and the process importance used to sort the list and pick kill candidates.
 */
package com.tortetro.mobilesdk.process;

import android.graphics.drawable.Drawable;

public final class RunningProcess {
    private Drawable icon = null; // 图标
    private String appName = ""; // 应用程序名称
    private int pid = 0; // 进程pid
    private String packageName = ""; // 应用进程的包名
    /**
     * No initializer, so it reads 0 until set; collectProcesses sets it from the process's
     * importance.
     */
    private int importance;

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final int getPid() {
        return pid;
    }

    public final void setPid(int pid) {
        this.pid = pid;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final int getImportance() {
        return importance;
    }

    public final void setImportance(int importance) {
        this.importance = importance;
    }

}

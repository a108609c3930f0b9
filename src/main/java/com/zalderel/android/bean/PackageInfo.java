package com.zalderel.android.bean;

import android.graphics.drawable.Drawable;

/**
 * 一个应用当天的使用情况：打开次数、使用时长(ms)、包名、名称、图标
 */
public class PackageInfo {
    private int mCount;
    private final long mUsedTime;
    private final String mPackageName;
    private final String mAppName;
    private final Drawable mAppIcon;

    public PackageInfo(int count, long usedTime, String packageName, String appName, Drawable appIcon) {
        this.mCount = count;
        this.mUsedTime = usedTime;
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.mAppIcon = appIcon;
    }

    public void addCount() {
        mCount++;
    }

    public long getmUsedTime() {
        return mUsedTime;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public String getmAppName() {
        return mAppName;
    }

    public Drawable getmAppIcon() {
        return mAppIcon;
    }
}

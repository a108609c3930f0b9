package com.zalderel.android.bean;

import android.graphics.drawable.Drawable;

/**
 * 一个已安装的应用
 */
public class AppBean {
    private final String name;
    private final Drawable icon;
    private final String packageName;

    public AppBean(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}

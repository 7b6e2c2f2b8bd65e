/*
 * Holds one house ad as the ad row shows it: a title, an icon drawable, and the package name that
 * a click reports.
 */
package com.privenex.selfcamerashot.ad;

import android.graphics.drawable.Drawable;

public class AdInfo {
    private String mTitle;
    private Drawable mIcon;
    private String mPackageName;

    public AdInfo(String title, Drawable icon, String packageName) {
        mTitle = title;
        mIcon = icon;
        mPackageName = packageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getPackageName() {
        return mPackageName;
    }
}

/*
 * Plain holder of a package name, an int icon and a title, read back through getters.
 */
package com.privenex.selfcamerashot.ad;

public class AppInfo {
    private String mPackageName;
    private int mIcon;
    private String mTitle;

    public AppInfo(String packageName, int icon, String title, String description) {
        mPackageName = packageName;
        mIcon = icon;
        mTitle = title;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }
}

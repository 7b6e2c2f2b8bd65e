// Stand-in for the maker's helper library: a small working replacement that asks the PackageManager.
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {
    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Keeps an in-memory set of promoted apps keyed by package name and hands out random ones as house
 * ads. load() rebuilds the set from a fixed list gated by Android version. It then drops this
 * app's own package, installed packages and any package whose visited flag is stored in the
 * "adHousePrefs" preferences. getAds() turns up to the requested number of distinct apps into
 * AdInfo objects with icons. onAdClicked() stores the visited flag, removes the app and opens its
 * store page, so that app is not offered again in this set or after later loads.
 */
package com.privenex.selfcamerashot.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.privenex.selfcamerashot.App;
import com.privenex.selfcamerashot.R;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.IndexedHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdHouse{
    public static String TAG = AdHouse.class.getSimpleName();
    public static String SHARED_PREFERENCES_NAME = "adHousePrefs";
    public static String KEY_AD_VISITED = "prefAdVisited";

    /**
     * Seeded from System.nanoTime(), so the sequence differs between instances.
     */
    private Random mRandomGenerator = new Random(System.nanoTime());
    private Context mContext;
    private IndexedHashMap<String, AppInfo> mApps;

    protected SharedPreferences mSharedPrefs;
    protected SharedPreferences.Editor mPrefsEditor;


    public AdHouse(){
        mContext = App.getContext();
        mApps = new IndexedHashMap<>();

        mSharedPrefs = mContext.getSharedPreferences(AdHouse.SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
        mPrefsEditor = mSharedPrefs.edit();
    }

    public void load(){

        // advance the random generator by a random number of steps
        int delay = 7+ mRandomGenerator.nextInt(17);

        // delay lies in 7..23 because nextInt(17) returns 0..16. For example, a draw of 5 discards
        // 12 values.
        for(int i=0;i<delay;i++){
            mRandomGenerator.nextInt(1000);
        }

        // loadApps() clears the map first, so calling load() again rebuilds the set instead of
        // adding to it.
        loadApps();


    }

    /**
     * False before load() and also when every candidate was filtered out as own, installed or
     * visited.
     */
    public boolean isLoaded(){
        return !mApps.isEmpty();
    }

    /**
     * The flag is committed before the entry is removed from mApps. The removal keeps the app out
     * of later getAds calls now, and the stored flag filters it out on the next loadApps().
     */
    public void onAdClicked(String pkg){
        setAdVisited(pkg, true);
        mApps.remove(pkg);
        MarketHelper.showProductPage(mContext, pkg);
    }

    /**
     * Draws without repeats from a copy of the values, removing each picked entry from the copy so
     * mApps is untouched. Example: count 3 with 5 apps gives adCount 3, and the indexes are drawn
     * with bounds 5, then 4, then 3. A count at or above the size returns every app in random
     * order. A count of 0, or an empty set, returns an empty list.
     */
    public List<AdInfo> getAds(int count){
        List<AdInfo> adInfos = new ArrayList<>();
        int adCount = Math.min(count, mApps.size());
        List<AppInfo> appInfos = new ArrayList<>(mApps.values());
        for(int i=0; i<adCount; i++) {
            int appIndex = App.randomInt(appInfos.size());
            AppInfo app = appInfos.get(appIndex);
            // The drawable is loaded from the stored resource id on every call, so each AdInfo
            // gets its own Drawable from ContextCompat.
            Drawable icon = ContextCompat.getDrawable(mContext, app.getIcon());
            AdInfo ad = new AdInfo(app.getTitle(), icon, app.getPackageName());
            adInfos.add(ad);

            appInfos.remove(appIndex);
        }
        return adInfos;
    }


    public boolean getAdVisited(String packageName){
        // The key is "prefAdVisited:" plus the package, for example
        // "prefAdVisited:com.privenex.killall". Unknown packages read as not visited.
        return ( mSharedPrefs.getBoolean(KEY_AD_VISITED + ":" + packageName, false));
    }
    /**
     * Uses the single editor created in the constructor. commit() writes synchronously, so the
     * flag is on disk before onAdClicked goes on.
     */
    public void setAdVisited(String packageName, boolean visited){
        mPrefsEditor.putBoolean(KEY_AD_VISITED + ":" + packageName, visited);
        mPrefsEditor.commit();
    }
    /**
     * Candidates are grouped by API level: the first six need KitKat or later, the next four are
     * always added, two need O and six need N. Because entries are keyed by package name, adding
     * the same package twice would keep only the later AppInfo.
     */
    private void loadApps(){
        mApps.clear();


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            AppInfo app = new AppInfo("com.privenex.cachebooster2", R.drawable.ic_app_freecache, "Cache Cleaner", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.killall", R.drawable.ic_app_killapps, "Task Killer", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.hibernator", R.drawable.ic_app_hibernator, "Hibernator",  "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.rambooster2", R.drawable.ic_app_freeram, "Ram Cleaner", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.junkcleaner", R.drawable.ic_app_freejunk, "Junk Cleaner", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.newcleaner", R.drawable.ic_app_newcleaner, "New Cleaner", "");
            mApps.put(app.getPackageName(), app);
        }

        AppInfo app = new AppInfo("com.privenex.cursorcontrol", R.drawable.ic_app_cursorcontrol, "Cursor Control", "");
        mApps.put(app.getPackageName(), app);

        app = new AppInfo("com.privenex.erado", R.drawable.ic_app_eradoo, "Anti theft", "");
        mApps.put(app.getPackageName(), app);

        app = new AppInfo("com.privenex.lockeye2", R.drawable.ic_app_lockeye, mContext.getResources().getString(R.string.devApps_lockeye_title), mContext.getResources().getString(R.string.devApps_lockeye_description));
        mApps.put(app.getPackageName(), app);

        app = new AppInfo("com.privenex.top100jokes", R.drawable.ic_app_top100jokes, mContext.getResources().getString(R.string.devApps_top100jokes_title), mContext.getResources().getString(R.string.devApps_top100jokes_description));
        mApps.put(app.getPackageName(), app);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app = new AppInfo("com.privenex.fingerprintscroll2", R.drawable.ic_app_fingerprintscroll, "Fingerprint Scroll", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.fingerprintpager", R.drawable.ic_app_fingerprintpager, "Pager", "");
            mApps.put(app.getPackageName(), app);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            app = new AppInfo("com.privenex.autoscroll2", R.drawable.ic_app_automaticscroll, mContext.getResources().getString(R.string.devApps_automaticscroll_title), mContext.getResources().getString(R.string.devApps_automaticscroll_description));
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.kineticscroll", R.drawable.ic_app_kineticscroll, "Kinetic Scroll", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.vkscroll", R.drawable.ic_app_volkeyscroll, "Volkey Scroll", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.volkeypager", R.drawable.ic_app_volkeypager, "Volkey Pager", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.autopager", R.drawable.ic_app_autopager, "Auto Pager", "");
            mApps.put(app.getPackageName(), app);

            app = new AppInfo("com.privenex.autoscroller", R.drawable.ic_app_autoscroller, "Auto Scroller", "");
            mApps.put(app.getPackageName(), app);
        }




        // remove this app, installed apps and already visited ads
        Iterator<Map.Entry<String,AppInfo>> iter = mApps.entrySet().iterator();
        // Entries are dropped with iter.remove() while walking the entry set, rather than by
        // calling mApps.remove inside the loop.
        while (iter.hasNext()) {
            Map.Entry<String,AppInfo> entry = iter.next();
            AppInfo appInfo = entry.getValue();
            // Each candidate costs one installed-package check and one preference read. The
            // comparison with mContext.getPackageName() keeps the running app from advertising
            // itself.
            if(appInfo.getPackageName().equals(mContext.getPackageName()) || PackageHelper.isPackageInstalled(mContext, appInfo.getPackageName())
            || getAdVisited(appInfo.getPackageName())){
                iter.remove();
            }

        }
    }

}

/*
 * Wraps an AdsClient, built from the application context, an API key and a provider factory, and
 * drives its loading. load() registers a listener, sets the client up with the held activity and
 * loads providers; when the client reports onClientReady, the listener asks for ads with an empty
 * placement map. The factory builds a provider only for the type equal to STARTAPP_KEY, passing it
 * the app id, and asks it for 10 ads. release() removes the listener and releases the client. The
 * header-ad and menu-expanded flags are only stored and returned here.
 */
package com.privenex.selfcamerashot.ad;

import android.app.Activity;
import android.content.Context;

import com.privenex.selfcamerashot.FlavorConstants;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsProviderFactory;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdHelper {
    public static String TAG = AdHelper.class.getSimpleName();
    private Context mContext;
    private boolean mHideHeaderAd,mMenuAdExpanded;


    private static String API_KEY = "d374c04ba2dbe88664c4dd54435ba3e69eecb68a9e5ca63680cb4670490a";

    private static String STARTAPP_KEY = "8375916e2d9c6007ead1b199cc75aa807a81ea34a6ee4c810da93cef160e";
    private static String STARTAPP_APP_ID = FlavorConstants.ADS_STARTAPP_APP_ID;

    private static String ADMOB_KEY = "0cdcb02d86f0ccfd0adf0db29a75fa169655ed5eb9fe2a2e1faafa3b209f";
    private static String ADMOB_PLACEMENT_VIEWPORT_1 = "ca-app-pub-0000000000000000/0000000000";
    private static String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static String ADMOB_TEST_APP_ID = "ca-app-pub-3940256099942544/3986624511";

    private AdsClient mAdClient;

    private WeakReference<Activity> mActivityPtr;

    /**
     * The activity is held through a WeakReference while the application context is kept directly,
     * so the helper does not keep the activity alive. mAdProviderFactory is already set when the
     * client is built, because field initializers run before the constructor body.
     */
    public AdHelper(Activity activity){
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();


        mAdClient = new AdsClient(mContext, API_KEY, mAdProviderFactory);

        mHideHeaderAd = false;
        mMenuAdExpanded = false;

    }

    public void setHideHeaderAd(boolean hide){
        mHideHeaderAd = hide;
    }
    public boolean getHideHeaderAd(){
        return mHideHeaderAd;
    }

    public void setMenuAdExpanded(boolean menuAdExpanded){
        mMenuAdExpanded = menuAdExpanded;
    }
    public boolean getMenuAdExpanded(){
        return mMenuAdExpanded;
    }

    public AdsClient client(){
        return mAdClient;
    }

    /**
     * The listener is added before setup and loadProviders, so it is in place for any callback
     * those calls trigger. mActivityPtr.get() returns null if the activity has been collected, and
     * setup then receives null.
     */
    public void load(){

        LogHelper.log(TAG, "mAdClient.isOnline() "+mAdClient.isOnline());

        mAdClient.addListener(mAdClientListener);
        mAdClient.setup(mActivityPtr.get());
        mAdClient.loadProviders();
    }

    /**
     * Undoes load() by removing the same listener instance before releasing the client.
     */
    public void release(){
        if(null != mAdClient) {
            mAdClient.removeListener(mAdClientListener);
            mAdClient.release();
        }
    }



    AdsClient.Listener mAdClientListener = new AdsClient.Listener() {
        @Override
        public void onAdsReady(List<AdResource> adResources) {

        }

        @Override
        public void onClientReady() {
            LogHelper.log(TAG, "onClientReady");
            // This is the only path in this class that requests ads, so ads are asked for only
            // after the client reports ready.
            loadAdsForPhotoModule();
        }

    };

    /**
     * Returns null for any provider type other than STARTAPP_KEY. An exception while building the
     * StartApp provider is logged and also yields null.
     */
    AdsProviderFactory mAdProviderFactory = new AdsProviderFactory() {

        @Override
        public AdProvider createAdProvider(String providerType) {
            AdProvider provider = null;

            try {
                Map<String, String> params = new HashMap<String, String>();
                if(providerType.equals(STARTAPP_KEY)) {
                    params.put(StartappProvider.PARAM_APP_ID, STARTAPP_APP_ID);
                    provider = new StartappProvider(mActivityPtr.get(), STARTAPP_KEY, params);
                }
            }catch(Exception e){LogHelper.logx(e);}

            // The ad count is set only on a provider that was actually built, so a null result
            // skips it.
            if(null != provider)
                provider.setRequestedAdsCount(10);

            return provider;
        }
    };

    /**
     * The map is empty, so loadAds receives no placements from this call.
     */
    public void loadAdsForPhotoModule(){

        LinkedHashMap<String,String> adPlacements = new LinkedHashMap<String,String>();
        mAdClient.loadAds(adPlacements);
    }

}

// Stand-in for the maker's ads client and its ad server, no ad network: the server lists the
// provider types a test's serve call gives, and no provider has ads.
package com.privenex.tafad.client;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.providers.AdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdsClient {
    public interface Listener {
        void onAdsReady(List<AdResource> adResources);
        void onClientReady();
    }

    private static final Map<String, String[]> sServerProviders = new HashMap<>();

    private Context mContext;
    private String mApiKey;
    private AdsProviderFactory mFactory;
    private List<Listener> mListeners = new ArrayList<>();
    private List<AdProvider> mProviders = new ArrayList<>();
    private LinkedHashMap<String, String> mPlacements;

    public AdsClient(Context context, String apiKey, AdsProviderFactory factory) {
        mContext = context;
        mApiKey = apiKey;
        mFactory = factory;
    }

    public static void serve(String apiKey, String... providerTypes) {
        sServerProviders.put(apiKey, providerTypes);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return null != cm.getActiveNetwork();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setup(Activity activity) {
    }

    public void loadProviders() {
        for (String type : sServerProviders.getOrDefault(mApiKey, new String[0])) {
            AdProvider provider = mFactory.createAdProvider(type);
            if (null != provider) mProviders.add(provider);
        }
        for (Listener listener : mListeners) {
            listener.onClientReady();
        }
    }

    public void loadAds(LinkedHashMap<String, String> placements) {
        mPlacements = placements;
        for (Listener listener : mListeners) {
            listener.onAdsReady(new ArrayList<AdResource>());
        }
    }

    public void release() {
        mProviders.clear();
        mListeners.clear();
    }

    public List<AdProvider> getProviders() {
        return mProviders;
    }

    public LinkedHashMap<String, String> getPlacements() {
        return mPlacements;
    }
}

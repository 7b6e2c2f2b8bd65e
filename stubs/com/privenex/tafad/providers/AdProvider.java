// Stand-in for the maker's ads client: the base of the ad providers, which serve no ads here.
package com.privenex.tafad.providers;

import android.content.Context;

import java.util.Map;

public class AdProvider {
    private Map<String, String> mParams;
    private int mRequestedAdsCount;

    public AdProvider(Context context, String type, Map<String, String> params) {
        mParams = params;
    }

    public void setRequestedAdsCount(int count) {
        mRequestedAdsCount = count;
    }

    public int getRequestedAdsCount() {
        return mRequestedAdsCount;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}

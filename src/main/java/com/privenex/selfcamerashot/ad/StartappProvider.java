/*
 * Ad provider that only hands its activity, key and params to AdProvider; PARAM_APP_ID is the
 * params key for the app id.
 */
package com.privenex.selfcamerashot.ad;

import android.app.Activity;

import com.privenex.tafad.providers.AdProvider;

import java.util.Map;

public class StartappProvider extends AdProvider {
    public static final String PARAM_APP_ID = "appId";

    public StartappProvider(Activity activity, String key, Map<String, String> params) {
        super(activity, key, params);
    }
}

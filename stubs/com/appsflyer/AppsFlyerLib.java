// Stand-in for the AppsFlyer SDK: answers conversionData, with no server.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    public static Map<String, String> conversionData = Collections.singletonMap("af_status", "Organic");
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final String uid = UUID.randomUUID().toString();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener) {
        this.listener = listener;
    }

    public void startTracking(Application application) {
        // With null data the listener is never called, unlike the SDK, which asks its servers.
        if (conversionData != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInstallConversionDataLoaded(conversionData));
        }
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}

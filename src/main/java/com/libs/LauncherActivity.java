/*
 * Shows a centred spinner while waiting for install attribution data, then opens the trusted web
 * activity launcher with the manifest's default URL plus attribution query parameters. onCreate
 * reads the URL, builds the spinner, registers the attribution listener, starts tracking and posts
 * a five-second fallback. The listener's conversion and failure callbacks and the fallback all
 * call onMediaSource, where the static canLaunch flag lets only the first caller start the web
 * activity.
 */
package com.libs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import java.util.Map;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Filled by onCreate before any launch path can run; empty when the metadata is absent.
     */
    private String mDefaultUrl;
    /**
     * Static, so only the first source launches; onCreate sets it again for each new start.
     */
    private static boolean canLaunch = true;

    /**
     * An empty URI starts the activity with no data set on the intent.
     */
    private void startPwa(String dataUri) {
        Intent intent = new Intent(this, android.support.customtabs.trusted.LauncherActivity.class);
        if (!dataUri.isEmpty()) {
            intent.setData(Uri.parse(dataUri));
        }

        startActivity(intent);
    }

    /**
     * Each non-empty value is appended as key=value followed by an ampersand.
     */
    private void onMediaSource(String mediaSource) {
        if (canLaunch) {
            canLaunch = false;
            String AppsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
            String AdvertisingId = AppsFlyerProperties.getInstance().getString("advertiserId");

            StringBuilder stringBuilder = new StringBuilder(mDefaultUrl);
            stringBuilder.append("?");

            if (!mediaSource.isEmpty()) {
                // Only the media source goes through Uri.encode; the two IDs are appended as they
                // are.
                stringBuilder.append("media_source=").append(Uri.encode(mediaSource)).append("&");
            }

            if (!AppsFlyerUID.isEmpty()) {
                stringBuilder.append("appsflyer_device_id=").append(AppsFlyerUID).append("&");
            }

            if (AdvertisingId != null && !AdvertisingId.isEmpty()) {
                stringBuilder.append("advertising_id=").append(AdvertisingId).append("&");
            }

            // The last character is always the question mark or a trailing ampersand, so
            // "base?media_source=a&" becomes "base?media_source=a" and "base?" becomes "base";
            // with an empty base URL the result is empty.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);

            startPwa(stringBuilder.toString());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation, because a previous instance may have left the shared flag false.
        canLaunch = true;

        mDefaultUrl = parseMetadata();

        FrameLayout container = new FrameLayout(this);
        ProgressBar progressBar = new ProgressBar(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );

        container.addView(progressBar, layoutParams);

        setContentView(container);

        // Conversion data uses media_source first, then af_status, then an empty source;
        // conversion and attribution failures also pass an empty source.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY",
        new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                if (conversionData.containsKey("media_source")) {
                    onMediaSource(conversionData.get("media_source"));
                } else if (conversionData.containsKey("af_status")) {
                    onMediaSource(conversionData.get("af_status"));
                } else {
                    onMediaSource("");
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                onMediaSource("");
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // No resolution needed.
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                onMediaSource("");
            }
        });
        AppsFlyerLib.getInstance().startTracking(getApplication());

        // After 5000 ms this launches with an empty media source unless a callback already
        // launched, in which case canLaunch is false and the call does nothing.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                onMediaSource("");
            }
        }, 5000);
    }

    /**
     * Yields an empty string when the component lookup fails, the metadata bundle is null or the
     * key is missing.
     */
    private String parseMetadata() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(
                new ComponentName(this, getClass()), PackageManager.GET_META_DATA);

            Bundle metaData = info.metaData;
            if (metaData == null) {
                return "";
            }

            return metaData.getString("android.support.customtabs.trusted.DEFAULT_URL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

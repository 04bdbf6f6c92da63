/*
 * Robolectric tests pin the URL that com.libs.LauncherActivity starts, setting the AppsFlyerLib
 * stub's static conversionData and the advertiserId property as inputs. open sets the answer,
 * builds the activity and reads back what it started; opened turns the next started intent into a
 * URI string. The expected query takes media_source from media_source or else af_status, always
 * has the device id, and has advertising_id only when set.
 */
package com.libs;

import static android.os.Looper.getMainLooper;
import static java.util.Collections.singletonMap;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static final String URL = "https://example.com/?";
    private static final String LAUNCHER = "#Intent;component=com.libs/android.support.customtabs.trusted.LauncherActivity;end";
    /**
     * The stub returns one random id per instance, so this matches the id the activity reads.
     */
    private final String device = "appsflyer_device_id=" + AppsFlyerLib.getInstance().getAppsFlyerUID(null);
    private LauncherActivity activity;

    @Before
    public void reset() {
        // The properties object is a shared singleton, so the id is cleared before each test and
        // between cases.
        AppsFlyerProperties.getInstance().set("advertiserId", null);
    }

    private String open(Map<String, String> data) {
        // The stub reads this static field when startTracking runs, so it is set before the
        // activity is built.
        AppsFlyerLib.conversionData = data;
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return opened();
    }

    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Taking the intent dequeues it, so a later call gives null unless something new started.
        return intent == null ? null : intent.toUri(0);
    }

    @Test
    public void opensWithMediaSourceOrElseAfStatus() {
        AppsFlyerProperties.getInstance().set("advertiserId", "ad-1");
        Map<String, String> data = new HashMap<>(singletonMap("media_source", "fb"));
        data.put("af_status", "Non-organic");
        // With both keys, media_source wins and advertising_id follows the device id.
        assertEquals(URL + "media_source=fb&" + device + "&advertising_id=ad-1" + LAUNCHER, open(data));
        reset();
        // With no media_source, the af_status value becomes media_source.
        assertEquals(URL + "media_source=Organic&" + device + LAUNCHER, open(singletonMap("af_status", "Organic")));
        reset();
        assertEquals(URL + device + LAUNCHER, open(singletonMap("other", "x")));
    }

    @Test
    public void withNoAnswerOpensAtFiveSecondsAndOnlyOnce() {
        long start = SystemClock.uptimeMillis();
        // With null data the stub posts nothing, so nothing opens during setup.
        assertNull(open(null));
        // Idling to 4999 ms after start leaves the fallback unfired; one more millisecond reaches
        // 5000.
        shadowOf(getMainLooper()).idleFor(start + 4999 - SystemClock.uptimeMillis(), MILLISECONDS);
        assertNull(opened());
        shadowOf(getMainLooper()).idleFor(1, MILLISECONDS);
        assertEquals(URL + device + LAUNCHER, opened());
        // A fresh activity that gets an answer opens at once, and the extra 5000 ms then starts
        // nothing more.
        assertEquals(URL + "media_source=fb&" + device + LAUNCHER, open(singletonMap("media_source", "fb")));
        shadowOf(getMainLooper()).idleFor(5000, MILLISECONDS);
        assertNull(opened());
    }
}

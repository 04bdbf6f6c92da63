/*
 * Prints rather than asserts the launch chain. It builds LauncherActivity, prints the content
 * view's first child and what it holds, then runs the main looper one task at a time until
 * something is started. It then builds the started component's class with that intent and prints
 * what it starts in turn.
 */
package com.libs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(container + " holds " + container.getChildAt(0));
        // Peeking leaves the intent queued for the read below; if nothing is ever started, this
        // loop never ends.
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            shadowOf(getMainLooper()).runToNextTask();
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("opens " + opened.toUri(0));
        // The component class must be on the test classpath, here the stub launcher.
        Class<?> next = Class.forName(opened.getComponent().getClassName());
        activity = Robolectric.buildActivity(next.asSubclass(Activity.class), opened).setup().get();
        System.out.println("which starts " + shadowOf(activity).getNextStartedActivity().toUri(0));
    }
}

package com.mivadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app as a phone would and prints the URL that the player loaded.
 * mvn -q test -Dtest=Launch -DconfigUrl=http://127.0.0.1:8000/h5json.php
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Does the device's part (OpenGL ES 2.0), then launches MainActivity with the given config URL. */
    static ActivityController<MainActivity> launch(String configUrl) {
        // Runs on the main thread under Robolectric, so every wait below is done by idling the
        // main looper by hand.
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // The major version sits in the upper 16 bits and the minor in the lower, so 0x20000 is
        // 2.0. Anything lower makes MainActivity show its "does not support OpenGL ES 2.0" toast
        // and skip the fetch.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Intent intent = new Intent(app, MainActivity.class).putExtra("configUrl", configUrl);
        // setup() takes the activity through create, start and resume before returning.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the config fetched on the worker thread has loaded the page or shown a toast. */
    static void waitForConfig(MainActivity activity) throws InterruptedException {
        // Gives up after 1500 rounds of 10 ms, about 15 s. A toast already shown before this call
        // ends the wait at once.
        for (int i = 0; i < 1500 && loadedUrl(activity) == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            // Results posted from the worker thread run only when the main looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The URL that the player shows, or null while the screen is not the player's. */
    static String loadedUrl(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() == 0) {
            return null;
        }
        // Expects the player's root layout as the first child of content, with the URL's TextView
        // as its first child. Any other view here throws ClassCastException.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void start() throws InterruptedException {
        // Null when -DconfigUrl is not given on the command line.
        MainActivity activity = launch(System.getProperty("configUrl")).get();
        waitForConfig(activity);
        // Prints null if the wait timed out without a page.
        System.out.println("Player loaded: " + loadedUrl(activity));
    }
}

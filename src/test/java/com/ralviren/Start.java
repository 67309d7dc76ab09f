package com.ralviren;

import android.app.Activity;

import com.belderia.BeldeRiaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The apps' starts (see README): each starts the server, launches the app's launcher activity as
 * Android would, and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void devicesownerscommunity() throws Exception {
        Screens.phone("5f2c9a01d3b7e864");
        print(Screens.startDevicesownerscommunity());
    }

    @Test
    @Config(application = BeldeRiaApplication.class)
    public void belderia() throws Exception {
        Screens.phone("5f2c9a01d3b7e864");
        print(Screens.startBeldeRia());
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : Screens.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}

package com.ralviren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belderia.BeldeRiaApplication;
import com.belderia.BeldeRiaFragmentActivity;
import com.belderia.BeldeRiaStartActivity;
import com.ralviren.devicesownerscommunity.DevicesownerscommunityFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        Activity activity = Robolectric.setupActivity(DevicesownerscommunityFragmentActivity.class);
        Screens.waitFor(() -> activity.findViewById(R.id.menu_list) != null);
        print(activity);
    }

    @Test
    @Config(application = BeldeRiaApplication.class)
    public void belderia() throws Exception {
        Screens.phone("5f2c9a01d3b7e864");
        Activity start = Robolectric.setupActivity(BeldeRiaStartActivity.class);
        Screens.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent menu = shadowOf(start).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(BeldeRiaFragmentActivity.class, menu).setup().get();
        Screens.waitFor(() -> activity.findViewById(R.id.menu_list) != null);
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : Screens.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}

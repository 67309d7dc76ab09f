/*
 * Test helpers that set up the emulated phone, launch the apps' activities and read what their
 * screens show. phone must run before an activity starts, so that the Android id and permissions
 * exist when registration reads them. Server replies arrive on the main looper, so nearly every
 * helper that sets work going ends with waitFor, which advances that looper in small steps. texts
 * walks a view tree depth-first, giving strings that tests compare with expected lists, and post
 * reaches the server over HTTP as another phone would, without going through the app.
 */
package com.ralviren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belderia.BeldeRiaFragmentActivity;
import com.belderia.BeldeRiaStartActivity;
import com.ralviren.devicesownerscommunity.DevicesownerscommunityFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the tests and the starts: the phone as its user has set it up, the server, the screen.
 */
public class Screens {

    /**
     * Starts the server, grants the manifest's permissions and gives the phone its Android id.
     */
    public static ApiServer phone(String androidId) throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        // Granted in code, so features gated on these permissions work under Robolectric.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
        // DeviceInfoSingleton.register reads this value as the device id it compares and sends.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return ApiServer.running();
    }

    /**
     * Launches BeldeRia as Android would: its launcher activity, then the menu activity it starts.
     */
    public static Activity startBeldeRia() throws InterruptedException {
        Activity start = Robolectric.setupActivity(BeldeRiaStartActivity.class);
        // The launcher may start the menu only after its own work is done, so the test waits for
        // an intent to be queued; peek leaves it for getNextStartedActivity to take.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent menu = shadowOf(start).getNextStartedActivity();
        assertEquals(BeldeRiaFragmentActivity.class.getName(), menu.getComponent().getClassName());
        // The menu activity is built from the captured intent so that any extras the launcher put
        // in it reach the menu.
        return showsMenu(Robolectric.buildActivity(BeldeRiaFragmentActivity.class, menu).setup().get());
    }

    public static Activity startDevicesownerscommunity() throws InterruptedException {
        return showsMenu(Robolectric.setupActivity(DevicesownerscommunityFragmentActivity.class));
    }

    private static Activity showsMenu(Activity activity) throws InterruptedException {
        // The menu list exists only once the menu has been inflated.
        waitFor(() -> activity.findViewById(R.id.menu_list) != null);
        return activity;
    }

    public static void openMenuRow(Activity activity, int position) throws InterruptedException {
        // A row's view holder exists only once the adapter has that row and the list is laid out,
        // so clicking sooner would find no holder.
        waitFor(() -> activity.findViewById(R.id.menu_list) != null
                && ((RecyclerView) activity.findViewById(R.id.menu_list)).findViewHolderForAdapterPosition(position) != null);
        RecyclerView menu = activity.findViewById(R.id.menu_list);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A condition that is already true still idles the looper once, so work posted by the
        // click runs before returning.
        waitFor(() -> true);
    }

    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * Runs the main looper, where the server's replies arrive, until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // The condition is checked after idling, never before, so even a true condition costs
            // one 20 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives threads outside the looper, such as HTTP calls, time to answer
            // before the next step.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible adds nothing, nor do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped so that blank fields add no "" entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The rows of a list, each as its texts joined by spaces.
     */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView with no view to reuse builds each row afresh, so rows off screen are included
        // too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> items(PopupMenu popup) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            items.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return items;
    }

    /**
     * Taps the popup menu's item of that title.
     */
    public static void pick(PopupMenu popup, String title) throws InterruptedException {
        // Calls the listener directly instead of clicking; a title not in the menu gives indexOf
        // -1.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(items(popup).indexOf(title)));
        waitFor(() -> true);
    }

    /**
     * Sends one form POST to the server as another phone would, and gives the reply.
     */
    public static String post(String... keysAndValues) throws IOException {
        // Arguments come in key and value pairs, and the first pair names the method with an empty
        // value: post("Register", "", "device_id", "x") sends
        // "site_key=ralviren&lang=en&Register=&device_id=x"; an odd count fails at keysAndValues[i
        // + 1].
        StringBuilder body = new StringBuilder("site_key=ralviren&lang=en");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append('&').append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + ApiServer.DEFAULT_PORT + "/").openConnection();
        // Turning on output makes the connection send a POST with the body below.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the reply completes the request; an error status from the server throws
        // IOException here.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

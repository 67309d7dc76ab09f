package com.ralviren.brucha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belderia.BeldeRiaApplication;
import com.ralviren.R;
import com.ralviren.Screens;
import com.ralviren.brucha.fragments.ChatFragment;
import com.ralviren.brucha.fragments.ImChatFragment;
import com.ralviren.brucha.registration.DeviceInfoSingleton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import stubs.ApiServer;

/**
 * The library's shared screens, from BeldeRia's menu (Chat is its row 2, Market its row 3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeldeRiaApplication.class)
public class SharedScreensTest {

    private ApiServer server;
    private Activity activity;
    private String me;
    private String yara;

    @Before
    public void start() throws Exception {
        server = Screens.phone("5ba7ed0000000001");
        activity = Screens.startBeldeRia();
        me = DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        yara = new JSONObject(Screens.post("Register", "", "device_id", "yara-1", "manufacturer", "Yonder", "model", "Y1",
                "username", "Yara")).getString("user_id");
        Screens.post("SendMessage", "", "user_id", yara, "to_user_id", me, "message", "Hi there");
    }

    private ListView shownList(int id) throws Exception {
        Screens.waitFor(() -> Screens.shown(activity).getView() != null);
        return Screens.shown(activity).getView().findViewById(id);
    }

    private static String last(List<String> rows) {
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
    }

    private ListView openChatWithYara() throws Exception {
        Screens.openMenuRow(activity, 2);
        ListView users = shownList(R.id.device_list);
        Screens.waitFor(() -> Screens.rows(users).contains("Yara"));
        shadowOf(users).performItemClick(Screens.rows(users).indexOf("Yara"));
        Screens.waitFor(() -> Screens.shown(activity) instanceof ChatFragment);
        return shownList(R.id.messages);
    }

    @Test
    public void chatRowListsThePeopleOneHasExchangedMessagesWith() throws Exception {
        Screens.openMenuRow(activity, 2);
        assertTrue(Screens.shown(activity) instanceof ImChatFragment);
        ListView users = shownList(R.id.device_list);
        Screens.waitFor(() -> users.getAdapter() != null);
        assertEquals(List.of("Yara"), Screens.rows(users));
        assertEquals(View.GONE, Screens.shown(activity).getView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void chatLoadsTheConversationAndSendsATypedMessage() throws Exception {
        ListView messages = openChatWithYara();
        assertEquals("Yara", ((EditText) activity.findViewById(R.id.title)).getText().toString());
        Screens.waitFor(() -> last(Screens.rows(messages)).equals("Yara: Hi there"));

        ((EditText) activity.findViewById(R.id.message_edit)).setText("Hello Yara");
        activity.findViewById(R.id.send_button).performClick();
        Screens.waitFor(() -> last(Screens.rows(messages)).equals(me + ": Hello Yara"));
        Map<String, String> sent = server.messages.get(server.messages.size() - 1);
        assertEquals(Map.of("from_user_id", me, "to_user_id", yara, "message", "Hello Yara"), sent);
    }

    @Test
    public void marketRowOpensTheStorePage() throws Exception {
        Screens.openMenuRow(activity, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.ralviren", intent.getDataString());
    }
}

package com.ralviren.devicesownerscommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.ralviren.R;
import com.ralviren.Screens;
import com.ralviren.brucha.database.GlobalData;
import com.ralviren.brucha.fragments.ChatFragment;
import com.ralviren.brucha.registration.DeviceInfoSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.ApiServer;

/**
 * Devicesownerscommunity's jobs, from its launcher activity, against the server's replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesownerscommunityTest {

    private static final String ANDROID_ID = "d0c5000000000001";
    private ApiServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = Screens.phone(ANDROID_ID);
        activity = Screens.startDevicesownerscommunity();
    }

    private void openMenuRow(int position) throws Exception {
        Screens.openMenuRow(activity, position);
    }

    private Fragment shown() {
        return Screens.shown(activity);
    }

    /**
     * Waits for the list of the shown screen, and gives the texts of its rows.
     */
    private List<String> listRows() throws Exception {
        Screens.waitFor(() -> shown().getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        return Screens.rows(shown().getView().findViewById(R.id.device_list));
    }

    private static void registerPhones() throws Exception {
        Screens.post("Register", "", "device_id", "acme-1", "manufacturer", "Acme", "model", "X1", "username", "Olga",
                "gender", "1", "age", "31", "country", "Norway", "city", "Bergen", "language", "Norwegian", "stream", "1");
        Screens.post("Register", "", "device_id", "acme-2", "manufacturer", "Acme", "model", "X1", "username", "Piet");
        Screens.post("Register", "", "device_id", "acme-3", "manufacturer", "Acme", "model", "X2", "username", "Rui");
        Screens.post("Register", "", "device_id", "bolt-1", "manufacturer", "Bolt", "model", "B7", "username", "Sven");
    }

    @Test
    public void startRegistersTheDeviceAndShowsTheMenuWithIcons() {
        RecyclerView menu = activity.findViewById(R.id.menu_list);
        assertEquals(List.of("Device info", "Top devices", "Chat", "Market"), Screens.texts(menu));
        int[] icons = {R.drawable.ic_info, R.drawable.ic_action_top_devices, R.drawable.ic_chat, R.drawable.ic_market};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = menu.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        String userId = DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        assertEquals(ANDROID_ID, server.users.get(userId).get("device_id"));
    }

    @Test
    public void deviceInfoShowsTheDeviceAndTheNetworkIpFromTheServer() throws Exception {
        openMenuRow(0);
        Screens.waitFor(() -> Screens.texts(activity).contains("Network IP:\t127.0.0.1"));
        List<String> rows = Screens.texts(shown().getView().findViewById(R.id.info_layout));
        assertTrue(rows.contains("\t" + Build.MANUFACTURER));
        assertTrue(rows.contains("\t" + Build.MODEL));
        assertTrue(rows.stream().anyMatch(row -> row.matches("\t\\d+ dpi")));
        assertEquals("Device info", ((EditText) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void deviceCommentIsLoadedSavedAndAnEmptyOneIsNotSent() throws Exception {
        Screens.post("UpdateDeviceComment", "", "device_id", ANDROID_ID, "DeviceComment", "Fast and quiet");
        openMenuRow(0);
        EditText comment = activity.findViewById(R.id.comment);
        Screens.waitFor(() -> comment.isEnabled());
        assertEquals("Fast and quiet", comment.getText().toString());

        comment.setText("");
        activity.findViewById(R.id.button_go).performClick();
        assertEquals("Put comment", comment.getError().toString());

        comment.setText("Battery lasts two days");
        activity.findViewById(R.id.button_go).performClick();
        Screens.waitFor(() -> Screens.texts(activity).contains("Done"));
        Map<String, String> me = server.users.get(DeviceInfoSingleton.getInstance().getDeviceInfo().user_id);
        assertEquals("Battery lasts two days", me.get("device_comment"));
    }

    @Test
    public void deviceCommentShowsTheServersError() throws Exception {
        openMenuRow(0);
        EditText comment = activity.findViewById(R.id.comment);
        Screens.waitFor(() -> comment.isEnabled());
        comment.setText("   ");
        activity.findViewById(R.id.button_go).performClick();
        Screens.waitFor(() -> Screens.texts(activity).contains("The comment is empty"));
    }

    /**
     * Taps the row of the shown list that starts with the text.
     */
    private void tapRow(String text) throws Exception {
        ListView list = shown().getView().findViewById(R.id.device_list);
        List<String> rows = Screens.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).split(" ")[0].equals(text)) {
                shadowOf(list).performItemClick(i);
                Screens.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Opens the users of a model from Top devices, and taps a user's avatar.
     */
    private PopupMenu openAvatarMenu(String manufacturer, String model, int user) throws Exception {
        registerPhones();
        openMenuRow(1);
        listRows();
        tapRow(manufacturer);
        listRows();
        tapRow(model);
        listRows();
        ListView users = shown().getView().findViewById(R.id.device_list);
        users.getAdapter().getView(user, null, users).findViewById(R.id.avatar).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private String userOfDevice(String deviceId) {
        return server.userOfDevice(deviceId).get("userid");
    }

    @Test
    public void topDevicesModelsAndUsersAreCountedFromRegisteredDevices() throws Exception {
        registerPhones();
        openMenuRow(1);
        List<String> manufacturers = listRows();
        assertTrue(manufacturers.contains("Acme 3 users"));
        assertTrue(manufacturers.contains("Bolt 1 users"));
        assertTrue(manufacturers.stream().anyMatch(row -> row.matches(Build.MANUFACTURER + " \\d+ users")));

        tapRow("Acme");
        assertEquals(List.of("X1 2 users", "X2 1 users"), listRows());
        assertEquals("Acme", ((EditText) activity.findViewById(R.id.title)).getText().toString());

        tapRow("X1");
        assertEquals(List.of("Olga 31 Language: Norwegian Country: Norway, Bergen", "Piet"), listRows());
        assertEquals("Acme > X1", ((EditText) activity.findViewById(R.id.title)).getText().toString());
        ListView users = shown().getView().findViewById(R.id.device_list);
        View olga = users.getAdapter().getView(0, null, users);
        assertEquals(View.VISIBLE, olga.findViewById(R.id.stream).getVisibility());

        tapRow("Piet");
        Screens.waitFor(() -> shown() instanceof ChatFragment);
        assertEquals("Piet", ((EditText) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aUserWithACountryAndNoCityIsListedWithTheCountry() throws Exception {
        Screens.post("Register", "", "device_id", "dune-1", "manufacturer", "Dune", "model", "D1", "username", "Ana",
                "country", "Chile");
        server.userOfDevice("dune-1").remove("city");
        openMenuRow(1);
        listRows();
        tapRow("Dune");
        listRows();
        tapRow("D1");
        assertEquals(List.of("Ana Country: Chile"), listRows());
    }

    @Test
    public void blockedUserDropsOutOfTheChatList() throws Exception {
        registerPhones();
        String me = DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        Screens.post("SendMessage", "", "user_id", userOfDevice("bolt-1"), "to_user_id", me, "message", "Hello");
        Screens.post("SendMessage", "", "user_id", userOfDevice("acme-3"), "to_user_id", me, "message", "Hi");
        PopupMenu popup = openAvatarMenu("Bolt", "B7", 0);
        assertEquals(List.of("Chat", "Profile", "Report abuse", "Block person"), Screens.items(popup));
        Screens.pick(popup, "Block person");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalData.isInBlackList(userOfDevice("bolt-1")));

        activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openMenuRow(2);
        assertEquals(List.of("Rui"), listRows());
    }

    @Test
    public void profileShowsTheUsersDetailsFromTheServer() throws Exception {
        Screens.pick(openAvatarMenu("Acme", "X1", 0), "Profile");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screens.waitFor(() -> String.valueOf(shadowOf(dialog).getMessage()).contains("Age: 31"));
        assertEquals("Age: 31\nLanguage: Norwegian\nCountry: Norway\n Bergen", shadowOf(dialog).getMessage().toString());
        assertEquals("Olga", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void reportAbuseSendsTheReasonToTheServer() throws Exception {
        Screens.pick(openAvatarMenu("Acme", "X1", 1), "Report abuse");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Spam links");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> server.reports.stream().anyMatch(report -> report.get("reason").equals("Spam links")));
        Map<String, String> report = server.reports.get(server.reports.size() - 1);
        assertEquals(userOfDevice("acme-2"), report.get("abuser_id"));
        assertEquals(DeviceInfoSingleton.getInstance().getDeviceInfo().user_id, report.get("user_id"));
    }
}

/*
 * Robolectric tests that drive BeldeRia through its menu, text pages, comments, user gallery,
 * reading aloud and naming, with the local ApiServer as backend. Each test first sets the Android
 * id and server, through start or Screens.phone, before any activity registers, and then waits on
 * the main looper with Screens.waitFor wherever a server reply is needed. openTexts, commentList
 * and row find the open pager, the comment list of one page, and the texts a list row shows, the
 * last by binding a fresh view holder. Several tests post data to the shared running server
 * (headers, users, comments) and then assert on what the app shows of it.
 */
package com.belderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belderia.viewingtext.TextViewFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ralviren.Screens;
import com.ralviren.brucha.fragments.ChatFragment;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.DeviceInfoSingleton;
import com.ralviren.brucha.registration.SettingsDialog;
import com.ralviren.brucha.registration.SettingsManager;
import com.torvara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import retrofit.RestAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.ApiServer;

/**
 * BeldeRia's jobs, from its launcher activity, against the server's replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeldeRiaApplication.class)
public class BeldeRiaTest {

    /**
     * The first page of the first header's first text as the server serves it; the header row must
     * show it and the speech engine must say it exactly.
     */
    private static final String RIVER_PAGE_1 = "The river was slow that morning, and the leaves lay on it like small boats.\n"
            + "A heron stood in the shallows and did not move for a long time.";
    /**
     * An avatar URI that the image loader resolves from the app's own drawables, so the gallery
     * test needs no image download.
     */
    private static final String INGRID_AVATAR = "drawable://" + com.ralviren.R.drawable.ic_users;
    /**
     * The menu as shown: three strings for each of the two headers, then the two fixed rows Chat
     * and Market.
     */
    private static final List<String> MENU = Arrays.asList("The river in autumn", "Anna Lind", "3", "Letters from the coast",
            "Tomas Berg", "2", "Chat", "Market");
    private ApiServer server;
    private Activity activity;

    /**
     * phone must come first so that the Android id is in place when registration reads it during
     * the launch.
     */
    private void start(String androidId) throws Exception {
        server = Screens.phone(androidId);
        activity = Screens.startBeldeRia();
    }

    /**
     * Opens the texts of a menu row, and gives their pager.
     */
    private ViewPager openTexts(int row) throws Exception {
        Screens.openMenuRow(activity, row);
        // Opening happens after the click returns, so the test waits until the main frame holds
        // the text fragment.
        Screens.waitFor(() -> Screens.shown(activity) instanceof TextViewFragment);
        return Screens.shown(activity).getView().findViewById(R.id.textsPager);
    }

    /**
     * The comment list of the page whose text starts so, once its first comments are in.
     */
    private RecyclerView commentList(ViewPager pager, String text) throws Exception {
        // A one-element array, because the lambda below cannot assign a local variable.
        RecyclerView[] found = new RecyclerView[1];
        Screens.waitFor(() -> {
            // The pager may hold several pages as children at once, so each is checked; the page
            // is told apart by the start of its text.
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.commentList);
                // The adapter is null until the page has loaded; row 0 is the header row, whose
                // texts include the page text.
                if (list.getAdapter() != null && row(list, 0).stream().anyMatch(shown -> shown.startsWith(text))) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The texts that a row of a list shows, bound anew.
     */
    @SuppressWarnings("unchecked")
    private static List<String> row(RecyclerView list, int position) {
        // Binding a new holder, rather than reading one on screen, works for positions that are
        // not laid out and shows the adapter's current data.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return Screens.texts(holder.itemView);
    }

    private static List<String> spoken() {
        // The last engine created is the one TTS.init made when the application started.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void startListsTheHeadersFromTheServerThenChatAndMarket() throws Exception {
        start("be1de00000000001");
        assertEquals(MENU, Screens.texts(activity.findViewById(com.ralviren.R.id.menu_list)));
    }

    @Test
    public void anUntitledHeaderIsLeftOutAndTheOtherRowsOpenTheirOwnTexts() throws Exception {
        // A header with no title, placed first; the app is expected to drop it, so the menu and
        // row indexes stay as in MENU.
        Map<String, Object> untitled = new LinkedHashMap<>();
        untitled.put("authorName", "Nobody");
        untitled.put("categoryImg", "");
        untitled.put("texts", new ArrayList<>());
        // The running server is shared by all tests, hence the removal in finally.
        ApiServer.running().headers.add(0, untitled);
        try {
            start("be1de00000000001");
            assertEquals(MENU, Screens.texts(activity.findViewById(com.ralviren.R.id.menu_list)));
            // Row 1 must still open "Letters from the coast", whose page begins "Dear friend"; had
            // the untitled header taken a row, row 1 would open another text.
            assertEquals("Letters from the coast", row(commentList(openTexts(1), "Dear friend"), 0).get(0));
        } finally {
            ApiServer.running().headers.remove(untitled);
        }
    }

    @Test
    public void theMenuStartedWithoutHeadersOffersChatAndMarket() throws Exception {
        Screens.phone("be1de00000000001");
        // Started directly, without the launcher activity, the menu receives no headers and shows
        // only its fixed rows.
        Activity menu = Robolectric.setupActivity(BeldeRiaFragmentActivity.class);
        Screens.waitFor(() -> menu.findViewById(com.ralviren.R.id.menu_list) != null);
        assertEquals(Arrays.asList("Chat", "Market"), Screens.texts(menu.findViewById(com.ralviren.R.id.menu_list)));
    }

    @Test
    public void aHeaderOpensItsTextsAsPagedTabs() throws Exception {
        start("be1de00000000001");
        ViewPager pager = openTexts(0);
        TabLayout tabs = Screens.shown(activity).getView().findViewById(R.id.tabs);
        // The first header has three pages, named "Page 1" to "Page 3".
        assertEquals(3, tabs.getTabCount());
        assertEquals("Page 1", tabs.getTabAt(0).getText().toString());
        assertEquals("Page 3", tabs.getTabAt(2).getText().toString());
        RecyclerView list = commentList(pager, RIVER_PAGE_1);
        List<String> header = row(list, 0);
        assertEquals("The river in autumn", header.get(0));
        assertEquals(RIVER_PAGE_1, header.get(1));
        // The header row, with its text, gallery and comment field, spans the page.
        assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(0).itemView.getWidth());
    }

    @Test
    public void commentsLoadTwentyAtATimeAsTheListIsScrolled() throws Exception {
        start("be1de00000000001");
        // The user id the server gave this device at registration.
        String me = DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        // Twenty-five comments on text 2001, the first page of the second header, posted as this
        // user.
        for (int i = 1; i <= 25; i++) {
            Screens.post("AddGdComment", "", "app_user_id", me, "text_id", "2001", "comment", "Comment " + i);
        }
        ViewPager pager = openTexts(1);
        RecyclerView list = commentList(pager, "Dear friend");
        // 21 rows: the header row plus a first batch of 20 comments, newest first, so row 1 holds
        // "Comment 25".
        assertEquals(21, list.getAdapter().getItemCount());
        assertTrue(row(list, 1).contains("Comment 25"));
        // A batch that fails is asked for again at the next scroll, and its rows are inserted after the others.
        Field methods = API.class.getDeclaredField("methods");
        // The private Retrofit interface is replaced with one aimed at port 1 on localhost, where
        // nothing answers, so the next batch request fails.
        methods.setAccessible(true);
        Object reachable = methods.get(API.getInstance());
        methods.set(API.getInstance(), new RestAdapter.Builder().setEndpoint("http://localhost:1").build().create(API.Methods.class));
        List<String> inserted = new ArrayList<>();
        // Records each insertion as "start+count" to check where the later batch lands.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        list.smoothScrollToPosition(20);
        // Waits until the list's tag under this key turns false, which marks that the failing
        // request is over.
        Screens.waitFor(() -> !(boolean) list.getTag(com.ralviren.R.string.abc_action_bar_home_description_format));
        // Puts the working interface back before scrolling again.
        methods.set(API.getInstance(), reachable);
        // Scrolling to the top and back down gives the list a new approach to its end, which asks
        // for the batch again.
        list.scrollToPosition(0);
        Screens.waitFor(() -> true);
        list.smoothScrollToPosition(20);
        // 26 rows: the header plus all 25 comments; the single "21+5" insertion shows the failed
        // attempt added nothing.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 26);
        assertTrue(row(list, 25).contains("Comment 1"));
        assertEquals(Arrays.asList("21+5"), inserted);
    }

    @Test
    public void aSentCommentShowsAtTheTopAndTheServerKeepsIt() throws Exception {
        start("be1de00000000001");
        RecyclerView list = commentList(openTexts(0), RIVER_PAGE_1);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        EditText edit = header.findViewById(R.id.edit_comment);
        // The first comment is sent with the button; the field must empty and the comment show at
        // row 1 without waiting for the server.
        edit.setText("Like a painting");
        header.findViewById(R.id.send_button).performClick();
        assertEquals("", edit.getText().toString());
        assertTrue(row(list, 1).contains("Like a painting"));

        edit.setText("And the heron too");
        // The second comment is sent with the keyboard's send action and also goes to the top.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(row(list, 1).contains("And the heron too"));
        // Sends are asynchronous, so the test waits for both; the server lists text 1001's
        // comments newest first.
        Screens.waitFor(() -> server.comments.get("1001").size() >= 2);
        assertEquals("And the heron too", server.comments.get("1001").get(0).get("gdComment"));
        assertEquals("Like a painting", server.comments.get("1001").get(1).get("gdComment"));
    }

    @Test
    public void theGalleryShowsRegisteredUsersWhoseCardsOpenTheirMenu() throws Exception {
        start("be1de00000000001");
        // Another phone registers Ingrid straight with the server: gender "1", age 27, Swedish,
        // with a drawable avatar.
        Screens.post("Register", "", "device_id", "gallery-1", "manufacturer", "Corvo", "model", "C3", "username", "Ingrid",
                "gender", "1", "age", "27", "language_639_1", "sv", "country_iso3", "swe",
                "avatar", INGRID_AVATAR);
        RecyclerView list = commentList(openTexts(0), RIVER_PAGE_1);
        RecyclerView gallery = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontal_scroll);
        // At least two cards: this device's user and Ingrid.
        Screens.waitFor(() -> gallery.getAdapter().getItemCount() >= 2);
        RecyclerView.ViewHolder card = null;
        int ingrid = 0;
        for (int i = 0; i < gallery.getAdapter().getItemCount(); i++) {
            // Each position is bound into a fresh holder of view type 0 to find Ingrid's card and
            // index.
            RecyclerView.ViewHolder holder = gallery.getAdapter().createViewHolder(gallery, 0);
            gallery.getAdapter().bindViewHolder(holder, i);
            if (Screens.texts(holder.itemView).contains("Ingrid")) {
                card = holder;
                ingrid = i;
            }
        }
        // Language and country show upper-cased and joined, "sv" and "swe" becoming "SV/SWE".
        assertEquals(Arrays.asList("Ingrid", "SV/SWE", "27"), Screens.texts(card.itemView));
        // Gender "1" colours the gender text with the female colour.
        assertEquals(getColor(com.ralviren.R.color.female_color),
                ((TextView) card.itemView.findViewById(R.id.gender)).getCurrentTextColor());

        // A new card for her, once her avatar is cached, still shows it.
        Screens.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(INGRID_AVATAR,
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // A zero width would mean the avatar view stayed collapsed though the bitmap is cached.
        RecyclerView.ViewHolder fresh = gallery.getAdapter().createViewHolder(gallery, 0);
        gallery.getAdapter().bindViewHolder(fresh, ingrid);
        assertTrue(fresh.itemView.findViewById(R.id.avatar).getLayoutParams().width != 0);

        // Her square avatar narrows the name on her laid out card to it; bound to a user with no
        // avatar, the card gives the name its width back.
        RecyclerView.ViewHolder recycled = gallery.getAdapter().createViewHolder(gallery, 0);
        View view = recycled.itemView;
        // The card is laid out before binding so it has a real size that the binding can read.
        layOut(view, gallery.getHeight());
        gallery.getAdapter().bindViewHolder(recycled, ingrid);
        // The square avatar's side is its height, and the name is set to that width.
        Screens.waitFor(() -> view.findViewById(R.id.name).getLayoutParams().width == view.findViewById(R.id.avatar).getHeight());
        // Rebinds the recycled card to a card other than Ingrid's, one with no avatar, and the
        // name must span the card's inner width again.
        gallery.getAdapter().bindViewHolder(recycled, ingrid == 0 ? 1 : 0);
        layOut(view, gallery.getHeight());
        assertEquals(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(), view.findViewById(R.id.name).getWidth());

        // Tapping the card opens a popup with three items; picking Chat opens a chat whose title
        // is her name.
        card.itemView.performClick();
        assertEquals(Arrays.asList("Chat", "Profile", "Report abuse"), Screens.items(ShadowPopupMenu.getLatestPopupMenu()));
        Screens.pick(ShadowPopupMenu.getLatestPopupMenu(), "Chat");
        Screens.waitFor(() -> Screens.shown(activity) instanceof ChatFragment);
        assertEquals("Ingrid", ((EditText) activity.findViewById(com.ralviren.R.id.title)).getText().toString());
    }

    /**
     * Measures the view exactly at its layout width and the given height, then lays it out, as a
     * parent would.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), height);
    }

    private int getColor(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void aCommentersAvatarOpensTheirMenu() throws Exception {
        start("be1de00000000001");
        // Lars registers from another phone and comments on text 1003, the third page of the first
        // header, which begins "In the evening the water".
        Screens.post("Register", "", "device_id", "commenter-1", "manufacturer", "Corvo", "model", "C3", "username", "Lars");
        Screens.post("AddGdComment", "", "app_user_id", server.userOfDevice("commenter-1").get("userid"), "text_id", "1003",
                "comment", "Cold and clear");
        ViewPager pager = openTexts(0);
        pager.setCurrentItem(2);
        RecyclerView list = commentList(pager, "In the evening the water");
        RecyclerView.ViewHolder comment = list.getAdapter().createViewHolder(list, 0);
        // Row 1 is Lars's comment, bound before this device adds its own.
        list.getAdapter().bindViewHolder(comment, 1);
        // A comment sent since moves the row down, and its avatar still opens its own author's menu.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        ((EditText) header.findViewById(R.id.edit_comment)).setText("Yes, very clear");
        // The new comment moves Lars's comment to row 2, but the old holder's avatar must still
        // open Lars's menu, not that of whoever now sits at row 1.
        header.findViewById(R.id.send_button).performClick();
        Screens.waitFor(() -> true);
        comment.itemView.findViewById(R.id.photo).performClick();
        assertEquals(Arrays.asList("Chat", "Profile", "Report abuse"), Screens.items(ShadowPopupMenu.getLatestPopupMenu()));
        Screens.pick(ShadowPopupMenu.getLatestPopupMenu(), "Profile");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The profile dialog's title arrives with the server's reply, hence the wait.
        Screens.waitFor(() -> "Lars".equals(String.valueOf(shadowOf(dialog).getTitle())));
    }

    @Test
    public void readingAloudFollowsTheSetting() throws Exception {
        start("be1de00000000001");
        String me = DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        // A comment on text 1001, the first page, for the tap below to read.
        Screens.post("AddGdComment", "", "app_user_id", me, "text_id", "1001", "comment", "Read me");
        // Turned on before the texts open, so opening reads the first page.
        SettingsManager.setTtsSettings(activity, SettingsDialog.Tts.TTS_ON);
        ViewPager pager = openTexts(0);
        assertEquals(Arrays.asList(RIVER_PAGE_1), spoken());

        pager.setCurrentItem(1);
        // Moving to page 2 reads it as the second spoken text.
        assertTrue(spoken().get(1).startsWith("By noon the wind came up"));
        pager.setCurrentItem(0);
        RecyclerView list = commentList(pager, RIVER_PAGE_1);
        // Tapping the page text and then the comment reads each; the comment is spoken last.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.post_text).performClick();
        RecyclerView.ViewHolder comment = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(comment, 1);
        comment.itemView.findViewById(R.id.comment_text).performClick();
        assertEquals("Read me", spoken().get(spoken().size() - 1));

        SettingsManager.setTtsSettings(activity, SettingsDialog.Tts.TTS_OFF);
        // With the setting off, neither the page change nor the comment tap adds to the spoken
        // texts.
        int before = spoken().size();
        pager.setCurrentItem(2);
        comment.itemView.findViewById(R.id.comment_text).performClick();
        assertEquals(before, spoken().size());
    }

    @Test
    public void theSettingsDialogTurnsTextToSpeechOn() throws Exception {
        start("be1de00000000001");
        RoboMenu menu = new RoboMenu(activity);
        // The options menu is built by hand; its first item opens the settings dialog.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings", shadowOf(dialog).getTitle().toString());
        // The setting is off until chosen, and the dialog's row 0 turns it on.
        assertEquals(SettingsDialog.Tts.TTS_OFF, SettingsManager.getTtsSettings(activity));
        shadowOf(dialog).clickOnItem(0);
        assertEquals(SettingsDialog.Tts.TTS_ON, SettingsManager.getTtsSettings(activity));
        openTexts(0);
        // Turned on through the dialog, opening the texts reads the first page.
        assertEquals(Arrays.asList(RIVER_PAGE_1), spoken());
    }

    @Test
    public void theTitleWelcomesTheUserAndLetsThemChooseAName() throws Exception {
        // A second Android id, so this device registers as its own user, without a chosen name.
        start("be1de00000000002");
        openTexts(0);
        String id = DeviceInfoSingleton.getInstance().getDeviceInfo().user_id;
        EditText title = activity.findViewById(com.ralviren.R.id.title);
        // Until a name is chosen, the user's id stands in as the name in the welcome.
        assertEquals("Welcome, " + id + "!", title.getText().toString());
        // The title is editable while the user has no name of their own.
        assertTrue(title.isFocusable());
        title.requestFocus();
        title.setText("Mira");
        // The done action sends the name; the server stores it, the welcome shows it and the title
        // stops being editable.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> title.getText().toString().equals("Welcome, Mira!"));
        assertEquals("Mira", server.users.get(id).get("username"));
        assertFalse(title.isFocusable());
    }
}

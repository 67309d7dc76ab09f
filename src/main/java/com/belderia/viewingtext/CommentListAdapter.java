/*
 * A RecyclerView adapter with one header row at position 0, followed by comment rows, where
 * position p shows comments[p-1]. The header row shows the post's title, text and author photo, a
 * horizontal gallery of users, and a comment box with a send button. Callers set imgLink and
 * commentData, which the header bind and the send button read. Comments arrive through addAll,
 * which appends, or through addUserComment, which the send button calls to put the user's comment
 * first. Tapping a post text or a comment reads it aloud when text-to-speech is on. Tapping an
 * avatar opens a menu to chat with, view or report the author.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralviren.R;
import com.ralviren.brucha.fragments.ChatFragment;
import com.ralviren.brucha.fragments.ImChatFragment;
import com.ralviren.brucha.fragments.PauseOnRecyclerScrollListener;
import com.ralviren.brucha.fragments.ReportFragment;
import com.ralviren.brucha.fragments.UserInfoFragment;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.registration.SettingsDialog;
import com.ralviren.brucha.registration.SettingsManager;
import com.ralviren.brucha.search.UserList;
import com.ralviren.brucha.views.CircledBitmapDisplayer;
import com.ralviren.texttospeech.TTS;
import com.belderia.BeldeRiaResources;
import com.belderia.json.GdComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The gallery adapter, created once on the first header bind and swapped back in on every
     * later bind.
     */
    private HorizontalAdapter horizontalAdapter;

    /**
     * The header is view type 1, and every comment row is type 0.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;
    private String imgLink;
    /**
     * Set as soon as the gallery request is sent, not when it answers.
     */
    private boolean galleryIsLoaded = false;
    LayoutInflater inflater;
    String postText;
    String headerText;

    /**
     * Read again from settings on each tap, so a settings change applies without rebinding.
     */
    private SettingsDialog.Tts state;
    /**
     * The send button reads the user id, text id and user name from here, so this must be set
     * before it is tapped.
     */
    private CommentData commentData;

    /**
     * A single shared listener, removed and added again on each header bind so the gallery never
     * holds it twice.
     */
    private PauseOnRecyclerScrollListener pauseOnRecyclerScrollListener = new PauseOnRecyclerScrollListener(ImageLoader.getInstance(), false, true);

    List<GdComment> comments;
    Activity mActivity;

    /**
     * The list starts empty, so the adapter first shows only the header.
     */
    public CommentListAdapter(LayoutInflater inflater, String postText, String headerText, Activity activity) {
        this.inflater = inflater;
        this.postText = postText;
        this.headerText = headerText;
        comments = new ArrayList<GdComment>();
        mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder vh = null;
        // The view type comes from getItemViewType: type 0 inflates a comment row layout and type
        // 1 the header layout.
        if (i == TYPE_ITEM) {
            View v = inflater.inflate(R.layout.design_navigation_item_separator, null);
            vh = new CommentViewHolder(v);
        } else if (i == TYPE_HEADER) {
            View v = inflater.inflate(R.layout.player, null);
            vh = new HeaderViewHolder(v);
        }
        return vh;
    }

    /**
     * Holds the header row's views and gives the gallery list a horizontal, non-reversed linear
     * layout.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView headerText;
        private TextView postText;
        private ImageView authorPhoto;
        private LinearLayoutManager layoutManager;
        private RecyclerView recyclerView;

        private EditText commentEdit;
        private TextInputLayout commentEditWrapper;
        private ImageButton sendButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            headerText = (TextView) view.findViewById(com.torvara.R.id.post_header);
            postText = (TextView) view.findViewById(com.torvara.R.id.post_text);
            authorPhoto = (ImageView) view.findViewById(com.torvara.R.id.post_image);

            layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView = (RecyclerView) view.findViewById(com.torvara.R.id.horizontal_scroll);
            recyclerView.setLayoutManager(layoutManager);

            commentEdit = (EditText) view.findViewById(com.torvara.R.id.edit_comment);
            commentEditWrapper = (TextInputLayout) view.findViewById(com.torvara.R.id.edit_comment_wrapper);
            sendButton = (ImageButton) view.findViewById(com.torvara.R.id.send_button);
        }
    }

    /**
     * Holds a comment row's avatar, author name and comment text.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView ava;
        private TextView name;
        private TextView comment;

        public CommentViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ava = (ImageView) view.findViewById(com.torvara.R.id.photo);
            name = (TextView) view.findViewById(com.torvara.R.id.name);
            comment = (TextView) view.findViewById(com.torvara.R.id.comment_text);
        }
    }

    public void addAll(List<GdComment> newComments) {
        // New comments go after the existing ones. The inserted range starts after the header and
        // the old comments, and spans the added count.
        int oldSize = comments.size();
        comments.addAll(newComments);
        // For example, with 3 comments, adding 2 inserts positions 4 and 5 (start 3 + 1, count 2).
        notifyItemRangeInserted(oldSize + 1, newComments.size());
    }

    /**
     * The new comment becomes comments[0], shown at position 1 just below the header.
     */
    public void addUserComment(GdComment comment) {
        if(comments!=null) {
            comments.add(0, comment);
        }
        notifyItemRangeInserted(1, 1);
    }

    @Override
    public int getItemCount() {
        int size;
        // A null or empty list still counts 1 for the header.
        if(comments == null || comments.size() < 1) {
            size = 1;
        } else {
            size = 1 + comments.size();
        }
        return size;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every later position is a comment.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Header branch: fills the title and text, then sets up the photo, the gallery and the
        // comment controls.
        if(holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerText.setText(headerText);
            ((HeaderViewHolder) holder).postText.setText(postText);
            ((HeaderViewHolder) holder).postText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    state = SettingsManager.getTtsSettings(TextViewFragment.baseContext);
                    if (state == SettingsDialog.Tts.TTS_ON) {
                        // Any speech in progress stops before the post text plays, so taps never
                        // overlap.
                        TTS.interruptTts();
                        TTS.play(postText);
                    }
                }
            });

            // An integer resource picks the avatar style. CIRCLED_AVATARS uses ic_video_on
            // placeholders with a circular displayer, ROUNDED_CORNERS_AVATARS sets only a
            // displayer, and any other value uses ic_users placeholders.
            int avatarType = mActivity.getResources().getInteger(R.integer.avatarType);

            // These options are shared by all three styles. resetViewBeforeLoading clears the
            // previous image from a rebound view.
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true);

            if(avatarType == ImChatFragment.CIRCLED_AVATARS) {
                optionsBuilder.showImageOnFail(R.drawable.ic_video_on)
                        .showImageForEmptyUri(R.drawable.ic_video_on)
                        .showImageOnLoading(R.drawable.ic_video_on)
                        .displayer(new CircledBitmapDisplayer());
            } else if(avatarType == ImChatFragment.ROUNDED_CORNERS_AVATARS) {
                optionsBuilder.displayer(new CircledBitmapDisplayer(0, 4));
            } else {
                optionsBuilder.showImageOnFail(R.drawable.ic_users)
                        .showImageForEmptyUri(R.drawable.ic_users)
                        .showImageOnLoading(R.drawable.ic_users);
            }

            DisplayImageOptions options = optionsBuilder.build();

            // imgLink stays null until setImgLink is called.
            ImageLoader.getInstance().displayImage(imgLink, ((HeaderViewHolder) holder).authorPhoto, options);

            ((HeaderViewHolder) holder).recyclerView.removeOnScrollListener(pauseOnRecyclerScrollListener);
            // The gallery is created and requested on the first header bind only. Later binds swap
            // in the same adapter without a new request.
            if(!galleryIsLoaded) {
                horizontalAdapter = new HorizontalAdapter(inflater, mActivity);
                initGallery(horizontalAdapter);
            }
            ((HeaderViewHolder) holder).recyclerView.swapAdapter(horizontalAdapter, false);
            ((HeaderViewHolder) holder).recyclerView.addOnScrollListener(pauseOnRecyclerScrollListener);

            ((HeaderViewHolder) holder).commentEditWrapper.setHint(BeldeRiaResources.add_comment);
            ((HeaderViewHolder) holder).commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard's send action performs a send-button click, so both take the
                    // same path. Other actions return false and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        ((HeaderViewHolder) holder).sendButton.performClick();
                        handled = true;
                    }
                    return handled;
                }
            });

            ((HeaderViewHolder) holder).sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keyboard is hidden before the request goes out.
                    TextViewFragment.hideSoftKeyboard(TextViewFragment.activity);

                    // Sent without a listener, so the server's answer is never checked.
                    API.prepareRequest("AddGdComment")
                            .putParam("lang", Locale.getDefault().getLanguage())
                            .putParam("app_user_id", commentData.userId)
                            .putParam("text_id", commentData.textId)
                            .putParam("comment", ((HeaderViewHolder) holder).commentEdit.getText().toString())
                            .execute();

                    // The comment is shown locally at once, without waiting for the server. The
                    // text is read before the field is cleared on the next line.
                    addUserComment(new GdComment(
                            commentData.userName,
                            commentData.userId,
                            ((HeaderViewHolder) holder).commentEdit.getText().toString()
                    ));

                    ((HeaderViewHolder) holder).commentEdit.setText("");
                }
            });

        } else if (holder instanceof CommentViewHolder) {

            // Position minus one skips the header: position 1 shows comments[0], which is the
            // newest comment after addUserComment.
            final GdComment item = comments.get(position-1);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.ic_users)
                    .showImageForEmptyUri(R.drawable.ic_users)
                    .considerExifParams(true).build();
            // Cancels any load still pending on this recycled avatar view, so an earlier row's
            // image cannot land on this row.
            ImageLoader.getInstance().cancelDisplayTask(((CommentViewHolder) holder).ava);
            ImageLoader.getInstance().displayImage(item.getAvatar(), ((CommentViewHolder) holder).ava, options);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    state = SettingsManager.getTtsSettings(TextViewFragment.baseContext);
                    if (state == SettingsDialog.Tts.TTS_ON) {
                        TTS.interruptTts();
                        TTS.play(item.getGdComment());
                    }
                }
            };
            // A country of "0" shows nothing after the name. Otherwise the name gets a space and
            // the country in brackets, so author A with country DE reads "A (DE)".
            String country = item.getCountry().equals("0") ? "" : "(" + item.getCountry() + ")";

            ((CommentViewHolder) holder).name.setOnClickListener(onClickListener);
            ((CommentViewHolder) holder).comment.setOnClickListener(onClickListener);
            ((CommentViewHolder) holder).name.setText(item.getAuthorName() + " " + country);
            ((CommentViewHolder) holder).comment.setText(item.getGdComment());
            ((CommentViewHolder) holder).ava.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The comment bound to this row, wherever later inserts have moved it.
                    showCommentMenu(v, item);
				}
			});
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Shows chat, profile and report items for a comment's author and acts on the tapped one by
     * matching its title.
     */
    void showCommentMenu(View v, final GdComment comment) {
        PopupMenu popup = new PopupMenu(inflater.getContext(), v);
        popup.getMenu().add(Resources.chat);
        popup.getMenu().add(Resources.profile);
        popup.getMenu().add(Resources.report_abuse);

        popup.show();
        final Bundle bun = new Bundle();
        // The author id goes into the profile dialog's arguments as a string.
        bun.putString("user_id", String.valueOf(comment.getAuthorId()));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Chat opens a chat fragment in place of the main frame.
                if (item.getTitle().equals(Resources.chat)) {
                    openChatWithCommenter(comment.getAuthorName(), comment.getAuthorId());
                }

                // Report opens the report dialog with the author's id.
                if (String.valueOf(item).equals(Resources.report_abuse)) {
                    DialogFragment reportDialog = ReportFragment.newInstance(String.valueOf(comment.getAuthorId()));
                    reportDialog.show(mActivity.getFragmentManager(), "dlg9");
                }

                // Profile opens the user info dialog with the prepared bundle.
                if (String.valueOf(item).equals(Resources.profile)) {
                    DialogFragment profileDialog = new UserInfoFragment();
                    profileDialog.setArguments(bun);
                    profileDialog.show(mActivity.getFragmentManager(), "userinfoprofile3");
                }

                return true;
            }
        });
    }

    /**
     * Puts a chat with the given user in the main frame and adds it to the back stack, so Back
     * returns to the comments.
     */
    void openChatWithCommenter(String userName, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("name", userName);

        ChatFragment viewFr = new ChatFragment();
        viewFr.setArguments(bundle);

        mActivity.getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(com.torvara.R.id.main_frame, viewFr)
                .commit();
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setCommentData(CommentData commentData) {
        this.commentData = commentData;
    }

    /**
     * Requests a random list of users, with country, gender and language taken from string
     * resources, and adds them to the given gallery adapter.
     */
    private void initGallery(final HorizontalAdapter adapter) {
        API.prepareRequest("RandPhotoUsersList")
                .putParam("country", inflater.getContext().getString(R.string.create_calendar_title))
                .putParam("gender", inflater.getContext().getString(R.string.interstitial_banner))
                .putParam("language", inflater.getContext().getString(R.string.store_picture_title))
                .execute(new API.ApiListener<UserList>() {
                    @Override
                    public void loadComplete(UserList userList) {
                        // A reply without a user list is ignored, so the gallery stays empty.
                        if (userList.userslist != null) {
                            Handler mainHandler = new Handler();
                            final UserList users = userList;
                            // The add is posted through a Handler, not run directly in the
                            // callback.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addAll(users.userslist);
                                }
                            });
                        }
                    }

                    @Override
                    public void loadError(String s) {
                    }
                });
        // The flag is set right after the request starts, so a rebind before the reply reuses the
        // pending adapter and sends no second request.
        galleryIsLoaded = true;
    }

    /**
     * The sender's user id and name, and the id of the text being commented on, as read by the
     * send button.
     */
    public static class CommentData {
        public String userId;
        public String textId;
        public String userName;

        public CommentData(String userId, String textId, String userName) {
            this.userId = userId;
            this.textId = textId;
            this.userName = userName;
        }
    }

}

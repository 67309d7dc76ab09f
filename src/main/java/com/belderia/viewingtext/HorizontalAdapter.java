/*
 * Binds a growing list of users to cards in a RecyclerView and turns a tap on a card into a popup
 * menu. Holders are recycled, so each bind cancels the card's pending avatar load and resets every
 * view it fills. When the avatar picture arrives, the load callback resizes the avatar and the
 * name to the picture's shape. The menu opens a chat, a profile dialog or a report dialog through
 * the fragment manager of the activity given to the constructor, so that activity must still be
 * alive when an item is picked.
 */
package com.belderia.viewingtext;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralviren.R;
import com.ralviren.brucha.fragments.ChatFragment;
import com.ralviren.brucha.fragments.ReportFragment;
import com.ralviren.brucha.fragments.UserInfoFragment;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.search.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    /**
     * Starts empty and grows only through addAll; nothing in this class removes from it.
     */
    private List<User> users;
    private LayoutInflater inflater;
    private Activity mActivity;


    public HorizontalAdapter(LayoutInflater inflater, Activity mActivity) {
        this.mActivity = mActivity;
        this.inflater = inflater;
        users = new ArrayList<>();
    }

    /**
     * Appends after the existing users, so calling it twice with the same users shows them twice.
     * notifyDataSetChanged then rebinds every visible card, not only the new range.
     */
    public void addAll(List<User> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Looks up the card's views once, so later binds reuse them instead of searching the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private View view;
        private TextView name;
        private ImageView ava;
        private TextView langCode;
        private TextView quantity;
        private TextView gender;
        private TextView userChatsWith;
        private TextView stream;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.name = (TextView) itemView.findViewById(com.torvara.R.id.name);
            this.ava = (ImageView) itemView.findViewById(com.torvara.R.id.avatar);
            this.langCode = (TextView) itemView.findViewById(com.torvara.R.id.lang_code);
            this.quantity = (TextView) itemView.findViewById(com.torvara.R.id.quantity);
            // The quantity view is hidden here and never shown again by this adapter.
            this.quantity.setVisibility(View.GONE);
            this.gender = (TextView) itemView.findViewById(com.torvara.R.id.gender);
            this.userChatsWith = (TextView) itemView.findViewById(com.torvara.R.id.user_chats_with);
            this.stream = (TextView) itemView.findViewById(com.torvara.R.id.stream);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = this.inflater.inflate(R.layout.im_card_item_vertical, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Cancelling the pending avatar load first stops a picture for the user bound earlier to this
     * recycled card from finishing into it. Each setter then resets its own view before filling
     * it, so no earlier value shows through.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {

        // cancel old image set task
        ImageLoader.getInstance().cancelDisplayTask(holder.ava);

        final User user = users.get(i);

        setName(holder, user.username);
        setImage(holder, user.avatar);
        setStream(holder, user.photos, user.stream);
        // Language "en" with country "usa" gives "EN/USA", and a country of "0" gives "EN/--".
        // Both fields must be non-null.
        setLangCode(holder, user.language_639_1.toUpperCase() + "/" +
                (user.country_iso3.toUpperCase().equals("0") ? "--" : user.country_iso3.toUpperCase()));
        setGender(holder, user.gender, user.age);
        setUserChatsWith(holder, user.followers);

        // Attach a click listener to the holder's view
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bind replaces the listener, so the menu acts on the user last bound to this
                // card.
                showUserMenu(holder, view, user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    private void setName(ViewHolder viewHolder, String name) {
        // A recycled card may hold a name narrowed to an earlier user's avatar.
        viewHolder.name.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewHolder.name.setText(name);
    }

    /**
     * A memory cache lets a card scrolled back into view complete from cache without a download.
     * The user icon shows while loading, for an empty path and on failure, and
     * resetViewBeforeLoading clears the previous picture first.
     */
    private void setImage(final ViewHolder viewHolder, String imagePath) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnFail(R.drawable.ic_users)
                .showImageForEmptyUri(R.drawable.ic_users)
                .showImageOnLoading(R.drawable.ic_users)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage(imagePath, viewHolder.ava, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // An empty URI completes with no bitmap: the placeholder stays as it is. A cached
                // image can complete in a new card before its first layout, with no sizes to fit
                // to: the avatar keeps the layout's width rather than a width of 0.
                if (bitmap == null || viewHolder.ava.getHeight() == 0) return;
                // The layout pass requested here reads the widths set on the layout params below.
                viewHolder.ava.requestLayout();
                int holderViewWidth = viewHolder.view.getWidth();
                // Width over height: a 200x400 bitmap gives 0.5, a 400x200 bitmap gives 2.0.
                float imgRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                int avatarHeight = viewHolder.ava.getHeight();
                // A tall picture that would not fill the card is cropped instead of shown narrow.
                // With an avatar height of 300, a ratio of 0.5 gives 150, which is below a card
                // width of 400, so this branch runs.
                if (imgRatio < 1 && avatarHeight * imgRatio < holderViewWidth) {
                    viewHolder.ava.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A card no wider than the avatar is tall makes the avatar as wide as the
                    // card: card 250 with height 300 gives 250. A wider card, such as 400, sets
                    // both the avatar and the name to 300, a square.
                    if (holderViewWidth <= avatarHeight) {
                        viewHolder.ava.getLayoutParams().width = holderViewWidth;
                    } else {
                        viewHolder.ava.getLayoutParams().width = avatarHeight;
                        viewHolder.name.getLayoutParams().width = avatarHeight;
                    }
                } else {
                    // Wide pictures, and tall ones that would already fill the card, keep their
                    // whole shape. Height 300 at ratio 2.0 makes the avatar 600 wide, and the name
                    // is narrowed to that width only if it is now wider. The cast drops any
                    // fraction.
                    viewHolder.ava.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    viewHolder.ava.getLayoutParams().width = (int) (avatarHeight * imgRatio);
                    if (viewHolder.name.getWidth() > avatarHeight * imgRatio) {
                        viewHolder.name.getLayoutParams().width = (int) (avatarHeight * imgRatio);
                    }
                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Shows an icon for each stream value "0" to "5". A null or other value leaves the view hidden
     * and empty, as the first two lines reset it. "0" and "2" share one icon and also show the
     * photos count unless it is null or "0"; the other values show the icon alone.
     */
    private void setStream(ViewHolder viewHolder, String photos, String stream) {
        viewHolder.stream.setVisibility(View.GONE);
        viewHolder.stream.setText("");
        if (stream != null) {
            switch (stream) {
                case "0":
                    viewHolder.stream.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_manufacturer, 0, 0, 0);
                    if (photos != null && !photos.equals("0"))
                        viewHolder.stream.setText(photos);
                    viewHolder.stream.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    viewHolder.stream.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_slideshow_on, 0, 0, 0);
                    viewHolder.stream.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    viewHolder.stream.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_manufacturer, 0, 0, 0);
                    if (photos != null && !photos.equals("0"))
                        viewHolder.stream.setText(photos);
                    viewHolder.stream.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    viewHolder.stream.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_diagonal_in, 0, 0, 0);
                    viewHolder.stream.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    viewHolder.stream.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_on, 0, 0, 0);
                    viewHolder.stream.setVisibility(View.VISIBLE);
                    break;
                case "5":
                    viewHolder.stream.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_film_on, 0, 0, 0);
                    viewHolder.stream.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setLangCode(ViewHolder viewHolder, String langCode) {
        viewHolder.langCode.setText(langCode);
    }
    /**
     * For gender "1" or "2" the view always shows, with that value's icon. When an age other than
     * "0" is present, the age is written in female_color or male_color respectively. Any other
     * gender shows only when an age is present, with ic_film and the default text colour. Text
     * colour is set only when an age is written. genderId must be non-null.
     */
    public void setGender(ViewHolder viewHolder, String genderId, String age) {
        viewHolder.gender.setVisibility(View.GONE);
        if (genderId.equals("1")) {
            viewHolder.gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_device, 0, 0, 0);
            viewHolder.gender.setVisibility(View.VISIBLE);
            viewHolder.gender.setText("");
            if (age != null && !age.equals("0")) {
                viewHolder.gender.setTextColor(viewHolder.gender.getContext().getResources().getColor(com.torvara.R.color.female_color));
                viewHolder.gender.setText(age);
            }
        } else if (genderId.equals("2")) {
            viewHolder.gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0);
            viewHolder.gender.setVisibility(View.VISIBLE);
            viewHolder.gender.setText("");
            if (age != null && !age.equals("0")) {
                viewHolder.gender.setTextColor(viewHolder.gender.getContext().getResources().getColor(com.torvara.R.color.male_color));
                viewHolder.gender.setText(age);
            }
        } else if (age != null && !age.equals("0")) {
            viewHolder.gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_film, 0, 0, 0);
            viewHolder.gender.setTextColor(viewHolder.gender.getContext().getResources().getColor(com.torvara.R.color.primary_text_default_material_light));
            viewHolder.gender.setText(age);
            viewHolder.gender.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or "0" value leaves the view hidden after the reset; any other value is shown after a
     * leading space.
     */
    private void setUserChatsWith(ViewHolder viewHolder, String chatsWith) {
        viewHolder.userChatsWith.setVisibility(View.GONE);
        if (chatsWith != null && !chatsWith.equals("0")) {
            viewHolder.userChatsWith.setText(" " + chatsWith);
            viewHolder.userChatsWith.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a three-item popup anchored to the tapped view. The items carry only titles, so the
     * click listener tells them apart by comparing each item's string form with the same labels.
     * The branches are separate ifs, so if two labels were equal one click would run both.
     * Returning true marks every click as handled.
     */
    private void showUserMenu(final ViewHolder viewHolder, View view, final User user) {
        //creating PopupMenu
        PopupMenu popup = new PopupMenu(viewHolder.view.getContext(), view);
        popup.getMenu().add(Resources.chat);
        popup.getMenu().add(Resources.profile);
        popup.getMenu().add(Resources.report_abuse);

        popup.show();

        // The listener is attached after show(); it is read only when an item is clicked, so this
        // order works.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (String.valueOf(item).equals(Resources.chat)) {
                    // The chat fragment gets the user's id, name, language, country, city, avatar
                    // and stream under these keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", user.userid);
                    bundle.putString("name", user.username);
                    bundle.putString("lang", user.language);
                    bundle.putString("loc", user.country);
                    bundle.putString("city", user.city);
                    bundle.putString("avatar", user.avatar);
                    bundle.putString("stream", user.stream);
                    ChatFragment chatFragment = new ChatFragment();
                    chatFragment.setArguments(bundle);
                    // Replaces whatever fills main_frame and puts the swap on the back stack, so
                    // Back returns to this list.
                    mActivity.getFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .replace(com.torvara.R.id.main_frame, chatFragment)
                            .commit();

                }
                if (String.valueOf(item).equals(Resources.report_abuse)) {
                    ReportFragment fragment = ReportFragment.newInstance(user.userid);
                    // The report dialog is tagged with the username, the profile dialog below with
                    // a fixed tag.
                    fragment.show(mActivity.getFragmentManager(), user.username);
                }
                if (String.valueOf(item).equals(Resources.profile)) {
                    DialogFragment profileDialog = new UserInfoFragment();
                    Bundle bun = new Bundle();
                    bun.putString("user_id", user.userid);
                    profileDialog.setArguments(bun);
                    profileDialog.show(mActivity.getFragmentManager(), "userinfoprofile2");
                }
                return true;
            }
        });
    }
}

/*
 * Shows the users who own one device manufacturer and model, taken from the fragment arguments.
 * The "DeviceUsers" request's callback turns each returned user into a map of strings, stores the
 * maps in usersList and attaches UsersAdapter, which draws one row per map. Tapping a row opens a
 * chat, and tapping a row's avatar opens a popup menu for chat, profile, abuse report or blocking.
 * The row listener, the adapter and the menu all read usersList by position, so row positions must
 * match list indexes.
 */
package com.ralviren.devicesownerscommunity;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.R;
import com.ralviren.brucha.database.GlobalData;
import com.ralviren.brucha.fragments.BaseFragment;
import com.ralviren.brucha.fragments.ChatFragment;
import com.ralviren.brucha.fragments.ImChatFragment;
import com.ralviren.brucha.fragments.ReportFragment;
import com.ralviren.brucha.fragments.UserInfoFragment;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.views.CircledBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersListFragment extends BaseFragment {

    /**
     * Sent as the DeviceModel parameter and shown after device in the title.
     */
    private String model;
    /**
     * Sent as the DeviceManufakturer parameter and shown first in the title, as "device > model".
     */
    private String device;

    private ListView usersListView;
    private View progressBar;
    /**
     * Holds one map per user, keyed name, deviceId, userId, gender, age, stream, language,
     * language_639_1, country, country_iso3, city, avatar and photos. It stays null until a load
     * returns a non-null user list.
     */
    private List<Map<String, String>> usersList;

    /**
     * Compared with the ImChatFragment avatar constants in getView to pick a bitmap displayer. Any
     * other value leaves the loader's default displayer.
     */
    private int mAvatarType;
	

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments bundle to be set before the view is created, with "model" and
        // "device" strings for the title and the request.
        Bundle data = getArguments();
        model = data.getString("model");
        device = data.getString("device");
        mAvatarType = getResources().getInteger(R.integer.avatarType);
        setTitle(device + " > " + model, false);
        View rootView = inflater.inflate(R.layout.top_devices_fragment_layout, null);
        usersListView = (ListView) rootView.findViewById(R.id.device_list);
        progressBar = rootView.findViewById(R.id.progress);
        // The request's callback is what fills usersList and sets the adapter. Rows therefore
        // exist only after that, and the click listener below never reads an unfilled list.
        getUserList();
        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap passes deviceId, userId and name. The menu's chat entry passes userId,
                // name, language, country, city and avatar, but no deviceId.
                Bundle b = new Bundle();
                b.putString("deviceId", usersList.get(position).get("deviceId"));
                b.putString("userId", usersList.get(position).get("userId"));
                b.putString("name", usersList.get(position).get("name"));
                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(b);
                // Replaces the main_frame content and adds the transaction to the back stack, so
                // Back returns to this list.
                getFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_frame, chatFragment)
                        .commit();
            }
        });
        return rootView;
    }

    private void getUserList(){
        API.prepareRequest("DeviceUsers")
                .putParam("DeviceModel", model)
                .putParam("DeviceManufakturer", device)
                .execute(new API.ApiListener<DeviceUsers>() {
                    @Override
                    public void loadComplete(final DeviceUsers deviceUsers) {
                        // If usersnames is null, the list and adapter stay as they were and only
                        // the progress view is hidden.
                        if (deviceUsers.usersnames != null){
                            usersList = new ArrayList<>();
                            for (DeviceUsers.UserNames item : deviceUsers.usersnames){
                                Map<String, String> itemMap = new HashMap<>();
                                itemMap.put("name", item.username);
                                // Numeric ids become strings, so a deviceid of 42 is stored as
                                // "42". The other fields are stored as received and may be null,
                                // which getView checks for.
                                itemMap.put("deviceId", String.valueOf(item.deviceid));
                                itemMap.put("userId", String.valueOf(item.userid));
                                itemMap.put("gender", item.gender);
                                itemMap.put("age", item.age);
                                itemMap.put("stream", item.stream);
                                itemMap.put("language", item.language);
                                itemMap.put("language_639_1", item.language_639_1);
                                itemMap.put("country", item.country);
                                itemMap.put("country_iso3", item.country_iso3);
                                itemMap.put("city", item.city);
                                itemMap.put("avatar", item.avatar);
                                itemMap.put("photos", item.photos);
                                usersList.add(itemMap);
                            }
                            // A new adapter is built on each successful load and bound to the
                            // activity context. getCount then reads the size of the list just
                            // filled.
                            usersListView.setAdapter(new UsersAdapter(getActivity()));
                        }
                        // The progress view is hidden on every outcome of the request, including
                        // an empty or null user list.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void loadError(String message) {
                        // The error message is ignored. The list stays empty and only the spinner
                        // disappears.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void showUserMenu(View v, final int position){
        // Items are added by their text alone, and the click listener below identifies the chosen
        // item by comparing its string form with the same Resources texts.
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenu().add(Resources.chat);
        popup.getMenu().add(Resources.profile);
        popup.getMenu().add(Resources.report_abuse);
        popup.getMenu().add(Resources.block_person);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (String.valueOf(item).equals(Resources.chat)){
                    Bundle data = new Bundle();
                    data.putString("userId", usersList.get(position).get("userId"));
                    data.putString("name", usersList.get(position).get("name"));
                    data.putString("lang", usersList.get(position).get("language"));
                    data.putString("loc", usersList.get(position).get("country"));
                    data.putString("city", usersList.get(position).get("city"));
                    data.putString("avatar", usersList.get(position).get("avatar"));
                    ChatFragment chatFragment = new ChatFragment();
                    chatFragment.setArguments(data);
                    getFragmentManager()
                            .beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.main_frame, chatFragment)
                            .commit();
                }
                if (String.valueOf(item).equals(Resources.report_abuse)){
                    // The report dialog gets only the user id and is tagged with its class name.
                    ReportFragment reportFragment = ReportFragment.newInstance(usersList.get(position).get("userId"));
                    reportFragment.show(getFragmentManager(), reportFragment.getClass().getName());
                }
                if (String.valueOf(item).equals(Resources.profile)){
                    Bundle profileArgs = new Bundle();
                    // The profile dialog reads its id under "user_id", not the "userId" key used
                    // elsewhere.
                    profileArgs.putString("user_id", usersList.get(position).get("userId"));
                    DialogFragment dialogProfile = new UserInfoFragment();
                    dialogProfile.setArguments(profileArgs);
                    dialogProfile.show(getFragmentManager(), "userinfoprofile2");
                }
                if (String.valueOf(item).equals(Resources.block_person)){
                    // Adds the user's id to the blacklist and confirms with a toast. The row is
                    // not removed from usersList or redrawn here.
                    GlobalData.addToBlackList(usersList.get(position).get("userId"));
                    Toast.makeText(v.getContext(), Resources.done, Toast.LENGTH_SHORT).show();
                }
                // Every item counts as handled, including any item whose text matches none of the
                // four branches.
                return true;
            }
        });
    }

    /**
     * Reads the outer usersList directly instead of keeping its own copy. Any change to that list
     * shows up on the next redraw.
     */
    class UsersAdapter extends BaseAdapter {
        private Context context;

        UsersAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return usersList.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing calls getItem or getItemId here. The click handlers use the row position to
            // index usersList.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored. Each optional view
            // below starts hidden and is shown only when its data is present.
            View rootView = View.inflate(context, R.layout.im_list_item, null);
            TextView name = (TextView) rootView.findViewById(R.id.name);
            name.setText(usersList.get(position).get("name"));
            TextView gender = (TextView) rootView.findViewById(R.id.gender);
            gender.setVisibility(View.GONE);
            String genderValue = usersList.get(position).get("gender");
            String ageValue = usersList.get(position).get("age");
            // Gender "1" shows the female icon and "2" the male icon. An age of "0" counts as
            // unknown and is left out. For example, gender "2" with age "25" shows the male icon
            // with "25" in the male colour, while gender "1" with age "0" shows the female icon
            // with no text.
            if (genderValue != null && genderValue.equals("1")){
                gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_female, 0, 0, 0);
                gender.setVisibility(View.VISIBLE);
                gender.setText("");
                if (ageValue != null && !ageValue.equals("0")){
                    gender.setTextColor(getResources().getColor(R.color.female_color));
                    gender.setText(ageValue);
                }
            } else if (genderValue != null && genderValue.equals("2")){
                gender.setVisibility(View.VISIBLE);
                gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_male, 0, 0, 0);
                gender.setText("");
                if (ageValue != null && !ageValue.equals("0")){
                    gender.setTextColor(getResources().getColor(R.color.male_color));
                    gender.setText(ageValue);
                }
            } else if (ageValue != null && !ageValue.equals("0")){
                gender.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gender, 0, 0, 0);
                gender.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
                gender.setText(ageValue);
                gender.setVisibility(View.VISIBLE);
            }
            final ImageView avatar = (ImageView) rootView.findViewById(R.id.avatar);
            avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The no_photo drawable covers loading, failure and an empty avatar address. The view
            // is reset before loading, so a row never briefly shows a previous bitmap.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageOnFail(R.drawable.no_photo)
                    .showImageForEmptyUri(R.drawable.no_photo)
                    .showImageOnLoading(R.drawable.no_photo)
                    .resetViewBeforeLoading(true)
                    .considerExifParams(true);
            if (mAvatarType == ImChatFragment.CIRCLED_AVATARS){
                builder.displayer(new CircledBitmapDisplayer());
            } else if (mAvatarType == ImChatFragment.ROUNDED_CORNERS_AVATARS){
                // Rounded-corner avatars reuse the circled displayer with the arguments 0 and 4,
                // instead of using a separate displayer class.
                builder.displayer(new CircledBitmapDisplayer(0, 4));
            }
            DisplayImageOptions options = builder.build();
            // A null or empty avatar address falls under showImageForEmptyUri and shows no_photo.
            ImageLoader.getInstance().displayImage(usersList.get(position).get("avatar"), avatar, options);
            // tapping the avatar opens the per-user actions menu
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row position, which the menu uses to index usersList for every
                    // action.
                    showUserMenu(v, position);
                }
            });
            View video = rootView.findViewById(R.id.stream);
            video.setVisibility(View.GONE);
            // A stream value of exactly "1" reveals the stream indicator. Any other value, or
            // none, keeps it hidden.
            if (usersList.get(position).get("stream") != null && usersList.get(position).get("stream").equals("1")){
                video.setVisibility(View.VISIBLE);
            }
            View photo = rootView.findViewById(R.id.quantity);
            // The quantity view is always hidden. The photo count goes in user_photos below
            // instead.
            photo.setVisibility(View.GONE);
            TextView language = (TextView) rootView.findViewById(R.id.lang_code);
            language.setVisibility(View.GONE);
            // A language is shown only when it is non-null and non-empty, prefixed by the
            // Resources.language label.
            if (usersList.get(position).get("language") != null && !usersList.get(position).get("language").isEmpty() ){
                language.setVisibility(View.VISIBLE);
                language.setText(Resources.language + " " + usersList.get(position).get("language"));
            }
            TextView country = (TextView) rootView.findViewById(R.id.location);
            country.setVisibility(View.GONE);
            // A country of "0" means none, and the whole location line is hidden. A city of "0",
            // or none, drops the city part.
            if (usersList.get(position).get("country") != null && !usersList.get(position).get("country").equals("0")){
                if (usersList.get(position).get("city") == null || usersList.get(position).get("city").equals("0")){
                    country.setText(Resources.country + " " + usersList.get(position).get("country"));
                }else {
                    // A country "France" with city "Paris" renders as the country label followed
                    // by " France, Paris".
                    country.setText(Resources.country + " " + usersList.get(position).get("country") + ", " + usersList.get(position).get("city"));
                }
                country.setVisibility(View.VISIBLE);
            }
            TextView userPhotos = (TextView) rootView.findViewById(R.id.user_photos);
            userPhotos.setVisibility(View.GONE);
            // A photos value of "3" renders as the Resources.photo label followed by " 3". A null
            // value or "0" hides the line.
            if (usersList.get(position).get("photos") != null && !usersList.get(position).get("photos").equals("0")){
                userPhotos.setText(Resources.photo + " " + usersList.get(position).get("photos"));
                userPhotos.setVisibility(View.VISIBLE);
            }
            return rootView;
        }
    }

}

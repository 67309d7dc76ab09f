/*
 * Lists the users this user has chats with. It requests GetChatList, drops anyone GlobalData has
 * blocked, and binds the rest to the list with their names and avatars. The field users backs both
 * the adapter and the click listener, so a tapped position names the same user that the row shows.
 * Tapping a row replaces the main frame with a ChatFragment for that user and keeps it on the back
 * stack.
 */
package com.ralviren.brucha.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralviren.R;
import com.ralviren.brucha.database.GlobalData;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.DeviceInfoSingleton;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.search.User;
import com.ralviren.brucha.search.UserList;
import com.ralviren.brucha.views.CircledBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The users that this user has exchanged messages with, blocked users left out. A row opens the
 * chat with that user.
 */
public class ImChatFragment extends BaseFragment {

    /**
     * Values of the avatarType integer resource: how the apps draw users' avatars.
     */
    public static final int CIRCLED_AVATARS = 1;
    public static final int ROUNDED_CORNERS_AVATARS = 2;

    private final List<User> users = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(Resources.chat);
        View rootView = inflater.inflate(R.layout.top_devices_fragment_layout, container, false);
        final ListView usersListView = (ListView) rootView.findViewById(R.id.device_list);
        final View progressBar = rootView.findViewById(R.id.progress);
        // The no_photo image stands in while loading, on failure and when a user has no avatar
        // address. Loaded avatars are kept in memory for reuse.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.no_photo)
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnLoading(R.drawable.no_photo);
        // A value of 1 draws circled avatars, and 2 passes 0 and 4 to CircledBitmapDisplayer. Any
        // other value keeps the image loader's default display.
        int avatarType = getResources().getInteger(R.integer.avatarType);
        if (avatarType == CIRCLED_AVATARS) {
            builder.displayer(new CircledBitmapDisplayer());
        } else if (avatarType == ROUNDED_CORNERS_AVATARS) {
            builder.displayer(new CircledBitmapDisplayer(0, 4));
        }
        final DisplayImageOptions options = builder.build();
        API.prepareRequest("GetChatList")
                .putParam("user_id", DeviceInfoSingleton.getInstance().getDeviceInfo().user_id)
                .execute(new API.ApiListener<UserList>() {
                    @Override
                    public void loadComplete(UserList result) {
                        // users outlives the view, so when the view is rebuilt, as on returning
                        // from a chat, the list is emptied before it is refilled.
                        users.clear();
                        for (User user : result.userslist) {
                            // The block list is checked only at load time; a user blocked later
                            // stays listed until the list is loaded again.
                            if (!GlobalData.isInBlackList(user.userid)) {
                                users.add(user);
                            }
                        }
                        // The reply can arrive after the fragment has left its activity, and the
                        // adapter needs a context, so in that case no adapter is set.
                        if (getActivity() != null) {
                            usersListView.setAdapter(new ArrayAdapter<User>(getActivity(), R.layout.im_list_item, users) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // Reuses a recycled row when one is offered and inflates
                                    // im_list_item otherwise.
                                    View row = convertView != null ? convertView
                                            : LayoutInflater.from(getContext()).inflate(R.layout.im_list_item, parent, false);
                                    ((TextView) row.findViewById(R.id.name)).setText(users.get(position).username);
                                    ImageLoader.getInstance().displayImage(users.get(position).avatar, (ImageView) row.findViewById(R.id.avatar), options);
                                    return row;
                                }
                            });
                        }
                        // The spinner is hidden on success and failure alike, even when no adapter
                        // was set.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void loadError(String message) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle arguments = new Bundle();
                arguments.putString("userId", users.get(position).userid);
                arguments.putString("name", users.get(position).username);
                arguments.putString("avatar", users.get(position).avatar);
                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(arguments);
                // The back stack entry lets Back return to this list, and ChatFragment reads
                // userId and name from these arguments.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_frame, chatFragment).commit();
            }
        });
        return rootView;
    }
}

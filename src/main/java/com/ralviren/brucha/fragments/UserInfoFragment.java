/*
 * Opens a profile dialog at once with a placeholder, then requests GetUserInfo for the user_id
 * argument. The reply fills in the name as the title and one line for each known detail.
 */
package com.ralviren.brucha.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.search.User;

/**
 * A user's profile (argument user_id): the details that the server has of them.
 */
public class UserInfoFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Resources.profile)
                .setMessage("…")
                .create();
        API.prepareRequest("GetUserInfo")
                .putParam("user_id", getArguments().getString("user_id"))
                .execute(new API.ApiListener<User>() {
                    @Override
                    public void loadComplete(User user) {
                        StringBuilder details = new StringBuilder();
                        // "0" marks a value the user has not given.
                        String[][] rows = {{Resources.age, user.age}, {Resources.language, user.language},
                                {Resources.country, user.country}, {"", user.city}, {Resources.photo, user.photos}};
                        for (String[] row : rows) {
                            // Null, empty and "0" values are skipped. The city row has an empty
                            // label, so its line starts with a space: age "25", country "0" and
                            // city "Lyon" give an age line and " Lyon", the second keeping its
                            // leading space.
                            if (row[1] != null && !row[1].isEmpty() && !row[1].equals("0")) {
                                details.append(row[0]).append(' ').append(row[1]).append('\n');
                            }
                        }
                        dialog.setTitle(user.username);
                        // trim drops the final newline, and with no known details the message is
                        // empty.
                        dialog.setMessage(details.toString().trim());
                    }

                    @Override
                    public void loadError(String message) {
                        // On failure the error replaces the placeholder and the title stays
                        // Resources.profile.
                        dialog.setMessage(message);
                    }
                });
        return dialog;
    }
}

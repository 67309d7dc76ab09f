/*
 * Asks for a reason in a dialog. When the user presses send with non-empty text, it posts
 * ReportAbuse naming this user and the reported one.
 */
package com.ralviren.brucha.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.DeviceInfoSingleton;
import com.ralviren.brucha.registration.Resources;

/**
 * Reports a user's abuse to the server with a typed reason; an empty reason is not sent.
 */
public class ReportFragment extends DialogFragment {

    /**
     * The reported user's id is kept in the arguments, so it survives the dialog being recreated.
     */
    public static ReportFragment newInstance(String userId) {
        Bundle arguments = new Bundle();
        arguments.putString("user_id", userId);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText reason = new EditText(getActivity());
        reason.setHint(Resources.reason);
        return new AlertDialog.Builder(getActivity())
                .setTitle(Resources.report_abuse)
                .setView(reason)
                .setPositiveButton(Resources.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = reason.getText().toString().trim();
                        // A blank or whitespace-only reason sends nothing, yet the dialog still
                        // closes, as the positive button always does.
                        if (!text.isEmpty()) {
                            // user_id is this device's user and abuser_id the reported one. Since
                            // execute has no listener, the reply and any error go unread.
                            API.prepareRequest("ReportAbuse")
                                    .putParam("user_id", DeviceInfoSingleton.getInstance().getDeviceInfo().user_id)
                                    .putParam("abuser_id", getArguments().getString("user_id"))
                                    .putParam("reason", text)
                                    .execute();
                        }
                    }
                })
                .create();
    }
}

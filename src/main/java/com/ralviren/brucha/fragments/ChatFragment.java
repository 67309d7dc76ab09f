/*
 * Shows one conversation. On creation it requests GetMessages, and each sent message goes out as
 * SendMessage. Both replies go through showMessages, which rebuilds the whole list from the
 * messages the server returns. Every request carries the device's user_id and the other user's id
 * as to_user_id.
 */
package com.ralviren.brucha.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ralviren.R;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.DeviceInfo;
import com.ralviren.brucha.registration.DeviceInfoSingleton;
import com.ralviren.brucha.registration.Resources;

import java.util.List;

/**
 * The conversation with one user (arguments userId and name): loaded from the server; a typed
 * message is sent, and the conversation that the server answers is shown.
 */
public class ChatFragment extends BaseFragment {

    /**
     * These are filled by field name, so from_user_id, message and messages must match the reply's
     * keys.
     */
    static class Message {
        String from_user_id;
        String message;
    }

    static class Messages {
        List<Message> messages;
    }

    private String userId;
    private String name;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = getArguments().getString("userId");
        name = getArguments().getString("name");
        setTitle(name);
        View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) rootView.findViewById(R.id.messages)).setAdapter(adapter);
        final EditText messageEdit = (EditText) rootView.findViewById(R.id.message_edit);
        messageEdit.setHint(Resources.message);
        rootView.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageEdit.getText().toString().trim();
                if (!text.isEmpty()) {
                    request("SendMessage").putParam("message", text).execute(showMessages);
                    // The field is cleared as soon as the request leaves, without waiting for the
                    // reply.
                    messageEdit.setText("");
                }
            }
        });
        request("GetMessages").execute(showMessages);
        return rootView;
    }

    private API.Request request(String method) {
        return API.prepareRequest(method)
                .putParam("user_id", DeviceInfoSingleton.getInstance().getDeviceInfo().user_id)
                .putParam("to_user_id", userId);
    }

    private final API.ApiListener<Messages> showMessages = new API.ApiListener<Messages>() {
        @Override
        public void loadComplete(Messages result) {
            DeviceInfo me = DeviceInfoSingleton.getInstance().getDeviceInfo();
            // Clearing first means each reply replaces the list rather than adding to it.
            adapter.clear();
            for (Message message : result.messages) {
                // A message from the other user is labelled with their name, and any other with
                // this user's name. With userId "7" and name "Bob", a message "hi" from user 7
                // shows as "Bob: hi".
                adapter.add((userId.equals(message.from_user_id) ? name : me.user_name) + ": " + message.message);
            }
        }

        // Failures are ignored and the list keeps what it showed.
        @Override
        public void loadError(String message) {
        }
    };
}

package com.ralviren.brucha.fragments;

import android.app.Fragment;

import com.ralviren.brucha.FragmentActivity;

/**
 * Base of the apps' screens, which show their title in the activity's title bar.
 */
public class BaseFragment extends Fragment {

    public void setTitle(String title) {
        setTitle(title, false);
    }

    /**
     * An editable title lets the user type a name into it (see FragmentActivity).
     */
    public void setTitle(String title, boolean editable) {
        getActivity().setTitle(title);
        ((FragmentActivity) getActivity()).setTitleEditable(editable);
    }
}

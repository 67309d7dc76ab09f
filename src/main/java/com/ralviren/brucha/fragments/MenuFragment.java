package com.ralviren.brucha.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralviren.R;
import com.ralviren.brucha.FragmentActivity;
import com.ralviren.brucha.registration.Resources;

/**
 * The apps' main menu: a list of rows. The Chat and Market rows are handled here; the apps handle
 * their own rows in onItemClick.
 */
public abstract class MenuFragment extends BaseFragment {

    protected abstract String[] getRows();

    /**
     * The adapter of the list; apps override it to draw their own rows.
     */
    protected RecyclerView.Adapter setListViewAdapter() {
        return new MenuAdapter(this, getRows(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.menu_fragment, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(setListViewAdapter());
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(((FragmentActivity) getActivity()).label);
    }

    /**
     * Opens the chat list or the store page, and returns true, for the Chat and Market rows;
     * returns false for the others.
     */
    public boolean onItemClick(View view, int position) {
        String row = getRows()[position];
        if (row.equals(Resources.chat)) {
            getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_frame, new ImChatFragment()).commit();
            return true;
        }
        if (row.equals(Resources.market)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            return true;
        }
        return false;
    }
}

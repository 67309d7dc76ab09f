/*
 * setFragment replaces main_frame with the menu fragment and adds no back-stack entry, so the menu
 * is the root screen.
 */
package com.ralviren.devicesownerscommunity;

import com.ralviren.R;
import com.ralviren.brucha.FragmentActivity;

/**
 * FragmentActivity class
 */
public class DevicesownerscommunityFragmentActivity extends FragmentActivity{
    @Override
    protected void setFragment() {
        getFragmentManager().beginTransaction().replace(R.id.main_frame, new DevicesownerscommunityMenuFragment()).commit();
    }
}

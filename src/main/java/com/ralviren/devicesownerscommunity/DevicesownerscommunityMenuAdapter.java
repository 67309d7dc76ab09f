/*
 * Sets only the row icons. setMenuItemAppearance compares each row name with the shared resource
 * strings and picks an icon for device_info and for top_devices. MenuFragment builds this adapter
 * through setListViewAdapter.
 */
package com.ralviren.devicesownerscommunity;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.R;
import com.ralviren.brucha.fragments.MenuAdapter;
import com.ralviren.brucha.fragments.MenuFragment;

/**
 * Menu list adapter class(optional). To use this you need to override setListViewAdapter method in your MenuFragment class
 */
public class DevicesownerscommunityMenuAdapter extends MenuAdapter {

    public DevicesownerscommunityMenuAdapter(MenuFragment fragment, String[] rows, Context context) {
        super(fragment, rows, context);
    }

    @Override
    protected void setMenuItemAppearance(String name, ImageView category, TextView countView, TextView authorView){
        // The names are compared with equals on the static strings. Rows such as chat and market,
        // or any name matching neither, get no image call here, and the count and author views are
        // not touched.
        if(name.equals(DevicesownerscommunityResources.device_info)){
            category.setImageResource(R.drawable.ic_info);
        }
        else if(name.equals(DevicesownerscommunityResources.top_devices)){
            category.setImageResource(R.drawable.ic_action_top_devices);
        }
    }

}

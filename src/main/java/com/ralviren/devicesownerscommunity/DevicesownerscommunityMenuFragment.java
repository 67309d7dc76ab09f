/*
 * Main menu with four rows named by resource strings. A click goes first to the base MenuFragment.
 * Only if that does not handle it does this class open the device-info or top-devices screen on
 * the back stack. Chat and market rows get no action here.
 */
package com.ralviren.devicesownerscommunity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralviren.R;
import com.ralviren.brucha.fragments.MenuFragment;

/**
 * Your Main menu class
 */
public class DevicesownerscommunityMenuFragment extends MenuFragment{


    @Override
    protected String[] getRows(){
        return new String[]{ DevicesownerscommunityResources.device_info,
                DevicesownerscommunityResources.top_devices,
                DevicesownerscommunityResources.chat,
                DevicesownerscommunityResources.market
        };
    }

    @Override
    public boolean onItemClick(View view, int position){
        if(!super.onItemClick(view, position)) {
            // getRows builds a new array in the same order on each call, so position picks the row
            // the adapter shows at that index.
            String itemName = getRows()[position];
            if (itemName.equals(DevicesownerscommunityResources.device_info)) {
                InfoFragment fragment = new InfoFragment();
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_frame, fragment).commit();
            }
            else if (itemName.equals(DevicesownerscommunityResources.top_devices)) {
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_frame, new TopDevicesListFragment()).commit();
            }

        }
        // Returns true in every case, so every click counts as consumed.
        return true;
    }

    @Override
    protected RecyclerView.Adapter setListViewAdapter(){
        return new DevicesownerscommunityMenuAdapter(this, getRows(), getActivity());
    }

}

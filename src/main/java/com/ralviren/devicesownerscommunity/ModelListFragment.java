/*
 * Shows the models of one manufacturer, named by the device argument, with their user counts. The
 * list comes from the typed API request DeviceModels. Tapping a row opens UsersListFragment with
 * both the manufacturer and the chosen model. The maps list is both the adapter's data and the
 * click handler's lookup, so list positions match entries.
 */
package com.ralviren.devicesownerscommunity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralviren.R;
import com.ralviren.brucha.fragments.BaseFragment;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment listing the models of the selected manufacturer
 */
public class ModelListFragment extends BaseFragment {
    private ListView devicesListView;
    private View progressBar;
    private List<Map<String, String>> maps;
    private String device;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller must pass a device string argument; TopDevicesListFragment does.
        device = getArguments().getString("device");
        View rootView = inflater.inflate(R.layout.top_devices_fragment_layout, null);
        devicesListView = (ListView) rootView.findViewById(R.id.device_list);
        progressBar = rootView.findViewById(R.id.progress);
        getModelList();
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("device",  device);
                // The name key holds the bare model, without the count text shown beside it.
                bundle.putString("model",  maps.get(position).get("name"));
                UsersListFragment fragment = new UsersListFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_frame, fragment).commit();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the manufacturer title comes back when the user returns from the
        // users screen.
        setTitle(device, false);
    }

    private void getModelList(){
        API.prepareRequest("DeviceModels")
            .putParam("DeviceManufakturer", device)
                .execute(new API.ApiListener<DeviceModels>() {
                    @Override
                    public void loadComplete(DeviceModels result) {
                        maps = new ArrayList<Map<String, String>>();
                        for ( DeviceModels.Model item : result.devicemodel) {


                            String name = item.model;
                            String count = item.quantity;
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", name);
                            // The second line is the quantity plus the users label; for example,
                            // 12 becomes 12 users.
                            map.put("quantity", count +" "+ Resources.users);
                            maps.add(map);
                        }

                        String[] from = new String[]{"name", "quantity"};
                        int[] to = new int[]{R.id.name, R.id.count};
                        // Skips binding when the fragment has no activity, because SimpleAdapter
                        // needs it as context; the progress view is hidden either way.
                        if(maps!=null && getActivity()!=null){
                            SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), maps, R.layout.spinner_item, from, to);
                            devicesListView.setAdapter(simpleAdapter);
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void loadError(String message) {
                        // The list stays empty on error; only the progress view is hidden.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}

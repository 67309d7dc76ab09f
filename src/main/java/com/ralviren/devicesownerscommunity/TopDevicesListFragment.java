/*
 * Shows manufacturers with their user counts. onCreateView sets the title, starts getDevicesList
 * and makes row taps open ModelListFragment for the tapped name. getDevicesList posts the
 * DeviceManufakturers request through the raw API call and builds maps from the devicemanufakturer
 * JSON array. The same list backs the adapter and resolves click positions.
 */
package com.ralviren.devicesownerscommunity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.ralviren.brucha.registration.StreamToString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment listing device manufacturers with their user counts
 */
public class TopDevicesListFragment extends BaseFragment {
    private ListView topManList;
    private View progressBar;
    /**
     * Null until a reply with devicemanufakturer arrives. Rows appear only after it is filled, so
     * clicks always find it set.
     */
    private List<Map<String, String>> maps;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(DevicesownerscommunityResources.top_devices);
        View rootView = inflater.inflate(R.layout.top_devices_fragment_layout, null);
        topManList = (ListView) rootView.findViewById(R.id.device_list);
        progressBar = rootView.findViewById(R.id.progress);
        getDevicesList();
        topManList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Bundle bundle = new Bundle();
                ModelListFragment fragment = new ModelListFragment();
                // The bare manufacturer name is passed, so ModelListFragment can use it as both
                // its title and its request parameter.
                bundle.putString("device",  maps.get(position).get("name"));
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_frame, fragment).commit();
            }
        });
        return rootView;
    }

    private void getDevicesList(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("site_key", getString(R.string.site_key));
        map.put("lang", getString(R.string.language_code));
        // The empty-valued key names the operation; no device_id is sent.
        map.put("DeviceManufakturers","");
        API.getInstance().getMethods().api(map, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(StreamToString.getString(result));
                    if(jsonObject.has("devicemanufakturer")){
                        JSONArray jsonArray = jsonObject.optJSONArray("devicemanufakturer");
                        maps = new ArrayList<Map<String, String>>();
                        for(int i = 0;i<jsonArray.length();i++){
                            Map<String, String> map = new HashMap<String, String>();


                            // A field missing from an entry becomes an empty string through
                            // optString.
                            String name = jsonArray.optJSONObject(i).optString("name");
                            String count = jsonArray.optJSONObject(i).optString("quantity");
                            map.put("name",name);
                            // For example, a quantity of 250 with the users label gives 250 users.
                            map.put("quantity", count +" "+ Resources.users);
                            maps.add(map);
                        }

                        String[] from = new String[]{"name", "quantity"};
                        int[] to = new int[]{R.id.name, R.id.count};
                        // Binding needs an attached activity as the adapter's context; otherwise
                        // the list is not set.
                        if(maps!=null && getActivity()!=null){
                            SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), maps, R.layout.spinner_item, from, to);

                            topManList.setAdapter(simpleAdapter);

                        }

                        // Hidden here only when the devicemanufakturer key is present; the
                        // parse-error and failure handlers hide it on their own paths.
                        progressBar.setVisibility(View.GONE);
                    }
                    Log.d("Devlog", jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
            }

        });
    }
}

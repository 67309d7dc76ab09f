/*
 * Builds the device information screen. onCreate takes the shared DeviceInfo. onCreateView then
 * loads that device's saved comment from the API, reads telephony, network and display data, and
 * adds one row per value to info_layout through addRow. The go button sends the typed comment back
 * with an UpdateDeviceComment request. Each API call posts a map holding site_key, lang, device_id
 * and an empty-valued key that names the operation, and parses the reply as JSON. getMyIP runs
 * last and fills the net-ip row.
 */
package com.ralviren.devicesownerscommunity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.R;
import com.ralviren.brucha.fragments.BaseFragment;
import com.ralviren.brucha.registration.API;
import com.ralviren.brucha.registration.DeviceInfo;
import com.ralviren.brucha.registration.DeviceInfoSingleton;
import com.ralviren.brucha.registration.Resources;
import com.ralviren.brucha.registration.StreamToString;
import com.ralviren.deviceinfo.Utils;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoFragment extends BaseFragment {

    /**
     * Receives every row that addRow builds, in call order, so the call order below is the display
     * order.
     */
    private LinearLayout mInfoLayout;
    /**
     * Its device_id goes into every request. onCreate sets it before onCreateView uses it.
     */
    private DeviceInfo info;
    private ImageButton goButton;
    private EditText comment;
    /**
     * Kept so that getMyIP's callback can replace this row's text once the server answers.
     */
    private TextView ipTextView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = DeviceInfoSingleton.getInstance().getDeviceInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.info_fragment_layout, null);

        setTitle(DevicesownerscommunityResources.device_info);
        mInfoLayout = (LinearLayout) rootView.findViewById(R.id.info_layout);
        comment = (EditText) rootView.findViewById(R.id.comment);
        ((TextInputLayout)rootView.findViewById(R.id.comment_wrapper)).setHint(DevicesownerscommunityResources.comment_label);
        goButton = (ImageButton) rootView.findViewById(R.id.button_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is never sent; the field shows an error hint instead.
                if(!comment.getText().toString().isEmpty()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("site_key", getString(R.string.site_key));
                    map.put("lang", getString(R.string.language_code));
                    map.put("device_id", info.device_id);
                    // The empty-valued key names the operation, and the comment text travels
                    // separately under DeviceComment.
                    map.put("UpdateDeviceComment", "");
                    map.put("DeviceComment", comment.getText().toString());

                    API.getInstance().getMethods().api(map, new Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                            try {
                                // A reply with an error key shows that message and returns early.
                                // A reply that cannot be parsed falls through to the generic done
                                // message, as does any reply without an error key.
                                JSONObject jsonObject = new JSONObject(StreamToString.getString(result));
                                if (jsonObject.has("error")) {
                                    Snackbar.make(rootView, jsonObject.optString("error"), Snackbar.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Snackbar.make(rootView, Resources.done, Snackbar.LENGTH_LONG).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }else{
                    comment.setError("Put comment");
                }
            }
        });
        // Fetches the stored comment. The field stays disabled until either callback runs, so the
        // user cannot type text that the loaded comment would then overwrite.
        Map<String, String> map = new HashMap<String, String>();
        map.put("site_key", getString(R.string.site_key));
        map.put("lang", getString(R.string.language_code));
        map.put("GetDeviceComment", "");
        map.put("device_id", info.device_id);

        comment.setEnabled(false);
        API.getInstance().getMethods().api(map, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(StreamToString.getString(result));
                    if (jsonObject.has("getdevicecomment")) {
                        // Only the first entry of the getdevicecomment array is used; a missing
                        // device_comment gives an empty string.
                        JSONObject comments = jsonObject.optJSONArray("getdevicecomment").optJSONObject(0);
                        String commentString = comments.optString("device_comment", "");
                        comment.setText(commentString);
                    }
                    Log.d("Devlog", jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a parsed reply and after an unparsable one alike, so the field is
                // enabled again in both cases.
                comment.setEnabled(true);
            }

            @Override
            public void failure(RetrofitError error) {
                comment.setEnabled(true);
            }
        });


        TelephonyManager tMgr = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();

        // A blank line number becomes the literal text Unknown.
        if(TextUtils.isEmpty(mPhoneNumber)) mPhoneNumber  = "Unknown";
        String ip;
        String isp;
        String mac;
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Any type other than mobile, or no active network, takes the WifiManager branch.
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            // On mobile data, Utils supplies the IPv4 address and the wlan0 MAC, and the provider
            // row shows the carrier name.
            ip = Utils.getIPAddress(true); //IPv4
            mac = Utils.getMACAddress("wlan0");
            isp = tMgr.getNetworkOperatorName();
        }
        else {
            WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            // WifiManager returns the address as an int, and Formatter turns it into dotted IPv4
            // text. With no active network this branch still reads the Wi-Fi connection info, and
            // the provider row reads Wifi.
            ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            mac = wm.getConnectionInfo().getMacAddress();
            isp = "Wifi";
        }

        int mWidthPixels, mHeightPixels;

        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        // On API 17 and above, real metrics give the full panel size, including areas such as
        // system bars that the plain getMetrics call below may leave out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            mWidthPixels = realMetrics.widthPixels;
            mHeightPixels = realMetrics.heightPixels;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Raw size getters are hidden on these versions, so call them by reflection
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");

                mWidthPixels = (Integer) mGetRawW.invoke(display);
                mHeightPixels = (Integer) mGetRawH.invoke(display);

            } catch (Exception e) {
                // If reflection fails, this uses the app-visible size, as older versions do.
                mWidthPixels = display.getWidth();
                mHeightPixels = display.getHeight();
            }
        }
        else {
            mWidthPixels = display.getWidth();
            mHeightPixels = display.getHeight();
        }



        // Inches come from the raw pixel counts divided by these metrics' xdpi and ydpi. For
        // example, 1080 x 1920 at 480 dpi on both axes gives 2.25 by 4 inches, and a diagonal of
        // sqrt(5.0625 + 16) ≈ 4.59.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // density is the scale factor from dp to pixels, shown in the scale row.
        float dens = dm.density;
        double wi = (double) mWidthPixels / dm.xdpi;
        double hi = (double) mHeightPixels / dm.ydpi;
        double x = Math.pow(mWidthPixels / dm.xdpi, 2);
        double y = Math.pow(mHeightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // Most rows hold only a tab and the value, so the icon serves as the label.
        addRow(R.drawable.ic_manufacturer, "\t" + Build.MANUFACTURER);
        addRow(R.drawable.ic_device, "\t" + Build.MODEL);
        addRow(R.drawable.ic_language, "\t" + Locale.getDefault().getDisplayLanguage());
        addRow(R.drawable.ic_android, " ID\t" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
        addRow(R.drawable.ic_sim, " S/N\t" + tMgr.getSimSerialNumber());
        addRow(R.drawable.ic_device, " S/N\t" + Build.SERIAL);
        addRow(R.drawable.ic_call, "\t" + mPhoneNumber);
        addRow(R.drawable.ic_mno, "\t" + tMgr.getNetworkOperatorName());
        addRow(R.drawable.ic_android, " Version\t" + Build.VERSION.RELEASE);

        // The ##.## pattern keeps at most two decimals and drops trailing zeros, so 4.0 shows as 4
        // and 4.589 as 4.59.
        addRow(R.drawable.ic_diagonal_in, "\t" + new DecimalFormat("##.##").format(screenInches));
        addRow(R.drawable.ic_width_in, "\t" + new DecimalFormat("##.##").format(wi));
        addRow(R.drawable.ic_height_in, "\t" + new DecimalFormat("##.##").format(hi));

        addRow(R.drawable.ic_width_px, "\t" + String.valueOf(mWidthPixels));
        addRow(R.drawable.ic_height_px, "\t" + String.valueOf(mHeightPixels));
        addRow(R.drawable.ic_scale, "\t" + String.valueOf(dens));
        addRow(R.drawable.ic_dpi, "\t" + String.valueOf(dm.densityDpi) + " dpi");

        addRow(R.drawable.ic_imei, "\t" + tMgr.getDeviceId());
        addRow(R.drawable.ic_build, "\t" + Build.DISPLAY);
        addRow(R.drawable.ic_isp, isp);

        // These last rows have no icon (resource 0), so they carry resource-string labels in their
        // text instead.
        addRow(0, DevicesownerscommunityResources.ip_address + ":\t" + ip);
        // Starts as the bare label; getMyIP's callback replaces it with the label, a tab and the
        // server-reported address.
        ipTextView = addRow(0, "" + DevicesownerscommunityResources.net_ip);
        addRow(0, DevicesownerscommunityResources.mac_address + ":\t" + mac);

        // Runs after ipTextView is assigned, so the request goes out only once its target row
        // exists.
        getMyIP();
        return rootView;
    }

    /**
     * Asks the server for the device's network address with getNetworkIP. The reply key is read in
     * lower case, and only the first entry's networkip is shown. A reply with an error key shows
     * its message in a Snackbar anchored on the ip row.
     */
    private void getMyIP(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("site_key", getString(R.string.site_key));
        map.put("lang", getString(R.string.language_code));
        map.put("getNetworkIP","");
        map.put("device_id", info.device_id);
        API.getInstance().getMethods().api(map, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(StreamToString.getString(result));
                    if(jsonObject.has("getnetworkip")){
                        JSONArray jsonArray = jsonObject.optJSONArray("getnetworkip");
                        JSONObject res = jsonArray.optJSONObject(0);
                        String ip = res.optString("networkip");
                        ipTextView.setText(DevicesownerscommunityResources.net_ip + ":\t" + ip);
                    }else if (jsonObject.has("error"))
                    {
                        Snackbar.make(ipTextView, jsonObject.optString("error"), Snackbar.LENGTH_LONG).show();
                    }
                    Log.d("Devlog", jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }
    /**
     * Builds one full-width row with the fixed full_wide_text_height, text centred vertically and
     * the icon on the left; an imageResource of 0 leaves no icon. Returns the view so callers can
     * update it later.
     */
    private TextView addRow(int imageResource, String value){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.full_wide_text_height));
        TextView textName = new TextView(getActivity());
        textName.setLayoutParams(params);
        textName.setGravity(Gravity.CENTER_VERTICAL);

        textName.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Body2);
        textName.setText(value);
        textName.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
        mInfoLayout.addView(textName);
        return textName;
    }
}

/*
 * Keeps one process-wide DeviceInfo and decides whether the server has to be asked for it.
 * register reads the Android id; when the preferences already hold that same id, it rebuilds
 * DeviceInfo from them and reports at once without a request. Otherwise it sends a "Register"
 * request with the device and locale details, stamps the reply with the id, saves it and then
 * reports. Both paths fill the in-memory field before the listener runs, so getDeviceInfo gives
 * null until register has succeeded or save has been called.
 */
package com.ralviren.brucha.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Holds this device's DeviceInfo. The device is registered with the server once; the answer is
 * kept in the preferences.
 */
public class DeviceInfoSingleton {

    private static final String PREFERENCES = "device_info";
    private static final DeviceInfoSingleton instance = new DeviceInfoSingleton();
    private DeviceInfo deviceInfo;

    public static DeviceInfoSingleton getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Hands the listener the saved registration, or registers the device with the server first.
     */
    public void register(final Context context, final API.ApiListener<DeviceInfo> listener) {
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A null Android id never equals the stored one, so such a device always goes to the
        // server; a stored id that differs from the current one also leads to a new registration.
        if (deviceId != null && deviceId.equals(preferences.getString("device_id", null))) {
            DeviceInfo saved = new DeviceInfo();
            saved.device_id = deviceId;
            saved.user_id = preferences.getString("user_id", null);
            saved.user_name = preferences.getString("user_name", null);
            // Set before the listener is called so that code inside loadComplete can already read
            // getDeviceInfo.
            deviceInfo = saved;
            listener.loadComplete(saved);
            return;
        }
        API.prepareRequest("Register")
                .putParam("device_id", deviceId)
                .putParam("manufacturer", Build.MANUFACTURER)
                .putParam("model", Build.MODEL)
                .putParam("language", Locale.getDefault().getDisplayLanguage())
                .putParam("language_639_1", Locale.getDefault().getLanguage())
                .execute(new API.ApiListener<DeviceInfo>() {
                    @Override
                    public void loadComplete(DeviceInfo result) {
                        // The reply's device_id is overwritten with the id that was sent, so the
                        // saved value is exactly what the next register compares against.
                        result.device_id = deviceId;
                        // save also fills deviceInfo, and it runs before the caller's listener for
                        // the same reason as on the saved path.
                        save(context, result);
                        listener.loadComplete(result);
                    }

                    @Override
                    public void loadError(String message) {
                        listener.loadError(message);
                    }
                });
    }

    /**
     * Writes all three keys together, so a later register finds a consistent set; the field is
     * updated at once, while apply persists in the background.
     */
    public void save(Context context, DeviceInfo info) {
        deviceInfo = info;
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("device_id", info.device_id)
                .putString("user_id", info.user_id)
                .putString("user_name", info.user_name)
                .apply();
    }
}

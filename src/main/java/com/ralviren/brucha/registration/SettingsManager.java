package com.ralviren.brucha.registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user's settings in the preferences. Text-to-speech is off until it is turned on.
 */
public class SettingsManager {

    private static final String TTS = "tts";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SettingsDialog.Tts getTtsSettings(Context context) {
        return SettingsDialog.Tts.valueOf(preferences(context).getString(TTS, SettingsDialog.Tts.TTS_OFF.name()));
    }

    public static void setTtsSettings(Context context, SettingsDialog.Tts tts) {
        preferences(context).edit().putString(TTS, tts.name()).apply();
    }
}

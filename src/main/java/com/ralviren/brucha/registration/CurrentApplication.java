package com.ralviren.brucha.registration;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralviren.texttospeech.TTS;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base Application of the apps: loads the strings, starts the image loader, the text-to-speech
 * engine and the server's API.
 */
public abstract class CurrentApplication extends Application {

    /**
     * The app's subclass of Resources, whose fields (its own and the inherited ones) are filled.
     */
    public abstract Class<? extends Resources> getResourcesClass();

    public abstract String getAppTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        loadStrings();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        TTS.init(this);
        API.init(this);
    }

    private void loadStrings() {
        for (Field field : getResourcesClass().getFields()) {
            int id = getResources().getIdentifier(field.getName(), "string", getPackageName());
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class && id != 0) {
                try {
                    field.set(null, getString(id));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Supplies the framework with DevicesownerscommunityResources as the string class, and returns the
 * tracker id read from the ga_trackingId string resource.
 */
package com.ralviren.devicesownerscommunity;

import com.ralviren.R;
import com.ralviren.brucha.registration.CurrentApplication;
import com.ralviren.brucha.registration.Resources;

/**
 * Application class
 */
public class DevicesownerscommunityApplication extends CurrentApplication {
    @Override
    public Class<? extends Resources> getResourcesClass() {
        return DevicesownerscommunityResources.class;
    }

    @Override
    public String getAppTracker(){
        return getString(R.string.ga_trackingId);
    }
}

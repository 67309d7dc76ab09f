/*
 * Supplies BeldeRiaResources as the resources class and the hello_world string resource as the app
 * tracker value.
 */
package com.belderia;

import com.ralviren.R;
import com.ralviren.brucha.registration.CurrentApplication;
import com.ralviren.brucha.registration.Resources;

public class BeldeRiaApplication extends CurrentApplication {

    @Override
    public Class<? extends Resources> getResourcesClass() {
        return BeldeRiaResources.class;
    }

    @Override
    public String getAppTracker() {
        return getString(R.string.hello_world);
    }


}

/*
 * Keeps a static reference to the application, set in onCreate, so code without a context can
 * reach the application and its single billing client.
 */
package com.telbeza.lonestar;

import android.app.Application;
import android.content.Context;

import com.telbeza.lonestar.inapp.BillingClientLifecycle;

/**
 * The app's process-wide state: its context and the one billing client of the purchase screens.
 */
public class StandaloneApplication extends Application {
    private static StandaloneApplication appInstance;

    private BillingClientLifecycle billingClientLifecycle;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppInstance returns null and getAppContext throws.
        appInstance = this;
    }

    public static StandaloneApplication getAppInstance() {
        return appInstance;
    }

    public static Context getAppContext() {
        return appInstance.getApplicationContext();
    }

    public BillingClientLifecycle getBillingClientLifecycle() {
        // Created on the first call and reused afterwards, so every screen shares one client and
        // its LiveData.
        if (billingClientLifecycle == null) {
            billingClientLifecycle = new BillingClientLifecycle(this);
        }
        return billingClientLifecycle;
    }
}

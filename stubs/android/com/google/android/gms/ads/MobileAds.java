package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's entry point (the SDK is not served here): it keeps the request
 * configuration and talks to no network.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    /**
     * Empty, unlike the SDK's initialization.
     */
    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}

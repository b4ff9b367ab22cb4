/*
 * Sets up the mobile ads SDK and builds banner views. initMobileAds starts the SDK, and
 * settingAdEx caps ad content at the G rating for requests made after it. getRectangleAd returns a
 * medium-rectangle AdView that has already begun loading, ready for the caller to add to a layout.
 */
package com.dranerel.propertytax.helper;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public class ADHelper {
    // the ads SDK's public test unit for banners
    static final String RECTANGLE_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    public static void initMobileAds(Context context) {
        MobileAds.initialize(context);
    }

    public static void settingAdEx(Context context) {
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .build();
        MobileAds.setRequestConfiguration(configuration);
    }

    public static AdView getRectangleAd(Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(RECTANGLE_AD_UNIT_ID);
        // Loading starts here, before the view is attached, so the ad may arrive while the caller
        // is still placing the view.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}

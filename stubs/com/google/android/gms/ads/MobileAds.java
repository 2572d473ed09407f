// Stand-in for Google Mobile Ads' MobileAds: there is no ad server here, so initialising has
// nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}

// Stand-in for the Google Mobile Ads service, which is not served here: there is no ad server,
// so no ad ever loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here. The real call initialises the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}

// Stand-in for the Google Mobile Ads service, which is not served here: there is no ad server,
// so no ad ever loads or shows.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

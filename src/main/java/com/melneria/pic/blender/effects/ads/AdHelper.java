package com.melneria.pic.blender.effects.ads;

import android.content.Context;

import com.melneria.pic.blender.effects.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one interstitial ad for a screen. It starts loading when created; after release nothing
 * more is loaded or shown.
 */
public class AdHelper {
    private InterstitialAd interstitial;

    public AdHelper(Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.INTERSTITIAL_AD_ID));
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        // Shows only an ad that has finished loading; otherwise the call does nothing.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public void resumeAd() {
        // Requests another ad only when none is ready, for example after one was shown. A loaded
        // ad is kept.
        if (interstitial != null && !interstitial.isLoaded()) {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public void release() {
        // Afterwards showAd and resumeAd do nothing; only a new AdHelper loads again.
        interstitial = null;
    }
}

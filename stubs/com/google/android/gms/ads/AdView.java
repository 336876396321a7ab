/*
 * Stand-in for the Google Mobile Ads AdView: the ad service is not rebuilt here. It is an empty
 * view that keeps its size and unit id and never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad service: nothing is loaded.
    }

    public void destroy() {
    }
}

/*
 * Stand-in for the Google Mobile Ads AdSize: the ad service is not rebuilt here. It holds only
 * the size that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}

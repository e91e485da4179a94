// Stand-in for the Google Mobile Ads SDK's AdSize (ad serving can't be had here). See README.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

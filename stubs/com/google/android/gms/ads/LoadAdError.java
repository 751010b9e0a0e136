// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK). The ad network is not
// rebuilt here: the banner shows a local placeholder and nothing goes over the network.
package com.google.android.gms.ads;

/** The placeholder banner never fails to load, so the stand-in makes no LoadAdError. */
public final class LoadAdError {
    private LoadAdError() {
    }
}

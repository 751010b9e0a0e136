// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK). The ad network is not
// rebuilt here: the banner shows a local placeholder and nothing goes over the network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

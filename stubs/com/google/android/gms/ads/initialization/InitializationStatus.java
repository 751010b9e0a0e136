// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads SDK). The ad network is not
// rebuilt here: the banner shows a local placeholder and nothing goes over the network.
package com.google.android.gms.ads.initialization;

/** Readiness of the ad network adapters; the stand-in has none, and callers ignore it. */
public interface InitializationStatus {
}

package com.briroto.android.briroto;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Forwards the ads SDK's initialization-complete callback to Briroto.onAdsInitialized, passing the
 * status unchanged.
 */
public final class InitializationCompleteListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        Briroto.onAdsInitialized(initializationStatus);
    }
}

package com.briroto.android.briroto;

/**
 * The target type depends on kind: 0 needs a FragmentCreatePremiumTag, 1 a FragmentPremiumDemos,
 * and any other a Briroto. A mismatch throws ClassCastException.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((FragmentCreatePremiumTag) this.target).resetReservation();
                return;
            case 1:
                FragmentPremiumDemos.onRouteDemoPreview((FragmentPremiumDemos) this.target);
                return;
            default:
                ((Briroto) this.target).initMobileAds();
                return;
        }
    }
}

package com.briroto.android.briroto;

/**
 * Holds one Briroto reference. The field is final and is set only here.
 */
public final class BrirotoHolder {
    public final Briroto briroto;

    public BrirotoHolder(Briroto briroto) {
        this.briroto = briroto;
    }
}

/*
 * Captures a flag, two MutableState holders and a FragmentImageDemo. On invoke it passes all four,
 * followed by the Composer and Integer, to renderImageSection for selector 0 or to
 * renderImagePicker for any other value.
 */
package com.briroto.android.briroto;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function2;

public final class ImageDemoSlotAdapter implements Function2 {

    public final int mSelector;
    /**
     * Passed through unchanged; both methods receive the same flag and the same state instances.
     */
    public final boolean mFlag;
    public final MutableState mState1;
    public final MutableState mState2;
    public final FragmentImageDemo mDemo;

    public ImageDemoSlotAdapter(boolean flag, MutableState state1, MutableState state2, FragmentImageDemo demo, int selector) {
        mSelector = selector;
        mFlag = flag;
        mState1 = state1;
        mState2 = state2;
        mDemo = demo;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (mSelector) {
            case 0: {
                // p1 must be Composer and p2 a non-null Integer. Unboxing a null throws
                // NullPointerException.
                Composer $composer = (Composer) p1;
                int $changed = (Integer) p2;
                return FragmentImageDemo.renderImageSection(mFlag, mState1, mState2, mDemo, $composer, $changed);
            }
            // Uses the same casts as case 0, so the same null and type rules apply to the picker.
            default: {
                Composer $composer = (Composer) p1;
                int $changed = (Integer) p2;
                return FragmentImageDemo.renderImagePicker(mFlag, mState1, mState2, mDemo, $composer, $changed);
            }
        }
    }
}

package com.briroto.android.briroto;

import unnamed.af0;
import unnamed.ix2;
import unnamed.ko1;

/**
 * Both branches get the same captured flag, states and demo. Only the render target differs.
 */
public final class ImageDemoSlotAdapter implements ko1 {

    public final int mSelector;
    public final boolean mFlag;
    public final ix2 mState1;
    public final ix2 mState2;
    public final FragmentImageDemo mDemo;

    public ImageDemoSlotAdapter(boolean flag, ix2 state1, ix2 state2, FragmentImageDemo demo, int selector) {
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
                // p1 must be af0 and p2 a non-null Integer. Unboxing a null throws
                // NullPointerException.
                af0 $composer = (af0) p1;
                int $changed = (Integer) p2;
                return FragmentImageDemo.renderImageSection(mFlag, mState1, mState2, mDemo, $composer, $changed);
            }
            default: {
                af0 $composer = (af0) p1;
                int $changed = (Integer) p2;
                return FragmentImageDemo.renderImagePicker(mFlag, mState1, mState2, mDemo, $composer, $changed);
            }
        }
    }
}

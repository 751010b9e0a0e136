/*
 * Adapts one of four FragmentColorDemo color callbacks to a Kotlin one-argument function: invoke
 * casts its argument to String and returns whatever the chosen callback returns.
 */
package com.briroto.android.briroto;

import kotlin.jvm.functions.Function1;

public final class ColorDemoStringFunction implements Function1 {
    public final int kind;
    public final FragmentColorDemo demo;

    public ColorDemoStringFunction(FragmentColorDemo fragmentColorDemo, int i) {
        this.kind = i;
        this.demo = fragmentColorDemo;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 sets the header color, 1 the primary, 2 the secondary; any other kind, negative
        // included, updates the tertiary color.
        switch (this.kind) {
            case 0:
                return FragmentColorDemo.onHeaderColorChanged(this.demo, (String) obj);
            case 1:
                return FragmentColorDemo.onPrimaryColorChanged(this.demo, (String) obj);
            case 2:
                return FragmentColorDemo.onSecondaryColorChanged(this.demo, (String) obj);
            default:
                return FragmentColorDemo.onTertiaryColorChanged(this.demo, (String) obj);
        }
    }
}

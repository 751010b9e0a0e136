/*
 * Draws through a p35 painter built around the given ys1, adding its own alpha, an optional
 * replacement source and horizontal mirroring for right-to-left layouts. a and d store the alpha
 * and source that i later passes to the painter. h reports the size held in sizeState, and i reads
 * the mirrored and invalidateState holders on each draw.
 */
package unnamed;

public final class DragRangeDrawable extends v83 {

    public final p35 delegatePainter;

    /**
     * Starts at 1, is replaced by a, and is passed to the painter on each draw.
     */
    public float alpha;

    /**
     * Source set by d; while it is null, i falls back to the painter's own g value.
     */
    public ay cachedSource;

    public final ix2 invalidateState;

    public final ix2 sizeState = androidx.compose.runtime.d.h(new wb4(0L));
    public final ix2 mirrored = androidx.compose.runtime.d.h(Boolean.FALSE);

    public DragRangeDrawable(ys1 dragAnimatable) {
        p35 painter = new p35(dragAnimatable);
        // Hands this drawable to the painter through a kf3 stored in the painter's f field.
        painter.f = new kf3(5, this);
        this.delegatePainter = painter;
        this.invalidateState = androidx.compose.runtime.d.g(m15.a, p51.r);
        this.alpha = 1.0f;
    }

    @Override
    public final boolean a(float f) {
        this.alpha = f;
        return true;
    }

    @Override
    public final boolean d(ay source) {
        this.cachedSource = source;
        return true;
    }

    @Override
    public final long h() {
        // Size is kept as a packed long inside a wb4 and starts at 0L.
        return ((wb4) ((vd4) this.sizeState).getValue()).a;
    }

    @Override
    public final void i(da2 scope) {
        b40 canvasScope = scope.a;
        ay source = this.cachedSource;
        p35 painter = this.delegatePainter;
        if (source == null) {
            source = (ay) ((vd4) painter.g).getValue();
        }
        // Mirroring needs both the mirrored flag and an Rtl layout direction; otherwise the
        // painter draws unscaled.
        if ((Boolean) ((vd4) this.mirrored).getValue() && scope.getLayoutDirection() == l92.Rtl) {
            long pivot = canvasScope.u0();
            dk8 drawContext = canvasScope.b;
            long previousSize = drawContext.p();
            // The canvas is saved before scaling and restored in finally with the earlier size, so
            // the flip does not carry into later drawing even if painting throws.
            drawContext.i().save();
            try {
                // Mirror horizontally for right-to-left layouts.
                ((yj6) drawContext.b).J(-1.0f, 1.0f, pivot);
                painter.e(scope, this.alpha, source);
            } finally {
                Strings.restoreCanvas(drawContext, previousSize);
            }
        } else {
            painter.e(scope, this.alpha, source);
        }
        ((vd4) this.invalidateState).getValue();
    }
}

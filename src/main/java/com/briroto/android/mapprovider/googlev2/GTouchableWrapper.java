/*
 * A FrameLayout that watches the touches passing down to its children. It fires the callback once
 * per gesture, on the first move after a down. Every event is still dispatched normally, so the
 * wrapped view keeps receiving it.
 */
package com.briroto.android.mapprovider.googlev2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GTouchableWrapper extends FrameLayout {
    public interface UpdateMapAfterUserInteraction {
        public void onUpdateMapAfterUserInteraction();
    }

    public GTouchableWrapper(Context context, UpdateMapAfterUserInteraction interaction) {
        super(context);
        this.interaction = interaction;
    }
    /**
     * Reset on each ACTION_DOWN so the callback can fire again for the next gesture.
     */
    private boolean moved;

    private UpdateMapAfterUserInteraction interaction;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    // Set before the callback so later move events of the same gesture do not
                    // repeat it.
                    moved = true;
                    if (interaction != null) interaction.onUpdateMapAfterUserInteraction();
                }
                break;
        }
        // The event is never consumed here; the result of normal dispatch is returned.
        return super.dispatchTouchEvent(event);
    }
}

/*
 * Shows a looping animated ring while the first ticket in the briroto history manager is active,
 * and hides it otherwise. While attached, the view listens for briroto events and rechecks the
 * ticket on relevant ones. Attaching creates the restart-on-end callback that keeps the drawable
 * looping. Detaching stops the loop, unregisters the view and hides it.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;

import java.util.Iterator;

public class BroadcastRingView extends AppCompatImageView implements GEventListener {
    /**
     * Created in onAttachedToWindow and null before the first attach. Every refresh re-registers
     * it on the current drawable.
     */
    private Animatable2.AnimationCallback _animationCallback;

    public BroadcastRingView(Context context) {
        super(context);
    }

    public BroadcastRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BroadcastRingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing forceHide as true stops and hides the ring whatever the ticket state is.
     */
    private void refreshBroadcastingAnimation(boolean forceHide) {
        boolean animationShouldBeRunning = forceHide ? false : shouldAnimate();
        // The image must be an AnimatedVectorDrawable or absent, otherwise this cast throws.
        AnimatedVectorDrawable drawable = (AnimatedVectorDrawable)getDrawable();

        if(drawable != null) {
            // Clearing all callbacks first means the restart callback is registered exactly once,
            // even across repeated refreshes.
            drawable.clearAnimationCallbacks();
            drawable.registerAnimationCallback(_animationCallback);
        }

        if(animationShouldBeRunning) {
            if(drawable != null && drawable.isRunning() == false) {
                drawable.start();
            }
            setVisibility(VISIBLE);
        } else {
            if(drawable != null && drawable.isRunning()) {
                // The restart callback is removed before stopping, so the loop is not left
                // attached to a stopped drawable.
                drawable.unregisterAnimationCallback(_animationCallback);
                drawable.stop();
            }
            // INVISIBLE rather than GONE keeps the ring's space in the layout.
            setVisibility(INVISIBLE);
        }
    }

    private boolean shouldAnimate() {
        GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
        if(historyManager != null) {
            // Only the first ticket in the history is checked
            Iterator<GTicket> iterator = historyManager.getTickets().iterator();
            // An empty history, or a first ticket that is not active, leaves the ring off.
            if(iterator.hasNext() && iterator.next().isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventDetail, Object extra) {
        if(1 == eventType) {
            // Only event type 1 with at least one bit of 0x78020 set in the detail triggers a
            // refresh. All other events are ignored.
            if((0x78020 & eventDetail) != 0) {
                refreshBroadcastingAnimation(false);
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starting the drawable again each time it ends turns the one-shot animated vector into an
        // endless loop.
        _animationCallback = new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                ((AnimatedVectorDrawable)drawable).start();
            }
        };

        G.get().getBriroto().addListener(this);
        // The view starts hidden, and the refresh shows it only if the first ticket is active.
        setVisibility(INVISIBLE);
        refreshBroadcastingAnimation(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        G.get().getBriroto().removeListener(this);
        refreshBroadcastingAnimation(true);
    }
}

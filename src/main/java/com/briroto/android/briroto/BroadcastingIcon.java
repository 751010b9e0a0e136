/*
 * Runs an animation on one menu item's action view while something counts as broadcasting, and
 * shows a static image otherwise. onCreateOptionsMenu binds the item, installs an ImageView as its
 * action view and registers a single Briroto event listener. start supplies an optional card. stop
 * and onDestroyOptionsMenu unregister the listener and force the static image. shouldAnimate makes
 * the decision, and the listener calls refreshBroadcastingAnimation again whenever matching events
 * arrive.
 */
package com.briroto.android.briroto;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;

/**
 * Animates the broadcasting action view in a fragment's menu and listens for Briroto events only
 * while that menu item is bound.
 */
public class BroadcastingIcon
{
    public BroadcastingIcon(Fragment fragment)
    {
        _fragment = fragment;
    }

    /**
     * Does nothing while no menu item is bound. forceStop overrides shouldAnimate, so stop can
     * freeze the icon even while sharing continues.
     */
    private void refreshBroadcastingAnimation(boolean forceStop)
    {
        if (null != _menuItemBroadcasting)
        {
            boolean startAnimation = ((!forceStop) && (shouldAnimate()));
            ImageView imageView = (ImageView)MenuItemCompat.getActionView(_menuItemBroadcasting);
            Drawable drawable = imageView.getDrawable();

            if (startAnimation)
            {
                AnimationDrawable animationDrawable = null;
                // Reuses an animation that is already on the view, so a refresh during playback
                // neither restarts nor replaces it.
                if (drawable instanceof AnimationDrawable)
                {
                    animationDrawable = (AnimationDrawable)drawable;
                }
                else
                {
                    animationDrawable = (AnimationDrawable)_fragment.getResources().getDrawable(R.drawable.broadcasting_anim);
                    imageView.setImageDrawable(animationDrawable);
                }

                if (!animationDrawable.isRunning())
                {
                    // Start the animation from the view's message queue.
                    imageView.post(new StartAnimation(animationDrawable));
                }
            }
            else
            {
                // Swaps in the static image only when an animation is currently set, so repeated
                // stop refreshes leave the view alone.
                if (drawable instanceof AnimationDrawable)
                {
                    AnimationDrawable animationDrawable = (AnimationDrawable)drawable;

                    if (animationDrawable.isRunning())
                    {
                        animationDrawable.stop();
                    }

                    imageView.setImageDrawable(_fragment.getResources().getDrawable(R.drawable.broadcasting_none));
                }
            }
        }
    }

    /**
     * Without a card, the history tickets are walked in order: the first inactive ticket gives
     * false and the first active ticket with no card id gives true. So [active with card, active
     * without card] gives true, but [inactive, active without card] gives false. A missing manager
     * or an empty list also gives false.
     */
    private boolean shouldAnimate()
    {
        if (null == _card)
        {
            GHistoryManager hm = G.get().getBriroto().getHistoryManager();
            if (null != hm)
            {
                for (GTicket ticket : hm.getTickets())
                {
                    if (!ticket.isActive())
                    {
                        return false;
                    }

                    if (null == HelperCards.getCardIdForTicket(ticket))
                    {
                        return true;
                    }
                }
            }

            return false;
        }

        return HelperCards.isSharing(_card.getSelfMember());
    }

    //
    // Fragment
    //

    public void onCreateOptionsMenu(Menu menu)
    {
        // Clears any earlier binding first: the old listener goes and the old animation stops
        // while the previous item is still referenced, so exactly one listener is registered
        // below.
        onDestroyOptionsMenu();

        _menuItemBroadcasting = menu.findItem(R.id.menuitem_broadcasting);
        if (null != _menuItemBroadcasting)
        {
            final ImageView imageView = (ImageView)_fragment.getActivity().getLayoutInflater().inflate(R.layout.actionview_broadcasting, null);
            MenuItemCompat.setActionView(_menuItemBroadcasting, imageView);
            // Forwards taps on the custom action view to the fragment as a selection of the menu
            // item.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _fragment.onOptionsItemSelected(_menuItemBroadcasting);
                }
            });

            if (null == _listener)
            {
                G.get().getBriroto().addListener(_listener = new LocalEventListener());
            }

            refreshBroadcastingAnimation(false);
        }
    }

    public void onDestroyOptionsMenu()
    {
        // stop runs before the item is cleared because its forced refresh needs the item to reach
        // the view.
        stop();
        _menuItemBroadcasting = null;
    }

    /**
     * With no item bound yet, only the card is stored; the next onCreateOptionsMenu registers the
     * listener and applies it.
     */
    public void start(GCard card)
    {
        _card = card;

        if (null != _menuItemBroadcasting)
        {
            if (null == _listener)
            {
                G.get().getBriroto().addListener(_listener = new LocalEventListener());
            }

            refreshBroadcastingAnimation(false);
        }
    }

    public void stop()
    {
        if (null != _listener)
        {
            G.get().getBriroto().removeListener(_listener);
            _listener = null;
        }

        refreshBroadcastingAnimation(true);
    }

    //
    // Data
    //

    private Fragment _fragment;
    /**
     * Null selects the ticket-based check in shouldAnimate.
     */
    private GCard _card;

    private MenuItem _menuItemBroadcasting;
    private LocalEventListener _listener;

    //
    // Inner classes
    //

    private class LocalEventListener
        implements GEventListener
    {
        @Override
        public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
        {
            // Refreshes only for listener 1 when any bit of events falls in the mask.
            if (1 == listener)
            {
                if ((0x78020 & events) != 0)
                {
                    refreshBroadcastingAnimation(false);
                }
            }
        }
    }

    /**
     * Static, so the queued runnable holds only the drawable and not this icon or its fragment.
     */
    private static class StartAnimation
        implements Runnable
    {
        private StartAnimation(AnimationDrawable animationDrawable)
        {
            _animationDrawable = animationDrawable;
        }

        @Override
        public void run()
        {
            _animationDrawable.start();
        }

        private AnimationDrawable _animationDrawable;
    }
}

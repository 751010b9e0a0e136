package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.hal.Helpers;

import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Base Fragment.
 */
public abstract class GFragment
    extends FragmentBase
{
    /**
     * onResumeEx and onPauseEx fire only when the fragment becomes, or stops being, both resumed
     * and not hidden. Start state: paused and visible.
     */
    boolean _paused = true;
    boolean _hidden = false;

    ////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////

    private String getFriendlyFragmentName() {
        // Unlisted subclasses report "Unknown" as the analytics screen name in onResumeEx.
        if (this instanceof FragmentCalendar) {
            return "Calendar";
        }
        else if (this instanceof FragmentConfigurator) {
            return "Configurator";
        }
        else if (this instanceof FragmentDebug) {
            return "Debug";
        }
        else if (this instanceof FragmentDestination) {
            return "Destination Picker";
        }
        else if (this instanceof FragmentFavoritesCompose) {
            return "Favorites";
        }
        else if (this instanceof FragmentHistoryCompose) {
            return "History";
        }
        else if (this instanceof FragmentMap) {
            return "Map";
        }
        else if (this instanceof FragmentMessage) {
            return "Message";
        }
        else if (this instanceof FragmentRecipients) {
            return "Recipient Picker";
        }
        else if (this instanceof FragmentRequestConfigurator) {
            return "Request";
        }
        else if (this instanceof FragmentSettings) {
            return "Settings";
        }

        return "Unknown";
    }

    ////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////

    /**
     * Can this fragment show ads?
     *
     * @return true if yes.
     */
    public boolean canShowAds()
    {
        return false;
    }

    /**
     * Get the current drawable for the ad to display. You'll also have
     * to override canShowAds().
     *
     * @return the current drawable.
     */
    public Drawable getAdDrawable()
    {
        return null;
    }

    /**
     * Get the destination href for the ad to go to. You'll also have
     * to override canShowAds().
     *
     * @return the destination href.
     */
    public String getAdHref()
    {
        return null;
    }

    /**
     * Get the context for this fragment, falling back to the application.
     *
     * @return the context.
     */
    @Override
    public Context getContext()
    {
        Context context = getActivity();
        if (null != context) return context;
        return G.get();
    }

    /**
     * Get a custom branding color.
     *
     * @return the color or null to use the standard colors.
     */
    public String getCustomBrandingColor()
    {
        return null;
    }

    /**
     * Get a custom drawable to replace the default logo.
     *
     * @return the drawable.
     */
    public Drawable getCustomLogoDrawable()
    {
        return getContext().getDrawable(R.drawable.logo_briroto_blue);
    }

    /**
     * Get a custom href for the more info button.
     *
     * @return the href.
     */
    public String getInfoButtonUrl()
    {
        return null;
    }

    /**
     * Alignment of the shown logo.
     * 
     * @return alignment.
     */
    public int getLogoAlignment()
    {
        return 1;
    }

    /**
     * Get right button bar label.
     * 
     * @return button label.
     */
    public String getRightButtonLabel()
    {
        return null;
    }

    /**
     * Get Fragment's title.
     * 
     * @return the title. May be null.
     */
    protected String getTitle()
    {
        return null;
    }

    /**
     * Whether navigation should be interrupted.
     * 
     * @return true if the action should not continue.
     */
    public boolean shouldInterruptNavigation()
    {
        return false;
    }

    /**
     * Does this Fragment request the up button on the left?
     * 
     * @return yes, if it does.
     */
    public boolean shouldShowUpButton()
    {
        return false;
    }

    /**
     * Get the ViewModel owner for this Fragment.
     * 
     * @return the activity.
     */
    public ViewModelStoreOwner viewModelStoreOwner()
    {
        FragmentActivity activity = getActivity();
        if (null != activity)
        {
            return activity;
        }
        return G.get().getWindowManager().getCurrentActivity();
    }

    public boolean wantKeepAwake()
    {
        return false;
    }

    protected boolean wantLocation()
    {
        return false;
    }

    ////////////////////////////////////////////////////////////////////////
    // Fragment Overrides
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // For example, when a resumed fragment is uncovered (hidden true → false), onResumeEx
        // runs. The same change while paused only records the flag.
        boolean resume = !hidden && _hidden && !_paused;
        boolean pause = hidden && !_hidden && !_paused;

        // Flags are updated before super and the hooks, so the hooks see the new state.
        _hidden = hidden;
        super.onHiddenChanged(hidden);

        if (resume)
        {
            onResumeEx();
        }
        if (pause)
        {
            onPauseEx();
        }
    }

    @Override
    public void onPause()
    {
        // No pause hook if already hidden, since hiding already ran onPauseEx.
        boolean pause = !_paused && !_hidden;

        _paused = true;
        super.onPause();

        if (pause)
        {
            onPauseEx();
        }
    }

    protected void onPauseEx()
    {
        // Only the visible fragment contributes menu items.
        setHasOptionsMenu(false);

        // Per-fragment location start/stop, separate from the activity's shared location count.
        if (wantLocation())
        {
            G.get().getBriroto().getLocationManager().stopLocation(false);
        }
    }

    @Override
    public void onResume()
    {
        // A hidden fragment gets its resume hook later, when it is shown.
        boolean resume = _paused && !_hidden;

        _paused = false;
        super.onResume();

        if (resume)
        {
            onResumeEx();
        }
    }

    protected void onResumeEx()
    {
        setHasOptionsMenu(true);

        String name = getFriendlyFragmentName();
        if (name != null) {
            ScreenEvent.instance().setCurrentScreen(name);
        }

        if (wantLocation())
        {
            G.get().getBriroto().getLocationManager().startLocation();
        }

        // Branding is applied only inside a Briroto activity; a null color means the standard
        // colors.
        Briroto activity = Helpers.tryCast(getActivity(), Briroto.class);
        if (null != activity)
        {
            activity.applyCustomBranding(getCustomBrandingColor());
        }
    }

    public void onRightButtonPressed()
    {
    }

    /**
     * Pop the current Fragment off the stack.
     */
    public void popFragment()
    {
        GActivity activity = Helpers.tryCast(getActivity(), GActivity.class);
        if (null != activity)
        {
            // Does nothing when not attached to a GActivity.
            activity.popFragment(this);
        }
    }

    /**
     * Push a new Fragment onto the stack.
     *
     * @param frag fragment.
     */
    public void pushFragment(final Fragment frag)
    {
        GActivity activity = Helpers.tryCast(getActivity(), GActivity.class);
        if (null != activity)
        {
            activity.pushFragment(frag);
        }
    }

    /**
     * Replace current fragment, but do not clear out others.
     *
     * @param frag fragment.
     */
    public void replaceCurrentFragment(final Fragment frag)
    {
        // Without pop, a single bottom fragment stays and frag is stacked on top of it.
        replaceCurrentFragment(frag, false);
    }
    
    /**
     * Replace top-most fragment, but do not clear out others.
     *
     * @param frag new fragment.
     */
    public void replaceCurrentFragment(final Fragment frag, final boolean pop)
    {
        GActivity activity = Helpers.tryCast(getActivity(), GActivity.class);
        if (null != activity)
        {
            activity.replaceFragment(frag, pop);
        }
    }

}

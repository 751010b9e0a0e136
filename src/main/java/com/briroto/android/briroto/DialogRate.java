/*
 * Decides when to ask the user to rate the app, shows a three-choice prompt and opens a store page
 * for rating. A static score, persisted as a preference, climbs from a negative start through
 * addPoints. isOkToShow checks it together with a minimum delay since the last prompt time, which
 * is stored the same way. addPoints, queueDialogIfNeeded and isOkToShow call initialize, which
 * loads both values once. The dialog records the prompt time when it is created and writes the
 * chosen outcome into the score on dismissal. Sentinel scores near Integer.MIN_VALUE stop any
 * further point gains.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.lib.Debug;

public class DialogRate extends DialogBase
{
    ///////////////////////////////////////////////////////////////////////////
    // Promotional Constants
    ///////////////////////////////////////////////////////////////////////////
    public static final int RATE_VIEW_TICKET        = 50;
    /**
     * Together with the amount above, these are point awards for addPoints. From RATE_INITIAL
     * (-300), three RATE_SEND awards (3 x 100) reach 0, the lowest score isOkToShow accepts.
     */
    public static final int RATE_RESPOND_TO_REQUEST = 75;
    public static final int RATE_CREATE_GROUP       = 100;
    public static final int RATE_VIEW_GROUP         = 100;
    public static final int RATE_SEND               = 100;

    ///////////////////////////////////////////////////////////////////////////
    // Editing
    ///////////////////////////////////////////////////////////////////////////
    public static final int RATE_NEVER              = (1 << 31);
    /**
     * The shift makes RATE_NEVER Integer.MIN_VALUE (-2147483648), and the subtractions wrap past
     * it. This constant is therefore -2147483646 and RATE_DAILOG is -2147483647. All three lie
     * below RATE_VALID (-2147483645), so addPoints leaves them unchanged and they never satisfy
     * isOkToShow.
     */
    public static final int RATE_SETTINGS           = -((1 << 31) - 2);
    public static final int RATE_DAILOG             = -((1 << 31) - 1);
    /**
     * Both start values are negative: a fresh score needs 300 points before a prompt, and a later
     * answer needs 400.
     */
    public static final int RATE_INITIAL            = -300;
    public static final int RATE_LATER              = -400;
    /**
     * Evaluated in int arithmetic as 172,800,000, which still fits within int range. It is added
     * to the last prompt time and compared with getTime.
     */
    public static final int RATE_LATER_DELAY        = (1000 * 60 * 60 * 24 * 2); // Two days

    ///////////////////////////////////////////////////////////////////////////
    // Valid Rating Scores
    ///////////////////////////////////////////////////////////////////////////
    public static final int RATE_VALID              = -((1 << 31) - 3);

    ///////////////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////////////
    private static int  _rateScore          = RATE_INITIAL;
    /**
     * A value of 0 means no prompt has been recorded, so the delay check only needs getTime to be
     * at least RATE_LATER_DELAY.
     */
    private static long _rateLastPromptTime = 0L;

    ///////////////////////////////////////////////////////////////////////////
    // Preference Keys
    ///////////////////////////////////////////////////////////////////////////
    public static final String PREF_RATE_SCORE  = "RateScore";
    public static final String PREF_RATE_PROMPT = "RatePrompt";

    ///////////////////////////////////////////////////////////////////////////
    // Local Definitions
    ///////////////////////////////////////////////////////////////////////////
    private static final String BUILD_NAME_GOOGLE           = "as";
    private static final String BUILD_NAME_AMAZON           = "az";
    private static final String BUILD_NAME_SAMSUNG_PREINSTALL  = "ss";
    private static final String BUILD_NAME_SAMSUNG_APPS  = "sa";

    enum Markets
    {
        Google,
        Amazon,
        Samsung
    }

    public static class Data
    {
        /**
         * This default means closing without a choice, for example by touching outside, is stored
         * as RATE_LATER.
         */
        int _result = RATE_LATER;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////
    private static boolean _initialized;

    public static DialogRate newInstance()
    {
        DialogRate fragment = new DialogRate();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Keep track of the last time we prompted. We don't want to show again too soon.
        _rateLastPromptTime = G.get().getBriroto().getTime();
        G.get().putPref(PREF_RATE_PROMPT, _rateLastPromptTime);
        G.get().commitPrefs();

        // Setup initial result to 'Later'.
        Data data = getFragmentObject(Data.class);
        if (data != null) {
            data._result = RATE_LATER;
        }

        // Create the view and add listeners.
        View view = inflateView(R.layout.dialog_rate, true);
        // The three choices map to RATE_DAILOG (go rate), RATE_LATER and RATE_NEVER. Each only
        // records its result and dismisses, and onDismiss acts on it.
        view.findViewById(R.id.loves_briroto).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Data data = getFragmentObject(Data.class);
                if (data != null) {
                    data._result = RATE_DAILOG;
                }
                dismiss();
            }
        });
        view.findViewById(R.id.can_improve).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Data data = getFragmentObject(Data.class);
                if (data != null) {
                    data._result = RATE_LATER;
                }
                dismiss();
            }
        });
        view.findViewById(R.id.dislike_briroto).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Data data = getFragmentObject(Data.class);
                if (data != null) {
                    data._result = RATE_NEVER;
                }
                dismiss();
            }
        });

        // Create the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_enjoy_social_location);
        builder.setView(view);

        // Create the dialog.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Allow base to handle first.
        super.onDismiss(dialog);

        // Process result if it happened.
        Data data = getFragmentObject(Data.class);
        if (data != null)
        {
            // RATE_DAILOG goes through rate, which stores the score and launches the store. Any
            // other result is only stored, so RATE_LATER restarts the count at -400 and RATE_NEVER
            // stops all future prompts.
            if (RATE_DAILOG == data._result)
            {
                rate(RATE_DAILOG);
            }
            else
            {
                _rateScore = data._result;
                G.get().putPref(PREF_RATE_SCORE, _rateScore);
                G.get().commitPrefs();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Begin Static Methods
    ///////////////////////////////////////////////////////////////////////////
    private static void initialize()
    {
        // Loads once per process. The current static values serve as defaults, so missing
        // preferences keep -300 and 0.
        if (!_initialized)
        {
            _initialized = true;
            _rateScore = G.get().getIntPref(PREF_RATE_SCORE, _rateScore);
            _rateLastPromptTime = G.get().getLongPref(PREF_RATE_PROMPT, _rateLastPromptTime);
        }
    }

    /**
     * Adds the specified number of points to the rating.
     * @param points The amount of increased likeliness (negative numbers not allowed).
     */
    public static void addPoints(int points)
    {
        initialize();
        // Only scores at or above RATE_VALID grow. For example, -300 plus 100 becomes -200, while
        // RATE_NEVER stays as it is. Every accepted call commits the preferences.
        if (_rateScore >= RATE_VALID)
        {
            _rateScore += points;
            G.get().putPref(PREF_RATE_SCORE, _rateScore);
            G.get().commitPrefs();
        }
    }

    /**
     * Shows a dialog if we meet the criteria to do so.
     */
    public static void queueDialogIfNeeded()
    {
        initialize();
        if (isOkToShow())
        {
            G.get().getWindowManager().queueDialog(newInstance());
        }
    }

    /**
     * Determines if it is ok to show the dialog.
     */
    public static boolean isOkToShow()
    {
        initialize();
        // Each condition must hold: a score of at least 0, no focus item awaited, no dialog
        // queued, a store able to take the rating intent, and RATE_LATER_DELAY elapsed since the
        // last prompt. Because && stops at the first false, canRate runs only after the earlier
        // checks pass.
        return (_rateScore >= 0)
            && !G.get().isWaitingForFocusItem()
            && !G.get().getWindowManager().isDialogQueued()
            && canRate()
            && (G.get().getBriroto().getTime() >= (_rateLastPromptTime + RATE_LATER_DELAY));
    }

    /**
     * Returns an intent to use to go rate the app.
     */
    public static Intent getRateIntent()
    {
        Intent intent = null;

        // Setup market order based on build type.
        String buildName = G.getStr(R.string.build_name);
        Markets[] markets;
        // The build name decides which store is tried first. The other stores follow as fallbacks
        // in a fixed order.
        if (BUILD_NAME_AMAZON.equals(buildName))
        {
            markets = new Markets[] { Markets.Amazon, Markets.Google, Markets.Samsung };
        }
        else if (BUILD_NAME_SAMSUNG_PREINSTALL.equals(buildName) || BUILD_NAME_SAMSUNG_APPS.equals(buildName))
        {
            markets = new Markets[] { Markets.Google, Markets.Samsung, Markets.Amazon };
        }
        else
        {
            markets = new Markets[] { Markets.Google, Markets.Amazon, Markets.Samsung };
        }

        // Try every market until we find one we can handle appropriately.
        for (Markets market : markets)
        {
            // Create the correct intent based on the market.
            switch (market)
            {
               case Samsung:
                   intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.briroto.android.briroto"));
                   // This store's intent gets extra flags on top of the new-task flag that every
                   // candidate receives below.
                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_INCLUDE_STOPPED_PACKAGES  | Intent.FLAG_ACTIVITY_NEW_TASK);
                   break;
               case Amazon:
                   intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.briroto.android.briroto"));
                   break;
               default:
                   intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.briroto.android.briroto"));
                   break;
            }

            // If we can handle it, move on.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Returns the first candidate an installed activity can handle. Otherwise the intent
            // is cleared, so the method returns null when no store matches.
            if (H.isActivityIntentAvailable(intent))
            {
                return intent;
            }

            // No supported market.
            intent = null;
        }

        // Return the intent we found.
        return intent;
    }

    /**
     * Starts the rating activity.
     *
     * @param result The result to set for the rating.
     */
    public static void rate(int result)
    {
        // The score is saved before the launch, so even a failed launch leaves RATE_DAILOG stored
        // and blocks further points.
        G.get().putPref(PREF_RATE_SCORE, (_rateScore = result));
        G.get().commitPrefs();

        // Any Throwable thrown while starting the activity is caught and passed to Debug.ex rather
        // than propagated.
        try
        {
            G.get().startActivity(getRateIntent());
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }
    }

    /**
     * Checks to see if we can rate this application.
     */
    public static boolean canRate()
    {
        // Builds and resolves the candidate intents on every call; no result is cached.
        return (getRateIntent() != null);
    }

    /**
     * Resets the rating score.
     */
    public static void reset()
    {
        // Restores the starting score and clears the prompt time, so the next prompt again needs
        // 300 points.
        G.get().putPref(PREF_RATE_SCORE, (_rateScore = RATE_INITIAL));
        G.get().putPref(PREF_RATE_PROMPT, (_rateLastPromptTime = 0L));
        G.get().commitPrefs();
    }
}

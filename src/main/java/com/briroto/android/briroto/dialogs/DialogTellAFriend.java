/*
 * Prompts the user to share an app link and decides, from a persisted score and last-prompt time,
 * whether the prompt may appear. The static score and time are loaded lazily from preferences by
 * initialize(), which isOkToShow and addPoints call first. Showing the dialog records the time.
 * Each button writes a score: the "now" and "never" choices go below TELL_VALID, which freezes it
 * for good, while "later" sets a negative score that addPoints can raise back to zero or above.
 * Each change is written to preferences and committed.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.Debug;

import androidx.appcompat.app.AlertDialog;

public class DialogTellAFriend extends DialogBase
{
    public static DialogTellAFriend newInstance()
    {
        DialogTellAFriend prompt = new DialogTellAFriend();
        return prompt;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Persist this as the most recent time the tell a friend dialog was shown.
        _lastPromptTime = BrirotoUtils.currentTime();
        G.get().putPref(PREF_TELL_FRIEND_PROMPT, _lastPromptTime);
        G.get().commitPrefs();

        // Inflate layout.
        View root_view = inflateView(R.layout.dialog_tell_a_friend, true);

        // Set up 'yes' button.
        root_view.findViewById(R.id.button_now).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // TELL_DAILOG is below TELL_VALID, so addPoints never raises the score again and
                // isOkToShow stays false.
                tellAFriend(TELL_DAILOG);
                dismiss();
            }
        });

        // Set up 'delay' button.
        root_view.findViewById(R.id.button_later).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                G briroto = G.get();

                // TELL_LATER is -600. With 75-point steps it needs eight addPoints calls (-600 +
                // 600 = 0) before isOkToShow can pass again.
                setScore(TELL_LATER);
                briroto.putPref(PREF_TELL_FRIEND_SCORE, TELL_LATER);

                G.get().commitPrefs();

                dismiss();
            }
        });

        // Set up 'no' button.
        root_view.findViewById(R.id.button_never).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                G briroto = G.get();

                // TELL_NEVER is Integer.MIN_VALUE, below TELL_VALID, so the prompt is off for good
                // until reset().
                setScore(TELL_NEVER);
                briroto.putPref(PREF_TELL_FRIEND_SCORE, TELL_NEVER);

                G.get().commitPrefs();

                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tell_a_friend);
        builder.setView(root_view);
        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }


    public static boolean isOkToShow()
    {
        initialize();

        // Needs a score of at least zero, no pending focus item, no queued dialog, and at least
        // TELL_LATER_DELAY since the last prompt. A fresh score of -500 therefore needs seven
        // 75-point steps, reaching 25.
        return ((_score >= 0)
            && !G.get().isWaitingForFocusItem()
            && !G.get().getWindowManager().isDialogQueued()
            && (BrirotoUtils.currentTime() >= (_lastPromptTime + TELL_LATER_DELAY)));
    }


    public static void addPoints(int value)
    {
        initialize();

        // Frozen scores (TELL_NEVER, TELL_DAILOG, TELL_SETTINGS) sit below TELL_VALID and are
        // never added to.
        if (_score >= TELL_VALID)
        {
            _score += value;
            G.get().putPref(PREF_TELL_FRIEND_SCORE, _score);
            G.get().commitPrefs();
        }
    }


    /**
     * Sets the in-memory score only. Callers write the preference themselves.
     */
    public static void setScore(int value)
    {
        _score = value;
    }


    /**
     * Puts the score back to TELL_INITIAL and the last-prompt time to 0, both in memory and in
     * preferences. The delay check then passes at once.
     */
    public static void reset()
    {
        G.get().putPref(PREF_TELL_FRIEND_SCORE, (_score = TELL_INITIAL));
        G.get().putPref(PREF_TELL_FRIEND_PROMPT, (_lastPromptTime = 0));
        G.get().commitPrefs();
    }


    public static Intent getTellAFriendIntent()
    {
        Intent sharing_intent = new Intent();
        sharing_intent.setAction(Intent.ACTION_SEND);
        // The shared text is a fixed link, offered through a system chooser titled "Sharing link".
        sharing_intent.putExtra(Intent.EXTRA_TEXT, "https://share.app.example");
        sharing_intent.setType("text/plain");
        sharing_intent = Intent.createChooser(sharing_intent, "Sharing link");
        // Returns null when no activity can handle the chooser.
        return H.isActivityIntentAvailable(sharing_intent) ? sharing_intent : null;
    }


    /**
     * The score is saved before the share activity starts. Any Throwable from starting it is only
     * logged, so the score stays frozen either way.
     */
    public static void tellAFriend(int finalScore)
    {
        G briroto = G.get();
        setScore(finalScore);
        briroto.putPref(PREF_TELL_FRIEND_SCORE, finalScore);
        G.get().commitPrefs();

        try
        {
            G.get().startActivity(getTellAFriendIntent());
        }
        catch (Throwable e)
        {
            Debug.ex(e, false);
        }
    }


    /**
     * Loads once per process. The defaults passed in are the current in-memory values, so a
     * missing preference keeps TELL_INITIAL and 0.
     */
    private static void initialize()
    {
        if (!_initialized)
        {
            _initialized = true;
            _score = G.get().getIntPref(PREF_TELL_FRIEND_SCORE, _score);
            _lastPromptTime = G.get().getLongPref(PREF_TELL_FRIEND_PROMPT, _lastPromptTime);
        }
    }


    public static final String PREF_TELL_FRIEND_SCORE           = "TellFriendScore";
    public static final String PREF_TELL_FRIEND_PROMPT          = "TellFriendPrompt";

    /**
     * The three lowest values are final states below TELL_VALID. Any score from TELL_VALID up can
     * still grow through addPoints.
     */
    public static final int    TELL_NEVER                       = Integer.MIN_VALUE;
    public static final int    TELL_DAILOG                      = TELL_NEVER + 1;
    public static final int    TELL_SETTINGS                    = TELL_NEVER + 2;
    public static final int    TELL_VALID                       = TELL_NEVER + 3;
    public static final int    TELL_INITIAL                     = -500;
    public static final int    TELL_LATER                       = -600;
    /**
     * Two days in milliseconds, 172,800,000, which fits in an int.
     */
    public static final int    TELL_LATER_DELAY                 = 2*24*60*60*1000;

    private static boolean     _initialized;
    private static int         _score = TELL_INITIAL;
    private static long        _lastPromptTime = 0;
}

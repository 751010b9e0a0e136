/*
 * Decides when to ask the user to rate the app, and shows that prompt. A static score, kept in
 * preferences, rises as addPoints is called. The prompt becomes eligible once the score reaches
 * zero and at least two days have passed since the previous prompt. The dialog's buttons then
 * store special negative scores that delay or stop further prompts. queueDialogIfNeeded queues
 * this dialog when eligible and otherwise falls back to DialogTellAFriend.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.lib.Debug;

import androidx.appcompat.app.AlertDialog;

public class DialogRate extends DialogBase {
	public static final String PREF_RATE_SCORE = "RateScore";
	public static final String PREF_RATE_PROMPT = "RatePrompt";
	/**
	 * Marker scores at the bottom of the int range. RATE_NEVER, RATE_DAILOG and RATE_SETTINGS sit
	 * below RATE_VALID, so addPoints stops adding once one of them is stored.
	 */
	public static final int RATE_DAILOG = Integer.MIN_VALUE+1;
	public static final int RATE_SETTINGS = Integer.MIN_VALUE+2;
	public static final int RATE_VALID = Integer.MIN_VALUE+3;
	public static final int RATE_NEVER = Integer.MIN_VALUE;
	/**
	 * Starting scores: from RATE_INITIAL the prompt needs 300 points, for example three RATE_SEND
	 * awards of 100. After Later it needs 400.
	 */
	public static final int RATE_LATER = -400;
	public static final int RATE_INITIAL = -300;
	/**
	 * 2 × 86400 × 1000 = 172,800,000, which still fits in an int. isOkToShow adds it to the long
	 * prompt time.
	 */
	public static final int RATE_LATER_DELAY = 2 * 86400 * 1000;
	public static final int RATE_VIEW_TICKET = 50;
	public static final int RATE_RESPOND_TO_REQUEST = 75;
	public static final int RATE_SEND = 100;
	public static final int RATE_CREATE_GROUP = 100;
	public static final int RATE_VIEW_GROUP = 100;
	
	/**
	 * initialize loads these statics from preferences on first use. The field values are the
	 * fallbacks when no preference is stored.
	 */
	private static boolean _initialized = false;
	private static int _rateScore = RATE_INITIAL;
	private static long _rateLastPromptTime = 0;
	
	public static boolean canRate()
	{
		return null != getRateIntent();
	}

	/**
	 * Returns null when no activity can handle the store link, which is what canRate and
	 * isOkToShow test.
	 */
	public static Intent getRateIntent()
    {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.briroto.android.briroto"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return H.isActivityIntentAvailable(intent) ? intent : null;
    }

	/**
	 * Points always reach DialogTellAFriend, even when the rate score is frozen by a marker value.
	 */
	public static void addPoints(int points)
	{
		initialize();

		// 	Only add points if we're still allowing more prompts.
		if (_rateScore >= RATE_VALID)
		{
			_rateScore += points;
			G.get().putPref(PREF_RATE_SCORE, _rateScore);
			G.get().commitPrefs();
		}

		DialogTellAFriend.addPoints(points);
	}

	private static void initialize()
	{
		if (_initialized == false)
		{
			_initialized = true;
			_rateScore = G.get().getIntPref(PREF_RATE_SCORE, _rateScore);
			_rateLastPromptTime = G.get().getLongPref(PREF_RATE_PROMPT, _rateLastPromptTime);
   		}
	}
	
	
	public static boolean isOkToShow()
	{
		// Initialize internal stuff.
		initialize();
		
		// Need to meet all the criteria for display in order to show the dialog.
		if ((_rateScore >= 0)	// Score needs to be non-negative to indicate that we're ready.
				&& !G.get().isWaitingForFocusItem()	// Don't interrupt important dialogs while in use.
				&& !G.get().getWindowManager().isDialogQueued()	// Don't show multiple prompts at once.
				&& canRate()	// Need to have an available app store to use.
				&& (BrirotoUtils.currentTime() >= (_rateLastPromptTime + RATE_LATER_DELAY)))	// More than two days since the previous prompt.
		{
			// Everything is good to prompt the user.
			return true;
		}
		
	    return false;
	}
	
	/**
	 * The rate prompt takes priority, and tell-a-friend is queued only when the rate prompt is not
	 * eligible.
	 */
	public static void queueDialogIfNeeded()
	{
		// Has everything been initialized?
        initialize();
        
        // Is it okay to show the dialog?
		if (isOkToShow())
		{
            G.get().getWindowManager().queueDialog(DialogRate.newInstance());
		}
		else if (DialogTellAFriend.isOkToShow())
		{
	        G.get().getWindowManager().queueDialog(DialogTellAFriend.newInstance());
		}
	}
	
    public static DialogRate newInstance()
    {
        final DialogRate dialog = new DialogRate();
        return dialog;
    }


    /**
     * Stores the given marker as the score, for example RATE_DAILOG from the dialog. That value is
     * negative and below RATE_VALID, so no further points or prompts follow. Any failure to start
     * the store activity is caught and logged.
     */
    public static void rate(int activity) {
        G.get().putPref(DialogRate.PREF_RATE_SCORE, activity);
        _rateScore = activity;
        G.get().commitPrefs();

        try
        {
            G.get().startActivity(DialogRate.getRateIntent());
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }
    }
	
	/**
	 * With the time back at 0 the two-day check passes at once, so after a reset only the score
	 * has to reach 0 again.
	 */
	public static void reset()
	{
		// Reset the score to its initial value.
        G.get().putPref(PREF_RATE_SCORE, RATE_INITIAL);
		_rateScore = RATE_INITIAL;
		
		// Set time to 0.
        G.get().putPref(PREF_RATE_PROMPT, 0L);
		_rateLastPromptTime = 0L;
		
		// Save the new settings to the preferences.
        G.get().commitPrefs();
	}
	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Records the prompt time when the dialog is built, so the two-day wait counts from when
        // it was shown rather than from the user's choice.
        G.get().putPref(PREF_RATE_PROMPT, _rateLastPromptTime = BrirotoUtils.currentTime());
        G.get().commitPrefs();

        final View view = inflateView(R.layout.dialog_rate, true);
		view.findViewById(R.id.button_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate(DialogRate.RATE_DAILOG);
                dismiss();
            }
        });
		view.findViewById(R.id.button_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later stores -400, which still accepts points, so the prompt can return after
                // more activity. Never, below, stores Integer.MIN_VALUE, which blocks points
                // entirely.
                G.get().putPref(DialogRate.PREF_RATE_SCORE, DialogRate.RATE_LATER);
                DialogRate.setRateScore(DialogRate.RATE_LATER);
				G.get().commitPrefs();
                dismiss();
			}
		});
		view.findViewById(R.id.button_never).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                G.get().putPref(DialogRate.PREF_RATE_SCORE, DialogRate.RATE_NEVER);
                DialogRate.setRateScore(DialogRate.RATE_NEVER);
				G.get().commitPrefs();
                dismiss();
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.rate_title);
		builder.setView(view);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	/**
	 * Updates only the in-memory score. Callers persist it themselves through putPref and
	 * commitPrefs.
	 */
	public static void setRateScore(int value) {
		_rateScore = value;
	}
}

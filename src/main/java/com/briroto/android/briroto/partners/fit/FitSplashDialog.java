/*
 * Shows a full-screen logo splash that closes all other dialogs and, after 1.5 seconds, opens the
 * main dialog. The splash closes itself only once the main dialog reports it has been created, so
 * the screen is never left empty in between. If the splash is destroyed before the delay runs out,
 * the flag set in onDestroy stops the main dialog from opening.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.os.Handler;

import com.briroto.android.briroto.R;
import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;

/**
 * The splash screen dialog
 */

public class FitSplashDialog extends ScupDialog
{
	private final Context _context;
	private final FitApp _fitApp;
	/**
	 * Set to true in onDestroy and read by the delayed task.
	 */
	private boolean finish = false;

	public FitSplashDialog(Context context, FitApp fitApp)
	{
		super(context, 3);
		_fitApp = fitApp;
		_context = context;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		final ScupButton logo = new ScupButton(this);
		logo.setIcon(R.drawable.header_logo);
		logo.setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));
		logo.setAlignment(240);
		logo.setWidth(-1);
		logo.setHeight(-1);
		logo.show();

		// All dialogs are closed after the logo is shown, before the delayed switch to the main
		// dialog is posted.
		_fitApp.destroyAllDialogs();
		//wait for 1.5 seconds before showing the menu
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!finish){
					_fitApp.showMainDialog().setOnCreateCallback(new FitDialogBase.OnCreateListener() {
						@Override
						public void created() {
							FitSplashDialog.this.finish();
						}
					});
				}
			}
		}, 1500);

		// Back is turned off so the splash cannot be closed before the main dialog appears.
		setBackEnabled(false);
	}

	@Override
	protected void onDestroy()
	{
		finish = true;
		super.onDestroy();
	}
}

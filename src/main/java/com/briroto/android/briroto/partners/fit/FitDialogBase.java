/*
 * Base class for the fit dialogs. It loads the normal and pressed background colours from
 * resources once per dialog, for subclasses to use in list items. Its back button removes the
 * dialog from FitApp's dialog list and then finishes it. It also stores an OnCreateListener
 * through setOnCreateCallback.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.briroto.R;
import com.samsung.android.sdk.cup.ScupDialog;

public class FitDialogBase extends ScupDialog
{
    public FitDialogBase(Context context)
    {
        super(context);
        NORMAL_BG = context.getResources().getColor(R.color.fit_bg);
        PRESSED_BG = context.getResources().getColor(R.color.fit_pressed_bg);
    }

    public FitDialogBase(Context context, int animationType )
    {
        super(context, animationType);
        NORMAL_BG = context.getResources().getColor(R.color.fit_bg);
        PRESSED_BG = context.getResources().getColor(R.color.fit_pressed_bg);
    }

    public void setOnCreateCallback(OnCreateListener callback)
    {
        _callback = callback;
    }

    protected void showBackButton(Context context, final FitApp fitApp)
    {
        // Without setBackEnabled(true), the listener below would not be reached through the
        // dialog's back control.
        setBackEnabled(true);
        setBackPressedListener(new BackPressedListener() {
				@Override
				public void onBackPressed(final ScupDialog scupDialog) 
				{
					// The dialog leaves the shared list before finishing, so the list holds only
					// dialogs that are still open for later use such as clearing to the home
					// screen.
					fitApp._dialogList.remove(FitDialogBase.this);
					FitDialogBase.this.finish();
				}
        });
    }

    protected final int NORMAL_BG;
    protected final int PRESSED_BG;
    protected OnCreateListener _callback;
    
    public interface OnCreateListener
    {
        void created();
    }
}

/*
 * Builds an error screen on the watch face and, for the NETWORK_ERROR code, fills it with a title
 * label, a detail label and a confirm button. onCreate sets the layout, turns off back navigation,
 * adds the button and labels, registers the dialog in the shared _fitApp._dialogList and then
 * signals _callback if one is set. The confirm button's handler removes the dialog from that list
 * and finishes it.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.view.ViewGroup;

import com.briroto.android.briroto.R;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;

public class FitErrorDialog extends FitDialogBase {

    /**
     * The only error code this class acts on; for any other value the dialog shows no labels and
     * the confirm button does nothing.
     */
    public static final int NETWORK_ERROR = 1;

    private final FitApp _fitApp;
    private final Context _context;
    private final int _error;

    public FitErrorDialog(Context context, FitApp fitApp, int error) {
        super(context, 3);
        _fitApp = fitApp;
        _context = context;
        _error = error;
    }

    private void showActionButton() {
        setActionButton(R.drawable.fit_confirm_button);
        setActionButtonClickListener(new ScupDialog.ActionButtonClickListener() {
            @Override
            public void onClick(ScupDialog dialog) {
                if (NETWORK_ERROR == _error) {
                    // Removing the dialog from _dialogList undoes the add in onCreate, so the
                    // app's list does not keep a dialog that has been finished.
                    _fitApp._dialogList.remove(FitErrorDialog.this);
                    finish();
                }
            }
        });
    }

    private void showError() {
        ScupLabel text;
        if (NETWORK_ERROR == _error) {
            text = new ScupLabel(this);
            text.setAlignment(192);
            text.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            text.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setMargin(0, 5, 0, 0);
            text.setTextSize(9);
            text.setText(_context.getString(R.string.fit_no_internet_title));
            text.show();

            // The second label reuses the same variable; the first label stays on screen because
            // show() was already called on it.
            text = new ScupLabel(this);
            text.setAlignment(240);
            text.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            text.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setMargin(0, 2, 0, 2);
            text.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
            text.setTextSize(6);
            text.setText(_context.getString(R.string.fit_no_internet_details));
            text.show();
        }
    }

    /**
     * Does no cleanup here; within this class the dialog leaves _dialogList only through the
     * confirm button.
     */
    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Main view layout configuration
        setWidgetGap(0);
        setWidgetAlignment(2);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        // Disable back button
        setBackEnabled(false);

        // Main view buttons and listeners
        showActionButton();

        // Main view text display
        showError();

        // Add to list of dialogs
        _fitApp._dialogList.add(this);

        // Send notification back to briroto
        if (null != _callback) {
            // The callback fires last, once the widgets exist and the dialog is in the list.
            _callback.created();
        }
    }
}

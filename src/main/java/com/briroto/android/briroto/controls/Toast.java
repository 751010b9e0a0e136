/*
 * Shows a custom-view toast for a caller-chosen duration by showing a long toast again on the
 * given Handler until the end time is near. The constructor builds the view, sets the end time and
 * calls run once; run then reposts itself until too little time is left.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.Debug;

public class Toast implements Runnable
{
    public Toast(Context context, Handler handler, int iconResId, String message, int duration)
    {
        try
        {
            // Save params
            _context = context;
            _handler = handler;

            // Time
            _endTime = System.currentTimeMillis() + duration;

            // Setup view
            LayoutInflater inflater = LayoutInflater.from(_context);
            View toastView = inflater.inflate(R.layout.toast, null, false);
            // A positive resource id shows the icon; otherwise the icon view is hidden.
            if (iconResId > 0)
            {
                final ImageView icon = toastView.findViewById(R.id.icon);
                icon.setImageResource(iconResId);
            }
            else
            {
                toastView.findViewById(R.id.icon).setVisibility(View.GONE);
            }
            final TextView text = toastView.findViewById(R.id.text);
            text.setText(message);

            // Extra bottom padding on Google TV
            if (G.get().isGoogleTV())
            {
                toastView.setPadding(toastView.getPaddingLeft(), toastView.getPaddingTop(), toastView.getPaddingRight(), 50);
            }

            // Start
            _toast = new android.widget.Toast(_context);
            // Every show lasts LENGTH_LONG; longer durations come from run calling show again.
            _toast.setDuration(android.widget.Toast.LENGTH_LONG);
            _toast.setView(toastView);

            // Go
            run();
        }
        catch (Throwable tr)
        {
            // Any failure during setup is only logged, and no toast is shown.
            Debug.ex(tr,false);
        }
    }

    @Override
    public void run()
    {
        // With duration 8000, run shows at about 8000, 7000, 6000, 5000, 4000 and 3000 ms left,
        // reposting after min(1000, remaining - 3000) each time; at 3000 the sequence stops. A
        // duration of 3000 or less gives a single show.
        try
        {
            // Calc remaining
            long remaining = _endTime - System.currentTimeMillis();

            if (_toast != null)
            {
                // Show toast
                _toast.show();
            }
            else
            {
                // Once the sequence has ended _toast is null, so a further run shows nothing and
                // posts nothing.
                remaining = 0;
            }

            // If more than a long toast's time is left, show it again
            if (remaining > 3000)
            {
                // Not done yet
                _handler.postDelayed(this, Math.min(1000, remaining - 3000));
            }
            else
            {
                // Over
                _toast = null;
            }
        }
        catch (Throwable tr)
        {
            Debug.ex(tr,false);
        }
    }

    /* Objects */

    private Context _context;
    private Handler _handler;
    private long _endTime = 0;
    /**
     * Cleared when the sequence ends, which also stops the reposting.
     */
    private android.widget.Toast _toast = null;
}

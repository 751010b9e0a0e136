/*
 * A single-text page. onCreate registers it with the explorer, and update fills the text view with
 * DebugFormatter.general applied to the shared explorer instance. It never takes the back key.
 */
package com.briroto.android.debug.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.briroto.android.debug.ActivityOMExplorer;
import com.briroto.android.debug.R;
import com.briroto.android.lib.DebugFormatter;

public class ActivityOMGeneral extends Activity implements ActivityOMBase
{
    public TextView        generalText;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.general);
        generalText = (TextView) findViewById(R.id.textView);
        // Called only after generalText is set, since update writes to that view.
        ActivityOMExplorer._this.updateActivity(this);
    }

    @Override
    public void update() throws Exception
    {
        generalText.setText(DebugFormatter.general(ActivityOMExplorer._briroto));
    }

    @Override
    public boolean canProcessBackKey()
    {
        return false;
    }
    
    @Override
    public void processBackKey()
    {
    }
}

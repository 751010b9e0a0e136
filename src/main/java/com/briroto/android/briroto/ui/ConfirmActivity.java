package com.briroto.android.briroto.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.service.ConnectionHolder;
import com.briroto.android.briroto.util.TicketCache;
import com.briroto.android.rpc.RpcMethods;

/**
 * Watch screen that confirms sending the ticket RecipientActivity put in TicketCache. Send asks
 * the phone to send it (send_ticket) and returns RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class ConfirmActivity extends Activity
{
    private GTicket _ticket;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _ticket = TicketCache.popPendingSentTicket();
        if (null == _ticket)
        {
            finish();
            return;
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        String name = (_ticket.getInvites().length() > 0) ? _ticket.getInvites().at(0).getName() : null;
        text.setText((null != name ? name : getString(R.string.unknown_user)) + "\n"
                + ActivityHelpers.durationToStr(this, _ticket.getDuration(), false, true));
        layout.addView(text);

        Button send = new Button(this);
        send.setText(R.string.send);
        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                RpcMethods.sendTicket(ConnectionHolder.getConsumer(), _ticket);
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(send);

        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }
}

/*
 * Asks the user to confirm linking a device by a pairing code, claims the code through the pairing
 * manager and reports the outcome over RPC. The link button calls pair, which shows progress and
 * registers this fragment for pairing events. eventsOccurred then updates the message, reveals the
 * dismiss button and sends the response. sendPairingResponse sends at most once, whether it is
 * called from an event or from onDismiss. onDismiss also unregisters and tells the
 * DialogPairingCodeListener that pairing has finished.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPairingManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcMessages;

public class DialogPairingConfirmation extends DialogBase implements GEventListener
{
    public interface DialogPairingCodeListener
    {
        void onPairingFinished();
    }

    /**
     * Arguments carried in the fragment's Bundle. onCreateDialog reads them without a null check,
     * so the fragment must come from newInstance.
     */
    public static class Data
    {
        public Data(String code, String deviceName, DialogPairingCodeListener listener)
        {
            _code = code;
            _deviceName = deviceName;
            _listener = listener;
        }

        String                    _code;
        String                    _deviceName;
        DialogPairingCodeListener _listener;
    }

    private String _code;
    private TextView _confirmMessage;
    private ProgressBar _progress;

    private DialogPairingCodeListener _listener;
    /**
     * Code sent over RPC: 0 means no result yet, 1 success, 3 expired. sendPairingResponse
     * substitutes 2 when it is still 0.
     */
    private int _pairingResponse = 0;
    /**
     * Set on the first send, so the event path and onDismiss together send a single response.
     */
    private boolean _sentPairingResponse = false;

    AlertDialog _alertDialog;

    public static DialogPairingConfirmation newInstance(String code, String deviceName, DialogPairingCodeListener listener)
    {
        DialogPairingConfirmation fragment = new DialogPairingConfirmation();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(code, deviceName, listener));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Data data = getFragmentObject(Data.class);

        _listener = data._listener;
        _code = data._code;

        View view = inflateView(R.layout.dialog_pairing, false);
        _confirmMessage = (TextView) view.findViewById(R.id.message);
        _progress = (ProgressBar) view.findViewById(R.id.progress);

        // Create the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Null listeners here only make the buttons exist. Their real handling is attached in
        // onShow, so a click does not close the dialog automatically.
        builder.setPositiveButton(R.string.dialog_link, null);
        builder.setNegativeButton(R.string.dialog_dismiss, null);

        _confirmMessage.setText(G.getStr(R.string.pairing_confirm_message, data._deviceName));

        // Create the dialog and don't automatically close when button is clicked.
        _alertDialog = builder.create();
        _alertDialog.setCanceledOnTouchOutside(true);
        _alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface d)
            {
                // Link
                Button b = _alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        pair();
                        hideLinkButton();
                    }
                });

                // Dismiss
                b = _alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dismiss();
                    }
                });
                // The dismiss button stays hidden until eventsOccurred reports a result. Before
                // that the dialog closes only by other means, such as touching outside.
                b.setVisibility(View.GONE);
            }
        });

        // Return dialog.
        return _alertDialog;
    }

    /**
     * Called when the dialog is dismissed.
     *
     * @param d The dialog that was canceled.
     */
    @Override
    public void onDismiss(DialogInterface d)
    {
        // Allow base to handle first.
        super.onDismiss(d);

        // Undoes the registration made in pair, so a claim still pending when the dialog closes no
        // longer updates the views.
        G.get().getBriroto().getPairingManager().removeListener(this);

        // Sends 2 if no event arrived, for example when the user touched outside before or after
        // pressing link. It does nothing if an event already sent 1 or 3.
        sendPairingResponse();

        if(_listener != null)
        {
            _listener.onPairingFinished();
        }
    }

    final void hideLinkButton()
    {
        Button b = _alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setVisibility(View.GONE);
    }

    final void pair()
    {
        _progress.setVisibility(View.VISIBLE);

        GPairingManager pairingManager = G.get().getBriroto().getPairingManager();
        pairingManager.addListener(this);
        // Registering before the claim lets the result event reach eventsOccurred.
        pairingManager.claimPairingCode(_code);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        // Pairing manager events: result of claiming the pairing code.
        if(17 == listener)
        {
            // Bit 1 is tested first, so if both bits are set the result is success. Events with
            // neither bit leave the dialog unchanged.
            if((events & 1) != 0)
            {
                // Successful pairing
                _pairingResponse = 1;
                _confirmMessage.setText(R.string.pairing_success);
                showDismissButton();
                sendPairingResponse();
            }
            else if((events & 2) != 0)
            {
                // The code expired
                _pairingResponse = 3;
                _confirmMessage.setText(R.string.pairing_expired);
                showDismissButton();
                sendPairingResponse();
            }
        }
    }

    private void showDismissButton()
    {
        _progress.setVisibility(View.GONE);
        Button b = _alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        b.setVisibility(View.VISIBLE);
    }

    private void sendPairingResponse()
    {
        // The flag is set before the provider lookup, so with no provider the response is dropped
        // and not attempted again.
        if (!_sentPairingResponse)
        {
            _sentPairingResponse = true;
            if (_pairingResponse == 0)
            {
                // User chose not to confirm or deny pairing.
                _pairingResponse = 2;
            }
            GRpcComponent rpcComponent = G.get().getPairingProvider();
            if (rpcComponent != null)
            {
                rpcComponent.invoke("pairing_response",
                        RpcMessages.packParameters(G.get().getBriroto(),
                                _code,
                                CoreFactory.createPrimitive((long) _pairingResponse)));
            }
        }
    }
}

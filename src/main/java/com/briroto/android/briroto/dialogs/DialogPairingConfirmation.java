/*
 * Shows a confirmation dialog for linking a device by pairing code, then reports the result back
 * over RPC. newInstance puts the code, the device name and the finish listener into a
 * DialogViewModel from the current activity's ViewModelProvider, under that provider's default
 * key, and each later step looks the model up again by the same key. Tapping the link button calls
 * pair, which registers this dialog with the pairing manager and claims the code. eventsOccurred
 * turns the manager's result into a status message, a visible dismiss button and a one-time
 * pairing_response call. onDismiss unregisters, sends the response if it is still pending, then
 * notifies the listener.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPairingManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.rpc.GRpcComponent;
import com.briroto.android.rpc.RpcMessages;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogPairingConfirmation extends DialogBase implements GEventListener {

    /**
     * Callback that onDismiss runs after the response step, whether pairing succeeded, failed or
     * never finished.
     */
    public interface DialogPairingCodeListener {
        void onPairingFinished();
    }

    /**
     * Holds the arguments given to newInstance in a ViewModel instead of fragment fields, so the
     * dialog reads them back from the ViewModel store each time it needs them.
     */
    public static class DialogViewModel extends ViewModel {

        private String _code;
        private String _deviceName;
        private DialogPairingCodeListener _listener;

        /**
         * Static accessors take the model as an argument and return null until newInstance has set
         * the values.
         */
        public static String getCode(DialogViewModel $this) {
            return $this._code;
        }

        public static String getDeviceName(DialogViewModel $this) {
            return $this._deviceName;
        }

        /**
         * Does nothing when no listener was set, so a null listener passed to newInstance is
         * allowed.
         */
        public void onPairingFinished() {
            if (_listener != null)
                _listener.onPairingFinished();
        }

        public void setCode(String code) {
            _code = code;
        }

        public void setDeviceName(String deviceName) {
            _deviceName = deviceName;
        }

        public void setListener(DialogPairingCodeListener listener) {
            _listener = listener;
        }
    }

    private TextView _confirmMessage;
    private AlertDialog _alertDialog;
    private ProgressBar _progress;
    /**
     * Result code sent with pairing_response: 0 while nothing has happened, 1 after a success
     * event, 3 after a failure event, and replaced by 2 in sendPairingResponse if it is still 0
     * when the response goes out.
     */
    private int _pairingResponse = 0;
    /**
     * Guards sendPairingResponse so the response goes out at most once, although both a pairing
     * event and the later dismissal call it.
     */
    private boolean _sentPairingResponse = false;

    /**
     * Hides the link button once the code has been claimed, so this dialog cannot claim the same
     * code a second time.
     */
    private void hideLinkButton() {
        _alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    /**
     * Creates the fragment and stores its arguments in the current activity's model, keyed the way
     * ViewModelProvider keys it by default, so later lookups with that key find them. If the
     * Kotlin class has no qualified name, the assertion fails and null is returned.
     */
    public static DialogPairingConfirmation newInstance(String code, String deviceName, DialogPairingCodeListener listener) {
        final DialogPairingConfirmation dialog = new DialogPairingConfirmation();
        final GActivity activity = BrirotoUtils.requireCurrentActivity();
        final ViewModelProvider provider = new ViewModelProvider(activity);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        final String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            final DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
            model.setCode(code);
            model.setDeviceName(deviceName);
            model.setListener(listener);
            return dialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    /**
     * Static accessors let the anonymous listeners in onCreateDialog reach the private field and
     * methods of the enclosing dialog.
     */
    public static AlertDialog getAlertDialog(DialogPairingConfirmation dialog) {
        return dialog._alertDialog;
    }

    public static void callHideLinkButton(DialogPairingConfirmation dialog) {
        dialog.hideLinkButton();
    }

    /**
     * Shows the spinner before claiming, so progress is visible while the manager works. The
     * listener is added before claimPairingCode, so a result reported during the claim call
     * already reaches eventsOccurred.
     */
    private void pair() {
        final ViewModelStoreOwner owner = viewModelStoreOwner();
        final ViewModelProvider provider = new ViewModelProvider(owner);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        final String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            final DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
            _progress.setVisibility(View.VISIBLE);
            final GPairingManager pairingManager = G.get().getBriroto().getPairingManager();
            pairingManager.addListener(this);
            pairingManager.claimPairingCode(DialogViewModel.getCode(model));
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    public static void callPair(DialogPairingConfirmation dialog) {
        dialog.pair();
    }

    /**
     * Sets the sent flag first, so later calls return at once even when no pairing provider exists
     * and nothing was sent. For example, dismissing before linking leaves the code at 0, so 2 is
     * sent along with the stored pairing code.
     */
    private void sendPairingResponse() {
        if (!_sentPairingResponse) {
            _sentPairingResponse = true;
            if (_pairingResponse == 0)
                _pairingResponse = 2;
            final GRpcComponent pairingProvider = G.get().getPairingProvider();
            if (pairingProvider != null) {
                final ViewModelStoreOwner owner = viewModelStoreOwner();
                final ViewModelProvider provider = new ViewModelProvider(owner);
                final KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                final String qualifiedName = modelClass.getQualifiedName();
                if (qualifiedName != null) {
                    final DialogViewModel model = (DialogViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
                    // Invokes the RPC method pairing_response with three packed parameters: the
                    // Briroto instance, the claimed code, and the result code widened to a long
                    // primitive.
                    pairingProvider.invoke(
                            "pairing_response",
                            RpcMessages.packParameters(
                                    G.get().getBriroto(),
                                    DialogViewModel.getCode(model),
                                    CoreFactory.createPrimitive((long) _pairingResponse)));
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        }
    }

    /**
     * Swaps the spinner for the dismiss button, which onShow hid until a result arrives.
     */
    private void showDismissButton() {
        _progress.setVisibility(View.GONE);
        _alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
    }

    /**
     * Reacts only to event type 17 and reads type2 as bit flags. Bit 1 is tested first, so type2 =
     * 3 counts as success, and bit 2 is only read when bit 1 is clear. Any other type2 leaves the
     * dialog unchanged.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type1, int type2, Object o) {
        if (17 == type1) {
            if (0 != (type2 & 1)) {
                _pairingResponse = 1;
                _confirmMessage.setText(R.string.linking_successful);
                showDismissButton();
                sendPairingResponse();
            } else if (0 != (type2 & 2)) {
                _pairingResponse = 3;
                _confirmMessage.setText(R.string.linking_failed);
                showDismissButton();
                sendPairingResponse();
            }
        }
    }

    /**
     * Resolves the model first because the confirmation text needs the device name from
     * newInstance. Both buttons get null listeners in the builder and real ones in onShow, because
     * the button views can only be fetched once the dialog is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ViewModelStoreOwner owner = viewModelStoreOwner();
        final ViewModelProvider provider = new ViewModelProvider(owner);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        final String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel model = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
        final View view = inflateView(R.layout.dialog_pairing_code, false);
        _confirmMessage = view.findViewById(R.id.comfirm_message);
        _progress = view.findViewById(R.id.progress);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setPositiveButton(R.string.link_now, null);
        builder.setNegativeButton(R.string.menu_dismiss, null);

        _confirmMessage.setText(G.getStr(R.string.confirm_linking_1s, new Object[] { DialogViewModel.getDeviceName(model) }));

        _alertDialog = builder.create();
        _alertDialog.setCanceledOnTouchOutside(true);
        // A click listener set directly on an AlertDialog button replaces the builder's handler,
        // so tapping link does not close the dialog while pairing runs.
        _alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                getAlertDialog(DialogPairingConfirmation.this).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callPair(DialogPairingConfirmation.this);
                                callHideLinkButton(DialogPairingConfirmation.this);
                            }
                        });
                View button = getAlertDialog(DialogPairingConfirmation.this).getButton(DialogInterface.BUTTON_NEGATIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // The dismiss button stays hidden until showDismissButton runs, so before a result
                // the dialog closes only by touching outside it or cancelling.
                button.setVisibility(View.GONE);
            }
        });
        return _alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        G.get().getBriroto().getPairingManager().removeListener(this);
        sendPairingResponse();
        final ViewModelStoreOwner owner = viewModelStoreOwner();
        final ViewModelProvider provider = new ViewModelProvider(owner);
        final KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        final String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            final DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
            model.onPairingFinished();
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

}

/*
 * Warns that consent is required and lets the user either open the consent screen or decline. The
 * listener lives in an activity-scoped DialogConsentViewModel: OK hands it to a new
 * FragmentConsent, and cancel calls its onConsentDenied directly. newInstance sets nothing on the
 * model, so the listener used here is whatever setListener last stored under that key.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.briroto.FragmentConsent;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogConsentWarning extends DialogBase
{
    public static DialogConsentWarning newInstance()
    {
        return new DialogConsentWarning();
    }

    // DialogFragment
    @Override
    public Dialog onCreateDialog(Bundle state)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogConsentViewModel.class);
        // qualifiedName is null only for local or anonymous classes, which the static nested model
        // is not.
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            // Fetched under the default key for this class, so it is the model setListener was
            // called on whenever both use the same store.
            DialogConsentViewModel viewModel = (DialogConsentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

            // create a dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.oops_consent_title);
            builder.setMessage(R.string.oops_consent_message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The consent screen is pushed only when the host activity is a GActivity;
                    // otherwise OK just closes the dialog.
                    if (getActivity() instanceof GActivity)
                    {
                        GActivity parent = (GActivity) getActivity();
                        // FragmentConsent gets the same listener, so the consent screen reports
                        // its outcome there; the listener is null if none was set.
                        parent.pushFragment(FragmentConsent.newInstance(DialogConsentViewModel.getListener(viewModel)));
                    }
                }
            });
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // onConsentDenied skips the call when no listener is set.
                    viewModel.onConsentDenied();
                }
            });

            // create the dialog
            Dialog alertDialog = builder.create();
            // A tap outside does not close the warning, so the user has to pick one of the two
            // buttons.
            alertDialog.setCanceledOnTouchOutside(false);

            return alertDialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    // Inner Types
    public static class DialogConsentViewModel extends ViewModel
    {
        public void onConsentDenied()
        {
            // Reads the field once so the null check and the call use one value.
            FragmentConsent.ConsentListener listener = _listener;
            if(null != listener)
            {
                listener.onConsentDenied();
            }
        }

        public static FragmentConsent.ConsentListener getListener(DialogConsentViewModel model)
        {
            return model._listener;
        }

        public void setListener(FragmentConsent.ConsentListener listener)
        {
            _listener = listener;
        }

        private FragmentConsent.ConsentListener _listener;
    }
}

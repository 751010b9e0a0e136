/*
 * Offers gallery, web and a third, seasonal option as image sources. The chosen option is
 * forwarded to a listener and the dialog then closes. The listener travels through
 * DialogViewModel. newInstance writes it into the current activity's store, and onCreateDialog
 * reads it from viewModelStoreOwner() under the same key. The third option is wired only when the
 * season check returns true while the dialog is built; otherwise its view is hidden. Cancel and
 * outside taps close the dialog without notifying the listener.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.briroto.G;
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

/**
 * This Dialog will display options for choosing an image source: the gallery, the web or the Santa tracker.
 */
public class DialogChooseImageSource extends DialogBase {

    public interface DialogChooseImageSourceListener {
        void onGallery();
        void onLoadFromWeb();
        void onSantaTracker();
    }

    /**
     * Each forwarding method does nothing when no listener is set. A lookup that lands on a fresh
     * instance therefore makes the options close the dialog silently.
     */
    public static class DialogViewModel extends ViewModel {
        private DialogChooseImageSourceListener _listener;

        public DialogViewModel() {
        }

        public void setListener(DialogChooseImageSourceListener listener) {
            _listener = listener;
        }

        public void onGallery() {
            if (_listener != null) {
                _listener.onGallery();
            }
        }

        public void onLoadFromWeb() {
            if (_listener != null) {
                _listener.onLoadFromWeb();
            }
        }

        public void onSantaTracker() {
            if (_listener != null) {
                _listener.onSantaTracker();
            }
        }
    }

    /**
     * Returns the fragment with no arguments, or null only if Assert.fail returns.
     */
    public static DialogChooseImageSource newInstance(DialogChooseImageSourceListener listener) {
        DialogChooseImageSource frag = new DialogChooseImageSource();

        // the view model lives in the current activity's store
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // A repeated call reuses the instance stored under this key and overwrites its listener.
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        viewModel.setListener(listener);

        return frag;
    }

    /**
     * Fragments are re-instantiated through a public no-argument constructor, so the listener goes
     * into the view model instead of a constructor parameter.
     */
    public DialogChooseImageSource() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = inflateView(R.layout.dialog_choose_image_source, true);
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // Captured as final by the click handlers below, which all forward through this one
        // instance.
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        // Each option notifies the listener before dismiss, so the listener runs while the dialog
        // is still attached.
        view.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.onGallery();
                dismiss();
            }
        });

        view.findViewById(R.id.load_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.onLoadFromWeb();
                dismiss();
            }
        });

        View santaTracker = view.findViewById(R.id.santa_tracker);
        // Checked only when the dialog is built, so the option's visibility does not change until
        // the dialog is recreated.
        if (G.get().isSantaTrackerSeason()) {
            santaTracker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModel.onSantaTracker();
                    dismiss();
                }
            });
        } else {
            // GONE removes the view from layout entirely, leaving no gap where the option would
            // be.
            santaTracker.setVisibility(View.GONE);
        }

        // create the alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Cancel only dismisses, and no listener method is called.
        alertDialogBuilder.setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });

        alertDialogBuilder.setView(view);

        Dialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

}

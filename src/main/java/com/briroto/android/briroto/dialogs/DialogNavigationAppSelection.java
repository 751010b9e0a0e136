/*
 * Lists the installed navigation apps so the user can pick one, and marks the current choice in
 * bold. newInstance stores the listener in a DialogViewModel in the current activity's store. Each
 * row's click handler reads it back under the same key. onCreateDialog inflates the layout, keeps
 * its container and fills it with one row per available app. A row click saves the app as the
 * selected one, tells the listener and closes the dialog. Cancel only closes it.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.briroto.navigation.Navigation;
import com.briroto.android.briroto.navigation.NavigationApp;
import com.briroto.android.hal.Helpers;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogNavigationAppSelection extends DialogBase {
    /**
     * Set in onCreateDialog before buildAppList runs, because buildAppList adds its rows to it.
     */
    private LinearLayout _appContainer;

    public interface DialogNavigationAppSelectionListener {
        void appSelected();
    }

    /**
     * Keeps the listener in the activity's store so that click handlers can find it.
     */
    public static class DialogViewModel extends ViewModel {
        private DialogNavigationAppSelectionListener _listener;

        public void setListener(DialogNavigationAppSelectionListener listener) {
            _listener = listener;
        }

        public void appSelected() {
            if (_listener != null) {
                _listener.appSelected();
            }
        }
    }

    /**
     * Returns a fragment without arguments; the listener travels only through the view model.
     */
    public static DialogNavigationAppSelection newInstance(DialogNavigationAppSelectionListener listener) {
        // The view model lives in the current activity's store
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        viewModel.setListener(listener);

        return new DialogNavigationAppSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Track screen
        ScreenEvent.instance().setCurrentScreen("Dialog Set Navigation App");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = inflateView(R.layout.dialog_navigation_app_selection, true);

        _appContainer = (LinearLayout)v.findViewById(R.id.app_container);

        // Must follow the _appContainer assignment above.
        buildAppList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Cancel closes without calling the listener and without changing the selected app.
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int i) {
                dismiss();
            }
        });
        builder.setView(v);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Clears the container first, so calling this again rebuilds the list instead of adding
     * duplicate rows.
     */
    private void buildAppList() {
        // Remove all views
        _appContainer.removeAllViews();

        // Both values are read once, before the loop, so every row is compared against the same
        // selected app.
        List<NavigationApp> appList = Navigation.instance().getAvailableNavigationApps();
        NavigationApp selectedApp = Navigation.instance().getSelectedApp();

        // Iterate and add views for each app
        for (NavigationApp app : Helpers.emptyIfNull(appList)) {
            // Inflate app item view
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_navigation_app, null);

            // Get text and image views
            TextView name = view.findViewById(R.id.name);
            H.setText(name, app.getName());
            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageDrawable(app.getIcon());

            // Set app as view's tag (this will be used in click listener to find what app item was clicked)
            view.setTag(app);

            // Bold text if this is current app
            if (app == selectedApp) {
                // The comparison uses ==, so only the very object returned by getSelectedApp is
                // drawn in bold, not an equal copy.
                name.setTypeface(name.getTypeface(), Typeface.BOLD);
            }

            // Listen for click event of this app item
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get selected app from view's tag
                    NavigationApp app = (NavigationApp)v.getTag();

                    // Set selected app
                    Navigation.instance().setSelectedApp(app);

                    // Uses the same default key that newInstance used when it stored the listener.
                    ViewModelStoreOwner owner = DialogNavigationAppSelection.this.viewModelStoreOwner();
                    ViewModelProvider provider = new ViewModelProvider(owner);
                    KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                    String qualifiedName = modelClass.getQualifiedName();
                    if (qualifiedName == null) {
                        Assert.fail("Local and anonymous classes can not be ViewModels");
                        return;
                    }
                    final DialogViewModel viewModel = (DialogViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
                    // Runs after setSelectedApp, so the listener already sees the new choice.
                    viewModel.appSelected();

                    // Close the dialog and enjoy a beautiful day! :)
                    dismiss();
                }
            });

            // Add view to container
            _appContainer.addView(view);
        }
    }
}

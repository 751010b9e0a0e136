/*
 * Asks the user for a name for a route or a favourite place and checks that name against every
 * defined route before accepting it. newInstance puts the listener, the route being edited (or
 * null) and the place flag into a DialogViewModel in the current activity's store. onCreateDialog
 * later reads them back under the same key. The save button keeps the dialog open when the trimmed
 * name is taken or empty. When the name is accepted, it hands the name to the listener and then
 * dismisses.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

@SuppressWarnings("UnusedDeclaration")
public class DialogNameRoute extends DialogBase {
    /**
     * Walks every defined route from the group manager and returns true at the first one that has
     * the same name but a different path from the route being edited. For example, when editing
     * the route at path P named "Home", keeping "Home" matches only P itself, which is skipped, so
     * the result is false. When _route is null, any route with that name counts as a conflict.
     */
    private boolean hasNameConflict(String name) {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return false;
        }
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        for (GDefinedRoute route : ((GGroupManagerPrivate) BrirotoUtils.getGroupManager()).getAllDefinedRoutes()) {
            // The first test skips the edited route's own entry, and the second skips routes whose
            // name differs.
            if ((viewModel._route != null && Helpers.safeEquals(route.getPath(), viewModel._route.getPath())) ||
                Helpers.safeEquals(route.getName(), name) == false) {
                continue;
            }
            return true;
        }

        return false;
    }

    public interface SetNameListener {
        void onSetName(String name);
    }

    /**
     * Carries the listener, the route being renamed and whether the dialog names a place rather
     * than a route.
     */
    public static class DialogViewModel extends ViewModel {
        private SetNameListener _listener;
        private GDefinedRoute _route;
        private boolean _isPoi;

        public void setListener(SetNameListener listener) {
            _listener = listener;
        }

        public void setRoute(GDefinedRoute route) {
            _route = route;
        }

        public void setIsPoi(boolean isPoi) {
            _isPoi = isPoi;
        }

        public void onSetName(String name) {
            if (_listener != null) {
                _listener.onSetName(name);
            }
        }
    }

    /**
     * Stores the arguments in the activity-scoped model and returns a fragment with no arguments.
     * The model holds everything it needs.
     */
    public static DialogNameRoute newInstance(SetNameListener listener, GDefinedRoute route, boolean isPoi) {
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
        viewModel.setRoute(route);
        viewModel.setIsPoi(isPoi);

        return new DialogNameRoute();
    }

    /**
     * Static entry point so the button handler can run the same check as hasNameConflict.
     */
    public static boolean checkNameConflict(DialogNameRoute dialog, String name) {
        return dialog.hasNameConflict(name);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = inflateView(R.layout.dialog_route_name, true);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

        EditText textName = (EditText)v.findViewById(R.id.edit_name);
        // Pre-fills the field only when an existing route has a non-empty name. Otherwise the hint
        // shows through.
        if (viewModel._route != null && !Helpers.isEmpty(viewModel._route.getName())) textName.setText(viewModel._route.getName());
        // The hint and the save label both switch between place and route wording.
        textName.setHint(viewModel._isPoi ? R.string.place_name : R.string.route_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.set_nickname_title);
        builder.setView(v);
        // A null listener here only creates the button. Its real handler is attached in onShow.
        builder.setPositiveButton(viewModel._isPoi ? R.string.save_favorite_button : R.string.save_route, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the view only once the dialog is shown. Replacing its click
                // handler here stops AlertDialog from closing the dialog automatically, so errors
                // stay on screen.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText text = (EditText)getDialog().findViewById(R.id.edit_name);
                        // Trimming means "  Home " is checked and saved as "Home".
                        String name = text.getText().toString().trim();
                        // The conflict check runs before the empty check, so an empty name is
                        // first compared against existing route names.
                        if (checkNameConflict(DialogNameRoute.this, name)) {
                            TextView conflict = (TextView)getDialog().findViewById(R.id.name_conflict);
                            conflict.setVisibility(View.VISIBLE);
                            conflict.setText(G.getStr(R.string.route_name_conflict_1s, name));
                            return;
                        }

                        if (Helpers.isEmpty(name)) {
                            text.setError(G.getStr(R.string.enter_a_name));
                            return;
                        }

                        // The listener gets the name before the dialog is dismissed.
                        viewModel.onSetName(name);

                        dismiss();
                    }
                });
            }
        });

        return alertDialog;
    }
}

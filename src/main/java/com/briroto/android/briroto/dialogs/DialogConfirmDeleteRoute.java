/*
 * Asks the user to confirm deleting a defined route or point of interest, and shows which owned
 * groups reference it by name. newInstance stores the listener, the route and the isPoi flag in
 * DialogViewModel in the current activity's store. onCreateDialog reads them back through
 * viewModelStoreOwner(), builds the message, scans groups with getAssignedGroups and lists their
 * names. The isPoi flag selects every string and decides which list in a group's branding is
 * searched. Confirming passes the stored route to the listener, and cancelling only dismisses.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Simple dialog to prompt the user to delete the route.
 */
public class DialogConfirmDeleteRoute extends DialogBase {
    public interface DeleteRouteListener {
        void onDeleteRoute(GDefinedRoute route);
    }

    /**
     * Holds the route, the isPoi flag and the listener outside the fragment; the static getters
     * read them back in onCreateDialog. onDeleteRoute does nothing when no listener is set.
     */
    public static class DialogViewModel extends ViewModel {
        private GDefinedRoute _route;
        private DeleteRouteListener _listener;
        private boolean _isPoi;

        public DialogViewModel() {
        }

        public void setRoute(GDefinedRoute route) {
            _route = route;
        }

        public static GDefinedRoute getRoute(DialogViewModel viewModel) {
            return viewModel._route;
        }

        public void setListener(DeleteRouteListener listener) {
            _listener = listener;
        }

        public void setIsPoi(boolean isPoi) {
            _isPoi = isPoi;
        }

        public static boolean isPoi(DialogViewModel viewModel) {
            return viewModel._isPoi;
        }

        public void onDeleteRoute(GDefinedRoute route) {
            if (_listener != null) {
                _listener.onDeleteRoute(route);
            }
        }
    }

    /**
     * Get a new instance of this dialog.
     *
     * @param listener Listener.
     * @param route Route.
     * @return Instance of the dialog.
     */
    public static DialogConfirmDeleteRoute newInstance(DeleteRouteListener listener, GDefinedRoute route, boolean isPoi) {
        DialogConfirmDeleteRoute frag = new DialogConfirmDeleteRoute();

        // the view model lives in the current activity's store
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // Reuses any instance already stored under this key and overwrites all three values on it.
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        viewModel.setListener(listener);
        viewModel.setRoute(route);
        viewModel.setIsPoi(isPoi);

        return frag;
    }

    /**
     * Matches by name, not identity, comparing names through Helpers.safeEquals. For example, with
     * group A defining routes "x" and "y" and group B defining "y", route "y" yields [A, B] and
     * route "z" yields an empty list.
     */
    private List<GGroup> getAssignedGroups(GDefinedRoute route, boolean isPoi) {
        List<GGroup> assignedGroups = new ArrayList<>();
        // The cast requires the group manager to be a GGroupManagerPrivate, which provides
        // getOwnedTags.
        GGroupManagerPrivate groupManager = ((GGroupManagerPrivate)BrirotoUtils.getGroupManager());
        for (GGroup g : groupManager.getOwnedTags()) {
            GGroupBranding branding = g.getBranding();
            // isPoi picks the branding's list of points of interest; otherwise the list of routes
            // is searched.
            Iterable<GDefinedRoute> iterator = isPoi ? branding.getDefinedPois() : branding.getDefinedRoutes();
            for (GDefinedRoute r : iterator) {
                if (Helpers.safeEquals(r.getName(), route.getName())) {
                    assignedGroups.add(g);
                    // Stops at the first match, so a group appears once even if several of its
                    // entries share the name.
                    break;
                }
            }
        }
        return assignedGroups;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        View view = inflateView(R.layout.dialog_confirm_delete_route, true);

        // The message is replaced only when the route exists and has a non-empty name; otherwise
        // the layout's own text remains.
        if (DialogViewModel.getRoute(viewModel) != null && !Helpers.isEmpty(DialogViewModel.getRoute(viewModel).getName())) {
            String msg = G.getStr(DialogViewModel.isPoi(viewModel) ? R.string.confirm_delete_poi_1s : R.string.confirm_delete_route_1s, DialogViewModel.getRoute(viewModel).getName());
            TextView msgView = view.findViewById(R.id.confirm_message);
            msgView.setText(msg);
        }

        // Find assigned tags:
        List<GGroup> assignedGroups = DialogViewModel.getRoute(viewModel) != null
                ? getAssignedGroups(DialogViewModel.getRoute(viewModel), DialogViewModel.isPoi(viewModel))
                : new ArrayList<GGroup>();
        // A non-empty list shows the assigned status plus one row per group name; an empty list
        // shows only the not-assigned status.
        if (assignedGroups.size() > 0) {
            int assignmentStatus = DialogViewModel.isPoi(viewModel) ? R.string.poi_is_assigned : R.string.route_is_assigned;
            ((TextView)view.findViewById(R.id.assignment_status)).setText(assignmentStatus);
            LinearLayout assignedTagList = (LinearLayout)view.findViewById(R.id.assigned_tag_list);
            for (GGroup g : assignedGroups) {
                // Each group gets its own inflated row, whose name view is filled before the row
                // is appended.
                View tmp = getLayoutInflater().inflate(R.layout.item_assigned_tag, null);
                TextView tv = (TextView)tmp.findViewById(R.id.name);
                H.setText(tv, g.getName());
                assignedTagList.addView(tmp);
            }
        } else {
            int assignmentStatus = DialogViewModel.isPoi(viewModel) ? R.string.poi_not_assigned : R.string.route_not_assigned;
            ((TextView)view.findViewById(R.id.assignment_status)).setText(assignmentStatus);
        }

        // create the alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // resId supplies both the title, with "?" appended, and the positive button label. With
        // isPoi true, both use the delete_poi string.
        int resId = DialogViewModel.isPoi(viewModel) ? R.string.delete_poi : R.string.delete_route;
        String title = getString(resId) + "?";
        AlertDialog.Builder params = alertDialogBuilder;
        params.setTitle(title);
        params.setView(view);
        alertDialogBuilder.setPositiveButton(resId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reads the route from the view model when the button is clicked, so it
                        // passes whatever route the shared instance holds at that moment.
                        viewModel.onDeleteRoute(DialogViewModel.getRoute(viewModel));
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.common_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });

        Dialog alertDialog = alertDialogBuilder.create();
        // An outside tap closes the dialog without calling the listener, just as cancel does.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }
}

/*
 * Shows a dialog listing the group manager's predefined POIs or routes that the branding does not
 * already contain, and reports the user's pick, or a request to create a new one, to a
 * caller-supplied listener. newInstance stores the listener, the branding and the POI/route flag
 * in a DialogViewModel held by the current activity's ViewModelProvider. onCreateDialog,
 * buildRouteList and the click handlers each fetch that model again under the same key rather than
 * keeping it in a field. onCreateDialog must assign _routeContainer before it calls
 * buildRouteList, because the list clears and fills that container.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GGroupBranding;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;

import java.util.Iterator;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogSelectPredefinedRoute extends DialogBase {
    /**
     * Row holder from the inflated layout; assigned in onCreateDialog and emptied and refilled by
     * buildRouteList.
     */
    private LinearLayout _routeContainer;

    /**
     * Reached only through DialogViewModel: createNew from the positive button and routeSelected
     * from a row click.
     */
    public interface DialogRouteSelectionListener {
        void createNew();
        void routeSelected(GDefinedRoute definedRoute);
    }

    public DialogSelectPredefinedRoute() {
    }

    /**
     * Creates the dialog and stores the listener, the branding and whether POIs or routes are listed
     * in the current activity's view model.
     *
     * @param branding the branding object with specific POIs or routes based on the boolean indicator
     * @param isPoi a boolean indicator with true meaning its POIs, false means its routes
     * @return a new Dialog with its View Model and members assigned
     */
    public static DialogSelectPredefinedRoute newInstance(DialogRouteSelectionListener listener, GGroupBranding branding, boolean isPoi) {
        // The fragment itself gets no arguments; all its inputs go into the view model below.
        DialogSelectPredefinedRoute fragment = new DialogSelectPredefinedRoute();

        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        // Kotlin gives a null qualified name only for local or anonymous classes, and
        // DialogViewModel is a static nested class, so the non-null branch is the normal path.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            // The key is the fixed prefix plus the class's qualified name, and every later lookup
            // in this class rebuilds the same string, so those lookups find this model as long as
            // their owner shares this store.
            DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // The provider returns the existing model for a key it already holds, so these calls
            // overwrite whatever an earlier newInstance call on the same activity left there.
            model.setListener(listener);
            model.setBranding(branding);
            model.setIsPoi(isPoi);

            return fragment;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    /**
     * Carries the dialog's inputs in the ViewModel store; only the listener is null-checked before
     * use.
     */
    public static class DialogViewModel extends ViewModel {
        private DialogRouteSelectionListener _listener;
        private GGroupBranding _branding;
        private boolean _isPoi;

        public DialogViewModel() {
        }

        public void setListener(DialogRouteSelectionListener listener) {
            _listener = listener;
        }

        public void setBranding(GGroupBranding branding) {
            _branding = branding;
        }

        public void setIsPoi(boolean isPoi) {
            _isPoi = isPoi;
        }

        public void createNew() {
            // With no listener set, the call is dropped silently, and routeSelected below does the
            // same.
            if (_listener != null) _listener.createNew();
        }

        public void routeSelected(GDefinedRoute definedRoute) {
            if (_listener != null) _listener.routeSelected(definedRoute);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = inflateView(R.layout.dialog_select_from_list, true);
        // Must be assigned before buildRouteList runs, since that method clears and fills it.
        _routeContainer = rootView.findViewById(R.id.list_container);

        TextView message = rootView.findViewById(R.id.message);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // The flag picks both this prompt and the positive button's label below; false means
            // routes.
            message.setText(getString(model._isPoi ? R.string.choose_a_poi : R.string.choose_a_route));
            buildRouteList();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Cancel only dismisses; the listener hears nothing.
            builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> dismiss());
            // The handler looks the model up again at click time instead of capturing the one
            // above, and calls createNew before dismissing.
            builder.setPositiveButton(model._isPoi ? R.string.add_poi : R.string.create_new_route, (dialog, which) -> {
                ViewModelStoreOwner clickOwner = viewModelStoreOwner();
                ViewModelProvider clickProvider = new ViewModelProvider(clickOwner);
                KClass clickModelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                String clickName = clickModelClass.getQualifiedName();
                if (clickName != null) {
                    DialogViewModel viewModel = (DialogViewModel) clickProvider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(clickName), clickModelClass);

                    viewModel.createNew();
                    dismiss();
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            });

            builder.setView(rootView);
            Dialog dialog = builder.create();
            // Tapping outside also closes the dialog without a listener call.
            dialog.setCanceledOnTouchOutside(true);

            return dialog;
        }
        // Reached only for a null qualified name; if Assert.fail returns, the method yields null.
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    private void buildRouteList() {
        // Clearing first keeps a rebuild from duplicating rows.
        _routeContainer.removeAllViews();

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // The branding comes from the model, so newInstance must have set it; a null branding
            // fails on the getter call below.
            GGroupBranding branding = model._branding;
            GVector<GDefinedRoute> navItems;
            if (model._isPoi) {
                // The branding's own items serve only as an exclusion set for the group manager's
                // items below.
                navItems = (GVector<GDefinedRoute>) branding.getDefinedPois();
            } else {
                navItems = (GVector<GDefinedRoute>) branding.getDefinedRoutes();
            }

            // list the group manager's items that the branding doesn't already contain
            GGroupManagerPrivate _groupManager = (GGroupManagerPrivate) BrirotoUtils.getGroupManager();
            Iterable<GDefinedRoute> pollItems;
            if (model._isPoi) {
                pollItems = _groupManager.getDefinedPOIs();
            } else {
                pollItems = _groupManager.getDefinedRoutes();
            }
            Iterator<GDefinedRoute> iter = pollItems.iterator();

            // Every row gets the same icon: a map marker for POIs and a route icon otherwise.
            int defaultIconId = model._isPoi ? R.drawable.map_marker : R.drawable.ic_route_24;
            while(iter.hasNext()) {
                GDefinedRoute definedRoute = iter.next();
                boolean found = false;
                // The inner scan restarts for each group manager item, so the work grows with the
                // product of the two list sizes.
                Iterator navIter = navItems.iterator();
                while(navIter.hasNext()) {
                    GDefinedRoute inRoute = (GDefinedRoute) navIter.next();

                    // rather than compare all the fields, you just need a match on the path
                    if (Helpers.safeEquals(inRoute.getPath(), definedRoute.getPath())) {
                        found = true;
                        break;
                    }
                }
                // For example, with group manager items at paths p1 and p2 and one branding item
                // at p2, only the p1 item gets a row.
                if (found) {
                    continue;
                }

                View button = getActivity().getLayoutInflater().inflate(R.layout.item_navigation_app, null);
                TextView name = button.findViewById(R.id.name);
                AppCompatImageView icon = button.findViewById(R.id.icon);
                icon.setImageResource(defaultIconId);
                icon.setImageTintList(G.get().getColorStateList(R.color.grey_179));

                String nameStr = definedRoute.getName();
                H.setText(name, nameStr);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fetches the model at click time and reports the definedRoute captured
                        // from this loop pass before dismissing.
                        ViewModelStoreOwner owner = viewModelStoreOwner();
                        ViewModelProvider provider = new ViewModelProvider(owner);
                        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                        String qualifiedName = modelClass.getQualifiedName();
                        if (qualifiedName != null) {
                            DialogViewModel model = (DialogViewModel) provider.get(
                                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

                            model.routeSelected(definedRoute);
                            dismiss();
                            return;
                        }
                        Assert.fail("Local and anonymous classes can not be ViewModels");
                    }
                });

                _routeContainer.addView(button);
            }
            return;
        }
        // Reached only for a null qualified name, in which case no rows are added.
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }
}

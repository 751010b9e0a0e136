/*
 * Shows and edits one user-saved place. The place, its label and a create-new flag live in a view
 * model keyed by class name. newInstance fills that view model from the current activity's store.
 * The title, options menu, save button and delete action each fetch it again with the same key,
 * and whether a place is set decides between adding and editing. Saving needs consent, a located
 * destination and a non-blank name; deleting asks for confirmation first, and each path marks an
 * analytics summary.
 */
package com.briroto.android.briroto;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.briroto.android.api.GPoi;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.PoiDetailsSummary;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.Helpers;

import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;

/**
 * Displays a point-of-interest (POI)'s details to the user.
 * <p/>
 * As the name implies, this is intended for user-saved places only.
 */
public class FragmentUserPoiDetails extends AbstractFragmentPoiDetails
{
    /**
     * Creates a new instance of this {@code Fragment} with the specified arguments.
     *
     * @param poi        POI
     * @param label      POI label
     * @param createNew  whether saving creates a new place instead of updating {@code poi}
     * @return  created instance of this {@code Fragment}
     */
    public static FragmentUserPoiDetails newInstance(GPoi poi, String label, boolean createNew)
    {
        // The fragment itself carries no arguments; everything it needs goes into the shared view
        // model below, so a second call in the same activity overwrites the values set by the
        // first.
        FragmentUserPoiDetails instance = new FragmentUserPoiDetails();

        // The view model is shared through the current activity's store.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        // The key built from the qualified class name is the same at every lookup in this class,
        // so on one owner each lookup returns the one stored instance rather than creating
        // another. When no qualified name is available the assertion fails and the method returns
        // null instead of a fragment.
        KClass modelClass = JvmClassMappingKt.getKotlinClass(AbstractFragmentPoiDetails.FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        AbstractFragmentPoiDetails.FragmentViewModel viewModel = (AbstractFragmentPoiDetails.FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        // Later lookups through viewModelStoreOwner() see these values only when that owner is the
        // same activity store used here.
        viewModel.setPoi(poi);
        viewModel.setLabel(label);
        viewModel.setCreateNew(createNew);
        // The summary is told this screen shows a single place, not a group.
        PoiDetailsSummary.instance().setIsGroup(false);

        return instance;
    }


    /**
     * Retrieves the corresponding title for this {@code Fragment}.
     *
     * @return  corresponding title for this {@code Fragment}
     */
    @Override
    public String getTitle()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(AbstractFragmentPoiDetails.FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        // A set POI means an existing place is being edited; a null POI means a new one is being
        // added.
        boolean isEditing = (viewModel.getPoi() != null);
        return G.getStr((isEditing) ? R.string.edit_place : R.string.add_new_place);
    }


    /**
     * Inflates the edit menu and shows its delete entry only when a place is set, so there is
     * nothing to delete while adding a new place.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.edit_card, menu);

        final MenuItem item = menu.findItem(R.id.delete);

        H.recolorMenuItem(getContext(), item);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(AbstractFragmentPoiDetails.FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        boolean isEditing = (viewModel.getPoi() != null);
        item.setVisible(isEditing);

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Saves the place. Without consent it shows the consent dialog and returns; granting consent
     * calls this method again from the top, so every check below runs afresh, while denying leaves
     * the screen as it was.
     */
    @Override
    public void onFabClick()
    {
        if (!G.get().getBriroto().getConsentManager().hasConsent()) {
            G.get().showConsentDialog(new FragmentConsent.ConsentListener()
            {
                @Override
                public void onConsentDenied() { }


                @Override
                public void onConsentGranted() {
                    onFabClick();
                }
            });
            return;
        }
        // The destination comes from the base class's ticket builder; a null destination or one
        // without a location skips saving entirely.
        PlaceBuilder destination = _ticketBuilder._destination;
        if ((destination != null) && destination.hasLocation()) {
            // The name is trimmed first, so a name made only of spaces counts as empty and shows a
            // prompt instead of saving.
            final String name = _placeName.getText().toString().trim();
            if (Helpers.isEmpty(name)) {
                G.get().getWindowManager().pushDialog(
                        DialogMsgBox.newInstance(null, getString(R.string.add_place_name),
                        getString(android.R.string.ok), null, false, null
                ));
                return;
            }
            destination.setName(name);

            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(AbstractFragmentPoiDetails.FragmentViewModel.class);
            String className = modelClass.getQualifiedName();
            if (className == null) {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            // With createNew set, null is passed in place of the POI, so savePlace gets no
            // existing place to update; otherwise the shown POI goes along with the label.
            PoiHelpers.savePlace(destination, (viewModel.isCreateNew()) ? null : viewModel.getPoi(), viewModel.getLabel());

            PoiDetailsSummary.instance().setPoiSaved(true);
            // The saved flag is set before the screen closes, and the screen closes only on this
            // path.
            popFragment();
        }
        // Without a location nothing is saved, and the screen stays with what was typed.
    }


    /**
     * The delete entry pushes a confirmation box and the method returns true at once, before the
     * user answers; any other item goes to the base class and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retval = true;

        if (item.getItemId() == R.id.delete) {
            String title = G.getStr(R.string.delete_place_title);
            String message = G.getStr(R.string.delete_user_place_message);
            String buttonCancelTxt = G.getStr(R.string.common_cancel);
            String buttonPositiveTxt = G.getStr(R.string.quick_menu_delete);

            G.get().getWindowManager().pushDialog(DialogMsgBox.newInstance(
                    title,
                    message,
                    buttonCancelTxt, buttonPositiveTxt,
                    false, new DialogMsgBox.MsgBoxListener()
            {
                @Override
                public boolean onAction(DialogMsgBox dialog, int button)
                {
                    // Only button value 2 deletes; any other value returns true without touching
                    // the place.
                    if (2 == button) {
                        // Delete the actual place here.
                        ViewModelStoreOwner owner = FragmentUserPoiDetails.this.viewModelStoreOwner();
                        ViewModelProvider provider = new ViewModelProvider(owner);
                        KClass modelClass = JvmClassMappingKt.getKotlinClass(AbstractFragmentPoiDetails.FragmentViewModel.class);
                        String className = modelClass.getQualifiedName();
                        if (className == null) {
                            Assert.fail("Local and anonymous classes can not be ViewModels");
                            return false;
                        }
                        FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                        // With no place set, removePoi is not called, but the deleted flag is
                        // still recorded and the screen still closes.
                        if (viewModel.getPoi() != null) {
                            G.get().getBriroto().getPoiManager().removePoi(viewModel.getPoi());
                        }

                        // Save analytics.
                        PoiDetailsSummary.instance().setPoiDeleted(true);

                        // Close.
                        popFragment();
                        return true;
                    }

                    return true;
                }
            }));
        }
        else {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }
}

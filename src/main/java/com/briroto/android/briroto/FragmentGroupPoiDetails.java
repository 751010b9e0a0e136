/*
 * Shows the place-details screen for a place inside a group card and writes the result back to
 * that card. newInstance puts the card and the chosen group POI into a GroupPoiFragmentViewModel,
 * and the label and plain POI into the inherited FragmentViewModel, both in the current activity's
 * store. The other methods look these models up again to read them. A null POI means a new place
 * is being added: it selects the add title, hides the delete item and makes saving append a new
 * object to the card instead of updating the existing one. Saving and deleting each set an
 * analytics flag and then pop the fragment.
 */
package com.briroto.android.briroto;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.PoiDetailsSummary;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.GPoiPrivate;
import com.briroto.android.lib.LibFactory;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class FragmentGroupPoiDetails extends AbstractFragmentPoiDetails {
    /**
     * Fragment ViewModel class to keep data alive during configuration changes.
     */
    public static class GroupPoiFragmentViewModel extends ViewModel {
        /**
         * Card that a new POI is appended to and that a deleted POI is removed from.
         */
        private GCard _card;
        /**
         * Group entry being edited, or null when adding; this one value drives the title, the
         * delete item's visibility and the save branch.
         */
        private GCardObjectPoi _poi;

        public void setCard(GCard card) { _card = card; }
        public void setPoi(GCardObjectPoi poi) { _poi = poi; }

        public GCard getCard() { return _card; }
        public GCardObjectPoi getPoi() { return _poi; }
    }

    /**
     * Creates a new instance of the FragmentGroupPoiDetails.
     *
     * @param card  Card that this POI belongs to
     * @param poi   POI to be edited. Might be null, in this case a user is going to create a new POI.
     * @param label Initial label for the new POI.
     * @return new instance of the FragmentGroupPoiDetails.
     */
    public static FragmentGroupPoiDetails newInstance(GCard card, GCardObjectPoi poi, String label) {
        // The fragment carries no arguments; everything it needs travels through the two
        // ViewModels set up below.
        FragmentGroupPoiDetails fragment = new FragmentGroupPoiDetails();

        // Here we make use of ViewModel retained during configuration changes if they exist.
        GActivity activity = BrirotoUtils.requireCurrentActivity();

        // The activity's store keeps the model after this method returns; later lookups see these
        // values only if they go to the same store.
        ViewModelProvider groupVM = new ViewModelProvider(activity);
        KClass groupClass = JvmClassMappingKt.getKotlinClass(GroupPoiFragmentViewModel.class);
        String groupName = groupClass.getQualifiedName();
        // Kotlin returns a null qualified name only for local or anonymous classes; in that case
        // the assertion fires and the caller gets null instead of a fragment.
        if (groupName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // The key joins a fixed prefix with the qualified class name, so every lookup of this
        // class against the same store returns one shared instance.
        GroupPoiFragmentViewModel groupModel = (GroupPoiFragmentViewModel) groupVM.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(groupName), groupClass);
        // Both values are overwritten on each call, so a model retained from an earlier screen is
        // reused with fresh data.
        groupModel.setCard(card);
        groupModel.setPoi(poi);

        activity = G.get().getWindowManager().getCurrentActivity();

        ViewModelProvider parentVM = new ViewModelProvider(activity);
        KClass parentClass = JvmClassMappingKt.getKotlinClass(AbstractFragmentPoiDetails.FragmentViewModel.class);
        String parentName = parentClass.getQualifiedName();
        if (parentName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        AbstractFragmentPoiDetails.FragmentViewModel parentModel = (AbstractFragmentPoiDetails.FragmentViewModel) parentVM.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(parentName), parentClass);
        // The label may be null; onFabClick then falls back to "custom".
        parentModel.setLabel(label);
        if (poi != null) {
            // The parent model gets the plain POI wrapped by the group entry, so the inherited
            // screen can fill its fields from it.
            parentModel.setPoi(poi.getPoi());
        } else {
            parentModel.setPoi(null); // Creating a new place
        }

        // Marks the analytics summary as a group place; the saved and deleted flags set later go
        // onto the same summary.
        PoiDetailsSummary.instance()
                .setIsGroup(true);

        return fragment;
    }

    @Override
    public String getTitle() {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider vmProvider = new ViewModelProvider(owner);
        KClass groupClass = JvmClassMappingKt.getKotlinClass(GroupPoiFragmentViewModel.class);
        String groupName = groupClass.getQualifiedName();
        if (groupName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        GroupPoiFragmentViewModel groupModel = (GroupPoiFragmentViewModel) vmProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(groupName), groupClass);
        GCardObjectPoi groupPoi = groupModel.getPoi();
        // A null group POI picks the add title, otherwise the edit title; for example
        // newInstance(card, null, label) leads to the add title.
        return G.getStr((groupPoi == null) ? R.string.add_new_group_place : R.string.edit_group_place);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.edit_card, menu);

        MenuItem deleteItem = menu.findItem(R.id.delete);
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider vmProvider = new ViewModelProvider(owner);
        KClass groupClass = JvmClassMappingKt.getKotlinClass(GroupPoiFragmentViewModel.class);
        String groupName = groupClass.getQualifiedName();
        if (groupName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        GroupPoiFragmentViewModel groupModel = (GroupPoiFragmentViewModel) vmProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(groupName), groupClass);
        // Delete applies only to a place already in the group, so the item is hidden when adding.
        deleteItem.setVisible(groupModel.getPoi() != null);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onFabClick() {
        // Saving requires consent. On grant the listener calls onFabClick again, so the whole
        // check and save run once more; on denial nothing is saved and the screen stays open.
        if (!G.get().getBriroto().getConsentManager().hasConsent()) {
            G.get().showConsentDialog(new FragmentConsent.ConsentListener() {
                @Override
                public void onConsentGranted() {
                    onFabClick();
                }

                @Override
                public void onConsentDenied() {
                    // Do nothing
                }
            });
            return;
        }

        // Without a destination that has a location, the card is left unchanged and the screen
        // stays with what was typed.
        if (_ticketBuilder._destination != null && _ticketBuilder._destination.hasLocation()) {
            // POI exists or it is created based on a selected suggested place
            GPlacePrivate place = (GPlacePrivate) _ticketBuilder._destination.toPlace();
            // The typed name replaces the place's own name after trimming, e.g. "  Home " becomes
            // "Home".
            place.setName(_placeName.getText().toString().trim());

            // The group model comes from the current activity, the store newInstance filled, while
            // the parent model below comes from viewModelStoreOwner().
            GActivity activity = G.get().getWindowManager().getCurrentActivity();
            ViewModelProvider groupVM = new ViewModelProvider(activity);
            KClass groupClass = JvmClassMappingKt.getKotlinClass(GroupPoiFragmentViewModel.class);
            String groupName = groupClass.getQualifiedName();
            if (groupName == null) {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            GroupPoiFragmentViewModel groupModel = (GroupPoiFragmentViewModel) groupVM.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(groupName), groupClass);

            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider parentVM = new ViewModelProvider(owner);
            KClass parentClass = JvmClassMappingKt.getKotlinClass(AbstractFragmentPoiDetails.FragmentViewModel.class);
            String parentName = parentClass.getQualifiedName();
            if (parentName == null) {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            AbstractFragmentPoiDetails.FragmentViewModel parentModel = (AbstractFragmentPoiDetails.FragmentViewModel) parentVM.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(parentName), parentClass);
            // A null label, which newInstance allows, becomes "custom" before the POI is built.
            String poiLabel = (parentModel.getLabel() == null) ? "custom" : parentModel.getLabel();
            // A fresh POI is built from the place even when editing; an existing entry takes its
            // data through updatePoi instead of being replaced.
            GPoiPrivate gpoi = (GPoiPrivate) PoiHelpers.createPoiFromPlace(place, poiLabel);

            // Null means add, so a new card object wrapping the POI goes onto the card; otherwise
            // the existing group entry is updated.
            if (groupModel.getPoi() == null) {
                // Adding to the group
                GCard card = groupModel.getCard();
                card.addObject(LibFactory.createCardObjectPoi(gpoi));
            } else {
                // Updating the group POI
                GCardObjectPoi poi = groupModel.getPoi();
                poi.updatePoi(gpoi);
            }

            // Track place saved
            PoiDetailsSummary.instance()
                    .setPoiSaved(true);

            popFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            DialogMsgBox.MsgBoxListener msgBoxListener = new DialogMsgBox.MsgBoxListener() {
                @Override
                public boolean onAction(DialogMsgBox dialog, int action) {
                    // Only action value 2 removes the place and closes the screen; the listener
                    // returns true for every action.
                    if (2 == action) {
                        ViewModelStoreOwner owner = viewModelStoreOwner();
                        ViewModelProvider vmProvider = new ViewModelProvider(owner);
                        KClass groupClass = JvmClassMappingKt.getKotlinClass(GroupPoiFragmentViewModel.class);
                        String groupName = groupClass.getQualifiedName();
                        if (groupName == null) {
                            Assert.fail("Local and anonymous classes can not be ViewModels");
                            return false;
                        }
                        GroupPoiFragmentViewModel groupModel = (GroupPoiFragmentViewModel) vmProvider.get(
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(groupName), groupClass);

                        GCardObjectPoi poi = groupModel.getPoi();
                        // With a null POI nothing is removed, but the deleted flag is still set
                        // and the screen still closes.
                        if (poi != null) {
                            // Deleting the POI from the group
                            GCard card = groupModel.getCard();
                            card.removeObject(poi);
                        }

                        // Track place deleted
                        PoiDetailsSummary.instance()
                                .setPoiDeleted(true);

                        popFragment();
                    }

                    return true;
                }
            };
            DialogMsgBox dialog = DialogMsgBox.newInstance(G.getStr(R.string.delete_place_title),
                    G.getStr(R.string.delete_card_place_message),
                    G.getStr(R.string.common_cancel),
                    G.getStr(R.string.quick_menu_delete),
                    false,
                    msgBoxListener);
            // Pushing the dialog deletes nothing by itself; removal waits for onAction above.
            G.get().getWindowManager().pushDialog(dialog);

            // The delete item is handled here; every other item goes to the parent handler.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

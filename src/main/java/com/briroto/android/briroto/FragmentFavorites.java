/*
 * Shows the user's favorite tickets in a two-column grid that can be reordered by long-press drag,
 * with a button that starts building a new favorite. The list _favorites holds one view model per
 * favorite. refresh() reconciles that list with the favorites manager on each resume and on
 * matching manager events, which the fragment hears only between onStart and onStop. The wrapped
 * adapter reads the same list, and drag moves are mirrored into the manager by index. A tap opens
 * the configurator, and the menu button opens a dialog that calls back into the item's view model;
 * analytics counters collected along the way are saved in onDestroy.
 */
package com.briroto.android.briroto;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.dialogs.DialogCreateShortcut;
import com.briroto.android.briroto.dialogs.DialogFavoriteActions;
import com.briroto.android.briroto.dialogs.DialogRenameFavorite;
import com.briroto.android.briroto.firebase.analytics.FavoriteSummaryEvent;
import com.briroto.android.hal.Helpers;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * Fragment containing favorite shares
 *
 */
public class FragmentFavorites extends GRecyclerViewFragment implements GEventListener {
    /**
     *
     * Container to hold data to persist across reconfigurations.
     *
     */
    protected static class Data {
        public Data() {
        }
    }

    /**
     * Creates new FragmentFavorites instance
     * @return New FragmentFavorites instance
     */
    public static FragmentFavorites newInstance(){
        FragmentFavorites fragmentFavorites = new FragmentFavorites();

        Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data());

        fragmentFavorites.setArguments(args);
        return fragmentFavorites;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.quick_header_favorites);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_favorites, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        final RecyclerViewDragDropManager onRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Drag begins only after a 400 ms long press, not on plain movement, so taps and scrolls
        // still reach the item's click listeners.
        onRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        onRecyclerViewDragDropManager.setInitiateOnMove(false);
        onRecyclerViewDragDropManager.setLongPressTimeout(400);
        onRecyclerViewDragDropManager.setDragStartItemAnimationDuration(250);

        // Drag from anywhere is OK: onCheckCanStartDrag() in FavoritesRecyclerAdapter always returns true.

        // Visual effects for the dragged item
        onRecyclerViewDragDropManager.setDraggingItemAlpha(0.8F);
        onRecyclerViewDragDropManager.setDraggingItemScale(1.1F);

        // The inner adapter keeps a reference to _favorites itself, so the edits refresh() makes
        // are what the adapter displays.
        RecyclerView.Adapter adapter = onRecyclerViewDragDropManager.createWrappedAdapter(new FavoritesRecyclerAdapter(_favorites));

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        setRecyclerViewLayoutManager(layoutManager);
        setRecyclerViewAdapter(adapter);

        SkippableDraggableItemAnimator itemAnimator = new SkippableDraggableItemAnimator();
        // With skipping on, every add, move and remove is reported finished at once, so items jump
        // into place instead of animating.
        itemAnimator._skipAnimations = true;
        getRecyclerView().setItemAnimator(itemAnimator);

        onRecyclerViewDragDropManager.attachRecyclerView(getRecyclerView());

        setEmptyText(getString(R.string.quick_message_no_favorites));
        // This observer reacts only to whole-data changes; the item-level notifications sent by
        // refresh() and onMoveItem do not reach onChanged(), so refresh() updates the empty text
        // itself.
        getRecyclerViewAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyText(FragmentFavorites.this.getRecyclerViewAdapter().getItemCount() == 0);
            }
        });

        FloatingActionButton actionButton = view.findViewById(R.id.fab);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteSummaryEvent.instance().addFavorite(true);
                // The builder starts with no ticket and the NewFavorite type, and the configurator
                // fills it in.
                pushFragment(FragmentConfigurator.newInstance(new TicketBuilder(null, TicketBuilder.Type.NewFavorite, null)));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Favorite analytics counted during the fragment's life are saved once here.
        FavoriteSummaryEvent.instance().saveEvent();
    }

    @Override
    public void onResumeEx() {
        super.onResumeEx();
        // Refreshes on every resume, because events sent while the listener was removed in onStop
        // are never delivered.
        refresh();
    }

    @Override
    public void onStart(){
        super.onStart();

        final GEventSink favoritesManager = G.get().getBriroto().getFavoritesManager();
        // With no manager, no events arrive, and the list only changes through resume-time
        // refreshes.
        if(favoritesManager != null){
            favoritesManager.addListener(this);
        }
    }

    @Override
    public void onStop(){
        super.onStop();

        final GEventSink favoritesManager = G.get().getBriroto().getFavoritesManager();
        if(favoritesManager != null){
            favoritesManager.removeListener(this);
        }
    }

    @Override
    public void eventsOccurred(GBriroto aBriroto, int aCode, int aWhat, Object aExtra) {
        // Only event code 18 with bit 0 of aWhat set triggers a refresh; other codes and bits are
        // ignored.
        if(18 == aCode) {
            if((aWhat & 1) != 0) {
                refresh();
            }
        }
    }

    /**
     * Refreshes view
     */
    private void refresh(){
        // Initially, mark all for delete to track unused cached view models (ones no longer in fav list)
        for (FavoritesItemViewModel favorite : Helpers.emptyIfNull(_favorites)) {
            favorite._delete = true;
        }
        // Walk through current favorite list and update cached view models, if there is no cached view model, create it
        List<FavoritesItemViewModel> added = null;
        final GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
        if(null != favoritesManager){
            // Favorites are matched to view models by object identity (==), not equality, so a
            // favorite returned as a new GTicket instance gets a fresh view model and id.
            for (GTicket ticket : Helpers.emptyIfNull(favoritesManager.getFavorites())) {
                FavoritesItemViewModel viewModel = null;
                for (FavoritesItemViewModel model : _favorites) {
                    if (ticket == model.getTicket()) {
                        viewModel = model;
                        viewModel._delete = false; // Item not deleted
                        break;
                    }
                }
                if (null == viewModel) {
                    if (null == added) {
                        added = new LinkedList<>();
                    }
                    // New models are collected here and inserted only after the removals, so the
                    // removal indexes sent to the adapter refer to the list as it stands.
                    added.add(new FavoritesItemViewModel(ticket));
                }
            }
        }

        // Remove unused view models
        int i = 0;
        // The index is not advanced after a removal, because the next item slides into slot i;
        // with [A*, B*, C] (marked *), the loop removes A at 0, then B at 0, and keeps C.
        int originalCount = _favorites.size();
        while (i < originalCount) {
            if (_favorites.get(i)._delete) {
                _favorites.remove(i);
                getRecyclerViewAdapter().notifyItemRemoved(i);
                originalCount--;
            }
            else {
                i++;
            }
        }
        // Add new view models
        if (null != added) {
            // New models go to the top in manager order, ahead of the kept ones: two new favorites
            // and one kept model give [new1, new2, kept].
            _favorites.addAll(0, added);
            getRecyclerViewAdapter().notifyItemRangeInserted(0, added.size());
        }

        // Show message if no favorites
        showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);
    }

    /**
     *
     * View model for favorites item
     *
     */
    public class FavoritesItemViewModel implements DialogFavoriteActions.FavoriteActionListener{
        /**
         * Constructor.
         * @param ticket The favorite ticket
         */
        public FavoritesItemViewModel(GTicket ticket) {
            // Each view model owns a Favorite-type builder that editFavorite may later switch to
            // ModifyFavorite.
            _ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav");
            _name = H.getTicketName(ticket);
            _recipients = _ticketBuilder.getInviteNames();
            // Ids come from a static counter shared by all instances, so each view model created
            // in the process gets a distinct id, as the adapter's stable ids require.
            _id = _nextFavoriteId++;
            // Every model starts out trying the fetched image; the view holder clears this flag
            // after a failed load.
            _usesFetchedImage = true;
        }

        @Override
        public void editFavorite() {
            _ticketBuilder._type = TicketBuilder.Type.ModifyFavorite;
            pushFragment(FragmentConfigurator.newInstance(_ticketBuilder));
        }

        @Override
        public void renameFavorite() {
            // Without consent, the rename waits for the consent dialog and is retried by calling
            // this method again once consent is granted; a denial drops it.
            if (!G.get().getBriroto().getConsentManager().hasConsent()) {
                G.get().showConsentDialog(new FragmentConsent.ConsentListener() {
                    @Override
                    public void onConsentGranted() {
                        renameFavorite();
                    }

                    @Override
                    public void onConsentDenied() {
                        return;
                    }
                });
                return;
            }
            final GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
            // If the manager is null, the search is skipped and the dialog receives index 0.
            int index = 0;
            if (null != favoritesManager) {
                GArray<GTicket> favorites = Helpers.emptyIfNull(favoritesManager.getFavorites());
                index = 0;
                int count = favorites.length();
                while (index < count) {
                    GTicket ticket = favorites.at(index);
                    if (ticket == _ticketBuilder.getTicket()) {
                        break;
                    }
                    index++;
                }
                // A ticket that is no longer among the favorites ends the rename without a dialog.
                if (index >= count) {
                    return; // ticket is no longer in favorites
                }
            }
            // The dialog receives the ticket and its current index in the manager's list; only a
            // completed rename increments the modified counter.
            G.get().getWindowManager().pushDialog(DialogRenameFavorite.newInstance(new DialogRenameFavorite.RenameFavoriteListener() {
                @Override
                public void renameComplete() {
                    FavoriteSummaryEvent.instance().incrementFavoritesModified();
                }
            }, _ticketBuilder.getTicket(), index));
        }

        @Override
        public void deleteFavorite() {
            final GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
            if (null != favoritesManager) {
                GArray<GTicket> favorites = Helpers.emptyIfNull(favoritesManager.getFavorites());
                // Only the first identical ticket is removed from the manager; _favorites is not
                // edited here.
                int index = 0;
                int count = favorites.length();
                while (index < count) {
                    GTicket ticket = favorites.at(index);
                    if (ticket == _ticketBuilder.getTicket()) {
                        favoritesManager.removeFavorite(index);
                        break;
                    }
                    index++;
                }
                // The deleted counter rises on every call that finds a manager, whether or not the
                // ticket was still present.
                FavoriteSummaryEvent.instance().incrementFavoritesDeleted();
            }
        }

        @Override
        public void createShortcut() {
            G.get().getWindowManager().pushDialog(DialogCreateShortcut.newInstance(_ticketBuilder.getTicket()));
            // The shortcut counter is incremented when the dialog is shown, before its outcome is
            // known.
            FavoriteSummaryEvent.instance().incrementDesktopShortcuts();
        }


        /**
         * Gets id of this FavoritesItemViewModel (a viewId for recycler view)
         * @return Id
         */
        public long getId() {
            return _id;
        }

        /**
         * Gets ticket represented by this FavoritesItemViewModel
         * @return GTicket
         */
        public GTicket getTicket() {
            return _ticketBuilder.getTicket();
        }

        /**
         * Handles context menu button click by showing context menu
         */
        public void onContextMenuClick() {
            // This model is passed as the action listener, so the dialog's choices come back to
            // editFavorite, renameFavorite, deleteFavorite or createShortcut.
            G.get().getWindowManager().pushDialog(DialogFavoriteActions.newInstance(this, _ticketBuilder));
        }

        private TicketBuilder _ticketBuilder;
        private String _name;
        private FormattedTextBuilder _recipients;
        // Whether this view model is marked to delete
        private boolean _delete;
        // Whether to fetch a customized image for this favorite; cleared if the request fails
        public boolean _usesFetchedImage;

        private long _id;
    }

    /**
     *
     * Favorites recycler view adapter
     *
     */
    private class FavoritesRecyclerAdapter extends RecyclerView.Adapter<FavoritesItemViewHolder> implements DraggableItemAdapter<FavoritesItemViewHolder> {
        public FavoritesRecyclerAdapter(List<FavoritesItemViewModel> favorites) {
            _favorites = favorites;

            // Stable ids let RecyclerView and the drag manager follow items across moves;
            // getItemId supplies each model's unique id.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return _favorites.get(position).getId();
        }

        @Override
        public int getItemCount() {
            return _favorites.size();
        }

        @Override
        public void onBindViewHolder(FavoritesItemViewHolder holder, int position) {
            final FavoritesItemViewModel viewModel = _favorites.get(position);

            // The tag lets the holder's click handler find the model currently bound to this view.
            holder.itemView.setTag(viewModel);
            holder.replaceView(viewModel);
        }

        @Override
        public FavoritesItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater =
                    LayoutInflater.from(parent.getContext());

            final View view = inflater.inflate(R.layout.item_favorite, parent, false);
            return new FavoritesItemViewHolder(view);
        }

        @Override
        public boolean onCheckCanStartDrag(FavoritesItemViewHolder holder, int position, int x, int y) {
            // Drag can start from anywhere on the item
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(FavoritesItemViewHolder holder, int position) {
            // All items are draggable
            return null;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            if (fromPosition == toPosition) {
                return;
            }
            // Remove-then-insert shifts the items in between: moving 0 to 2 in [A, B, C] gives [B,
            // C, A].
            FavoritesItemViewModel item = _favorites.remove(fromPosition);
            _favorites.add(toPosition, item);

            // The same two indexes then go to the favorites manager, so this relies on _favorites
            // being in the manager's order.
            notifyItemMoved(fromPosition, toPosition);

            // Apply the new order to the favorites manager
            G.get().getBriroto().getFavoritesManager().moveFavorite(fromPosition, toPosition);
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition){
            return true;
        }

        @Override
        public void onItemDragStarted(int position){
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result){
        }

        private List<FavoritesItemViewModel> _favorites;
    }

    private class SkippableDraggableItemAnimator extends DraggableItemAnimator {

        @Override
        public boolean animateMove(RecyclerView.ViewHolder item, int fromX, int fromY, int toX, int toY) {
            // Reporting the move finished at once lets RecyclerView treat the item as settled
            // without animating it; add and remove below do the same.
            if (_skipAnimations) {
                super.dispatchMoveFinished(item);
                return true;
            }
            return super.animateMove(item, fromX, fromY, toX, toY);
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder item) {
            if (_skipAnimations) {
                super.dispatchAddFinished(item);
                return true;
            }
            return super.animateAdd(item);
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder item) {
            if (_skipAnimations) {
                super.dispatchRemoveFinished(item);
                return true;
            }
            return super.animateRemove(item);
        }

        // Whether we should skip animations if there are any
        private boolean _skipAnimations = false;
    }

    private class FavoritesItemViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener{
        public FavoritesItemViewHolder(View view) {
            super(view);

            _item = view.findViewById(R.id.item);
            _photo = view.findViewById(R.id.photo);
            _name = view.findViewById(R.id.name);
            _recipients = view.findViewById(R.id.recipients);
            _contextMenuButton = view.findViewById(R.id.button_context_menu);

            // The root view and the menu button share this listener, and onClick tells them apart
            // by view id.
            view.setOnClickListener(this);
            _contextMenuButton.setOnClickListener(this);
        }

        public void replaceView(final FavoritesItemViewModel viewModel) {
            H.setText(_name, viewModel._name);
            H.setText(_recipients, viewModel._recipients);
            // Check whether a customized image should still be fetched for this favorite
            if (viewModel._usesFetchedImage) {
                // Set background to solid for transparent image until it's loaded
                _photo.setBackgroundColor(ImageViewEx.DEFAULT_BACKGROUND_COLOR);
                // The raw name is only a fallback; the next line replaces it with the URL-encoded
                // name ("Bus Pass" becomes "Bus+Pass"), and the raw form stays only if encoding
                // throws.
                String url = String.format("http://images.example/svc/get_image?searchText=%s", viewModel._name);
                try {
                    url = String.format("http://images.example/svc/get_image?searchText=%s", URLEncoder.encode(viewModel._name, "UTF-8"));
                }
                catch (Exception ex) {
                }
                Picasso.with(getContext()).load(url).into(_photo, new Callback() {
                    @Override
                    public void onError() {
                        // Clearing the flag makes each later bind of this model skip the network
                        // and use the local image.
                        viewModel._usesFetchedImage = false;
                        useLocalImage(viewModel);
                    }

                    @Override
                    public void onSuccess() {
                        viewModel._usesFetchedImage = true;
                        // On success, the solid placeholder background gives way to a colour
                        // derived from the favorite's name.
                        _photo.setBackgroundColor(H.getColorForText(getContext(), viewModel._name));
                    }

                });
            }
            else {
                // Any pending Picasso load into this ImageView is cancelled, so a late result
                // cannot overwrite the local image.
                Picasso.with(getContext()).cancelRequest(_photo);
                useLocalImage(viewModel);
            }
        }

        private void useLocalImage(FavoritesItemViewModel viewModel) {
            // When setPhoto returns true, the background is made fully transparent (alpha 0);
            // otherwise a name-based colour and the default picture are shown.
            if (viewModel._ticketBuilder.setPhoto(_photo, true)) {
                _photo.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            else {
                _photo.setBackgroundColor(H.getColorForText(getContext(), viewModel._name));
                _photo.showDefault();
            }
        }

        @Override
        public void onClick(View v) {
            FavoritesItemViewModel viewModel = (FavoritesItemViewModel)itemView.getTag();
            switch (v.getId()) {
                case R.id.button_context_menu:
                    viewModel.onContextMenuClick();
                    break;
                case R.id.item: {
                    // Each tap builds a fresh Favorite builder, leaving the model's own builder
                    // alone even if editFavorite switched it to ModifyFavorite.
                    TicketBuilder configurator = new TicketBuilder(viewModel._ticketBuilder.getTicket(), TicketBuilder.Type.Favorite,
                            "fav");
                    pushFragment(FragmentConfigurator.newInstance(configurator));
                    FavoriteSummaryEvent.instance().sendFavorite(true);
                    }
                    break;
            }
        }

        @Override
        public int getDragStateFlags(){
            // Drag state is not tracked: 0 is always returned, and any flags passed to
            // setDragStateFlags are discarded.
            return 0;
        }

        @Override
        public void setDragStateFlags(int flags){
        }

        private View _item;
        private ImageViewEx _photo;
        private TextView _name;
        private TextView _recipients;
        private ImageButton _contextMenuButton;
    }

    /**
     * Shared by reference with FavoritesRecyclerAdapter; refresh() edits it and sends the matching
     * adapter notifications.
     */
    private List<FavoritesItemViewModel> _favorites = new LinkedList<>();
    // Used to assign unique Id to every favorite item view model
    private static long _nextFavoriteId;
}

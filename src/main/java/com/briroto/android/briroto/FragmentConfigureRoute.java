/*
 * Lets the user build or edit a route, or a single point of interest, by tapping the map and then
 * reordering or deleting the stops in a draggable list. Setup state (group, route, POI and demo
 * flags, preview runnable) is passed through a shared FragmentViewModel, which every method reads
 * back with lookupViewModel. When the map reports it is available, the map layers are built, and
 * then an existing route is loaded or the map centers on the user. Each stop change updates three
 * things together: _stopList and its adapter, the places map layer, and the route planner. Planner
 * events then redraw the route line, and saving hands the stops and the planner's route to the
 * group manager after a name dialog.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GRoutePlanner;
import com.briroto.android.api.GUser;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.controls.map.glympsemap.OnMapAvailableListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.dialogs.DialogNameRoute;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;
import com.briroto.android.lib.GPlacePrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.map.GMapLayerApp;
import com.briroto.android.map.GMapLayerAppListener;
import com.briroto.android.map.GMapLayerCustom;
import com.briroto.android.map.GMapLayerPlaces;
import com.briroto.android.map.GMapLayerPlacesListener;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.briroto.android.map.MapRegion;
import com.briroto.android.map.PathSegment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.Assert;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModelStoreOwner;

public class  FragmentConfigureRoute extends GRecyclerViewFragment
                                                implements GEventListener, GMapLayerPlacesListener, GMapLayerAppListener
{
    private BrirotoMapFragment  _mapFragment;
    private GMapLayerPlaces     _mapLayerPlaces;
    private GMapLayerCustom     _mapLayerCustom;
    /**
     * The route line now drawn on the custom layer. It is kept so refreshRoute can remove it
     * before drawing the next one.
     */
    private GMapPath            _routePath;
    /**
     * Stops in display order. The adapter holds this same list object, and every add, remove and
     * move in this class is repeated on the route planner, so an index means the same stop in
     * both.
     */
    private List<StopItemViewModel> _stopList = new LinkedList<>();
    /**
     * Assigned near the end of onViewCreated and stays null until then. Anything that adds stops
     * or redraws the route needs it.
     */
    private GRoutePlanner _routePlanner;
    /**
     * Set only inside the map-available callback. Building layers, centering and drawing paths all
     * depend on it.
     */
    private GMapManager _manager;
    /**
     * Id of the next stop made; StopItemViewModel takes it as its stable id.
     */
    private long _nextStopId;

    /**
     * Setup state written by the static factories into the current activity's store before the
     * fragment has a view. The fragment reads it through lookupViewModel whenever it needs a flag.
     */
    public static class FragmentViewModel extends ViewModel
    {
        /**
         * When null, saving calls the group manager's groupless saveRoute.
         */
        private GGroupPrivate _group;
        /**
         * The route being edited. Its non-empty name becomes the title, its places are loaded once
         * the map is ready, and it is passed to the name dialog.
         */
        private GDefinedRoute _route;
        private boolean _isPoi;
        private boolean _isDemo;
        /**
         * Run when the preview menu item is picked.
         */
        private Runnable _previewRunnable;

        public void setGroup(final GGroupPrivate group)
        {
            _group = group;
        }

        public void setRoute(final GDefinedRoute route)
        {
            _route = route;
        }

        public void setIsDemo(boolean isDemo) {
            _isDemo = isDemo;
        }

        public void setIsPoi(boolean isPoi) {
            _isPoi = isPoi;
        }

        public void setPreviewRunnable(Runnable runnable) {
            _previewRunnable = runnable;
        }
    }

    /**
     * Data for one row: the place, plus its name read once when the object is built. As an inner
     * class it shares the fragment's id counter and reaches the fragment's view models and map
     * layer.
     */
    public class StopItemViewModel
    {
        private final String _name;
        private final GPlace _place;
        private final long _id = _nextStopId++;
        private int _position;

        public StopItemViewModel(GPlace place)
        {
            _place = place;
            _name = _place.getName();
        }

        /**
         * Stable id for the adapter: each stop gets its own, in the order the stops were made, so
         * stops with equal names or places still have different ids.
         */
        public long getId()
        {
            return _id;
        }

        /**
         * Stores the row index used for the letter label. Outside POI mode it also sets that
         * letter as the place's custom label style on the map, so the list and the pins show the
         * same letter. This needs the places layer, which exists once buildOverlay has run.
         */
        public void setPosition(int position)
        {
            _position = position;

            FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
            if (!fragmentViewModel._isPoi) {
                GPrimitive primitive = CoreFactory.createPrimitive(2);
                primitive.put(MapConstants.STYLE_DESTINATION_CUSTOM_LABEL_KEY(), labelForPosition(position));
                getMapLayerPlaces(FragmentConfigureRoute.this).setPlaceStyle(_place, primitive);
            }
        }
    }

    /**
     * Row view. The row and its delete icon share one listener, and onClick tells them apart by
     * view id.
     */
    public class StopItemViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener
    {
        private final TextView _name;
        private final TextView _index;

        public StopItemViewHolder(View view)
        {
            super(view);
            view.setOnClickListener(this);
            _name  = view.findViewById(R.id.name);
            _index = view.findViewById(R.id.index);

            view.findViewById(R.id.delete_icon).setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The tag is the view model set in onBindViewHolder, so it always matches the stop the
            // holder shows now, even after recycling.
            StopItemViewModel vm = (StopItemViewModel) itemView.getTag();
            if (v.getId() == R.id.delete_icon)
            {
                removeStopFromRoute(FragmentConfigureRoute.this, vm);
            }
            else
            {
                // select place
                getMapLayerPlaces(FragmentConfigureRoute.this).setSelectedPlace(vm._place);
            }
        }

        /**
         * Fills the row from a view model. It reads _position, so setPosition must run before it,
         * as onBindViewHolder does.
         */
        public void replaceView(StopItemViewModel viewModel)
        {
            H.setText(_name, viewModel._name);
            FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
            if (fragmentViewModel._isPoi)
            {
                H.setVisibility(_index, View.GONE);
            }
            else
            {
                H.setText(_index, labelForPosition(viewModel._position));
            }
        }

        @Override
        public void setDragStateFlags(int flags)
        {
        }

        /**
         * Drag state flags are not stored; the getter always reports 0.
         */
        @Override
        public int getDragStateFlags()
        {
            return 0;
        }
    }
    /**
     * Adapter over the fragment's _stopList object itself, not a copy. The fragment must notify it
     * after each list change, and the ids it reports come from StopItemViewModel.
     */
    public class StopRecyclerAdapter extends RecyclerView.Adapter<StopItemViewHolder> implements DraggableItemAdapter<StopItemViewHolder>
    {
        private List<StopItemViewModel> _stops;

        public StopRecyclerAdapter(List<StopItemViewModel> stopItemViewModels)
        {
            _stops = stopItemViewModels;
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position)
        {
            return _stops.get(position).getId();
        }

        @NonNull
        @Override
        public StopItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_route_stop, viewGroup, false);
            return new StopItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StopItemViewHolder viewHolder, int i)
        {
            StopItemViewModel stopItemViewModel = _stops.get(i);
            // Binding stamps the position again. Because of this, any full rebind also refreshes
            // every row's label and map style.
            stopItemViewModel.setPosition(i);
            viewHolder.itemView.setTag(stopItemViewModel);
            viewHolder.replaceView(stopItemViewModel);
        }

        @Override
        public int getItemCount()
        {
            return _stops.size();
        }

        @Override
        public void onItemDragStarted(int fromPosition)
        {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result)
        {
        }

        /**
         * Called as a dragged row passes others. The item is moved in the list and the same move
         * is made in the route planner, so their orders stay equal. For example, moving index 0 to
         * 2 turns A,B,C into B,C,A.
         */
        @Override
        public void onMoveItem(int fromPosition, int toPosition)
        {
            // A drop at the start position leaves both the list and the planner untouched.
            if (fromPosition == toPosition)
            {
                return;
            }

            StopItemViewModel item = _stops.remove(fromPosition);
            _stops.add(toPosition, item);
            getRoutePlanner(FragmentConfigureRoute.this).moveStop(fromPosition, toPosition);

            // This resets positions only from toPosition onward. refreshPositions then reports a
            // full data change, and rebinding calls setPosition for every row, including those
            // shifted before toPosition.
            refreshStopPositions(FragmentConfigureRoute.this, toPosition);
        }

        /**
         * Any row can start a drag. onGetItemDraggableRange returns null, which sets no range
         * limit, and onCheckCanDrop accepts every position.
         */
        @Override
        public boolean onCheckCanStartDrag(@NonNull StopItemViewHolder stopItemViewHolder, int i, int i1, int i2)
        {
            return true;
        }

        @Nullable
        @Override
        public ItemDraggableRange onGetItemDraggableRange(@NonNull StopItemViewHolder stopItemViewHolder, int i)
        {
            return null;
        }

        public boolean onCheckCanDrop(int draggingPosition, int dropPosition)
        {
            return true;
        }
    }
    /**
     * Item animator that, when _skipAnimations is set, reports adds, removes and moves finished at
     * once instead of animating them. onViewCreated turns skipping on.
     */
    public class SkippableDraggableItemAnimator extends DraggableItemAnimator {

        private boolean _skipAnimations = false;

        private SkippableDraggableItemAnimator()
        {
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder viewHolder)
        {
            // Reporting the removal finished right away lets RecyclerView recycle the holder
            // without waiting for an animation.
            if (_skipAnimations)
            {
                dispatchRemoveFinished(viewHolder);
                return true;
            }

            super.animateRemove(viewHolder);
            return true;
        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY)
        {
            if (_skipAnimations)
            {
                dispatchRemoveFinished(viewHolder);
                return true;
            }

            return super.animateMove(viewHolder, fromX, fromY, toX, toY);
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder viewHolder)
        {
            if (_skipAnimations)
            {
                dispatchAddFinished(viewHolder);
                return true;
            }

            super.animateAdd(viewHolder);
            return true;
        }
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    /**
     * Registered on both the route planner and the group manager in onViewCreated. Only the two
     * event codes and bit masks below are acted on, and all others are ignored: the first redraws
     * the route line, the second closes this fragment.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int what, int why, Object extra)
    {
        switch (what)
        {
            case 32:
                if ((why & 1) != 0)
                {
                    refreshRoute();
                }
                break;

            case 9:
                if ((why & 0x1000) != 0)
                {
                    popFragment();
                }
                break;
        }
    }

    /**
     * Static pass-throughs like this one and those further down let inner classes and callbacks
     * reach instance state through FragmentConfigureRoute.this.
     */
    public static GMapManager getManager(FragmentConfigureRoute instance) {
        return instance._manager;
    }

    public static void setManager(FragmentConfigureRoute instance, GMapManager value) {
        instance._manager = value;
    }

    public static BrirotoMapFragment getMapFragment(FragmentConfigureRoute instance) {
        return instance._mapFragment;
    }

    /**
     * Sets demo mode with no group and stores the runnable that the preview menu item runs. The
     * route and POI flag are not set here, so they keep whatever the shared model already holds.
     */
    public static FragmentConfigureRoute newDemoInstance(Runnable previewRunnable)
    {
        FragmentConfigureRoute fragment = new FragmentConfigureRoute();
        FragmentViewModel fragmentViewModel = lookupActivityViewModel();
        fragmentViewModel.setGroup(null);
        fragmentViewModel.setIsDemo(true);
        fragmentViewModel.setPreviewRunnable(previewRunnable);
        return fragment;
    }

    /**
     * With a null route the plan starts empty. With isPoi set, the plan is limited to one stop and
     * saving requires exactly one.
     */
    public static FragmentConfigureRoute newInstance(GGroupPrivate group, GDefinedRoute route, boolean isPoi)
    {
        FragmentConfigureRoute fragment = new FragmentConfigureRoute();
        FragmentViewModel fragmentViewModel = lookupActivityViewModel();
        fragmentViewModel.setGroup(group);
        fragmentViewModel.setRoute(route);
        fragmentViewModel.setIsPoi(isPoi);
        return fragment;
    }

    // Fragment view model shared through the current activity's store.
    private static FragmentViewModel lookupActivityViewModel()
    {
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        return lookupViewModel(new ViewModelProvider(activity), FragmentViewModel.class);
    }

    // View model from this fragment's view model store owner.
    private <T> T lookupViewModel(Class<T> modelClass)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        return lookupViewModel(new ViewModelProvider(owner), modelClass);
    }

    // Gets the view model stored under the default key for its class name.
    @SuppressWarnings("unchecked")
    private static <T> T lookupViewModel(ViewModelProvider provider, Class<T> modelClass)
    {
        // The Kotlin class supplies the qualified name. Local and anonymous classes have none,
        // which fails an assertion and returns null.
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(modelClass);
        String className = kotlinClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        // The key joins a fixed prefix with the qualified class name. Every lookup of one class in
        // one store therefore gets the same instance, created on its first request.
        return (T) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), kotlinClass);
    }

    /**
     * Uses Dexter to check coarse location. If the permission is denied, a snackbar with the
     * rationale is shown for 5000 ms with an OK button.
     */
    private void askLocationPermission()
    {
        Dexter.withContext(getActivity())
                .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(SnackbarOnDeniedPermissionListener.Builder
                        .with(getView(), R.string.destination_location_rationale)
                        .withDuration(5000)
                        .withButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                // The fragment may be detached by the time the snackbar button is
                                // tapped, and the checks below need an activity.
                                if (getActivity() == null)
                                {
                                    return;
                                }
                                // When a rationale can be shown, the permission is requested
                                // again. Otherwise the app info screen is opened, where it can be
                                // granted by hand.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))
                                {
                                    requestLocationPermission(FragmentConfigureRoute.this);
                                }
                                else
                                {
                                    G.get().showAppInfo();
                                }
                            }
                        })
                        .build()).check();
    }

    /**
     * Precedence: the route's name if it has a non-empty one, then the POI title, then the route
     * title.
     */
    @Override
    public String getTitle()
    {
        FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
        if (fragmentViewModel._route != null && !Helpers.isEmpty(fragmentViewModel._route.getName()))
        {
            return fragmentViewModel._route.getName();
        }
        else if (fragmentViewModel._isPoi)
        {
            return getString(R.string.configure_poi);
        }
        else {
            return getString(R.string.configure_route);
        }
    }

    @Override
    public void pinWasDropped(GMapLayerPlaces layer, GPlace place)
    {
        //empty
    }

    @Override
    public void placeWasSelected(GMapLayerPlaces layer, GPlace place)
    {
        //empty
    }

    /**
     * Turns a pressed map point into a named stop. The address lookup runs in the background, and
     * the stop is added on the main thread.
     */
    @Override
    public void locationWasLongPressed(final GLatLng location)
    {
        // The place starts without a name. It is named before it is added, so the row shows that
        // name.
        final GPlace place = BrirotoFactory.createPlace(location.getLatitude(), location.getLongitude(), null);
        BrirotoThreadPool.instance().submit(new Runnable() {
            @Override
            public void run()
            {
                // Geocoding runs on the thread pool, away from the main thread.
                Address address = H.getClosestAddress(getContext(), place);
                String name;
                // When no address is found, the name falls back to the "latitude, longitude" text.
                if (address != null)
                {
                    List<String> addressLines = new ArrayList<>();

                    // Takes at most the first two address lines. For example, "1 Main St" and
                    // "Springfield" give "1 Main St, Springfield". If the maximum line index is
                    // -1, no lines are read and the name is empty.
                    for (int i = 0; i <= address.getMaxAddressLineIndex() && i < 2; i++)
                    {
                        addressLines.add(address.getAddressLine(i));
                    }

                    name = TextUtils.join(", ", addressLines);
                    ((GPlacePrivate)place).setAddressLine1(name);
                    ((GPlacePrivate)place).setName(name);
                }
                else
                {
                    ((GPlacePrivate)place).setName(place.getLatitude() + ", " + place.getLongitude());
                }

                // Adding the stop changes the list, the adapter and the map layer, so it is posted
                // back to the main thread with no delay.
                G.get().postToMainThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        addStopToRoute(FragmentConfigureRoute.this, place);
                    }
                }, 0L);
            }
        });
    }

    @Override
    public void locationWasTapped(GLatLng location)
    {
        // A tap adds a stop exactly as a long press does.
        locationWasLongPressed(location);
    }

    @Override
    public void userWasSelected(GMapLayerApp layer, GUser user) {
        //empty
    }

    @Override
    public void userDestinationWasSelected(GMapLayerApp layer, GUser user) {
        //empty
    }

    @Override
    public void appLayerLockWasBroken(GMapLayerApp layer) {
        //empty
    }

    @Override
    public void onDestroyView() {

        // Undoes the two listener registrations made at the end of onViewCreated.
        super.onDestroyView();
        _routePlanner.removeListener(this);
        G.get().getBriroto().getGroupManager()
                .removeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
        // Demo mode offers only the preview item. Otherwise the save item is shown and recolored.
        if (fragmentViewModel._isDemo) {
            inflater.inflate(R.menu.preview, menu);
        } else {
            inflater.inflate(R.menu.save, menu);
            H.recolorMenuItem(getContext(), menu.findItem(R.id.menuitem_save));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_configure_route, container, false);
    }

    /**
     * Sets up the map, the permission check, the draggable stop list and the route planner. All
     * work that needs the map manager waits for the map-available callback; everything else runs
     * here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _mapFragment = (BrirotoMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        _mapFragment.setOnMapAvailableListener(new OnMapAvailableListener() {
            @Override
            public void onMapAvailable()
            {
                // The manager is stored first because buildOverlay, loading a route and centering
                // all use _manager.
                setManager(FragmentConfigureRoute.this, getMapFragment(FragmentConfigureRoute.this).getMapManager());

                if (H.isNightMode())
                {
                    getManager(FragmentConfigureRoute.this).setMapStyle(1);
                }

                GPrimitive conf = CoreFactory.createPrimitive(2);
                GPrimitive logo = CoreFactory.createPrimitive(2);
                logo.put(MapConstants.LOGO_PACKED_SIZE_KEY(), 0L);
                conf.put(MapConstants.CONFIGURATION_LOGO_KEY(), logo);
                getManager(FragmentConfigureRoute.this).setConfiguration(conf);

                buildRouteOverlay(FragmentConfigureRoute.this);

                // Precedence: the route from the fragment model, then, in demo mode only, the
                // route held by the preview branding state, and otherwise centering on the user.
                // Loading stops also calls _routePlanner, which is assigned near the end of
                // onViewCreated.
                PreviewViewModel previewViewModel = lookupViewModel(PreviewViewModel.class);
                FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
                if (fragmentViewModel._route != null)
                {
                    loadExistingRoute(FragmentConfigureRoute.this, fragmentViewModel._route);
                }
                else if (fragmentViewModel._isDemo && previewViewModel.getBrandingState().getValue().getRoute() != null) {
                    loadExistingRoute(FragmentConfigureRoute.this, previewViewModel.getBrandingState().getValue().getRoute());
                }
                else
                {
                    centerRouteOnSelf(FragmentConfigureRoute.this);
                }
            }
        });
        _mapFragment.setMapProvider(_mapFragment.createMapProviderGoogle());
        _mapFragment.attachBriroto(G.get().getBriroto());

        askLocationPermission();

        RecyclerViewDragDropManager manager = new RecyclerViewDragDropManager();
        // A drag starts only after a 400 ms long press, not on movement. The dragged row is drawn
        // at 0.8 alpha and 1.1 scale, after a 250 ms start animation.
        manager.setInitiateOnLongPress(true);
        manager.setInitiateOnMove(false);
        manager.setLongPressTimeout(400);
        manager.setDragStartItemAnimationDuration(250);
        manager.setDraggingItemAlpha(0.8f);
        manager.setDraggingItemScale(1.1f);

        RecyclerView.Adapter adapter = new StopRecyclerAdapter(_stopList);
        // The manager refuses an adapter without stable ids, and wraps only one adapter.
        RecyclerView.Adapter wrappedAdapter = manager.createWrappedAdapter(adapter);

        setRecyclerViewLayoutManager(new LinearLayoutManager(getContext()));
        setRecyclerViewAdapter(wrappedAdapter);

        SkippableDraggableItemAnimator animator = new SkippableDraggableItemAnimator();
        // Skipping is switched on at once, so stop changes appear without animation.
        animator._skipAnimations = true;
        getRecyclerView().setItemAnimator(animator);

        // Attaches the drag manager to this RecyclerView. This may happen only once: a manager
        // that already has a RecyclerView throws.
        manager.attachRecyclerView(getRecyclerView());

        FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
        // The empty-state text depends on POI mode.
        setEmptyText(getString(fragmentViewModel._isPoi ? R.string.pre_configure_poi_message : R.string.pre_configure_route_message));
        // Keeps the empty text matching the item count on change, insert and remove. Moves are not
        // watched because they leave the count unchanged, and the call below sets the initial
        // state.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged()
            {
                showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);
            }
        });


        showEmptyText(getRecyclerViewAdapter().getItemCount() == 0);

        // A planner is created for each view. Both registrations deliver events to eventsOccurred
        // and are removed in onDestroyView.
        _routePlanner = BrirotoFactory.createRoutePlanner(G.get().getBriroto());
        _routePlanner.addListener(this);
        G.get().getBriroto().getGroupManager().addListener(this);
    }

    public static void buildRouteOverlay(FragmentConfigureRoute instance)
    {
        instance.buildOverlay();
    }

    public static void centerRouteOnSelf(FragmentConfigureRoute instance)
    {
        instance.centerOnSelf();
    }

    public static void loadExistingRoute(FragmentConfigureRoute instance, GDefinedRoute route)
    {
        instance.initExistingRoute(route);
    }

    public static GMapLayerPlaces getMapLayerPlaces(FragmentConfigureRoute instance)
    {
        return instance._mapLayerPlaces;
    }

    public static void requestLocationPermission(FragmentConfigureRoute instance)
    {
        instance.askLocationPermission();
    }

    public static void refreshStopPositions(FragmentConfigureRoute instance, int startPosition)
    {
        instance.refreshPositions(startPosition);
    }

    public static String getPositionLabel(FragmentConfigureRoute instance, int position)
    {
        return instance.labelForPosition(position);
    }

    public static GRoutePlanner getRoutePlanner(FragmentConfigureRoute instance)
    {
        return instance._routePlanner;
    }

    /**
     * Does nothing until both the map fragment and the manager exist. It adds three layers: the
     * places layer for stop pins, an app layer reporting to this fragment, and a custom layer that
     * holds the route line.
     */
    private void buildOverlay()
    {
        if (_mapFragment != null && _manager != null)
        {
            setupPlacesLayer();

            GMapLayerApp mapLayerApp = MapFactory.createMapLayerApp();
            mapLayerApp.setMapLayerAppListener(this);
            _manager.addMapLayer(mapLayerApp);

            _mapLayerCustom = MapFactory.createMapLayerCustom();
            _manager.addMapLayer(_mapLayerCustom);
        }
    }

    private void setupPlacesLayer()
    {
        // Removing any earlier places layer first stops repeated calls from stacking layers on the
        // map.
        if (_mapLayerPlaces != null)
        {
            _manager.removeMapLayer(_mapLayerPlaces);
        }

        _mapLayerPlaces = MapFactory.createMapLayerPlaces();
        _mapLayerPlaces.setMapLayerPlacesListener(this);
        // Dropped pins are off. Stops come only from the tap and long-press callbacks.
        _mapLayerPlaces.disableDroppedPin();
        _manager.addMapLayer(_mapLayerPlaces);
        _mapLayerPlaces.setFollowingMode(5);
    }

    /**
     * Shows a box 0.01 degrees in each direction around the best known location. For example,
     * (10.0, 20.0) gives (9.99, 19.99) to (10.01, 20.01). With no location known the map keeps
     * its region.
     */
    private void centerOnSelf()
    {
        GLatLng latlong = G.get().getBestLocation(null);
        if (latlong == null)
        {
            return;
        }
        MapRegion region = new MapRegion(latlong.getLatitude() - 0.01,
                                         latlong.getLongitude() - 0.01,
                                         latlong.getLatitude() + 0.01,
                                         latlong.getLongitude() + 0.01);
        _manager.setMapRegion(region);
    }

    private void initExistingRoute(GDefinedRoute route)
    {
        // If the route has no places, or its place array is null, nothing is loaded and the map is
        // not centered.
        GArray<GPlace> stops = route.getPlaces();
        if (stops != null && stops.length() != 0)
        {
            addStops(stops);
        }
    }

    /**
     * Spreadsheet-style letters: 0 is "A", 25 is "Z", 26 is "AA", 27 is "AB", 701 is "ZZ" and 702
     * is "AAA". Negative positions give an empty label.
     */
    private String labelForPosition(int position)
    {
        if (position < 0)
        {
            return "";
        }

        int lowerBound = ('A'), upperBound = ('Z');
        int range = upperBound - lowerBound;

        // Each letter stands for one of 26 values. The recursion passes quotient - 1 because
        // letters have no zero digit. For 26, the quotient is 1 and the remainder 0, giving
        // label(0) + "A" = "AA". For 702, the quotient is 27 and the remainder 0, giving label(26)
        // + "A" = "AAA".
        int quotient = position / (range + 1);
        if(quotient == 0)
        {
            return String.valueOf((char)(lowerBound + position));
        }
        else
        {
            int remainder = position % (range + 1);
            return labelForPosition(quotient - 1) + (char)(lowerBound + remainder);
        }
    }

    /**
     * Resets positions from startPosition to the end, then reports a full data change, which
     * rebinds and relabels every row.
     */
    private void refreshPositions(int startPosition)
    {
        for (int position = 0; position < _stopList.size(); position++)
        {
            if (position < startPosition)
            {
                continue;
            }

            StopItemViewModel item = _stopList.get(position);
            item.setPosition(position);
        }

        getRecyclerViewAdapter().notifyDataSetChanged();
    }

    /**
     * Runs after planner events. It swaps the drawn route line for the planner's current route.
     */
    private void refreshRoute()
    {
        if (_routePath != null)
        {
            _mapLayerCustom.removePath(_routePath);
        }

        GArray<GLocation> routeLine = _routePlanner.getRoute();
        // If the route is empty, the old line is removed and nothing new is drawn.
        if (routeLine.length() > 0)
        {
            _routePath = _manager.createPath(2);
            PathSegment segment = new PathSegment((GVector)routeLine, 2);
            _routePath.setSegment(segment);
            _mapLayerCustom.addPath(_routePath);
        }

        FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
        // In demo mode, the preview receives a route built from the planner's current route and
        // stops, so it follows every edit.
        if (fragmentViewModel._isDemo) {
            PreviewViewModel previewViewModel = lookupViewModel(PreviewViewModel.class);
            previewViewModel.updateRoute(LibFactory.createDefinedRoute("name", "path",  G.get().getBriroto(), _routePlanner.getRoute(), _routePlanner.getStops()));
        }
    }

    public static void addStopToRoute(FragmentConfigureRoute instance, GPlace place)
    {
        instance.addStop(place);
    }

    public static void removeStopFromRoute(FragmentConfigureRoute instance, StopItemViewModel stopItemViewModel)
    {
        instance.removeStop(stopItemViewModel);
    }

    public static List getStopList(FragmentConfigureRoute instance)
    {
        return instance._stopList;
    }

    private void addStop(GPlace place)
    {
        FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);

        // POI mode keeps a single stop. The old stop leaves the list, the map and the planner
        // before the new one joins them, and row 0 is redrawn instead of a row being inserted.
        if (fragmentViewModel._isPoi && _stopList.size() > 0)
        {
            StopItemViewModel item = _stopList.get(0);
            _stopList.remove(0);
            _mapLayerPlaces.removePlace(item._place);
            _routePlanner.removeStop(item._place);

            _stopList.add(new StopItemViewModel(place));
            _mapLayerPlaces.addPlace(place);
            _routePlanner.addStop(place);
            getRecyclerViewAdapter().notifyItemChanged(0);

            return;
        }

        _stopList.add(new StopItemViewModel(place));
        _mapLayerPlaces.addPlace(place);
        // Index of the new last row. For example, with 3 stops after the add, row 2 is inserted.
        // The planner is told after the list and the adapter.
        getRecyclerViewAdapter().notifyItemInserted(getRecyclerViewAdapter().getItemCount() - 1);

        _routePlanner.addStop(place);
    }

    /**
     * Bulk load: every place is appended, followed by one full adapter refresh and one planner
     * call with all places. Unlike addStop, this path does not apply the POI single-stop rule.
     */
    private void addStops(GArray<GPlace> places)
    {
        for(GPlace place : places)
        {
            _stopList.add(new StopItemViewModel(place));
            _mapLayerPlaces.addPlace(place);
        }

        getRecyclerViewAdapter().notifyDataSetChanged();

        _routePlanner.addStops(places);
    }

    private void removeStop(StopItemViewModel stopItemViewModel)
    {
        // The stop is found by identity in the list. It then leaves the list, the map and the
        // planner.
        int stopIndex = _stopList.indexOf(stopItemViewModel);
        _stopList.remove(stopIndex);
        _mapLayerPlaces.removePlace(stopItemViewModel._place);

        _routePlanner.removeStop(stopItemViewModel._place);

        // Only stops after the removed one change label. For example, removing B from A,B,C gives
        // index 1, and C is relabeled B.
        refreshPositions(stopIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Saving first checks the stop count: a POI needs exactly one stop and a route at least
        // two. Otherwise a message box is shown and the name dialog never opens.
        if (item.getItemId() == R.id.menuitem_save)
        {
            final FragmentViewModel fragmentViewModel = lookupViewModel(FragmentViewModel.class);
            if (fragmentViewModel._isPoi && _stopList.size() != 1)
            {
                // can't save a poi with more or less than one stop
                G.get().getWindowManager().pushDialog(
                        DialogMsgBox.newInstance(null,
                                getString(R.string.poi_select_a_point),
                                getString(android.R.string.ok),
                                null,
                                false,
                                null));

                return true;
            }
            else if (!fragmentViewModel._isPoi && _stopList.size() < 2)
            {
                // can't save a route with less than 2 stops
                G.get().getWindowManager().pushDialog(
                        DialogMsgBox.newInstance(null,
                                getString(R.string.route_select_two_points),
                                getString(android.R.string.ok),
                                null,
                                false,
                                null));

                return true;
            }
            // The name dialog receives the edited route and the POI flag. On a chosen name, the
            // stops are collected in list order, which is also the planner's order, and saved with
            // the planner's route, under the group when there is one.
            G.get().getWindowManager().pushDialog(DialogNameRoute.newInstance(new DialogNameRoute.SetNameListener() {
                @Override
                public void onSetName(String name)
                {
                    GGroupPrivate group = fragmentViewModel._group;

                    GGroupManagerPrivate groupManager = (GGroupManagerPrivate)BrirotoUtils.getGroupManager();
                    GVector<GPlace> stops = new GVector<>();
                    for (StopItemViewModel stopItemViewModel : (List<StopItemViewModel>)getStopList(FragmentConfigureRoute.this))
                    {
                        stops.add(stopItemViewModel._place);
                    }

                    if (group != null)
                    {
                        groupManager.saveRoute(group, getRoutePlanner(FragmentConfigureRoute.this).getRoute(), stops, name);
                    }
                    else
                    {
                        groupManager.saveRoute(getRoutePlanner(FragmentConfigureRoute.this).getRoute(), stops, name);
                    }
                }
            }, fragmentViewModel._route, fragmentViewModel._isPoi));

            return true;
        }
        else if (item.getItemId() == R.id.menuitem_preview) {
            final GDefinedRoute route = LibFactory.createDefinedRoute("name", "path",  G.get().getBriroto(), _routePlanner.getRoute(), _routePlanner.getStops());

            PreviewViewModel previewViewModel = lookupViewModel(PreviewViewModel.class);
            previewViewModel.updateRoute(route);

            lookupViewModel(FragmentViewModel.class)._previewRunnable.run();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the user's defined routes in a recycler list, or a single sign-in row when the user is not
 * verified. The fragment and its adapter share one list, so refreshRoutes and the event handler
 * change it in place and then notify the adapter. Tapping a row opens the route configurator,
 * while the delete icon opens a confirmation dialog whose listener asks the group manager to
 * delete the route. The result comes back as a type 9 event: bit 0x40000 carries the deleted
 * route's name and removes the matching row, and bit 0x80000 shows an error snack. The fragment
 * listens to the group manager only between resume and pause, and rebuilds the list on each
 * resume.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.dialogs.DialogConfirmDeleteRoute;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;

import java.util.LinkedList;
import java.util.List;

public class FragmentManageRoutes extends GRecyclerViewFragment implements GEventListener
{
    /**
     * Created in the constructor and handed to the adapter by reference, so it must be changed in
     * place and never reassigned.
     */
    private List<RouteItemViewModel> _routes;
    /**
     * Keeps the same list as the fragment and reads it on every call, so it shows changes as soon
     * as a notify method is called.
     */
    public class RoutesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<RouteItemViewModel> _routes;

        public RoutesRecyclerAdapter(List<RouteItemViewModel> routes)
        {
            this._routes = routes;
        }

        @Override
        public int getItemCount()
        {
            return _routes.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // A model with a null route is the sign-in row; every other model is a route row.
            return _routes.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
        {
            if(type == RouteItemViewModel.VIEW_TYPE_ROUTE){
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_manage_defined_route, viewGroup, false);

                return new RouteItemViewHolder(itemView);
            }

            if(type == RouteItemViewModel.VIEW_TYPE_SIGN_IN){
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_sign_in, viewGroup, false);

                return new SignInViewHolder(itemView);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            RouteItemViewModel item = _routes.get(position);
            // The model is stored on the row view so the click handler can find it without relying
            // on a position that may shift after removals.
            viewHolder.itemView.setTag(item);

            // Sign-in rows need no binding, because their button is wired once when the holder is
            // created.
            if(viewHolder instanceof RouteItemViewHolder){
                ((RouteItemViewHolder)viewHolder).replaceView(item);
            }
        }
    }

    public class SignInViewHolder extends RecyclerView.ViewHolder {
        public SignInViewHolder(View itemView)
        {
            super(itemView);
            View signInBtn = itemView.findViewById(R.id.btn_sign_in);
            signInBtn.setOnClickListener(v -> onSignInClicked(v));
        }

        public void replaceView(){

        }

        private void onSignInClicked(View v)
        {
            pushFragment(FragmentAccountDecision.newInstance());
        }
    }

    public class RouteItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView _name;
        private final AppCompatImageView _icon;
        private final AppCompatImageView _delete;

        public RouteItemViewHolder(View view){
            super(view);

            _name = view.findViewById(R.id.name);
            _icon = view.findViewById(R.id.icon);
            _delete = view.findViewById(R.id.delete);

            view.setOnClickListener(this);
            _delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The row and its delete icon share this handler and are told apart by view id.
            RouteItemViewModel item = (RouteItemViewModel)itemView.getTag();

            if(v.getId() == R.id.delete){
                G.get().getWindowManager()
                        .pushDialog(DialogConfirmDeleteRoute.newInstance(new DialogConfirmDeleteRoute.DeleteRouteListener()
                        {
                            @Override
                            public void onDeleteRoute(GDefinedRoute route)
                            {
                                ((GGroupManagerPrivate)BrirotoUtils.getGroupManager()).deleteRoute(route);
                            }
                        }, item._route, item._isPoi));
            }
            else{
                // Passes the row's route and point-of-interest flag to the configurator, with a
                // null first argument.
                pushFragment(FragmentConfigureRoute.newInstance(null, item._route, item._isPoi));
            }
        }

        public void replaceView(RouteItemViewModel route){
            _name.setText(route._name);
            // A point of interest, meaning a route with one place, gets a marker icon, and all
            // other routes get the route icon.
            _icon.setImageResource(route._isPoi ? R.drawable.map_marker : R.drawable.ic_route_24);
        }
    }

    /**
     * Wraps one route for display. The name and point-of-interest flag are read once at
     * construction, so a refresh is needed to pick up later edits.
     */
    public class RouteItemViewModel {

        private static final int VIEW_TYPE_ROUTE = 0;
        private static final int VIEW_TYPE_SIGN_IN = 1;

        private GDefinedRoute _route;
        private String _name;
        private boolean _isPoi;

        public RouteItemViewModel(GDefinedRoute route){
            _route = route;

            if(_route != null){
                _name = _route.getName();
                // a route with a single place is a point of interest
                _isPoi = _route.getPlaces() != null ? _route.getPlaces().length() == 1 : false;
            }
        }

        private int getViewType(){
            return _route != null ? VIEW_TYPE_ROUTE : VIEW_TYPE_SIGN_IN;
        }
    }

    public FragmentManageRoutes()
    {
        _routes = new LinkedList<>();
    }

    public static FragmentManageRoutes newInstance()
    {
        return new FragmentManageRoutes();
    }

    @Override
    public String getTitle()
    {
        return G.getStr(R.string.manage_predefined_routes);
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_manage_routes, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setEmptyText(getString(R.string.no_routes_created));
        setRecyclerViewLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter wraps _routes itself, so rows added by refreshRoutes appear without
        // replacing the adapter.
        setRecyclerViewAdapter(new RoutesRecyclerAdapter(_routes));

        // The empty text is recomputed in onChanged, which notifyDataSetChanged triggers, and in
        // onItemRangeRemoved, which notifyItemRemoved triggers.
        getRecyclerViewAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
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
        });
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        G app = G.get();
        GBriroto g = app.getBriroto();

        g.getGroupManager().addListener(this);

        // Rebuilt on every resume, because deletions reported while paused are not received once
        // the listener is removed.
        refreshRoutes();
    }

    @Override
    public void onPauseEx()
    {
        super.onPauseEx();

        G app = G.get();
        GBriroto g = app.getBriroto();

        g.getGroupManager().removeListener(this);
    }

    private void refreshRoutes()
    {
        // Cleared first so each refresh replaces the rows instead of appending to those from an
        // earlier resume.
        _routes.clear();

        // unverified users only get the sign-in item
        if(!G.get().isUserVerified()){
            // The null route makes this model report the sign-in view type, so the list holds
            // exactly one row and the empty text stays hidden.
            _routes.add(new RouteItemViewModel(null));
            getRecyclerViewAdapter().notifyDataSetChanged();
            return;
        }

        GGroupManagerPrivate groupManager = (GGroupManagerPrivate)BrirotoUtils.getGroupManager();

        for(GDefinedRoute route : groupManager.getAllDefinedRoutes()){
            _routes.add(new RouteItemViewModel(route));
        }

        // With zero routes the list is empty at this point, so the observer shows the no-routes
        // text.
        getRecyclerViewAdapter().notifyDataSetChanged();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
    {
        if(type == 9)
        {
            // Removes only the first row whose name equals the event's name, so routes that share
            // a name lose one row per event. For example, with rows A, B, A and the name "A",
            // index 0 is removed and notified.
            if((code & 0x40000) != 0)
            {
                String routeName = (String)object;
                for(int i = 0; i < _routes.size(); i++)
                {
                    RouteItemViewModel routeVM = _routes.get(i);
                    if(Helpers.safeEquals(routeName, routeVM._name)){
                        _routes.remove(i);
                        // Removing from the list and notifying at the same index keeps adapter
                        // positions in step, and the break stops the loop before it runs over
                        // shifted indices.
                        getRecyclerViewAdapter().notifyItemRemoved(i);
                        break;
                    }
                }
            }

            // Checked independently of 0x40000, so one event can both remove a row and show the
            // error.
            if((code & 0x80000) != 0){
                G.get().showSnack("Unable to delete", 2000);
            }
        }
    }
}

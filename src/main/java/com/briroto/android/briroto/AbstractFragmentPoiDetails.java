package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.briroto.android.api.GPoi;
import com.briroto.android.briroto.platform.PoiHelpers;
import com.briroto.android.hal.Helpers;

/**
 * Common screen for adding or editing a saved place (of the user or of a private group): its name
 * and its location, which is picked on the destination screen. The save button calls
 * onFabClick(), which the subclass implements.
 */
public abstract class AbstractFragmentPoiDetails extends GFragment
{
    /**
     * Activity-scoped input of the screen: the place being edited (null for a new one), its label
     * ("home", "work", "custom" ...) and whether saving creates a new place.
     */
    public static class FragmentViewModel extends ViewModel
    {
        private GPoi _poi;
        private String _label;
        private boolean _createNew;

        public GPoi getPoi()
        {
            return _poi;
        }

        public void setPoi(GPoi poi)
        {
            _poi = poi;
        }

        public String getLabel()
        {
            return _label;
        }

        public void setLabel(String label)
        {
            _label = label;
        }

        public boolean isCreateNew()
        {
            return _createNew;
        }

        public void setCreateNew(boolean createNew)
        {
            _createNew = createNew;
        }
    }

    // Holds the place's location while it is edited; handed to the destination screen.
    protected TicketBuilder _ticketBuilder;
    protected EditText _placeName;
    // The typed name, kept while the destination screen is on top.
    private String _typedName;

    public abstract void onFabClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_poi_details, container, false);
        _placeName = view.findViewById(R.id.place_name);

        // Built once, so the location picked on the destination screen survives coming back.
        if (null == _ticketBuilder)
        {
            _ticketBuilder = new TicketBuilder();
            GPoi poi = new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class).getPoi();
            if (null != poi)
            {
                _ticketBuilder._destination = new PlaceBuilder(PoiHelpers.createPlaceFromPoi(poi));
                _placeName.setText(poi.getName());
            }
        }
        else if (null != _typedName)
        {
            _placeName.setText(_typedName);
        }

        view.findViewById(R.id.layout_destination).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pushFragment(FragmentDestination.newInstance(_ticketBuilder, getString(R.string.place_name), false));
            }
        });
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onFabClick();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView()
    {
        _typedName = _placeName.getText().toString();
        super.onDestroyView();
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();
        View view = getView();
        if (null == view)
        {
            return;
        }
        PlaceBuilder destination = _ticketBuilder._destination;
        boolean hasLocation = (null != destination) && destination.hasLocation();
        String text = hasLocation ? (!Helpers.isEmpty(destination._address) ? destination._address : destination.getName()) : null;
        H.setText((TextView)view.findViewById(R.id.text_destination), text);
        // A picked place names the new place unless a name was typed.
        if (hasLocation && Helpers.isEmpty(_placeName.getText().toString()) && !Helpers.isEmpty(destination.getName()))
        {
            _placeName.setText(destination.getName());
        }
    }
}

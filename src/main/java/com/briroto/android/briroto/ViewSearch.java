package com.briroto.android.briroto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.briroto.Briroto.EViews;
import com.briroto.platform.GVector;
import com.briroto.platform.Platform;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Place;
import com.briroto.platform.common.SearchResult;
import com.briroto.platform.common.SearchResultsListener;

import java.util.ArrayList;

/**
 * Search screen for choosing a destination. Its controls are inflated on gaining focus and dropped
 * on losing focus, except when moving on to the Destination view.
 */
public class ViewSearch extends LinearLayout
{
	class MyBrirotoView extends Briroto.BrirotoView
	{
	    //
	    // IBrirotoView
	    //

		@Override
		public void OnGainFocus(EViews viewPrevious)
		{
            // Controls are built only while m_oEditSearch is null. OnLoseFocus nulls it, so the
            // next focus rebuilds the whole layout.
            if (null == m_oEditSearch)
            {
                Context oContext = (ViewSearch.this).getContext();

                // With attachToRoot true, inflate returns ViewSearch itself, so the lookups below
                // search the layout just added to this view.
                View oView = LayoutInflater.from(oContext).inflate(R.layout.search_view, ViewSearch.this, true);

                m_oEditSearch = (AutoCompleteTextView)oView.findViewById(R.id.txt_search);
                m_oButtonSearch = (ImageButton)oView.findViewById(R.id.btn_search);
                m_oListResults = (ListView)oView.findViewById(R.id.list);
                m_oTextEmpty = (TextView)oView.findViewById(R.id.empty);

                m_oOnTextChangedListenerSearch = new OnTextChangedListenerSearch();
                m_oEditSearch.addTextChangedListener(m_oOnTextChangedListenerSearch);
                // One object handles both text changes and keys, so the search button state is
                // refreshed on either.
                m_oEditSearch.setOnKeyListener(m_oOnTextChangedListenerSearch);
                m_oEditSearch.setOnItemClickListener(new OnItemClickSearch());
                m_oEditSearch.setAdapter(new SearchAutoCompleteAdapter(ViewSearch.this.getContext()));

                m_oButtonSearch.setOnClickListener(new OnClickSearch());

                m_oListResults.setEmptyView(m_oTextEmpty);

                // Needs m_oListResults assigned above, because it sets that list's adapter.
                BuildFavorites();

                UpdateSearchButton();

                Briroto.SetFocusDelayed(m_oEditSearch);
            }
		}
		
		@Override
		public boolean OnLoseFocus(EViews viewNext)
		{
			// Going to Destination keeps the controls and the current results so that coming back
			// shows them again. Any other next view tears everything down. Losing focus is never
			// refused.
			if (EViews.Destination != viewNext)
            {
                // unhook event handlers
                if (null != m_oOnTextChangedListenerSearch)
                {
                    if (null != m_oEditSearch)
                    {
                        m_oEditSearch.removeTextChangedListener(m_oOnTextChangedListenerSearch);
                    }
                }

                // clear local members
                m_oEditSearch = null;
                m_oButtonSearch = null;
                m_oListResults = null;
                m_oTextEmpty = null;

                m_oOnTextChangedListenerSearch = null;

                // release resources (images)
                ViewSearch.this.removeAllViews();
            }

			return true;
		}
    }
	
	/**
	 * Values of the "kind" column (index 1) in the autocomplete cursor. bindView and
	 * OnItemClickSearch branch on them.
	 */
	public static final int KIND_FAVORITE = 1;
	public static final int KIND_POSTAL = 2;
	
    private AutoCompleteTextView m_oEditSearch = null;
    private ImageButton m_oButtonSearch = null;
    private ListView m_oListResults = null;
    private TextView m_oTextEmpty = null;

    /**
     * Guards StartSearch against overlapping requests. It is cleared only in
     * OnSearchCompleted.Complete.
     */
    private boolean m_fSearchRunning = false;
    /**
     * True when the running search was started from a picked contact address. This changes how
     * Complete titles and shows the results.
     */
    private boolean m_fAddressSearch = false;

    private OnTextChangedListenerSearch m_oOnTextChangedListenerSearch = null;
    
    public MyBrirotoView m_oBrirotoView = new MyBrirotoView();

    public ViewSearch(Context oContext)
    {
    	super(oContext);
    }

    /**
     * Fills the list in a fixed order: the no-location and edit-existing rows (only when a
     * destination with a location is set), then current location (only when a fix exists), then
     * saved places.
     */
    protected void BuildFavorites()
    {
        // create list
        ArrayList<PlaceItem> listPlaceItems = new ArrayList<PlaceItem>();

        // add standard items
        if (Briroto.ms_oThis.m_oViewSendBriroto.GetDestination().HasLocation())
        {
            listPlaceItems.add(new PlaceItem(PlaceItem.ETypes.NoLocation, null));
            listPlaceItems.add(new PlaceItem(PlaceItem.ETypes.EditExistingDestination, null));
        }

        // check for current location
        if (Platform.instance().m_oLocManager.m_oLastLocPoint.HasLocation())
        {
            listPlaceItems.add(new PlaceItem(PlaceItem.ETypes.UseCurrentLocation, null));
        }

        // add saved places
        for (Place oPlace : Platform.instance().m_oPlaceList.m_listPlaces)
        {
            listPlaceItems.add(new PlaceItem(PlaceItem.ETypes.Place, oPlace));
        }

        // build adapter
        PlacesAdapter oPlacesAdapter = new PlacesAdapter((this).getContext(), listPlaceItems);
        m_oListResults.setAdapter(oPlacesAdapter);
        // The adapter is also the list's click handler, so item clicks resolve against its
        // PlaceItem types.
        m_oListResults.setOnItemClickListener(oPlacesAdapter);
    }

    private void UpdateSearchButton()
    {
        // Enabled only while no search runs and the text is non-blank after trimming. For example,
        // "   " leaves it disabled.
        m_oButtonSearch.setEnabled(!m_fSearchRunning && (0 < m_oEditSearch.getText().toString().trim().length()));
    }

    /**
     * With null, searches the edit box text; otherwise searches the given address and marks the
     * search as an address search. Calls while a search runs, or with blank text, do nothing.
     */
    private void StartSearch(String strAddress)
    {
        if (!m_fSearchRunning)
        {
            String strSearch = (null == strAddress) ? m_oEditSearch.getText().toString().trim() : strAddress.trim();

            if (0 < strSearch.length())
            {
                m_fSearchRunning = true;
                m_fAddressSearch = (null != strAddress);
                // Input is locked and the list emptied so the empty view shows the searching text.
                // Complete re-enables the edit box and recomputes the button.
                m_oEditSearch.dismissDropDown();
                m_oEditSearch.setEnabled(false);
                m_oButtonSearch.setEnabled(false);
                m_oTextEmpty.setText(R.string.search_searching);
                m_oListResults.setAdapter(null);

                Platform.instance().StartSearch(strSearch, null, new OnSearchCompleted());
            }
        }
    }

    public class OnTextChangedListenerSearch implements TextWatcher, View.OnKeyListener
    {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            UpdateSearchButton();
        }

        /** Called when a hardware key is dispatched to a view. This allows listeners to
         *  get a chance to respond before the target view.
         *  Always returns false (doesn't consume the event).
         *
         *  @param v The the view the key has been dispatched to.
         *  @param keyCode The code for the physical key that was pressed
         *  @param event The KeyEvent object containing full information about
         *        the event.
         *  @return True if the listener has consumed the event, false otherwise.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            UpdateSearchButton();

            // The key action is not checked, so an Enter press can arrive twice, once down and
            // once up. m_fSearchRunning turns the second StartSearch into a no-op.
            if (KeyEvent.KEYCODE_ENTER == keyCode)
            {
                StartSearch(null);
            }

            // Returning false leaves the key for the edit box to process as usual.
            return false;
        }
    }

    public class OnClickSearch implements View.OnClickListener
    {
        /** Called when a view has been clicked.
         *
         *  @param v The view that was clicked.
         */
        @Override
        public void onClick(View v)
        {
            StartSearch(null);
        }
    }

    public class OnItemClickSearch implements AdapterView.OnItemClickListener
    {
        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         *
         * @param oAdapterView The AdapterView where the click happened into.
         * @param oView The view within the AdapterView that was clicked (this
         *            will be a view provided by the adapter)
         * @param nPosition The position of the view in the adapter.
         * @param nId The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPosition, long nId)
        {
            Cursor oCursor = (Cursor)oAdapterView.getItemAtPosition(nPosition);

            // Column indexes follow ms_astrMatrixColumns: 1 kind, 2 name, 3 address, 4 latitude, 5
            // longitude.
            int nKind = oCursor.getInt(1);

            // Favorite rows carry coordinates and are used directly. Contact rows hold 0.0
            // coordinates, so their address text is searched instead.
            if (KIND_FAVORITE == nKind)
            {
                // set destination from local database
                Briroto.ms_oThis.m_oViewSendBriroto.SetDestination(oCursor.getString(2), oCursor.getDouble(4), oCursor.getDouble(5));
                Briroto.ms_oThis.PopView();
            }
            else
            {
                // do address lookup...
                StartSearch(oCursor.getString(3));
            }
        }
    }

    /**
     * m_oPlace is set only for the Place type; the other types are built with null.
     */
    protected static class PlaceItem
    {
        protected ETypes m_eType;
        protected Place m_oPlace;

        protected PlaceItem(ETypes eType, Place oPlace)
        {
            m_eType = eType;
            m_oPlace = oPlace;
        }

        protected enum ETypes
        {
            NoLocation,
            UseCurrentLocation,
            EditExistingDestination,
            Place,
        }
    }

    protected class PlacesAdapter extends ArrayAdapter<PlaceItem> implements AdapterView.OnItemClickListener
    {
        private LayoutInflater m_oLayoutInflater = null;

        public PlacesAdapter(Context oContext, ArrayList<PlaceItem> listPlaceItems)
        {
            super(oContext, 0, listPlaceItems);
            m_oLayoutInflater = LayoutInflater.from(oContext);
        }

        @Override
        public View getView(int nPosition, View oConvertView, ViewGroup oParent)
        {
            // A fresh row is inflated on every call and oConvertView is not reused.
            View oView = m_oLayoutInflater.inflate(R.layout.search_place_item, oParent, false);

            PlaceItem oPlaceItem = getItem(nPosition);

            ImageView oImageView = (ImageView)oView.findViewById(R.id.image);
            TextView oTextView = (TextView)oView.findViewById(R.id.name);

            switch (oPlaceItem.m_eType)
            {
                case NoLocation:
                    oImageView.setImageResource(R.drawable.dest_none);
                    oTextView.setText(R.string.no_destination);
                    break;

                case UseCurrentLocation:
                    oImageView.setImageResource(R.drawable.dest_current);
                    oTextView.setText(R.string.use_current_location);
                    break;

                case EditExistingDestination:
                    oImageView.setImageResource(R.drawable.dest_existing);
                    oTextView.setText(R.string.modify_destination);
                    break;

                case Place:
                    oImageView.setImageResource(R.drawable.dest_favorite);
                    oTextView.setText(oPlaceItem.m_oPlace.m_strName);
                    break;

                default:
                    break;
            }

            return oView;
        }

        @Override
        public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPosition, long nId)
        {
            PlaceItem oPlaceItem = (PlaceItem)oAdapterView.getItemAtPosition(nPosition);

            switch (oPlaceItem.m_eType)
            {
                case NoLocation:
                    // Choosing no location sends an empty name with 0, 0.
                    Briroto.ms_oThis.m_oViewSendBriroto.SetDestination("", 0, 0);
                    Briroto.ms_oThis.PopView();
                    break;

                case UseCurrentLocation:
                    // The Destination view is pushed only if it is not already current, so it is
                    // never stacked twice.
                    if (EViews.Destination != Briroto.ms_oThis.GetCurrentEView())
                    {
                        // The title is the coordinates with 5 decimals, for example 47.606214 and
                        // -122.332071 give "47.60621, -122.33207".
                        Briroto.ms_oThis.m_oViewDestination.SetDestination(Helpers.DoubleToStr(Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLatitude, 5) +
                                ", " + Helpers.DoubleToStr(Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLongitude, 5),
                                Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLatitude, Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLongitude);
                        Briroto.ms_oThis.PushView(EViews.Destination, Briroto.EAnimations.SlideLeft, Briroto.EAnimations.SlideRight);
                    }
                    break;

                case EditExistingDestination:
                    if (EViews.Destination != Briroto.ms_oThis.GetCurrentEView())
                    {
                        Briroto.ms_oThis.m_oViewDestination.SetDestination(Briroto.ms_oThis.m_oViewSendBriroto.GetDestination().m_strName,
                                Briroto.ms_oThis.m_oViewSendBriroto.GetDestination().m_dLatitude, Briroto.ms_oThis.m_oViewSendBriroto.GetDestination().m_dLongitude);
                        Briroto.ms_oThis.PushView(EViews.Destination, Briroto.EAnimations.SlideLeft, Briroto.EAnimations.SlideRight);
                    }
                    break;

                case Place:
                    Briroto.ms_oThis.m_oViewSendBriroto.SetDestination(oPlaceItem.m_oPlace.m_strName,
                            oPlaceItem.m_oPlace.m_dLatitude, oPlaceItem.m_oPlace.m_dLongitude);
                    Briroto.ms_oThis.PopView();
                    break;

                default:
                    break;
            }
        }
    }

	/**
	 * Autocomplete source of saved places and contact addresses. The "_id" column is required by
	 * CursorAdapter.
	 */
	public static class SearchAutoCompleteAdapter extends android.widget.CursorAdapter
	{
	    private static final String[] ms_astrMatrixColumns = new String[] { "_id", "kind", "name", "address", "latitude", "longitude" };
	    
	    private ContentResolver m_oContentResolver = null;
	
	    public SearchAutoCompleteAdapter(Context oContext)
	    {
	    	super(oContext, CreateInitialCursor());
	    	
	        m_oContentResolver = oContext.getContentResolver();
	        ContactsHelper.Initialize();
	    }
	
	    private static Cursor CreateInitialCursor()
	    {
	    	MatrixCursor oMatrixCursor = null;
	    	
	        // With no saved places this returns null, which leaves the adapter without a cursor
	        // until the first query.
	        if (0 < Platform.instance().m_oPlaceList.m_listPlaces.size())
	        {
	            oMatrixCursor = new MatrixCursor(ms_astrMatrixColumns, Platform.instance().m_oPlaceList.m_listPlaces.size());

	            int nId = 0;

	            for (Place oPlace : Platform.instance().m_oPlaceList.m_listPlaces)
	            {
                    // Unnamed places are skipped, so ids run 1..n over the named ones only.
                    if (!Helpers.IsEmpty(oPlace.m_strName))
                    {
                        // An empty address makes bindView hide the address line for favorites.
                        oMatrixCursor.addRow(new Object[] { ++nId, KIND_FAVORITE, oPlace.m_strName, "", oPlace.m_dLatitude, oPlace.m_dLongitude });
                    }
	            }
	        }

	        return oMatrixCursor;
	    }
	
	    /** Makes a new view to hold the data pointed to by cursor. [Creates a new view each time]
	     *
	     *  @param oContext Interface to application's global information
	     *  @param oCursor The cursor from which to get the data. The cursor is
	     *             already moved to the correct position.
	     *  @param oParent The view from which we get the inflater.
	     *  @return The newly created view.
	     */
	    @Override
		public View newView(Context oContext, Cursor oCursor, ViewGroup oParent)
	    {
	        return LayoutInflater.from(oContext).inflate(R.layout.auto_complete_item, oParent, false);
	    }
	
	
	    /** Update the fields in a view to reflect the data pointed to by cursor.
	     *  [Called when a new view has been created or an older one is being reused]
	     *
	     *  @param oView Existing view, returned earlier by newView
	     *  @param oContext Interface to application's global information
	     *  @param oCursor The cursor from which to get the data. The cursor is
	     *             already moved to the correct position.
	     */
	    @Override public void bindView(View oView, Context oContext, Cursor oCursor)
	    {
            int nKind = oCursor.getInt(1);
            String strName = oCursor.getString(2);
            String strAddress = oCursor.getString(3);

            ((ImageView)oView.findViewById(R.id.image)).setImageResource((KIND_POSTAL == nKind) ? R.drawable.search_contact : R.drawable.search_favorite);
	        ((TextView)oView.findViewById(R.id.name)).setText(strName);

	        TextView oTextView = (TextView)oView.findViewById(R.id.address);

	        // Rows without an address get more padding (10 against 1), keeping the single name
	        // line about as tall as a two-line row.
	        if (Helpers.IsEmpty(strAddress))
	        {
	        	oView.setPadding(0, 10, 0, 10);
	        	oTextView.setVisibility(View.GONE);
	        }
	        else
	        {
	        	oView.setPadding(0, 1, 0, 1);
	        	oTextView.setText(strAddress);
	        	oTextView.setVisibility(View.VISIBLE);
	        }
	    }
	
	
	    /**
	     * Runs on a worker thread when a query is performed. Returns a cursor with the
	     * matching saved places followed by the matching contact addresses.
	     *
	     * @param oConstraint The constraint (search text) that is being applied.
	     * @return A Cursor with the matching rows (never null).
	     */
	    @Override public Cursor runQueryOnBackgroundThread(CharSequence oConstraint)
	    {
	    	Cursor cursor = null;

	        // A null or empty constraint yields an empty cursor rather than null.
	        if (null != oConstraint  &&  0 < oConstraint.length())
	        {
	            MatrixCursor oMatrixCursor = null;
	            Cursor oCursorAddresses = null;

	            try
	            {
		            // Saved place names are lowercased for the contains test below, so that match
		            // ignores case.
		            final String strConstraint = oConstraint.toString().toLowerCase();

		            //
		            // address query
		            //
	
		            final String[] astrWhereArgs = new String[] { new StringBuilder(1 + strConstraint.length() + 1).append('*').append(strConstraint).append('*').toString(),
		                                                          new StringBuilder(1 + strConstraint.length() + 1).append('*').append(strConstraint).append('*').toString() };
	
		            oCursorAddresses = m_oContentResolver.query(ContactsHelper.ms_uriAddress, ContactsHelper.ms_astrAddressColumns, ContactsHelper.ms_strWhereGlobAddress, astrWhereArgs, ContactsHelper.ms_strOrderByAddress);
		            // Count + 16 is only an initial capacity; MatrixCursor grows past it.
		            oMatrixCursor = new MatrixCursor(ms_astrMatrixColumns, ((null == oCursorAddresses) ? 0 : oCursorAddresses.getCount()) + 16);

                    int nId = 0;

                    // Saved places come first, then contacts. Both share nId, so every _id is
                    // unique.
                    for (Place oPlace : Platform.instance().m_oPlaceList.m_listPlaces)
                    {
                        if (!Helpers.IsEmpty(oPlace.m_strName) && 0 <= oPlace.m_strName.toLowerCase().indexOf(strConstraint))
                        {
                            oMatrixCursor.addRow(new Object[] { ++nId, KIND_FAVORITE, oPlace.m_strName, "", oPlace.m_dLatitude, oPlace.m_dLongitude });
                        }
                    }

		            if (null != oCursorAddresses  &&  oCursorAddresses.moveToFirst())
		            {
		                do
		                {
                            // columns: name, type, label, data
                            String strName = Helpers.SafeStr(oCursorAddresses.getString(0));
                            int nType = oCursorAddresses.getInt(1);
                            String strLabel = oCursorAddresses.getString(2);
                            String strData = oCursorAddresses.getString(3);

		                    // Contact rows with no address data are dropped.
		                    if (!Helpers.IsEmpty(strData))
		                    {
                                if (Helpers.IsEmpty(strLabel))
                                {
                                    // With no custom label, a label derived from the address type
                                    // is used.
                                    strLabel = ContactsHelper.GetAddressLabel(nType);
                                }

		                        // The display name is "Name (Label)", or just "Name" when no label
		                        // exists. The 0.0 coordinates are placeholders until the address
		                        // is searched.
		                        oMatrixCursor.addRow(new Object[] { ++nId, KIND_POSTAL, new StringBuilder(strName).append(Helpers.IsEmpty(strLabel) ? "" : new StringBuilder(" (").append(strLabel).append(")").toString()).toString(), strData, 0.0, 0.0 });
		                    }
		                }
		                while (oCursorAddresses.moveToNext());
		            }
	            }
	            catch (Exception ex)
	            {
	            	// Any failure is only logged. Rows already added are still returned, or an
	            	// empty cursor if none was created.
	            	Helpers.Log(ex);
	            }
	            finally
	            {
	                if (null != oCursorAddresses)
	                {
	                	oCursorAddresses.close();
	                }
	            }
	            
	            cursor = (null == oMatrixCursor) ? new MatrixCursor(ms_astrMatrixColumns) : oMatrixCursor;
	        }
	        else
	        {
	        	cursor = new MatrixCursor(ms_astrMatrixColumns);
	        }
	
	        return cursor;
	    }
	
	    /**
	     * Converts the cursor into a string value that can be used in an AutoComplete
	     * text box.
	     *
	     * @param oCursor The cursor to convert to a string.
	     * @return The name column of the current row
	     */
	    @Override public String convertToString(Cursor oCursor)
	    {
	        // The name column becomes the edit box text when a row is picked. For contacts this
	        // includes the label, and Complete reuses it as the result title.
	        return oCursor.getString(2);
	    }
	}

    public class OnSearchCompleted implements SearchResultsListener
    {
        /**
         * Called when the search has completed (search was aborted or returned results).
         *
         * @param listSearchResults The results of the search.
         */
        @Override
        public void Complete(GVector.SearchResults listSearchResults)
        {
            // The controls are gone when the view lost focus during the search.
            if (null == m_oEditSearch)
            {
                m_fSearchRunning = false;
                m_fAddressSearch = false;
                return;
            }
            // For address searches every result is titled with the edit box text, which holds the
            // picked contact's display name.
            if (m_fAddressSearch)
            {
                String strTitle = m_oEditSearch.getText().toString().trim();

                for (SearchResult oResult : listSearchResults)
                {
                    oResult.m_strTitle = strTitle;
                }
            }

            // A single result from an address search is listed and goes straight to Destination.
            // Zero or several results, or any typed search, are listed, and an empty list shows the
            // no-results text.
            if (!m_fAddressSearch  ||  1 != listSearchResults.size())
            {
                SearchResultAdapter oSearchResultAdapter = new SearchResultAdapter(ViewSearch.this.getContext(), new ArrayList<SearchResult>(listSearchResults));
                m_oListResults.setAdapter(oSearchResultAdapter);
                m_oTextEmpty.setText(R.string.search_no_results_found);
                m_oListResults.setOnItemClickListener(oSearchResultAdapter);
            }
            else
            {
                SearchResultAdapter oSearchResultAdapter = new SearchResultAdapter(ViewSearch.this.getContext(), new ArrayList<SearchResult>(listSearchResults));
                m_oListResults.setAdapter(oSearchResultAdapter);
                m_oTextEmpty.setText(R.string.search_no_results_found);
                m_oListResults.setOnItemClickListener(oSearchResultAdapter);

                if (EViews.Destination != Briroto.ms_oThis.GetCurrentEView())
                {
                    SearchResult oSearchResult = listSearchResults.get(0);
                    Briroto.ms_oThis.m_oViewDestination.SetDestination(oSearchResult.m_strTitle, oSearchResult.m_dLatitude, oSearchResult.m_dLongitude);
                    Briroto.ms_oThis.PushView(EViews.Destination, Briroto.EAnimations.SlideLeft, Briroto.EAnimations.SlideRight);
                }
            }

            // Search state is reset on every path so the next search can start.
            m_fSearchRunning = false;
            m_fAddressSearch = false;
            m_oEditSearch.setEnabled(true);
            UpdateSearchButton();
        }
    }

    public static class SearchResultAdapter extends ArrayAdapter<SearchResult> implements AdapterView.OnItemClickListener
    {
        private LayoutInflater m_oLayoutInflater = null;

        public SearchResultAdapter(Context oContext, ArrayList<SearchResult> listSettings)
        {
            super(oContext, 0, listSettings);
            m_oLayoutInflater = LayoutInflater.from(oContext);
        }

        @Override
        public View getView(int nPosition, View oConvertView, ViewGroup oParent)
        {
            View oView = m_oLayoutInflater.inflate(R.layout.search_result_item, oParent, false);

            SearchResult oSearchResult = getItem(nPosition);

            ((TextView)oView.findViewById(R.id.name)).setText(oSearchResult.m_strTitle);
            ((TextView)oView.findViewById(R.id.address)).setText(oSearchResult.m_strAddress);

            return oView;
        }

        @Override
        public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPosition, long nId)
        {
            // Ignored while Destination is already current, so it is never pushed twice.
            if (EViews.Destination != Briroto.ms_oThis.GetCurrentEView())
            {
                SearchResult oSearchResult = (SearchResult)oAdapterView.getItemAtPosition(nPosition);
                Briroto.ms_oThis.m_oViewDestination.SetDestination(oSearchResult.m_strTitle, oSearchResult.m_dLatitude, oSearchResult.m_dLongitude);
                Briroto.ms_oThis.PushView(EViews.Destination, Briroto.EAnimations.SlideLeft, Briroto.EAnimations.SlideRight);
            }
        }
    }
}

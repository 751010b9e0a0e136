package com.briroto.android.mapfragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.Location;
import com.briroto.android.mapprovider.GMapControl;
import com.briroto.android.mapprovider.GMapElementMarker;
import com.briroto.android.util.ListenerList;
import com.briroto.android.util.ViewHelper;

import java.util.LinkedList;

/**
* Fragment for using a map with Briroto.
*/
public class GMapFragment
	extends Fragment
{

	/**
	* Cached list of default map providers.
	*/
	public static GMapProviders.MapProvider[] cachedMapProviders;

	/**
	* Providers appended after any preferred ones.
	*/
	public final static GMapProviders.MapProvider[] fallbackMapProviders = new GMapProviders.MapProvider[]
		{
			GMapProviders.MapProvider.GoogleV2,
			GMapProviders.MapProvider.MapQuest,
			GMapProviders.MapProvider.Here
		};

	/**
	* These will be determined during onAttach.
	*/
	public GMapControl mapControl;
	public GMapControl.State mapControlState =  GMapControl.State.Creating;

	/**
	* The initial center/zoom for new maps.
	*/
	public GMapLatLng initialCenter;
	/**
	 * NaN until setInitialCenterAndZoom accepts a point.
	 */
	public float initialZoom = Float.NaN;

	/**
	* Visibility of various UI elements.
	*/
	public boolean layersButtonVisible = true;
	public boolean lockButtonVisible = true;
	public boolean zoomButtonsVisible = true;

	/**
	* Listeners.
	*/
	public final ListenerList<FragmentListener>
		fragmentListeners = new ListenerList<FragmentListener>();
	public final ListenerList<OnMapControlStateChanged>
		mapControlStateListeners = new ListenerList<OnMapControlStateChanged>();
	public final ListenerList<OnClickOverlayButton>
		overlayButtonListeners = new ListenerList<OnClickOverlayButton>();
	public final ListenerList<OnClickLockButton>
		lockButtonListeners = new ListenerList<OnClickLockButton>();
	public final ListenerList<OnClickZoomButton>
		zoomButtonListeners = new ListenerList<OnClickZoomButton>();


	/**
	* Gets the list of map providers that should be used by default, taking shared preference overrides into account.
	*
	* @return The list of default (user preference) map providers.
	 */
	public static GMapProviders.MapProvider[] getDefaultMapProviders(Context context)
	{
		// Computed once and held in a static shared by all fragments; a later change to the stored
		// preference is not read until setDefaultMapProviders replaces the cache.
		if (null == GMapFragment.cachedMapProviders)
		{
			LinkedList<GMapProviders.MapProvider> ll = new LinkedList<GMapProviders.MapProvider>();

			// Check for shared preference override.
			if (null != context)
			{
				String mapProviders = null;
				try
				{
					SharedPreferences sp = context.getSharedPreferences("GMap", Context.MODE_PRIVATE);
					mapProviders = sp.getString("MapProviders", null);
				}
				catch (final Throwable t)
				{
					Debug.ex(t, false);
				}

				// A missing preference, a null context or a failed read leaves the list to the
				// fallbacks alone.
				if (!Helpers.isEmpty(mapProviders))
				{
					// Use the custom ordering from preferences.
					String[] split = Helpers.emptyIfNull(mapProviders.split(","));
					// Names match case-insensitively but are not trimmed, unknown names are
					// skipped and repeats keep their first position; e.g. "here,GoogleV2,here,foo"
					// gives Here, GoogleV2, then MapQuest from the fallbacks, while " mapquest"
					// would not match.
					for (String mp : split)
					{
						if ("googlev2".equalsIgnoreCase(mp))
						{
							if (!ll.contains(GMapProviders.MapProvider.GoogleV2))
							{
								ll.add(GMapProviders.MapProvider.GoogleV2);
							}
						}
						if ("mapquest".equalsIgnoreCase(mp))
						{
							if (!ll.contains(GMapProviders.MapProvider.MapQuest))
							{
								ll.add(GMapProviders.MapProvider.MapQuest);
							}
						}
						if ("here".equalsIgnoreCase(mp))
						{
							if (!ll.contains(GMapProviders.MapProvider.Here))
							{
								ll.add(GMapProviders.MapProvider.Here);
							}
						}
					}
				}
			}

			// Fallbacks.
			for (GMapProviders.MapProvider mp : GMapFragment.fallbackMapProviders)
			{
				// Every fallback provider ends up in the list exactly once, after the preferred
				// ones.
				if (!ll.contains(mp))
				{
					ll.add(mp);
				}
			}

			GMapFragment.cachedMapProviders = ll.toArray(new GMapProviders.MapProvider[ll.size()]);
		}
		return GMapFragment.cachedMapProviders;
	}

	/**
	* @return A new map fragment, using the first supported map provider.
	 */
	public static GMapFragment newInstance(Context context, GMapProviders.MapProvider[] canidateList,
		boolean performRecursiveCheck)
	{
		// A null or empty list means the default providers.
		if ((null == canidateList) || (canidateList.length <= 0))
		{
			canidateList = GMapFragment.getDefaultMapProviders(context);
		}

		GMapProviders.MapProvider useMp = GMapProviders.MapProvider.None;
		// Order matters: the first supported provider wins. If none is supported, None is passed
		// on in the arguments.
		for (GMapProviders.MapProvider mp : canidateList)
		{
			if (GMapProviders.getProviderProxy(mp).isSupported(context, null, performRecursiveCheck))
			{
				useMp = mp;
				break;
			}
		}

		GMapFragment mapFragment = new GMapFragment();
		Bundle arguments = new Bundle(1);
		// onAttach reads this key back to build the map control.
		arguments.putSerializable("MapProvider", useMp);
		mapFragment.setArguments(arguments);
		return mapFragment;
	}

	/**
	* Sets the list of map providers that should be used by default.
	*
	* @param mapProviders The list of default (user preference) map providers.
	* @param context The context for storing preferences.
	* @param commit If true, the list is persisted to shared preferences (or cleared there if it equals the fallback list).
	 */
	public static void setDefaultMapProviders(GMapProviders.MapProvider[] mapProviders, Context context,
		boolean commit)
	{
		LinkedList<GMapProviders.MapProvider> ll = new LinkedList<GMapProviders.MapProvider>();
		// Duplicates keep their first position and fallbacks are appended, so the cache always
		// holds all three fallback providers.
		for (GMapProviders.MapProvider mp : Helpers.emptyIfNull(mapProviders))
		{
			if (!ll.contains(mp))
			{
				ll.add(mp);
			}
		}

		// Fallbacks.
		for (GMapProviders.MapProvider mp : GMapFragment.fallbackMapProviders)
		{
			if (!ll.contains(mp))
			{
				ll.add(mp);
			}
		}

		// The cache changes immediately even when commit is false, affecting every later default
		// lookup in this process.
		GMapFragment.cachedMapProviders = ll.toArray(new GMapProviders.MapProvider[ll.size()]);

		if (commit)
		{
			// Translate to a string.
			StringBuilder sb = new StringBuilder();
			// None and other providers are left out of the string but stay in the cache; e.g. Here
			// then GoogleV2 becomes "here,googlev2,mapquest".
			for (GMapProviders.MapProvider mp : GMapFragment.cachedMapProviders)
			{
				switch (mp)
				{
					case GoogleV2:
						sb.append((sb.length() > 0) ? "," : "");
						sb.append("googlev2");
						break;
					case MapQuest:
						sb.append((sb.length() > 0) ? "," : "");
						sb.append("mapquest");
						break;
					case Here:
						sb.append((sb.length() > 0) ? "," : "");
						sb.append("here");
						break;
					case None:
					default:
						// Other providers are not persisted.
						break;
				}
			}

			boolean matchesFallback;
			if ((null == GMapFragment.cachedMapProviders)
				|| (GMapFragment.cachedMapProviders.length <= 0))
			{
				matchesFallback = true;
			}
			else if (GMapFragment.cachedMapProviders.length != GMapFragment.fallbackMapProviders.length)
			{
				matchesFallback = false;
			}
			else
			{
				// True unless proven otherwise.
				boolean isSame = true;
				// The comparison is order-sensitive: the same providers in another order still
				// count as custom and are persisted.
				for (int i = 0; i < GMapFragment.cachedMapProviders.length; i++)
				{
					if (GMapFragment.cachedMapProviders[i] != GMapFragment.fallbackMapProviders[i])
					{
						isSame = false;
						break;
					}
				}
				matchesFallback = isSame;
			}

			// Storing nothing for the fallback order lets getDefaultMapProviders rebuild the same
			// list from the fallbacks alone.
			if (matchesFallback)
			{
				// Don't persist. Clear it.
				SharedPreferences sp = context.getSharedPreferences("GMap", Context.MODE_PRIVATE);
				sp.edit().remove("MapProviders").commit();
			}
			else
			{
				// Persist.
				SharedPreferences sp = context.getSharedPreferences("GMap", Context.MODE_PRIVATE);
				sp.edit().putString("MapProviders", sb.toString()).commit();
			}
		}
	}


	// Events.
	public interface FragmentListener
	{
		void onActivityCreatedFromFragment(Fragment f, Bundle savedInstanceState);
		void onConfigurationChangedFromFragment(Fragment f, Configuration newConfig);
		void onCreateFromFragment(Fragment f, Bundle savedInstanceState);
		void onDestroyFromFragment(Fragment f);
		void onDestroyViewFromFragment(Fragment f);
		void onLowMemoryFromFragment(Fragment f);
		void onPauseFromFragment(Fragment f);
		void onResumeFromFragment(Fragment f);
		void onSaveInstanceStateFromFragment(Fragment f, Bundle outState);
		void onStartFromFragment(Fragment f);
		void onStopFromFragment(Fragment f);
		void onViewCreatedFromFragment(Fragment f, View view, Bundle savedInstanceState);
	}

	public interface OnMapControlStateChanged
	{
		void onMapControlStateChanged(GMapFragment f, GMapControl mc, GMapControl.State state);
	}

	public interface OnClickOverlayButton
	{
		boolean onClickOverlayButton(GMapFragment f);
	}

	public interface OnClickLockButton
	{
		void onClickLockButton(GMapFragment f);
	}

	public interface OnClickZoomButton
	{
		void onClickZoomButton(GMapFragment f, boolean isZoomOut);
	}


	/**
	* Binds a lifecycle listener.
	*
	* @param fl The listener to add.
	 */
	public void addFragmentListener(FragmentListener fl)
	{
		this.fragmentListeners.add(fl);
	}

	/**
	* Binds a listener for when the overlay button is clicked.
	*/
	public void addOnClickOverlayButton(OnClickOverlayButton listener)
	{
		this.overlayButtonListeners.add(listener);
	}

	/**
	* Binds a listener for when the lock button is clicked.
	*/
	public void addOnClickLockButton(OnClickLockButton listener)
	{
		this.lockButtonListeners.add(listener);
	}

	/**
	* Binds a listener for when the zoom button is clicked.
	*/
	public void addOnClickZoomButton(OnClickZoomButton listener)
	{
		this.zoomButtonListeners.add(listener);
	}

	/**
	* Binds a listener for when the map control state changes.
	*/
	public void addOnMapControlStateChanged(OnMapControlStateChanged listener)
	{
		this.mapControlStateListeners.add(listener);
	}

	/**
	* Creates a map marker to the specified coordinates.
	*/
	public GMapElementMarker createMapMarkerForDestination(String title, String snippet, double lat, double lng)
	{
		GMapElementMarker result = null;
		// Returns null without a map control or for coordinates Location rejects; an empty title
		// or snippet is passed as null.
		if ((null != this.getMapControl()) && Location.isValid(lat, lng))
		{
			result = this.getMapControl().createMarker();
			result.setPosition(lat, lng);
			result.setImageResource(R.drawable.marker_64_destination);
			result.setTitle((Helpers.isEmpty(title) ? null : title));
			result.setSnippet((Helpers.isEmpty(snippet) ? null : snippet));
		}

		return result;
	}

	/**
	* @return The initial center.
	*/
	public GMapLatLng getInitialCenter()
	{
		return this.initialCenter;
	}

	/**
	* @return The initial zoom.
	*/
	public float getInitialZoom()
	{
		return this.initialZoom;
	}

	public GMapControl getMapControl()
	{
		return this.mapControl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		{
			// Lifecycle callbacks are forwarded to listeners only after the superclass has run.
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onActivityCreatedFromFragment(this, savedInstanceState);
			}

		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		{
			// If the map provider gets passed by argument...
			Bundle arguments = this.getArguments();
			if (null != arguments)
			{
				// Written by newInstance; without it no control is created here and the state goes
				// to Failed.
				GMapProviders.MapProvider mp = (GMapProviders.MapProvider) arguments.getSerializable("MapProvider");
				if (null != mp)
				{
					this.mapControl = GMapProviders.getProviderProxy(mp).newInstance(activity, this);
				}
			}

			// Every attach ends in either Created or Failed, walking listeners through any states
			// between.
			this.setMapControlState(this.mapControl, ((null != this.mapControl) ? GMapControl.State.Created : GMapControl.State.Failed));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onConfigurationChangedFromFragment(this, newConfig);
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onCreateFromFragment(this, savedInstanceState);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		{
			View result = null;
			// Without a map control no view is inflated and null is returned, so the framework
			// does not call onViewCreated.
			if (null != this.mapControl)
			{
				result = inflater.inflate(R.layout.gmap_fragment, container, false);
				View innerView = this.mapControl.getViewOrAttachChildFragment(inflater, this, R.id.frame_map);
				// A null inner view leaves frame_map as inflated; otherwise the view fills it.
				if (null != innerView)
				{
					((ViewGroup) (result.findViewById(R.id.frame_map)))
						.addView(innerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			return result;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onDestroyFromFragment(this);
			}

		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onDestroyViewFromFragment(this);
			}

		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onLowMemoryFromFragment(this);
			}

		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onPauseFromFragment(this);
			}

		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onResumeFromFragment(this);
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onSaveInstanceStateFromFragment(this, outState);
			}

		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onStartFromFragment(this);
			}

		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		{
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onStopFromFragment(this);
			}

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		{
			// Listeners run first; any visibility they set through the setters is stored and
			// survives the reapply below.
			for (FragmentListener fl : this.fragmentListeners.getImmutableList())
			{
				fl.onViewCreatedFromFragment(this, view, savedInstanceState);
			}

			// Apply the stored button visibility.
			this.setLayersButtonVisible(this.layersButtonVisible);
			this.setLockButtonVisible(this.lockButtonVisible);
			this.setZoomButtonsVisible(this.zoomButtonsVisible);

			// OnClicks.
			view.findViewById(R.id.btn_layers).setOnClickListener(new LayersClickListener(this));
			view.findViewById(R.id.btn_lock).setOnClickListener(new LockClickListener(this));
			view.findViewById(R.id.btn_zoom_up).setOnClickListener(new ZoomUpClickListener(this));
			view.findViewById(R.id.btn_zoom_down).setOnClickListener(new ZoomDownClickListener(this));
		}
	}

	/**
	* Unbinds a lifecycle listener.
	*/
	public void removeFragmentListener(FragmentListener fl)
	{
		this.fragmentListeners.remove(fl);
	}

	/**
	* Removes a map marker from the map.
	*/
	public boolean removeMapMarker(GMapElementMarker me)
	{
		boolean result = false;
		// True means removeMarker was called, not that the marker was on the map.
		if ((null != me) && (null != this.getMapControl()))
		{
			this.getMapControl().removeMarker(me);
			result = true;
		}
		return result;
	}

	/**
	* Unbinds the listener for when the overlay button is clicked.
	*/
	public void removeOnClickOverlayButton(OnClickOverlayButton ocob)
	{
		this.overlayButtonListeners.remove(ocob);
	}

	/**
	* Unbinds the listener for when the lock button is clicked.
	*/
	public void removeOnClickLockButton(OnClickLockButton ocrb)
	{
		this.lockButtonListeners.remove(ocrb);
	}

	/**
	* Unbinds the listener for when the zoom button is clicked.
	*/
	public void removeOnClickZoomButton(OnClickZoomButton ocrb)
	{
		this.zoomButtonListeners.remove(ocrb);
	}

	/**
	* Unbinds the listener for when the map control state changes.
	*/
	public void removeOnMapControlStateChanged(OnMapControlStateChanged ocscd)
	{
		this.mapControlStateListeners.remove(ocscd);
	}

	/**
	* Sets the initial center and zoom for new maps, if the coordinates are valid.
	*/
	public void setInitialCenterAndZoom(double lat, double lng, float zoom)
	{
		// The origin counts as invalid here; when rejected, neither center nor zoom changes.
		if (GMapLatLng.isValid(lat, lng, false))
		{
			this.initialCenter = new GMapLatLng(lat, lng);
			this.initialZoom = zoom;
		}
	}

	/**
	* Toggles the visibility of the layers button without enabling/disabling the on-click.
	*
	* @param layersVisible True for visible, false for not.
	 */
	public void setLayersButtonVisible(boolean layersVisible)
	{
		this.layersButtonVisible = layersVisible;

		// Setters called before the view exists only store the flag; onViewCreated applies it
		// later. GONE also removes the button from layout.
		View rootView = this.getView();
		if (null != rootView)
		{
			View uiElement = rootView.findViewById(R.id.btn_layers);
			if (null != uiElement)
			{
				ViewHelper.setVisibility(uiElement,
					(this.layersButtonVisible ? View.VISIBLE : View.GONE));
			}
		}
	}

	/**
	* Toggles the visibility of the lock button without enabling/disabling the on-click.
	*
	* @param lockVisible True for visible, false for not.
	 */
	public void setLockButtonVisible(boolean lockVisible)
	{
		this.lockButtonVisible = lockVisible;

		View rootView = this.getView();
		if (null != rootView)
		{
			View uiElement = rootView.findViewById(R.id.btn_lock);
			if (null != uiElement)
			{
				ViewHelper.setVisibility(uiElement,
					(this.lockButtonVisible ? View.VISIBLE : View.GONE));
			}
		}
	}

	public void setMapControlState(GMapControl mc, GMapControl.State mcs)
	{
		// Only the first non-null control is kept; later calls cannot replace it.
		if (null == this.mapControl)
		{
			this.mapControl = mc;
		}

		GMapControl.State oldState = this.mapControlState;
		// Repeating the current state sends no notification.
		if (mcs != oldState)
		{
			// Check for a linear state progression within the enum ordinal values, notifying to all listeners.
			if (GMapControl.State.Failed != mcs)
			{
				// Listeners see every state between the old and new one in enum order, not just
				// the last; e.g. going from ordinal 0 to 2 notifies the states at 1 and 2. A lower
				// target ordinal notifies nobody, yet is still stored below.
				for (int step = (oldState.ordinal() + 1); step <= mcs.ordinal(); step++)
				{
					GMapControl.State stepState = GMapControl.State.values()[step];
					for (OnMapControlStateChanged ocsc : this.mapControlStateListeners.getImmutableList())
					{
						ocsc.onMapControlStateChanged(this, mc, stepState);
					}
				}
			}
			// Notify to all listeners.
			else
			{
				// Failed skips the step walk and is sent once, whatever the old state was.
				for (OnMapControlStateChanged ocsc : this.mapControlStateListeners.getImmutableList())
				{
					ocsc.onMapControlStateChanged(this, mc, mcs);
				}
			}
		}
		this.mapControlState = mcs;
	}

	/**
	* Toggles the visibility of the zoom buttons without enabling/disabling the on-click.
	*
	* @param zoomButtonsVisible True for visible, false for not.
	 */
	public void setZoomButtonsVisible(boolean zoomButtonsVisible)
	{
		this.zoomButtonsVisible = zoomButtonsVisible;

		View rootView = this.getView();
		if (null != rootView)
		{
			View upUiElement = rootView.findViewById(R.id.btn_zoom_up);
			if (null != upUiElement)
			{
				ViewHelper.setVisibility(upUiElement,
					(this.zoomButtonsVisible ? View.VISIBLE : View.GONE));
			}

			View downUiElement = rootView.findViewById(R.id.btn_zoom_down);
			if (null != downUiElement)
			{
				ViewHelper.setVisibility(downUiElement,
					(this.zoomButtonsVisible ? View.VISIBLE : View.GONE));
			}
		}
	}

	/**
	 * Shows the warning.
	 */
	public void showWarning(int message)
	{
		View rootView = this.getView();
		if (null != rootView)
		{
			// message is a string resource id; 0 hides the label and clears its text.
			TextView tv = (TextView) (rootView.findViewById(R.id.text_warning));
			if (null != tv)
			{
				// set or clear and hide the label
				if ( 0 != message )
				{
					ViewHelper.setText(tv, message);
					ViewHelper.setVisibility(tv, View.VISIBLE);
				}
				else
				{
					ViewHelper.setVisibility(tv, View.GONE);
					ViewHelper.setText(tv, "");
				}
			}
		}
	}
}

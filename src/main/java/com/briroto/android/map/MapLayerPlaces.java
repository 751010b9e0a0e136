/*
 * Shows a set of places as map markers and tracks which one is selected, plus at most one pin
 * dropped by long press. start must run first: it stores the map provider and builds the
 * MapLayerCommon that the listener, configuration, following-mode and minimum-span calls are
 * forwarded to. addPlace and removePlace keep the placeAnnotations table (place to annotation) in
 * step with the provider, while annotationStyles holds per-annotation style data that
 * applyPlaceStyle reads back. Selection changes, taps on markers and long presses all go through
 * setSelectedPlace, which restyles the old and new markers and tells the layer listener that the
 * active region changed.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class MapLayerPlaces implements GMapLayerPlaces
{
    /**
     * Maps each added place to its annotation. It is enumerated to restyle markers, to build the
     * follow region, to find the place behind a tapped marker and to remove markers on stop.
     */
    public final GHashtable placeAnnotations = new GHashtable();
    /**
     * Keyed by annotation rather than by place, holding the style given to addPlace or
     * setPlaceStyle. An annotation with no entry gets the default colors and no overrides.
     */
    public final GHashtable annotationStyles = new GHashtable();
    public GMapProvider mapProvider;
    public GBriroto briroto;
    /**
     * The place whose marker is drawn in the selected state; null when nothing is selected.
     */
    public GPlace selectedPlace;
    public GMapLayerPlacesListener placesListener;
    /**
     * Gates locationWasLongPressed; it stays off until enableDroppedPin is called.
     */
    public boolean droppedPinEnabled = false;
    /**
     * The dropped pin is also an ordinary entry in placeAnnotations, so the shared place code
     * handles its marker.
     */
    public GPlace droppedPinPlace;
    public MapLayerCommon layerCommon;
    /**
     * When set through setPlacesStateDrawable, these two replace the recolored stock marker for
     * every place in the matching state.
     */
    public GDrawable selectedDrawable = null;
    public GDrawable unselectedDrawable = null;

    public boolean started = false;
    /**
     * Final and true, so every setPlacesStateDrawable call restyles all markers.
     */
    public final boolean updatesEnabled = true;

    /**
     * Picks the marker drawable for one annotation. A state drawable wins when set; otherwise the
     * stock "marker_destination_plain" is recolored, orange when selected and black when not,
     * unless the style supplies destination_color_selected or destination_color. For example, a
     * selected annotation whose style has destination_color_selected and no selectedDrawable gets
     * the stock marker in that custom color.
     */
    public final void applyPlaceStyle(GMapAnnotation annotation, boolean isSelected)
    {
        GPrimitive style = (GPrimitive)annotationStyles.get(annotation);
        if(isSelected)
        {
            if(null != selectedDrawable)
            {
                annotation.setProperty(7, selectedDrawable);
            }
            else
            {
                //  Default destination
                GDrawable baseDrawable = mapProvider.getStockDrawable(CoreFactory.createString("marker_destination_plain"));
                String recolor =  MCP.COLOR_BRIROTO_ORANGE();

                //  Apply any style
                if(null != style)
                {
                    String custom = style.getString(CoreFactory.createString("destination_color_selected"));
                    if(null != custom)
                    {
                        recolor = custom;
                    }
                }

                //  Apply drawable
                annotation.setProperty(7, mapProvider.recolorDrawable(baseDrawable, recolor));
            }
        }
        else
        {
            if(null != unselectedDrawable)
            {
                annotation.setProperty(7, unselectedDrawable);
            }
            else
            {
                //  Default destination
                GDrawable baseDrawable = mapProvider.getStockDrawable(CoreFactory.createString("marker_destination_plain"));
                String recolor =  MCP.COLOR_BRIROTO_BLACK();

                //  Apply any style
                if(null != style)
                {
                    String custom = style.getString(CoreFactory.createString("destination_color"));
                    if(null != custom)
                    {
                        recolor = custom;
                    }
                }

                //  Apply drawable
                annotation.setProperty(7,mapProvider.recolorDrawable(baseDrawable, recolor));
            }
        }

        // These overrides run after the drawable in either state and only for keys the style
        // contains, so a custom label replaces the place name written in addPlace.
        if(null != style)
        {
            if(style.hasKey(MapConstants.STYLE_DESTINATION_VISIBLE_KEY()))
            {
                annotation.setProperty(3, style.getBool(MapConstants.STYLE_DESTINATION_VISIBLE_KEY()));
            }
            if(style.hasKey(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()))
            {
                annotation.setProperty(11, style.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()));
            }
            if(style.hasKey(MapConstants.STYLE_DESTINATION_CUSTOM_LABEL_KEY()))
            {
                annotation.setProperty(2, style.getString(MapConstants.STYLE_DESTINATION_CUSTOM_LABEL_KEY()));
            }
        }
    }

    ///////////////////////////////////////////////////
    // GMapLayerPlaces
    ///////////////////////////////////////////////////

    public void setLayerListener(GMapLayerListener layerListener)
    {
        layerCommon.setLayerListener(layerListener);
    }

    public void setConfiguration(GPrimitive configuration)
    {
        layerCommon.setConfiguration(configuration);
    }

    public void setMapLayerPlacesListener(GMapLayerPlacesListener placesListener)
    {
        this.placesListener = placesListener;
    }

    /**
     * State 1 saves the unselected drawable and state 2 the selected one; any other state saves
     * nothing but still restyles. Each marker is then restyled, with the one for selectedPlace
     * drawn as selected, so a new drawable shows at once.
     */
    public void setPlacesStateDrawable(int state, GDrawable drawable)
    {
        //  Save off drawables for later
        if(1 == state)
        {
            unselectedDrawable = drawable;
        }
        else if(2 == state)
        {
            selectedDrawable = drawable;
        }

        //  Update the drawables of all places
        if(updatesEnabled)
        {
            Enumeration e = placeAnnotations.keys();
            while (e.hasMoreElements())
            {
                GPlace place = (GPlace)e.nextElement();
                GMapAnnotation annotation = (GMapAnnotation)placeAnnotations.get(place);
                if(selectedPlace == place)
                {
                    applyPlaceStyle(annotation, true);
                }
                else
                {
                    applyPlaceStyle(annotation, false);
                }
            }
        }
    }

    /**
     * Works only on places already added, since the style is stored under the place's annotation.
     * A null place, a null style, or a place with no marker is ignored.
     */
    public void setPlaceStyle(GPlace place, GPrimitive style)
    {
        if(null != place)
        {
            if(null != style)
            {
                GMapAnnotation annotation = (GMapAnnotation)placeAnnotations.get(place);
                if(null != annotation)
                {
                    //  Store new style
                    annotationStyles.put(annotation, style);

                    //  Send update
                    applyPlaceStyle(annotation, place == selectedPlace);
                }
            }
        }
    }

    public void highlightSelectedPlace(boolean highlight)
    {
    }

    public void setFollowingMode(int followingMode)
    {
        layerCommon.setFollowingMode(followingMode);
    }

    public int getFollowingMode()
    {
        return layerCommon.getFollowingMode();
    }

    /**
     * Modes 2 to 5 fit a region around every added place. Mode 6 uses a zero-size region at the
     * selected place. Any other mode, or mode 6 with nothing selected, returns null. A non-null
     * region is passed through capToMinimumSpan with the common layer's minimum span.
     */
    public GMapRegion getFollowRegion()
    {
        GMapRegion followRegion = null;

        int followingMode = layerCommon.getFollowingMode();
        if(2 == followingMode ||
           3 == followingMode ||
           4 == followingMode ||
           5 == followingMode)
        {
            //  Get items to display
            GVector latLngs = new GVector();
            Enumeration e = placeAnnotations.keys();
            while (e.hasMoreElements())
            {
                GPlace place = (GPlace)e.nextElement();
                // The place objects themselves are collected as the positions for
                // followRegionForLatLngs, and the dropped pin is included when present.
                latLngs.addElement(place);
            }

            //  Calculate map region
            followRegion = layerCommon.followRegionForLatLngs(latLngs);
        }
        else if(6 == followingMode)
        {
            //  Follow the selected place
            if(null != selectedPlace)
            {
                followRegion = new MapRegion(selectedPlace.getLatitude(), selectedPlace.getLongitude(),
                                                selectedPlace.getLatitude(), selectedPlace.getLongitude());
            }
        }

        //  Apply minimum span
        if(null != followRegion)
        {
            followRegion.capToMinimumSpan(layerCommon.getMinimumSpan());
        }

        //  Return region
        return followRegion;
    }

    public void mapRegionWasChanged(boolean animated)
    {
        layerCommon.mapRegionWasChanged(animated);
    }

    public void userMapMovement()
    {
        layerCommon.userMapMovement();
    }

    public void enableDroppedPin()
    {
        droppedPinEnabled = true;
    }

    public void disableDroppedPin()
    {
        droppedPinEnabled = false;
        // removePlace also clears the selection when the pin being removed was the selected place.
        clearDroppedPin();
    }

    /**
     * With pins enabled, this swaps any earlier pin for a new place named "Dropped Pin" at the
     * pressed spot, selects it and reports it to the places listener. When pins are disabled
     * nothing happens.
     */
    public void locationWasLongPressed(GLatLng location)
    {
        //  If enabled, drop a pin
        if(droppedPinEnabled)
        {
            //  Generate place
            GPlace place = BrirotoFactory.createPlace(location.getLatitude(),location.getLongitude(),CoreFactory.createString("Dropped Pin"));

            //  Install dropped pin
            GPlace oldPlace = droppedPinPlace;
            if(null != oldPlace)
            {
                // Removing first also clears the selection when the old pin was selected, so its
                // marker is not left in the selected state.
                removePlace(oldPlace);
            }
            droppedPinPlace = place;
            if(null != droppedPinPlace)
            {
                addPlace(droppedPinPlace);
                // Selection has to follow addPlace, because setSelectedPlace restyles only places
                // that already have an entry in placeAnnotations.
                setSelectedPlace(droppedPinPlace);
            }

            //  Fire updated event
            if(null != placesListener)
            {
                // The listener is called even when createPlace returned null, and in that case it
                // receives null.
                placesListener.pinWasDropped(Helpers.<GMapLayerPlaces>wrapThis(this), droppedPinPlace);
            }
        }
    }

    public void locationWasTapped(GLatLng location)
    {
        //
        // Not used
        //
    }

    public GPlace getDroppedPinPlace()
    {
        return droppedPinPlace;
    }

    /**
     * removePlace resets droppedPinPlace and, if the pin was selected, the selection too.
     */
    public void clearDroppedPin()
    {
        if(null != droppedPinPlace)
        {
            removePlace(droppedPinPlace);
        }
    }

    public GPlace getSelectedPlace()
    {
        return selectedPlace;
    }

    /**
     * Deselection runs before selection, so passing the current place restyles its marker as
     * unselected and then as selected again. A place without a marker is still stored as selected
     * but is not restyled, and null clears the selection. The layer listener is told on every
     * call, even when nothing changed.
     */
    public void setSelectedPlace(GPlace place)
    {
        //  Deselect existing place
        if(null != selectedPlace)
        {
            GMapAnnotation annotation = (GMapAnnotation)placeAnnotations.get(selectedPlace);
            if(null != annotation)
            {
                applyPlaceStyle(annotation, false);
            }
        }

        //  Select new place
        if(null != place)
        {
            GMapAnnotation annotation = (GMapAnnotation)placeAnnotations.get(place);
            if(null != annotation)
            {
                applyPlaceStyle(annotation, true);
            }
        }

        //  Save selected place
        selectedPlace = place;

        //  Notify that the active region changed
        if(null != layerCommon.getLayerListener())
        {
            layerCommon.getLayerListener().activeRegionChanged();
        }
    }

    public void addPlace(GPlace place)
    {
        addPlace(place, null);
    }

    /**
     * Creates an annotation of type 3 with the place's position and name, and installs it both on
     * the provider and in placeAnnotations. It returns quietly when the provider gives no
     * annotation, and a null place is ignored.
     */
    public void addPlace(GPlace place, GPrimitive style)
    {
        if(place != null)
        {
            //  Create annotation
            GMapAnnotation annotation = mapProvider.createAnnotation(3);
            if(null == annotation)
            {
                return;
            }

            // Set properties and LatLng
            if(annotation != null)
            {
                annotation.setPosition(place);
                annotation.setProperty(2, place.getName());
                annotation.setProperty(14, mapProvider.getStockDrawable(MapConstants.DRAWABLE_DEFAULT_BUBBLE()));
            }

            //  Apply style
            if(null != style)
            {
                // The style has to be stored before applyPlaceStyle runs below, since that method
                // reads it back from annotationStyles by annotation.
                annotationStyles.put(annotation, style);
            }

            //  Mark annotation as valid
            annotation.setValid(true);

            //  Configure bubble
            if(null != style && style.hasKey(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()))
            {
                // The bubble flag defaults to true unless the style sets it, and applyPlaceStyle
                // writes the same key again afterwards.
                annotation.setProperty(11, style.getBool(MapConstants.STYLE_DESTINATION_BUBBLE_VISIBLE_KEY()));
            }
            else
            {
                annotation.setProperty(11, true);
            }

            //  Apply style
            applyPlaceStyle(annotation, false);

            // Add annotation to the map
            mapProvider.addAnnotation(annotation);

            // Add to the list
            placeAnnotations.put(place, annotation);

            //  Notify that the active region changed
            if(null != layerCommon.getLayerListener())
            {
                layerCommon.getLayerListener().activeRegionChanged();
            }
        }
    }

    /**
     * Takes the marker off the provider, drops the table entry, then resets whichever of
     * droppedPinPlace and selectedPlace referred to the removed place. For example, removing a
     * dropped pin that is also selected clears both, and setSelectedPlace(null) notifies the
     * listener. Removing a pin that is not selected leaves the selection unchanged.
     */
    public void removePlace(GPlace place)
    {
        if(place != null)
        {
            GMapAnnotation annotation = (GMapAnnotation)placeAnnotations.get(place);
            mapProvider.removeAnnotation(annotation);
            placeAnnotations.remove(place);

            GPlace oldDroppedPinPlace = droppedPinPlace;
            GPlace oldSelectedPlace = selectedPlace;
            if(place == oldDroppedPinPlace)
            {
                if(oldDroppedPinPlace == oldSelectedPlace)
                {
                    droppedPinPlace = null;
                    setSelectedPlace(null);
                }
                else
                {
                    droppedPinPlace = null;
                }
            }
            else if(place == oldSelectedPlace)
            {
                setSelectedPlace(null);
            }

            //  Notify that the active region changed
            if(null != layerCommon.getLayerListener())
            {
                layerCommon.getLayerListener().activeRegionChanged();
            }
        }
    }

    /**
     * Finds the place whose annotation is the tapped one and reports it to the places listener if
     * one is set. For a regular place it then clears any dropped pin and selects the tapped place.
     * Tapping the dropped pin itself only reports it and leaves the selection alone.
     */
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        Enumeration e = placeAnnotations.keys();
        while (e.hasMoreElements())
        {
            GPlace place = (GPlace)e.nextElement();

            GMapAnnotation checkAnnotation = (GMapAnnotation)placeAnnotations.get(place);
            if(checkAnnotation == annotation)
            {
                //  Fire event to delegate
                if(null != placesListener)
                {
                    placesListener.placeWasSelected(Helpers.<GMapLayerPlaces>wrapThis(this), place);
                }

                //  Ignore dropped pins here
                GPlace oldPlace = droppedPinPlace;
                if(oldPlace != place)
                {
                    //  Remove dropped pin
                    clearDroppedPin();

                    //  Set new place as selected
                    setSelectedPlace(place);
                    // clearDroppedPin may have just changed placeAnnotations, so the scan ends
                    // here instead of carrying on over the table.
                    break;
                }
            }
        }
    }

    ///////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////

    public void start(GBriroto briroto, GMapProvider mapProvider)
    {
        // A second start while running, or a start with a null argument, does nothing. Until a
        // start succeeds, layerCommon is null, so every method that forwards to it needs start to
        // have run first.
        if (!started)
        {
            if (briroto != null && mapProvider != null)
            {
                this.briroto = briroto;
                this.mapProvider = mapProvider;

                //  Create layer common
                layerCommon = new MapLayerCommon(briroto, mapProvider);
                layerCommon.start();
                // New layers begin in following mode 3.
                layerCommon.setFollowingMode(3);

                started = true;
            }
        }
    }

    /**
     * Takes every marker off the provider and empties both tables before stopping the common
     * layer. selectedPlace and droppedPinPlace keep their values.
     */
    public void stop()
    {
        if (started)
        {
            //  Remove the annotations from the provider
            Enumeration e = placeAnnotations.keys();
            while (e.hasMoreElements())
            {
                GPlace place = (GPlace)e.nextElement();
                GMapAnnotation annotation = (GMapAnnotation)placeAnnotations.get(place);
                mapProvider.removeAnnotation(annotation);
            }

            //  Clear lists
            placeAnnotations.clear();
            annotationStyles.clear();

            //  Stop layer common
            layerCommon.stop();

            started = false;
        }

        //  Reset pointers
        mapProvider = null;
        placesListener = null;
    }
}

package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

import nbisdk.ed;
import nbisdk.x$1;

/**
 * A view group that displays the map together with its zoom and traffic
 * controls.
 */
public class MapView extends ViewGroup {

    /**
     * The map child. It is created and added in init before anything else, so it is laid out first
     * and fills the measured area. Every public map call below delegates to it.
     */
    private TileMapView tileMapView;
    /**
     * onLayout and setConfiguration read its yB, yC, yD and yE fields directly and call layout or
     * setVisibility on them. The handler calls kU() on it and setConfiguration calls kR(), so it
     * must be assigned before either can run.
     */
    private b controls;

    /**
     * Constant to specify that the map view should be in street map mode.
     */
    public static final int VIEW_MAP = 1;

    /**
     * Constant to specify that the map view should be in satellite mode.
     */
    public static final int VIEW_SATELLITE = 2;

    /**
     * Constant to specify that the map view should be in hybrid mode.
     */
    public static final int VIEW_HYBRID = 4;

    /**
     * A <code>zoomLoc</code> parameter for the
     * {@link #mapUpdateLocation(Coordinates, int, boolean, boolean, boolean)}
     * method that keeps the current map zoom level.
     */
    public static final int NBI_NO_ZOOM_CHANGE = 0;

    /**
     * A <code>zoomLoc</code> parameter for the
     * {@link #mapUpdateLocation(Coordinates, int, boolean, boolean, boolean)}
     * method. This constant can be used when the user's current location is
     * known.
     */
    public static final int NBI_VIEW_LOCATION_ZOOM = 15;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that runs init.
     * Messages sent to it are therefore handled on the thread that built this view.
     */
    private Handler mHandler;
   
  /**
     * Determines the API version that is supported by the library so that
     * applications can take steps according to the library's ability.
     * 
     * @return The API version
     */
    public static int getApiLevel() {
        return 1;
    }
    
    /**
     * Both constructors go through init, so a view built in code and one inflated from XML get the
     * same child and handler setup.
     */
    public MapView(Context context) {
        super(context);
        init(context);
    }

    /**
     * This is the constructor used by layout inflation; the attributes are passed only to the
     * superclass.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Perform the common initialization tasks.
     * 
     * @param context Android Context instance
     */
    private void init(Context context) {
        // onMeasure uses this background's minimum size, together with the padding, when it
        // resolves this view's own size.
        setBackgroundColor(0xffded6d5);
        
        // Initialize the map
        tileMapView = new TileMapView(context, this);        
        // ViewGroup routes the one-argument addView to addView(View, int) with index -1, so the
        // child-count limit below applies to this call as well.
        addView(tileMapView);

        // Ensure that this view can receive key input
        setFocusable(true);
        requestFocus();
        
        // Create the UI controls
        controls = new b(context, this);
        
        // Dispatch is keyed on msg.arg1, not msg.what. 1000 calls controls.kU() and 1001 repaints
        // only the map child. Any other value does nothing beyond the base handler.
        mHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1000:
                        controls.kU();
                        break;
                    case 1001:
                        tileMapView.invalidate();                       
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The handler is passed on only after controls is assigned, because its switch
        // dereferences controls as soon as a 1000 message is handled.
        tileMapView.a(mHandler);
        
        x$1.a("MapView", "constructor");
    }

    /**
     * Add the specified pin to the map.
     * 
     * @param pin The Pin instance describing the pin to be added to the map
     * @param select Indicates whether the pin should be selected
     * @param draw Indicates whether a map repaint is to take place
     * @return the result reported by the map
     */
    public int addPin(Pin pin, boolean select, boolean draw) {
        return tileMapView.addPin(pin, select, draw);
    }

    /**
     * Adds a child view.
     *
     * @param child The child view to add.
     * @throws IllegalStateException if this view already hosts more than four children
     */
    @Override
    public void addView(View child, int index) {
        // Five children at most. The check runs before the add, so a call fails only when five or
        // more children are already present; the sixth add throws IllegalStateException.
        if (getChildCount() > 4) {
            throw new IllegalStateException("PictureLayout can host only one direct child");
        }
        super.addView(child, index);
    }

    /**
     * Adds a child view with the specified layout parameters.
     *
     * @param child The child view to add.
     * @throws IllegalStateException if this view already hosts more than four children
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Same five-child limit as addView(View, int), checked before the superclass adds the
        // child.
        if (getChildCount() > 4) {
            throw new IllegalStateException("PictureLayout can host only one direct child");
        }
        super.addView(child, index, params);
    }

    /**
     * Adds a child view with the specified layout parameters.
     *
     * @param child The child view to add.
     * @throws IllegalStateException if this view already hosts more than four children
     * @see #addView(android.view.View, int)
     */
    @Override
    public void addView(View child, LayoutParams params) {
        // Same five-child limit as addView(View, int), checked before the superclass adds the
        // child.
        if (getChildCount() > 4) {
            throw new IllegalStateException("PictureLayout can host only one direct child");
        }
        super.addView(child, params);
    }

    /**
     * Cancel a pending or running animation.
     * 
     * @see #setZoomLevel(int, boolean)
     * @see #setCenterAndZoomLevel(Coordinates, int, boolean)
     */
    public void cancelAnimation() {
        tileMapView.cancelAnimation();
    }

    /**
     * Cancel the ongoing pin drag operation.
     */
    public void cancelPinDrag() {
        tileMapView.cancelPinDrag();
    }

    /**
     * Convert from geographic coordinates to screen coordinates.
     * 
     * @param coord Geographic coordinates
     * @return The screen coordinates
     */
    public Point convertCoordindatesToMapXY(Coordinates coord) {
        return tileMapView.convertCoordindatesToMapXY(coord);
    }

    /**
     * Convert from screen coordinates to geographic coordinates.
     * 
     * @param xy Screen coordinates
     * @return The geographic coordinates
     */
    public Coordinates convertMapXYToCoordinates(Point xy) {
        return tileMapView.convertMapXYToCoordinates(xy);
    }

    /**
     * Creates a <code>Bitmap</code> containing a snapshot of the specified
     * area of the map.
     * <p>
     * The caller is responsible for releasing this bitmap's resources if it is
     * no longer needed by calling {@link #destroyImage}.
     * 
     * @param x Left coordinate of the rectangle to be captured into the
     * Bitmap.
     * @param y Top coordinate of the rectangle to be captured into the
     * Bitmap.
     * @param width Width in pixels of the rectangle describing the captured area
     * of the map.
     * @param height Height in pixels of the rectangle describing the captured
     * area of the map.
     * @return New Bitmap containing a snapshot copy of specified area of the map
     */
    public Bitmap createImage(int x, int y, int width, int height) {
        return tileMapView.createImage(x, y, width, height);
    }

    /**
     * Deselects all of the pins on the map.
     */
    public void deselectAllPins() {
        tileMapView.deselectAllPins();
    }

    /**
     * Release a bitmap created using {@link #createImage(int, int, int, int)}.
     * 
     * @param image Bitmap to release
     */
    public void destroyImage(Bitmap image) {
        tileMapView.a(image);
    }

    /**
     * This method should be called when a pin is dropped.
     * 
     * @param x Horizontal screen coordinate of the pin
     * @param y Vertical screen coordinate of the pin
     */
    public int dropPin(int x, int y) {
        return tileMapView.dropPin(x, y);
    }

    /**
     * @see android.view.ViewGroup#generateDefaultLayoutParams()
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without explicit parameters fill this view in both directions. onMeasure
        // passes these parameters to measureChild, so by default the map child gets this view's
        // full specs.
        return new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
    }

    /**
     * Reads an area of this viewport into the supplied <code>Bitmap</code>
     * instance.
     * 
     * @param x x coordinate of left top corner of the area
     * @param y y coordinate of left top corner of the area
     * @param width width of the area
     * @param height height of the area
     * @param image existing Bitmap to receive the area
     * @return <code>false</code> if the given <code>Bitmap</code> is
     * <code>null</code>, otherwise the result of the map read
     */
    public boolean getImage(int x, int y, int width, int height, Bitmap image) {
        // A null bitmap never reaches the map child. The false returned here cannot be told apart
        // from a false result of the map read itself.
        if (image == null) {
            return false;
        }
        return tileMapView.getImage(x, y, width, height, image);
    }

    /**
     * Obtains the current center of the map displayed by this view.
     * 
     * @return Map Center
     */
    public Coordinates getMapCenter() {
        return tileMapView.getMapCenter();
    }

    /**
     * Obtains the current view mode.
     * <p>
     * The returned value is constant defined in {@link MapView}. 
     *
     * @return View Mode as constant from {@link MapView}.
     */
    public int getMapViewType() {
        return tileMapView.getMapViewType();
    }

    /**
     * Obtains the maximum zoom level.
     * 
     * @return Maximum Zoom
     */
    public int getMaximumZoomLevel() {
        // The zoom bounds come from a static accessor, not from tileMapView, so they are read the
        // same way whatever this view's current state is.
        return ed.dX().eb();
    }

    /**
     * Obtains the minimum zoom level.
     * 
     * @return Minimum Zoom
     */
    public int getMinimumZoomLevel() {
        return ed.dX().ea();
    }

    /**
     * Get the pin with the next larger pin index.
     * 
     * @param index The pin index
     * @return The pin index of next pin
     */
    public int getNextPin(int index) {
        return tileMapView.getNextPin(index);
    }

    /**
     * Get the pin at the specified index.
     * 
     * @param index The pin index
     * @return The Pin instance
     */
    public Pin getPin(int index) {
        return tileMapView.getPin(index);
    }

    /**
     * Obtains the pin count.
     * 
     * @return the count of all the pins
     */
    public int getPinCount() {
        return tileMapView.getPinCount();
    }

    /**
     * Get the pin with the next smaller pin index.
     * 
     * @param index The pin index
     * @return The pin index of the previous pin
     */
    public int getPrevPin(int index) {
        return tileMapView.getPrevPin(index);
    }

    /**
     * Obtains the currently selected pin.
     * 
     * @return The index of the selected pin
     */
    public int getSelectedPin() {
        return tileMapView.getSelectedPin();
    }

    /**
     * Obtains the current zoom level.
     * 
     * @return Current Zoom
     */
    public int getZoomLevel() {
        return tileMapView.getZoomLevel();
    }

    /**
     * Reports this whole view as dirty to the parent whenever a child is
     * invalidated.
     */
    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // The incoming dirty rectangle is replaced, not offset, by this view's full bounds. Any
        // child invalidation therefore repaints the whole view, including the controls drawn over
        // the map. Returning the parent continues the invalidation walk upward.
        location[0] = getLeft();
        location[1] = getTop();
        dirty.set(0, 0, getWidth(), getHeight());
        return getParent();
    }

    /**
     * Checks whether a route is currently shown or not.
     * <p>
     * The route display can be set using {@link #showRouteLayer} method.
     * 
     * @return <code>true</code> if route is shown, <code>false</code>
     * otherwise.
     */
    public boolean isRouteLayerVisible() {
        return tileMapView.isRouteLayerVisible();
    }

    /**
     * Checks whether traffic incident layer is currently shown or not.
     * 
     * @return <code>true</code> if traffic incident layer is shown,
     * <code>false</code> otherwise.
     */
    public boolean isTrafficIncidentsLayerVisible() {
        return tileMapView.isTrafficIncidentsLayerVisible();
    }

    /**
     * Checks whether traffic layer is currently shown or not.
     * 
     * @return <code>true</code> if traffic layer is shown,
     * <code>false</code> otherwise.
     */
    public boolean isTrafficLayerVisible() {
        return tileMapView.isTrafficLayerVisible();
    }
    
    final TileMapView getTileMapView() {
        return tileMapView;
    }

    /**
     * Reads a URL to obtain the map area to display.
     * 
     * @param url The URL string to parse
     */
    public void mapFromURL(String url) {
        tileMapView.mapFromURL(url);
    }

    /**
     * This method obtains the current location.
     * 
     * @return the current location
     * @see #mapUpdateLocation
     */
    public Coordinates mapGetLocation() {
        return tileMapView.mapGetLocation();
    }

    /**
     * This method sets the visibility of the marker position.
     * <p>
     * Refer to {@link #mapUpdateLocation} to specify a position to be updated
     * into this marker.
     * 
     * @param show Controls the visibility of the marker
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean mapShowLocation(boolean show) {
        return tileMapView.mapShowLocation(show);
    }

    /**
     * Returns a URL based on the state of the map.
     * 
     * @return Current state of the map as URL
     */
    public String mapToURL() {
        return tileMapView.mapToURL();
    }

    /**
     * This method can be called if user's location needs to be updated on this
     * view. First, {@link #mapShowLocation} method can be used to make the
     * location marker visible, and then this method can be used to update the
     * location marker.
     * 
     * @param coord center of the map.
     * @param radius zoom to apply; {@link #NBI_VIEW_LOCATION_ZOOM} or
     * {@link #NBI_NO_ZOOM_CHANGE} can be passed.
     * @param showMarker makes the current location marker visible or not.
     * @param animate indicates if the update should be animated.
     * @param keepZoomLevel indicates that the zoom level must not be changed
     * while updating the marker's location.
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean mapUpdateLocation(Coordinates coord, int radius,
            boolean showMarker, boolean animate, boolean keepZoomLevel) {
        return tileMapView.mapUpdateLocation(coord, radius, showMarker,
                animate, keepZoomLevel);
    }

    /**
     * Draws nothing; the map itself is drawn by the child map view.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * Lays out the map to fill its measured size and places the zoom and
     * traffic controls in the bottom right corner.
     * 
     * @param changed
     * @param l Left position, relative to parent
     * @param t Top position, relative to parent
     * @param r Right position, relative to parent
     * @param b Bottom position, relative to parent
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The map child is placed at this view's local origin with its own measured size.
        // The l, t, r and b arguments are used only for the controls below.
        int left = 0;
        int top = 0;
        int right = left + tileMapView.getMeasuredWidth();
        int bottom = top + tileMapView.getMeasuredHeight();
        tileMapView.layout(left, top, right, bottom);

        // Controls are placed right to left, 10 pixels from the bottom right corner
        int controlRight = (r - l) - 10;
        // Worked example: a width of 480, a height of 800, and yC and yB each 40 pixels wide. yC
        // spans 430 to 470, yB spans 390 to 430, and the traffic buttons' right edge becomes 380.
        int controlBottom = (b - t) - 10;
        // Each control is optional. When one is null it takes no room, and the next control takes
        // its place at the current right edge.
        if (controls.yC != null) {
            int controlLeft = controlRight - controls.yC.getMeasuredWidth();
            int controlTop = controlBottom - controls.yC.getMeasuredHeight();
            controls.yC.layout(controlLeft, controlTop, controlRight, controlBottom);
            controlRight = controlLeft;
        }
        if (controls.yB != null) {
            int controlLeft = controlRight - controls.yB.getMeasuredWidth();
            int controlTop = controlBottom - controls.yB.getMeasuredHeight();
            controls.yB.layout(controlLeft, controlTop, controlRight, controlBottom);
            controlRight = controlLeft;
        }
        if (controls.yD != null && controls.yE != null) {
            // Visibility, not presence, decides the traffic position. INVISIBLE zoom buttons were
            // still laid out above and moved controlRight, so in that case the traffic buttons are
            // pulled back to the corner instead. These reads assume yC and yB are set whenever yD
            // and yE are.
            boolean yCVisible = controls.yC.getVisibility() == View.VISIBLE;
            boolean yBVisible = controls.yB.getVisibility() == View.VISIBLE;
            // Traffic buttons go left of the zoom buttons when those are shown
            int trafficRight;
            if (yCVisible || yBVisible) {
                trafficRight = controlRight - 10;
            } else {
                trafficRight = (r - l) - 10;
            }
            // yD and yE get the same rectangle. setConfiguration makes at most one of them
            // visible, depending on whether the traffic layer is shown.
            controls.yD.layout(trafficRight - controls.yD.getMeasuredWidth(),
                    controlBottom - controls.yD.getMeasuredHeight(), trafficRight, controlBottom);
            controls.yE.layout(trafficRight - controls.yE.getMeasuredWidth(),
                    controlBottom - controls.yE.getMeasuredHeight(), trafficRight, controlBottom);
        }
    }

    /**
     * Called when a center of the map or map zoom is changed.
     * <p>
     * Call the <code>getMapCenter()</code> or <code>getZoomLevel()</code>
     * methods within this callback method to get the details of the latest
     * center and zoom level.
     * 
     * @param oldLat the previous latitude
     * @param oldLong the previous longitude
     * @param oldMapZoom the previous zoom
     * @param mapCenterChanged whether the map center changed
     * @param mapZoomChanged whether the map zoom changed
     * @return <code>true</code> if the event is consumed so that other views
     * do not receive this event, <code>false</code> otherwise.
     */
    protected boolean onMapCenterAndZoomChange(double oldLat,
            double oldLong, double oldMapZoom, boolean mapCenterChanged,
            boolean mapZoomChanged) {
        // This default and the other hooks below do nothing and report the event as not consumed;
        // subclasses override the ones they need.
        return false;
    }

    /**
     * Hook for custom painting on the map canvas.
     * 
     * @param gc the Canvas used for Map painting
     * @return <code>true</code> if event is consumed so that other views do
     * not receive this event, otherwise <code>false</code>.
     */
    protected boolean onMapPaint(Canvas gc) {
        return false;
    }

    /**
     * Called when the size of this view has changed.
     * 
     * @return <code>true</code> if the event is consumed so that other views
     * do not receive this event, <code>false</code> otherwise.
     */
    protected boolean onMapResize() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int count = getChildCount();        
        x$1.a("MapView", "widthMeasureSpec: " + MeasureSpec.toString(widthMeasureSpec));
        x$1.a("MapView", "heightMeasureSpec: " + MeasureSpec.toString(heightMeasureSpec));

        // Every child that is not GONE is measured with this view's own specs, so the map child
        // sees the same constraints as this view. onLayout uses the measured size set here.
        // INVISIBLE controls are still measured.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        
        }
        
        // This view's own size ignores its children. It is the padding total, raised to the
        // background's minimum if that is larger, then resolved against each spec. EXACTLY gives
        // the spec size, AT_MOST the smaller of the two, and UNSPECIFIED this value. For example,
        // no padding, a background minimum of zero and AT_MOST 480 give a width of 0.
        int w = 0;
        int h = 0;
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        Drawable d = getBackground();
        if (d != null) {
            h = Math.max(h, d.getMinimumHeight());
            w = Math.max(w, d.getMinimumWidth());
        }
        w = resolveSize(w, widthMeasureSpec);
        h = resolveSize(h, heightMeasureSpec);        
        setMeasuredDimension(w, h);
    }
    
    /**
     * Called when a pin drag ends.
     * 
     * @param pin the pin index
     * @param location the new location
     * @return <code>true</code> if event is consumed so that other views do
     * not receive this event, otherwise <code>false</code>.
     */
    protected boolean onPinDragEnd(int pin, Coordinates location) {
        return false;
    }

    /**
     * Provides application the option to check if a pin can be dragged or not.
     * 
     * @param pin the pin index for a pin that has been touched.
     * @return <code>true</code> if a pin is allowed to be dragged, otherwise
     * <code>false</code>.
     */
    protected boolean onPinDragRequest(int pin) {
        // Because the default is false, no pin may be dragged unless a subclass overrides this.
        return false;
    }

    /**
     * Called when a dragged pin is about to be dropped.
     * 
     * @param x new x position of the drop place
     * @param y new y position of the drop place
     * @return <code>true</code> to drop the pin, <code>false</code> to continue dragging.
     */
    protected boolean onPinDropEvent(int x, int y) {
        // The default false keeps a dragged pin in the drag rather than dropping it.
        return false;
    }

    /**
     * Called when a pin is touched.
     *
     * @param pin the pin index for the touched pin
     * @param selected indicates if pin is in selected mode
     * @return <code>true</code> if event is consumed, otherwise <code>false</code>.
     */
    protected boolean onPinTouched(int pin, boolean selected) {
        return false;
    }

    /**
     * Called when the route layer's visibility state is changed to show or hide
     * the route information.
     * 
     * @param show true if the route layer is being shown, false otherwise.
     * @param fromClick whether the change was triggered by the user
     * @return <code>true</code> if event is consumed so that other views do
     * not receive this event, otherwise <code>false</code>.
     */
    protected boolean onRouteVisibleChange(boolean show, boolean fromClick) {
        return false;
    }

    /**
     * Called when the visibility of traffic incidents layer is changed.
     * 
     * @param show true if the traffic incidents layer is being shown, false
     * otherwise.
     * @param fromClick whether the change was triggered by the user
     * @return <code>true</code> if event is consumed so that other views do
     * not receive this event, otherwise <code>false</code>.
     */
    public boolean onTrafficIncidentsVisibleChange(boolean show,
            boolean fromClick) {
        return false;
    }

    /**
     * Called when the visibility of traffic layer is changed.
     * 
     * @param show true if the traffic layer is being shown, false otherwise.
     * @param fromClick whether the change was triggered by the user
     * @return <code>true</code> if event is consumed so that other views do
     * not receive this event, otherwise <code>false</code>.
     */
    protected boolean onTrafficVisibleChange(boolean show, boolean fromClick) {  
        return false;
    }

    /**
     * Remove all the pins from the list.
     */
    public void removeAllPins() {
        tileMapView.removeAllPins();
    }

    /**
     * Remove the pin at the specified index.
     * 
     * @param index the pin index
     */
    public void removePin(int index) {
        tileMapView.removePin(index);
    }

    /**
     * Selects the pin at the specified pin index.
     * 
     * @param index the pin index
     * @return <code>true</code> if the pin is selected successfully,
     * <code>false</code> otherwise.
     */
    public boolean selectPin(int index) {
        return tileMapView.selectPin(index);
    }

    /**
     * Selects the specified pin.
     * 
     * @param pin the Pin object to select
     * @return <code>true</code> if the pin is selected successfully,
     * <code>false</code> otherwise.
     */
    public boolean selectPin(Pin pin) {
        return tileMapView.selectPin(pin);
    }

    /**
     * Sets a new center and zoom level of the map.
     * 
     * @param coord the new center
     * @param zoom the new zoom level
     * @param animate true to animate the change, otherwise false.
     * @see #mapShowLocation
     * @see #mapUpdateLocation
     */
    public void setCenterAndZoomLevel(Coordinates coord, int zoom,
            boolean animate) {
        tileMapView.setCenterAndZoomLevel(coord, zoom, animate);
    }

    /**
     * Sets the user preferences in the map.
     * 
     * @param config instance containing user preferences
     */
    public void setConfiguration(MapConfiguration config) {
        tileMapView.setConfiguration(config);
        // The map child receives the configuration before the visibility checks below. Those
        // checks read isTrafficLayerVisible() from the map child once it holds the new
        // configuration.
        controls.kR();

        // Set the visibility
        boolean visible = config.getZoomButtons();
        // config must not be null, since its getters are called directly. yB through yE are
        // dereferenced here without the null checks onLayout uses. INVISIBLE rather than GONE
        // keeps the buttons measured, and onLayout reads this visibility to place the traffic
        // buttons.
        controls.yC.setVisibility(((visible)?View.VISIBLE:View.INVISIBLE));
        controls.yB.setVisibility(((visible)?View.VISIBLE:View.INVISIBLE));
      
        // Set the visibility
        visible = config.getTrafficButton();
        // With the traffic button enabled, exactly one of yD and yE is visible: yD while the
        // traffic layer is off, yE while it is on. With it disabled, both are hidden.
        if (!visible) {
            controls.yD.setVisibility(View.INVISIBLE);
            controls.yE.setVisibility(View.INVISIBLE);
        } else {
        	controls.yD.setVisibility((!isTrafficLayerVisible()) ? View.VISIBLE : View.INVISIBLE);
        	controls.yE.setVisibility((isTrafficLayerVisible()) ? View.VISIBLE : View.INVISIBLE);
        }
        
        // This stores the traffic-button flag, not the zoom-button one, because visible was
        // reassigned above.
        controls.yF = visible;
        
        // A fresh layout pass is needed because onLayout's placement of the traffic buttons
        // depends on the zoom buttons' visibility set here.
        requestLayout();
    }

    /**
     * Sets the center of the map without changing the current zoom level.
     * 
     * @param coord The new center coordinates.
     * @param redraw Indicates whether or not the map is redrawn on screen.
     */
    public void setMapCenter(Coordinates coord, boolean redraw) {
        tileMapView.setMapCenter(coord, redraw);
    }

    /**
     * Sets the current map view mode.
     * <p>
     * Use {@link #VIEW_MAP}, {@link #VIEW_SATELLITE} and {@link #VIEW_HYBRID}
     * constants provided in the {@link MapView} class to set any of the view
     * mode.
     * 
     * @param type One of the map view mode constants defined here
     * @return <code>true</code> if the request was successful, otherwise
     * <code>false</code>.
     */
    public boolean setMapViewType(int type) {
        return tileMapView.setMapViewType(type);
    }

    /**
     * Registers a callback to be invoked when key events are dispatched to this
     * view.
     * 
     * @param listener listens to the key events on this map.
     * @see OnKeyEventListener
     */
    public void setOnKeyEventListener(OnKeyEventListener listener) {
        tileMapView.setOnKeyEventListener(listener);
    }

    /**
     * Adds a listener to respond to the map center and/or zoom change events.
     * 
     * @param listener listens to the map center and/or zoom change events.
     * @see OnMapCenterAndZoomChangeListener
     */
    public void setOnMapCenterAndZoomChangeListener(
            OnMapCenterAndZoomChangeListener listener) {
        tileMapView.setOnMapCenterAndZoomChangeListener(listener);
    }

    /**
     * Adds a listener to respond to the map repaint event.
     * 
     * @param listener listens to the map repaint events.
     * @see OnMapPaintListener
     */
    public void setOnMapPaintListener(OnMapPaintListener listener) {
        tileMapView.setOnMapPaintListener(listener);
    }

    /**
     * Adds a listener to respond to the map resize event.
     * 
     * @param listener listens to the map resize events.
     * @see OnMapResizeListener
     */
    public void setOnMapResizeListener(OnMapResizeListener listener) {
        tileMapView.setOnMapResizeListener(listener);
    }

    /**
     * Adds a listener to respond to layer visibility changes.
     * 
     * @param listener listens to the layer visibility events.
     * @see OnLayerVisibleChangeListener
     */
    public void setOnMapTrafficVisibleChangeListener(
            OnLayerVisibleChangeListener listener) {
        tileMapView.setOnMapTrafficVisibleChangeListener(listener);
    }

    /**
     * Registers a callback to be invoked on pin events in the map.
     * 
     * @param listener listens to the pin events in the map.
     * @see #onPinTouched(int, boolean)
     * @see #setPinDuringDrag(Pin)
     */
    public void setOnPinEventListener(OnPinEventListener listener) {
        tileMapView.setOnPinEventListener(listener);
    }

    /**
     * Registers a touch listener on the map surface.
     *
     * @param listener the touch listener
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // The listener is registered on the map child, not on this group, so this group's own
        // touch listener is never set by this call.
        tileMapView.setOnTouchListener(listener);
    }

    /**
     * Sets a pin at the specified index.
     * 
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean setPin(int index, Pin object, boolean dispatch) {
        return tileMapView.setPin(index, object, dispatch);
    }

    /**
     * Sets the pin displayed while a pin is being dragged.
     *
     * @param pin the pin object to display while dragging.
     * @see #onPinDragEnd(int, Coordinates)
     */
    public void setPinDuringDrag(Pin pin) {
        tileMapView.setPinDuringDrag(pin);
    }

    /**
     * Sets a new image of a pin specified by the pin index.
     * 
     * @param index the index of pin whose image is to be replaced with the new one
     * @param image the new image.
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean setPinImage(int index, PinImage image) {
        return tileMapView.setPinImage(index, image);
    }

    /**
     * Sets the standard image of a pin specified by the pin index.
     * 
     * @param index the index of pin whose standard image is to be replaced
     * with the new one
     * @param standardImage the new standard image.
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean setStandardPinImage(int index, PinImage standardImage) {
        return tileMapView.setStandardPinImage(index, standardImage);
    }

    /**
     * Sets a new zoom level for the map.
     * 
     * @param zoomLevel the new zoom level
     * @param animate true to animate the change, otherwise false.
     * @exception IllegalArgumentException if the zoomLevel is out of range
     */
    public boolean setZoomLevel(int zoomLevel, boolean animate)
            throws IllegalArgumentException {
        return tileMapView.setZoomLevel(zoomLevel, animate);
    }

    /**
     * Shows and hides all pins from the map. 
     * 
     * @param show if <code>true</code> will show all the pins, otherwise will hide.
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean showPinLayer(boolean show) {
        return tileMapView.showPinLayer(show);
    }

    /**
     * Shows a route on the map.
     * 
     * @param from first maneuver list of the route
     * @param to second maneuver list of the route
     * @param point1Popup string to display on the start marker
     * @param point2Popup string to display on the end marker
     * @param fromClick whether the request was triggered by the user
     * @param showWholeRoute whether the whole route should be shown
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean showRouteLayer(ManeuverList from, ManeuverList to,
            String point1Popup, String point2Popup, boolean fromClick,
            boolean showWholeRoute) {
        return tileMapView.showRouteLayer(from, to, point1Popup, point2Popup,
                fromClick, showWholeRoute);
    }

    /**
     * Shows or hides traffic incident information on the map.
     * 
     * @param show if <code>true</code> will show all the traffic incidents,
     * otherwise will hide.
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean showTrafficIncidentsLayer(boolean show) {
        // Only the overridable hook is called, and only when the map child reports success.
        // fromClick is always true, even for a programmatic call, and the hook's return value is
        // ignored.
        boolean returnCode = tileMapView.showTrafficIncidentsLayer(show);
        // Notify about the visibility change
        if (returnCode) {
            onTrafficIncidentsVisibleChange(show, true);
        }
        return returnCode;
    }

    /**
     * Shows or hides the traffic overlay on the map.
     * 
     * @param show if <code>true</code> will show all the traffic, otherwise
     * will hide.
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean showTrafficLayer(boolean show) {
        return tileMapView.showTrafficLayer(show);
    }

    /**
     * Zooms to show all the pins on the screen, if possible.
     * 
     * @return <code>true</code> if zooming was successful, <code>false</code> otherwise.
     */
    public boolean zoomToAllPins() {
        return tileMapView.zoomToAllPins();
    }

    /**
     * Zooms into the viewing portion of the map using a bounding box.
     * 
     * @param bottom bottom left point of the bounding box
     * @param upper upper right point of the bounding box
     * @param animated true to animate the change, otherwise false.
     */
    public void zoomToBoundingBox(Coordinates bottom, Coordinates upper,
            boolean animated) {
        tileMapView.zoomToBoundingBox(bottom, upper, animated);
    }

    /**
     * Zooms into the viewing portion of the map for the specified pin using the
     * preferred zoom level.
     * 
     * @param index pin's index
     * @param preferredZoomLevel zoom level to set on the map
     * @return <code>true</code> if operation is successful, <code>false</code>
     * otherwise.
     */
    public boolean zoomToPin(int index, int preferredZoomLevel) {
        return tileMapView.zoomToPin(index, preferredZoomLevel);
    }


    /**
     * Interface definition for a callback to be invoked when different map layers
     * visibility is changed.
     */
    public interface OnLayerVisibleChangeListener {
        /**
         * Called when the visibility of traffic layer is changed.
         * 
         * @param from originating object for this callback.
         * @param show true if the traffic layer is visible, false otherwise.
         * @param fromClick specifies if this visibility change was a result of user
         *        clicking on buttons.
         * @return <code>true</code> if event is consumed so that other views do not
         *         receive this event, otherwise <code>false</code>.
         */
        boolean onTrafficVisibleChange(MapView from, boolean show, boolean fromClick);

        /**
         * Called when the visibility of traffic incidents layer is changed.
         * 
         * @param from originating object for this callback.
         * @param show true if the traffic incidents layer is visible, false otherwise.
         * @param fromClick specifies if this visibility change was a result of user
         *        clicking on buttons.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onTrafficIncidentsVisibleChange(MapView from, boolean show, boolean fromClick);

        /**
         * Called when the route layer's visibility state is changed.
         * 
         * @param from originating object for this callback.
         * @param show true if the route is displayed, false otherwise.
         * @param fromClick specifies if this operation was initiated by the user by clicking
         *        any of the buttons.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onRouteVisibleChange(MapView from, boolean show, boolean fromClick);
    }
    
    /**
     * Listener form of onMapPaint. Returning true means the paint event is consumed, as with the
     * hook.
     */
    public interface OnMapPaintListener {
        boolean onMapPaint(MapView from, Canvas gc);
    }
   
    /**
     * Listener form of onMapResize. Unlike the hook, it also receives the map scale before and
     * after the change.
     */
    public interface OnMapResizeListener {
        boolean onMapResize(MapView from, int oldMapScale, int newMapScale);
    }
    
    /**
     * Interface definition for callbacks to be invoked on pin events.
     * 
     * @see #cancelPinDrag()
     */
    public interface OnPinEventListener {
        /**
         * Called when the view is being asked for permission to drag the given pin.
         * 
         * @param from originating object for this callback.
         * @param index The index of the pin being dragged
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         * @see #cancelPinDrag()
         */
        boolean onPinDragRequest(MapView from, int index);

        /**
         * Called when the user is dropping a dragged pin.
         * 
         * @param from originating object for this callback.
         * @param x new X position of the drop place
         * @param y new Y position of the drop place
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         * @see #cancelPinDrag()
         */
        boolean onPinDrop(MapView from, int x, int y);
        
        /**
         * Called when a pin drag ends.
         * @param from originating object for this callback.
         * @param index the pin index
         * @param newLocation the new location
         * @return true if event is consumed so that other views do not receive this event,
         *         otherwise false.
         */        
        boolean onPinDragEnd(MapView from, int index, Coordinates newLocation);

        /**
         * Called when a pin has been dropped.
         * @param view originating object for this callback.
         * @param index the pin index
         */        
        void onPinDropped(MapView view, int index);

        /**
         * Called when a pin is touched.
         *
         * @param view originating object for this callback.
         * @param index the pin index for the touched pin
         * @param selected indicates if pin is in selected mode
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onPinTouched(MapView view, int index, boolean selected);

        void onPinSelected(MapView from, int index);
        
        void onPinTrafficBubbleTouched(MapView from, TrafficIncident incident);

        void onPinBubbleDraw(MapView from, Canvas gc, int index, int x, int y);
        
        Rectangle onPinBubbleGetRectangle(MapView from, int index, int x, int y);        
    }

    /**
     * Listener form of onMapCenterAndZoomChange. The old center and zoom are passed in, and the
     * new values are read from the view.
     */
    public interface OnMapCenterAndZoomChangeListener {
        /**
         * Called when a center of the map or map zoom is changed.
         * <p>
         * Call the <code>getMapCenter()</code> or <code>getZoomLevel()</code>
         * methods within this callback method to get the details of the latest
         * center and zoom level.
         * 
         * @param from originating object for this callback.
         * @param oldLat the previous latitude.
         * @param oldLong the previous longitude.
         * @param oldZoomLog the previous zoom.
         * @param mapCenterChanged whether the map center changed.
         * @param mapZoomChanged whether the map zoom changed.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onMapCenterAndZoomChange(MapView from, double oldLat, double oldLong, 
                double oldZoomLog, boolean mapCenterChanged, boolean mapZoomChanged);
    }
    
    /**
     * Interface definition for callbacks to be invoked when key events are
     * dispatched to the map.
     */
    public interface OnKeyEventListener {
        
        /**
         * A directional key has been pressed.
         * 
         * @param keyCode The key code of the event.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
         boolean onKeyDirectionalDown(MapView from, int keyCode);
        
        /**
         * A directional key has been held.
         * 
         * @param keyCode The key code of the event.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
         boolean onKeyDirectionalLongPress(MapView from, int keyCode);
 
         /**
          * A directional key has been released.
          *
          * @param keyCode The key code of the event.
          * @return <code>true</code> if event is consumed so that other views do not receive
          *         this event, otherwise <code>false</code>.
          */
          boolean onKeyDirectionalUp(MapView from, int keyCode);
        /**
         * Called when a key down event has occurred.
         * 
         * @param keyCode The key code of the event.
         * @param event The key event.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onKeyDown(MapView from, int keyCode, KeyEvent event);

        /**
         * Called when a key longpress event has occurred.
         * 
         * @param from originating object for this callback.
         * @param keyCode The key code of the event.
         * @param event The key event.
         */
        boolean onKeyLongPress(MapView from, int keyCode, KeyEvent event);

        /**
         * Called when an already down key event has been repeated. 
         * 
         * @param from originating object for this callback.
         * @param repeatCount The number of times the action was made.
         * @param keyCode The key code of the event.
         * @param event The key event.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onKeyMultiple(MapView from, int repeatCount, int keyCode, KeyEvent event);

        /**
         * Called when a key event is dispatched before the input method. 
         * 
         * @param from originating object for this callback.
         * @param keyCode The key code of the event.
         * @param event The key event.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onKeyPreIme(MapView from, int keyCode, KeyEvent event);

        /**
         * Called when a shortcut key event has occurred. 
         * 
         * @param from originating object for this callback.
         * @param keyCode The key code of the event.
         * @param event The key event.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onKeyShortcut(MapView from, int keyCode, KeyEvent event);

        /**
         * Called when a key up event has occurred.
         * 
         * @param from originating object for this callback.
         * @param keyCode The key code of the key-up event that has to be processed.
         * @return <code>true</code> if event is consumed so that other views do not receive
         *         this event, otherwise <code>false</code>.
         */
        boolean onKeyUp(MapView from, int keyCode, KeyEvent event);       
    }
}

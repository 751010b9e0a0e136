package com.alvatec.map.data;

import nbisdk.ht;
import nbisdk.lo;
import nbisdk.nx;
import nbisdk.ov;
import nbisdk.qs;
import nbisdk.st;

/**
 * This class Maneuver represents maneuver information of a route to follow in a route.
 *
 *
 */
public class Maneuver {
    private ht segment;
    private lo route;
    private ov routeInfo;
    private int maneuverID;

    /**
     * segment, route and routeInfo all come from one qs. maneuverID selects this maneuver within
     * route for the text and icon lookups.
     */
    public Maneuver(int maneuverID, Object qsObject) {
        qs qsObj = (qs) qsObject;
        this.segment = qsObj.kD();
        this.route = qsObj.kE();
        this.routeInfo = qsObj.kF();
        this.maneuverID = maneuverID;
    }

    /**
     * This method is used to get the Route.command() of the maneuver.
     *
     * @return a string, representing Route.command().
     */
    public String getCommand() {
    	return segment.getCommand();
    }

    /**
     * This method is used to get the description text of the maneuver.
     *
     * @param enableSigns passed on to getManeuverText.
     * @return Text associated with the maneuver.
     */
    public String getDescription(boolean enableSigns) {
    	// getManeuverText rebuilds the block on each call, so it is fetched once here and reused
    	// by the loop.
    	FormattedTextBlock ftb = getManeuverText(enableSigns);
        int count = ftb.getFormattedTextCount();
        StringBuffer retBuf = new StringBuffer();

        /*
         * Text flagged as a new line starts on a new line,
         * unless the text is just a single space.
         */
        for (int i = 0; i < count; i++) {
            String text = ftb.getFormattedText(i).getText();
            // For example, "Turn right" followed by "Main St" flagged as a new line gives "Turn
            // right\nMain St". A flagged part that is exactly one space, like
            // FormattedText.NEW_LINE, adds no break.
            if (ftb.getFormattedText(i).isNewLine() &&
                    !text.equals(" ")) {
                retBuf.append("\n");
            }
            retBuf.append(text);
        }

        return retBuf.toString();
    }

    /**
     * This method is used to get the Route.distance() of the maneuver.
     *
     *@return a double value, representing Route.distance().
     */
    public double getDistance() {
        return segment.getDistance();
    }

    /**
     * This method returns the maneuver id.
     *
     * @return The maneuver id as an integer.
     */
    public int getManeuverID() {
        return maneuverID;
    }

    /**
     * This method is used to get the FormattedTextBlock of the Maneuver.
     *
     * @see com.alvatec.map.data.FormattedTextBlock
     * @return FormattedTextBlock.
     */
    public FormattedTextBlock getManeuverText(boolean enableSigns) {
        // The text is recomputed from route on each call, always with true as the second argument.
        nx text = route.a(maneuverID, true, routeInfo,
                           enableSigns);
        return new FormattedTextBlock(text);
    }
    
    /**
     * This method gets the point attribute of the maneuver.
     *
     * @return a coordinates pair (latitude and longitude), representing point.
     */
    public Coordinates getPoint() {
        // Latitude is taken from bA and longitude from bB of gd.
        return new Coordinates(segment.gd().bA, segment.gd().bB);
    }

    /**
     * This method is used to get the primary street of the maneuver.
     *
     * @return The primary street as a string.
     */
    public String getPrimaryStreet() {
        String street;
        // When gn holds, the street comes from the location of route.P(), the same object
        // ManeuverList.getDestination wraps.
        if (segment.gn()) {
            st loc = route.P().y();
            street = loc.getStreet();
            // With no street name, this falls back to city and state, for example "Boston, MA".
            if (street.length() == 0) {
                street = loc.getCity() + ", " + loc.getState();
            }
        } else {
            street = segment.gh().getPrimary();
        }
        return street;
    }

    /**
     * This method is used to get the routing icon of the maneuver.
     *
     * @return The routing icon as a string.
     */
    public String getRoutingIcon() {
        // The icon name is looked up on route for this maneuverID with 1 as the second argument.
        String iconName = route.a(maneuverID,
                                  1, routeInfo);
        // A null or empty icon name becomes "nc".
        if (iconName == null || iconName.length() == 0) {
            iconName = "nc";
        }

        // When gn holds and aM is false for this maneuver, "nc" replaces any icon found above.
        if (segment.gn() && !route.aM(maneuverID)) {
            iconName = "nc";
        }

        return iconName;
    }

    /**
     * This method is used to get the secondary street of the maneuver.
     *
     * @return A string, contains related data.
     */
    public String getSecondaryStreet() {
        return segment.gh().getSecondary();
    }

    /**
     * This method is used to get the Route.time() of the maneuver.
     *
     * @return A double value, representing Route.time().
     */
    public double getTime() {
        // The maneuver time is read from gi.
        return segment.gi();
    }

    /**
     * This method is used to get the Route.totalDelay() of the maneuver.
     *
     * @return A double value, representing Route.totalDelay().
     */
    public double getTrafficDelay() {
        return segment.getTotalDelay();
    }

}

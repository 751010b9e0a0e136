package com.alvatec.map.data;

/**
 * This class BoundingBox represents the bounding box information for a POI.
 * A bounding box is a rectangular boundary of a POI.
 *
 */
public class BoundingBox {
	/**
	 * point1 is described as the top-left and point2 as the bottom-right corner, but nothing here
	 * enforces that order.
	 */
	private Coordinates point1;
	private Coordinates point2;

	/**
	 *	Constructor for class BoundingBox
	 * @param point1 a coordinates pair, top left corner point of POI
	 * @param point2 a coordinates pair, bottom right corner point of POI
	 */
	BoundingBox(Coordinates point1, Coordinates point2) {
		// The constructor is package-private, so only classes in this package, such as
		// ManeuverList, create boxes; the setters are public.
		this.point1 = point1;
		this.point2 = point2;
	}

	/**
	 * Get a coordinates pair, top left corner point of POI.
	 * @return Coordinates pair, represented as a object of Coordinates class
	 */
	public Coordinates getPoint1() {
		return point1;
	}

	/**
	 * Get a coordinates pair, bottom right corner point of POI.
	 * @return Coordinates pair, represented as a object of Coordinates class
	 */
	public Coordinates getPoint2() {
		return point2;
	}

	/**
	 * Set a coordinates pair, top left corner point of POI.
	 * @param point1 Coordinate pair, top left corner point of POI
	 */
	public void setPoint1(Coordinates point1) {
		this.point1 = point1;
	}
	/**
	 * Set a coordinates pair, bottom right corner point of POI.
	 * @param point2 Coordinates pair which represent the bottom right corner point of a POI, represented as a object of Coordinates class
	 */
	public void setPoint2(Coordinates point2) {
		this.point2 = point2;
	}
}

// Stand-in for the geometry engine's Point.
package com.esri.core.geometry;

public class Point extends Geometry {

	public Point() {
	}

	public Point(double x, double y) {
		addVertex(x, y);
	}

	@Override
	public Type getType() {
		return Type.Point;
	}

	/**
	 * An empty point fails here with an IndexOutOfBoundsException, where the library's Point
	 * throws a GeometryException.
	 */
	public double getX() {
		return parts.get(0).get(0)[0];
	}

	public double getY() {
		return parts.get(0).get(0)[1];
	}
}

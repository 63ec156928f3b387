// Stand-in for the geometry engine's MultiPoint.
package com.esri.core.geometry;

public class MultiPoint extends Geometry {

	@Override
	public Type getType() {
		return Type.MultiPoint;
	}

	public void add(double x, double y) {
		addVertex(x, y);
	}
}

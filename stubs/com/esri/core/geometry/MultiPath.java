// Stand-in for the geometry engine's MultiPath: the paths or rings of x/y vertices of a
// Polyline or Polygon.
package com.esri.core.geometry;

public abstract class MultiPath extends Geometry {

	public void startPath(double x, double y) {
		startPart(x, y);
	}

	public void lineTo(double x, double y) {
		addVertex(x, y);
	}

	public int getPathCount() {
		return parts.size();
	}
}

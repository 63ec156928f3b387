// Stand-in for the geometry engine's Polygon: rings of x/y vertices.
package com.esri.core.geometry;

public class Polygon extends MultiPath {

	@Override
	public Type getType() {
		return Type.Polygon;
	}
}

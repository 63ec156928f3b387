// Stand-in for the geometry engine's Polyline: paths of x/y vertices.
package com.esri.core.geometry;

public class Polyline extends MultiPath {

	@Override
	public Type getType() {
		return Type.Polyline;
	}
}

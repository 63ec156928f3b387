// Stand-in for the geometry engine's DatumTransformation: shifts the datum of one geographic
// system to WGS 84 by the parameters of a proj4 towgs84 list (3 or 7 values).
package com.esri.core.geometry;

public final class DatumTransformation {

	private final int inGcs;
	private final double[] toWgs84;

	private DatumTransformation(int inGcs, double[] toWgs84) {
		this.inGcs = inGcs;
		this.toWgs84 = toWgs84.clone();
	}

	/** A transformation that shifts the datum of the geographic system inGcs to WGS 84. */
	public static DatumTransformation create(int inGcs, double[] toWgs84) {
		return new DatumTransformation(inGcs, toWgs84);
	}

	public int getInGcs() {
		return inGcs;
	}

	double[] getToWgs84() {
		return toWgs84.clone();
	}
}

// Stand-in for the geometry engine's DatumTransformation: shifts the datum of one geographic
// system to WGS 84 by the parameters of a proj4 towgs84 list (3 or 7 values).
package com.esri.core.geometry;

public final class DatumTransformation {

	private final int inGcs;
	private final int outGcs;
	private final double[] toWgs84;

	private DatumTransformation(int inGcs, int outGcs, double[] toWgs84) {
		this.inGcs = inGcs;
		this.outGcs = outGcs;
		this.toWgs84 = toWgs84.clone();
	}

	/** A transformation between two geographic systems that shifts the datum of inGcs to WGS 84. */
	public static DatumTransformation create(int inGcs, int outGcs, double[] toWgs84) {
		return new DatumTransformation(inGcs, outGcs, toWgs84);
	}

	public int getInGcs() {
		return inGcs;
	}

	public int getOutGcs() {
		return outGcs;
	}

	double[] getToWgs84() {
		return toWgs84.clone();
	}
}

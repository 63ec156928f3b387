// Stand-in for the geometry engine's WKT export, written by JTS.
package com.esri.core.geometry;

import org.locationtech.jts.io.WKTWriter;

public final class OperatorExportToWkt {

	private static final OperatorExportToWkt instance = new OperatorExportToWkt();

	public static OperatorExportToWkt local() {
		return instance;
	}

	public String execute(int flags, Geometry geometry, ProgressTracker tracker) {
		return new WKTWriter().write(Jts.toJts(geometry));
	}
}

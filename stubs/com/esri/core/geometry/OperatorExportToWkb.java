// Stand-in for the geometry engine's WKB export, written by JTS.
package com.esri.core.geometry;

import java.nio.ByteBuffer;

import org.locationtech.jts.io.WKBWriter;

public final class OperatorExportToWkb {

	private static final OperatorExportToWkb instance = new OperatorExportToWkb();

	public static OperatorExportToWkb local() {
		return instance;
	}

	public ByteBuffer execute(int flags, Geometry geometry, ProgressTracker tracker) {
		return ByteBuffer.wrap(new WKBWriter().write(Jts.toJts(geometry)));
	}
}

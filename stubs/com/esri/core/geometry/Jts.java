// Part of the geometry engine stand-in: converts its geometries to JTS for the WKB and WKT exports.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;

final class Jts {

	private static final GeometryFactory factory = new GeometryFactory();

	private Jts() {
	}

	static org.locationtech.jts.geom.Geometry toJts(Geometry geometry) {
		List<Coordinate[]> parts = new ArrayList<>();
		for (List<double[]> part : geometry.parts) {
			Coordinate[] cs = new Coordinate[part.size()];
			for (int i = 0; i < cs.length; i++)
				cs[i] = new Coordinate(part.get(i)[0], part.get(i)[1]);
			parts.add(cs);
		}
		switch (geometry.getType()) {
			case Point:
				return parts.isEmpty() ? factory.createPoint() : factory.createPoint(parts.get(0)[0]);
			case MultiPoint:
				return factory.createMultiPointFromCoords(parts.isEmpty() ? new Coordinate[0] : parts.get(0));
			case Polyline:
				if (parts.size() == 1)
					return factory.createLineString(parts.get(0));
				return factory.createMultiLineString(parts.stream().map(factory::createLineString)
						.toArray(org.locationtech.jts.geom.LineString[]::new));
			default:
				return polygons(parts);
		}
	}

	/* Clockwise rings are shells, counter-clockwise ones holes of the shell before them. */
	private static org.locationtech.jts.geom.Geometry polygons(List<Coordinate[]> rings) {
		List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<>();
		LinearRing shell = null;
		List<LinearRing> holes = new ArrayList<>();
		for (Coordinate[] ring : rings) {
			if (!ring[0].equals2D(ring[ring.length - 1])) {
				Coordinate[] closed = java.util.Arrays.copyOf(ring, ring.length + 1);
				closed[ring.length] = ring[0];
				ring = closed;
			}
			LinearRing linearRing = factory.createLinearRing(ring);
			if (shell != null && Orientation.isCCW(ring)) {
				holes.add(linearRing);
				continue;
			}
			if (shell != null)
				polygons.add(factory.createPolygon(shell, holes.toArray(new LinearRing[0])));
			shell = linearRing;
			holes.clear();
		}
		if (shell != null)
			polygons.add(factory.createPolygon(shell, holes.toArray(new LinearRing[0])));
		return polygons.size() == 1 ? polygons.get(0)
				: factory.createMultiPolygon(polygons.toArray(new org.locationtech.jts.geom.Polygon[0]));
	}
}

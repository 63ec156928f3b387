// Part of the geometry engine stand-in: converts its geometries to JTS for the WKB and WKT exports.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;

final class Jts {

	private static final GeometryFactory factory = new GeometryFactory();

	private Jts() {
	}

	static org.locationtech.jts.geom.Geometry toJts(Geometry geometry) {
		List<Coordinate[]> parts = new ArrayList<>();
		for (List<double[]> part : geometry.parts)
			parts.add(coordinates(part));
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
				List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<>();
				for (List<List<double[]>> rings : ((Polygon) geometry).polygons()) {
					LinearRing[] linearRings = rings.stream().map(ring -> factory.createLinearRing(coordinates(ring)))
							.toArray(LinearRing[]::new);
					polygons.add(factory.createPolygon(linearRings[0], Arrays.copyOfRange(linearRings, 1, linearRings.length)));
				}
				return polygons.size() == 1 ? polygons.get(0)
						: factory.createMultiPolygon(polygons.toArray(new org.locationtech.jts.geom.Polygon[0]));
		}
	}

	private static Coordinate[] coordinates(List<double[]> part) {
		Coordinate[] cs = new Coordinate[part.size()];
		for (int i = 0; i < cs.length; i++)
			cs[i] = new Coordinate(part.get(i)[0], part.get(i)[1]);
		return cs;
	}
}

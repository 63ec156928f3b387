// Stand-in for the geometry engine's GeoJSON export (a polygon with several outer rings is a
// MultiPolygon). Bits 13 to 17 of the flags hold 17 minus the number of decimals to write; 0
// there means full precision.
package com.esri.core.geometry;

import java.util.List;

public final class OperatorExportToGeoJson {

	private static final OperatorExportToGeoJson instance = new OperatorExportToGeoJson();

	public static OperatorExportToGeoJson local() {
		return instance;
	}

	/**
	 * The sr argument is ignored here, so no crs member is ever written; the library's export
	 * writes one for a given spatial reference unless the skip-CRS flag is set.
	 */
	public String execute(int flags, SpatialReference sr, Geometry geometry) {
		int precision = (flags >> 13) & 0x1f;
		int digits = precision == 0 ? -1 : 17 - precision;
		String type;
		String coordinates;
		switch (geometry.getType()) {
			case Point:
				type = "Point";
				coordinates = OperatorExportToJson.vertex(geometry.parts.get(0).get(0), digits);
				break;
			case MultiPoint:
				type = "MultiPoint";
				coordinates = OperatorExportToJson.part(geometry.parts.get(0), digits);
				break;
			case Polyline:
				boolean single = geometry.parts.size() == 1;
				type = single ? "LineString" : "MultiLineString";
				coordinates = single ? OperatorExportToJson.part(geometry.parts.get(0), digits)
						: OperatorExportToJson.parts(geometry.parts, digits);
				break;
			default:
				List<List<List<double[]>>> polygons = ((Polygon) geometry).polygons();
				if (polygons.size() <= 1) {
					type = "Polygon";
					coordinates = OperatorExportToJson.parts(polygons.isEmpty() ? List.of() : polygons.get(0), digits);
					break;
				}
				type = "MultiPolygon";
				StringBuilder sb = new StringBuilder("[");
				for (List<List<double[]>> rings : polygons)
					sb.append(sb.length() > 1 ? "," : "").append(OperatorExportToJson.parts(rings, digits));
				coordinates = sb.append(']').toString();
		}
		return "{\"type\":\"" + type + "\",\"coordinates\":" + coordinates + "}";
	}
}

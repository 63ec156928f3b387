// Stand-in for the geometry engine's JSON export: x/y, points, paths or rings, and
// spatialReference.wkid, with the coordinates rounded to the decimals in the export properties.
package com.esri.core.geometry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

public final class OperatorExportToJson {

	/** Key of the export properties that holds the number of decimals (0 to 16) to write. */
	public static final String DECIMALS = "decimals";

	private static final OperatorExportToJson instance = new OperatorExportToJson();

	public static OperatorExportToJson local() {
		return instance;
	}

	public String execute(SpatialReference sr, Geometry geometry, Map<String, Object> exportProperties) {
		Object decimals = exportProperties == null ? null : exportProperties.get(DECIMALS);
		int digits = decimals instanceof Integer ? (Integer) decimals : -1;
		StringBuilder sb = new StringBuilder("{");
		switch (geometry.getType()) {
			case Point:
				Point point = (Point) geometry;
				sb.append("\"x\":").append(number(point.getX(), digits)).append(",\"y\":").append(number(point.getY(), digits));
				break;
			case MultiPoint:
				sb.append("\"points\":").append(part(geometry.parts.isEmpty() ? List.of() : geometry.parts.get(0), digits));
				break;
			default:
				boolean paths = geometry.getType() == Geometry.Type.Polyline;
				sb.append(paths ? "\"paths\":" : "\"rings\":").append(parts(paths ? geometry.parts : ((Polygon) geometry).closedRings(), digits));
		}
		if (sr != null)
			sb.append(",\"spatialReference\":{\"wkid\":").append(sr.getID()).append('}');
		return sb.append('}').toString();
	}

	/* A coordinate at the given decimals, or in full when digits is negative. */
	static String number(double value, int digits) {
		BigDecimal d = BigDecimal.valueOf(value);
		if (digits >= 0)
			d = d.setScale(digits, RoundingMode.HALF_UP);
		String s = d.stripTrailingZeros().toPlainString();
		return s.equals("-0") ? "0" : s;
	}

	static String vertex(double[] xy, int digits) {
		return "[" + number(xy[0], digits) + "," + number(xy[1], digits) + "]";
	}

	static String part(List<double[]> part, int digits) {
		StringBuilder sb = new StringBuilder("[");
		for (double[] xy : part)
			sb.append(sb.length() > 1 ? "," : "").append(vertex(xy, digits));
		return sb.append(']').toString();
	}

	static String parts(List<List<double[]>> parts, int digits) {
		StringBuilder sb = new StringBuilder("[");
		for (List<double[]> p : parts)
			sb.append(sb.length() > 1 ? "," : "").append(part(p, digits));
		return sb.append(']').toString();
	}
}

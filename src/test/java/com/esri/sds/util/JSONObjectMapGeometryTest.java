/*
 * Checks how JSONObjectMapGeometry serializes geometry. The JSON and HTML formats give Esri JSON
 * with the spatial reference, and any other format gives GeoJSON without it. An optional decimals
 * property rounds the coordinates. The write helper builds each writer with WGS84 and calls
 * toJSONString, so the cases differ only in geometry, format and precision.
 */
package com.esri.sds.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.core.geometry.OperatorExportToJson;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONObjectMapGeometryTest {

	private static final SpatialReference WGS84 = SpatialReference.create(4326);

	private static String write(Object geometry, ResponseFormat format, Integer decimals) {
		// A null precision passes no properties at all, and the tests below expect that to print
		// coordinates in full, the same as 17 decimals.
		Map<String, Object> properties = decimals == null ? null : Map.of(OperatorExportToJson.DECIMALS, decimals);
		return new JSONObjectMapGeometry((com.esri.core.geometry.Geometry) geometry, WGS84, properties, format).toJSONString();
	}

	@Test
	void writesJsonForJsonAndHtmlAndGeoJsonOtherwise() {
		Polygon polygon = new Polygon();
		polygon.startPath(0, 0);
		polygon.lineTo(0, 1.23456);
		polygon.lineTo(1, 1);
		polygon.lineTo(0, 0);
		String json = "{\"rings\":[[[0,0],[0,1.23],[1,1],[0,0]]],\"spatialReference\":{\"wkid\":4326}}";
		assertEquals(json, write(polygon, ResponseFormat.JSON, 2));
		assertEquals(json, write(polygon, ResponseFormat.HTML, 2));
		assertEquals("{\"type\":\"Polygon\",\"coordinates\":[[[0,0],[0,1.23],[1,1],[0,0]]]}",
				write(polygon, ResponseFormat.GEOJSON, 2));
	}

	@Test
	void writesEachOuterRingAsAPolygonAndClosesOpenRings() {
		Polygon polygon = new Polygon();
		polygon.startPath(0, 0); // clockwise, left open
		polygon.lineTo(0, 4);
		polygon.lineTo(4, 4);
		polygon.lineTo(4, 0);
		polygon.startPath(1, 1); // counter-clockwise: a hole of the ring before it
		polygon.lineTo(2, 1);
		polygon.lineTo(2, 2);
		polygon.lineTo(1, 1);
		polygon.startPath(5, 0); // clockwise: a second outer ring
		polygon.lineTo(5, 1);
		polygon.lineTo(6, 0);
		polygon.lineTo(5, 0);
		String first = "[[0,0],[0,4],[4,4],[4,0],[0,0]],[[1,1],[2,1],[2,2],[1,1]]";
		String second = "[[5,0],[5,1],[6,0],[5,0]]";
		assertEquals("{\"type\":\"MultiPolygon\",\"coordinates\":[[" + first + "],[" + second + "]]}",
				write(polygon, ResponseFormat.GEOJSON, null));
		// Esri JSON keeps the three rings in one flat list, while GeoJSON above puts the hole
		// inside the first polygon. Both repeat (0,0) at the end of the first ring, which was left
		// open.
		assertEquals("{\"rings\":[" + first + "," + second + "],\"spatialReference\":{\"wkid\":4326}}",
				write(polygon, ResponseFormat.JSON, null));
	}

	@Test
	void mapsEachPrecisionToGeoJsonFlags() {
		Point point = new Point(12.3456789012345678, -0.5);
		// With zero decimals, -0.5 prints as -1, so a half is rounded away from zero, and
		// 12.3456789... prints as 12.
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12,-1]}", write(point, ResponseFormat.GEOJSON, 0));
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12.3,-0.5]}", write(point, ResponseFormat.GEOJSON, 1));
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12.34568,-0.5]}", write(point, ResponseFormat.GEOJSON, 5));
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12.3456789012346,-0.5]}", write(point, ResponseFormat.GEOJSON, 13));
		// A value below 1 shows the upper limit: 16 decimals still rounds the last digit, while 17
		// decimals prints exactly what no precision prints.
		Point small = new Point(0.012345678901234567, 0);
		assertEquals("{\"type\":\"Point\",\"coordinates\":[0.0123456789012346,0]}", write(small, ResponseFormat.GEOJSON, 16));
		String full = "{\"type\":\"Point\",\"coordinates\":[0.012345678901234567,0]}";
		assertEquals(full, write(small, ResponseFormat.GEOJSON, 17));
		assertEquals(full, write(small, ResponseFormat.GEOJSON, null));
	}
}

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
	void mapsEachPrecisionToGeoJsonFlags() {
		Point point = new Point(12.3456789012345678, -0.5);
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12,-1]}", write(point, ResponseFormat.GEOJSON, 0));
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12.3,-0.5]}", write(point, ResponseFormat.GEOJSON, 1));
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12.34568,-0.5]}", write(point, ResponseFormat.GEOJSON, 5));
		assertEquals("{\"type\":\"Point\",\"coordinates\":[12.3456789012346,-0.5]}", write(point, ResponseFormat.GEOJSON, 13));
		Point small = new Point(0.012345678901234567, 0);
		assertEquals("{\"type\":\"Point\",\"coordinates\":[0.0123456789012346,0]}", write(small, ResponseFormat.GEOJSON, 16));
		String full = "{\"type\":\"Point\",\"coordinates\":[0.012345678901234567,0]}";
		assertEquals(full, write(small, ResponseFormat.GEOJSON, 17));
		assertEquals(full, write(small, ResponseFormat.GEOJSON, null));
	}
}

package com.esri.sds.featurereader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.core.geometry.DatumTransformation;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.OperatorProject;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.sds.SpatialDialect;
import com.esri.sds.util.JavaSDSException;
import com.esri.sds.util.OGCGeometryType;
import com.esri.sds.util.SDSErrorCodes;
import com.esri.sds.util.Util;

import java.nio.file.Path;
import java.sql.Types;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class ShapefileFeatureReaderTest {

	private static final Path POINTS = Path.of("src/test/resources/shapefiles/points.shp");
	private static final Path POLYGONS = Path.of("src/test/resources/shapefiles/polygons.shp");

	@Test
	void readsNamesConvertedAttributesGeometryAndExtent() throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POINTS, null, null);
		assertEquals(4326, reader.getInputSpatialReference().getID());
		assertEquals(Set.of("name", "count", "ratio", "day"), Set.copyOf(reader.getAttributeNames()));

		assertTrue(reader.next(true));
		assertEquals("Alpha", reader.getAttribute("label", Types.VARCHAR, Map.of("label", "name")));
		assertEquals(7, reader.getAttribute("count", Types.INTEGER, null));
		assertEquals((short) 7, reader.getAttribute("count", Types.SMALLINT, null));
		assertEquals("7", reader.getAttribute("count", Types.VARCHAR, null));
		assertEquals(1.5, reader.getAttribute("ratio", Types.DOUBLE, null));
		assertEquals(1709596800000L, reader.getAttribute("day", Types.TIMESTAMP, null));
		assertEquals(OGCGeometryType.POINT, reader.getGeometryType());
		Point point = (Point) reader.getGeometry();
		assertEquals(10, point.getX());
		assertEquals(20, point.getY());

		assertTrue(reader.next(true));
		assertEquals(40000L, reader.getAttribute("count", Types.BIGINT, null));
		assertTrue(reader.next(false));
		assertNull(reader.getAttribute("ratio", Types.DOUBLE, null));
		assertNull(reader.getAttribute("day", Types.TIMESTAMP, null));
		assertFalse(reader.next(true));
		reader.close();

		Envelope extent = reader.getExtentOfReadFeatures();
		assertEquals(-5.5, extent.getXMin());
		assertEquals(20, extent.getYMin());
		assertEquals(10, extent.getXMax());
		assertEquals(40, extent.getYMax());
	}

	@Test
	void readsPolygonsWithTheirHoles() throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POLYGONS, null, null);
		assertTrue(reader.next(true));
		assertEquals(OGCGeometryType.MULTIPOLYGON, reader.getGeometryType());
		assertEquals(2, ((Polygon) reader.getGeometry()).getPathCount());
		assertTrue(reader.next(true));
		assertFalse(reader.next(true));
		Envelope extent = reader.getExtentOfReadFeatures();
		assertEquals(0, extent.getXMin());
		assertEquals(30, extent.getXMax());
		assertEquals(10, extent.getYMax());
	}

	@Test
	void projectsToTheOutputSpatialReference() throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POINTS, SpatialReference.create(3857), null);
		assertTrue(reader.next(true));
		Point point = (Point) reader.getGeometry();
		assertEquals(1113194.9079, point.getX(), 1e-3);
		assertEquals(2273030.9269, point.getY(), 1e-3);
		assertEquals(1113194.9079, reader.getExtentOfReadFeatures().getXMax(), 1e-3);
	}

	@Test
	void appliesTheDatumTransformationBetweenTheTwoSystems() throws Exception {
		JSONArray transformations = new JSONArray("[{\"inGcs\":4230,\"outGcs\":4326,\"toWgs84\":[-87,-98,-121]},"
				+ "{\"inGcs\":4267,\"outGcs\":4326,\"toWgs84\":[-8,160,176]}]");
		DatumTransformation picked = Util.getDatumTransformation(transformations, 4326, 4267);
		assertEquals(4267, picked.getInGcs());
		assertNull(Util.getDatumTransformation(transformations, 4326, 4326));
		assertNull(Util.getDatumTransformation(transformations, 4326, 4269));

		SpatialReference nad27 = SpatialReference.create(4267);
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POINTS, nad27, transformations);
		assertTrue(reader.next(true));
		Point shifted = (Point) reader.getGeometry();
		Point expected = (Point) OperatorProject.local().execute(new Point(10, 20),
				SpatialDialect.getProjectionTransformation(SpatialReference.create(4326), nad27, picked), null);
		assertEquals(expected.getX(), shifted.getX(), 1e-12);
		assertEquals(expected.getY(), shifted.getY(), 1e-12);
		// the NAD27 shift of (-8, 160, 176) m moves the point by a few seconds of arc
		assertNotEquals(10, shifted.getX(), 1e-5);
		assertEquals(10, shifted.getX(), 1e-2);
	}

	@Test
	void reportsAConversionErrorNamingTheField() throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POINTS, null, null);
		reader.next(true);
		JavaSDSException text = assertThrows(JavaSDSException.class, () -> reader.getAttribute("name", Types.INTEGER, null));
		assertEquals(SDSErrorCodes.DATA_CONVERSION_ERROR.getCode(), text.getErrorCode());
		assertEquals("The value of field name cannot be converted to the requested type.", text.getMessage());
		reader.next(true);
		JavaSDSException range = assertThrows(JavaSDSException.class, () -> reader.getAttribute("count", Types.SMALLINT, null));
		assertEquals(SDSErrorCodes.DATA_CONVERSION_ERROR.getCode(), range.getErrorCode());
	}
}

/*
 * Tests ShapefileFeatureReader against fixture shapefiles: attribute names and converted values,
 * geometry and its OGC type, the extent gathered by next, projection to an output spatial
 * reference, matching a .prj's WKT to a wkid, choosing and applying a datum transformation, and
 * the error raised when a value cannot convert. Each test opens its own reader, calls next before
 * reading a feature, and reads the extent after the last feature.
 */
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

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapefileFeatureReaderTest {

	private static final Path POINTS = Path.of("src/test/resources/shapefiles/points.shp");
	private static final Path POLYGONS = Path.of("src/test/resources/shapefiles/polygons.shp");
	private static final Path LONG_ISLAND = Path.of("src/test/resources/shapefiles/long_island.shp");
	/**
	 * WKT template of a geographic system; the four placeholders take the system name, datum name,
	 * spheroid name and its semi-major axis with inverse flattening.
	 */
	private static final String GCS = "GEOGCS[\"GCS_%s\",DATUM[\"D_%s\",SPHEROID[\"%s\",%s]],PRIMEM[\"Greenwich\",0.0],"
			+ "UNIT[\"Degree\",0.0174532925199433]]";

	@Test
	void readsNamesConvertedAttributesGeometryAndExtent() throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POINTS, null, null);
		assertEquals(4326, reader.getInputSpatialReference().getID());
		// Compared as sets so the test does not depend on field order.
		assertEquals(Set.of("name", "count", "ratio", "day"), Set.copyOf(reader.getAttributeNames()));

		assertTrue(reader.next(true));
		// The field name map turns the requested label into the file's name field.
		assertEquals("Alpha", reader.getAttribute("label", Types.VARCHAR, Map.of("label", "name")));
		// The same count field reads as Integer, Short or String by the requested type.
		assertEquals(7, reader.getAttribute("count", Types.INTEGER, null));
		assertEquals((short) 7, reader.getAttribute("count", Types.SMALLINT, null));
		assertEquals("7", reader.getAttribute("count", Types.VARCHAR, null));
		assertEquals(1.5, reader.getAttribute("ratio", Types.DOUBLE, null));
		// TIMESTAMP values come back as epoch milliseconds in a long.
		assertEquals(1709596800000L, reader.getAttribute("day", Types.TIMESTAMP, null));
		assertEquals(OGCGeometryType.POINT, reader.getGeometryType());
		Point point = (Point) reader.getGeometry();
		assertEquals(10, point.getX());
		assertEquals(20, point.getY());

		assertTrue(reader.next(true));
		assertEquals(40000L, reader.getAttribute("count", Types.BIGINT, null));
		// next(false) leaves the third point out of the extent, so the extent below comes from the
		// first two points only; that third point has empty ratio and day, which read as null.
		assertTrue(reader.next(false));
		assertNull(reader.getAttribute("ratio", Types.DOUBLE, null));
		assertNull(reader.getAttribute("day", Types.TIMESTAMP, null));
		// next returns false once the features run out.
		assertFalse(reader.next(true));
		reader.close();

		// The extent stays readable after close.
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
		// One polygon holds an outer ring and a hole, so two paths.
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
		// Longitude 10 on the Web Mercator sphere of radius 6378137 is 6378137 x 10 x pi / 180 =
		// 1113194.9079 m.
		assertEquals(1113194.9079, point.getX(), 1e-3);
		assertEquals(2273030.9269, point.getY(), 1e-3);
		// The extent is built from projected geometries, so it is in meters too.
		assertEquals(1113194.9079, reader.getExtentOfReadFeatures().getXMax(), 1e-3);
	}

	@Test
	void opensAProjectedPrjAndProjectsFromIt() throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(LONG_ISLAND, SpatialReference.create(4326), null);
		// The file's .prj names a projected system, identified as wkid 2263, and points are
		// projected from it to degrees.
		assertEquals(2263, reader.getInputSpatialReference().getID());
		assertTrue(reader.next(true));
		Point point = (Point) reader.getGeometry();
		assertEquals(-74, point.getX(), 1e-9);
		assertEquals(40.715630, point.getY(), 1e-6);
		assertTrue(reader.next(true));
		assertEquals("none", reader.getAttribute("name", Types.VARCHAR, null));
		// The second feature has no shape; reading goes on and getGeometry returns null.
		assertNull(reader.getGeometry());
		assertFalse(reader.next(true));
	}

	@Test
	void identifiesTheProjectedSystemOfEachPrj(@TempDir Path dir) throws Exception {
		String wgs84 = String.format(GCS, "WGS_1984", "WGS_1984", "WGS_1984", "6378137.0,298.257223563");
		String etrs89 = String.format(GCS, "ETRS_1989", "ETRS_1989", "GRS_1980", "6378137.0,298.257222101");
		// Transverse Mercator template whose one placeholder is the central meridian.
		String utm33 = "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
				+ "PARAMETER[\"Central_Meridian\",%s],PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
		// Maps each expected wkid to its WKT; key 0 marks a zone 33N WKT with central meridian
		// 15.5 instead of 15, which matches no known system.
		Map<Integer, String> prjs = Map.of(
				32633, "PROJCS[\"WGS_1984_UTM_Zone_33N\"," + wgs84 + "," + String.format(utm33, "15.0"),
				25833, "PROJCS[\"ETRS_1989_UTM_Zone_33N\"," + etrs89 + "," + String.format(utm33, "15.0"),
				27700, "PROJCS[\"British_National_Grid\"," + String.format(GCS, "OSGB_1936", "OSGB_1936", "Airy_1830", "6377563.396,299.3249646")
						+ ",PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",400000.0],PARAMETER[\"False_Northing\",-100000.0],"
						+ "PARAMETER[\"Central_Meridian\",-2.0],PARAMETER[\"Scale_Factor\",0.9996012717],PARAMETER[\"Latitude_Of_Origin\",49.0],UNIT[\"Meter\",1.0]]",
				2154, "PROJCS[\"RGF_1993_Lambert_93\"," + String.format(GCS, "RGF_1993", "RGF_1993", "GRS_1980", "6378137.0,298.257222101")
						+ ",PROJECTION[\"Lambert_Conformal_Conic\"],PARAMETER[\"False_Easting\",700000.0],PARAMETER[\"False_Northing\",6600000.0],"
						+ "PARAMETER[\"Central_Meridian\",3.0],PARAMETER[\"Standard_Parallel_1\",49.0],PARAMETER[\"Standard_Parallel_2\",44.0],"
						+ "PARAMETER[\"Latitude_Of_Origin\",46.5],UNIT[\"Meter\",1.0]]",
				3035, "PROJCS[\"ETRS_1989_LAEA\"," + etrs89 + ",PROJECTION[\"Lambert_Azimuthal_Equal_Area\"],PARAMETER[\"False_Easting\",4321000.0],"
						+ "PARAMETER[\"False_Northing\",3210000.0],PARAMETER[\"Central_Meridian\",10.0],PARAMETER[\"Latitude_Of_Origin\",52.0],UNIT[\"Meter\",1.0]]",
				28992, "PROJCS[\"RD_New\"," + String.format(GCS, "Amersfoort", "Amersfoort", "Bessel_1841", "6377397.155,299.1528128")
						+ ",PROJECTION[\"Double_Stereographic\"],PARAMETER[\"False_Easting\",155000.0],PARAMETER[\"False_Northing\",463000.0],"
						+ "PARAMETER[\"Central_Meridian\",5.38763888888889],PARAMETER[\"Scale_Factor\",0.9999079],"
						+ "PARAMETER[\"Latitude_Of_Origin\",52.1561605555556],UNIT[\"Meter\",1.0]]",
				3857, "PROJCS[\"WGS_1984_Web_Mercator_Auxiliary_Sphere\"," + wgs84 + ",PROJECTION[\"Mercator_Auxiliary_Sphere\"],"
						+ "PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",0.0],"
						+ "PARAMETER[\"Standard_Parallel_1\",0.0],PARAMETER[\"Auxiliary_Sphere_Type\",0.0],UNIT[\"Meter\",1.0]]",
				0, "PROJCS[\"WGS_1984_UTM_Zone_33N\"," + wgs84 + "," + String.format(utm33, "15.5"));
		// Copies the geometry, index and attribute files once so each case only rewrites copy.prj
		// beside them.
		for (String extension : new String[] { ".shp", ".shx", ".dbf" })
			Files.copy(Path.of("src/test/resources/shapefiles/long_island" + extension), dir.resolve("copy" + extension));
		for (Map.Entry<Integer, String> prj : prjs.entrySet()) {
			Files.writeString(dir.resolve("copy.prj"), prj.getValue());
			if (prj.getKey() == 0) {
				// An unmatched WKT makes the constructor throw IllegalArgumentException whose
				// message quotes the WKT.
				Exception unknown = assertThrows(IllegalArgumentException.class,
						() -> new ShapefileFeatureReader(dir.resolve("copy.shp"), null, null));
				assertTrue(unknown.getMessage().contains(prj.getValue()));
			} else {
				assertEquals(prj.getKey(), new ShapefileFeatureReader(dir.resolve("copy.shp"), null, null).getInputSpatialReference().getID());
			}
		}
	}

	@Test
	void appliesTheDatumTransformationBetweenTheTwoSystems() throws Exception {
		JSONArray transformations = new JSONArray("[{\"inGcs\":4230,\"outGcs\":4326,\"toWgs84\":[-87,-98,-121]},"
				+ "{\"inGcs\":4267,\"outGcs\":4326,\"toWgs84\":[-8,160,176]}]");
		// The list holds 4267 to 4326, and the request in the opposite direction still matches it;
		// the result keeps the entry's own inGcs 4267.
		DatumTransformation picked = Util.getDatumTransformation(transformations, 4326, 4267);
		assertEquals(4267, picked.getInGcs());
		// Equal systems need no shift and 4269 has no entry, so both give null.
		assertNull(Util.getDatumTransformation(transformations, 4326, 4326));
		assertNull(Util.getDatumTransformation(transformations, 4326, 4269));

		SpatialReference nad27 = SpatialReference.create(4267);
		// The reader projects from the file's 4326 to NAD27 with the whole list, so it must pick
		// the same entry to match the point below.
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POINTS, nad27, transformations);
		assertTrue(reader.next(true));
		Point shifted = (Point) reader.getGeometry();
		// The expected point projects (10 20) through the transformation chosen above; the reader
		// must match it to 1e-12.
		Point expected = (Point) OperatorProject.local().execute(new Point(10, 20),
				SpatialDialect.getProjectionTransformation(SpatialReference.create(4326), nad27, picked), null);
		assertEquals(expected.getX(), shifted.getX(), 1e-12);
		assertEquals(expected.getY(), shifted.getY(), 1e-12);
		// the NAD27 shift of (-8, 160, 176) m moves the point by a few seconds of arc
		assertNotEquals(10, shifted.getX(), 1e-5);
		// The shift moves longitude by more than 1e-5 but less than 1e-2 degrees.
		assertEquals(10, shifted.getX(), 1e-2);
	}

	@Test
	void reportsAConversionErrorNamingTheField() throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(POINTS, null, null);
		reader.next(true);
		// The text Alpha cannot become an integer, and the reader reports it as JavaSDSException
		// with DATA_CONVERSION_ERROR and the field's name.
		JavaSDSException text = assertThrows(JavaSDSException.class, () -> reader.getAttribute("name", Types.INTEGER, null));
		assertEquals(SDSErrorCodes.DATA_CONVERSION_ERROR.getCode(), text.getErrorCode());
		assertEquals("The value of field name cannot be converted to the requested type.", text.getMessage());
		reader.next(true);
		// 40000 in the second feature overflows SMALLINT and gets the same code.
		JavaSDSException range = assertThrows(JavaSDSException.class, () -> reader.getAttribute("count", Types.SMALLINT, null));
		assertEquals(SDSErrorCodes.DATA_CONVERSION_ERROR.getCode(), range.getErrorCode());
	}
}

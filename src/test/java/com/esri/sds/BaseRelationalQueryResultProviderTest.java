/*
 * Integration tests that run BaseRelationalQueryResultProvider against a live database table of
 * five points. The shared connection is opened and the table rebuilt once before all tests and
 * closed after them, and each test builds a fresh provider over it. The tests check statistics
 * under every normalization, value frequencies, unique value pairs, per-cell sums over each level
 * of detail, the combined where clause, spatial filtering, statement closing and how failures
 * become RendererException codes.
 */
package com.esri.sds;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.common.renderer.RendererErrorCode;
import com.esri.common.renderer.RendererException;
import com.esri.common.renderer.data.ClassFreqRecord;
import com.esri.common.renderer.data.ClassUniqueValRecord;
import com.esri.common.renderer.data.ClassificationStatistics;
import com.esri.common.renderer.esriClassificationType;
import com.esri.common.renderer.esriNormalizationType;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Polygon;
import com.esri.sds.util.JavaSDSException;
import com.esri.sds.util.SDSErrorCodes;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs against the MariaDB database named by the system property sds.jdbc.url. */
class BaseRelationalQueryResultProviderTest {

	private static final String TABLE = "sds_test_points";
	/**
	 * Each field's sqlType decides the Java type of the values read back; the unique-values test
	 * checks String for cat and Integer for rating.
	 */
	private static final JSONObject FIELD_INFOS = new JSONObject()
			.put("cat", new JSONObject().put("sqlType", Types.VARCHAR))
			.put("rating", new JSONObject().put("sqlType", Types.INTEGER));
	/**
	 * Entries are picked by position: keys 0 to 3 of a request name geohash, square, flat and
	 * pointy hexagons, and key 4 names triangle, which the provider rejects as unknown.
	 */
	private static final JSONArray LOD_INFOS = new JSONArray(
			"[{\"lodType\":\"geohash\",\"levels\":{\"minLevel\":1,\"maxLevel\":2}},"
			+ "{\"lodType\":\"square\",\"levels\":{\"minLevel\":1,\"maxLevel\":2},\"spatialReference\":{\"wkid\":4326}},"
			+ "{\"lodType\":\"flatHexagon\",\"levels\":{\"minLevel\":4,\"maxLevel\":4},\"spatialReference\":{\"wkid\":4326}},"
			+ "{\"lodType\":\"pointyHexagon\",\"levels\":{\"minLevel\":4,\"maxLevel\":4},\"spatialReference\":{\"wkid\":4326}},"
			+ "{\"lodType\":\"triangle\",\"levels\":{\"minLevel\":1,\"maxLevel\":1}}]");

	private static Connection connection;

	@BeforeAll
	static void createTable() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("sds.jdbc.url",
				"jdbc:mariadb://localhost:3306/sds?user=sds&password=sds"));
		try (Statement statement = connection.createStatement()) {
			// Dropping first lets a rerun start from the same five rows.
			statement.execute("DROP TABLE IF EXISTS " + TABLE);
			statement.execute("CREATE TABLE " + TABLE + " (name VARCHAR(8), cat VARCHAR(8), rating INT, pop DOUBLE,"
					+ " area DOUBLE, created_by VARCHAR(16), shape POINT NOT NULL)");
			// Row c has area 0, row d a NULL area and row e no creator; the normalization and
			// filter tests rely on these gaps.
			statement.execute("INSERT INTO " + TABLE + " VALUES"
					+ " ('a', 'x', 1, 10, 2, 'ann', ST_GeomFromText('POINT(10 10)', 4326)),"
					+ " ('b', 'x', 2, 20, 4, 'bob', ST_GeomFromText('POINT(21 1)', 4326)),"
					+ " ('c', 'y', 2, 30, 0, 'ann', ST_GeomFromText('POINT(100 50)', 4326)),"
					+ " ('d', 'y', 3, 40, NULL, 'bob', ST_GeomFromText('POINT(-100 -50)', 4326)),"
					+ " ('e', 'x', 1, 100, 10, NULL, ST_GeomFromText('POINT(-101 -51)', 4326))");
		}
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
	}

	private static BaseRelationalQueryResultProvider provider(String table, String where, String layerWhere, String queryDefinition,
			String user, String creator, String spatialRel, Geometry geometry) {
		return new BaseRelationalQueryResultProvider(connection, "test", table, FIELD_INFOS, where, layerWhere, queryDefinition,
				user, creator, spatialRel, geometry, Map.of("dbSrid", 4326), LOD_INFOS);
	}

	private static BaseRelationalQueryResultProvider provider() {
		return provider(TABLE, null, null, null, null, null, null, null);
	}

	private static void assertStatistics(double[] expected, ClassificationStatistics s) {
		double[] actual = { s.getMax(), s.getMin(), s.getMean(), s.getStandardDeviation(), s.getSum() };
		// Compared as max, min, mean, standard deviation and sum within 1e-4, printing the actual
		// values on failure.
		assertArrayEquals(expected, actual, 1e-4, Arrays.toString(actual));
	}

	private static ClassificationStatistics statistics(BaseRelationalQueryResultProvider provider, esriNormalizationType type)
			throws RendererException {
		return provider.classificationStatistics(esriClassificationType.esriClassifyNaturalBreaks, type, "area", "pop");
	}

	@Test
	void statisticsUnderEachNormalization() throws Exception {
		// pop 10, 20, 30, 40, 100; area 2, 4, 0, NULL, 10
		assertStatistics(new double[] { 100, 10, 40, Math.sqrt(1000), 200 },
				statistics(provider(), esriNormalizationType.esriNormalizeByNothing));
		// log10 of 10 and of 100 are exactly 1 and 2, which are the min and max.
		double logSum = 1 + Math.log10(20) + Math.log10(30) + Math.log10(40) + 2;
		double logMean = logSum / 5;
		double logVariance = (Math.pow(1 - logMean, 2) + Math.pow(Math.log10(20) - logMean, 2) + Math.pow(Math.log10(30) - logMean, 2)
				+ Math.pow(Math.log10(40) - logMean, 2) + Math.pow(2 - logMean, 2)) / 5;
		assertStatistics(new double[] { 2, 1, logMean, Math.sqrt(logVariance), logSum },
				statistics(provider(), esriNormalizationType.esriNormalizeByLog));
		// 5, 5 and 10: the rows with a zero or null area are left out
		assertStatistics(new double[] { 10, 5, 20.0 / 3, Math.sqrt(50.0 / 9), 20 },
				statistics(provider(), esriNormalizationType.esriNormalizeByField));
		// Each pop as a percent of the total 200 is 5, 10, 15, 20 and 50, summing to 100; halving
		// every value halves the deviation to sqrt(1000)/2.
		assertStatistics(new double[] { 50, 5, 20, Math.sqrt(1000) / 2, 100 },
				statistics(provider(), esriNormalizationType.esriNormalizeByPercentOfTotal));
	}

	private static List<String> frequencies(esriNormalizationType type) throws RendererException {
		// Each record becomes value:frequency:proportion, sorted so the comparison does not depend
		// on the order records come back in.
		return provider().classificationFrequency(type, "area", "rating").stream()
				.map(r -> String.format("%.4f:%d:%.2f", r.getValue(), r.getFrequency(), r.getProportion())).sorted().toList();
	}

	@Test
	void frequencyOfEachValue() throws Exception {
		// rating 1, 2, 2, 3, 1
		assertEquals(List.of("1.0000:2:NaN", "2.0000:2:NaN", "3.0000:1:NaN"), frequencies(esriNormalizationType.esriNormalizeByNothing));
		// log10 of ratings 1, 2 and 3 gives 0, 0.3010 and 0.4771, keeping the counts 2, 2 and 1.
		assertEquals(List.of("0.0000:2:NaN", "0.3010:2:NaN", "0.4771:1:NaN"), frequencies(esriNormalizationType.esriNormalizeByLog));
		// rating over area gives 0.5 for a and b and 0.1 for e; c with area 0 and d with a NULL
		// area drop out.
		assertEquals(List.of("0.1000:1:NaN", "0.5000:2:NaN"), frequencies(esriNormalizationType.esriNormalizeByField));
		// Ratings total 9, so 1, 2 and 3 are 11.11, 22.22 and 33.33 percent, and each row comes
		// back as its own record of frequency 1 rather than grouped.
		assertEquals(List.of("1.0000:1:11.11", "1.0000:1:11.11", "2.0000:1:22.22", "2.0000:1:22.22", "3.0000:1:33.33"),
				frequencies(esriNormalizationType.esriNormalizeByPercentOfTotal));
	}

	@Test
	void uniqueValuesOfTwoFieldsOfDifferentTypes() throws Exception {
		List<ClassUniqueValRecord> records = provider().classificationUniqueValues(new String[] { "cat", "rating" });
		// Rows a and e share (x, 1); the list is compared as is, so records must arrive ordered by
		// cat, then rating.
		assertEquals(List.of("x 1 2", "x 2 1", "y 2 1", "y 3 1"), records.stream()
				.map(r -> r.getValues()[0] + " " + r.getValues()[1] + " " + r.getFrequency()).toList());
		assertInstanceOf(String.class, records.get(0).getValues()[0]);
		assertInstanceOf(Integer.class, records.get(0).getValues()[1]);
	}

	@Test
	void minAndMaxOverTheCellsOfEachLevel() throws Exception {
		JSONObject sum = new JSONObject().put("statisticType", "sum").put("onStatisticField", "pop");
		// One list per requested key, each holding min and max of the summed pop over the cells of
		// every level from minLevel to maxLevel.
		JSONArray values = provider().classificationUnclassedLODValues(
				new JSONObject().put("0", sum).put("1", sum).put("2", sum).put("3", sum));
		// At geohash level 1 cells span 45 degrees, so (10 10) and (21 1) share a cell worth 30
		// and the two southwestern points make 140; at level 2 rows of 5.625 degrees split -50
		// from -51, leaving 10 and 100 as extremes. The replace drops .0 so doubles compare as
		// integers.
		assertEquals("[[{\"min\":30,\"max\":140},{\"min\":10,\"max\":100}]," // geohash 8 x 4, then 32 x 32 cells
				+ "[{\"min\":60,\"max\":140},{\"min\":30,\"max\":140}]," // squares of 180 and 90 degrees
				+ "[{\"min\":30,\"max\":140}]," // flat-topped: (21 1) lies within 22.5 of the origin's hexagon
				+ "[{\"min\":10,\"max\":140}]]", // pointy-topped: (21 1) lies beyond its flank at 19.49
				values.toString().replace(".0", ""));
	}

	@Test
	void closesTheStatementOfEachLevel() throws Exception {
		List<PreparedStatement> prepared = new ArrayList<>();
		// The proxy forwards every call to the shared connection and records each
		// PreparedStatement it hands out.
		Connection tracking = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					Object result = method.invoke(connection, args);
					if (result instanceof PreparedStatement statement)
						prepared.add(statement);
					return result;
				});
		JSONObject sum = new JSONObject().put("statisticType", "sum").put("onStatisticField", "pop");
		new BaseRelationalQueryResultProvider(tracking, "test", TABLE, FIELD_INFOS, null, null, null, null, null, null, null,
				Map.of("dbSrid", 4326), LOD_INFOS).classificationUnclassedLODValues(new JSONObject().put("0", sum).put("1", sum));
		// Two level-of-detail entries of two levels each should prepare one statement per level,
		// four in all, and close every one.
		assertEquals(4, prepared.size());
		for (PreparedStatement statement : prepared)
			assertTrue(statement.isClosed());
	}

	@Test
	void whereClauseKeepsEachPartApart() throws Exception {
		// rating 1 or 3: a, d, e; pop < 100: a, d; cat x: a; created by ann: a
		BaseRelationalQueryResultProvider provider = provider(TABLE, "pop < 100", "cat = 'x'", "rating = 1 OR rating = 3",
				"ann", "created_by", null, null);
		assertEquals(10, statistics(provider, esriNormalizationType.esriNormalizeByNothing).getSum());
		assertEquals(List.of("x 1 1"), provider.classificationUniqueValues(new String[] { "cat", "rating" }).stream()
				.map(r -> r.getValues()[0] + " " + r.getValues()[1] + " " + r.getFrequency()).toList());
	}

	@Test
	void spatialRelationBindsTheFilterGeometryAndSrid() throws Exception {
		// A square from 0 to 30 on both axes; only (10 10) and (21 1) fall inside, with pop 10 and
		// 20.
		Polygon box = new Polygon();
		box.startPath(0, 0);
		box.lineTo(0, 30);
		box.lineTo(30, 30);
		box.lineTo(30, 0);
		BaseRelationalQueryResultProvider provider = provider(TABLE, "rating > 0", null, null, null, null,
				"ST_Intersects(shape, ST_GeomFromWKB(?, ?))", box);
		assertEquals(30, statistics(provider, esriNormalizationType.esriNormalizeByNothing).getSum());
		List<ClassFreqRecord> frequencies = provider.classificationFrequency(esriNormalizationType.esriNormalizeByNothing, null, "rating");
		// The two inside points have ratings 1 and 2, hence two frequency records.
		assertEquals(2, frequencies.size());
		JSONArray values = provider.classificationUnclassedLODValues(new JSONObject().put("1",
				new JSONObject().put("statisticType", "count").put("onStatisticField", "pop")));
		// Key 1 is the square entry; both points share the 180 and the 90 degree square, so each
		// level counts 2.
		assertEquals("[[{\"min\":2,\"max\":2},{\"min\":2,\"max\":2}]]", values.toString().replace(".0", ""));
	}

	@Test
	void errorsBecomeRendererExceptions() {
		// Key 4 is the triangle entry, which fails with UNKNOWN_LOD_TYPE carried as the cause.
		RendererException unknown = assertThrows(RendererException.class, () -> provider().classificationUnclassedLODValues(
				new JSONObject().put("4", new JSONObject().put("statisticType", "sum").put("onStatisticField", "pop"))));
		JavaSDSException cause = assertInstanceOf(JavaSDSException.class, unknown.getCause());
		assertEquals(SDSErrorCodes.UNKNOWN_LOD_TYPE.getCode(), cause.getErrorCode());
		assertEquals("The level of detail type is unknown.", cause.getMessage());

		// A missing table makes each query fail, and each method reports its own
		// RendererErrorCode.
		BaseRelationalQueryResultProvider missing = provider("sds_no_such_table", null, null, null, null, null, null, null);
		assertEquals(RendererErrorCode.CLASSIFICATION_QUERY_ERROR,
				assertThrows(RendererException.class, () -> statistics(missing, esriNormalizationType.esriNormalizeByNothing)).getErrorCode());
		assertEquals(RendererErrorCode.FEQUENCY_QUERY_ERROR, assertThrows(RendererException.class,
				() -> missing.classificationFrequency(esriNormalizationType.esriNormalizeByNothing, null, "pop")).getErrorCode());
		assertEquals(RendererErrorCode.UNIQUE_VLAUE_QUERY_ERROR, assertThrows(RendererException.class,
				() -> missing.classificationUniqueValues(new String[] { "cat" })).getErrorCode());
	}
}

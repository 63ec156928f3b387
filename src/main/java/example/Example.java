/*
 * Command-line host that runs one of two jobs chosen by the first argument. The shapefile job
 * opens a ShapefileFeatureReader, prints each feature's type, text attributes and JSON geometry,
 * then the extent gathered while reading. The stats job reads the field's SQL type from the
 * database metadata and hands it, with one geohash level-of-detail entry, to a
 * BaseRelationalQueryResultProvider whose statistics, frequencies, unique values and per-level
 * cell averages it prints.
 */
package example;

import com.esri.common.renderer.data.ClassFreqRecord;
import com.esri.common.renderer.data.ClassUniqueValRecord;
import com.esri.common.renderer.data.ClassificationStatistics;
import com.esri.common.renderer.esriClassificationType;
import com.esri.common.renderer.esriNormalizationType;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.OperatorExportToJson;
import com.esri.core.geometry.SpatialReference;
import com.esri.sds.BaseRelationalQueryResultProvider;
import com.esri.sds.featurereader.ShapefileFeatureReader;
import com.esri.sds.util.JSONObjectMapGeometry;
import com.esri.sds.util.ResponseFormat;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Does the host's part for the library's jobs:
 * <pre>
 *   shapefile FILE.shp [OUTPUT_WKID]
 *   stats JDBC_URL TABLE FIELD [NORMALIZATION_FIELD]
 * </pre>
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (args.length >= 2 && args[0].equals("shapefile")) {
			// The optional third argument is a wkid to project into; without it null is passed and
			// geometries stay in the file's own spatial reference.
			shapefile(Path.of(args[1]), args.length > 2 ? SpatialReference.create(Integer.parseInt(args[2])) : null);
			return;
		}
		if (args.length >= 4 && args[0].equals("stats")) {
			stats(args[1], args[2], args[3], args.length > 4 ? args[4] : null);
			return;
		}
		System.err.println("usage: shapefile FILE.shp [OUTPUT_WKID] | stats JDBC_URL TABLE FIELD [NORMALIZATION_FIELD]");
		System.exit(2);
	}

	/* Prints the field names, each feature's attributes (as text) and geometry, then the extent. */
	private static void shapefile(Path shp, SpatialReference output) throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(shp, output, null);
		// JSON export needs the reference the geometry is actually in: the output one when
		// projecting, else the one the reader found for the file.
		SpatialReference sr = output != null ? output : reader.getInputSpatialReference();
		List<String> names = reader.getAttributeNames();
		System.out.println("fields: " + names);
		// Passing true merges each geometry into the extent printed after the loop.
		while (reader.next(true)) {
			StringBuilder line = new StringBuilder(String.valueOf(reader.getGeometryType()));
			// Every attribute is asked for as VARCHAR so any field prints as text; the null map
			// means names are looked up as they stand.
			for (String name : names)
				line.append(' ').append(name).append('=').append(reader.getAttribute(name, Types.VARCHAR, null));
			System.out.println(line);
			// A feature may have no geometry, so null prints instead of JSON; DECIMALS 6 rounds
			// the exported coordinates.
			System.out.println("  " + (reader.getGeometry() == null ? null : new JSONObjectMapGeometry(reader.getGeometry(), sr,
					Map.of(OperatorExportToJson.DECIMALS, 6), ResponseFormat.JSON).toJSONString()));
		}
		reader.close();
		Envelope extent = reader.getExtentOfReadFeatures();
		System.out.println("extent: " + extent.getXMin() + " " + extent.getYMin() + " " + extent.getXMax() + " " + extent.getYMax());
	}

	/*
	 * Prints the statistics of a field under each normalization (by field only with a normalization
	 * field), its frequencies, its unique values and the min and max of its average over the geohash
	 * cells of levels 1 to 3 of the points in the table's shape column.
	 */
	private static void stats(String url, String table, String field, String normalizationField) throws Exception {
		try (Connection connection = DriverManager.getConnection(url)) {
			JSONObject fieldInfos = new JSONObject();
			// Only the requested field's column is described, keyed by its name with its
			// java.sql.Types code as sqlType, the shape the provider reads.
			try (ResultSet columns = connection.getMetaData().getColumns(connection.getCatalog(), null, table, field)) {
				while (columns.next())
					fieldInfos.put(columns.getString("COLUMN_NAME"), new JSONObject().put("sqlType", columns.getInt("DATA_TYPE")));
			}
			JSONArray lodInfos = new JSONArray().put(new JSONObject().put("lodType", "geohash")
					.put("levels", new JSONObject().put("minLevel", 1).put("maxLevel", 3)));
			// The null arguments leave out every where clause, the user filter, the spatial filter
			// and the settings map that the tests fill with dbSrid.
			BaseRelationalQueryResultProvider provider = new BaseRelationalQueryResultProvider(connection, table, table,
					fieldInfos, null, null, null, null, null, null, null, null, lodInfos);
			for (esriNormalizationType type : esriNormalizationType.values()) {
				// Normalizing by field divides by another column, so that case is skipped when
				// none was given.
				if (type == esriNormalizationType.esriNormalizeByField && normalizationField == null)
					continue;
				ClassificationStatistics s = provider.classificationStatistics(esriClassificationType.esriClassifyNaturalBreaks,
						type, normalizationField, field);
				System.out.println(type + ": max=" + s.getMax() + " min=" + s.getMin() + " mean=" + s.getMean()
						+ " stddev=" + s.getStandardDeviation() + " sum=" + s.getSum());
			}
			for (ClassFreqRecord r : provider.classificationFrequency(esriNormalizationType.esriNormalizeByNothing, null, field))
				System.out.println("frequency: value=" + r.getValue() + " count=" + r.getFrequency());
			for (ClassUniqueValRecord r : provider.classificationUniqueValues(new String[] { field }))
				System.out.println("unique: values=" + Arrays.toString(r.getValues()) + " count=" + r.getFrequency());
			JSONObject average = new JSONObject().put("statisticType", "avg").put("onStatisticField", field);
			// Key 0 picks the first lodInfos entry, the geohash one, so the result holds one list
			// of min and max averages for levels 1, 2 and 3.
			System.out.println("geohash levels 1-3: " + provider.classificationUnclassedLODValues(new JSONObject().put("0", average)));
		}
	}
}

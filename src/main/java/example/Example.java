package example;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.OperatorExportToJson;
import com.esri.core.geometry.SpatialReference;
import com.esri.sds.featurereader.ShapefileFeatureReader;
import com.esri.sds.util.JSONObjectMapGeometry;
import com.esri.sds.util.ResponseFormat;

import java.nio.file.Path;
import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the library's jobs:
 * <pre>
 *   shapefile FILE.shp [OUTPUT_WKID]
 * </pre>
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (args.length >= 2 && args[0].equals("shapefile")) {
			shapefile(Path.of(args[1]), args.length > 2 ? SpatialReference.create(Integer.parseInt(args[2])) : null);
			return;
		}
		System.err.println("usage: shapefile FILE.shp [OUTPUT_WKID]");
		System.exit(2);
	}

	/* Prints the field names, each feature's attributes (as text) and geometry, then the extent. */
	private static void shapefile(Path shp, SpatialReference output) throws Exception {
		ShapefileFeatureReader reader = new ShapefileFeatureReader(shp, output, null);
		SpatialReference sr = output != null ? output : reader.getInputSpatialReference();
		List<String> names = reader.getAttributeNames();
		System.out.println("fields: " + names);
		while (reader.next(true)) {
			StringBuilder line = new StringBuilder(String.valueOf(reader.getGeometryType()));
			for (String name : names)
				line.append(' ').append(name).append('=').append(reader.getAttribute(name, Types.VARCHAR, null));
			System.out.println(line);
			System.out.println("  " + new JSONObjectMapGeometry(reader.getGeometry(), sr,
					Map.of(OperatorExportToJson.DECIMALS, 6), ResponseFormat.JSON).toJSONString());
		}
		reader.close();
		Envelope extent = reader.getExtentOfReadFeatures();
		System.out.println("extent: " + extent.getXMin() + " " + extent.getYMin() + " " + extent.getXMax() + " " + extent.getYMax());
	}
}

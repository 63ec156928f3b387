// Stand-in for the geometry engine's SpatialReference: an EPSG code resolved with proj4j and the
// EPSG tables of proj4j-epsg.
package com.esri.core.geometry;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

public final class SpatialReference {

	private static final CRSFactory crsFactory = new CRSFactory();
	private static final Pattern authority = Pattern.compile("AUTHORITY\\[\"EPSG\",\"?(\\d+)\"?\\]\\]\\s*$");
	private static final Pattern datumName = Pattern.compile("DATUM\\[\"([^\"]+)\"");

	private final int wkid;
	private final CoordinateReferenceSystem crs;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
		this.crs = crsFactory.createFromName("EPSG:" + wkid);
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	/**
	 * Creates a spatial reference from well-known text such as a .prj file holds: the EPSG code of
	 * its own AUTHORITY element, else, for a GEOGCS, the geographic system of its datum's ESRI name.
	 */
	public static SpatialReference create(String wkt) {
		String text = wkt.trim();
		Matcher m = authority.matcher(text);
		if (m.find())
			return create(Integer.parseInt(m.group(1)));
		m = datumName.matcher(text);
		if (!text.startsWith("GEOGCS") || !m.find())
			throw new IllegalArgumentException("No EPSG code found for " + text);
		String esriName = m.group(1);
		String[] datum = findRow("gdal_datum.csv", row -> esriName.equals(row[row.length - 1]));
		String[] gcs = datum == null ? null
				: findRow("gcs.csv", row -> row[2].equals(datum[0]) && "0".equals(row[9]));
		if (gcs == null)
			throw new IllegalArgumentException("No geographic system found for datum " + esriName);
		return create(Integer.parseInt(gcs[0]));
	}

	public int getID() {
		return wkid;
	}

	/** The geographic system of this spatial reference: itself when it is geographic. */
	public SpatialReference getGCS() {
		if (crs.isGeographic())
			return this;
		String[] pcs = findRow("pcs.csv", row -> row[0].equals(String.valueOf(wkid)));
		if (pcs == null)
			throw new IllegalStateException("No geographic system known for " + wkid);
		return create(Integer.parseInt(pcs[3]));
	}

	CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SpatialReference && ((SpatialReference) other).wkid == wkid;
	}

	@Override
	public int hashCode() {
		return wkid;
	}

	/* Reads a CSV table of proj4j-epsg (quoted fields may hold commas and line breaks). */
	private static String[] findRow(String table, Predicate<String[]> match) {
		String text;
		try (InputStream in = SpatialReference.class.getResourceAsStream("/proj4/" + table)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		List<String> row = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c != '"')
					field.append(c);
				else if (i + 1 < text.length() && text.charAt(i + 1) == '"')
					field.append(text.charAt(++i));
				else
					quoted = false;
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',' || c == '\n') {
				row.add(field.toString());
				field.setLength(0);
				if (c == '\n') {
					String[] cells = row.toArray(new String[0]);
					row.clear();
					if (match.test(cells))
						return cells;
				}
			} else if (c != '\r') {
				field.append(c);
			}
		}
		return null;
	}
}

// Stand-in for the geometry engine's SpatialReference: an EPSG code resolved with proj4j and the
// EPSG tables of proj4j-epsg, which also identify the systems that .prj texts describe.
package com.esri.core.geometry;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

public final class SpatialReference {

	private static final CRSFactory crsFactory = new CRSFactory();
	private static final Pattern authority = Pattern.compile("AUTHORITY\\[\"EPSG\",\"?(\\d+)\"?\\]\\]\\s*$");
	private static final Pattern datumName = Pattern.compile("DATUM\\[\"([^\"]+)\"");
	private static final Pattern projectionName = Pattern.compile("PROJECTION\\[\"([^\"]+)\"");
	private static final Pattern parameter = Pattern.compile("PARAMETER\\[\"([^\"]+)\",\\s*([-+0-9.eE]+)\\]");
	private static final Pattern unit = Pattern.compile("UNIT\\[\"[^\"]*\",\\s*([-+0-9.eE]+)");

	/* The EPSG methods of the projections that a .prj names. */
	private static final Map<String, Set<String>> methods = Map.of("Transverse_Mercator", Set.of("9807"),
			"Gauss_Kruger", Set.of("9807"), "Lambert_Conformal_Conic", Set.of("9801", "9802"), "Albers", Set.of("9822"),
			"Mercator", Set.of("9804", "9805"), "Mercator_Auxiliary_Sphere", Set.of("1024"),
			"Lambert_Azimuthal_Equal_Area", Set.of("9820"), "Double_Stereographic", Set.of("9809"));
	/* The EPSG parameters that a .prj's PARAMETER may stand for. */
	private static final Map<String, Set<String>> parameters = Map.of("False_Easting", Set.of("8806", "8826"),
			"False_Northing", Set.of("8807", "8827"), "Central_Meridian", Set.of("8802", "8822"),
			"Scale_Factor", Set.of("8805"), "Latitude_Of_Origin", Set.of("8801", "8821"),
			"Standard_Parallel_1", Set.of("8823", "8801"), "Standard_Parallel_2", Set.of("8824"));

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
	 * its own AUTHORITY element, else, for a GEOGCS, the geographic system of its datum's ESRI name,
	 * and for a PROJCS, the projected system on that geographic system whose method, unit and
	 * parameter values are the ones it gives (the easting-first one where axis order alone differs).
	 */
	public static SpatialReference create(String wkt) {
		String text = wkt.trim();
		Matcher m = authority.matcher(text);
		if (m.find())
			return create(Integer.parseInt(m.group(1)));
		if (text.startsWith("GEOGCS"))
			return create(geographicCode(text));
		m = projectionName.matcher(text);
		Set<String> methodCodes = m.find() ? methods.get(m.group(1)) : null;
		if (!text.startsWith("PROJCS") || methodCodes == null)
			throw new IllegalArgumentException("No EPSG code found for " + text);
		String gcs = String.valueOf(geographicCode(text));
		List<Double> units = new ArrayList<>();
		for (m = unit.matcher(text); m.find();)
			units.add(Double.parseDouble(m.group(1)));
		double angularUnit = units.get(0);
		double linearUnit = units.get(units.size() - 1);
		Map<String, Double> given = new LinkedHashMap<>();
		for (m = parameter.matcher(text); m.find();)
			if (!m.group(1).equals("Auxiliary_Sphere_Type"))
				given.put(m.group(1), Double.parseDouble(m.group(2)));
		Map<String, String[]> uoms = new HashMap<>();
		for (String[] row : rows("unit_of_measure.csv"))
			uoms.put(row[0], row);
		String[] match = null;
		for (String[] row : rows("pcs.csv"))
			if ("0".equals(row[7]) && row[3].equals(gcs) && methodCodes.contains(row[5])
					&& close(toSi("1", uoms.get(row[2])), linearUnit)
					&& parametersMatch(row, given, uoms, angularUnit, linearUnit)
					&& (match == null || match[1].endsWith("(N-E)")))
				match = row;
		if (match == null)
			throw new IllegalArgumentException("No EPSG code found for " + text);
		return create(Integer.parseInt(match[0]));
	}

	/* The geographic system of the first datum in wkt, found by the datum's ESRI name. */
	private static int geographicCode(String wkt) {
		Matcher m = datumName.matcher(wkt);
		if (!m.find())
			throw new IllegalArgumentException("No EPSG code found for " + wkt);
		String esriName = m.group(1);
		String[] datum = findRow("gdal_datum.csv", row -> esriName.equals(row[row.length - 1]));
		String[] gcs = datum == null ? null
				: findRow("gcs.csv", row -> row[2].equals(datum[0]) && "0".equals(row[9]));
		if (gcs == null)
			throw new IllegalArgumentException("No geographic system found for datum " + esriName);
		return Integer.parseInt(gcs[0]);
	}

	/*
	 * Whether every parameter of a pcs.csv row is given, at its value, by each PARAMETER that may
	 * stand for it, and every PARAMETER stands for one of them. Angles are in the GEOGCS's unit,
	 * lengths in the PROJCS's.
	 */
	private static boolean parametersMatch(String[] row, Map<String, Double> given, Map<String, String[]> uoms,
			double angularUnit, double linearUnit) {
		Set<String> used = new HashSet<>();
		for (int i = 9; i + 2 < row.length && !row[i].isEmpty(); i += 3) {
			String[] uom = uoms.get(row[i + 2]);
			double scale = uom[2].equals("angle") ? angularUnit : uom[2].equals("length") ? linearUnit : 1;
			boolean found = false;
			for (Map.Entry<String, Double> p : given.entrySet()) {
				if (!parameters.getOrDefault(p.getKey(), Set.of()).contains(row[i]))
					continue;
				if (!close(p.getValue() * scale, toSi(row[i + 1], uom)))
					return false;
				used.add(p.getKey());
				found = true;
			}
			if (!found)
				return false;
		}
		return used.size() == given.size();
	}

	/* A value of a unit_of_measure.csv unit in metres, radians or unity; 9110 is sexagesimal DDD.MMSSsss. */
	private static double toSi(String value, String[] uom) {
		if (!uom[0].equals("9110"))
			return Double.parseDouble(value) * Double.parseDouble(uom[4]) / Double.parseDouble(uom[5]);
		BigDecimal dms = new BigDecimal(value).abs();
		BigDecimal degrees = dms.setScale(0, RoundingMode.DOWN);
		BigDecimal minutes = dms.subtract(degrees).movePointRight(2).setScale(0, RoundingMode.DOWN);
		BigDecimal seconds = dms.subtract(degrees).movePointRight(2).subtract(minutes).movePointRight(2);
		double angle = degrees.doubleValue() + minutes.doubleValue() / 60 + seconds.doubleValue() / 3600;
		return Math.toRadians(value.startsWith("-") ? -angle : angle);
	}

	private static boolean close(double a, double b) {
		return Math.abs(a - b) <= 1e-9 * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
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

	private static String[] findRow(String table, Predicate<String[]> match) {
		return rows(table).stream().filter(match).findFirst().orElse(null);
	}

	/* Reads a CSV table of proj4j-epsg (quoted fields may hold commas and line breaks). */
	private static List<String[]> rows(String table) {
		String text;
		try (InputStream in = SpatialReference.class.getResourceAsStream("/proj4/" + table)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		List<String[]> rows = new ArrayList<>();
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
					rows.add(row.toArray(new String[0]));
					row.clear();
				}
			} else if (c != '\r') {
				field.append(c);
			}
		}
		return rows;
	}
}

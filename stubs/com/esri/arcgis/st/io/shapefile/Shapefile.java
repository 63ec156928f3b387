// Stand-in for the shapefile library: reads the .shp, .dbf, .prj (and .cpg) files of a shapefile.
// Shapes: null, point, multipoint, polyline and polygon with their Z and M forms (x and y are
// kept). Attributes in schema order: C String, N Long (no decimals) or Double, F Double,
// D java.util.Date (UTC midnight), L Boolean; blank values, numbers of '*' and
// dates of zeros are null.
package com.esri.arcgis.st.io.shapefile;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Shapefile {

	private final NioFileSystem fs;
	private final String base;
	private Table table;

	private Shapefile(NioFileSystem fs, String shpPath) {
		this.fs = fs;
		this.base = shpPath.substring(0, shpPath.length() - 4);
	}

	/**
	 * @param writable the stand-in reads only, so it opens every shapefile as if this were false
	 */
	public static Shapefile get(NioFileSystem fs, String shpPath, boolean writable) throws IOException {
		if (!shpPath.toLowerCase().endsWith(".shp") || !fs.exists(shpPath))
			throw new IOException("No shapefile at " + shpPath);
		return new Shapefile(fs, shpPath);
	}

	public List<DBaseField> readSchema() throws IOException {
		return table().fields;
	}

	/* The .dbf file, read once for the schema and the features. */
	private Table table() throws IOException {
		if (table == null)
			table = new Table(fs.read(base + ".dbf"));
		return table;
	}

	/** @return the spatial reference of the .prj file, or null without one */
	public SpatialReference readSpatialReference() throws IOException {
		String prj = base + ".prj";
		return fs.exists(prj) ? SpatialReference.create(new String(fs.read(prj), StandardCharsets.UTF_8)) : null;
	}

	public FeatureReader createFeatureReader() {
		return new FeatureReader();
	}

	/* The .dbf file: its fields, records and encoding. */
	private final class Table {
		final ByteBuffer buffer;
		final List<DBaseField> fields = new ArrayList<>();
		final int recordCount;
		final int headerLength;
		final int recordLength;
		final Charset charset;

		Table(byte[] dbf) throws IOException {
			buffer = ByteBuffer.wrap(dbf).order(ByteOrder.LITTLE_ENDIAN);
			recordCount = buffer.getInt(4);
			headerLength = buffer.getShort(8) & 0xFFFF;
			recordLength = buffer.getShort(10) & 0xFFFF;
			String cpg = base + ".cpg";
			charset = fs.exists(cpg) ? Charset.forName(new String(fs.read(cpg), StandardCharsets.US_ASCII).trim())
					: StandardCharsets.ISO_8859_1;
			for (int at = 32; at + 32 <= headerLength && dbf[at] != 0x0D; at += 32) {
				int end = at;
				while (end < at + 11 && dbf[end] != 0)
					end++;
				fields.add(new DBaseField(new String(dbf, at, end - at, charset), (char) dbf[at + 11],
						dbf[at + 16] & 0xFF, dbf[at + 17] & 0xFF));
			}
		}

		boolean isDeleted(int record) {
			return buffer.get(headerLength + record * recordLength) == '*';
		}

		Object[] read(int record) {
			Object[] values = new Object[fields.size()];
			int at = headerLength + record * recordLength + 1;
			for (int i = 0; i < values.length; i++) {
				DBaseField field = fields.get(i);
				String text = new String(buffer.array(), at, field.getLength(), charset).trim();
				at += field.getLength();
				values[i] = text.isEmpty() ? null : value(field, text);
			}
			return values;
		}

		private Object value(DBaseField field, String text) {
			switch (field.getType()) {
				case 'N':
				case 'F':
					if (text.startsWith("*"))
						return null; // a number that is not there
					return field.getType() == 'N' && field.getDecimalCount() == 0 && !text.contains(".")
							? (Object) Long.parseLong(text) : (Object) Double.parseDouble(text);
				case 'D':
					if (text.equals("00000000"))
						return null; // a date that is not there
					return Date.from(LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(ZoneOffset.UTC).toInstant());
				case 'L':
					return "TtYy".indexOf(text.charAt(0)) >= 0 ? Boolean.TRUE
							: "FfNn".indexOf(text.charAt(0)) >= 0 ? Boolean.FALSE : null;
				default:
					return text;
			}
		}
	}

	/** Reads the features one at a time. */
	public final class FeatureReader {
		private ByteBuffer shp;
		private Table table;
		private int position;
		private int record;
		private Object[] attributes;
		private Geometry geometry;

		public void open() throws IOException {
			shp = ByteBuffer.wrap(fs.read(base + ".shp"));
			table = table();
			position = 100;
			record = -1;
		}

		public boolean next() throws IOException {
			while (position + 8 <= shp.limit() && ++record < table.recordCount) {
				int length = shp.order(ByteOrder.BIG_ENDIAN).getInt(position + 4) * 2;
				int content = position + 8;
				position = content + length;
				if (table.isDeleted(record))
					continue;
				geometry = readShape(shp.order(ByteOrder.LITTLE_ENDIAN), content);
				attributes = table.read(record);
				return true;
			}
			return false;
		}

		public Object[] getAttributes() {
			return attributes;
		}

		public Geometry getGeometry() {
			return geometry;
		}

		public void close() {
			shp = null;
			table = null;
		}

		private Geometry readShape(ByteBuffer b, int at) throws IOException {
			int type = b.getInt(at);
			if (type == 0)
				return null;
			switch (type % 10) {
				case 1:
					return new Point(b.getDouble(at + 4), b.getDouble(at + 12));
				case 8: {
					MultiPoint multiPoint = new MultiPoint();
					int count = b.getInt(at + 36);
					for (int i = 0; i < count; i++)
						multiPoint.add(b.getDouble(at + 40 + 16 * i), b.getDouble(at + 48 + 16 * i));
					return multiPoint;
				}
				case 3:
				case 5: {
					MultiPath path = type % 10 == 3 ? new Polyline() : new Polygon();
					int parts = b.getInt(at + 36);
					int points = b.getInt(at + 40);
					int xy = at + 44 + 4 * parts;
					for (int p = 0; p < parts; p++) {
						int start = b.getInt(at + 44 + 4 * p);
						int end = p + 1 < parts ? b.getInt(at + 48 + 4 * p) : points;
						for (int i = start; i < end; i++) {
							double x = b.getDouble(xy + 16 * i);
							double y = b.getDouble(xy + 16 * i + 8);
							if (i == start)
								path.startPath(x, y);
							else
								path.lineTo(x, y);
						}
					}
					return path;
				}
				default:
					throw new IOException("Unsupported shape type " + type);
			}
		}
	}
}

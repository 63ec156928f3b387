/*
 * Reads features one at a time from a shapefile, exposing each record's attributes by field name
 * and its geometry after the base class's transform. The constructor reads the schema and input
 * spatial reference, seeds the attribute map with every field name, then opens the underlying
 * feature reader. next advances that reader, rebuilds the map and refreshes the geometry, and the
 * getters answer for the record last read. Callers call next before reading a record and close
 * when done.
 */
package com.esri.sds.featurereader;

import com.esri.arcgis.st.io.shapefile.DBaseField;
import com.esri.arcgis.st.io.shapefile.NioFileSystem;
import com.esri.arcgis.st.io.shapefile.Shapefile;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.sds.util.JavaSDSException;
import com.esri.sds.util.OGCGeometryType;
import com.esri.sds.util.SDSErrorCodes;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * A reader for ESRI Shapefiles.
 */
public class ShapefileFeatureReader extends FeatureReaderBase {

    private final SpatialReference inputSpatialReference;
    private final Shapefile.FeatureReader featureReader;
    private final List<DBaseField> schemaFields;
    /**
     * Current record's values keyed by field name, with dates held as epoch milliseconds; before
     * the first next, every field maps to null.
     */
    private final Map<String, Object> attributes;
    /**
     * Transformed geometry of the current record; null until next first returns true.
     */
    private Geometry geometry;

	private static final String conversionErrorKey;

    static {
        // The resource key is held in encoded form.
        char[] chars = "m\013e\\7oEe\024eB EEe'rB<^".toCharArray();
        int pos = 0;
        do {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 12;
                    break;
                case 4:
                    key = 111;
                    break;
                case 5:
                    key = 16;
                    break;
                default:
                    key = 22;
                    break;
            }
            // Each char is XORed with 60 XOR the key for its position, and the key repeats every
            // seven positions.
            chars[pos] = (char) (chars[pos] ^ (60 ^ key));
            pos++;
        } while (pos < chars.length);
        // Used as the resource key for the conversion error message in getAttribute.
        conversionErrorKey = new String(chars).intern();
    }

    public ShapefileFeatureReader(Path shapeFilePath, SpatialReference outputSpatialReference,
                                  JSONArray datumTransformations) throws IOException {
        attributes = new HashMap<>();
        Shapefile shapefile = Shapefile.get(NioFileSystem.INSTANCE, shapeFilePath.toString(), false);
        schemaFields = shapefile.readSchema();
        inputSpatialReference = shapefile.readSpatialReference();
        setOutputSpatialReference(outputSpatialReference);
        setDatumTransformation(datumTransformations);
        for (DBaseField field : schemaFields) {
            attributes.put(field.getName(), null);
        }
        featureReader = shapefile.createFeatureReader();
        featureReader.open();
    }

    private void clearAttributes() {
        attributes.clear();
    }

    @Override
    public boolean next(boolean updateExtent) throws IOException {
        if (!featureReader.next()) {
            return false;
        }
        clearAttributes();
        Object[] values = featureReader.getAttributes();
        // Assumes the values come back in schema order with at least one per field; fewer would
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < schemaFields.size(); i++) {
            String name = schemaFields.get(i).getName();
            Object value = values[i];

            // Dates are stored as epoch milliseconds.
			if (value instanceof Date) {
				// java.sql.Date is tested first because it subclasses java.util.Date, and its
				// toInstant throws UnsupportedOperationException.
				attributes.put(name, ((Date) value).getTime());
			} else if (value instanceof java.util.Date) {
				attributes.put(name, ((java.util.Date) value).toInstant().toEpochMilli());
			} else {
				attributes.put(name, value);
			}
		}
        // Only the transformed geometry is stored, while getGeometryType reads the untransformed
        // one straight from the reader.
        geometry = transform(featureReader.getGeometry());
        if (updateExtent) updateExtent();
        return true;
    }

    @Override
    public List<String> getAttributeNames() {
        // A copy of the keys, so changing the list leaves the map alone; HashMap keeps no schema
        // order.
        return new ArrayList<>(attributes.keySet());
    }

    @Override
    public Object getAttribute(String name, int sqlType, Map<String, String> fieldNameMap) {
        // Map the requested name through the remap table, if any.
        String fieldName = null;
        // A null map or an unmapped name falls back to the requested name; with a map of A to B,
        // asking for A reads B and asking for C reads C.
        if (fieldNameMap != null) {
            fieldName = fieldNameMap.get(name);
        }
        if (fieldName == null) {
            fieldName = name;
        }
        try {
            // An unknown field yields null, which is passed to the conversion like any other
            // value.
            Object val = attributes.get(fieldName);
            return convertFieldToAttribute(val, sqlType);
        } catch (Exception e) {
            // Any conversion failure becomes a JavaSDSException with the data-conversion code and
            // a message naming the resolved field.
            throw new JavaSDSException(SDSErrorCodes.DATA_CONVERSION_ERROR.getCode(), MessageFormat.format(rb.getString(conversionErrorKey), fieldName));
        }
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    @Override
    public SpatialReference getInputSpatialReference() {
        return this.inputSpatialReference;
    }

    @Override
    public OGCGeometryType getGeometryType() {
        // Returns null when the reader has no current geometry or that geometry has no type.
        if ((featureReader.getGeometry() != null) && (featureReader.getGeometry().getType() != null)) {
            return OGCGeometryType.fromGeometryType(featureReader.getGeometry().getType());
        }
        return null;
    }

    @Override
    public void close() {
        featureReader.close();
    }
}

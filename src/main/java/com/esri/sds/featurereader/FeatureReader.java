package com.esri.sds.featurereader;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.sds.util.OGCGeometryType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Reads features one at a time: their attributes and geometry.
 */
public interface FeatureReader {

	/**
	 * Moves to the next feature.
	 *
	 * @param updateExtent whether the feature's geometry is merged into the extent of read features
	 * @return false when there are no more features
	 */
	boolean next(boolean updateExtent) throws IOException;

	List<String> getAttributeNames();

	/**
	 * @return the attribute of the current feature, converted to the java.sql.Types type; the name
	 *         is first looked up in the field name map, if one is given
	 */
	Object getAttribute(String name, int sqlType, Map<String, String> fieldNameMap);

	Geometry getGeometry();

	SpatialReference getInputSpatialReference();

	OGCGeometryType getGeometryType();

	Envelope getExtentOfReadFeatures();

	void close();
}

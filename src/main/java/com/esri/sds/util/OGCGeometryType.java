package com.esri.sds.util;

import com.esri.core.geometry.Geometry;

/**
 * The OGC geometry types that the geometry types map to.
 */
public enum OGCGeometryType {
	POINT, MULTIPOINT, MULTILINESTRING, MULTIPOLYGON;

	public static OGCGeometryType fromGeometryType(Geometry.Type type) {
		switch (type) {
			case Point:
				return POINT;
			case MultiPoint:
				return MULTIPOINT;
			case Polyline:
				return MULTILINESTRING;
			default:
				return MULTIPOLYGON;
		}
	}
}

// Stand-in for the geometry engine's ProjectionTransformation: a proj4j coordinate transform
// between two spatial references, with the datum shift of a DatumTransformation where given.
package com.esri.core.geometry;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.datum.Datum;

public final class ProjectionTransformation {

	private final CoordinateTransform transform;

	public ProjectionTransformation(SpatialReference in, SpatialReference out) {
		this(in, out, null);
	}

	public ProjectionTransformation(SpatialReference in, SpatialReference out, DatumTransformation datumTransformation) {
		transform = new CoordinateTransformFactory().createTransform(
				withDatum(in, datumTransformation), withDatum(out, datumTransformation));
	}

	CoordinateTransform getTransform() {
		return transform;
	}

	/* The system of sr, with the datum shift of dt when sr lies on the datum that dt shifts. */
	private static CoordinateReferenceSystem withDatum(SpatialReference sr, DatumTransformation dt) {
		CoordinateReferenceSystem crs = sr.getCoordinateReferenceSystem();
		if (dt == null || sr.getGCS().getID() != dt.getInGcs())
			return crs;
		Datum datum = new Datum(String.valueOf(dt.getInGcs()), dt.getToWgs84(), null,
				crs.getDatum().getEllipsoid(), crs.getDatum().getName());
		return new CoordinateReferenceSystem(crs.getName(), crs.getParameters(), datum, crs.getProjection());
	}
}

package com.esri.sds;

import com.esri.core.geometry.DatumTransformation;
import com.esri.core.geometry.ProjectionTransformation;
import com.esri.core.geometry.SpatialReference;

/**
 * Spatial operations shared by the database dialects.
 */
public interface SpatialDialect {

	/**
	 * @return the transformation that projects from one spatial reference to another.
	 */
	static ProjectionTransformation getProjectionTransformation(SpatialReference in, SpatialReference out) {
		return new ProjectionTransformation(in, out);
	}

	/**
	 * @return the transformation that projects from one spatial reference to another through the
	 *         given datum transformation.
	 */
	static ProjectionTransformation getProjectionTransformation(SpatialReference in, SpatialReference out,
			DatumTransformation datumTransformation) {
		return new ProjectionTransformation(in, out, datumTransformation);
	}
}

// Stand-in for the geometry engine's projection operator: projects every vertex with proj4j.
package com.esri.core.geometry;

import java.util.List;

import org.locationtech.proj4j.ProjCoordinate;

public final class OperatorProject {

	private static final OperatorProject instance = new OperatorProject();

	public static OperatorProject local() {
		return instance;
	}

	public Geometry execute(Geometry geometry, ProjectionTransformation transformation, ProgressTracker tracker) {
		Geometry result = geometry.emptyCopy();
		ProjCoordinate target = new ProjCoordinate();
		for (List<double[]> part : geometry.parts) {
			boolean first = true;
			for (double[] xy : part) {
				transformation.getTransform().transform(new ProjCoordinate(xy[0], xy[1]), target);
				if (Double.isNaN(target.x) || Double.isInfinite(target.x) || Double.isNaN(target.y) || Double.isInfinite(target.y))
					return null;
				if (first)
					result.startPart(target.x, target.y);
				else
					result.addVertex(target.x, target.y);
				first = false;
			}
		}
		return result;
	}
}

// Stand-in for the geometry engine's Geometry: the shapes are held as parts of x/y vertices.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class Geometry {

	public enum Type { Point, MultiPoint, Polyline, Polygon }

	/** Points, paths or rings; each part is a list of {x, y}. */
	final List<List<double[]>> parts = new ArrayList<>();

	public abstract Type getType();

	public void queryEnvelope(Envelope env) {
		env.setEmpty();
		for (List<double[]> part : parts)
			for (double[] xy : part)
				env.merge(xy[0], xy[1]);
	}

	void startPart(double x, double y) {
		parts.add(new ArrayList<>());
		addVertex(x, y);
	}

	void addVertex(double x, double y) {
		if (parts.isEmpty())
			parts.add(new ArrayList<>());
		parts.get(parts.size() - 1).add(new double[] { x, y });
	}

	Geometry emptyCopy() {
		switch (getType()) {
			case Point: return new Point();
			case MultiPoint: return new MultiPoint();
			case Polyline: return new Polyline();
			default: return new Polygon();
		}
	}
}

// Stand-in for the geometry engine's Polygon: rings of x/y vertices.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends MultiPath {

	@Override
	public Type getType() {
		return Type.Polygon;
	}

	/* The rings, each ending on its first vertex. */
	List<List<double[]>> closedRings() {
		List<List<double[]>> rings = new ArrayList<>();
		for (List<double[]> part : parts) {
			List<double[]> ring = new ArrayList<>(part);
			double[] first = part.get(0);
			double[] last = part.get(part.size() - 1);
			if (first[0] != last[0] || first[1] != last[1])
				ring.add(first);
			rings.add(ring);
		}
		return rings;
	}

	/* The closed rings as polygons: clockwise rings are outer, counter-clockwise ones holes of the outer ring before them. */
	List<List<List<double[]>>> polygons() {
		List<List<List<double[]>>> polygons = new ArrayList<>();
		for (List<double[]> ring : closedRings()) {
			double clockwise = 0;
			for (int i = 1; i < ring.size(); i++)
				clockwise += (ring.get(i)[0] - ring.get(i - 1)[0]) * (ring.get(i)[1] + ring.get(i - 1)[1]);
			if (polygons.isEmpty() || clockwise >= 0)
				polygons.add(new ArrayList<>());
			polygons.get(polygons.size() - 1).add(ring);
		}
		return polygons;
	}
}

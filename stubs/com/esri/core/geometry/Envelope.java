// Stand-in for the geometry engine's Envelope: an x/y bounding box, empty until a point is merged.
package com.esri.core.geometry;

/**
 * Unlike the geometry engine's Envelope, which extends Geometry, this stub extends nothing.
 */
public class Envelope {

	private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

	public Envelope() {
	}

	public boolean isEmpty() {
		return Double.isNaN(xmin);
	}

	public void setEmpty() {
		xmin = ymin = xmax = ymax = Double.NaN;
	}

	public void merge(double x, double y) {
		if (isEmpty()) {
			xmin = xmax = x;
			ymin = ymax = y;
			return;
		}
		xmin = Math.min(xmin, x);
		ymin = Math.min(ymin, y);
		xmax = Math.max(xmax, x);
		ymax = Math.max(ymax, y);
	}

	public void merge(Envelope other) {
		if (other.isEmpty())
			return;
		merge(other.xmin, other.ymin);
		merge(other.xmax, other.ymax);
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}
}

// Stand-in for the renderer host's statistics of a classification field.
package com.esri.common.renderer.data;

public class ClassificationStatistics {

	private final double max, min, mean, standardDeviation, sum;

	public ClassificationStatistics(double max, double min, double mean, double standardDeviation, double sum) {
		this.max = max;
		this.min = min;
		this.mean = mean;
		this.standardDeviation = standardDeviation;
		this.sum = sum;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	public double getMean() {
		return mean;
	}

	public double getStandardDeviation() {
		return standardDeviation;
	}

	public double getSum() {
		return sum;
	}
}

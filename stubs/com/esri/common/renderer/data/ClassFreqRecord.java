// Stand-in for the renderer host's frequency record: a value, how often it occurs and its proportion.
package com.esri.common.renderer.data;

public class ClassFreqRecord {

	private final Double value;
	private final Integer frequency;
	private final Double proportion;

	public ClassFreqRecord(Double value, Integer frequency, Double proportion) {
		this.value = value;
		this.frequency = frequency;
		this.proportion = proportion;
	}

	public Double getValue() {
		return value;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public Double getProportion() {
		return proportion;
	}
}

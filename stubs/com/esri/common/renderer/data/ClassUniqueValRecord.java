// Stand-in for the renderer host's unique value record: the values of up to three fields and their count.
package com.esri.common.renderer.data;

public class ClassUniqueValRecord {

	private final int frequency;
	private final Object[] values;

	public ClassUniqueValRecord(int frequency, Object[] values) {
		this.frequency = frequency;
		this.values = values;
	}

	public int getFrequency() {
		return frequency;
	}

	public Object[] getValues() {
		return values;
	}
}

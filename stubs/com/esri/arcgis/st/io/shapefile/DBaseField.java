// Stand-in for the shapefile library's dBASE field: the name, type letter and size of a .dbf column.
package com.esri.arcgis.st.io.shapefile;

public final class DBaseField {

	private final String name;
	private final char type;
	private final int length;
	private final int decimalCount;

	DBaseField(String name, char type, int length, int decimalCount) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.decimalCount = decimalCount;
	}

	public String getName() {
		return name;
	}

	/** C text, N number, F floating point, D date, L logical. */
	public char getType() {
		return type;
	}

	int getLength() {
		return length;
	}

	int getDecimalCount() {
		return decimalCount;
	}
}

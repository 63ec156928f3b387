/*
 * Error kinds, each carrying a fixed numeric code read through getCode, which callers and tests
 * compare against.
 */
package com.esri.sds.util;

/**
 * Error codes carried by {@link JavaSDSException}.
 */
public enum SDSErrorCodes {
	DATA_CONVERSION_ERROR(1001),
	INVALID_GEOM(1002),
	REQUIRED_FIELD(1003),
	UNKNOWN_LOD_TYPE(1004);

	private final int code;

	SDSErrorCodes(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

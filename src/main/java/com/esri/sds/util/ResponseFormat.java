package com.esri.sds.util;

/**
 * The formats a response can be written in.
 */
public enum ResponseFormat {
	JSON, HTML, GEOJSON
}

// Stand-in for the renderer host's normalizations of a classification field.
package com.esri.common.renderer;

public enum esriNormalizationType {
	esriNormalizeByNothing, esriNormalizeByLog, esriNormalizeByField, esriNormalizeByPercentOfTotal
}

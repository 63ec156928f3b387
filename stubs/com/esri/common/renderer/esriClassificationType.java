// Stand-in for the renderer host's classification methods.
package com.esri.common.renderer;

public enum esriClassificationType {
	esriClassifyNaturalBreaks, esriClassifyEqualInterval, esriClassifyQuantile, esriClassifyStandardDeviation
}

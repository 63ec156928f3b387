// Stand-in for the renderer host's error codes (spelled as the host spells them).
package com.esri.common.renderer;

public enum RendererErrorCode {
	CLASSIFICATION_QUERY_ERROR, FEQUENCY_QUERY_ERROR, UNIQUE_VLAUE_QUERY_ERROR
}

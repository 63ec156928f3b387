// Stand-in for the renderer host's exception: an error code and its cause.
package com.esri.common.renderer;

public class RendererException extends Exception {

	private static final long serialVersionUID = 1L;

	private final RendererErrorCode errorCode;

	public RendererException(RendererErrorCode errorCode, Throwable cause) {
		super(errorCode + ": " + cause, cause);
		this.errorCode = errorCode;
	}

	public RendererErrorCode getErrorCode() {
		return errorCode;
	}
}

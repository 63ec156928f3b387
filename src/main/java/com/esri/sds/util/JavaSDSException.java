package com.esri.sds.util;

/**
 * This custom exception class carries an error code.
 *
 */
public class JavaSDSException extends RuntimeException {
	
	private static final long serialVersionUID = -2153256823661407568L;
	
	/**
	 * Integer error code used in Java SDS.
	 */
	private int errorCode;
	
	/**
	 * Creates an exception with the given message.
	 * 
	 * @param message
	 */
	public JavaSDSException(String message) {
		super(message);
	}

	public JavaSDSException(Throwable e) {
		super(e);
	}
	
	public JavaSDSException(String message, Throwable e) {
		super(message, e);
	}
	
	/**
	 * Extended constructor.
	 * 
	 * @param errorCode
	 * @param message
	 * @param e
	 */
	public JavaSDSException(int errorCode, String message, Throwable e) {
		super(message, e);
		this.errorCode = errorCode;
	}

	/**
	 * @return The error code.
	 */
	public int getErrorCode() {

		return errorCode;
	}
	
	public JavaSDSException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	private static String[] strings;
	
	public static void setStrings(String[] strings) {
		JavaSDSException.strings = strings;
	}
	
	public static String[] getStrings() {
		return strings;
	}
}

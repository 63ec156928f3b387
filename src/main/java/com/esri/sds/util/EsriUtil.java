package com.esri.sds.util;

/**
 * Small helpers for values that may be missing.
 */
public final class EsriUtil {

	private EsriUtil() {
	}

	/**
	 * @return true if the string is null, empty or only white space.
	 */
	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/**
	 * @return true if the value equals one of the candidates.
	 */
	@SafeVarargs
	public static <T> boolean in(T value, T... candidates) {
		for (T candidate : candidates) {
			if (value == null ? candidate == null : value.equals(candidate))
				return true;
		}
		return false;
	}

	/**
	 * @return the value, or the default when the value is null.
	 */
	public static <T> T nvl(T value, T defaultValue) {
		return value != null ? value : defaultValue;
	}
}

package com.esri.sds.util;

import com.esri.core.geometry.DatumTransformation;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the services' code.
 */
public final class Util {

	private Util() {
	}

	/**
	 * @return the service name as services are keyed: trimmed and in lower case.
	 */
	public static String normalizeServiceName(String serviceName) {
		return serviceName == null ? null : serviceName.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Picks the datum transformation that goes between two geographic systems. Each entry of the
	 * array names the geographic system it shifts (inGcs), the one it goes to (outGcs) and the
	 * towgs84 parameters of its shift, e.g. {"inGcs":4267,"outGcs":4326,"toWgs84":[-8,160,176]}.
	 *
	 * @return the transformation between inGcs and outGcs in either direction, else null.
	 */
	public static DatumTransformation getDatumTransformation(JSONArray datumTransformations, int inGcs, int outGcs) {
		if (datumTransformations == null || inGcs == outGcs)
			return null;
		for (int i = 0; i < datumTransformations.length(); i++) {
			JSONObject dt = datumTransformations.getJSONObject(i);
			int in = dt.getInt("inGcs");
			int out = dt.getInt("outGcs");
			if ((in == inGcs && out == outGcs) || (in == outGcs && out == inGcs)) {
				JSONArray params = dt.getJSONArray("toWgs84");
				double[] toWgs84 = new double[params.length()];
				for (int j = 0; j < toWgs84.length; j++)
					toWgs84[j] = params.getDouble(j);
				return DatumTransformation.create(in, toWgs84);
			}
		}
		return null;
	}

	/**
	 * @return true if the value has no fractional part.
	 */
	public static boolean isInteger(BigDecimal value) {
		return value.signum() == 0 || value.stripTrailingZeros().scale() <= 0;
	}

	/**
	 * @return the wkid of the spatial reference of a level of detail info.
	 */
	public static int getLodSrid(JSONObject lodInfo) {
		return lodInfo.getJSONObject("spatialReference").getInt("wkid");
	}
}

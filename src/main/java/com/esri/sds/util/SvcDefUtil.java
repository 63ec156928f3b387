package com.esri.sds.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads service definitions.
 */
public final class SvcDefUtil {

	private SvcDefUtil() {
	}

	/**
	 * @return the layer or table of the service definition with the given id, or null.
	 */
	public static JSONObject getLayer(JSONObject serviceDefinition, int layerId) {
		if (serviceDefinition == null)
			return null;
		for (String key : new String[] { "layers", "tables" }) {
			JSONArray layers = serviceDefinition.optJSONArray(key);
			for (int i = 0; layers != null && i < layers.length(); i++) {
				if (layers.getJSONObject(i).optInt("id", -1) == layerId)
					return layers.getJSONObject(i);
			}
		}
		return null;
	}
}

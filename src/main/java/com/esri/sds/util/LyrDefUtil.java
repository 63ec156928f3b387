package com.esri.sds.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads layer definitions.
 */
public final class LyrDefUtil {

	private LyrDefUtil() {
	}

	/**
	 * @return the name of the table that holds the layer's features.
	 */
	public static String getTableName(JSONObject layer) {
		return layer.getJSONObject("adminLayerInfo").getString("tableName");
	}

	/**
	 * @return the layer's own array of indexes, so that indexes put into it stay on the layer, or null.
	 */
	public static JSONArray getIndexes(JSONObject layer) {
		return layer.optJSONArray("indexes");
	}

	/**
	 * @return the names of the layer's fields, in lower case if asked.
	 */
	public static List<String> getFieldNameList(JSONObject layer, boolean lowerCase) {
		List<String> names = new ArrayList<>();
		JSONArray fields = layer.optJSONArray("fields");
		for (int i = 0; fields != null && i < fields.length(); i++) {
			String name = fields.getJSONObject(i).getString("name");
			names.add(lowerCase ? name.toLowerCase(Locale.ROOT) : name);
		}
		return names;
	}
}

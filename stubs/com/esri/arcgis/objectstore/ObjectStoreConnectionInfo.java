// Stand-in for the object-store client library's connection info, read from JSON such as
// {"type":"OZONE","endpoints":["http://localhost:9878",...]} or {"type":"AMAZON","endpoint":"..."}.
package com.esri.arcgis.objectstore;

import com.esri.arcgis.objectstore.clients.ozone.OZoneConnectionInfo;

import org.json.JSONObject;

public class ObjectStoreConnectionInfo {

	private final ObjectStoreType objectStoreType;
	private final String endpoint;

	protected ObjectStoreConnectionInfo(ObjectStoreType objectStoreType, String endpoint) {
		this.objectStoreType = objectStoreType;
		this.endpoint = endpoint;
	}

	public static ObjectStoreConnectionInfo fromJSONString(String json) {
		JSONObject info = new JSONObject(json);
		ObjectStoreType type = ObjectStoreType.valueOf(info.getString("type"));
		if (type == ObjectStoreType.OZONE)
			return new OZoneConnectionInfo(info.getJSONArray("endpoints").toList().stream().map(String::valueOf).toList());
		return new ObjectStoreConnectionInfo(type, info.getString("endpoint"));
	}

	public ObjectStoreType getObjectStoreType() {
		return objectStoreType;
	}

	public String getEndpoint() {
		return endpoint;
	}
}

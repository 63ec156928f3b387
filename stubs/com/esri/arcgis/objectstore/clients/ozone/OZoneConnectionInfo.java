// Stand-in for the object-store client library's connection info of an OZONE store: its endpoints.
package com.esri.arcgis.objectstore.clients.ozone;

import com.esri.arcgis.objectstore.ObjectStoreConnectionInfo;
import com.esri.arcgis.objectstore.ObjectStoreType;

import java.util.List;

public class OZoneConnectionInfo extends ObjectStoreConnectionInfo {

	private final List<String> endpoints;

	public OZoneConnectionInfo(List<String> endpoints) {
		super(ObjectStoreType.OZONE, endpoints.get(0));
		this.endpoints = List.copyOf(endpoints);
	}

	public List<String> getEndpoints() {
		return endpoints;
	}
}

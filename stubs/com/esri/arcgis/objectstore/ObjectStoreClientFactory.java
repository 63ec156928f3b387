// Stand-in for the object-store client library's factory: one client per endpoint.
package com.esri.arcgis.objectstore;

import com.esri.arcgis.objectstore.clients.ObjectStoreClient;
import com.esri.arcgis.objectstore.clients.ozone.OZoneConnectionInfo;

public final class ObjectStoreClientFactory {

	private ObjectStoreClientFactory() {
	}

	public static ObjectStoreClient createInstance(ObjectStoreConnectionInfo info) {
		return new ObjectStoreClient(info.getEndpoint());
	}

	public static ObjectStoreClient[] createInstances(OZoneConnectionInfo info) {
		return info.getEndpoints().stream()
				.map(ObjectStoreClient::new)
				.toArray(ObjectStoreClient[]::new);
	}
}

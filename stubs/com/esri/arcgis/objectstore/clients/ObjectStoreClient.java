// Stand-in for the object-store client library's client: it names the endpoint it serves and
// knows whether it was closed; it opens no connection.
package com.esri.arcgis.objectstore.clients;

import com.esri.arcgis.objectstore.ObjectStoreType;

public class ObjectStoreClient implements AutoCloseable {

	private final ObjectStoreType objectStoreType;
	private final String endpoint;
	private boolean closed;

	public ObjectStoreClient(ObjectStoreType objectStoreType, String endpoint) {
		this.objectStoreType = objectStoreType;
		this.endpoint = endpoint;
	}

	public ObjectStoreType getObjectStoreType() {
		return objectStoreType;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
	}
}

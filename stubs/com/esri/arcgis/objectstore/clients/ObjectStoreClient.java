// Stand-in for the object-store client library's client: it names the endpoint it serves and
// knows whether it was closed; it opens no connection.
package com.esri.arcgis.objectstore.clients;

public class ObjectStoreClient implements AutoCloseable {

	private final String endpoint;
	private boolean closed;

	public ObjectStoreClient(String endpoint) {
		this.endpoint = endpoint;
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

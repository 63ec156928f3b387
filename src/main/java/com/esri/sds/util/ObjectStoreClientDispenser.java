package com.esri.sds.util;

import com.esri.arcgis.objectstore.ObjectStoreClientFactory;
import com.esri.arcgis.objectstore.ObjectStoreConnectionInfo;
import com.esri.arcgis.objectstore.ObjectStoreType;
import com.esri.arcgis.objectstore.clients.ObjectStoreClient;
import com.esri.arcgis.objectstore.clients.ozone.OZoneConnectionInfo;

/**
 * Handles the details of connecting to an ArcGIS Object Store.
 *
 */
public class ObjectStoreClientDispenser {

	/* The client instances handed out in turn.
	*/
	private ObjectStoreClient clients[] = null;
	
	/*
	* Index of the next client to hand out
	*/
	private int index = 0;

	public ObjectStoreClientDispenser
		(String connectionInfo) throws Exception 
	{ 
		ObjectStoreConnectionInfo osci =
				ObjectStoreConnectionInfo.fromJSONString(connectionInfo);

		try {
				if (osci.getObjectStoreType() ==
						ObjectStoreType.OZONE)
					clients = ObjectStoreClientFactory.createInstances(
								(OZoneConnectionInfo)
										OZoneConnectionInfo.fromJSONString(connectionInfo));
				else {
					clients = new ObjectStoreClient[] { ObjectStoreClientFactory.createInstance(osci) };
				}
		} catch(Exception ex) {
				throw unwrap(ex);
		}
	}

	public ObjectStoreClientDispenser(
			ObjectStoreConnectionInfo objectStoreConnectionInfo) throws Exception 
	{ 
		try {
			if (objectStoreConnectionInfo.getObjectStoreType() ==
					ObjectStoreType.OZONE)
				clients = ObjectStoreClientFactory.createInstances(
										(OZoneConnectionInfo) objectStoreConnectionInfo);
			else
				clients = new ObjectStoreClient[] {
						ObjectStoreClientFactory.createInstance(objectStoreConnectionInfo) };
		} catch(Exception ex) {
			throw unwrap(ex);
		}
	}

	/**
	 * Each call to this function returns the next ObjectStoreClient instance, in round-
	 * robin order.
	 * 
	 * @return The next round-robin instance of ObjectStoreClient.
	 */
	public synchronized ObjectStoreClient getClient() {
				if (index >= clients.length)
					index = 0;
				
				return clients[index++];
	}

	public void close() throws Exception {
		for (ObjectStoreClient client : clients)
			client.close();
	}
  
  private static Exception unwrap(Exception exception) { return exception; }
}

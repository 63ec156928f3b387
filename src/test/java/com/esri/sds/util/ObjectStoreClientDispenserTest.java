/*
 * Checks ObjectStoreClientDispenser, built from connection-info JSON or from parsed connection
 * info. For OZONE it makes one client per endpoint and hands them out in turn, and any other store
 * type gets one shared client. Closing the dispenser closes every client it handed out.
 */
package com.esri.sds.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.objectstore.ObjectStoreConnectionInfo;
import com.esri.arcgis.objectstore.clients.ObjectStoreClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectStoreClientDispenserTest {

	@Test
	void handsOutOzoneClientsInTurnAndClosesThemAll() throws Exception {
		ObjectStoreClientDispenser dispenser = new ObjectStoreClientDispenser(
				"{\"type\":\"OZONE\",\"endpoints\":[\"http://localhost:9878\",\"http://localhost:9879\",\"http://localhost:9880\"]}");
		List<ObjectStoreClient> handed = new ArrayList<>();
		for (int i = 0; i < 7; i++)
			handed.add(dispenser.getClient());
		assertEquals("http://localhost:9878", handed.get(0).getEndpoint());
		assertEquals("http://localhost:9879", handed.get(1).getEndpoint());
		assertEquals("http://localhost:9880", handed.get(2).getEndpoint());
		// Seven calls over three endpoints wrap around, so calls 0, 3 and 6 all get the first
		// endpoint's client: clients are reused, not made per call.
		assertSame(handed.get(0), handed.get(3));
		assertSame(handed.get(0), handed.get(6));
		dispenser.close();
		assertTrue(handed.stream().allMatch(ObjectStoreClient::isClosed));
	}

	@Test
	void otherStoresGetOneClient() throws Exception {
		String json = "{\"type\":\"AMAZON\",\"endpoint\":\"http://localhost:9000\"}";
		// Both constructors are run against the same AMAZON JSON.
		for (ObjectStoreClientDispenser dispenser : List.of(new ObjectStoreClientDispenser(json),
				new ObjectStoreClientDispenser(ObjectStoreConnectionInfo.fromJSONString(json)))) {
			ObjectStoreClient client = dispenser.getClient();
			assertEquals("http://localhost:9000", client.getEndpoint());
			assertSame(client, dispenser.getClient());
			dispenser.close();
			assertTrue(client.isClosed());
		}
	}
}

/*
 * Checks ViewLyrDefUtil against view definitions that give a source service, a layer id and source
 * fields. These sit either inside a table object, with related tables joined by key fields, or at
 * the root, where the field list may be a string. Source layer JSON such as LAYER supplies field
 * details. Service JSON maps drive index creation, and the tests show that this also changes the
 * index lists passed in.
 */
package com.esri.sds.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ViewLyrDefUtilTest {

	/**
	 * Built anew on each call because some tests change it in place.
	 */
	private static JSONObject definition() {
		return new JSONObject("{\"table\":{\"name\":\"parcels_view\",\"sourceServiceName\":\"Parcels\",\"sourceLayerId\":3,"
				+ "\"sourceLayerFields\":[{\"name\":\"pid\",\"source\":\"parcel_id\",\"alias\":\"Parcel\",\"scale\":2},"
				+ "{\"name\":\"area\",\"source\":\"area\",\"statisticType\":\"\"}],"
				+ "\"relatedTables\":["
				+ "{\"name\":\"owners\",\"sourceServiceName\":\"Owners \",\"sourceLayerId\":1,\"parentKeyFields\":[\"parcel_id\"],"
				+ "\"keyFields\":[\"owner_parcel\",\"owner_id\"],\"sourceLayerFields\":[\"owner_id\"]},"
				+ "{\"name\":\"sales\",\"sourceServiceName\":\"Sales\",\"sourceLayerId\":2,\"parentKeyFields\":[\"parcel_id\",\"tax_year\"],"
				+ "\"keyFields\":[\"sale_parcel\"],\"sourceLayerFields\":[{\"name\":\"total\",\"source\":\"price\",\"statisticType\":\"sum\"}]}]}}");
	}

	private static final JSONObject LAYER = new JSONObject("{\"id\":3,\"fields\":["
			+ "{\"name\":\"parcel_id\",\"type\":\"esriFieldTypeString\",\"length\":20,\"nullable\":false,\"alias\":\"Parcel ID\"},"
			+ "{\"name\":\"area\",\"type\":\"esriFieldTypeDouble\",\"editable\":false}]}");

	@Test
	void getReferencedLayersInfo() {
		// Service names come back lowercased and trimmed ('Owners ' becomes 'owners'), and the
		// primary source is counted along with the related tables.
		assertEquals(Set.of(new Pair<>("parcels", 3), new Pair<>("owners", 1), new Pair<>("sales", 2)),
				ViewLyrDefUtil.getReferencedLayersInfo(definition()));
		assertEquals(Set.of(new Pair<>("roads", 4)),
				ViewLyrDefUtil.getReferencedLayersInfo(new JSONObject("{\"sourceServiceName\":\"Roads\",\"sourceLayerId\":4}")));
	}

	@Test
	void getPrimarySourceServiceNameAndLayerId() {
		assertEquals("Parcels", ViewLyrDefUtil.getPrimarySourceServiceName(definition()));
		assertEquals(3, ViewLyrDefUtil.getPrimarySourceLayerId(definition()));
		JSONObject root = new JSONObject("{\"sourceServiceName\":\"Roads\",\"sourceLayerId\":4}");
		assertEquals("Roads", ViewLyrDefUtil.getPrimarySourceServiceName(root));
		assertEquals(4, ViewLyrDefUtil.getPrimarySourceLayerId(root));
	}

	@Test
	void getSourceLayerFieldsAsString() {
		// The names are taken from each field's name, not its source, and joined by commas without
		// spaces. A string list comes back as given, and an empty array gives an empty string.
		assertEquals("pid,area", ViewLyrDefUtil.getSourceLayerFieldsAsString(definition()));
		assertEquals("a, b", ViewLyrDefUtil.getSourceLayerFieldsAsString(new JSONObject("{\"sourceLayerFields\":\"a, b\"}")));
		assertEquals("", ViewLyrDefUtil.getSourceLayerFieldsAsString(new JSONObject("{\"table\":{\"sourceLayerFields\":[]}}")));
	}

	@Test
	void addIndexesForKeysThatNoIndexCovers() throws Exception {
		JSONObject sales = new JSONObject("{\"id\":2,\"adminLayerInfo\":{\"tableName\":\"db.sales\"},\"indexes\":[]}");
		Map<String, JSONObject> services = Map.of(
				"parcels", new JSONObject("{\"layers\":[{\"id\":3,\"adminLayerInfo\":{\"tableName\":\"db.parcels\"},"
						+ "\"indexes\":[{\"fields\":\"parcel_id\"}]}]}"),
				"owners", new JSONObject("{\"tables\":[{\"id\":1,\"adminLayerInfo\":{\"tableName\":\"db.owners\"},"
						+ "\"indexes\":[{\"fields\":\"owner_id, owner_parcel\"}]}]}"),
				"sales", new JSONObject().put("layers", new JSONArray().put(sales)));
		// The parcels index covers parcel_id but not parcel_id plus tax_year, which sales joins
		// on, so db.parcels gets one two-field index. The owners keys are covered by an index
		// listing them in another order, so nothing is added there. Sales has no indexes, so it
		// gets sale_parcel.
		Map<String, JSONArray> added = ViewLyrDefUtil.addIndexes(definition(), services);
		assertEquals(Set.of("db.parcels", "db.sales"), added.keySet());
		assertEquals(1, added.get("db.parcels").length());
		// The order of the new index's fields is not fixed, so they are compared as a set.
		assertEquals(Set.of("parcel_id", "tax_year"), Set.of(added.get("db.parcels").getJSONObject(0).getString("fields").split(",")));
		assertEquals("sale_parcel", added.get("db.sales").getJSONObject(0).getString("fields"));
		// addIndexes also appends the new index to the service JSON it was given.
		assertEquals("sale_parcel", sales.getJSONArray("indexes").getJSONObject(0).getString("fields"));
		assertTrue(ViewLyrDefUtil.addIndexes(new JSONObject("{\"sourceLayerFields\":\"a\"}"), services).isEmpty());
		// two related tables on one table without an index list: the key's index is added once
		JSONObject notes = new JSONObject("{\"sourceServiceName\":\"Notes\",\"sourceLayerId\":5,\"parentKeyFields\":[\"parcel_id\"],"
				+ "\"keyFields\":[\"note_parcel\"]}");
		JSONObject twice = new JSONObject().put("table", new JSONObject().put("sourceServiceName", "Parcels").put("sourceLayerId", 3)
				.put("relatedTables", new JSONArray().put(notes).put(notes)));
		Map<String, JSONObject> withNotes = new java.util.HashMap<>(services);
		withNotes.put("notes", new JSONObject("{\"layers\":[{\"id\":5,\"adminLayerInfo\":{\"tableName\":\"db.notes\"}}]}"));
		// The notes layer has no indexes key, yet the second relation does not add the key again.
		assertEquals("{\"db.notes\":[{\"fields\":\"note_parcel\"}]}", new JSONObject(ViewLyrDefUtil.addIndexes(twice, withNotes)).toString());
	}

	@Test
	void getServiceNameAndLayerIdFromTableName() {
		// The view's own table name maps to its primary source, and a related table's name maps to
		// that table's source, with case kept. Unknown names give null.
		assertEquals(new Pair<>("Parcels", 3), ViewLyrDefUtil.getServiceNameAndLayerIdFromTableName(definition(), "parcels_view"));
		assertEquals(new Pair<>("Sales", 2), ViewLyrDefUtil.getServiceNameAndLayerIdFromTableName(definition(), "sales"));
		assertNull(ViewLyrDefUtil.getServiceNameAndLayerIdFromTableName(definition(), "roads"));
	}

	@Test
	void getSourceLayerFieldsFromDefinitionRootAsJSONArray() {
		// The result has one entry per definition field. pid keeps its name, its source and its
		// alias ('Parcel', not 'Parcel ID'), gains type, length and domain, and loses scale. area
		// keeps only name, source and an empty statisticType.
		JSONArray fields = ViewLyrDefUtil.getSourceLayerFieldsFromDefinitionRootAsJSONArray(definition(), LAYER,
				new JSONArray("[{\"name\":\"pid\",\"type\":\"esriFieldTypeString\",\"length\":20,\"domain\":null,\"scale\":4},\"x\"]"));
		assertEquals(2, fields.length());
		JSONObject pid = fields.getJSONObject(0);
		assertEquals(Set.of("name", "source", "alias", "type", "length", "domain"), pid.keySet());
		assertEquals("parcel_id", pid.getString("source"));
		assertEquals("Parcel", pid.getString("alias"));
		assertEquals(20, pid.getInt("length"));
		assertEquals(Set.of("name", "source", "statisticType"), fields.getJSONObject(1).keySet());

		// A comma-separated string gives one trimmed name/source pair per name, and an empty
		// string selects every layer field in layer order.
		JSONArray listed = ViewLyrDefUtil.getSourceLayerFieldsFromDefinitionRootAsJSONArray(
				new JSONObject("{\"sourceLayerFields\":\"parcel_id, area\"}"), LAYER, null);
		assertEquals("[{\"name\":\"parcel_id\",\"source\":\"parcel_id\"},{\"name\":\"area\",\"source\":\"area\"}]", listed.toString());
		JSONArray all = ViewLyrDefUtil.getSourceLayerFieldsFromDefinitionRootAsJSONArray(
				new JSONObject("{\"sourceLayerFields\":\"\"}"), LAYER, null);
		assertEquals(listed.toString(), all.toString());
	}

	@Test
	void requiresTheTableOrAFieldList() {
		// With neither a table nor sourceLayerFields, the call throws the REQUIRED_FIELD error
		// instead of returning null.
		JavaSDSException e = assertThrows(JavaSDSException.class,
				() -> ViewLyrDefUtil.getSourceLayerFieldsFromDefinitionRootAsJSONArray(new JSONObject("{}"), LAYER, null));
		assertEquals(SDSErrorCodes.REQUIRED_FIELD.getCode(), e.getErrorCode());
		assertEquals("The required field sourceLayerFields is missing.", e.getMessage());
	}

	@Test
	void getSourceLayerFieldsAsJSONArrayFromTable() {
		// Plain names become name/source pairs, a null list selects all layer fields, and a null
		// table gives null.
		JSONArray names = ViewLyrDefUtil.getSourceLayerFieldsAsJSONArrayFromTable(new JSONObject("{\"sourceLayerFields\":[\"area\"]}"), LAYER);
		assertEquals("[{\"name\":\"area\",\"source\":\"area\"}]", names.toString());
		JSONArray all = ViewLyrDefUtil.getSourceLayerFieldsAsJSONArrayFromTable(new JSONObject("{\"sourceLayerFields\":null}"), LAYER);
		assertEquals(2, all.length());
		assertEquals("parcel_id", all.getJSONObject(0).getString("source"));
		assertNull(ViewLyrDefUtil.getSourceLayerFieldsAsJSONArrayFromTable(null, LAYER));
	}

	@Test
	void isViewLayerDefinitionAnAggregation() {
		// The base definition is not an aggregation even though the sales related table sums
		// price, because only the table's own fields and groupBy count. A non-empty statisticType
		// or a groupBy there makes it an aggregation.
		assertFalse(ViewLyrDefUtil.isViewLayerDefinitionAnAggregation(definition()));
		JSONObject summed = definition();
		summed.getJSONObject("table").getJSONArray("sourceLayerFields").getJSONObject(1).put("statisticType", "avg");
		assertTrue(ViewLyrDefUtil.isViewLayerDefinitionAnAggregation(summed));
		JSONObject grouped = definition();
		grouped.getJSONObject("table").put("groupBy", "pid");
		assertTrue(ViewLyrDefUtil.isViewLayerDefinitionAnAggregation(grouped));
		assertFalse(ViewLyrDefUtil.isViewLayerDefinitionAnAggregation(new JSONObject("{\"sourceLayerFields\":\"a\"}")));
	}
}

/*
 * Reads view layer definition JSON to list the service and layer pairs it refers to, find its
 * primary source, render or rebuild its field lists, test for aggregation, map a table name back
 * to a service and layer, and work out which indexes the referenced tables lack. The root object
 * may hold a nested object (the code calls it sourceLayerFields), which may in turn hold an array
 * of entries that each name a service and a layer. All JSON keys come from decodeString, which
 * unmasks one slot of a string table that the static initializer builds and then caches it, so
 * that table must be filled before any key is looked up. Field arrays come from the definition
 * itself or, when it gives none, from the layer definition through buildFieldArray, and
 * caller-supplied field properties can then be merged onto them. addIndexes resolves layers
 * through the caller's service map and returns the missing index objects grouped by table name.
 */
package com.esri.sds.util;

import com.google.common.collect.ImmutableSet;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members. Every JSON key used here is looked up through decodeString rather
 * than written as a literal, so the static fields below must be set before any public method runs.
 */
public class ViewLyrDefUtil {
  /**
   * Loaded from a bundle whose name is read from the string table. Its one use here is the message
   * template for the exception thrown when a definition lacks both of the field sources it can
   * use.
   */
  private static final ResourceBundle bundle;
  /**
   * Six key names passed to the JSONObject copy constructor in
   * getSourceLayerFieldsAsJSONArrayFromTable. Only these keys are carried from each object in a
   * definition's field array into the copy that is returned.
   */
  private static final String[] jsonKeysToCopy;

  /**
   * Six key names whose values getSourceLayerFieldsFromDefinitionRootAsJSONArray copies from
   * caller-supplied field objects onto the matching built field objects. ImmutableSet keeps this
   * from being changed after class initialization.
   */
  private static final Set<String> copyableKeys;

  /**
   * Masked form of the 33 table entries filled by the static initializer. decodeString indexes
   * into this array, so every index it computes must fall between 0 and 32.
   */
  private static final String[] encodedStrings;

  /**
   * Cache parallel to encodedStrings. A slot stays null until decodeString first unmasks that
   * entry; later calls return the stored interned string.
   */
  private static final String[] decodedStrings;

  static {
    // Unpacks the encoded string table: two packed blocks of length-prefixed segments,
    // each segment unmasked with the block's mask and a 7-step salt cycle.
    String[] unpacked = new String[33];
    // Next free slot in unpacked. The two packed blocks together must yield exactly 33 segments,
    // or the array is either left short or overrun.
    int count = 0;
    String packed = "\327)\376\200\020\275\364\211\215\021J\364ZD\003\227\342\315\226}\255\204\322\017a\212\177\015R\312Y\203co\361\326\003\211nA\323";
    int packedLength = "\327)\376\200\020\275\364\211\215\021J\364ZD\003\227\342\315\226}\255\204\322\017a\212\177\015R\312Y\203co\361\326\003\211nA\323".length();
    // Length of the first segment only. Later lengths are read from the character that follows
    // each segment.
    int segmentLength = 9;
    // Starts at -1 because the pos++ at the top of the loop also steps over each length character.
    // So the first segment starts at 0, and after a 9-character segment pos lands on 9, reads the
    // next length there, then moves to 10.
    int pos = -1;
    // Part of the per-block mask. The value 116 also marks the second block, which is how the loop
    // knows when to stop.
    int mask = 105;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
      int j = 0;
      do {
        int salt;
        // The salt repeats every seven characters of a segment, so characters 0 and 7 use the same
        // salt.
        switch (j % 7) {
        case 0:
          salt = 27;
          break;
        case 1:
          salt = 106;
          break;
        case 2:
          salt = 92;
          break;
        case 3:
          salt = 35;
          break;
        case 4:
          salt = 63;
          break;
        case 5:
          salt = 102;
          break;
        default:
          salt = 125;
          break;
        }
        // Each character is unmasked with the block mask combined with the position salt. Applying
        // the same XOR again would restore the masked form.
        chars[j] = (char) (chars[j] ^ (mask ^ salt));
        j++;
      } while (j < chars.length);
      // Interning lets equal table entries share one String instance.
      unpacked[count++] = new String(chars).intern();
      // Moves pos onto the length character after the segment. While that position is still inside
      // the block, the character's numeric value becomes the next segment length.
      if ((pos += segmentLength) < packedLength) {
        segmentLength = packed.charAt(pos);
        continue;
      }
      // Reaching the end of the second block ends unpacking. Reaching the end of the first block
      // instead switches to the second block below.
      if (mask == 116) {
        break;
      }
      packed = "\300\236\022o\241\207\006\264\026\326\265=m\007\\(\252\330\351zZ\021\337\301V\\<*\273\304\003\342\241\311\355\0308\326\352\015\004\201\212\214\262\332\273\037\364\020\243m\324\021r\031\343G\212Ir\254\315x\011\316\214R\224\330\305\017\222\242\233\350oXe\271\310}\262\012\206\214o\0056X\233\276v\005p\305\357\254\204\010.0\240\016\177\241\256R\004\210W\032V\004 aK\213\015zA\3662\2647\306\277~\"-\244n\004\212\263\036\321\006\351\237\220\227\344S\006^\347\201\306\251\303\015\020}\257\313\003\330C\236\353>\315\011\031\014hZ\246h\352$\216\023\222\335\356\015\006T\352\300g\201\367\007\377\376\336\002g!\213\005\365F\343}y\015\307AA2B7\030\277\245\"V\244\001\004f\020\307\276\015\020\201\227\014)Q\333\232\315*\014@\353\010\322\\P\250\304n\331\253\015y\345\272\200\214\300o\250[l\336\210\261\005&S%~\335\021\256\013x\005\371\001\034\245\000Y\260\352\273\326rH\031\006{\177\302\213\256\320\006TW\200V\363\240";
      packedLength = "\300\236\022o\241\207\006\264\026\326\265=m\007\\(\252\330\351zZ\021\337\301V\\<*\273\304\003\342\241\311\355\0308\326\352\015\004\201\212\214\262\332\273\037\364\020\243m\324\021r\031\343G\212Ir\254\315x\011\316\214R\224\330\305\017\222\242\233\350oXe\271\310}\262\012\206\214o\0056X\233\276v\005p\305\357\254\204\010.0\240\016\177\241\256R\004\210W\032V\004 aK\213\015zA\3662\2647\306\277~\"-\244n\004\212\263\036\321\006\351\237\220\227\344S\006^\347\201\306\251\303\015\020}\257\313\003\330C\236\353>\315\011\031\014hZ\246h\352$\216\023\222\335\356\015\006T\352\300g\201\367\007\377\376\336\002g!\213\005\365F\343}y\015\307AA2B7\030\277\245\"V\244\001\004f\020\307\276\015\020\201\227\014)Q\333\232\315*\014@\353\010\322\\P\250\304n\331\253\015y\345\272\200\214\300o\250[l\336\210\261\005&S%~\335\021\256\013x\005\371\001\034\245\000Y\260\352\273\326rH\031\006{\177\302\213\256\320\006TW\200V\363\240".length();
      // The second block restarts at its own first segment length and mask, and pos is reset to -1
      // for the same skip-by-one reason as before.
      segmentLength = 6;
      pos = -1;
      mask = 116;
    }
    // encodedStrings and decodedStrings must be assigned before the decodeString calls below.
    // Otherwise those calls would hit null arrays and class initialization would fail.
    encodedStrings = unpacked;
    decodedStrings = new String[33];
    // decodeString turns -9992 into table slot 20 through (salt ^ 0xFFFFD8EC) & 0xFFFF. The string
    // in that slot names the resource bundle.
    bundle = ResourceBundle.getBundle(decodeString(-9992, 17303));
    jsonKeysToCopy = new String[] { decodeString(-10009, 9451), decodeString(-9986, 18955), decodeString(-10015, -18407), decodeString(-9987, -23895), decodeString(-9996, -12417), decodeString(-10014, -25648) };
    copyableKeys = ImmutableSet.of(decodeString(-9991, -13423), decodeString(-9999, -31348), decodeString(-10008, 10625), decodeString(-9993, 22001), decodeString(-10016, 23349), decodeString(-9988, -18058));
  }

  /**
   * Collects up to three kinds of (normalized service name, layer id) pairs: one from the root,
   * one from the nested object, and one from each element of the nested array. A missing layer id
   * becomes 0 through optInt. The root reads its service name under a different table key from the
   * one used by the nested object and the array entries.
   */
  public static Set<Pair<String, Integer>> getReferencedLayersInfo(JSONObject viewLayerDefinition) {
    Set<Pair<String, Integer>> referencedLayers = new HashSet<>();
    String serviceName = viewLayerDefinition.optString(decodeString(-10006, 20322));
    Integer layerId = viewLayerDefinition.optInt(decodeString(-10002, 9939), 0);
    // A blank or missing root service name adds nothing. optString yields an empty string, which
    // EsriUtil.isBlank is expected to reject.
    if (!EsriUtil.isBlank(serviceName)) {
      referencedLayers.add(new Pair<>(Util.normalizeServiceName(serviceName), layerId));
    }

    // isNull is true both when the key is absent and when it holds JSON null, so either case skips
    // all nested lookups and only the root pair is returned.
    if (!viewLayerDefinition.isNull(decodeString(-10010, -2822))) {
      JSONObject defs = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));
      serviceName = defs.optString(decodeString(-10003, 10973));
      layerId = defs.optInt(decodeString(-10002, 9939), 0);
      if (!EsriUtil.isBlank(serviceName)) {
        referencedLayers.add(new Pair<>(Util.normalizeServiceName(serviceName), layerId));
      }
      // When the tested nested entry is absent or null, the method returns the pairs gathered so
      // far without reading any array.
      if (defs.isNull(decodeString(-10000, -22675))) {
        return referencedLayers;
      }
      JSONArray sourceLayerFields = defs.getJSONArray(decodeString(-9994, 32144));
      for (int i = 0; i < sourceLayerFields.length(); i++) {
        JSONObject sf = sourceLayerFields.getJSONObject(i);
        // Unlike the root and nested names, an array entry must have a service name. getString
        // throws a JSONException when it is missing, and every element must be a JSON object.
        String sfServiceName = sf.getString(decodeString(-10003, 10973));
        Integer sfLayerId = sf.optInt(decodeString(-10002, 9939), 0);
        referencedLayers.add(new Pair<>(Util.normalizeServiceName(sfServiceName), sfLayerId));
      }

    }

    return referencedLayers;
  }

  /**
   * Returns null for a null definition. Otherwise it returns the raw service name, not normalized,
   * from the nested object when one is present, or else from the root. getString throws when the
   * chosen object lacks the name.
   */
  public static String getPrimarySourceServiceName(JSONObject viewLayerDefinition) {
    if (viewLayerDefinition == null) {
      return null;
    }

    if (!viewLayerDefinition.isNull(decodeString(-10010, -2822))) {
      JSONObject defs = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));
      return defs.getString(decodeString(-10003, 10973));
    }

    return viewLayerDefinition.getString(decodeString(-10003, 10973));
  }

  /**
   * Returns -1 for a null definition. The presence test uses its own table key, but the nested
   * object is still read under the usual nested key. Both getInt calls throw when the value is
   * missing or not numeric.
   */
  public static int getPrimarySourceLayerId(JSONObject viewLayerDefinition) {
    if (viewLayerDefinition == null) {
      return -1;
    }

    if (!viewLayerDefinition.isNull(decodeString(-9989, -22692))) {
      JSONObject defs = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));
      return defs.getInt(decodeString(-9985, -28785));
    }

    return viewLayerDefinition.getInt(decodeString(-10002, 9939));
  }

  /**
   * Renders the field list as one comma-separated string. The nested object takes priority over
   * the root. A missing, empty-string or empty-array value gives "", and the root is read only
   * when no nested object exists.
   */
  public static String getSourceLayerFieldsAsString(JSONObject viewLayerDefinition) {
    if (viewLayerDefinition == null) {
      return null;
    }

    if (!viewLayerDefinition.isNull(decodeString(-10010, -2822))) {
      JSONObject defs = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));
      Object fields = defs.opt(decodeString(-10012, 10543));
      if (fields == null) {
        return "";
      }
      else if (fields.equals("")) {
        return "";
      }
      else if (fields instanceof JSONArray) {
        JSONArray fieldList = (JSONArray) fields;
        if (fieldList.length() == 0) {
          return "";
        }
        boolean firstTime = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fieldList.length(); i++) {
          if (firstTime) {
            firstTime = false;
          } else {
            sb.append(",");
          }
          Object field = fieldList.get(i);
          if (field instanceof JSONObject) {
            sb.append(((JSONObject) field).optString(decodeString(-10015, -18407)));
          } else {
            sb.append(field);
          }
        }

        return sb.toString();

      }
      // Reached when the nested value is neither null, "" nor an array. The value is then read
      // again as a string.
      return defs.getString(decodeString(-10012, 10543));
    }

    return viewLayerDefinition.getString(decodeString(-10012, 10543));
  }

  /**
   * Works out which indexes must be added so that each join in the nested array has an index on
   * both sides. It returns a map from table name to the new index objects for that table, or an
   * empty map when the nested object or its array is missing. Field groups are compared as
   * trimmed, unordered sets, so "a, b" and "b,a" count as the same index.
   */
  public static Map<String, JSONArray> addIndexes(JSONObject viewLayerDefinition, Map<String, JSONObject> serviceMap)
      throws Exception {

    Map<String, JSONArray> newIndices = new HashMap<>();

    if (viewLayerDefinition.isNull(decodeString(-10010, -2822))) {
      return new HashMap<>();
    }
    JSONObject sourceLayerFieldsDefinition = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));

    if (sourceLayerFieldsDefinition.isNull(decodeString(-9994, 32144))) {
      return new HashMap<>();
    }

    // Table name mapped to the field sets already indexed or already scheduled. It is shared
    // across all array entries, so a table named by several entries, or by an entry and the
    // primary layer, is checked against one combined set.
    Map<String, Set<Set<String>>> tableFieldGroups = new HashMap<>();

    // The nested object's service name is normalized before lookup, so serviceMap keys are
    // expected in the same normalized form.
    String serviceName = Util.normalizeServiceName(sourceLayerFieldsDefinition.getString(decodeString(-10003, 10973)));
    Integer layerId = sourceLayerFieldsDefinition.getInt(decodeString(-10002, 9939));
    JSONObject primaryLayerDefinition = SvcDefUtil.getLayer(serviceMap.get(serviceName), layerId);
    String basePrimaryTableName = LyrDefUtil.getTableName(primaryLayerDefinition);
    // A layer without indexes is treated as having none through nvl, rather than failing on a null
    // array.
    JSONArray basePrimaryLayerIndices = EsriUtil.nvl(LyrDefUtil.getIndexes(primaryLayerDefinition), new JSONArray());
    Set<Set<String>> basePrimaryLayerFieldGroups = new HashSet<>();
    tableFieldGroups.put(basePrimaryTableName, basePrimaryLayerFieldGroups);
    for (int i = 0; i < basePrimaryLayerIndices.length(); i++) {
      // Each existing index's field string is split on commas and trimmed into a set. This is what
      // makes the later contains checks ignore field order and spacing.
      basePrimaryLayerFieldGroups
          .add(Stream.of(basePrimaryLayerIndices.getJSONObject(i).getString(decodeString(-10001, -3117)).split(",")).map(String::trim).collect(Collectors.toSet()));
    }

    JSONArray sourceLayerFields = sourceLayerFieldsDefinition.optJSONArray(decodeString(-9994, 32144));
    if (sourceLayerFields != null) {
      for (int i = 0; i < sourceLayerFields.length(); i++) {
        JSONObject sourceLayerFieldDefinition = sourceLayerFields.getJSONObject(i);
        String sourceLayerFieldServiceName = Util.normalizeServiceName(sourceLayerFieldDefinition.getString(decodeString(-10003, 10973)));
        Integer sourceLayerFieldLayerId = sourceLayerFieldDefinition.getInt(decodeString(-10002, 9939));
        JSONObject sourceLayerFieldLayerDefinition = SvcDefUtil.getLayer(serviceMap.get(sourceLayerFieldServiceName), sourceLayerFieldLayerId);
        String sourceLayerFieldTableName = LyrDefUtil.getTableName(sourceLayerFieldLayerDefinition);
        JSONArray sourceLayerFieldLayerIndices = EsriUtil.nvl(LyrDefUtil.getIndexes(sourceLayerFieldLayerDefinition), new JSONArray());
        // Reuses the group set already stored for this table name, if any. This is how the primary
        // table and every repeated table share their known field groups.
        Set<Set<String>> sourceLayerFieldLayerFieldGroups = EsriUtil.nvl(tableFieldGroups.get(sourceLayerFieldTableName), new HashSet<>());
        tableFieldGroups.put(sourceLayerFieldTableName, sourceLayerFieldLayerFieldGroups);
        for (int j = 0; j < sourceLayerFieldLayerIndices.length(); j++) {
          sourceLayerFieldLayerFieldGroups
              .add(Stream.of(sourceLayerFieldLayerIndices.getJSONObject(j).getString(decodeString(-10036, 23191)).split(",")).map(String::trim).collect(Collectors.toSet()));
        }

        // The fields this entry uses on the primary table, trimmed into a set. The entry must
        // carry this array, or getJSONArray throws.
        JSONArray primarySourceFieldElements = sourceLayerFieldDefinition.getJSONArray(decodeString(-10011, 5059));
        Set<String> primaryFieldGroup = new HashSet<>();
        for (int j = 0; j < primarySourceFieldElements.length(); j++) {
          primaryFieldGroup.add(primarySourceFieldElements.getString(j).trim());
        }
        // A group already known for the primary table, whether from an existing index or added by
        // an earlier entry, adds nothing. So repeated requests produce one index per table.
        if (!basePrimaryLayerFieldGroups.contains(primaryFieldGroup)) {
          // String.join over a HashSet joins the fields in the set's iteration order, not the
          // order given in the definition.
          JSONObject index = new JSONObject().put(decodeString(-10036, 23191), String.join(",", primaryFieldGroup));
          basePrimaryLayerFieldGroups.add(primaryFieldGroup);
          // Appends to the table's list in newIndices, creating the list on first use.
          JSONArray tableNewIndices = EsriUtil.nvl(newIndices.get(basePrimaryTableName), new JSONArray());
          tableNewIndices.put(index);
          newIndices.put(basePrimaryTableName, tableNewIndices);
        }

        // The fields this entry uses on its own table, handled like the primary group. The new
        // index is also appended to the array fetched for that layer.
        JSONArray secondarySourceFieldElements = sourceLayerFieldDefinition.getJSONArray(decodeString(-10004, 19402));
        Set<String> secondaryFieldGroup = new HashSet<>();
        for (int j = 0; j < secondarySourceFieldElements.length(); j++) {
          secondaryFieldGroup.add(secondarySourceFieldElements.getString(j).trim());
        }
        if (!sourceLayerFieldLayerFieldGroups.contains(secondaryFieldGroup)) {
          JSONObject index = new JSONObject().put(decodeString(-10036, 23191), String.join(",", secondaryFieldGroup));
          sourceLayerFieldLayerIndices.put(index);
          sourceLayerFieldLayerFieldGroups.add(secondaryFieldGroup);
          JSONArray tableNewIndices = EsriUtil.nvl(newIndices.get(sourceLayerFieldTableName), new JSONArray());
          tableNewIndices.put(index);
          newIndices.put(sourceLayerFieldTableName, tableNewIndices);
        }

      }

    }

    return newIndices;
  }

  /**
   * Looks for the nested object, then for the first entry of its array, whose name key equals
   * lookupTableName. It returns that object's raw service name and integer layer id, or null when
   * the inputs are null, nothing matches, or the array is missing or not an array.
   */
  public static Pair<String, Integer> getServiceNameAndLayerIdFromTableName(JSONObject viewLayerDefinition,
      String lookupTableName) {
    if ((lookupTableName == null) || (viewLayerDefinition == null)) {
      return null;
    }
    if (viewLayerDefinition.isNull(decodeString(-10010, -2822))) {
      return null;
    }
    JSONObject sourceLayerFields = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));
    // optString yields "" when the name is absent, so an empty lookupTableName matches an object
    // that has no name. getString and getInt then throw if the service name or layer id is
    // missing.
    if (lookupTableName.equals(sourceLayerFields.optString(decodeString(-10015, -18407)))) {
      String serviceName = sourceLayerFields.getString(decodeString(-10003, 10973));
      return new Pair<>(serviceName, sourceLayerFields.getInt(decodeString(-10002, 9939)));
    }

    if (sourceLayerFields.isNull(decodeString(-9994, 32144))) {
      return null;
    }
    JSONArray sourceLayerFieldList = sourceLayerFields.optJSONArray(decodeString(-9994, 32144));
    if (sourceLayerFieldList == null) {
      return null;
    }
    for (int i = 0; i < sourceLayerFieldList.length(); i++) {
      JSONObject sourceLayerField = sourceLayerFieldList.getJSONObject(i);
      if (lookupTableName.equals(sourceLayerField.optString(decodeString(-10015, -18407)))) {
        String serviceName = sourceLayerField.getString(decodeString(-10003, 10973));
        return new Pair<>(serviceName, sourceLayerField.getInt(decodeString(-10002, 9939)));
      }
    }

    return null;
  }

  /**
   * Builds the definition's field array from the nested object when present, or else from a
   * comma-separated field string on the root. It then merges in the copyable keys from any
   * caller-supplied fields with the same name. It returns null for a null definition and throws
   * JavaSDSException when neither source is present.
   */
  public static JSONArray getSourceLayerFieldsFromDefinitionRootAsJSONArray(JSONObject viewLayerDefinition,
      JSONObject layer, JSONArray fields) {
    if (viewLayerDefinition == null) {
      return null;
    }
    JSONArray fieldArray;
    if (!viewLayerDefinition.isNull(decodeString(-10010, -2822))) {
      JSONObject sourceLayerFieldsDefinition = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));
      fieldArray = getSourceLayerFieldsAsJSONArrayFromTable(sourceLayerFieldsDefinition, layer);
    } else if (!viewLayerDefinition.isNull(decodeString(-10012, 10543))) {
      String sourceLayerFieldsString = viewLayerDefinition.getString(decodeString(-10012, 10543));
      if ("".equals(sourceLayerFieldsString)) {
        // An empty root field string stands for every field of the layer.
        fieldArray = buildFieldArray(layer);
      } else {
        // Names are trimmed after splitting, so "a, b" yields a and b. Each name is stored under
        // both keys of the new field object.
        List<String> fieldNames = Stream.of(sourceLayerFieldsString.split(",")).map(String::trim)
            .collect(Collectors.toList());

        fieldArray = new JSONArray();
        for (String fn : fieldNames) {
          JSONObject fo = new JSONObject();
          fo.put(decodeString(-9987, -23895), fn);
          fo.put(decodeString(-10015, -18407), fn);
          fieldArray.put(fo);
        }
      }
    } else {
      // The message template comes from the bundle, and the name of the missing root key is filled
      // into its placeholder.
      throw new JavaSDSException(SDSErrorCodes.REQUIRED_FIELD.getCode(),
          MessageFormat.format(bundle.getString(decodeString(-10005, 27008)), new Object[] { decodeString(-10012,
              10543) }));
    }
    // With no caller fields, the built array is returned as is.
    if (fields == null) {
      return fieldArray;
    }
    // Indexes the built objects by name. If two share a name, the later one wins, and only that
    // one receives merged keys. Every built object must have the name key, or getString throws.
    Map<String, JSONObject> fieldsByName = new HashMap<>();
    for (Object fa : fieldArray) {
      JSONObject faObject = (JSONObject) fa;
      fieldsByName.put(faObject.getString(decodeString(-10015, -18407)), faObject);
    }
    // Non-object caller fields and caller fields whose names are not in the built array are
    // skipped. A caller object without a name makes getString throw.
    for (Object fo : fields)
    {
      if (!(fo instanceof JSONObject))
      {
        continue;
      }

      JSONObject field = (JSONObject) fo;
      JSONObject fd = fieldsByName.get(field.getString(decodeString(-10015, -18407)));
      if (fd == null) {
        continue;
      }
      for (String copyKey : copyableKeys) {
        if (field.has(copyKey)) {
          // A copyable key present on the caller field overwrites the same key on the built field.
          // Keys absent from the caller field leave the built value untouched.
          fd.put(copyKey, field.get(copyKey));
        }
      }

    }

    return fieldArray;
  }

  /**
   * Returns true only when the nested object's field value is a JSON array and either the nested
   * object carries a non-blank string under the tested key, or some object element of the array
   * does. A field list stored as a string never counts, and a missing nested object also gives
   * false.
   */
  public static boolean isViewLayerDefinitionAnAggregation(JSONObject viewLayerDefinition) {
    if (viewLayerDefinition.isNull(decodeString(-10010, -2822))) {
      return false;
    }

    JSONObject sourceLayerFields = viewLayerDefinition.getJSONObject(decodeString(-10010, -2822));
    Object fieldsValue = sourceLayerFields.opt(decodeString(-10012, 10543));
    if (!(fieldsValue instanceof JSONArray)) {
      return false;
    }
    if (!sourceLayerFields.isNull(decodeString(-10007, -17718))) {
      if (!EsriUtil.isBlank(sourceLayerFields.getString(decodeString(-9990, 9610)))) {
        return true;
      }
    }
    JSONArray fieldList = (JSONArray) fieldsValue;
    for (int i = 0; i < fieldList.length(); i++) {
      Object field = fieldList.get(i);
      if ((field instanceof JSONObject)) {
        JSONObject fieldObject = (JSONObject) field;
        // Null or missing values are skipped before getString, which would otherwise throw on a
        // missing key. Non-object elements are never checked.
        if (fieldObject.isNull(decodeString(-10013, -29497))) {
          continue;
        }
        if (!EsriUtil.isBlank(fieldObject.getString(decodeString(-10013, -29497)))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Turns one table object's field value into an array of field objects. A missing, JSON-null or
   * empty-string value, or an empty array, falls back to every field of the layer. Any other
   * non-array value, such as a non-empty string, gives an empty array.
   */
  public static JSONArray getSourceLayerFieldsAsJSONArrayFromTable(JSONObject table, JSONObject layer) {
    if (table == null) {
      return null;
    }
    JSONArray fieldArray = new JSONArray();
    Object fields = table.opt(decodeString(-9998, 9565));
    if ((fields == null) || (JSONObject.NULL.equals(fields)) || (fields.equals(""))) {
      return buildFieldArray(layer);
    }
    if ((fields instanceof JSONArray))
    {
      JSONArray sourceLayerFields_Fields = (JSONArray) fields;
      if (sourceLayerFields_Fields.length() == 0) {
        return buildFieldArray(layer);
      }
      for (int i = 0; i < sourceLayerFields_Fields.length(); i++) {
        Object field = sourceLayerFields_Fields.get(i);
        if ((field instanceof JSONObject))
        {
          // The copy constructor keeps only the keys listed in jsonKeysToCopy, so other properties
          // of the field are dropped from the result.
          fieldArray.put(new JSONObject((JSONObject) field, jsonKeysToCopy));
        } else {
          // A plain value, such as a bare field name, is stored under both keys of a new field
          // object.
          JSONObject fo = new JSONObject();
          fo.put(decodeString(-9987, -23895), field);
          fo.put(decodeString(-10015, -18407), field);
          fieldArray.put(fo);
        }
      }
    }
    return fieldArray;
  }

  /**
   * Builds one field object per name from LyrDefUtil.getFieldNameList, with the name stored under
   * both keys. The list order is kept.
   */
  private static JSONArray buildFieldArray(JSONObject pLayerDefinition) {
    JSONArray fieldArray = new JSONArray();
    List<String> fieldList = LyrDefUtil.getFieldNameList(pLayerDefinition, false);
    for (String field : fieldList) {
      JSONObject fo = new JSONObject();
      fo.put(decodeString(-9997, -11219), field);
      fo.put(decodeString(-9995, -4378), field);
      fieldArray.put(fo);
    }
    return fieldArray;
  }

  // Decodes and caches an entry of the encoded string table; the first char selects the shift,
  // even and odd positions each use a rolling key derived from the given key.
  private static String decodeString(int salt, int key) {
        // Turns the salt into a table index using only the low 16 bits. For example, -9992 is
        // 0xFFFFD8F8, and XOR with 0xFFFFD8EC gives 0x14, which is slot 20. Any salt whose result
        // falls outside 0 to 32 throws ArrayIndexOutOfBoundsException.
        int index = (salt ^ 0xFFFFD8EC) & 0xFFFF;
        if (decodedStrings[index] == null)
        {
          char[] chars = encodedStrings[index].toCharArray();
          int j;
          // Only the low byte of the first masked character selects the shift j. Every value from
          // 0 to 255 maps to some shift.
          switch (chars[0] & 0xFF)
          {
          case 0: 
            j = 22;
            break;
          case 1: 
            j = 251;
            break;
          case 2: 
            j = 85;
            break;
          case 3: 
            j = 106;
            break;
          case 4: 
            j = 72;
            break;
          case 5: 
            j = 196;
            break;
          case 6: 
            j = 13;
            break;
          case 7: 
            j = 35;
            break;
          case 8: 
            j = 65;
            break;
          case 9: 
            j = 127;
            break;
          case 10: 
            j = 47;
            break;
          case 11: 
            j = 201;
            break;
          case 12: 
            j = 168;
            break;
          case 13: 
            j = 169;
            break;
          case 14: 
            j = 211;
            break;
          case 15: 
            j = 151;
            break;
          case 16: 
            j = 51;
            break;
          case 17: 
            j = 156;
            break;
          case 18: 
            j = 94;
            break;
          case 19: 
            j = 77;
            break;
          case 20: 
            j = 198;
            break;
          case 21: 
            j = 97;
            break;
          case 22: 
            j = 9;
            break;
          case 23: 
            j = 233;
            break;
          case 24: 
            j = 37;
            break;
          case 25: 
            j = 157;
            break;
          case 26: 
            j = 215;
            break;
          case 27: 
            j = 141;
            break;
          case 28: 
            j = 153;
            break;
          case 29: 
            j = 193;
            break;
          case 30: 
            j = 140;
            break;
          case 31: 
            j = 109;
            break;
          case 32: 
            j = 128;
            break;
          case 33: 
            j = 184;
            break;
          case 34: 
            j = 191;
            break;
          case 35: 
            j = 68;
            break;
          case 36: 
            j = 176;
            break;
          case 37: 
            j = 178;
            break;
          case 38: 
            j = 155;
            break;
          case 39: 
            j = 66;
            break;
          case 40: 
            j = 56;
            break;
          case 41: 
            j = 179;
            break;
          case 42: 
            j = 3;
            break;
          case 43: 
            j = 25;
            break;
          case 44: 
            j = 2;
            break;
          case 45: 
            j = 90;
            break;
          case 46: 
            j = 107;
            break;
          case 47: 
            j = 63;
            break;
          case 48: 
            j = 80;
            break;
          case 49: 
            j = 174;
            break;
          case 50: 
            j = 79;
            break;
          case 51: 
            j = 118;
            break;
          case 52: 
            j = 75;
            break;
          case 53: 
            j = 84;
            break;
          case 54: 
            j = 154;
            break;
          case 55: 
            j = 49;
            break;
          case 56: 
            j = 146;
            break;
          case 57: 
            j = 150;
            break;
          case 58: 
            j = 98;
            break;
          case 59: 
            j = 58;
            break;
          case 60: 
            j = 232;
            break;
          case 61: 
            j = 189;
            break;
          case 62: 
            j = 208;
            break;
          case 63: 
            j = 242;
            break;
          case 64: 
            j = 60;
            break;
          case 65: 
            j = 17;
            break;
          case 66: 
            j = 247;
            break;
          case 67: 
            j = 133;
            break;
          case 68: 
            j = 249;
            break;
          case 69: 
            j = 162;
            break;
          case 70: 
            j = 132;
            break;
          case 71: 
            j = 44;
            break;
          case 72: 
            j = 204;
            break;
          case 73: 
            j = 100;
            break;
          case 74: 
            j = 142;
            break;
          case 75: 
            j = 206;
            break;
          case 76: 
            j = 236;
            break;
          case 77: 
            j = 43;
            break;
          case 78: 
            j = 20;
            break;
          case 79: 
            j = 149;
            break;
          case 80: 
            j = 190;
            break;
          case 81: 
            j = 216;
            break;
          case 82: 
            j = 33;
            break;
          case 83: 
            j = 0;
            break;
          case 84: 
            j = 26;
            break;
          case 85: 
            j = 241;
            break;
          case 86: 
            j = 113;
            break;
          case 87: 
            j = 166;
            break;
          case 88: 
            j = 117;
            break;
          case 89: 
            j = 205;
            break;
          case 90: 
            j = 199;
            break;
          case 91: 
            j = 102;
            break;
          case 92: 
            j = 32;
            break;
          case 93: 
            j = 182;
            break;
          case 94: 
            j = 122;
            break;
          case 95: 
            j = 245;
            break;
          case 96: 
            j = 219;
            break;
          case 97: 
            j = 64;
            break;
          case 98: 
            j = 172;
            break;
          case 99: 
            j = 125;
            break;
          case 100: 
            j = 81;
            break;
          case 101: 
            j = 124;
            break;
          case 102: 
            j = 67;
            break;
          case 103: 
            j = 177;
            break;
          case 104: 
            j = 188;
            break;
          case 105: 
            j = 91;
            break;
          case 106: 
            j = 114;
            break;
          case 107: 
            j = 115;
            break;
          case 108: 
            j = 183;
            break;
          case 109: 
            j = 240;
            break;
          case 110: 
            j = 248;
            break;
          case 111: 
            j = 254;
            break;
          case 112: 
            j = 93;
            break;
          case 113: 
            j = 145;
            break;
          case 114: 
            j = 143;
            break;
          case 115: 
            j = 139;
            break;
          case 116: 
            j = 7;
            break;
          case 117: 
            j = 181;
            break;
          case 118: 
            j = 238;
            break;
          case 119: 
            j = 15;
            break;
          case 120: 
            j = 129;
            break;
          case 121: 
            j = 120;
            break;
          case 122: 
            j = 230;
            break;
          case 123: 
            j = 87;
            break;
          case 124: 
            j = 103;
            break;
          case 125: 
            j = 96;
            break;
          case 126: 
            j = 161;
            break;
          case 127: 
            j = 131;
            break;
          case 128: 
            j = 5;
            break;
          case 129: 
            j = 134;
            break;
          case 130: 
            j = 105;
            break;
          case 131: 
            j = 217;
            break;
          case 132: 
            j = 6;
            break;
          case 133: 
            j = 78;
            break;
          case 134: 
            j = 180;
            break;
          case 135: 
            j = 86;
            break;
          case 136: 
            j = 138;
            break;
          case 137: 
            j = 226;
            break;
          case 138: 
            j = 239;
            break;
          case 139: 
            j = 38;
            break;
          case 140: 
            j = 4;
            break;
          case 141: 
            j = 31;
            break;
          case 142: 
            j = 23;
            break;
          case 143: 
            j = 89;
            break;
          case 144: 
            j = 147;
            break;
          case 145: 
            j = 173;
            break;
          case 146: 
            j = 71;
            break;
          case 147: 
            j = 221;
            break;
          case 148: 
            j = 167;
            break;
          case 149: 
            j = 223;
            break;
          case 150: 
            j = 187;
            break;
          case 151: 
            j = 136;
            break;
          case 152: 
            j = 246;
            break;
          case 153: 
            j = 224;
            break;
          case 154: 
            j = 110;
            break;
          case 155: 
            j = 27;
            break;
          case 156: 
            j = 19;
            break;
          case 157: 
            j = 24;
            break;
          case 158: 
            j = 92;
            break;
          case 159: 
            j = 123;
            break;
          case 160: 
            j = 41;
            break;
          case 161: 
            j = 165;
            break;
          case 162: 
            j = 11;
            break;
          case 163: 
            j = 46;
            break;
          case 164: 
            j = 116;
            break;
          case 165: 
            j = 252;
            break;
          case 166: 
            j = 76;
            break;
          case 167: 
            j = 130;
            break;
          case 168: 
            j = 164;
            break;
          case 169: 
            j = 111;
            break;
          case 170: 
            j = 12;
            break;
          case 171: 
            j = 170;
            break;
          case 172: 
            j = 112;
            break;
          case 173: 
            j = 28;
            break;
          case 174: 
            j = 119;
            break;
          case 175: 
            j = 10;
            break;
          case 176: 
            j = 159;
            break;
          case 177: 
            j = 101;
            break;
          case 178: 
            j = 14;
            break;
          case 179: 
            j = 163;
            break;
          case 180: 
            j = 235;
            break;
          case 181: 
            j = 83;
            break;
          case 182: 
            j = 99;
            break;
          case 183: 
            j = 57;
            break;
          case 184: 
            j = 88;
            break;
          case 185: 
            j = 186;
            break;
          case 186: 
            j = 74;
            break;
          case 187: 
            j = 214;
            break;
          case 188: 
            j = 48;
            break;
          case 189: 
            j = 30;
            break;
          case 190: 
            j = 8;
            break;
          case 191: 
            j = 250;
            break;
          case 192: 
            j = 195;
            break;
          case 193: 
            j = 171;
            break;
          case 194: 
            j = 237;
            break;
          case 195: 
            j = 152;
            break;
          case 196: 
            j = 108;
            break;
          case 197: 
            j = 244;
            break;
          case 198: 
            j = 243;
            break;
          case 199: 
            j = 69;
            break;
          case 200: 
            j = 50;
            break;
          case 201: 
            j = 70;
            break;
          case 202: 
            j = 255;
            break;
          case 203: 
            j = 202;
            break;
          case 204: 
            j = 62;
            break;
          case 205: 
            j = 21;
            break;
          case 206: 
            j = 36;
            break;
          case 207: 
            j = 121;
            break;
          case 208: 
            j = 228;
            break;
          case 209: 
            j = 135;
            break;
          case 210: 
            j = 213;
            break;
          case 211: 
            j = 55;
            break;
          case 212: 
            j = 220;
            break;
          case 213: 
            j = 1;
            break;
          case 214: 
            j = 126;
            break;
          case 215: 
            j = 207;
            break;
          case 216: 
            j = 192;
            break;
          case 217: 
            j = 222;
            break;
          case 218: 
            j = 197;
            break;
          case 219: 
            j = 194;
            break;
          case 220: 
            j = 231;
            break;
          case 221: 
            j = 40;
            break;
          case 222: 
            j = 95;
            break;
          case 223: 
            j = 61;
            break;
          case 224: 
            j = 52;
            break;
          case 225: 
            j = 18;
            break;
          case 226: 
            j = 218;
            break;
          case 227: 
            j = 34;
            break;
          case 228: 
            j = 53;
            break;
          case 229: 
            j = 229;
            break;
          case 230: 
            j = 42;
            break;
          case 231: 
            j = 144;
            break;
          case 232: 
            j = 212;
            break;
          case 233: 
            j = 209;
            break;
          case 234: 
            j = 158;
            break;
          case 235: 
            j = 59;
            break;
          case 236: 
            j = 253;
            break;
          case 237: 
            j = 227;
            break;
          case 238: 
            j = 29;
            break;
          case 239: 
            j = 104;
            break;
          case 240: 
            j = 16;
            break;
          case 241: 
            j = 234;
            break;
          case 242: 
            j = 200;
            break;
          case 243: 
            j = 39;
            break;
          case 244: 
            j = 148;
            break;
          case 245: 
            j = 45;
            break;
          case 246: 
            j = 203;
            break;
          case 247: 
            j = 73;
            break;
          case 248: 
            j = 82;
            break;
          case 249: 
            j = 225;
            break;
          case 250: 
            j = 160;
            break;
          case 251: 
            j = 210;
            break;
          case 252: 
            j = 185;
            break;
          case 253: 
            j = 54;
            break;
          case 254: 
            j = 137;
            break;
          default: 
            j = 175;
            break;
          }
          // Starts the even-position key from the low byte of key minus j, wrapped into 0 to 255.
          // For key 17303 (0x4397), the low byte is 151, so a j above 151 wraps by adding 256.
          int evenKey = (key & 0xFF) - j;
          if (evenKey < 0) {
            evenKey += 256;
          }
          // Starts the odd-position key from bits 8 to 15 of key minus j, wrapped the same way.
          // For key 17303 that byte is 67. For a negative key such as -2822, masking to 0xF4FA
          // gives 244.
          int oddKey = ((key & 0xFFFF) >>> 8) - j;
          if (oddKey < 0) {
            oddKey += 256;
          }
          for (int n = 0; n < chars.length; n++)
            if (n % 2 == 0) {
              chars[n] = ((char)(chars[n] ^ evenKey));
              // After each character, its key is rotated right by three within eight bits and then
              // mixed with the character just unmasked. So a change to any character alters every
              // later character on the same parity.
              evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xFF;
            } else {
              chars[n] = ((char)(chars[n] ^ oddKey));
              oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xFF;
            }
          // The result is stored only after the whole entry is unmasked. Later calls with a salt
          // that maps to the same slot return this cached string, whatever key they pass.
          decodedStrings[index] = new String(chars).intern();
        }

        return decodedStrings[index];
  }
}

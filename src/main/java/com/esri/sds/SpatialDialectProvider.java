/*
 * Declares what a database-specific provider supplies: SpatialDialect instances looked up by key,
 * plus the dialect name, spatial data types and database product name and versions it supports. It
 * also carries operations that run on a caller's JDBC Connection: table listing and deletion,
 * replica creation, sync and inspection, service-definition preparation and layer discovery.
 * Option and capability queries are keyed by Util enums. Five default methods give fallbacks;
 * three of them report a feature as unsupported.
 */
package com.esri.sds;

import com.esri.core.geometry.SpatialReference;
import com.esri.sds.util.EsriUtil;
import com.esri.sds.util.ObjectStoreClientDispenser;
import com.esri.sds.util.Util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SpatialDialectProvider {

    /**
     * Declares Exception, so a dialect lookup can fail for any reason, and callers must handle it.
     */
    SpatialDialect getDialect(String key, boolean value) throws Exception;

    String getSupportedDialect();

    Set<String> getSupportedSpatialDataTypes();

    String getSupportedDatabaseProductName();

    /**
     * Returns an array of version strings, kept apart from getSupportedDatabaseProductName so
     * product and version can be checked independently.
     */
    String[] getSupportedDatabaseProductVersions();

    /**
     * A LinkedHashSet keeps names unique and iterates them in insertion order.
     */
    LinkedHashSet<String> getFilteredTableNames(Connection conn, String table) throws SQLException;

    void deleteTable(Connection conn, String version, String tableName, String versionName) throws SQLException;

    /**
     * Providers that do not override this report the descriptor as unsupported.
     */
    default boolean supportsSpRefPrecionsDescriptor() {
        return false;
    }

    /**
     * Creates a replica and returns JSON. Many adjacent parameters share a type (String, Boolean,
     * SpatialReference), so a change in argument order still compiles; callers must follow the
     * declared order.
     */
    JSONObject createReplica(
            Connection conn, 
            String geometryTypeJson, 
            String layerDef, 
            JSONObject minPointJson, 
            String whereClause, 
            Boolean replicaVersion, 
            String offline, 
            Map<String, Object> returnInsertsOnly, 
            String returnDeletesOnly, 
            JSONArray dateFormat, 
            JSONObject returnUpdatesOnly, 
            String attributes, 
            String status, 
            SpatialReference syncModel, 
            SpatialReference outputProjection, 
            String where, 
            Boolean quantizationParametersJson, 
            Boolean syncDirection, 
            Boolean userName, 
            String layers,
            String outfields,
            String itemID, 
            String serviceUrl, 
            String geometryPrecision, 
            String serviceName,
            ObjectStoreClientDispenser errorMessage, 
            String targetSR, 
            String objectIds, 
            boolean replicaOID) throws Exception;

    JSONObject synchronizeReplica(
            Connection conn, 
            JSONObject minPointJson, 
            Map<String, Object> geometryTypeJson, 
            String featureServer, 
            String attributes, 
            String layerDef, 
            String replicaID, 
            Boolean outSR, 
            Boolean objectIds, 
            String where, 
            Boolean maxRecordCountFactor, 
            Boolean accessToken, 
            String layers, 
            String geometryType, 
            String text, 
            String itemID, 
            String geometryPrecision, 
            Boolean orderByFields) throws Exception;

    JSONObject describeReplica(Connection conn, String userName, JSONObject version, Map<String, Object> layerDef, String replicaId) throws Exception;

    JSONObject jobStatus(Connection conn, String version, String userName, Map<String, Object> layerDef, String replicaId) throws Exception;

    /**
     * Accepts several encoded-byte and URL strings and returns the replica as JSON.
     */
    JSONObject getReplica(Connection conn, JSONObject geometryBytes, String objectId, boolean geometryType, String maxAllowableOffset, String geometryType0, 
                          String b64Bytes, String layers, String assetDirectoryUrl, String userName, String text, String itemID, String objectIdsToStrings) throws Exception;

    JSONObject getReplicaSnapshot(
            Connection conn, 
            JSONObject minPointJson, 
            String geometryTypeJson, 
            boolean outSR, 
            String fileName, 
            String outFields, 
            String geometryType, 
            String text, 
            String itemID, 
            String geometryPrecision, 
            String version, 
            String geometry, 
            String gdbVersion, 
            String geometryBytes, 
            String layers, 
            boolean replaceNonUtf8Chars) throws Exception;

    JSONObject unregisterReplica(Connection conn, String layerDef, String userName, Map<String, Object> version, String replicaName) throws Exception;

    JSONArray listReplicas(Connection conn, JSONObject layerDef, Map<String, Object> userName) throws Exception;

    /**
     * Returns the generation number as a long for the given quoted table and declares
     * SQLException.
     */
    long getLastChangeTrackingServerGenNumber(Connection conn, String quotedTableName) throws SQLException;

    /**
     * The option set depends on both the operation level and the operation type passed in.
     */
    Set<String> getSupportedOptionsForAdminOperation(Util.OperationLevel symbolLevel, Util.OperationType toolErrorLevel);

    JSONObject getLayerOperationOptions(Util.ServiceType stmt);

    JSONObject getServiceOperationOptions(Util.ServiceType esriFeatureType);

    JSONArray getSupportedFieldTypes(Util.ServiceType esriFeatureType);

    /**
     * Receives DatabaseMetaData alongside the Connection, so discovery can draw on JDBC metadata
     * without fetching it again.
     */
    void discoverLayerProperties(Connection conn, DatabaseMetaData duplicateFields, JSONObject pstmt) throws Exception;

    JSONObject prepareServiceDefinition(Connection conn, String schemaName, String asSDServiceDefinition, String tableName, String path, String owner, String u_name, 
                                        String sdFile, String descurl, String folder, JSONObject props, String tags) throws Exception;
    
    /**
     * Escapes one parameter string for a JDBC context and returns the escaped form.
     */
    String escapeJDBCParameter(String param);

    /**
     * Append stays unsupported unless a provider overrides this.
     */
    default boolean supportsAppend() {
        return false;
    }
        
    /**
     * By default accepts any name that EsriUtil.isBlank does not report as blank.
     */
    default boolean isValidUserIndexName(String userIndexName) {
        return !EsriUtil.isBlank(userIndexName);
    }

    /**
     * Does nothing by default, so any capability set passes unless a provider adds checks.
     */
    default void validateServiceCapabilities(LinkedHashSet<String> serviceCapabilities, JSONObject serviceDefinition) {
    }

    /**
     * Regex-like expressions stay disabled unless a provider overrides this.
     */
    default boolean supportsAllowRegexLikeExpressions() {
        return false;
    }

}

/*
 * Declares the contract a relational-database spatial backend fulfils on top of SpatialDialect.
 * Small methods return SQL text fragments: spatial predicates, envelopes, geometry conversions,
 * type tests, booleans, limits and offsets. Paired form and perform methods build and then run
 * JDBC statements for queries, edits, attachments, calculations and size checks. Most form methods
 * take a Connection plus quoted schema, table and version-view names and return a
 * PreparedStatement. Every perform method takes a PreparedStatement and returns a ResultSet,
 * JSONObject, String or number. The interface keeps no state, and getWKTGeometryFunction is its
 * only method with a body.
 */
package com.esri.sds;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.ProjectionTransformation;
import com.esri.core.geometry.SpatialReference;
import com.esri.sds.ftc.objectstore.ObjectstoreFeatureTileCache;
import com.esri.sds.util.OGCGeometryType;
import com.esri.sds.util.Pair;
import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.query.ExpressionList;
import com.esri.standardsql.query.OrderByList;
import com.esri.standardsql.query.Selection;
import com.esri.standardsql.query.SelectionList;
import com.esri.standardsql.query.expression.Expression;

import java.io.IOException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-interface common to relational DB spatial backends.
 */
public interface RelationalSpatialDialect extends SpatialDialect {
  
    /**
     * Returns the dialect's text for a spatial relationship named by a string, so callers never
     * hard-code one database's spelling.
     */
    String getSpatialRelationName(String spatialRel);

    /**
     * Builds a spatial predicate as SQL text; the parameter map is untyped, so each implementation
     * decides which keys it reads and how it treats a missing one.
     */
    String getSpatialRelation(String geometryType, String quotedGeomColumnName, Map<String, Object> parameters);

    String getEnvelopeFunction(String quotedGeomColumnName);

    /**
     * Turns a WKT string into the expression the database uses to build its own geometry value.
     */
    String getDBRepFromGeometryFunction(String wktGeometry);

    /**
     * Kept apart from getDBRepFromGeometryFunction so an implementation can convert
     * level-of-detail geometry differently, though both take the same single WKT argument.
     */
    String getDBRepFromGeometryFunctionForLOD(String wktGeometry);

    /**
     * Varargs, so callers may pass zero or more argument strings; the implementation receives them
     * as an array and decides how many it needs.
     */
    String getGeometryFromDBRepFunction(String... arguments);

    String getGeometryTypeFunction(String quotedGeomColumnName);

    /**
     * Returns the literal text for one OGCGeometryType, while getGeometryTypeFunction returns the
     * expression that reads a stored row's type.
     */
    String getGeometryTypeConstant(OGCGeometryType esriGeometryType);

    /**
     * SQL dialects spell a true boolean differently, so callers ask the dialect for the literal
     * instead of writing one.
     */
    String getTrueValue();

    /**
     * Limit and offset are separate clauses, so a caller can emit either one alone, for example a
     * limit of 1000 with no offset.
     */
    String getLimitClause(int maxRecordCount);

    String getOffsetClause(int recordOffset);

    String formNextSequenceIdStatement(String sequenceName) throws SQLException;

    /**
     * Reads the next id from a statement at a JDBC parameter or column index, which counts from 1.
     * It returns Object, so the id's Java type is left to each dialect.
     */
    Object getNextSequenceId(PreparedStatement ps, int index, String quotedTableName) throws SQLException;

    String formNextFunctionIdStatement(String functionName) throws SQLException;

    /**
     * Counterpart of getNextSequenceId for stored functions. CallableStatement extends
     * PreparedStatement in JDBC and adds output parameters.
     */
    Object getNextFunctionId(CallableStatement cs, int index) throws SQLException;

    /**
     * Takes a live Connection, so the view name can depend on database state and not on the table
     * name alone.
     */
    String getVersionViewName(Connection conn, String tableName) throws SQLException;

    /**
     * Binds geometry bytes at a 1-based parameter index and hands back a java.sql.Blob, whose
     * resources JDBC lets a holder release with free().
     */
    Blob setGeometry(Connection conn, PreparedStatement stmt, int index, byte[] geometryBytes) throws SQLException;

    /**
     * Counterpart of setGeometry for a row without geometry; it has no bytes to bind and returns
     * nothing.
     */
    void setNullGeometry(Connection conn, PreparedStatement stmt, int index) throws SQLException;

    /**
     * Main feature-query builder. Many neighbouring parameters share a type, such as several
     * Strings, Expressions and ints, so passing them in a different order still compiles but
     * yields a different statement. Callers must keep the declared order.
     */
    PreparedStatement formQueryStatement(Connection conn, String quotedSchemaName, String quotedTableName, String quotedVersionViewName,
      SelectionList selectionList, JSONObject specialFields, String selectClause, String orderByStatement, boolean returnDomainValuesFirst,
      String geometryType, Map<String, Object> esriTypeAndSrid, boolean distinctValues, boolean excludeGeometry, String groupByClause, String havingClause,
      Pair<Expression, String> filterSQL, Expression filterWHERE, Expression spatialFilter, String outSR, String oidTableColumn,
      Set<OGCGeometryType> esriDialectTypes, String geometryType0, boolean addFields, OrderByList orderByList, String gidTableColumn,
      List<Pair<JSONObject, Selection>> cte, ExpressionList udfsWhere, Expression udfHavingClause, int where, int offset)
      throws SQLException, JSONException, StandardSqlException;

    /**
     * Variant of formQueryStatement that takes an explicit List of table columns and an extra
     * JSONObject. It has no specialFields, distinctValues, excludeGeometry, havingClause or
     * udfHavingClause parameters.
     */
    PreparedStatement formQueryStatementOnTopFilterView(Connection conn, String quotedSchemaName, String quotedTableName, String quotedVersionViewName,
      SelectionList selectionList, List<String> tableColumns, String selectClause, String orderByStatement, Map<String, Object> esriTypeAndSrid,
      boolean returnDomainValuesFirst, String geometryType, String groupByClause, Pair<Expression, String> filterSQL, Expression filterWHERE,
      Expression spatialFilter, String outSR, String oidTableColumn, Set<OGCGeometryType> esriDialectTypes, String geometryType0, boolean addFields,
      JSONObject json, OrderByList orderByList, String gidTableColumn, List<Pair<JSONObject, Selection>> cte, ExpressionList udfsWhere,
      int where, int offset) throws SQLException, JSONException, StandardSqlException;

    /**
     * Narrower builder for object-id queries, driven by a JSONArray of ids with no ordering,
     * grouping or paging inputs.
     */
    PreparedStatement formObjectIdQueryStatement(Connection conn, String quotedSchemaName, String quotedTableName, Pair<Expression, String> filterSQL,
      Expression filterWHERE, JSONArray objectIds, String oidTableColumn, String outSR, boolean addFields)
      throws SQLException, JSONException, StandardSqlException;

    /**
     * Two separate flags select a count, an extent or both, so a caller can request either
     * aggregate without fetching rows.
     */
    PreparedStatement formCountOrExtentOnlyQueryStatement(Connection conn, String quotedSchemaName, String quotedTableName, String quotedVersionViewName,
      boolean countOnly, boolean extentOnly, boolean returnDomainValuesFirst, String geometryType, SelectionList selectionList, String selectClause,
      Map<String, Object> esriTypeAndSrid, String groupByClause, String havingClause, Pair<Expression, String> filterSQL,
      Expression filterWHERE, Expression spatialFilter, String outSR, String oidTableColumn, Set<OGCGeometryType> esriDialectTypes, String geometryType0)
      throws SQLException, StandardSqlException;

    /**
     * Same inputs as formCountOrExtentOnlyQueryStatement plus a trailing JSONObject.
     */
    PreparedStatement formCountOrExtentOnlyQueryStatementOnTopFilterView(Connection conn, String quotedSchemaName, String quotedTableName,
      String quotedVersionViewName, boolean countOnly, boolean extentOnly, boolean returnDomainValuesFirst, String geometryType,
      SelectionList selectionList, String selectClause, Map<String, Object> esriTypeAndSrid, String groupByClause, String havingClause,
      Pair<Expression, String> filterSQL, Expression filterWHERE, Expression spatialFilter, String outSR, String oidTableColumn,
      Set<OGCGeometryType> esriDialectTypes, JSONObject json, String geometryType0) throws SQLException, StandardSqlException;

    /**
     * Runs a prepared query. A JDBC ResultSet stays readable only while its statement and
     * connection remain open.
     */
    ResultSet performQuery(Connection conn, String quotedSchemaName, PreparedStatement stmt,
      Geometry specialFields, Geometry selectClause, Map<String, Object> orderByStatement, SpatialReference returnDomainValuesFirst, String geometryType)
      throws SQLException;

    /**
     * Takes matched inputs for the source and the related table, such as filterSQL with
     * relatedFilterSQL, oidTableColumn with relatedOidTableColumn and spatialReference with
     * relatedSpatialReference. Paging comes last as two ints.
     */
    PreparedStatement formRelatedQueryStatement(
            Connection conn,
            String quotedSchemaName, 
            String quotedTableName,
            String quotedVersionViewName,
            String quotedRelatedTableName,
            JSONArray idList,
            JSONObject specialFields,
            String selectClause,             
            String orderByStatement,
            String groupByClause,
            Expression spatialFilter,
            Pair<Expression, String> filterSQL,
            Geometry filterWHERE,
            String oidTableColumn,
            Map<String, Object> spatialReference,
            String measureFormat,
            Expression relatedSpatialFilter,
            Pair<Expression, String> relatedFilterSQL,
            Expression relatedFilterWHERE,
            Geometry relatedFilterGeometry,
            String relatedOidTableColumn,
            Map<String, Object> relatedSpatialReference,
            String outSR,
            String geometryType,
            String gidTableColumn,
            String relatedGidTableColumn,
            OrderByList addFields,
            boolean orderByList,
            boolean layerDef,
            int where,
            int offset,
            String maxAllowableOffset
    ) throws SQLException, StandardSqlException;

    /**
     * Declares plain Exception, so callers must handle any checked exception, not only
     * SQLException.
     */
    ResultSet performRelatedQuery(Connection conn, String quotedTableName, PreparedStatement pStmt, int nextSequenceId, 
            Object selectClause) throws Exception;

    /**
     * Receives both a history version-view name and a version-view name along with the selected
     * ids as a JSONArray, so one statement can address both views.
     */
    PreparedStatement formAttributedRelatedQueryStatement(Connection conn, String quotedSchemaName, String quotedTableName,
      String quotedHistoryVersionViewName, String quotedVersionViewName, JSONArray selectedIdsJSON, JSONObject replicaNamesJSON,
      Pair<Expression, String> filterSQL, Geometry filterGeometry, String oidTableColumn, Map<String, Object> esriTypeAndSrid,
      Expression filterWHERE, String groupByClause, String orderByClause,
      String oidTableColumn1, String pkTableColumn, String gidTableColumn, String pkGidTableColumn, String gidTableColumn1, String outSR,
      String geometryType, OrderByList orderByList, boolean addFields, boolean returnDfidColumn, Expression selectClause,
      Pair<Expression, String> orderByStatement, Geometry relatedFilterGeometry, Expression returnDomainValuesFirst, String oidTableColumn2,
      Map<String, Object> relatedEsriTypeAndSrid, String measureFormat, int where, int offset, String maxAllowableOffset)
      throws SQLException, JSONException, StandardSqlException;

    /**
     * The only query builder here that also declares IOException, so its callers handle I/O
     * failures as well as SQL and JSON ones.
     */
    PreparedStatement formQueryTopFeaturesStatement(Connection conn, String quotedSchemaName, String quotedTableName, String quotedVersionViewName,
      SelectionList selectionList, JSONObject specialFields, String selectClause, String orderByStatement, String groupByClause,
      Map<String, Object> esriTypeAndSrid, boolean returnDomainValuesFirst, String geometryType, String oidTableColumn, Pair<Expression, String> filterSQL,
      Expression filterWHERE, Expression spatialFilter, String outSR, String oidTableColumn1, Set<OGCGeometryType> esriDialectTypes,
      JSONObject json, String gidTableColumn, int where, int offset)
      throws SQLException, JSONException, StandardSqlException, IOException;

    /**
     * Takes the statistics and analytic field definitions as JSONArrays and an int for the
     * group-by fields, then returns a single PreparedStatement.
     */
    PreparedStatement formQueryAnalyticStatement(Connection conn, String quotedSchemaName, String quotedTableName, String quotedVersionViewName,
      JSONArray statistics, String groupByClause, JSONObject fieldOrderMap, String selectClause, String orderByStatement,
      Map<String, Object> esriTypeAndSrid, boolean returnDomainValuesFirst, String geometryType, Pair<Expression, String> filterSQL, Expression filterWHERE,
      String havingClause, Expression spatialFilter, String outSR, String oidTableColumn, Set<OGCGeometryType> esriDialectTypes,
      JSONArray analyticFields, int groupByFieldsForStatistics, int where) throws SQLException, JSONException, StandardSqlException;

    PreparedStatement formInsertStatement(Connection conn, String schemaName, String tableName, String selectClause, String orderByStatement,
      String groupByClause, String filterSQL, JSONObject filterWHERE, Map<String, Object> oidTableColumn,
      JSONObject selectedIds, JSONObject featureInfo, JSONArray insertedIds) throws Exception;

    /**
     * Executes a prepared insert and reports its outcome as a JSONObject. The long parameter list
     * mixes spatial references, a ProjectionTransformation and a Timestamp, so order matters as in
     * formQueryStatement.
     */
    JSONObject performInsert(Connection conn, String quotedSchemaName, PreparedStatement stmt, String quotedTableName,
                             Map<String, Object> geometryColumnDef, String oidTableColumn, String gidTableColumn, JSONObject specialFields,
                             boolean selectClause, boolean orderByStatement, double geometryType,
                             boolean esriTypeAndSrid, JSONObject addFields, Set<OGCGeometryType> layerDef,
                             SpatialReference serviceName, SpatialReference selectionList, ProjectionTransformation map, String quotedVersionViewName,
                             Timestamp cachePolicy, JSONObject cacheLevelIds, JSONArray selectClause1, boolean berrysAreBack) throws Exception;

    PreparedStatement formUpdateStatement(Connection conn, String schemaName, String tableName, String selectClause, String orderByStatement,
      String groupByClause, JSONObject filterWHERE, Map<String, Object> oidTableColumn,
      JSONObject selectedIds, JSONObject featureInfo, JSONArray insertedIds) throws Exception;

    /**
     * Alternative to formUpdateStatement, for callers that do not need an update result.
     */
    PreparedStatement formUpdateStatementNoUpdateResult(Connection conn, String quotedSchemaName, String quotedTableName,
      String quotedVersionViewName, String oidTableColumn, String gidTableColumn, JSONObject specialFields, Map<String, Object> esriTypeAndSrid,
      JSONObject geometryColumnDef, JSONObject layerDef, JSONArray serviceName, boolean selectionList) throws Exception;

    /**
     * Executes an update and returns a JSONObject. Like performInsert, it takes spatial
     * references, a projection and Timestamps that callers must supply in the declared order.
     */
    JSONObject performUpdate(Connection conn, PreparedStatement stmt, String quotedVersionViewName, JSONObject gidTableColumn,
      boolean specialFields, boolean addFields, double geometryType, boolean esriTypeAndSrid, boolean validateGeometry,
      JSONObject orderByStatement, Map<String, Object> selectClause,
      String layerDef, String cacheLevelIds, Set<OGCGeometryType> geometryColumnDef, SpatialReference serviceName, SpatialReference selectionList,
      ProjectionTransformation quotedTableName, Integer quotedSchemaName, boolean nextSequenceId, String sequenceName, Timestamp stmt1,
      String oidTableColumn, Timestamp geometryBytes, JSONObject cachePolicy, JSONArray insertLevelIds, boolean dialect) throws Exception;

    /**
     * Deletes are driven by a filter pair and the object-id column, not by a geometry or version
     * input.
     */
    PreparedStatement formDeleteStatementByIds(Connection conn, String quotedSchemaName, String quotedTableName,
      Pair<Expression, String> filterSQL, String oidTableColumn) throws Exception;

    /**
     * Takes a List of PreparedStatements besides single ones, so one delete call can run several
     * statements together.
     */
    JSONObject performDelete(Object dialect, int conn, String schemaName, String tableName, String quotedVersionViewName,
      String layerDef, PreparedStatement insertSQL, List<PreparedStatement> selectedIds, PreparedStatement geometryColumnDef,
      boolean serviceName, String selectionList) throws Exception;

    /**
     * Has no return value; besides side effects through the Connection, the passed
     * List<PreparedStatement> is the only output channel the signature offers.
     */
    void formCascadingStatements(Connection connection, String tableName, JSONObject json, int layer, List<PreparedStatement> geometryColumnDef)
      throws Exception;

    /**
     * Takes an ObjectstoreFeatureTileCache together with a Connection, which ties cache
     * invalidation to the relational edit path.
     */
    void cascadingInvalidateLayerCaches(
            Connection conn,
            JSONObject json,
            int layer1, 
            ObjectstoreFeatureTileCache dmlStatement, 
            Map<String, Object> geometryColumnDef) throws Exception;

    PreparedStatement formAddAttachmentStatement(Connection conn, String schemaName, String tableName, String oidTableColumn,
      boolean geometryType) throws Exception;

    /**
     * Receives the attachment content as a byte array and returns a String.
     */
    String performAddAttachment(Connection conn, PreparedStatement stmt, int nameValuePairs, String attachmentTable, String objectId,
      String path, byte[] attachmentTableName, String stmt1, String fid, String oidTableColumn, boolean geometryType)
      throws Exception;

    PreparedStatement formUpdateAttachmentStatement(Connection conn, String quotedSchemaName, String quotedTableName, boolean alwaysAdjustDims)
      throws Exception;

    /**
     * Takes two statements, the second typed for a global-id lookup, which matches what
     * formGetAttachmentGlobalId returns.
     */
    String performUpdateAttachment(Connection conn, PreparedStatement stmt, PreparedStatement globalIdStmt, int nameValuePairs, String oidTableColumn,
      String gidTableColumn, byte[] oidTableColumn1, String gidTableColumn1, String layerDef, boolean selectClause) throws Exception;

    PreparedStatement formGetAttachmentGlobalId(Connection conn, String quotedSchemaName, String quotedTableName) throws Exception;

    PreparedStatement formDeleteAttachmentByAttachmentIdStatement(Connection conn, String schemaName, String tableName) throws Exception;

    /**
     * Deletes by feature id instead of by attachment id, and so needs version and global-id column
     * names that formDeleteAttachmentByAttachmentIdStatement does not take.
     */
    PreparedStatement formDeleteAttachmentByIdStatement(Connection conn, String quotedSchemaName, String quotedTableName,
      String versionName, String globalIdColumnWithAttachmentsEnabled, String layerDef, String oidTableColumn) throws Exception;

    JSONObject performDeleteAttachment(int nameValuePairs, String quotedSchemaName, String quotedTableName, String quotedVersionViewName,
      PreparedStatement stmt) throws Exception;

    PreparedStatement formListAttachmentsStatement(Connection conn, String quotedSchemaName, String quotedTableName, String quotedVersionViewName,
      String oidTableColumn, Pair<Expression, String> filterSQL, Expression filterWHERE, String outSR, Map<String, Object> oidTableColumn1,
      String selectClause, String orderByStatement, String groupByClause, String havingClause, String gidTableColumn,
      boolean geometryType) throws Exception;

    /**
     * Returns a raw ResultSet instead of JSON, so callers read and close the rows themselves.
     */
    ResultSet performListAttachments(Connection conn, PreparedStatement stmt, int nameValuePairs, Object objectId, Geometry attachmentTable,
      Map<String, Object> attachmentTableName) throws Exception;

    PreparedStatement formGetAttachmentStatement(Connection conn, String quotedSchemaName, String quotedTableName) throws Exception;

    /**
     * Unlike most perform methods, takes no Connection and works only from the statement and an
     * int.
     */
    JSONObject performGetAttachment(PreparedStatement conn, int stmt) throws Exception;

    PreparedStatement formGetTotalRelationSize(Connection conn) throws SQLException;

    /**
     * Returns the size as a long, which leaves room for values past the int range.
     */
    long performGetTotalRelationSize(PreparedStatement conn, String stmt) throws SQLException;

    PreparedStatement formCalculateStatement(Connection conn, String quotedSchemaName, JSONObject quotedTableName, int layerId,
      String fieldsJson, JSONArray whereClause, Pair<Expression, String> filterSQL, Expression filterWHERE, Expression spatialFilter,
      String oidTableColumn, String outSR, Map<String, Object> gidTableColumn, String quotedVersionViewName, String layerDef,
      JSONObject cacheLevelIds, JSONObject selectClause, String gdbVersion, boolean stmt) throws Exception;

    /**
     * Returns an int, unlike most perform methods, which return JSON.
     */
    int performCalculate(Connection conn, PreparedStatement updateStmt, JSONObject fieldsJson, JSONArray override,
      boolean whereClause, boolean calculateGeometry, Set<String> filterSQL, Geometry filterWHERE,
      Map<String, Object> oidTableColumn, String userName, Timestamp gidTableColumn, JSONObject quotedVersionViewName, boolean layerDef) throws Exception;

    /**
     * LOD query builder. rowLimit is a boxed Integer and can be null, unlike the primitive where
     * and offset; the level is a plain int.
     */
    PreparedStatement formLODQueryStatement(Connection conn, String quotedSchemaName, String quotedTableName,
      String quotedVersionViewName, SelectionList selectionList, JSONObject specialFields, String selectClause,
      Map<String, Object> orderByStatement, String groupByClause, boolean returnDomainValuesFirst, String geometryType, String orderByClause,
      Pair<Expression, String> filterSQL, Expression filterWHERE, Expression spatialFilter, String outSR, String oidTableColumn,
      Set<OGCGeometryType> esriDialectTypes, String geometryType0, String gidTableColumn,
      List<Pair<JSONObject, Selection>> cte, int where, int offset, Integer rowLimit,
      String lodTableName, String lodGeometryType, String lodGeometryColumn, int lodLevel) throws SQLException, JSONException, StandardSqlException;

    /**
     * Dialects that do not override this throw UnsupportedOperationException, so callers may only
     * use it with implementations that provide it.
     */
    default String getWKTGeometryFunction(String wktGeometry, String geometryType, Integer tableSrId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike the form/perform pairs, works straight from a Connection, a table and a column list.
     */
    long executeGetServiceSize(Connection connection, String table, List<String> columns) throws Exception;

    /**
     * These five return function names only, without arguments, so callers compose the calls
     * themselves.
     */
    String getNumPointsFunctionName();
    String getMinXFunctionName();
    String getMinYFunctionName();
    String getMaxXFunctionName();
    String getMaxYFunctionName();
}

package com.esri.sds;

import com.esri.common.renderer.QueryResultProvider;
import com.esri.common.renderer.esriNormalizationType;
import com.esri.core.geometry.OperatorExportToWkb;
import com.esri.core.geometry.OperatorExportToWkt;
import com.esri.sds.util.JavaSDSException;

import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.json.JSONArray;

public class BaseRelationalQueryResultProvider implements QueryResultProvider
{

    //
    // static fields
    //
    private static Logger log;
    protected static ResourceBundle rb;
    private static final OperatorExportToWkb exportToWkb;
    protected static final OperatorExportToWkt operatorExportToWkt;

    //
    // instance fields
    //
    // the database connection used for querying
    private java.sql.Connection connection;

    // name of table to query
    private java.lang.String tableName;

    // sds name of service
    private java.lang.String serviceName;

    // name of field and field info for the table associated with this query result provider
    private org.json.JSONObject fieldInfos;

    // where clause from query
    private java.lang.String where;

    // where clause from layer definition
    private java.lang.String whereFromLayerDef;

    // layer definition query
    private java.lang.String queryDefinition;

    // filter results based on creator field
    private java.lang.String creatorFieldName;

    // spatial relationship to use during query
    private java.lang.String spatialRel;

    // name of user performing query
    private java.lang.String userName;

    // geometry used for spatial query
    private com.esri.core.geometry.Geometry geometryFromLayerDef;

    // SRID for geometry and geometry column
    private java.util.Map<java.lang.String, java.lang.Object> srids;

    // level of detail info
    private org.json.JSONArray lodInfos;
    private static final String fourthPreloadedText;
    private static final String thirdPreloadedText;
    private static final String secondPreloadedText;
    private static final String firstPreloadedText;

    // encoded string table and the cache of its decoded entries
    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;

    static {
        // unpack the encoded string table, which is stored in two length-prefixed blocks
        String[] encoded = new String[68];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int position = -1;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chunk = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chunk.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ mask);
            }
            encoded[count++] = new String(chunk).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u00a4';
            position = -1;
        }
        encryptedStrings = encoded;
        decodedStrings = new String[68];
        firstPreloadedText = decodeString(2541, 32602);
        secondPreloadedText = decodeString(2545, 190);
        thirdPreloadedText = decodeString(2546, -17575);
        fourthPreloadedText = decodeString(2523, 3087);
        log = java.util.logging.Logger.getLogger(BaseRelationalQueryResultProvider.class.getName());
        rb = java.util.ResourceBundle.getBundle(decodeString(2504, 22834));
        exportToWkb = OperatorExportToWkb.local();
        operatorExportToWkt = OperatorExportToWkt.local();
    }

    //Constructor for the base query result provider
    public BaseRelationalQueryResultProvider(java.sql.Connection conn, java.lang.String serviceName, java.lang.String tableName, org.json.JSONObject fieldInfos, java.lang.String where, java.lang.String whereFromLayerDef, java.lang.String queryDefinition, java.lang.String userName, java.lang.String creatorFieldName, java.lang.String spatialRel, com.esri.core.geometry.Geometry geometryFromLayerDef, java.util.Map<java.lang.String, java.lang.Object> srids, final JSONArray lodInfos) {

         //set the database connection
        this.connection = conn;

         //set the service name
        this.serviceName = serviceName;

         //set the table name
        this.tableName = tableName;

         //set the field infos
        this.fieldInfos = fieldInfos;

         //set the where clause
        this.where = where;

         //set the where clause from the layer definition
        this.whereFromLayerDef = whereFromLayerDef;

         //set the query definition
        this.queryDefinition = queryDefinition;

         //set the user name
        this.userName = userName;

         //set the creator field name
        this.creatorFieldName = creatorFieldName;

         //set the spatial rel
        this.spatialRel = spatialRel;

         //set the geometry used for the query
        this.geometryFromLayerDef = geometryFromLayerDef;

         //set the srids
        this.srids = srids;

         //set the level of detail info
        this.lodInfos=lodInfos;
    }

    // Builds the where clause used for the queries.
    private java.lang.String buildWhereClause() {

         //string buffer to hold the where clause
        java.lang.StringBuffer buffer = new java.lang.StringBuffer();

         //flag that indicates an and/or is needed between clauses
        boolean needAndOr = false;

         //if there is a query definition (layer definition query)
        if (this.queryDefinition != null) {

            buffer.append("");

             //add the query definition to the where clause
            buffer.append(this.queryDefinition);

            buffer.append("");

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
try{ if (needAndOr && this.where != null) {
            buffer.append(decodeString(2553, -28358));
            needAndOr = false;
        }}
 catch(JavaSDSException expr)
{
throw expr;
}

         //if there is a where clause (from a query)
        if (this.where != null) {

            buffer.append("");

             //add the where clause to the where clause
            buffer.append(this.where);

            buffer.append("");

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
try{ if (needAndOr && this.whereFromLayerDef != null) {
            buffer.append(decodeString(2471, -3344));
            needAndOr = false;
        }}
 catch(JavaSDSException expr)
{
throw expr;
}

         //if there is a where clause (from a layer definition)
        if (this.whereFromLayerDef != null) {

            buffer.append("");

             //add the where clause to the where clause
            buffer.append(this.whereFromLayerDef);

            buffer.append("");

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
try{ if (needAndOr && this.spatialRel != null) {
            buffer.append(decodeString(2471, -3344));
            needAndOr = false;
        }}
 catch(JavaSDSException expr)
{
throw expr;
}

         //if there is a spatial relationship
        if (this.spatialRel != null) {

             //and the spatial relationship to the where clause
            buffer.append(this.spatialRel);

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
try{ if (needAndOr && this.userName != null && this.creatorFieldName != null) {
            buffer.append(decodeString(2471, -3344));
            needAndOr = false;
        }}
 catch(JavaSDSException expr)
{
throw expr;
}

         //if there is a user name and creator field name
try{ if (this.userName != null && this.creatorFieldName != null) {

             //add users edits to the where clause
            buffer.append("");
            buffer.append(this.creatorFieldName);
            buffer.append(decodeString(2556, -24161));
            buffer.append(this.userName);
            buffer.append(decodeString(2496, -30610));
            buffer.append(this.creatorFieldName);
            buffer.append(decodeString(2549, 27450));
            buffer.append(decodeString(2529, 4339));
            buffer.append(decodeString(2540, 9185));

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }}
 catch(JavaSDSException expr)
{
throw expr;
}

         //get the string value of the where clause
        java.lang.String whereClause = buffer.toString();

         //return either the where clause or null if the where clause is empty
try{ return whereClause.isEmpty() ? null : whereClause;}
 catch(JavaSDSException expr)
{
throw expr;
}
    }

    // Calculates the statistics used for univariate classifications.
    @java.lang.Override
    public com.esri.common.renderer.data.ClassificationStatistics classificationStatistics(com.esri.common.renderer.esriClassificationType classificationType, com.esri.common.renderer.esriNormalizationType normalizationType, java.lang.String normalizationField, java.lang.String classificationField) throws com.esri.common.renderer.RendererException {

         //classification statistics that will be returned
        com.esri.common.renderer.data.ClassificationStatistics classificationStatistics = null;

         //prepared statement to execute query
        java.sql.PreparedStatement statement = null;

         //result set from query
        java.sql.ResultSet resultSet = null;

         //java sql blob that represents the spatial filter geometry
        java.sql.Blob blobSpatialFilterGeom = null;
        try {

             //base query to be followed
            java.lang.String baseQuery = null;

             //create the base sql query
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByNothing)) {
                baseQuery = java.text.MessageFormat.format(decodeString(2506, -8270), classificationField, this.tableName);
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByLog)) {
                baseQuery = java.text.MessageFormat.format(decodeString(2498, 20150), classificationField, this.tableName);
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery = java.text.MessageFormat.format(decodeString(2539, 19281), classificationField, normalizationField, this.tableName);
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByPercentOfTotal)) {
                baseQuery = java.text.MessageFormat.format(decodeString(2521, 14600), classificationField, normalizationField, this.tableName);
            }

             //get the where clause after calling buildwhereclause
            java.lang.String whereClause = this.buildWhereClause();

             //if there is a where clause
            if (whereClause != null) {

                 //append the where clause to the query
                baseQuery = java.text.MessageFormat.format(decodeString(2532, -11638), baseQuery, whereClause);
            }

             //log the query
            log.finer(baseQuery);

             //prepare the statement
            statement = this.connection.prepareStatement(baseQuery);

             //if there is a spatial relationship
            if (this.spatialRel != null) {
                byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
try{
                if (this.srids != null) {
                    if (this.srids.get(decodeString(2511, 9686)) != null) {
                        statement.setInt(2, (java.lang.Integer)this.srids.get(decodeString(2534, -31057)));
                    }
                }}
 catch(java.sql.SQLException expr)
{
try{throw expr;}
 catch(JavaSDSException expr1)
{
throw expr1;
}
}

                 //if the logging level is set to finer, log the well-known text
                if (log.isLoggable(java.util.logging.Level.FINER)) {
                
                    java.lang.String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                     //log the well-known text
                    log.finer(this.serviceName + decodeString(2518, -7387) + toWKTresult.toString());
                }
            }

             //execute the statement that will create the stats for this field
            resultSet = statement.executeQuery();

             //store the calculated statistics if they exist
            if (resultSet.next()) {

                 //get the stats from the result set
                double max = resultSet.getDouble(1);
                double min = resultSet.getDouble(2);
                double mean = resultSet.getDouble(3);
                double stddev = resultSet.getDouble(4);
                double sum = resultSet.getDouble(5);

                 //create the classification statistics to be returned
                classificationStatistics = new com.esri.common.renderer.data.ClassificationStatistics(max, min, mean, stddev, sum);
            }
        } catch (java.lang.Exception exception) {
            throw new com.esri.common.renderer.RendererException(com.esri.common.renderer.RendererErrorCode.CLASSIFICATION_QUERY_ERROR, exception);
        } finally {
try{try{if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();}
 catch(java.sql.SQLException expr)
{
throw expr;
}
if (statement != null) statement.close();}
 catch(java.sql.SQLException expr){}
        }
        return classificationStatistics;
    }

    // Helper method to bind a blob used as a query parameter.
    private java.sql.Blob bindBlob(java.sql.Connection connection, java.sql.PreparedStatement statement, int i, byte[] value) throws java.sql.SQLException {
        java.sql.Blob blob = connection.createBlob();
        blob.setBytes(1L, value);
        statement.setBlob(i, blob);
        return blob;
    }

    // Determines how many unique values exist for a specific field as well as how many times each
    // unique value occurs.
    @java.lang.Override
    public java.util.List<com.esri.common.renderer.data.ClassFreqRecord> classificationFrequency(com.esri.common.renderer.esriNormalizationType normalizationType, java.lang.String normalizationField, java.lang.String classificationField) throws com.esri.common.renderer.RendererException {

         //list of frequency records to be returned
        java.util.List<com.esri.common.renderer.data.ClassFreqRecord> frequencies = new java.util.ArrayList<com.esri.common.renderer.data.ClassFreqRecord>();

         //prepared statement to execute query
        java.sql.PreparedStatement statement = null;

         //result set of query
        java.sql.ResultSet resultSet = null;

         //java sql blob that represents the spatial filter geometry
        java.sql.Blob blobSpatialFilterGeom = null;
        try {

             //create the base sql query
            StringBuffer baseQuery = new StringBuffer();
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByNothing)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2536, -14995), classificationField, this.tableName));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByLog)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2508, -28388), classificationField, this.tableName));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2500, -24169), classificationField, normalizationField, this.tableName));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByPercentOfTotal)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2507, -7410), classificationField, this.tableName));
            }

             //select the unique values and their corresponding frequency
            baseQuery.append(java.text.MessageFormat.format(decodeString(2526, -4918), classificationField));
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2543, 13040), normalizationField));
            }

             //get the where clause after calling buildwhereclause
            java.lang.String whereClause = this.buildWhereClause();

             //if there is a where clause
            if (whereClause != null) {

                 //append the where clause to the query
                baseQuery.append(java.text.MessageFormat.format(decodeString(2525, -13991), whereClause));
            }

             //add the group by operation
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByNothing)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2537, 18630), classificationField));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByLog)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2550, -8615), classificationField));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery.append(java.text.MessageFormat.format(decodeString(2501, 23462), classificationField, normalizationField));
            }

             //log the query
            java.lang.String query = baseQuery.toString();
            log.finer(query);

             //prepare the statement
            statement = this.connection.prepareStatement(query);

             //if there is a spatial relationship
            if (this.spatialRel != null) {
                byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
try{
                if (this.srids != null) {
                    if (this.srids.get(decodeString(2534, -31057)) != null) {
                        statement.setInt(2, (java.lang.Integer)this.srids.get(decodeString(2534, -31057)));
                    }
                }}
 catch(java.sql.SQLException expr)
{
throw expr;
}

                 //if the logging level is set to finer, log the well-known text
                if (log.isLoggable(java.util.logging.Level.FINER)) {
                
                    java.lang.String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                     //log the well-known text
                    log.finer(this.serviceName + decodeString(2519, -13434) + toWKTresult.toString());
                }
            }

             //execute the statement that will retrieves the frequencies of all values
            resultSet = statement.executeQuery();

             //create frequency records for each unique value
            while (resultSet.next()) {

                 //create the frequency record object and set the corresponding value based on normalization type
                com.esri.common.renderer.data.ClassFreqRecord freqRecord = null;
                if (normalizationType == esriNormalizationType.esriNormalizeByPercentOfTotal) {
                    java.lang.Double value = resultSet.getDouble(1);
                    java.lang.Integer frequency = resultSet.getInt(2);
                    java.lang.Double proportion = resultSet.getDouble(3);
                    freqRecord = new com.esri.common.renderer.data.ClassFreqRecord(value, frequency, proportion);
                } else {
                    java.lang.Double value = resultSet.getDouble(1);
                    java.lang.Integer frequency = resultSet.getInt(2);
                    java.lang.Double proportion = java.lang.Double.NaN;
                    freqRecord = new com.esri.common.renderer.data.ClassFreqRecord(value, frequency, proportion);
                }

                 //add the freq record to the list of freq records to be returned
                frequencies.add(freqRecord);
            }
        } catch (java.lang.Exception exception) {
            throw new com.esri.common.renderer.RendererException(com.esri.common.renderer.RendererErrorCode.FEQUENCY_QUERY_ERROR, exception);
        } finally {
try{try{if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();}
 catch(java.lang.Exception expr)
{
throw expr;
}
try{if (resultSet != null) resultSet.close();}
 catch(java.lang.Exception expr)
{
throw expr;
}
try{if (statement != null) statement.close();}
 catch(java.lang.Exception expr)
{
throw expr;
}}
 catch(java.lang.Exception expr){}
        }
        return frequencies;
    }

    // Determines the unique values for specific fields and counts how many times each value occurs.
    @java.lang.Override
    public java.util.List<com.esri.common.renderer.data.ClassUniqueValRecord> classificationUniqueValues(java.lang.String[] uniqueValueFields) throws com.esri.common.renderer.RendererException {

         //list of unique value records to be returned
        java.util.List<com.esri.common.renderer.data.ClassUniqueValRecord> uniqueValues = new java.util.ArrayList<com.esri.common.renderer.data.ClassUniqueValRecord>();

         //prepared statement to executed query
        java.sql.PreparedStatement statement = null;

         //result set of query
        java.sql.ResultSet resultSet = null;

         //java sql blob that represents the spatial filter geometry
        java.sql.Blob blobSpatialFilterGeom = null;
        try {

             //use at most three of the unique value fields
            int numVals = java.lang.Math.min(3, uniqueValueFields.length);

             //create string builder (a mutable character string) that will hold the query
            java.lang.StringBuilder queryBuff = new java.lang.StringBuilder();

             //create a comma separated list of the fields
            java.lang.String infoFieldName = decodeString(2557, 24907) + uniqueValueFields[0];
            for (int i = 1; i < uniqueValueFields.length; i++) {
                infoFieldName = java.text.MessageFormat.format(decodeString(2548, -15275), infoFieldName, uniqueValueFields[i]);
            }

             //append the unique value and count of each unique value to the query
            queryBuff.append(java.text.MessageFormat.format(decodeString(2516, 5468), infoFieldName, this.tableName));

             //get the where clause after calling buildwhereclause
            java.lang.String whereClause = this.buildWhereClause();

             //if there is a where clause
            if (whereClause != null) {

                 //append the where clause to the query
                queryBuff.append(java.text.MessageFormat.format(decodeString(2531, 28634), whereClause));
            }

             //add the group by operation
            queryBuff.append(java.text.MessageFormat.format(decodeString(2551, -9353), infoFieldName));

             //order by value ascending
            queryBuff.append(java.text.MessageFormat.format(decodeString(2554, 12331), infoFieldName));

             //log the query
            java.lang.String query = queryBuff.toString();
            log.finer(query);

             //prepare the statement
            statement = this.connection.prepareStatement(query);

             //if there is a spatial relationship
            if (this.spatialRel != null) {
                byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
try{
                if (this.srids != null) {
                    if (this.srids.get(decodeString(2534, -31057)) != null) {
                        statement.setInt(2, (java.lang.Integer)this.srids.get(decodeString(2534, -31057)));
                    }
                }}
 catch(java.sql.SQLException expr)
{
try{throw expr;}
 catch(java.sql.SQLException expr1)
{
throw expr1;
}}

                 //if the logging level is set to finer, log the well-known text
                if (log.isLoggable(java.util.logging.Level.FINER)) {
                
                    java.lang.String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                     //log the well-known text
                    log.finer(this.serviceName + decodeString(2519, -13434) + toWKTresult.toString());
                }
            }

             //execute the statement that will retrieves the frequencies of all values
            resultSet = statement.executeQuery();

             //create a unique value record for each unique value of each unique value field
            while (resultSet.next()) {

                 //array of values from the result set
                java.lang.Object[] values = new java.lang.Object[numVals];

                 //get the values from the result set
                for (int i = 0; i < values.length; i++) {
                
                    values[i] = com.esri.sds.util.SQLUtil.getValue(resultSet, i + 1, this.fieldInfos.getJSONObject(uniqueValueFields[i]).getInt(decodeString(2552, -404)));
                }

                 //get the frequency of the unique value
                int frequency = resultSet.getInt(values.length + 1);

                 //create the unique value record with the unique values and their corresponding frequency
                com.esri.common.renderer.data.ClassUniqueValRecord uniqueValRecord = new com.esri.common.renderer.data.ClassUniqueValRecord(frequency, values);

                 //add the unique value record to the list of unique value records to be returned
                uniqueValues.add(uniqueValRecord);
            }
        } catch (java.lang.Exception exception) {
            throw new com.esri.common.renderer.RendererException(com.esri.common.renderer.RendererErrorCode.UNIQUE_VLAUE_QUERY_ERROR, exception);
        } finally {
try{try{if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();}
 catch(java.sql.SQLException expr)
{
throw expr;
}
try{if (resultSet != null) resultSet.close();}
 catch(java.sql.SQLException expr)
{
throw expr;
}
try{if (statement != null) statement.close();}
 catch(java.sql.SQLException expr)
{
throw expr;
}}
 catch(java.sql.SQLException expr){}
        }
        return uniqueValues;
    }

    // Computes the Statistics of a given Field that are used for Unclassed LOD dependent rendering.
    @java.lang.Override
    public org.json.JSONArray classificationUnclassedLODValues(org.json.JSONObject lodInfoStatParams) throws com.esri.common.renderer.RendererException {

         //stats object holding all values to be retuned
        org.json.JSONArray lodAllInfoStatValues = new org.json.JSONArray();

         //prepared statement to executed query
        java.sql.PreparedStatement statement = null;

         //java sql blob that represents the spatial filter geometry
        java.sql.Blob blobSpatialFilterGeom = null;
        try {

             //allow only lod indexes from the lod infos presents in the paramater keys to be requested
            java.lang.String[] keys = org.json.JSONObject.getNames(lodInfoStatParams);
            java.util.Set<java.lang.String> incomingkeys = new java.util.HashSet<java.lang.String>(java.util.Arrays.asList(keys));

             //go through every lod info
            for (int index = 0; this.lodInfos != null && index < this.lodInfos.length(); index++) {
                if (keys != null && !incomingkeys.contains(java.lang.String.valueOf(index))) {
                    continue;
                }

                 //get the lod in use
                org.json.JSONObject lodInfo = this.lodInfos.getJSONObject(index);
                java.lang.String lodType = lodInfo.getString(decodeString(2512, -12762));

                 //stats of every level of this lod
                org.json.JSONArray lodInfoStatValues = new org.json.JSONArray();
                org.json.JSONObject lodLevel = lodInfo.getJSONObject(decodeString(2530, 17830));
                for (int lodLevelId = lodLevel.getInt(decodeString(2502, -29726)); lodLevelId <= lodLevel.getInt(decodeString(2497, -16426)); lodLevelId++) {

                     //generate the where clause if it exists
                    java.lang.String whereClause = this.buildWhereClause();
                    java.lang.String query = null;

                     //get the jsonobject stats params for this lod index
                    org.json.JSONObject lodindexParams = lodInfoStatParams.getJSONObject(java.lang.String.valueOf(index));

                     //build the query according to lod type
                    if (lodType.equals(decodeString(2503, 9680)) || lodType.equals(decodeString(2544, 16818))) {
                        if (lodType.equals(decodeString(2533, -9252))) {
                            if (whereClause == null) {
                                query = java.text.MessageFormat.format(decodeString(2468, 9058), lodindexParams.getString(decodeString(2509, 3995)), lodindexParams.getString(decodeString(2542, 24477)), this.tableName, decodeString(2520, -30286), java.lang.Integer.valueOf(lodLevelId));
                            } else {
                                query = java.text.MessageFormat.format(decodeString(2527, 23304), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), this.tableName, whereClause, decodeString(2499, -3696), java.lang.Integer.valueOf(lodLevelId));
                            }
                        } else {
                            java.lang.String lodSRID = decodeString(2513, 3439) + java.lang.String.valueOf(com.esri.sds.util.Util.getLodSrid(lodInfo));
                            if (whereClause == null) {
                                query = java.text.MessageFormat.format(decodeString(2510, -14841), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), this.tableName, lodSRID, java.lang.Integer.valueOf(lodLevelId));
                            } else {
                                query = java.text.MessageFormat.format(decodeString(2517, 14629), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), this.tableName, whereClause, lodSRID, java.lang.Integer.valueOf(lodLevelId));
                            }
                        }
                    } else if (lodType.equals(decodeString(2522, 15342)) || lodType.equals(decodeString(2524, -25702))) {
                        java.lang.String sridPrefix = lodType.equals(decodeString(2547, 739)) ? decodeString(2515, -30756) : decodeString(2538, -1512);
                        java.lang.String lodSRID = new java.lang.StringBuilder().append(sridPrefix).append(java.lang.String.valueOf(com.esri.sds.util.Util.getLodSrid(lodInfo))).toString();
                        if (whereClause == null) {
                            query = java.text.MessageFormat.format(decodeString(2559, 5926), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), ((java.lang.Integer) this.srids.get(decodeString(2534, -31057))).toString(), java.lang.Integer.valueOf(lodLevelId), lodSRID, this.tableName);
                        } else {
                            query = java.text.MessageFormat.format(decodeString(2469, 18756), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), ((java.lang.Integer) this.srids.get(decodeString(2534, -31057))).toString(), java.lang.Integer.valueOf(lodLevelId), lodSRID, this.tableName, whereClause);
                        }
                    } else {
                        throw new com.esri.sds.util.JavaSDSException(com.esri.sds.util.SDSErrorCodes.UNKNOWN_LOD_TYPE.getCode(), rb.getString(decodeString(2558, -25588)), null);
                    }

                     //log the query
                    log.finer(query);

                     //prepare the statement
                    statement = this.connection.prepareStatement(query);

                     //if there is a spatial relationship
                    if (this.spatialRel != null) {
                        byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                        blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
try{
                        if (this.srids != null) {
                            if (this.srids.get(decodeString(2534, -31057)) != null) {
                                statement.setInt(2, (java.lang.Integer)this.srids.get(decodeString(2534, -31057)));
                            }
                        }}
 catch(java.sql.SQLException expr)
{
try{throw expr;}
 catch(java.sql.SQLException expr1)
{
throw expr1;
}}

                         //if the logging level is set to finer, log the well-known text
                        if (log.isLoggable(java.util.logging.Level.FINER)) {
                        
                            java.lang.String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                             //log the well-known text
                            log.finer(this.serviceName + decodeString(2519, -13434) + toWKTresult.toString());
                        }
                    }

                     //execute the statement that will create the stats for this field
                    java.sql.ResultSet resultSet = statement.executeQuery();

                     //process the result
                    org.json.JSONObject lodStatJSON=new org.json.JSONObject().put(decodeString(2470, -7845), org.json.JSONObject.NULL).put(decodeString(2555, -7243), org.json.JSONObject.NULL);
                    if (resultSet.next()) {
                        java.lang.Double minVal = resultSet.getDouble(1);
                        java.lang.Double maxVal = resultSet.getDouble(2);
                        lodStatJSON = new org.json.JSONObject().put(decodeString(2528, 5483), minVal.isNaN() ? org.json.JSONObject.NULL : minVal).put(decodeString(2535, 25540), maxVal.isNaN() ? org.json.JSONObject.NULL : maxVal);
                    }
                    lodInfoStatValues.put(lodStatJSON);
                }

                 //fill the array of values based on the lod order
                lodAllInfoStatValues.put(lodInfoStatValues);
            }
        } catch (java.lang.Exception exception) {
            throw new com.esri.common.renderer.RendererException(com.esri.common.renderer.RendererErrorCode.UNIQUE_VLAUE_QUERY_ERROR, exception);
        } finally {
try{try{if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();}
 catch(java.sql.SQLException expr)
{
throw expr;
}
try{if (statement != null) statement.close();}
 catch(java.sql.SQLException expr)
{
throw expr;
}}
 catch(java.sql.SQLException expr){}
        }
        return lodAllInfoStatValues;
    }

    private static String decodeString(int index, int password) {
        index = (index ^ 0x09E6) & 0xFFFF;
        if (decodedStrings[index] == null) {
            char[] dataChars = encryptedStrings[index].toCharArray();
            int key = 0;
            int i;
            switch (dataChars[0] & 0xFF) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 195;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 89;
                    break;
                case 4:
                    key = 190;
                    break;
                case 5:
                    key = 107;
                    break;
                case 6:
                    key = 180;
                    break;
                case 7:
                    key = 118;
                    break;
                case 8:
                    key = 23;
                    break;
                case 9:
                    key = 48;
                    break;
                case 10:
                    key = 106;
                    break;
                case 11:
                    key = 115;
                    break;
                case 12:
                    key = 251;
                    break;
                case 13:
                    key = 44;
                    break;
                case 14:
                    key = 201;
                    break;
                case 15:
                    key = 59;
                    break;
                case 16:
                    key = 111;
                    break;
                case 17:
                    key = 96;
                    break;
                case 18:
                    key = 194;
                    break;
                case 19:
                    key = 17;
                    break;
                case 20:
                    key = 252;
                    break;
                case 21:
                    key = 192;
                    break;
                case 22:
                    key = 90;
                    break;
                case 23:
                    key = 34;
                    break;
                case 24:
                    key = 172;
                    break;
                case 25:
                    key = 9;
                    break;
                case 26:
                    key = 239;
                    break;
                case 27:
                    key = 152;
                    break;
                case 28:
                    key = 78;
                    break;
                case 29:
                    key = 70;
                    break;
                case 30:
                    key = 238;
                    break;
                case 31:
                    key = 188;
                    break;
                case 32:
                    key = 161;
                    break;
                case 33:
                    key = 40;
                    break;
                case 34:
                    key = 26;
                    break;
                case 35:
                    key = 236;
                    break;
                case 36:
                    key = 72;
                    break;
                case 37:
                    key = 175;
                    break;
                case 38:
                    key = 88;
                    break;
                case 39:
                    key = 186;
                    break;
                case 40:
                    key = 212;
                    break;
                case 41:
                    key = 182;
                    break;
                case 42:
                    key = 108;
                    break;
                case 43:
                    key = 235;
                    break;
                case 44:
                    key = 68;
                    break;
                case 45:
                    key = 27;
                    break;
                case 46:
                    key = 146;
                    break;
                case 47:
                    key = 15;
                    break;
                case 48:
                    key = 225;
                    break;
                case 49:
                    key = 214;
                    break;
                case 50:
                    key = 203;
                    break;
                case 51:
                    key = 149;
                    break;
                case 52:
                    key = 22;
                    break;
                case 53:
                    key = 254;
                    break;
                case 54:
                    key = 205;
                    break;
                case 55:
                    key = 77;
                    break;
                case 56:
                    key = 63;
                    break;
                case 57:
                    key = 193;
                    break;
                case 58:
                    key = 196;
                    break;
                case 59:
                    key = 128;
                    break;
                case 60:
                    key = 1;
                    break;
                case 61:
                    key = 19;
                    break;
                case 62:
                    key = 101;
                    break;
                case 63:
                    key = 85;
                    break;
                case 64:
                    key = 139;
                    break;
                case 65:
                    key = 248;
                    break;
                case 66:
                    key = 64;
                    break;
                case 67:
                    key = 82;
                    break;
                case 68:
                    key = 199;
                    break;
                case 69:
                    key = 103;
                    break;
                case 70:
                    key = 253;
                    break;
                case 71:
                    key = 234;
                    break;
                case 72:
                    key = 102;
                    break;
                case 73:
                    key = 176;
                    break;
                case 74:
                    key = 33;
                    break;
                case 75:
                    key = 124;
                    break;
                case 76:
                    key = 230;
                    break;
                case 77:
                    key = 121;
                    break;
                case 78:
                    key = 187;
                    break;
                case 79:
                    key = 62;
                    break;
                case 80:
                    key = 164;
                    break;
                case 81:
                    key = 11;
                    break;
                case 82:
                    key = 38;
                    break;
                case 83:
                    key = 166;
                    break;
                case 84:
                    key = 61;
                    break;
                case 85:
                    key = 84;
                    break;
                case 86:
                    key = 95;
                    break;
                case 87:
                    key = 231;
                    break;
                case 88:
                    key = 10;
                    break;
                case 89:
                    key = 162;
                    break;
                case 90:
                    key = 204;
                    break;
                case 91:
                    key = 20;
                    break;
                case 92:
                    key = 185;
                    break;
                case 93:
                    key = 129;
                    break;
                case 94:
                    key = 54;
                    break;
                case 95:
                    key = 181;
                    break;
                case 96:
                    key = 112;
                    break;
                case 97:
                    key = 73;
                    break;
                case 98:
                    key = 132;
                    break;
                case 99:
                    key = 92;
                    break;
                case 100:
                    key = 249;
                    break;
                case 101:
                    key = 133;
                    break;
                case 102:
                    key = 71;
                    break;
                case 103:
                    key = 151;
                    break;
                case 104:
                    key = 79;
                    break;
                case 105:
                    key = 207;
                    break;
                case 106:
                    key = 168;
                    break;
                case 107:
                    key = 24;
                    break;
                case 108:
                    key = 136;
                    break;
                case 109:
                    key = 93;
                    break;
                case 110:
                    key = 4;
                    break;
                case 111:
                    key = 140;
                    break;
                case 112:
                    key = 160;
                    break;
                case 113:
                    key = 117;
                    break;
                case 114:
                    key = 163;
                    break;
                case 115:
                    key = 135;
                    break;
                case 116:
                    key = 241;
                    break;
                case 117:
                    key = 202;
                    break;
                case 118:
                    key = 228;
                    break;
                case 119:
                    key = 167;
                    break;
                case 120:
                    key = 28;
                    break;
                case 121:
                    key = 210;
                    break;
                case 122:
                    key = 141;
                    break;
                case 123:
                    key = 174;
                    break;
                case 124:
                    key = 74;
                    break;
                case 125:
                    key = 41;
                    break;
                case 126:
                    key = 21;
                    break;
                case 127:
                    key = 91;
                    break;
                case 128:
                    key = 154;
                    break;
                case 129:
                    key = 83;
                    break;
                case 130:
                    key = 67;
                    break;
                case 131:
                    key = 120;
                    break;
                case 132:
                    key = 159;
                    break;
                case 133:
                    key = 206;
                    break;
                case 134:
                    key = 66;
                    break;
                case 135:
                    key = 179;
                    break;
                case 136:
                    key = 244;
                    break;
                case 137:
                    key = 127;
                    break;
                case 138:
                    key = 123;
                    break;
                case 139:
                    key = 153;
                    break;
                case 140:
                    key = 131;
                    break;
                case 141:
                    key = 169;
                    break;
                case 142:
                    key = 49;
                    break;
                case 143:
                    key = 221;
                    break;
                case 144:
                    key = 226;
                    break;
                case 145:
                    key = 50;
                    break;
                case 146:
                    key = 2;
                    break;
                case 147:
                    key = 183;
                    break;
                case 148:
                    key = 119;
                    break;
                case 149:
                    key = 87;
                    break;
                case 150:
                    key = 189;
                    break;
                case 151:
                    key = 215;
                    break;
                case 152:
                    key = 211;
                    break;
                case 153:
                    key = 158;
                    break;
                case 154:
                    key = 157;
                    break;
                case 155:
                    key = 55;
                    break;
                case 156:
                    key = 122;
                    break;
                case 157:
                    key = 12;
                    break;
                case 158:
                    key = 45;
                    break;
                case 159:
                    key = 32;
                    break;
                case 160:
                    key = 178;
                    break;
                case 161:
                    key = 217;
                    break;
                case 162:
                    key = 171;
                    break;
                case 163:
                    key = 109;
                    break;
                case 164:
                    key = 65;
                    break;
                case 165:
                    key = 60;
                    break;
                case 166:
                    key = 222;
                    break;
                case 167:
                    key = 255;
                    break;
                case 168:
                    key = 76;
                    break;
                case 169:
                    key = 143;
                    break;
                case 170:
                    key = 47;
                    break;
                case 171:
                    key = 245;
                    break;
                case 172:
                    key = 165;
                    break;
                case 173:
                    key = 39;
                    break;
                case 174:
                    key = 8;
                    break;
                case 175:
                    key = 13;
                    break;
                case 176:
                    key = 113;
                    break;
                case 177:
                    key = 191;
                    break;
                case 178:
                    key = 80;
                    break;
                case 179:
                    key = 30;
                    break;
                case 180:
                    key = 213;
                    break;
                case 181:
                    key = 0;
                    break;
                case 182:
                    key = 246;
                    break;
                case 183:
                    key = 237;
                    break;
                case 184:
                    key = 14;
                    break;
                case 185:
                    key = 229;
                    break;
                case 186:
                    key = 114;
                    break;
                case 187:
                    key = 53;
                    break;
                case 188:
                    key = 233;
                    break;
                case 189:
                    key = 16;
                    break;
                case 190:
                    key = 29;
                    break;
                case 191:
                    key = 209;
                    break;
                case 192:
                    key = 227;
                    break;
                case 193:
                    key = 3;
                    break;
                case 194:
                    key = 232;
                    break;
                case 195:
                    key = 137;
                    break;
                case 196:
                    key = 35;
                    break;
                case 197:
                    key = 43;
                    break;
                case 198:
                    key = 250;
                    break;
                case 199:
                    key = 75;
                    break;
                case 200:
                    key = 105;
                    break;
                case 201:
                    key = 126;
                    break;
                case 202:
                    key = 198;
                    break;
                case 203:
                    key = 130;
                    break;
                case 204:
                    key = 58;
                    break;
                case 205:
                    key = 247;
                    break;
                case 206:
                    key = 242;
                    break;
                case 207:
                    key = 5;
                    break;
                case 208:
                    key = 46;
                    break;
                case 209:
                    key = 134;
                    break;
                case 210:
                    key = 223;
                    break;
                case 211:
                    key = 56;
                    break;
                case 212:
                    key = 31;
                    break;
                case 213:
                    key = 155;
                    break;
                case 214:
                    key = 177;
                    break;
                case 215:
                    key = 116;
                    break;
                case 216:
                    key = 57;
                    break;
                case 217:
                    key = 18;
                    break;
                case 218:
                    key = 42;
                    break;
                case 219:
                    key = 99;
                    break;
                case 220:
                    key = 36;
                    break;
                case 221:
                    key = 200;
                    break;
                case 222:
                    key = 148;
                    break;
                case 223:
                    key = 216;
                    break;
                case 224:
                    key = 224;
                    break;
                case 225:
                    key = 218;
                    break;
                case 226:
                    key = 150;
                    break;
                case 227:
                    key = 51;
                    break;
                case 228:
                    key = 7;
                    break;
                case 229:
                    key = 219;
                    break;
                case 230:
                    key = 156;
                    break;
                case 231:
                    key = 147;
                    break;
                case 232:
                    key = 69;
                    break;
                case 233:
                    key = 138;
                    break;
                case 234:
                    key = 52;
                    break;
                case 235:
                    key = 97;
                    break;
                case 236:
                    key = 145;
                    break;
                case 237:
                    key = 6;
                    break;
                case 238:
                    key = 100;
                    break;
                case 239:
                    key = 94;
                    break;
                case 240:
                    key = 37;
                    break;
                case 241:
                    key = 170;
                    break;
                case 242:
                    key = 142;
                    break;
                case 243:
                    key = 86;
                    break;
                case 244:
                    key = 144;
                    break;
                case 245:
                    key = 104;
                    break;
                case 246:
                    key = 98;
                    break;
                case 247:
                    key = 220;
                    break;
                case 248:
                    key = 184;
                    break;
                case 249:
                    key = 240;
                    break;
                case 250:
                    key = 110;
                    break;
                case 251:
                    key = 197;
                    break;
                case 252:
                    key = 81;
                    break;
                case 253:
                    key = 173;
                    break;
                case 254:
                    key = 208;
                    break;
                case 255:
                    key = 243;
                    break;
            }
            int result1 = password & 0xFF;
            result1 -= key;
            if (result1 < 0) {
                result1 += 256;
            }
            int result2 = (password & 0xFFFF) >>> 8;
            result2 -= key;
            if (result2 < 0) {
                result2 += 256;
            }
            for (i = 0; i < dataChars.length; i++) {
                if ((i % 2) == 0) {
                    dataChars[i] ^= result1;
                    result1 = ((result1 >>> 3) | (result1 << 5)) ^ dataChars[i];
                    result1 &= 0xFF;
                } else {
                    dataChars[i] ^= result2;
                    result2 = ((result2 >>> 3) | (result2 << 5)) ^ dataChars[i];
                    result2 &= 0xFF;
                }
            }
            decodedStrings[index] = new String(dataChars).intern();
        }
        return decodedStrings[index];
    }
}

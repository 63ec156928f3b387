package com.esri.sds.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Reads result set columns as the Java types of their SQL types.
 */
public final class SQLUtil {

	private SQLUtil() {
	}

	/**
	 * @return the column's value as the Java type of the java.sql.Types code, null for SQL NULL.
	 */
	public static Object getValue(ResultSet resultSet, int column, int sqlType) throws SQLException {
		Object value;
		switch (sqlType) {
			case Types.SMALLINT:
			case Types.TINYINT:
				value = resultSet.getShort(column);
				break;
			case Types.INTEGER:
				value = resultSet.getInt(column);
				break;
			case Types.BIGINT:
				value = resultSet.getLong(column);
				break;
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				value = resultSet.getDouble(column);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				value = resultSet.getBigDecimal(column);
				break;
			case Types.DATE:
				value = resultSet.getDate(column);
				break;
			case Types.TIME:
				value = resultSet.getTime(column);
				break;
			case Types.TIMESTAMP:
				value = resultSet.getTimestamp(column);
				break;
			default:
				value = resultSet.getString(column);
		}
		return resultSet.wasNull() ? null : value;
	}
}

// Stand-in for the host platform's DBColumnMetadata: a column's type and size from the database.
package br.com.meldaria.jape.dao;

import java.sql.Types;

public class DBColumnMetadata {
    private final int sqlDataType;
    private final int columnSize;

    public DBColumnMetadata(int sqlDataType, int columnSize) {
        this.sqlDataType = sqlDataType;
        this.columnSize = columnSize;
    }

    /** 0 date and time, 1 text, 2 number, 3 anything else (large objects). */
    public int getJapeType() {
        switch (sqlDataType) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return 0;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                return 1;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 2;
            default:
                return 3;
        }
    }

    public int getSqlDataType() {
        return sqlDataType;
    }

    public int getColumnSize() {
        return columnSize;
    }
}

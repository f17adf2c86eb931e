// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: SQLite storage classes of a column.
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}

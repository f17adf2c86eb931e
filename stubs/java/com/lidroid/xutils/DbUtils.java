// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: stores plain
// entities in SQLite through android.database.sqlite. One open instance per database file. Table and
// column names come from @Table/@Id/@Column or the class and field names; static and transient
// fields, and fields of a type with neither a built-in mapping nor a registered ColumnConverter, are
// not stored. Values always go to SQLite as bound parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps plain entity classes to SQLite tables by reflection, creating a table on the first write
 * that needs it, and keeps one open instance per absolute database path, shared through a static
 * map. Every public write and the version check are synchronized on that instance, and each write
 * runs as a single statement with no transaction and no SQL logging. xUtils 2 instead wraps its
 * writes in a transaction by default and can log its SQL when debugging is turned on, and neither
 * can be turned on in this stub.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
    private static final HashMap<Class<?>, TableInfo> tableMap = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(File dbFile) {
        this.database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    /** A database in the app's database directory. */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return getInstance(context.getDatabasePath(dbName), dbVersion, listener);
    }

    /** A database file in the given directory. */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                 DbUpgradeListener listener) {
        return getInstance(new File(dbDir, dbName), dbVersion, listener);
    }

    private static synchronized DbUtils getInstance(File file, int dbVersion, DbUpgradeListener listener) {
        String key = file.getAbsolutePath();
        DbUtils dao = daoMap.get(key);
        // A database whose file has gone is opened (created) anew.
        if (dao == null || !dao.database.isOpen() || !file.exists()) {
            if (dao != null) {
                dao.database.close();
            }
            file.getParentFile().mkdirs();
            dao = new DbUtils(file);
            daoMap.put(key, dao);
        }
        dao.checkVersion(dbVersion, listener);
        return dao;
    }

    private synchronized void checkVersion(int newVersion, DbUpgradeListener listener) {
        int oldVersion = database.getVersion();
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                if (listener != null) {
                    listener.onUpgrade(this, oldVersion, newVersion);
                } else {
                    dropAllTables();
                }
            }
            database.setVersion(newVersion);
        }
    }

    private void dropAllTables() {
        Cursor cursor = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'", null);
        List<String> names = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            database.execSQL("DROP TABLE \"" + name + "\"");
        }
        createdTables.clear();
    }

    // ---------------------------------------------------------------- writes

    public synchronized void save(Object entity) throws DbException {
        TableInfo table = prepare(entity);
        insert(table, entity, !table.autoId, false);
    }

    /**
     * Inserts the entity. An auto-increment id that is still unset is generated and written back to
     * the entity; an id already set is stored as it is, so the same entity keeps one id in every
     * database it is saved to.
     */
    public synchronized boolean saveBindingId(Object entity) throws DbException {
        TableInfo table = prepare(entity);
        boolean unset = table.autoId && isUnset(table, entity);
        long rowId = insert(table, entity, !unset, false);
        if (rowId == -1) {
            return false;
        }
        if (unset) {
            table.setId(entity, rowId);
        }
        return true;
    }

    /** Auto-increment id: insert (binding the id) while unset, else update. Own id: insert or replace. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = prepare(entity);
        if (table.autoId) {
            if (isUnset(table, entity)) {
                saveBindingId(entity);
            } else {
                update(entity);
            }
        } else {
            insert(table, entity, true, true);
        }
    }

    public synchronized void update(Object entity) throws DbException {
        TableInfo table = prepare(entity);
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
        Object[] args = new Object[table.columns.size() + 1];
        for (int i = 0; i < table.columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append('"').append(table.columns.get(i).name).append("\"=?");
            args[i] = table.columns.get(i).columnValue(entity);
        }
        sql.append(" WHERE \"").append(table.id.name).append("\"=?");
        args[args.length - 1] = idValue(table, entity);
        execute(sql.toString(), args);
    }

    public synchronized void delete(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        execute("DELETE FROM \"" + table.name + "\" WHERE \"" + table.id.name + "\"=?",
                new Object[]{idValue(table, entity)});
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        if (tableExists(table)) {
            execute("DELETE FROM \"" + table.name + "\"", new Object[0]);
        }
    }

    public synchronized void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
        // The statement may have created or dropped tables.
        createdTables.clear();
    }

    // ---------------------------------------------------------------- reads

    /** The first row the selector finds, or null (also when the table does not exist yet). */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Every row the selector finds; null when the table does not exist yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo table = tableOf(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toSql(table.name), selector.getArgs());
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- internals

    private TableInfo prepare(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (!tableExists(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name)
                    .append("\" (\"").append(table.id.name).append("\" ").append(table.id.type)
                    .append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            for (ColumnInfo column : table.columns) {
                sql.append(", \"").append(column.name).append("\" ").append(column.type);
            }
            execNonQuery(sql.append(')').toString());
            createdTables.add(table.name);
        }
        return table;
    }

    private boolean tableExists(TableInfo table) throws DbException {
        if (createdTables.contains(table.name)) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table.name});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                createdTables.add(table.name);
            }
            return exists;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private long insert(TableInfo table, Object entity, boolean withId, boolean replace) throws DbException {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>(table.columns);
        if (withId) {
            columns.add(0, table.id);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (ColumnInfo column : columns) {
            names.append(names.length() == 0 ? "" : ", ").append('"').append(column.name).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        String sql = (replace ? "REPLACE" : "INSERT") + " INTO \"" + table.name + "\" (" + names
                + ") VALUES (" + marks + ")";
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            for (int i = 0; i < columns.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, columns.get(i).columnValue(entity));
            }
            return statement.executeInsert();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private void execute(String sql, Object[] args) throws DbException {
        try {
            database.execSQL(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static boolean isUnset(TableInfo table, Object entity) throws DbException {
        Object id = table.id.fieldValue(entity);
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    private static Object idValue(TableInfo table, Object entity) throws DbException {
        if (table.autoId && isUnset(table, entity)) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        return table.id.columnValue(entity);
    }

    private static TableInfo tableOf(Class<?> type) throws DbException {
        synchronized (tableMap) {
            TableInfo table = tableMap.get(type);
            if (table == null) {
                table = new TableInfo(type);
                tableMap.put(type, table);
            }
            return table;
        }
    }

    /** An entity class mapped to its table. */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        ColumnInfo id;
        boolean autoId;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table annotation = type.getAnnotation(Table.class);
            name = annotation != null && annotation.name().length() > 0
                    ? annotation.name() : type.getName().replace('.', '_');
            ColumnInfo namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                        continue;
                    }
                    String sqlType = ColumnInfo.sqlType(field.getType());
                    if (sqlType == null) {
                        continue;
                    }
                    Id idAnnotation = field.getAnnotation(Id.class);
                    Column column = field.getAnnotation(Column.class);
                    String columnName = idAnnotation != null && idAnnotation.column().length() > 0
                            ? idAnnotation.column()
                            : column != null && column.column().length() > 0 ? column.column() : field.getName();
                    ColumnInfo info = new ColumnInfo(field, columnName, sqlType);
                    if (idAnnotation != null && id == null) {
                        id = info;
                    } else if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        namedId = info;
                    } else {
                        columns.add(info);
                    }
                }
            }
            if (id == null) {
                id = namedId;
            } else if (namedId != null) {
                columns.add(namedId);
            }
            if (id == null) {
                throw new DbException("the entity[" + type + "] has no id");
            }
            Class<?> idType = id.field.getType();
            autoId = id.field.getAnnotation(NoAutoIncrement.class) == null
                    && (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class);
        }

        void setId(Object entity, long rowId) throws DbException {
            Class<?> idType = id.field.getType();
            try {
                if (idType == int.class || idType == Integer.class) {
                    id.field.set(entity, (int) rowId);
                } else {
                    id.field.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor cursor) throws Exception {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            id.read(cursor, entity);
            for (ColumnInfo column : columns) {
                column.read(cursor, entity);
            }
            return entity;
        }
    }

    /** A stored field. */
    private static final class ColumnInfo {
        final Field field;
        final String name;
        final String type;
        final ColumnConverter<Object> converter;

        @SuppressWarnings("unchecked")
        ColumnInfo(Field field, String name, String type) {
            this.field = field;
            this.name = name;
            this.type = type;
            this.converter = (ColumnConverter<Object>) ColumnConverterFactory.getColumnConverter(field.getType());
            field.setAccessible(true);
        }

        /** The column type of a field type, or null when it cannot be stored. */
        static String sqlType(Class<?> t) {
            if (t == boolean.class || t == Boolean.class || t == byte.class || t == Byte.class
                    || t == short.class || t == Short.class || t == int.class || t == Integer.class
                    || t == long.class || t == Long.class) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == String.class) {
                return "TEXT";
            }
            ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(t);
            return converter == null ? null : converter.getColumnDbType().name();
        }

        Object fieldValue(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /** The value as it goes to SQLite; a null field is SQL NULL. */
        Object columnValue(Object entity) throws DbException {
            Object value = fieldValue(entity);
            if (value == null) {
                return null;
            }
            if (converter != null) {
                return converter.fieldValue2ColumnValue(value);
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? 1L : 0L;
            }
            return value;
        }

        void read(Cursor cursor, Object entity) throws IllegalAccessException {
            int index = cursor.getColumnIndex(name);
            if (index < 0) {
                return;
            }
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object value;
            if (converter != null) {
                value = converter.getFieldValue(cursor, index);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(index) == 1;
            } else if (t == byte.class || t == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(index);
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else {
                value = cursor.getString(index);
            }
            field.set(entity, value);
        }
    }
}

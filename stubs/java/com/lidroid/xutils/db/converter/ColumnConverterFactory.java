// A small replacement of xUtils 2 (com.lidroid.xutils), written from the app's calls: the converters registered for field types; DbUtils consults them when it maps fields.
package com.lidroid.xutils.db.converter;

import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {

    private static final ConcurrentHashMap<String, ColumnConverter<?>> converters =
            new ConcurrentHashMap<String, ColumnConverter<?>>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> columnConverter) {
        converters.put(columnType.getName(), columnConverter);
    }

    /** The converter registered for the type, or null. */
    public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
        return converters.get(columnType.getName());
    }
}

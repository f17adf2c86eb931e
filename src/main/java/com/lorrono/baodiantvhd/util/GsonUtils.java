/*
 * Wraps one shared Gson instance: fromJson maps null input or any parse exception to null, toJson
 * passes straight through.
 */
package com.lorrono.baodiantvhd.util;

import com.google.gson.Gson;

/**
 * Gson 转换工具; fromJson gives null for null or unparsable text.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}

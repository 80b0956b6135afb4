// Stand-in for the company library com.colossus.common: JSON through Gson.
package com.colossus.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        List<T> list = new ArrayList<>();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(GSON.fromJson(element, type));
        }
        return list;
    }

    public static <T> List<T> parseList(String json, Class<T> type) {
        return fromJsonList(json, type);
    }
}

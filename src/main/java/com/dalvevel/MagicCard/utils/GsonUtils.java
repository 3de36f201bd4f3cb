package com.dalvevel.MagicCard.utils;

import com.google.gson.Gson;

/**
 * Parses a server reply into its bean.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T json2Bean(String json, Class<T> clazz) {
        // Null or empty json gives null; malformed json throws JsonSyntaxException.
        return GSON.fromJson(json, clazz);
    }
}

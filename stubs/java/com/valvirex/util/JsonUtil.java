// Stand-in for the video-call SDK's JSON helper (com.valvirex.util.JsonUtil): hands on to Gson.
package com.valvirex.util;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    /** The buffer's remaining bytes, read as UTF-8 JSON. */
    public static <T> T toObject(ByteBuffer json, Class<T> type) {
        return toObject(StandardCharsets.UTF_8.decode(json).toString(), type);
    }

    public static <T> T toObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}

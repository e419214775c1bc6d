package com.zenvonor.rrims.member.utils;

import com.google.gson.Gson;
import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * JSON to and from the server.
 */
public class JSONHelper {

    /**
     * Gson is thread-safe, so one instance is shared.
     */
    public static Gson gson = new Gson();

    /**
     * The query part carrying a request: "?jsonData=" + the URL-encoded JSON.
     */
    public static String makeRequestParams(BaseRequest request) {
        try {
            // JSON has characters that break a query, so it is URL-encoded: {"page":1} becomes
            // %7B%22page%22%3A1%7D.
            return "?jsonData=" + URLEncoder.encode(gson.toJson(request), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e); // UTF-8 is always there
        }
    }

    public static String objToJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T convertResponse(String json, Class<T> clazz) {
        // Gson returns null for null or empty json, so callers check for null.
        return gson.fromJson(json, clazz);
    }
}

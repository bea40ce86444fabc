/*
 * Turns JSON object text, or an array of such objects, into HashMaps from key to string value.
 * Both public entry points parse with org.json and pass each object to one shared converter, which
 * flattens only one level, so nested values stay as their JSON text. Malformed text surfaces as
 * JSONException from the parse.
 */
package com.calvazo.mhbsdk.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK's JSON replies into maps of text.
 */
public final class PasswordMasker {

    public static final class MaskedSequence {

        /**
         * One entry per key of the JSON object. Every value is kept as text: a nested object or
         * array (such as "sub") as its JSON text, a JSON null as null.
         */
        public static HashMap<String, String> parseJsonToMap(String json) throws JSONException {
            return toMap(new JSONObject(json));
        }

        /**
         * A JSON array of objects, each read as by parseJsonToMap.
         */
        public static ArrayList<HashMap<String, String>> parseJsonArray(String json) throws JSONException {
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, so [1] or one bad element
                // fails the whole list.
                list.add(toMap(array.getJSONObject(i)));
            }
            return list;
        }

        private static HashMap<String, String> toMap(JSONObject object) {
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // isNull is checked first because String.valueOf would turn JSONObject.NULL into
                // the text null.
                map.put(key, object.isNull(key) ? null : String.valueOf(object.opt(key)));
            }
            return map;
        }
    }
}

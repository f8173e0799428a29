/*
 * Helper lookups shared by the JSON parsers that subclass it. Each reads one property from a
 * JSONObject and turns a missing key or bad data into null, a default value or an empty array.
 */
package com.zaldalix.weatherforecastuk.data.parser;

import com.zaldalix.weatherforecastuk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParserBase {

    String getString(JSONObject jo, String key) throws JSONException {
        if (jo.has(key)) {
            return jo.getString(key);
        } else {
            return null;
        }
    }

    /**
     * Reads the value as a string and then parses it, so "1.5" gives 1.5. A missing key or
     * unparsable text is logged, and defaultValue is returned instead.
     */
    float parseFloat(JSONObject jo, String propertyName, float defaultValue) {
        float result = defaultValue;
        try {
            result = Float.parseFloat(jo.getString(propertyName));
        } catch (Exception e) {
            Log.e(this, "Failed to parse float value for field " + propertyName, e);
        }
        return result;
    }

    /**
     * Any failure, even after some items were read, is logged and gives an empty array rather than
     * a partial one.
     */
    String[] getStringArray(JSONObject properties, String propertyName) {
        String[] result;
        try {
            List<String> strings = new ArrayList<>();
            JSONArray array = properties.getJSONArray(propertyName);
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.getString(i));
            }
            result = strings.toArray(new String[strings.size()]);
        } catch (Exception e) {
            Log.e(this, "Failed to parse String Array for field " + propertyName, e);
            result = new String[0];
        }
        return result;
    }
}

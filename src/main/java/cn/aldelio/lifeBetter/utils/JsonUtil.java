/*
 * Reports whether a JSON field is absent or empty: true for a null object, a missing key, or a
 * zero-length string value.
 */
package cn.aldelio.lifeBetter.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 判断json字符串是否为空
     */
    public static boolean jsonStringIsEmpty(JSONObject source, String name) throws JSONException {
        if (source == null || !source.has(name)) {

            return true;
        }

        if (source.getString(name).length() > 0) {
            return false;

        }

        return true;
    }
}

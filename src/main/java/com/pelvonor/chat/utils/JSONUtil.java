package com.pelvonor.chat.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON to model and back through fastjson. A JSONObject or String is accepted; null on bad input.
 */
public class JSONUtil {

    public static <T> T fromJSON(Object json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}

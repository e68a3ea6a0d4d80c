/*
 * Turns JSON into an object of the given class with Gson. It returns null when
 * JsonParserUtil.getJsonObject yields null for the response string, or when the given JSONObject
 * is null.
 */
package com.valvivio.video.net;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonParse<T> {

    public T parse(String response, Class<T> clazz) {
        T t = null;
        JSONObject jsonObj = JsonParserUtil.getJsonObject(response);
        if (jsonObj != null) {
            t = new Gson().fromJson(jsonObj.toString(), clazz);
        }
        return t;
    }

    public T parse(JSONObject obj, Class<T> clazz) {
        T t = null;
        if(obj != null){
            t = new Gson().fromJson(obj.toString(), clazz);
        }
        return t;
    }
}

// Stand-in for Google Tag Manager's container runtime (com.google.android.gms:play-services-tagmanager,
// GTM for Firebase), because that package is not served here. The real runtime has no public class:
// Firebase Analytics hands it every logged event, and it fires the tags of the app's container
// (assets/containers/*.json). This one reads a plain container of that folder:
//   {"variables": {"<name>": "<CustomVariableProvider class>"},
//    "tags": [{"name", "class": "<CustomTagProvider class>", "fires_on": ["<event>" or "*"],
//              "blocked_on": ["<event>"], "parameters": {"<key>": "<text or {{variable}}>"},
//              "include_event_parameters": true|false}]}
// A "{{x}}" value is the variable x, "{{_event}}" the event name, or else the event's parameter x
// (left out when the event lacks it). Tag errors are logged, as GTM does not let them reach the app.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TagManagerContainer {
    private static final String TAG = "TagManager";
    private static JSONObject container;

    private TagManagerContainer() {
    }

    /** Fires the container's tags for one logged event. */
    public static synchronized void dispatch(Context context, String event, Bundle params) {
        JSONObject loaded = load(context);
        JSONArray tags = loaded.optJSONArray("tags");
        if (tags == null) return;
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            if (tag == null || !fires(tag, event)) continue;
            try {
                Map<String, Object> values = new HashMap<>();
                if (tag.optBoolean("include_event_parameters") && params != null) {
                    for (String key : params.keySet()) {
                        Object value = params.get(key);
                        if (value != null) values.put(key, value);
                    }
                }
                JSONObject parameters = tag.optJSONObject("parameters");
                if (parameters != null) {
                    Iterator<String> keys = parameters.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = resolve(loaded, parameters.getString(key), event, params);
                        if (value != null) values.put(key, value);
                    }
                }
                Log.i(TAG, "tag " + tag.optString("name") + " fired for " + event);
                ((CustomTagProvider) provider(tag.getString("class"))).execute(values);
            } catch (Exception e) {
                Log.w(TAG, "tag " + tag.optString("name") + " failed for " + event, e);
            }
        }
    }

    private static boolean fires(JSONObject tag, String event) {
        List<String> on = strings(tag.optJSONArray("fires_on"));
        return (on.contains("*") || on.contains(event)) && !strings(tag.optJSONArray("blocked_on")).contains(event);
    }

    private static Object resolve(JSONObject loaded, String value, String event, Bundle params) throws Exception {
        if (!value.startsWith("{{") || !value.endsWith("}}")) return value;
        String name = value.substring(2, value.length() - 2);
        if (name.equals("_event")) return event;
        JSONObject variables = loaded.optJSONObject("variables");
        if (variables != null && variables.has(name)) {
            return ((CustomVariableProvider) provider(variables.getString(name))).getValue(Collections.<String, Object>emptyMap());
        }
        Object param = params == null ? null : params.get(name);
        return param == null ? null : String.valueOf(param);
    }

    /** A provider is made by its no-argument constructor each time it is used. */
    private static Object provider(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static JSONObject load(Context context) {
        if (container != null) return container;
        container = new JSONObject();
        try {
            String[] files = context.getAssets().list("containers");
            if (files != null) {
                for (String file : files) {
                    if (!file.endsWith(".json")) continue;
                    try (InputStream in = context.getAssets().open("containers/" + file)) {
                        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                        container = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
                    }
                    Log.i(TAG, "container " + file + " loaded");
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no container loaded", e);
        }
        return container;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }
}

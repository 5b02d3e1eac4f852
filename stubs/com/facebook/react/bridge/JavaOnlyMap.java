// Stand-in for React Native's JavaOnlyMap: ReadableMap/WritableMap backed by a Java map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return map.containsKey(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(map);
    }

    @Override
    public void putString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        // Kept as an Integer; React Native's JavaOnlyMap stores a Double here.
        map.put(key, value);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}

// Stand-in for React Native's ReadableMap: a JS object handed to Java.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    HashMap<String, Object> toHashMap();
}

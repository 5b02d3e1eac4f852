/*
 * Reads values from a React Native ReadableMap with fallbacks, turning JS numbers, which arrive as
 * Double, into strings or ints.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import com.facebook.react.bridge.ReadableMap;

/**
 * desc: 从 JS 传入的 map 中取值（JS 的数字都是 double）
 */
public class DataChangeHelper {

    private static Object getVal(ReadableMap map, String key) {
        // A null map or a missing key yields null; toHashMap converts the whole map on every
        // lookup.
        return map != null && map.hasKey(key) ? map.toHashMap().get(key) : null;
    }

    /**
     * 取字符串，整数值不带小数点，没有时为 ""
     */
    public static String getStringVal(ReadableMap map, String key) {
        Object value = getVal(map, key);
        // Whole doubles drop the fraction: 12.0 gives "12", while 12.5 gives "12.5".
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 取整数，数字字符串也可，没有或不是数字时为 0
     */
    public static int getIntVal(ReadableMap map, String key) {
        Object value = getVal(map, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Non-numbers are parsed as text: "7" gives 7, while a missing key becomes the string
        // "null", which fails parsing and gives 0.
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

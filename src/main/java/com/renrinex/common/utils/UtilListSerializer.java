/*
 * Stores a list of strings in a single String column by joining the items with a one-byte
 * separator and splitting them again on load. Null maps to null in both directions.
 */
package com.renrinex.common.utils;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilListSerializer extends TypeSerializer {
    /**
     * Built from a single byte using the platform default charset. The same value is used both to
     * join and to split, so every stored value depends on that charset.
     */
    private static final String separator = new String(new byte[] { (byte) 0xed });

    @Override
    public Class<?> getDeserializedType() {
        return List.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(Object data) {
        // Each item is followed by the separator, including the last one. For example, ["a","b"]
        // becomes "a", separator, "b", separator. An empty list produces no text and is stored as
        // null.
        String str = null;
        if (data != null) {
            StringBuilder s = new StringBuilder();
            for (String item : (List<String>) data) {
                s.append(item).append(separator);
            }
            if (s.toString().length() > 0) {
                str = s.toString();
            }
        }
        return str;
    }

    @Override
    public List<String> deserialize(Object data) {
        List<String> list;
        if (data == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            String d = (String) data;
            // String.split reads the separator as a regex and drops trailing empty strings. That
            // removes the trailing separator, so the example splits back to ["a","b"].
            Collections.addAll(list, d.split(separator));
        }
        return list;
    }
}

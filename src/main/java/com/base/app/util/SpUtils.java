/*
 * Typed wrappers over one private SharedPreferences file named by prefsName. putAll picks an
 * editor method from each value's runtime class and commits all pairs in one batch; get picks the
 * getter from the default value's runtime type, so the default also fixes the type read.
 */
package com.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpUtils {

    /**
     * Public and mutable: a new name makes every later call use a different preferences file.
     */
    public static String prefsName = "shared_prefs";

    private static SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <V> void put(String key, V value) {
        // A single pair goes through putAll as one-element arrays, so it follows the same rules.
        putAll(new String[]{key}, (V[]) new Object[]{value});
    }

    @SuppressWarnings("unchecked")
    public static <V> void putAll(String[] keys, V[] values) {
        if (keys == null || values == null) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        // The loop runs over keys.length, so fewer values than keys throws
        // ArrayIndexOutOfBoundsException and extra values are ignored.
        for (int i = 0; i < keys.length; i++) {
            V value = values[i];
            String key = keys[i];
            // A non-empty list or set of strings is stored as a string set.
            // Null values and unsupported types are skipped, so any value already stored under
            // that key stays unchanged.
            if (value != null) {
                Class<?> cls = value.getClass();
                if (cls == Integer.class || cls == int.class) {
                    editor.putInt(key, (Integer) value);
                } else if (cls == Boolean.class || cls == boolean.class) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (cls == Float.class || cls == float.class) {
                    editor.putFloat(key, (Float) value);
                } else if (cls == Long.class || cls == long.class) {
                    editor.putLong(key, (Long) value);
                } else if (cls == String.class) {
                    editor.putString(key, (String) value);
                } else if (value instanceof List && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && !((List<?>) value).isEmpty()) {
                    // Each element is cast to String while iterating, so a non-string element
                    // throws ClassCastException; duplicates collapse and order is lost.
                    List<String> list = (List<String>) value;
                    Set<String> set = new HashSet<String>();
                    for (String item : list) {
                        set.add(item);
                    }
                    editor.putStringSet(key, set);
                } else if (value instanceof Set && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && !((Set<String>) value).isEmpty()) {
                    editor.putStringSet(key, (Set<String>) value);
                }
            }
        }
        // commit writes synchronously and applies every change from this call together.
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Object> T get(String key, T defaultValue) {
        SharedPreferences prefs = getPreferences();

        // The stored value must have the default's type, or SharedPreferences throws
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return (T) (Integer.valueOf(prefs.getInt(key, (Integer) defaultValue)));
        } else if (defaultValue instanceof Boolean) {
            return (T) (Boolean.valueOf(prefs.getBoolean(key, (Boolean) defaultValue)));
        } else if (defaultValue instanceof Float) {
            return (T) (Float.valueOf(prefs.getFloat(key, (Float) defaultValue)));
        } else if (defaultValue instanceof Long) {
            return (T) (Long.valueOf(prefs.getLong(key, (Long) defaultValue)));
        } else if (defaultValue instanceof String) {
            return (T) (prefs.getString(key, (String) defaultValue));
        } else if (defaultValue instanceof Set && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (T) (prefs.getStringSet(key, (Set<String>) defaultValue));
        }
        // A null default, or any other type, returns null without reading.
        return null;
    }
}

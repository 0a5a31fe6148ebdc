/*
 * Each call opens the same private preferences file. put picks the typed setter by instanceof
 * checks, and get picks the typed getter the same way. A caller must therefore read with a default
 * of the type it stored.
 */
package fr.landato.sleep.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings in one SharedPreferences file. The type of a stored value follows the
 * value put, and get reads it with the type of the default it is given.
 */
public class ShareUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Anything else, such as a Float 1.5f, is stored as its toString text "1.5" and must
            // be read back with a String default.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, null included, is cast to String, so a Float default throws
        // ClassCastException here.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}

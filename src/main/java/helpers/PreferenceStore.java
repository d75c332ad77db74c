package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Reads back the JSON values that the app saves in the default preferences.
 */
public class PreferenceStore {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null when nothing is saved under the key.
     */
    public static <T> T get(String key, TypeToken<T> type) {
        // init must run first, because preferences is null before it.
        String json = preferences.getString(key, null);
        // The TypeToken carries a generic type, such as List<String>, that a Class can't.
        return json == null ? null : new Gson().<T>fromJson(json, type.getType());
    }
}

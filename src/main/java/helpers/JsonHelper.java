/*
 * One shared Gson that writes null fields as explicit JSON nulls, so every key appears in the
 * output.
 */
package helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonHelper {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}

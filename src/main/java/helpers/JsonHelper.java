package helpers;

import com.google.gson.GsonBuilder;

public class JsonHelper {
    public static String toJson(Object value) {
        return new GsonBuilder().serializeNulls().create().toJson(value);
    }
}

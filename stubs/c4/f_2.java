package c4;

import com.google.gson.GsonBuilder;

/**
 * Stand-in for the library's JSON writer: hands on to Gson, writing null fields too.
 */
public class f_2 {
    public String p(Object value) {
        return new GsonBuilder().serializeNulls().create().toJson(value);
    }
}

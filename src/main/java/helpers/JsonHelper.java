package helpers;

import c4.f_2;

public class JsonHelper {
    public static String toJson(Object value) {
        return new f_2().p(value);
    }
}

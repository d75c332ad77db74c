package g0;

import com.android.volley.VolleyError;

/**
 * Stand-in for the library's request failure: a VolleyError whose cause is Volley's own error.
 */
public class s_2 extends VolleyError {
    public s_2(VolleyError error) {
        super(error);
    }
}

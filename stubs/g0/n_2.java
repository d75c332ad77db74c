package g0;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stand-in for the library's response listener types: Volley's listeners under the called names.
 */
public class n_2 {
    public interface b_2<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }

    public interface a_2 extends Response.ErrorListener {
        void b(s_2 failure);

        @Override
        default void onErrorResponse(VolleyError error) {
            b(new s_2(error));
        }
    }
}

package g0;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * Stand-in for the library's request queue: a Volley RequestQueue.
 */
public class m_2 extends RequestQueue {
    public m_2(Cache cache, Network network) {
        super(cache, network);
    }

    public void g() {
        stop();
    }

    public void c(Object tag) {
        cancelAll(tag);
    }
}

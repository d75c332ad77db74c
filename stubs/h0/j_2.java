package h0;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import g0.m_2;

/**
 * Stand-in for the library's request queue factory: a started Volley queue without a cache.
 */
public class j_2 {
    public static m_2 a(Context context) {
        m_2 queue = new m_2(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}

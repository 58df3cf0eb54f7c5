/*
 * Keeps a single Volley request queue for the whole process, created lazily on the first
 * getInstance call.
 */
package co.veldafen.your_event.webservices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app.
 */
public class VolleySingleton {

    private static VolleySingleton instancia;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context is used so the queue does not keep the first caller's activity
        // alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * This is synchronized so two threads asking at the same time cannot each create a queue. The
     * context of any later call is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instancia == null) {
            instancia = new VolleySingleton(context);
        }
        return instancia;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}

/*
 * Holds one payload for the whole process, fetched by a JSON POST to the API's payload path that
 * init starts at once and reset starts again. Every request goes through post, which counts
 * requests in flight for isUpdating, tags them for shutdown and, on failure, logs and runs the
 * caller's callback. Successful responses replace the payload or its device and post an EventBus
 * event before the callback runs.
 */
package payload;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.data.models.core.DeviceAddRemoveRolesModel;
import com.cyretra.essenzaapp.data.models.core.Payload;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import device.DeviceRefreshedEvent;
import edu.kansasstate.uhray.R;
import events.PayloadUpdatedEvent;
import helpers.Logger;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Fetches this device's payload from the API and keeps it; changes the device's roles there.
 */
public class PayloadManager {
    private static final String TAG = "PayloadManager";

    private static Context context;
    private static RequestQueue queue;
    private static String apiUrl;
    /**
     * Null until the first payload response and again from reset until the next one;
     * isPayloadReady tests exactly this.
     */
    private static volatile Payload payload;
    /**
     * Raised in post and lowered on each response or error, so it counts requests still out.
     */
    private static volatile int requestsOut;

    public static void init(Context applicationContext) {
        context = applicationContext;
        apiUrl = context.getString(R.string.api_url);
        queue = Volley.newRequestQueue(context);
        payload = null;
        requestsOut = 0;
        // No callback here: code waiting on the first payload learns of it through
        // PayloadUpdatedEvent or isPayloadReady.
        fetchPayload(null);
    }

    public static boolean isPayloadReady() {
        return payload != null;
    }

    public static Payload getPayload() {
        return payload;
    }

    public static boolean isUpdating() {
        return requestsOut > 0;
    }

    /**
     * Asks the API to change the device's roles; the device that comes back replaces the
     * payload's and DeviceRefreshedEvent is posted.
     */
    public static void updateRoles(List<String> addRoles, List<String> removeRoles, final Runnable callback) {
        if (payload == null) {
            Logger.warn(TAG, "Payload is not ready, can not update roles.");
            // The callback still runs so a caller waiting on it is not left hanging.
            run(callback);
            return;
        }
        DeviceAddRemoveRolesModel model = new DeviceAddRemoveRolesModel();
        model.setEssenzaUniqueId(payload.getDevice().getEssenzaUniqueId());
        model.setAddRoles(addRoles);
        model.setRemoveRoles(removeRoles);
        post("roles", model.toJsonString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                // Only the device inside the current payload object is swapped; its partner client
                // stays as it was.
                payload.setDevice(new Gson().fromJson(json, Device.class));
                EventBus.getDefault().post(new DeviceRefreshedEvent());
                run(callback);
            }
        }, callback);
    }

    /**
     * Drops the payload and asks for it anew.
     */
    public static void reset(Runnable callback) {
        payload = null;
        fetchPayload(callback);
    }

    public static void shutdown() {
        // Cancels every request tagged here before stopping the queue; init is needed to build a
        // new one.
        queue.cancelAll(TAG);
        queue.stop();
    }

    private static void fetchPayload(final Runnable callback) {
        post("payload", Device.getDeviceToPostToApi(context).toJsonString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                // The payload is replaced before the event is posted, so subscribers read the new
                // one.
                payload = new Gson().fromJson(json, Payload.class);
                EventBus.getDefault().post(new PayloadUpdatedEvent());
                run(callback);
            }
        }, callback);
    }

    /**
     * Posts the JSON body to the API; the callback also runs when the request fails.
     */
    private static void post(String path, final String body, final Response.Listener<String> listener, final Runnable callback) {
        requestsOut++;
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                // Lowered before the listener runs, so with a single request out isUpdating is
                // already false inside it.
                requestsOut--;
                listener.onResponse(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestsOut--;
                Logger.error(TAG, "API request failed: " + path, error);
                // On failure only the callback runs, never the listener; a success listener must
                // run the callback itself, as both callers do.
                run(callback);
            }
        }) {
            @Override
            public byte[] getBody() {
                return body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        request.setTag(TAG);
        queue.add(request);
    }

    /**
     * Null callbacks are allowed throughout.
     */
    private static void run(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }
}

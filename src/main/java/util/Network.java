/*
 * Builds one Volley JSON request per instance, sends it to a URL with parameters, and reports the
 * outcome through listener callbacks. Callers create an instance with with(), add parameters, set
 * the URL, method and listeners, then call send(), get() or getArray(). The request takes these
 * values when it is built. All requests share one static queue created from the application
 * context. When CheckConnection reports no connection, nothing is sent and no listener is called.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.IntDef;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {

    /**
     * Local codes that getRequestMethod() maps to Volley's Request.Method values.
     */
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;

    @IntDef({TYPE_GET, TYPE_POST})
    @Retention(RetentionPolicy.SOURCE)
    private @interface HTTP_METHOD_TYPE {}

    private Context context;
    private Map<String, String> params;
    private OnResponseListener onResponseListener;
    private OnResponseArrayListener onResponseArrayListener;
    private OnSendDoneListener onSendDoneListener;
    private String url;
    /**
     * Stays POST unless setRequestMethod(TYPE_GET) is called.
     */
    private int requestMethod = TYPE_POST;
    /** One queue for the whole app, so its dispatcher threads start only once. */
    private static RequestQueue requestQueue;

    public static Network with(Context context) {
        return new Network(context);
    }

    public Network(Context context) {
        this.context = context;
        this.params = new HashMap<>();
        // These device fields go out with every request that has a body. addParam with the same
        // key replaces them.
        this.params.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        this.params.put("versionCode", String.valueOf(4));
        this.params.put("versionName", "1.0.3");
        this.params.put("androidSdk", String.valueOf(Build.VERSION.SDK_INT));
    }

    public void addParam(String key, Object value) {
        // Values are stored through String.valueOf, so null becomes "null" and numbers are sent as
        // JSON strings.
        params.put(key, String.valueOf(value));
    }

    public void send() {

        if (!isConnectionAvailable())
            return;

        // The parameter map becomes the request's JSON body.
        JSONObject jsonObjectParams = new JSONObject(params);

        JsonObjectRequest ApiJsonObjectRequest = new JsonObjectRequest(
                getRequestMethod(),
                url,
                jsonObjectParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (context == null) return;
                        try {
                            // The response listener runs first. The send-done listener then gets
                            // the response's boolean "state" field. A missing or non-boolean
                            // "state" goes to the catch and reports false.
                            if (onResponseListener != null)
                                onResponseListener.OnResponse(response);
                            if (onSendDoneListener != null)
                                onSendDoneListener.OnSendDone(response.getBoolean("state"));
                        } catch (JSONException e) {
                            if (onSendDoneListener != null)
                                onSendDoneListener.OnSendDone(false);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, timeouts and HTTP error codes all report false.
                        if (onSendDoneListener != null)
                            onSendDoneListener.OnSendDone(false);
                        error.printStackTrace();
                    }
                });

        // Sets a 10-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        ApiJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every call shares the one request queue.
        getRequestQueue().add(ApiJsonObjectRequest);
    }

    /**
     * Builds the same request as send(), but uses only OnResponseListener. That listener receives
     * the JSON object, or null on any error, so it must check for null.
     */
    public void get() {

        if (!isConnectionAvailable())
            return;

        JSONObject jsonObjectParams = new JSONObject(params);

        JsonObjectRequest ApiJsonObjectRequest = new JsonObjectRequest(
                getRequestMethod(),
                url,
                jsonObjectParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (context == null)
                            return;

                        if (onResponseListener != null)
                            onResponseListener.OnResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (onResponseListener != null)
                            onResponseListener.OnResponse(null);
                        error.printStackTrace();
                    }
                });

        ApiJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(ApiJsonObjectRequest);
    }

    public void getArray() {

        if (!isConnectionAvailable())
            return;

        // Sends no body, so neither the device fields nor addParam values are included here.
        JsonArrayRequest ApiJsonArrayRequest = new JsonArrayRequest(
                getRequestMethod(),
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (context == null)
                            return;

                        if (onResponseArrayListener != null)
                            onResponseArrayListener.OnResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the array listener receives null.
                        if (onResponseArrayListener != null)
                            onResponseArrayListener.OnResponse(null);
                        error.printStackTrace();
                    }
                });

        ApiJsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(ApiJsonArrayRequest);
    }


    public interface OnSendDoneListener {
        void OnSendDone(boolean isSuccess);
    }

    public void setOnSendDoneListener(OnSendDoneListener onSendDoneListener) {
        this.onSendDoneListener = onSendDoneListener;
    }


    public interface OnResponseListener {
        void OnResponse(JSONObject response);
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }


    public interface OnResponseArrayListener {
        void OnResponse(JSONArray response);
    }

    public void setOnResponseArrayListener(OnResponseArrayListener onResponseArrayListener) {
        this.onResponseArrayListener = onResponseArrayListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestMethod(@HTTP_METHOD_TYPE int requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Maps TYPE_GET to GET and any other value to POST.
     */
    private int getRequestMethod() {
        if (this.requestMethod == TYPE_GET)
            return Request.Method.GET;
        return Request.Method.POST; // default;
    }

    /**
     * Created lazily on the first request and kept for the life of the process. Using the
     * application context means the queue holds no Activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Checked at the start of each send method.
     */
    public boolean isConnectionAvailable() {
        return CheckConnection.isAvailable(context);
    }
}

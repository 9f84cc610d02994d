/*
 * A Volley request that sends a string payload as its body, parses the reply into responseType
 * with the app's shared Gson and hands the result to the listener. The constructors add the client
 * and bearer-token headers once, at construction. parseNetworkResponse turns the bytes into T or a
 * ParseError, and deliverResponse turns a null T into an error, so listeners only ever receive
 * non-null results.
 */
package app.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.testbook.tbapp.libs.AppUtils;

import json.JsonParser;

import app.prefs.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base request for communicating with server using JSON
 */
public class GsonRequest<T> extends JsonRequest<T> {
    private final Gson gson = JsonParser.INSTANCE.getGson();
    private final Class<T> responseType;
    private final Map<String, String> headers;
    /**
     * Kept so that deliverResponse can call the listener itself, after its null check.
     */
    private final Listener<T> responseListener;


    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url          URL of the request to make
     * @param responseType Relevant class object, for Gson's reflection
     */
    public GsonRequest(int method, String url, Class<T> responseType, String payload,
                       Listener<T> listener, ErrorListener errorListener) {
        this(method, url, responseType, null, payload, listener, errorListener);
    }

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url          URL of the request to make
     * @param responseType Relevant class object, for Gson's reflection
     * @param headers      Map of request headers
     */
    public GsonRequest(int method, String url, Class<T> responseType, Map<String, String> headers, String payload,
                       Listener<T> listener, ErrorListener errorListener) {
        super(method, url, payload, listener, errorListener);
        this.responseType = responseType;
        if (headers == null)
            headers = new HashMap<>(); // so the headers below can always be added
        this.headers = headers;
        // A map passed in by the caller is modified in place, and both headers are added to it.
        // The token is read now, so a token saved after this request is built is not sent with it.
        headers.put("X-Tb-Client", "tbapp," + AppUtils.getUserAgent(VolleyModule.INSTANCE.getApplication()));
        if (!TextUtils.isEmpty(UserPrefs.getToken())) {
            headers.put("Authorization", "Bearer " + UserPrefs.getToken());
        }
        responseListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset
                    (response.headers));
            // Gson returns null for an empty body instead of throwing; deliverResponse later
            // rejects that null.
            return Response.success(
                    gson.fromJson(json, responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null result goes to the error listener as a VolleyError, and the URL is stored as a
        // Crashlytics custom key for later reports.
        if (response == null) {
            deliverError(new VolleyError("Null response"));
            AppUtils.logMessage("Null Response");
            FirebaseCrashlytics.getInstance().setCustomKey("nullUrl", getUrl());
            return;
        }
        responseListener.onResponse(response);
    }

    /**
     * Passing some request headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // headers is never null once a constructor has run, so the fallback to the superclass is
        // never reached.
        return headers != null ? headers : super.getHeaders();
    }
}

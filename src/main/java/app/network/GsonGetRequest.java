/*
 * Passes null as GsonRequest's fourth argument while keeping the caller's method;
 * VaultBlogPostSaver uses it this way for POST requests.
 */
package app.network;

import com.android.volley.Response;

/**
 * A GsonRequest with no body.
 */
public class GsonGetRequest<T> extends GsonRequest<T> {

    public GsonGetRequest(int method, String url, Class<T> responseType,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, responseType, null, listener, errorListener);
    }
}

/*
 * Base class for API clients, giving them a shared Volley retry policy, URLs built on
 * BuildConfig.API_BASE_URL, and reply and error handling. A successful reply becomes an
 * EventSuccess posted on EventBus. A failure becomes a message taken from the error body or from a
 * string resource; that message is logged to Crashlytics, optionally toasted, and a 401 can also
 * trigger a sign-out through VolleyModule.
 */
package app.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.testbook.tbapp.BuildConfig;
import com.testbook.tbapp.models.events.EventSuccess;
import com.testbook.tbapp.models.events.EventSuccessSimpleGson;
import com.testbook.tbapp.resource_module.R;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.utils.ToastUtils;
import json.JsonParser;

/**
 * What every API client shares: the retry policy, the URL builder and the handling of replies and
 * errors.
 */
public class BaseApi {

    /**
     * The first attempt gets 30000 ms. With Volley's defaults of one retry and multiplier 1, the
     * retry's timeout grows to 30000 + 30000 = 60000 ms. The field is protected, so a subclass may
     * replace it.
     */
    protected RetryPolicy retryPolicy = new DefaultRetryPolicy(30000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * The base URL, the path and the parameters as query; a null value is written as Uri.Builder
     * writes it.
     */
    protected String buildUrl(String path, Map<String, String> params) {
        // The path is joined to the base as plain text, so it needs its own leading slash, as
        // "/saved-question" has.
        Uri.Builder builder = Uri.parse(BuildConfig.API_BASE_URL + path).buildUpon();
        if (params != null)
            for (Map.Entry<String, String> e : params.entrySet())
                builder.appendQueryParameter(e.getKey(), e.getValue());
        return builder.build().toString();
    }

    protected String buildUrl(String path) {
        return buildUrl(path, null);
    }

    /**
     * Posts an EventSuccess of the given type for a successful reply; otherwise toasts the reply's
     * message.
     */
    protected boolean sendSuccessEvent(Context context, EventSuccessSimpleGson response, EventSuccess.TYPE type) {
        // Only the success flag decides the outcome. The boolean return lets the caller branch on
        // it.
        if (response.success) {
            EventBus.getDefault().post(new EventSuccess(type));
            return true;
        }
        ToastUtils.showMessage(context, response.message);
        return false;
    }

    protected String handleError(Context context, String url, VolleyError error, boolean signOutOn401) {
        return handleError(context, url, error, signOutOn401, true);
    }

    /**
     * Returns the server's message from the error body, or a generic one. A 401 signs the user out
     * when signOutOn401 is set.
     */
    protected String handleError(Context context, String url, VolleyError error, boolean signOutOn401, boolean toast) {
        String message = null;
        // Only a response with a body is parsed. Volley errors without a networkResponse, such as
        // timeouts and connection failures, fall through to the generic message.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // The body is read as UTF-8 whatever charset the response declares.
                EventSuccessSimpleGson body = JsonParser.INSTANCE.getGson().fromJson(
                        new String(error.networkResponse.data, StandardCharsets.UTF_8), EventSuccessSimpleGson.class);
                if (body != null) message = body.message;
            } catch (RuntimeException ignored) {
                // not JSON: the generic message is used
            }
        }
        if (message == null || message.isEmpty())
            message = context.getString(R.string.server_error_occurred);
        FirebaseCrashlytics.getInstance().log(url + ": " + message);
        if (toast)
            ToastUtils.showMessage(context, message);
        // Sign-out runs last, after the message has been logged and shown. A missing response
        // gives code 0 here, so it never signs the user out.
        if (signOutOn401 && getErrorCode(error) == 401)
            VolleyModule.INSTANCE.setSignOut(context);
        return message;
    }

    /**
     * The HTTP status of the error's response, 0 without one.
     */
    protected int getErrorCode(VolleyError error) {
        return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
    }

    protected void logError(Context context, VolleyError error, String flow) {
        // Crashlytics keeps the flow key set for later reports as well, until another call
        // replaces it.
        FirebaseCrashlytics.getInstance().setCustomKey("flow", flow);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}

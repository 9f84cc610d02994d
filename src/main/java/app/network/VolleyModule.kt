/*
 * Wraps the app's Volley RequestQueue and sends sign-out requests. init must store the Application
 * before requestQueue is read, because the getter passes that lateinit field to
 * RequestQueueHolder. setSignOut sends a Context to contextChannel, which LoginModule.initSignOut
 * receives.
 */
package app.network

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object VolleyModule {

    private val TAG = "VolleyModule"
    lateinit var application: Application

    private val signalChannel = Channel<Any>()
    val contextChannel = Channel<Context>()

    val requestQueue: RequestQueue?
        get() = RequestQueueHolder.getInstance(application).requestQueue

    fun <T> addToRequestQueue(
        req: Request<T>
    ) {
        // Every request added here gets the shared module tag, so cancelRequests(tag) cancels them
        // together.
        req.setTag(tag)
        requestQueue!!.add(req)
    }

    fun <T> addRetryingRequest(
        req: Request<T>,
        customTag: String?
    ) {
        // A null or empty customTag falls back to the module tag.
        req.setTag(if (TextUtils.isEmpty(customTag)) tag else customTag)
        FirebaseCrashlytics.getInstance().setCustomKey("req_url", req.url)
        // Each attempt has a 60000 ms timeout and uses Volley's default retry count and backoff
        // multiplier.
        req.setRetryPolicy(
            DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        requestQueue?.add(req)
    }

    fun cancelRequests(
        tag: Any?
    ) {
        requestQueue!!.cancelAll(tag)
    }

    val tag: String
        get() = TAG

    fun init(
        application: Application
    ) {
        this.application = application
    }

    fun setSignOut(context: Context) {
        // On this rendezvous channel, send suspends until a receiver takes the Context, so it runs
        // in its own IO coroutine instead of holding up the caller.
        CoroutineScope(Dispatchers.IO).launch {
            contextChannel.send(context)
        }
    }
}

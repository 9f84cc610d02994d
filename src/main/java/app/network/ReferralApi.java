/*
 * Fetches the student's referrals and submits a referral code using Volley requests. Each request
 * is built from BaseApi's URL builder and its shared retryPolicy, and is queued on VolleyModule
 * under its API path. fetchReferrals drives a LoadingInterface and reports through EventBus.
 * fetchReferralsWithCallback reports the same data through a ResponseCallback instead.
 * applyReferralCode sets the text and clickability of a TextView while the code is sent. Network
 * failures go to BaseApi.handleError.
 */
package app.network;

import android.content.Context;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.testbook.tbapp.models.events.EventGsonReferralsResponse;
import com.testbook.tbapp.models.events.EventSuccess;
import com.testbook.tbapp.models.events.EventSuccessSimpleGson;
import com.testbook.tbapp.models.misc.LoadingInterface;
import com.testbook.tbapp.resource_module.R;

import app.utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ReferralApi extends BaseApi {


    public void fetchReferrals(final Context context, final LoadingInterface loading){


        final String api_path = "/students/me/referrals";
        String url = buildUrl(api_path);

        // Loading starts before the request is queued, and both listeners call endLoading.
        loading.startLoading(context.getString(R.string.loading));
        GsonGetRequest<EventGsonReferralsResponse> apiRequest = new GsonGetRequest<EventGsonReferralsResponse>(Request.Method.GET, url, EventGsonReferralsResponse.class, new Response.Listener<EventGsonReferralsResponse>() {
            @Override
            public void onResponse(EventGsonReferralsResponse response) {

                loading.endLoading();
                // A server-side failure and a network failure both end with a CANNOT_GET_REFERRALS
                // event, so a subscriber always gets a result. On success, only the data part of
                // the response is posted.
                if (response.success)
                    EventBus.getDefault().post(response.data);
                else{
                    ToastUtils.showMessage(context,response.message);
                    EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.CANNOT_GET_REFERRALS));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The failure event is posted before the loading indicator is cleared and before
                // the error is handled.
                EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.CANNOT_GET_REFERRALS));
                loading.endLoading();
                handleError(context,api_path,error,true);

            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);

    }

    /**
     * Fetches the same endpoint as fetchReferrals but shows no loading UI and posts nothing to
     * EventBus. The whole response goes to the callback.
     */
    public void fetchReferralsWithCallback(final Context context, final ResponseCallback<EventGsonReferralsResponse> callback) {
        final String apiPath = "/students/me/referrals";
        String url = buildUrl(apiPath);

        GsonGetRequest<EventGsonReferralsResponse> apiRequest = new GsonGetRequest<EventGsonReferralsResponse>(Request.Method.GET, url, EventGsonReferralsResponse.class, new Response.Listener<EventGsonReferralsResponse>() {
            @Override
            public void onResponse(EventGsonReferralsResponse response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message passed to the callback is empty. Callers get only the code derived
                // from the VolleyError.
                callback.onError(getErrorCode(error), "");
                handleError(context, apiPath, error, true);
            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest, apiPath);
    }

    public void applyReferralCode(final String code, final Context context, final TextView view, final ResponseCallback<EventSuccessSimpleGson> callback){


        final String api_path = "/students/me/partial";

        HashMap<String,String> params = new HashMap<>();
        // The code travels as the refLink query parameter in the URL, not in a request body, even
        // though the method is POST.
        params.put("refLink",code);

        String url = buildUrl(api_path,params);

        // The view is disabled while the request is in flight, so the user cannot submit twice.
        view.setText(context.getString(R.string.referral_submitting_code));
        view.setClickable(false);


        GsonGetRequest<EventSuccessSimpleGson> apiRequest = new GsonGetRequest<EventSuccessSimpleGson>(Request.Method.POST, url, EventSuccessSimpleGson.class, new Response.Listener<EventSuccessSimpleGson>() {
            @Override
            public void onResponse(EventSuccessSimpleGson response) {

                // On success the view is restored before the callback runs, so the callback sees a
                // clickable view.
                view.setText(context.getResources().getString(R.string.referral_redeem));
                view.setClickable(true);

                callback.onSuccess(response);



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                handleError(context,api_path,error,true);

            }
        });

        apiRequest.setRetryPolicy(retryPolicy);

        VolleyModule.INSTANCE.addRetryingRequest(apiRequest,api_path);
    }
}

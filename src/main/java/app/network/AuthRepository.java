/*
 * Sends the app's sign-in, sign-up, OTP and password requests to the server and turns each reply
 * into UI feedback. Every public method checks or builds a parameter map, starts the caller's
 * LoadingInterface and builds a GsonRequest or GsonGetRequest with the inherited retryPolicy. It
 * then queues the request through VolleyModule, tagged with its endpoint path. Each request has a
 * private success and error callback pair. Both callbacks always end loading first, then post an
 * EventSuccess or EventGsonToken on the default EventBus, show a toast, save the token and
 * navigate through TestStateCache, or pass the failure to the inherited handleError.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.testbook.tbapp.analytics.AnalyticsUtils;
import com.testbook.tbapp.models.auth.TrueCallerProfileModel;
import com.testbook.tbapp.models.events.EventGsonToken;
import com.testbook.tbapp.models.events.EventSuccess;
import com.testbook.tbapp.models.events.EventSuccessSimpleGson;
import com.testbook.tbapp.models.misc.LoadingInterface;
import com.testbook.tbapp.resource_module.R;

import com.testbook.tbapp.analytics.AnalyticsEvent;

import app.utils.ToastUtils;

import app.prefs.UserPrefs;

import app.utils.ResourceUtils;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

import java.util.HashMap;

public class AuthRepository extends BaseApi {

    /**
     * Kept for the repository's lifetime; callbacks that run after a reply arrives still read it
     * for strings, toasts, analytics and navigation.
     */
    private Context context;

    public AuthRepository(Context context) {
        this.context = context;
    }

    /**
     * Resets the password of the account behind mobile, proving ownership with an otp or a
     * template; at least one of the two must be non-empty. All three checks run before
     * startLoading, so an early return never leaves a loader running without a matching
     * endLoading.
     */
    public void changePassword(String newPassword, String mobile, String otp, String template, final LoadingInterface loadingInterface) {
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showMessage(context,
                    context.getString(R.string.password_is_empty));
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showMessage(context, context.getString(R.string.mob_num_lost_try_again));
            return;
        }
        if (TextUtils.isEmpty(otp) && TextUtils.isEmpty(template)) {
            ToastUtils.showMessage(context, context.getString(R.string.otp_lost_try_again));
            return;
        }

        loadingInterface.startLoading(context.getString(R.string.changing_password));
        // Unlike the GsonGetRequest calls in this class, these values are serialised into the JSON
        // request body rather than handed to buildUrl.
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("mobile", mobile);
            put("password", newPassword);
        }};
        // Here template takes priority over otp: if both are non-empty, only template is sent.
        // confirmMobile and verifyOtp choose the other way round and prefer otp.
        if (!TextUtils.isEmpty(template)) {
            params.put("template", template);
        } else if (!TextUtils.isEmpty(otp))
            params.put("otp", otp);

        String url = buildUrl("/signon/password/update");
        Request<EventSuccessSimpleGson> request = new GsonRequest<>(Request.Method.POST, url, EventSuccessSimpleGson.class, new JSONObject(params).toString(),
                response -> onPasswordResetSuccess(loadingInterface, response),
                error -> onPasswordUpdateError(loadingInterface, error));
        // Every request in this class shares the inherited retryPolicy and is queued with its
        // endpoint path as the tag for addRetryingRequest.
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/signon/password/update");
    }

    private void onPasswordResetSuccess(LoadingInterface loadingInterface, EventSuccessSimpleGson response) {
        loadingInterface.endLoading();
        // Success is reported as FORGOTPASSWORD_DONE, the type that sendSuccessEvent receives for
        // the final reset step.
        sendSuccessEvent(context, response, EventSuccess.TYPE.FORGOTPASSWORD_DONE);
    }

    private void onPasswordUpdateError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/signon/password/update", error, false);
    }

    /**
     * Changes the signed-in user's password from oldPassword to newPassword. Unlike
     * changePassword, nothing is validated first, so empty or null values are not rejected here.
     */
    public void updatePassword(String oldPassword, String newPassword, final LoadingInterface loadingInterface) {
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("oldPassword", oldPassword);
            put("newPassword", newPassword);
        }};

        loadingInterface.startLoading(context.getString(R.string.updating_password));
        String url = buildUrl("/students/me/password");
        Request<EventSuccessSimpleGson> request = new GsonRequest<>(Request.Method.POST, url, EventSuccessSimpleGson.class, new JSONObject(params).toString(),
                response -> onChangePasswordResponse(loadingInterface, response),
                error -> onChangePasswordError(loadingInterface, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/students/me/password");
    }

    private void onChangePasswordResponse(LoadingInterface loadingInterface, EventSuccessSimpleGson response) {
        loadingInterface.endLoading();
        // sendSuccessEvent returns a boolean. When it is false, CHANG_PASSWORD_INCORRECT is posted
        // as well, so a reply that arrived but was not a success still reaches subscribers.
        // Transport failures go to onChangePasswordError instead.
        if (!sendSuccessEvent(context, response, EventSuccess.TYPE.CHANG_PASSWORD_SETTINGS)) {
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.CHANG_PASSWORD_INCORRECT));
        }
    }

    private void onChangePasswordError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/students/me/password", error, false);
    }

    /**
     * Confirms a mobile number for the signed-in user. otp takes priority over template; if both
     * are empty, a toast is shown and neither the loader nor a request is started. All parameters,
     * src included, are handed to buildUrl instead of going into a body.
     */
    public void confirmMobile(String otp, String template, String mobile, String src, final LoadingInterface loadingInterface) {
        final HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(otp))
            params.put("otp", otp);
        else if (!TextUtils.isEmpty(template))
            params.put("template", template);
        else {
            ToastUtils.showMessage(context, context.getString(R.string.profile_otp_not_found));
            return;
        }
        params.put("mobile", mobile);
        params.put("src", src);

        loadingInterface.startLoading(context.getString(R.string.profile_verifying));
        Request<EventSuccessSimpleGson> request = new GsonGetRequest<>(Request.Method.POST,
                buildUrl("/students/me/mobile/confirm", params), EventSuccessSimpleGson.class,
                response -> onSignupVerifyResponse(loadingInterface, response),
                error -> onMobileConfirmError(loadingInterface, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/students/me/mobile/confirm");
    }

    private void onMobileConfirmError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        // A network failure here is reported to subscribers as GET_OTP_FAIL, the same event
        // requestOtp uses, and is also passed to handleError.
        EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.GET_OTP_FAIL));
        handleError(context, "/students/me/mobile/confirm", error, false);
    }

    /**
     * Static because it touches no instance state: the reply's success flag alone picks
     * SIGNUPVERIFY or WRONG_OTP_ENTERED.
     */
    private static void onSignupVerifyResponse(LoadingInterface loadingInterface, EventSuccessSimpleGson response) {
        loadingInterface.endLoading();
        if (response.success)
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.SIGNUPVERIFY));
        else
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.WRONG_OTP_ENTERED));
    }

    /**
     * Asks the server to send an OTP to mobile; onCall goes out as the string true or false.
     * Success posts EDITNUMBERDONE. A rejected reply and a network error both post GET_OTP_FAIL.
     */
    public void requestOtp(final String mobile, final boolean onCall, final String src, final LoadingInterface loadingInterface) {
        loadingInterface.startLoading(context.getString(R.string.profile_getting_details));
        HashMap<String, String> param = new HashMap<String, String>() {{
            put("mobile", mobile);
            put("onCall", onCall ? "true" : "false");
            put("appType", "tb");
            put("src", src);
        }};
        String url = buildUrl("/students/me/mobile/getotp", param);
        Request<EventSuccessSimpleGson> request = new GsonGetRequest<>(Request.Method.POST, url, EventSuccessSimpleGson.class,
                response -> onGetOtpResponse(loadingInterface, response),
                error -> onGetOtpError(loadingInterface, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/students/me/mobile/getotp");
    }

    private void onGetOtpResponse(LoadingInterface loadingInterface, EventSuccessSimpleGson response) {
        loadingInterface.endLoading();
        if (response.success) {
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.EDITNUMBERDONE));
        } else {
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.GET_OTP_FAIL));
            // On a rejected reply, the server's own message text is shown as it came.
            ToastUtils.showMessage(context, response.message);
        }
    }

    private void onGetOtpError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.GET_OTP_FAIL));
        handleError(context, "/students/me/mobile/getotp", error, false);
    }

    /**
     * Starts the forgot-password flow. The first argument is always sent under the email key,
     * whatever it holds, alongside mobile. Success posts FORGOTPASSWORD through sendSuccessEvent.
     */
    public void forgotPassword(final String emailOrUserNameOrMobile, final String mobile, final LoadingInterface loadingInterface) {
        // This is literal text rather than a string resource, unlike the other loading messages in
        // this class.
        loadingInterface.startLoading("Checking details... ");
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("email", emailOrUserNameOrMobile);
            put("mobile", mobile);
            put("appType", "tb");
        }};

        String url = "/signon/password/forgot";
        Request<EventSuccessSimpleGson> request = new GsonGetRequest<>(Request.Method.POST,
                buildUrl(url, params), EventSuccessSimpleGson.class,
                response -> onForgotPasswordResponse(loadingInterface, response),
                error -> onForgotPasswordError(loadingInterface, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/signon/password/forgot");
    }

    private void onForgotPasswordResponse(LoadingInterface loadingInterface, EventSuccessSimpleGson response) {
        loadingInterface.endLoading();
        sendSuccessEvent(context, response, EventSuccess.TYPE.FORGOTPASSWORD);
    }

    private void onForgotPasswordError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/signon/password/forgot", error, false);
    }

    /**
     * Logs in with a password. The value from UserPrefs.getAaid is read once, before the map is
     * built, and goes into the JSON body with client android. source is carried through to
     * onLoginResponse for navigation.
     */
    public void login(final String source, final String emailOrUserNameOrMobile, final String password, final LoadingInterface loadingInterface) {
        final String aaid = UserPrefs.getAaid();

        loadingInterface.startLoading(context.getString(R.string.logging_in));
        HashMap<String, String> param = new HashMap<String, String>() {{
            put("emailOrUserNameOrMobile", emailOrUserNameOrMobile);
            put("password", password);
            put("aaid", aaid);
            put("client", "android");
        }};
        String url = buildUrl("/signon/login");
        Request<EventGsonToken> req = new GsonRequest<>(Request.Method.POST, url, EventGsonToken.class, new JSONObject(param).toString(),
                event -> onLoginResponse(loadingInterface, source, event),
                error -> onLoginError(loadingInterface, error));
        req.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(req, "/signon/login");
    }

    private void onLoginResponse(LoadingInterface loadingInterface, String source, EventGsonToken event) {
        loadingInterface.endLoading();
        // Success needs both the success flag and a non-empty token. A reply that has success true
        // but no token falls to the toast branch and shows event.message.
        if (event.success && !TextUtils.isEmpty(event.data.token)) {
            AnalyticsUtils.logEvent(
                    new AnalyticsEvent("OnBoardingLogin",
                            "", "Login", "Email"), context);
            // The token is saved before navigate runs. Any GsonRequest built after this point
            // reads it from UserPrefs and sends it as the Authorization header.
            UserPrefs.saveToken(event.data.token,event.data.tokenExpiry);
            // The array holds the sign-in kind first, followed by name and value pairs: medium
            // Email and screen OnBoardingLogin.
            new TestStateCache().navigate(source, context, loadingInterface, event.data.tokenExpiry,
                    new String[]{"signIn","medium", "Email", "screen", "OnBoardingLogin"});
        } else {
            ToastUtils.showMessage(context, event.message);
        }
    }

    private void onLoginError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/signon/login", error, false);
    }

    /**
     * Registers an account. With an empty currentEntityToken the body goes to /signon/register;
     * otherwise it goes to /students/me/partial. refLink is added only when it is non-empty.
     */
    public void register(String currentEntityToken, String name, String email, String password,
                         String phoneNumber, String refLink, final LoadingInterface loadingInterface) {
        final String aaid = UserPrefs.getAaid();

        // Captured as a final boolean so the success callback knows which of the two endpoints was
        // used.
        final boolean noPartialToken = TextUtils.isEmpty(currentEntityToken);
        loadingInterface.startLoading(context.getString(R.string.registering));
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("name", name);
            put("mobile", phoneNumber);
            put("email", email);
            put("password", password);
            put("appType", "tb");
            put("aaid", aaid);
            put("client", "android");
        }};
        if (!TextUtils.isEmpty(refLink))
            params.put("refLink", refLink);

        String url = noPartialToken ? buildUrl("/signon/register") : buildUrl("/students/me/partial");

        Request<EventGsonToken> request = new GsonRequest<>(Request.Method.POST, url, EventGsonToken.class, new JSONObject(params).toString(),
                event -> onSignUpResponse(loadingInterface, noPartialToken, currentEntityToken, event),
                error -> onRegisterError(loadingInterface, error));

        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/signon/register");
    }

    private void onSignUpResponse(LoadingInterface loadingInterface, boolean noPartialToken, String currentEntityToken, EventGsonToken event) {
        loadingInterface.endLoading();
        if (event.success) {
            AnalyticsUtils.logEvent(
                    new AnalyticsEvent("OnBoardingSignnUp", "",
                            "SignUp", "Email"), context);
            // After a partial registration, setToken is called on the event with
            // currentEntityToken and the device id before isSignUp is set. No token is saved here,
            // unlike login; the whole event is posted for EventBus subscribers to handle.
            if (!noPartialToken) {
                event.setToken(currentEntityToken, UserPrefs.getDeviceId(), null);
            }
            event.data.isSignUp = true;
            EventBus.getDefault().post(event);
        }
        else {
            ToastUtils.showMessage(context, event.message);
        }
    }

    private void onRegisterError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/signon/register", error, false);
        // Besides handleError, the failure is also passed to logError with the label Signup2.
        logError(context, error, "Signup2");
    }

    /**
     * Signs in or up with a token from a social network. network must be exactly gplus or fb, and
     * compareTo is case-sensitive; any other value shows a toast before loading starts, and a null
     * network throws. All values go into the URL through buildUrl.
     */
    public void socialConnect(final String source, final String network, final String token, String refLink, final LoadingInterface loadingInterface) {
        if (network.compareTo("gplus") != 0 && network.compareTo("fb") != 0) {
            ToastUtils.showMessage(context, context.getString(R.string.signup_unrecognised_social_connect));
            return;
        }

        final String aaid = UserPrefs.getAaid();

        loadingInterface.startLoading(context.getString(R.string.logging_in));
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("token", token);
            put("network", network);
            put("appType", "tb");
            put("aaid", aaid);
            put("client", "android");
        }};
        if (!TextUtils.isEmpty(refLink))
            params.put("refLink", refLink);
        String url = buildUrl("/signon/social/connect", params);
        Request<EventGsonToken> request = new GsonGetRequest<>(Request.Method.POST, url, EventGsonToken.class,
                event -> onSocialConnectResponse(loadingInterface, url, network, source, event),
                error -> onSocialConnectError(loadingInterface, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/signon/social/connect");
    }

    private void onSocialConnectResponse(LoadingInterface loadingInterface, String url, String network, String source, EventGsonToken event) {
        loadingInterface.endLoading();
        // A null parsed reply is replaced by a failed event carrying server_error_occurred, and
        // the URL and a new exception are recorded in Crashlytics. The checks below can then read
        // event.success without a null test.
        if (event == null) {
            event = new EventGsonToken(false, context
                    .getString(R.string.server_error_occurred), null);
            //Passing extra data
            FirebaseCrashlytics.getInstance().log(url);
            FirebaseCrashlytics.getInstance().recordException(new Exception("null event received"));
        }
        // As in login, success needs a non-empty token; otherwise the message is shown with an
        // Error: prefix. The fallback event has null data but success false, so the && stops
        // before event.data is read.
        if (event.success && !TextUtils.isEmpty(event.data.token)) {
            // Because of the guard at the top of socialConnect, a network other than gplus can
            // only be fb, so Facebook is the else case.
            String networkName = network.equals("gplus") ? "Google" :
                    "Facebook";
            String isNewUser = !event.data.isSignUp ? "signIn" :
                    "signUp";
            String src;
            // Maps known source names to screen labels. For example, SignupActivity2 gives
            // OnBoardingSignUp and TourActivity gives OnBoardingCarousel; any other source is used
            // unchanged. A null source throws here.
            if (source.equals("SignupActivity2")) {
                src = "OnBoardingSignUp";
            } else if (source.equals("LoginActivityV2")) {
                src = "OnBoardingLogin";
            } else if (source.equals("TourActivity")) {
                src = "OnBoardingCarousel";
            } else src = source;

            UserPrefs.saveToken(event.data.token,event.data.tokenExpiry);
            new TestStateCache().navigate(source, context, loadingInterface, event.data.tokenExpiry,
                    new String[]{isNewUser, "medium", networkName, "screen", src});
        } else {
            ToastUtils.showMessage(context, "Error: " + event.message);
        }
    }

    private void onSocialConnectError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/signon/social/connect", error, false);
        logError(context, error, "Google");
    }

    /**
     * Signs in or up with a signed profile. payload, signature and signatureAlgorithm travel in a
     * JSON body, while network, appType, aaid, client and refLink go into the URL through
     * buildUrl. source is carried to the response for navigation and labels.
     */
    public void trueCallerConnect(final String source, String refLink, TrueCallerProfileModel trueCallerProfileModel,
                                  final LoadingInterface loadingInterface) {
        final String aaid = UserPrefs.getAaid();

        loadingInterface.startLoading(ResourceUtils.getString(context, R.string.logging_in));
        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("network", "truecaller");
            put("appType", "tb");
            put("aaid", aaid);
            put("client", "android");
        }};
        if (!TextUtils.isEmpty(refLink))
            params.put("refLink", refLink);
        String url = buildUrl("/signon/true-caller/connect", params);

        String requestBody = "";

        try {
            JSONObject payload   = new JSONObject();
            payload.put("payload", trueCallerProfileModel.getPayload());
            payload.put("signature", trueCallerProfileModel.getSignature());
            payload.put("signatureAlgorithm", trueCallerProfileModel.getSignatureAlgorithm());
            requestBody = payload.toString();
        } catch (Exception e) {
            // the body stays empty if it cannot be built
        }

        Request<EventGsonToken> request = new GsonRequest<>(Request.Method.POST, url,
                EventGsonToken.class, requestBody,
                event -> onTrueCallerResponse(loadingInterface, url, source, event),
                error -> onTrueCallerError(loadingInterface, error));
        request.setRetryPolicy(retryPolicy);


        VolleyModule.INSTANCE.addRetryingRequest(request, "/signon/true-caller/connect");
    }

    private void onTrueCallerResponse(LoadingInterface loadingInterface, String url, String source, EventGsonToken event) {
        loadingInterface.endLoading();
        // Uses the same null fallback and Crashlytics record as onSocialConnectResponse, so the
        // success test below never dereferences a null event.
        if (event == null) {
            event = new EventGsonToken(false, context
                    .getString(R.string.server_error_occurred), null);
            //Passing extra data
            FirebaseCrashlytics.getInstance().log(url);
            FirebaseCrashlytics.getInstance().recordException(new Exception("null event received"));
        }
        if (event.success && !TextUtils.isEmpty(event.data.token)) {
            String isNewUser = !event.data.isSignUp ? "signIn" :
                    "signUp";
            String src;
            // This mapping differs from onSocialConnectResponse: SelectLangActivity gives
            // SelectLanguageSignUp, and TourActivity has no entry, so it passes through unchanged.
            if (source.equals("SignupActivity2")) {
                src = "OnBoardingSignUp";
            } else if (source.equals("SelectLangActivity")) {
                src = "SelectLanguageSignUp";
            } else if (source.equals("LoginActivityV2")) {
                src = "OnBoardingLogin";
            } else {
                src = source;
            }

            UserPrefs.saveToken(event.data.token, event.data.tokenExpiry);
            // The medium label is fixed here because only one network reaches this callback.
            new TestStateCache().navigate(source, context, loadingInterface, event.data.tokenExpiry,
                    new String[]{isNewUser, "medium", "TrueCaller", "screen", src});
        } else {
            ToastUtils.showMessage(context, "Error: " + event.message);
        }
    }

    private void onTrueCallerError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/signon/true-caller/connect", error, false);
        logError(context, error, "TrueCaller");
    }

    /**
     * Verifies an OTP for the forgot-password flow. otp takes priority over template; if both are
     * empty, a toast is shown and neither a loader nor a request is started. appType is put in
     * first but is only sent if a code is present.
     */
    public void verifyOtp(String otp, String template, String mobile, final LoadingInterface loadingInterface) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("appType", "tb");
        if (!TextUtils.isEmpty(otp))
            params.put("otp", otp);
        else if (!TextUtils.isEmpty(template))
            params.put("template", template);
        else {
            ToastUtils.showMessage(context, context.getString(R.string.profile_otp_not_found));
            return;
        }
        params.put("mobile", mobile);
        loadingInterface.startLoading(context.getString(R.string.profile_verifying));
        Request<EventSuccessSimpleGson> request = new GsonGetRequest<>(Request.Method.POST,
                buildUrl("/signon/verify/otp", params), EventSuccessSimpleGson.class,
                response -> onVerifyOtpResponse(loadingInterface, response),
                error -> onVerifyOtpError(loadingInterface, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, "/signon/verify/otp");
    }

    private void onVerifyOtpResponse(LoadingInterface loadingInterface, EventSuccessSimpleGson response) {
        loadingInterface.endLoading();
        // Success is reported as FORGOTPASSWORD_VERIFIED through sendSuccessEvent.
        sendSuccessEvent(context, response, EventSuccess.TYPE.FORGOTPASSWORD_VERIFIED);
    }

    private void onVerifyOtpError(LoadingInterface loadingInterface, VolleyError error) {
        loadingInterface.endLoading();
        handleError(context, "/signon/verify/otp", error, false);
    }
}

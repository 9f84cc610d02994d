/*
 * Talks to the server for one test: it loads the test, its answers, stored responses, state and
 * saved question ids with Volley GET requests, and keeps a map of pending answers that it sends
 * with POST sync, resume and submit calls. Each public fetch builds a path from the test id, adds
 * query parameters such as language, lesson and parent, queues the request with the shared retry
 * policy, and routes the reply to a private handler. Handlers pass the result to the caller's
 * callback and also post a reply or status object on the EventBus for other listeners. Answers
 * recorded by pauseTest or addResponseToSyncList are synced as snapshots and removed once the
 * server confirms them. A successful submit clears the map and makes every later sync or submit on
 * this instance return early.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.testbook.tbapp.libs.ErrorLogger;
import com.testbook.tbapp.models.events.EventGsonTestAnswersResponse;
import com.testbook.tbapp.models.events.EventGsonTestResponse;
import com.testbook.tbapp.models.events.EventGsonTestResponsesResponse;
import com.testbook.tbapp.models.events.EventGsonTestStateResponse;
import com.testbook.tbapp.models.events.EventShowRetryState;
import com.testbook.tbapp.models.events.EventSuccess;
import com.testbook.tbapp.models.events.EventTestResponseSyncRequest;
import com.testbook.tbapp.models.events.EventTestSyncResponse;
import com.testbook.tbapp.models.liveCourse.model.moduleUpdate.ModuleUpdate;
import com.testbook.tbapp.models.misc.LoadingInterface;
import com.testbook.tbapp.models.misc.Section;
import com.testbook.tbapp.models.misc.Test;
import com.testbook.tbapp.models.misc.TestAnswer;
import com.testbook.tbapp.models.misc.TestQuestion;
import com.testbook.tbapp.models.misc.TestResponse;
import com.testbook.tbapp.models.misc.TestState;
import com.testbook.tbapp.models.misc.TestToTake;
import com.testbook.tbapp.models.tests.TestFinish;
import com.testbook.tbapp.models.tests.TestPause;
import com.testbook.tbapp.models.tests.TestSubmitted;
import com.testbook.tbapp.models.tests.solutions.questionsResponse.saved.SavedQuestionsListResponse;
import com.testbook.tbapp.resource_module.R;

import app.utils.ToastUtils;

import com.android.volley.NoConnectionError;

import json.JsonParser;

import app.prefs.UserPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseApi, from which it uses buildUrl, handleError, getErrorCode and retryPolicy.
 */
public class TestApi extends BaseApi {

    /**
     * Simple class name, used only as the log tag for outgoing sync and resume requests.
     */
    private String tag;
    private String testId;
    /**
     * Stay null when the one-argument constructor is used. When either one is set, both keys are
     * put in the parameter map of most requests, even if one of them is null.
     */
    private String parentId = null, parentType = null;
    /**
     * Encoded position of the current question, sent with every sync and submit. It starts at the
     * value set in initDefaults and is replaced through Test.encodeCurrentQuestion each time an
     * answer is recorded.
     */
    private String currentQuestion;
    /**
     * Pending answers keyed by question id. pauseTest, addResponseToSyncList and submitTest fill
     * it, a confirmed sync removes the entries it sent, and a successful submit clears it.
     */
    private Map<String, TestResponse> responses;
    /**
     * Counts sync failures since the last successful sync. showSyncError uses it to show a toast
     * only on every fifth failure.
     */
    private int syncFailCount;
    /**
     * Set only by a successful submit and never reset. After that the sync and submit paths return
     * early.
     */
    private boolean submitted;

    /**
     * For a test without a parent, so no parent parameters are sent.
     */
    public TestApi(String testId) {
        super();
        tag = this.getClass().getSimpleName();
        this.testId = testId;
        initDefaults();
    }

    /**
     * Stores the parent values that most fetch and sync requests add as query parameters.
     * submitTest takes its own parent values instead.
     */
    public TestApi(String testId, String parentId, String parentType){
        super();
        tag = this.getClass().getSimpleName();
        this.parentId = parentId;
        this.parentType = parentType;
        this.testId = testId;
        initDefaults();
    }

    /**
     * Handles network errors of submitTest. It posts the same CANNOT_SUBMIT_TEST event as a reply
     * with success false, so listeners see one outcome for both kinds of failure. The url passed
     * in is the base path without query parameters.
     */
    private void onSubmitFailed(LoadingInterface listener, Context context, String url, VolleyError error) {
        EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.CANNOT_SUBMIT_TEST));

        listener.endLoading();
        handleError(context, url, error, true);
    }

    /**
     * Handles a sync reply. syncedResponses is the snapshot that was sent, not the live map, so
     * only the question ids in that snapshot are removed from the pending map.
     */
    private void onSyncResponse(LoadingInterface listener, Map<String, TestResponse> syncedResponses, Context context, boolean pauseTest, int activityAddress, String lessonId, EventTestSyncResponse response) {
        listener.endLoading();
        // A reply with success false counts as a failure, the same as a network error. It goes to
        // showSyncError and leaves the pending map untouched.
        if (response.success) {
            Log.d("TestApi", "syncQuestion response " + response.toString());
            syncFailCount = 0;
            // The synced responses are now deleted from the pending responses
            for (Map.Entry<String, TestResponse> e : syncedResponses.entrySet())
                responses.remove(e.getKey());
            // Example: q1 and q2 were sent, and q3 was recorded while the request was in flight.
            // After removal only q3 is left, so a new sync starts with a snapshot holding q3. The
            // follow-up carries the same pauseTest flag, so its success posts TestPause too.
            if (!responses.isEmpty()) {
                // Sync any pending responses (would happen if responses were added during the sync)
                syncResponses(context, new HashMap<>(responses), pauseTest, listener, activityAddress, lessonId);
            }
            if (pauseTest) {
                // If pause requested, signal TestPause
                TestPause testPause = new TestPause();
                testPause.setActivityAddress(activityAddress);
                EventBus.getDefault().post(testPause);
            }
            // remT is read from the reply data whether or not a pause was asked for. Any negative
            // value, such as -1, posts TestFinish, while zero does not.
            if (response.data.remT < 0) {
                // No remaining time, so the test is finished
                TestFinish testFinish = new TestFinish();
                testFinish.setActivityAddress(activityAddress);
                EventBus.getDefault().post(testFinish);
            }
        } else
            showSyncError(context);
    }

    /**
     * A network failure leaves the pending answers in the map, so the next sync that takes a
     * snapshot sends them again.
     */
    private void onSyncError(LoadingInterface listener, Context context, VolleyError error) {
        listener.endLoading();
        showSyncError(context);
    }

    /**
     * Sends the given snapshot with task sync. Callers pass a copy of the pending map, so answers
     * added while the request is in flight are not in this body. They stay pending until the reply
     * handler syncs them.
     */
    private void syncResponses(Context context, final Map<String, TestResponse> syncedResponses, final boolean
            pauseTest, final LoadingInterface listener, final int activityAddress, final String lessonId) {
        if (submitted) // Do not sync if test is already submitted
            return;

        EventTestResponseSyncRequest syncRequest = new EventTestResponseSyncRequest();
        syncRequest.currentQuestion = currentQuestion;
        syncRequest.responses = syncedResponses;
        syncRequest.task = "sync";
        Log.d(tag, "sending Question: " + syncRequest.toString());
        String url = getTestPath();
        // Appending the current time in milliseconds gives each sync its own request tag, unlike
        // the fetches, which are tagged by path.
        String requestTag = url + System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        // lessonId is added only when it is non-null and non-empty, since TextUtils.isEmpty treats
        // null as empty.
        if (!TextUtils.isEmpty(lessonId)) {
            params.put("lessonId", lessonId);
        }
        if (parentId != null || parentType != null){
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }
        url = buildUrl(url, params);
        // startLoading runs before the request is queued, and both the reply path and the error
        // path call endLoading.
        listener.startLoading(context.getString(R.string.practice_syncing_responses));

        GsonRequest<EventTestSyncResponse> postRequest = new GsonRequest<>(Request.Method.POST, url,
                EventTestSyncResponse.class, JsonParser.INSTANCE.getGson().toJson(syncRequest),
                response -> onSyncResponse(listener, syncedResponses, context, pauseTest, activityAddress, lessonId, response),
                error -> onSyncError(listener, context, error));
        postRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(postRequest, requestTag);
    }

    /**
     * Base path shared by sync, resume, submit and the test fetches. The answers, responses and
     * state fetches append a segment to it.
     */
    private String getTestPath() {
        return "/tests/" + testId;
    }

    /**
     * A successful sync resets syncFailCount to zero. Trace: failures 1 to 4 show nothing, the
     * fifth shows the toast, and the next toast comes at the tenth.
     */
    private void showSyncError(Context context) {
        syncFailCount++;
        if ((syncFailCount % 5 == 0))
            ToastUtils.showMessage(context, context.getString(R.string.practice_we_have_been_unable_to_sync));
    }

    /**
     * Both constructors call this to start with an empty pending map, the default current question
     * and no failures. submitted keeps its Java default of false.
     */
    private void initDefaults() {
        responses = new HashMap<>();
        currentQuestion = "s~1~q~3";
        syncFailCount = 0;
    }

    /**
     * A reply without data calls neither onSuccess nor onError, so the callback hears nothing.
     */
    private static void deliverSavedQuestions(ResponseCallback<List<String>> callback, SavedQuestionsListResponse data) {
        if (data.getData() != null)
            callback.onSuccess(data.getData().getQids());
    }

    /**
     * Passes the code from getErrorCode and the message from handleError to the callback. It then
     * posts a retry-state event and an answers reply carrying that message, even though this path
     * fetches saved question ids.
     */
    private void onSaveAnswersError(Context context, String url, ResponseCallback<List<String>> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventShowRetryState(true));
        EventBus.getDefault().post(new EventGsonTestAnswersResponse(errMessage));
    }

    /**
     * Each answer is stripped before the map is delivered, and the reply is posted on the EventBus
     * whether it succeeded or not.
     */
    private void onSaveAnswersResponse(ResponseCallback<HashMap<String, TestAnswer>> callback, EventGsonTestAnswersResponse data) {
        if (data.success) {
            for (TestAnswer a : data.data.values())
                a.stripAll();
            // The test id is set on the reply only on success, so a failed reply is posted without
            // it.
            data.setId(this.testId);
            callback.onSuccess(data.data);
        } else
            callback.onError(0, data.message);

        EventBus.getDefault().post(data);
    }

    /**
     * Same steps as the saved-questions error path: it posts an EventShowRetryState and an answers
     * reply holding the error message.
     */
    private void onAnswersError(Context context, String url, ResponseCallback<HashMap<String, TestAnswer>> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventShowRetryState(true));
        EventBus.getDefault().post(new EventGsonTestAnswersResponse(errMessage));
    }

    /**
     * A failed reply is reported with its id as the message when the id is non-empty, and with its
     * message otherwise. The reply object is posted on the EventBus in every case.
     */
    private void onAnswersResponse(ResponseCallback<EventGsonTestAnswersResponse> callback, EventGsonTestAnswersResponse data) {
        if (data.success) {
            for (TestAnswer a : data.data.values())
                a.stripAll();
            data.setId(this.testId);
            callback.onSuccess(data);
        } else if (!TextUtils.isEmpty(data.getId())) {
            callback.onError(0, data.getId());
        }else {
            callback.onError(0, data.message);
        }
        EventBus.getDefault().post(data);
    }

    /**
     * Unlike onAnswersError, this path posts no EventShowRetryState.
     */
    private void onAnswersRetryError(Context context, String url, ResponseCallback<EventGsonTestAnswersResponse> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventGsonTestAnswersResponse(errMessage));
    }

    /**
     * TAG receives the base path from fetchTestDetails and is only logged. url is the full URL
     * with query parameters and appears in the empty-test log.
     */
    private void onTestQuestionsResponse(Context context, String url, ResponseCallback<TestToTake> callback, String TAG, EventGsonTestResponse data) {
        // A null body is replaced by a reply built from the empty-data message. It is also
        // recorded in Crashlytics with the test id as a custom key, so the callback and the
        // EventBus still get an object.
        if (data == null) {
            String emptyResponse = context.getString(R.string.empty_data_from_server);
            data = new EventGsonTestResponse(emptyResponse);
            FirebaseCrashlytics.getInstance().setCustomKey("testId", testId);
            FirebaseCrashlytics.getInstance().recordException(new Exception(emptyResponse));
        } else if (data.data != null && data.data.sections != null) {
            for (Section section : data.data.sections) {
                if(section != null && section.questions != null) {
                    // Positions are 1-based and restart in each section: a section with three
                    // questions gets 1, 2, 3, and the next section starts again at 1. Null
                    // sections and sections without questions are skipped.
                    int i = 0;
                    for (TestQuestion tq : section.questions) {
                        i++;
                        tq.position = i;
                        tq.stripAll();
                    }
                }
            }
        } else {
            // Reached when the body is present but has no data or no sections. The case is only
            // logged, and the reply is still delivered below.
            ErrorLogger.log("Empty test for url " + url);
        }

        // A failed reply reaches onError with code 0 and an empty message. The reply's own message
        // goes only to the posted event.
        if (callback != null)
            if (data.success)
                callback.onSuccess(data.data);
            else
                callback.onError(0, "");
        // The id is set on success and on failure alike, before the reply is posted.
        data.setId(this.testId);
        Log.e("getTestQuestions", TAG);
        EventBus.getDefault().post(data);
    }

    /**
     * Posts a retry-state event and a test reply carrying the message from handleError. Unlike the
     * reply path, this path does not check callback for null.
     */
    private void onTestQuestionsError(Context context, String url, ResponseCallback<TestToTake> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventShowRetryState(true));
        EventBus.getDefault().post(new EventGsonTestResponse(errMessage));
    }

    /**
     * Same steps as onTestQuestionsResponse, except that the callback gets the whole reply and the
     * id is set only when success is true.
     */
    private void onTestResponseData(Context context, String url, ResponseCallback<EventGsonTestResponse> callback, EventGsonTestResponse data) {
        if (data == null) {
            String emptyResponse = context.getString(R.string.empty_data_from_server);
            data = new EventGsonTestResponse(emptyResponse);
            FirebaseCrashlytics.getInstance().setCustomKey("testId", testId);
            FirebaseCrashlytics.getInstance().recordException(new Exception(emptyResponse));
        } else if (data.data == null || data.data.sections == null) {
            ErrorLogger.log("Empty test for url " + url);
        } else
            for (Section section : data.data.sections) {
                if (section == null || section.questions == null) continue;
                int i = 0;
                for (TestQuestion testQuestion : section.questions) {
                    i++;
                    testQuestion.position = i;
                    testQuestion.stripAll();
                }
            }
        if (callback != null)
            if (data.success) {
                data.setId(this.testId);
                callback.onSuccess(data);
            } else
                callback.onError(0, "");
        EventBus.getDefault().post(data);
    }

    /**
     * Posts no EventShowRetryState, unlike onTestQuestionsError.
     */
    private void onTestResponseError(Context context, String url, ResponseCallback<EventGsonTestResponse> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventGsonTestResponse(errMessage));
    }

    /**
     * Only a successful reply gets the test id, set after the callback has received the data map.
     * A failed reply is posted without the id.
     */
    private void onTestResponsesResponse(ResponseCallback<HashMap<String, TestResponse>> callback, String TAG, EventGsonTestResponsesResponse data) {
        if (data.success) {
            callback.onSuccess(data.data);
            data.setId(this.testId);
        } else
            callback.onError(0, data.message);
        Log.e("getTestResponses", TAG);
        EventBus.getDefault().post(data);
    }

    /**
     * Posts a retry-state event and a responses reply carrying the error message.
     */
    private void onTestResponsesError(Context context, String url, ResponseCallback<HashMap<String, TestResponse>> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventShowRetryState(true));
        EventBus.getDefault().post(new EventGsonTestResponsesResponse(errMessage));
    }

    /**
     * Delivers the whole reply to the callback. The id is set only on success.
     */
    private void onResponsesData(ResponseCallback<EventGsonTestResponsesResponse> callback, EventGsonTestResponsesResponse data) {
        if (data.success) {
            data.setId(this.testId);
            callback.onSuccess(data);
        } else
            callback.onError(0, data.message);

        EventBus.getDefault().post(data);
    }

    private void onResponsesFetchError(Context context, String url, ResponseCallback<EventGsonTestResponsesResponse> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventGsonTestResponsesResponse(errMessage));
    }

    /**
     * setId runs before the success check, so both successful and failed state replies are posted
     * with the test id.
     */
    private void onTestStateResponse(ResponseCallback<TestState> callback, String TAG, EventGsonTestStateResponse data) {
        data.setId(this.testId);
        if (data.success)
            callback.onSuccess(data.data);
        else
            callback.onError(0, data.message);
        Log.e("getTestStateEvent", TAG);
        EventBus.getDefault().post(data);
    }

    /**
     * No retry-state event is posted when a state fetch fails.
     */
    private void onTestStateError(Context context, String url, ResponseCallback<TestState> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventGsonTestStateResponse(errMessage));
    }

    /**
     * Same steps as onTestStateResponse, but the callback receives the whole reply instead of its
     * data.
     */
    private void onTestStateData(ResponseCallback<EventGsonTestStateResponse> callback, EventGsonTestStateResponse data) {
        data.setId(this.testId);
        if (data.success)
            callback.onSuccess(data);
        else
            callback.onError(0, data.message);

        EventBus.getDefault().post(data);
    }

    private void onTestStateFetchError(Context context, String url, ResponseCallback<EventGsonTestStateResponse> callback, VolleyError error) {
        String errMessage = handleError(context, url, error, true, false);
        callback.onError(getErrorCode(error), errMessage);
        EventBus.getDefault().post(new EventGsonTestStateResponse(errMessage));
    }

    private static void onModuleUpdate(ModuleUpdate data) {
        // The update is not used
    }

    /**
     * Reports the error through handleError, using the path without query parameters. Nothing is
     * passed on to a caller.
     */
    private void logModuleError(Context context, String url, VolleyError error) {
        handleError(context, url, error, true, false);
        if (error instanceof NoConnectionError) {
        }
    }

    /**
     * Ends loading first, then maps the reply's success flag onto TEST_RESUME_SUCCESS or
     * TEST_RESUME_ERROR.
     */
    private static void onResumeResponse(LoadingInterface loadingListener, EventTestSyncResponse data) {
        loadingListener.endLoading();
        if (data.success) {

        Log.i("postResumeTest: ","called");
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.TEST_RESUME_SUCCESS));

        } else
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.TEST_RESUME_ERROR));

    }

    /**
     * A network failure posts the same TEST_RESUME_ERROR event as a failed reply.
     */
    private static void onResumeError(LoadingInterface loadingListener, VolleyError error) {
        loadingListener.endLoading();
        EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.TEST_RESUME_ERROR));
    }

    /**
     * A successful submit sets submitted and clears the pending map before TestSubmitted is
     * posted, so any sync started after this point returns early. A reply with success false
     * leaves both untouched, so the answers stay pending for another submit.
     */
    private void onSubmitResponse(LoadingInterface loadingListener, int activityAddress, EventTestSyncResponse data) {
        loadingListener.endLoading();
        if (data.success) {
            submitted = true;
            responses.clear();
            TestSubmitted testSubmitted = new TestSubmitted();
            testSubmitted.setActivityAddress(activityAddress);
            EventBus.getDefault().post(testSubmitted);

        } else {
            EventBus.getDefault().post(new EventSuccess(EventSuccess.TYPE.CANNOT_SUBMIT_TEST));
        }
    }

    /**
     * Records the answer, then syncs a copy of the whole pending map with pauseTest true, so
     * TestPause is posted once the server confirms the sync. A null testResponse is logged to
     * Crashlytics but still stored under questionId. The indexes are 0-based and are passed on
     * plus one: section 0 and question 4 are encoded as 1 and 5.
     */
    public void pauseTest(Context context, int currentSection, int currQuestionIndex, String questionId, TestResponse testResponse, LoadingInterface listener, int activityAddress, String lessonId) {

        if (testResponse == null)
            FirebaseCrashlytics.getInstance().recordException(new Throwable("pauseTest called with null test response"));

        if (submitted) // Do not sync if test is already submitted
            return;
        responses.put(questionId, testResponse);
        currentQuestion = Test.encodeCurrentQuestion(currentSection + 1, currQuestionIndex + 1);
        // The copy becomes the snapshot that onSyncResponse later removes from the pending map.
        syncResponses(context, new HashMap<>(responses), true, listener, activityAddress, lessonId);
    }

    /**
     * Posts status incomplete with the module id to the class path of the current user. The reply
     * goes to onModuleUpdate and errors go to logModuleError, and both the request tag and the
     * error url are the path without query parameters.
     */
    public void fetchIncompleteModule(Context context, String module_id, String course_id) {
        String url = "/class/" + course_id + "/student/" + UserPrefs.getUserId();

        HashMap<String, String> params = new HashMap<>();
        params.put("status", "incomplete");
        params.put("moduleId", module_id);
        String newUrl = buildUrl(url, params);
        Request postRequest = new GsonGetRequest<>(Request.Method.POST, newUrl, ModuleUpdate.class,
                data -> onModuleUpdate(data),
                error -> logModuleError(context, url, error));
        postRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(postRequest, url);
    }

    /**
     * Sends task resume with an empty current question and no responses, so nothing pending is
     * sent or removed. It does not check submitted, and its result is reported only through
     * EventSuccess events.
     */
    public void resumeTest(String lessonId, LoadingInterface loadingListener) {

        EventTestResponseSyncRequest syncRequest = new EventTestResponseSyncRequest();
        syncRequest.currentQuestion = "";
        syncRequest.responses = new HashMap<>();
        syncRequest.task = "resume";
        Log.d(tag, "sending Question: " + syncRequest.toString());
        String url = getTestPath();
        // The time suffix gives each resume request its own tag, as in syncResponses.
        String requestTag = url + System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        // lesson id needs to be added.
        if (!TextUtils.isEmpty(lessonId)) {
            params.put("lessonId", lessonId);
        }
        if (parentId != null || parentType != null){
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }
        url = buildUrl(url, params);
        loadingListener.startLoading("");
        GsonRequest<EventTestSyncResponse> postRequest = new GsonRequest<>(Request.Method.POST, url,
                EventTestSyncResponse.class, JsonParser.INSTANCE.getGson().toJson(syncRequest),
                response -> onResumeResponse(loadingListener, response), error -> onResumeError(loadingListener, error));
        postRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(postRequest, requestTag);
    }

    /**
     * Adds the selected answer to the pending map and sends the whole map with task submit. Unlike
     * the other requests, it uses the parentType, parentId and lessonId passed in, not the fields.
     */
    public void submitTest(Context context, LoadingInterface loadingListener, String questionId, TestResponse
            selectedResponse, int activityAddress, String source, int appTimer, int lastRemT, boolean isTestStateActive, String language, String parentType, String parentId, String lessonId) {
        if (submitted) // Do not submit if test is already submitted
            return;
        String basePath = getTestPath();
        EventTestResponseSyncRequest syncRequest = new EventTestResponseSyncRequest();
        syncRequest.currentQuestion = currentQuestion;
        responses.put(questionId, selectedResponse);
        // The live map is set here, not a copy. Gson serializes it when the request is built
        // below, so later changes do not alter this body.
        syncRequest.responses = responses;
        syncRequest.task = "submit";

        HashMap<String, String> params = new HashMap<>();
        // The timing and language parameters are sent only with a non-empty source. Example:
        // appTimer 30, lastRemT 12 and an inactive state send app_timer=30, last_remT=12 and
        // test_state_is_active=false.
        if (!TextUtils.isEmpty(source)) {
            params.put("submit_source", source);
            params.put("app_timer", String.valueOf(appTimer));
            params.put("last_remT", String.valueOf(lastRemT));
            params.put("test_state_is_active", String.valueOf(isTestStateActive));
            params.put("testLang", language);
        }

        // All three values must be non-empty; otherwise none of them is sent.
        if (!TextUtils.isEmpty(lessonId) && !TextUtils.isEmpty(parentId) && !TextUtils.isEmpty(parentType)){
            params.put("lessonId", lessonId);
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }
        String updatedUrl = buildUrl(basePath, params);
        loadingListener.startLoading(context.getString(R.string.submitting));
        Request jsonObjRequest = new GsonRequest<>(Request.Method.POST, updatedUrl, EventTestSyncResponse.class,
                JsonParser.INSTANCE.getGson().toJson(syncRequest), response -> onSubmitResponse(loadingListener, activityAddress, response), error -> onSubmitFailed(loadingListener, context, basePath, error));
        jsonObjRequest.setRetryPolicy(retryPolicy);
        // Tagged by the base path rather than a timestamp, and the error handler also reports that
        // path.
        VolleyModule.INSTANCE.addRetryingRequest(jsonObjRequest, basePath);
    }

    /**
     * Records an answer and syncs it in the background. The steps match pauseTest, but pauseTest
     * is false and the loading listener's methods do nothing, so no progress is shown and no
     * TestPause is posted.
     */
    public void addResponseToSyncList(Context context, int currentSection, int currQuestionIndex, String questionId, TestResponse testResponse, int activityAddress, String lessonId) {
        if (testResponse == null)
            FirebaseCrashlytics.getInstance().recordException(new Throwable("addResponseToSyncList called with null TestResponse"));

        if (submitted) // Do not sync if test is already submitted
            return;
        responses.put(questionId, testResponse);
        currentQuestion = Test.encodeCurrentQuestion(currentSection + 1, currQuestionIndex + 1);
        syncResponses(context, new HashMap<>(responses), false, new LoadingInterface() {
            @Override
            public void startLoading(String message) {

            }

            @Override
            public void show() {

            }

            @Override
            public void setMessage(String message) {

            }

            @Override
            public void endLoading() {

            }
        }, activityAddress, lessonId);
    }

    /**
     * Clears the request cache and fetches the ids of the saved questions of this test.
     */
    public void fetchSavedQuestions(Context context, String lessonId, ResponseCallback<List<String>> callback) {
        // The saved ids come from a separate path keyed by the test id, not from getTestPath.
        String endpoint = "/saved-question/test/" + testId;
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(lessonId)) {
            params.put("lessonId", lessonId);
        }
        if (parentId != null || parentType != null){
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }
        String url = buildUrl(endpoint, params);

        // Uses the shared request queue only to reach the disk cache, and the request itself
        // goes through VolleyModule.
        VolleyModule.INSTANCE.getRequestQueue().getCache().clear();
        Request request = new GsonGetRequest<>(Request.Method.GET, url, SavedQuestionsListResponse.class,
                data -> deliverSavedQuestions(callback, data),
                error -> onSaveAnswersError(context, endpoint, callback, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, endpoint);
    }

    /**
     * Fetches the answers in the given language and sends the name as it stands, while
     * fetchTestState converts it with languageCode. It clears the request queue's cache first, so
     * no stored reply is used.
     */
    public void fetchAnswersForLanguage(Context context, String currentLanguage, String lessonId, ResponseCallback<HashMap<String, TestAnswer>> callback) {
        String testAnswersUrl = getTestPath() + "/answers";
        HashMap<String, String> params = new HashMap<>();
        params.put("testLang", currentLanguage);
        if (!TextUtils.isEmpty(lessonId)) {
            params.put("lessonId", lessonId);
        }
        if (parentId != null || parentType != null){
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }
        String newUrl = buildUrl(testAnswersUrl, params);

        VolleyModule.INSTANCE.getRequestQueue().getCache().clear();
        Request jsonObjRequest = new GsonGetRequest<>(Request.Method.GET, newUrl, EventGsonTestAnswersResponse.class,
                (EventGsonTestAnswersResponse data) -> onSaveAnswersResponse(callback, data),
                error -> onAnswersError(context, testAnswersUrl, callback, error));
        jsonObjRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(jsonObjRequest, testAnswersUrl);
    }

    /**
     * Fetches the answers without language, lesson or parent parameters and without clearing the
     * cache. The callback receives the whole reply.
     */
    public void fetchTestAnswers(Context context, ResponseCallback<EventGsonTestAnswersResponse> callback) {
        String endpoint = getTestPath() + "/answers";
        String url = buildUrl(endpoint);
        Request answersRequest = new GsonGetRequest<>(Request.Method.GET, url, EventGsonTestAnswersResponse.class,
                data -> onAnswersResponse(callback, data),
                error -> onAnswersRetryError(context, endpoint, callback, error));
        answersRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(answersRequest, endpoint);
    }

    /**
     * Wraps fetchTestDetails and ends the optional loading listener on success and on error. The
     * result itself is only received through the reply object posted on the EventBus.
     */
    public void fetchTest(Context context, String currentLanguage, String lessonId, LoadingInterface listener) {
        if (listener != null)
            listener.startLoading(context.getString(R.string.loading));
        fetchTestDetails(context, currentLanguage, lessonId, new ResponseCallback<TestToTake>() {
            @Override
            public void onSuccess(TestToTake result) {
                if (listener != null)
                    listener.endLoading();
            }

            @Override
            public void onError(int errorCode, String errMessage) {
                if (listener != null)
                    listener.endLoading();
            }
        });
    }

    /**
     * The callback gets the TestToTake from the reply, and the full reply is also posted on the
     * EventBus. The reply handler gets the URL with the query string for logging, while the error
     * handler and the request tag use the base path.
     */
    public void fetchTestDetails(Context context, String currentLanguage, String lessonId, ResponseCallback<TestToTake> callback) {
        String url = getTestPath();
        HashMap<String, String> params = new HashMap<>();
        params.put("testLang", currentLanguage);
        if (!TextUtils.isEmpty(lessonId)) {
            params.put("lessonId", lessonId);
        }
        if (parentId != null || parentType != null){
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }
        String newUrl = buildUrl(url, params);
        Request jsonObjRequest = new GsonGetRequest<>(Request.Method.GET, newUrl, EventGsonTestResponse.class,
                data -> onTestQuestionsResponse(context, newUrl, callback, url, data),
                error -> onTestQuestionsError(context, url, callback, error));
        jsonObjRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(jsonObjRequest, url);
    }

    /**
     * Fetches the test itself from the base path with no query parameters and passes the whole
     * reply to the callback.
     */
    public void fetchTestResponsesWithLoading(Context context, ResponseCallback<EventGsonTestResponse> callback) {
        String endpoint = getTestPath();
        String url = buildUrl(endpoint);
        Request testRequest = new GsonGetRequest<>(Request.Method.GET, url, EventGsonTestResponse.class,
                data -> onTestResponseData(context, url, callback, data),
                error -> onTestResponseError(context, endpoint, callback, error));
        testRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(testRequest, endpoint);
    }

    /**
     * Starts the optional loading listener, fetches the stored responses, and ends loading on
     * success or error. The results reach other code only through the EventBus post.
     */
    public void fetchTestResponses(Context context, String lessonId, LoadingInterface listener) {
        if (listener != null)
            listener.startLoading(context.getString(R.string.loading));
        fetchSyncedResponses(context, lessonId, new ResponseCallback<HashMap<String, TestResponse>>() {
            @Override
            public void onSuccess(HashMap<String, TestResponse> result) {
                if (listener != null)
                    listener.endLoading();
            }

            @Override
            public void onError(int errorCode, String errMessage) {
                if (listener != null)
                    listener.endLoading();
            }
        });
    }

    /**
     * Reads the answers the server has stored for this test, with lesson and parent parameters.
     * They go to the callback and do not enter the pending map.
     */
    public void fetchSyncedResponses(Context context, String lessonId, ResponseCallback<HashMap<String, TestResponse>> callback) {
        String endpoint = getTestPath() + "/responses";
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(lessonId)) {
            params.put("lessonId", lessonId);
        }
        if (parentId != null || parentType != null){
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }
        String newUrl = buildUrl(endpoint, params);
        Request jsonObjRequest = new GsonGetRequest<>(Request.Method.GET, newUrl, EventGsonTestResponsesResponse.class,
                data -> onTestResponsesResponse(callback, endpoint, data),
                error -> onTestResponsesError(context, endpoint, callback, error));
        jsonObjRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(jsonObjRequest, endpoint);
    }

    /**
     * Clears the cache, then fetches the stored responses with no query parameters and passes the
     * whole reply to the callback.
     */
    public void fetchTestResponsesOnly(Context context, ResponseCallback<EventGsonTestResponsesResponse> callback) {
        String endpoint = getTestPath() + "/responses";
        String url = buildUrl(endpoint);
        VolleyModule.INSTANCE.getRequestQueue().getCache().clear();
        Request jsonObjRequest = new GsonGetRequest<>(Request.Method.GET, url, EventGsonTestResponsesResponse.class,
                data -> onResponsesData(callback, data),
                error -> onResponsesFetchError(context, endpoint, callback, error));
        jsonObjRequest.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(jsonObjRequest, endpoint);
    }

    /**
     * Requires a non-null loadingListener, unlike fetchTest and fetchTestResponses, which check
     * for null.
     */
    public void fetchTestStateWithLoading(Context context, String currentLanguage, String lessonId, LoadingInterface loadingListener) {
        loadingListener.startLoading("");
        fetchTestState(context, currentLanguage, lessonId, new ResponseCallback<TestState>() {
            @Override
            public void onSuccess(TestState result) {
                loadingListener.endLoading();
            }

            @Override
            public void onError(int errorCode, String errMessage) {
                loadingListener.endLoading();
            }
        });
    }

    /**
     * languageCode turns the language name into a code, and client=android is always sent. A null
     * currentLanguage throws a NullPointerException from the string switch.
     */
    public void fetchTestState(Context context, String currentLanguage, String lessonId, ResponseCallback<TestState> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client","android");
        params.put("testLang", languageCode(currentLanguage));
        if (!TextUtils.isEmpty(lessonId)) {
            params.put("lessonId", lessonId);
        }
        if (parentId != null || parentType != null){
            params.put("parentId", parentId);
            params.put("parentType", parentType);
        }

        String finalEndPoint = getTestPath()+"/state";
        String newUrl = buildUrl(finalEndPoint, params);
        Request request = new GsonGetRequest<>(Request.Method.GET, newUrl, EventGsonTestStateResponse.class,
                data -> onTestStateResponse(callback, finalEndPoint, data),
                error -> onTestStateError(context, finalEndPoint, callback, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, finalEndPoint);
    }

    /**
     * Sends only client=android, with no language, lesson or parent parameters.
     */
    public void fetchTestStateOnly(Context context, ResponseCallback<EventGsonTestStateResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client","android");
        String endpoint = getTestPath() + "/state";
        String newUrl = buildUrl(endpoint, params);
        Request request = new GsonGetRequest<>(Request.Method.GET, newUrl, EventGsonTestStateResponse.class,
                data -> onTestStateData(callback, data),
                error -> onTestStateFetchError(context, endpoint, callback, error));
        request.setRetryPolicy(retryPolicy);
        VolleyModule.INSTANCE.addRetryingRequest(request, endpoint);
    }
    /**
     * Maps a language name to the code that fetchTestState sends as testLang. Matching is exact
     * and case-sensitive: Tamil gives ta, while tamil, English or any other unlisted name gives
     * en. A null name throws a NullPointerException.
     */
    public String languageCode(String language) {
        switch (language) {
            case "Hindi":
                return "hn";
            case "Sanskrit":
                return "sa";
            case "Tamil":
                return "ta";
            case "Kannada":
                return "kn";
            case "Telugu":
                return "te";
            case "Malayalam":
                return "ml";
            case "Gujarati":
                return "gu";
            case "Marathi":
                return "mr";
            case "Urdu":
                return "ur";
            case "Bengali":
                return "bn";
            case "Punjabi":
                return "pa";
            case "Assamese":
                return "as";
            case "Nepali":
                return "ne";
            case "Oria":
                return "or";
            case "Maithili":
                return "mai";
            case "Dogri":
                return "doi";
            case "Manipuri":
                return "mni";
            case "Konkani":
                return "kok";
            case "Kashmiri":
                return "ks";
            case "Santhali":
                return "sat";
            case "Sindhi":
                return "sd";
            case "Bodo":
                return "brx";
            default:
                return "en";
        }
    }
}

/*
 * Contract for a holder of the test-series catalogue, the user's tests, saved tests and purchases,
 * and a ready flag. fetchTests takes one ResponseCallback for each reply about a test: its
 * question responses, the test itself, its answers and its state.
 */
package app.testseries;

import com.testbook.tbapp.models.events.EventGsonTestAnswersResponse;
import com.testbook.tbapp.models.events.EventGsonTestResponse;
import com.testbook.tbapp.models.events.EventGsonTestResponsesResponse;
import com.testbook.tbapp.models.events.EventGsonTestStateResponse;
import com.testbook.tbapp.models.misc.MyTests;
import com.testbook.tbapp.models.misc.ProductBundle;
import com.testbook.tbapp.models.misc.Test;
import com.testbook.tbapp.models.misc.TestSpecificExam;
import com.testbook.tbapp.models.vault.SavedTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.network.ResponseCallback;
import testdata.TestSeriesData;

public interface TestSeriesProvider {

    ArrayList<String> getSavedTestIds();

    boolean isDownloaded(SavedTest downloads);

    boolean isReady();

    HashMap<String, TestSpecificExam> getSpecificExams();

    MyTests getMyTests();

    void fetchTests(ResponseCallback<EventGsonTestResponsesResponse> questionsCallback, ResponseCallback<EventGsonTestResponse> testCallback,
                    ResponseCallback<EventGsonTestAnswersResponse> answersCallback, ResponseCallback<EventGsonTestStateResponse> stateCallback, Test test);

    String getUserKey();

    boolean isTestIdValid(String testID);

    String getCurrentUserKey();

    boolean isConnected();

    boolean isTestPurchased(Test test);

    /**
     * A LinkedHashMap keeps the bundle groups in insertion order, unlike the HashMaps the other
     * methods return.
     */
    LinkedHashMap<String, ArrayList<ProductBundle>> getProductBundles();

    boolean loadTestSeries();

    HashMap<String, ArrayList<Test>> collectTests();

    void registerTests(Test test, String[] sources);

    void setReady(boolean status);

    boolean hasValidSubscription();

    TestSeriesData getTestSeriesData();

    void reset();
}

/*
 * Holds a student's test series state for TestSeriesProvider callers. It keeps the raw Tests and
 * MyTests handed in by setTestSeries, the TestSeriesData that loadTestSeries builds from them, and
 * per-exam test lists derived from that data. setTestSeries must run first: loadTestSeries returns
 * false until tests, myTests and rawData are all set. The exam and bundle getters return empty
 * collections until loadTestSeries has built seriesData. Context is held weakly, so methods that
 * use it depend on the caller's context still being alive. reset clears all loaded data and
 * replaces the caches.
 */
package app.testseries;

import android.content.Context;
import android.text.TextUtils;

import com.testbook.tbapp.models.events.EventGsonTestAnswersResponse;
import com.testbook.tbapp.models.events.EventGsonTestResponse;
import com.testbook.tbapp.models.events.EventGsonTestResponsesResponse;
import com.testbook.tbapp.models.events.EventGsonTestStateResponse;
import com.testbook.tbapp.models.misc.MyTests;
import com.testbook.tbapp.models.misc.ProductBundle;
import com.testbook.tbapp.models.misc.Test;
import com.testbook.tbapp.models.misc.TestSpecificExam;
import com.testbook.tbapp.models.misc.Tests;
import com.testbook.tbapp.models.passes.TBPass;
import com.testbook.tbapp.models.vault.SavedTest;
import com.testbook.tbapp.network.NetworkUtils;
import com.testbook.tbapp.payment.BasePaymentActivity;

import app.network.ResponseCallback;
import app.network.ReferralApi;
import app.network.TestAnswerCache;
import app.network.TestApi;
import app.network.TestCache;
import app.network.TestStateCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import storage.TestUtils;
import app.prefs.UserPrefs;

import testdata.TestSeriesData;

public class TestSeriesManager implements TestSeriesProvider {

    private Tests tests;
    private MyTests myTests;
    private TestSeriesData seriesData;
    private Date examDate;
    private boolean ready;
    private ArrayList<String> testIds;
    private ArrayList<String> downloadedIds;
    private ArrayList<String> pendingIds;
    private ArrayList<Object> rawData;
    HashMap<String, String> cacheMap;
    private TBPass pass;
    private boolean dataLoaded;

    /**
     * Per-instance caches that reset replaces with new empty ones.
     */
    private TestCache testCache = new TestCache();

    private TestStateCache testStateCache = new TestStateCache();
    private TestAnswerCache testAnswerCache = new TestAnswerCache();
    private TestCache extraTestCache = new TestCache();

    private ReferralApi referralApi;

    /**
     * Weak so the manager does not keep the context alive. contextRef.get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;
    private String cacheKey;
    /**
     * When non-empty, getUserKey returns this key instead of the default user key.
     */
    private String userKeyOverride;
    /**
     * Replaced on each fetchTests call, so it refers to the most recently requested test.
     */
    private TestApi currentTestRequest;

    public TestSeriesManager(Context context, String providedKey){
        extraTestCache = new TestCache();
        referralApi = new ReferralApi();
        contextRef = new WeakReference<>(context);
        // Captured from the current user id and refreshed on reset.
        cacheKey = UserPrefs.getUserId();
        userKeyOverride = providedKey;
    }

    /**
     * Hands in what loadTestSeries builds from, and marks the data loaded.
     */
    public void setTestSeries(Tests tests, MyTests myTests, ArrayList<Object> rawData) {
        this.tests = tests;
        this.myTests = myTests;
        this.rawData = rawData;
        this.dataLoaded = true;
    }

    @Override
    public ArrayList<String> getSavedTestIds() {
        return TestUtils.getSavedTestIds();
    }

    @Override
    public boolean isDownloaded(SavedTest downloads) {
        return TestUtils.isDownloaded(downloads);
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    @Override
    public HashMap<String, TestSpecificExam> getSpecificExams() {
        if (seriesData == null) return new HashMap<>();
        if (seriesData.getSpecificExams() == null) return new HashMap<>();
        return seriesData.getSpecificExams();
    }

    @Override
    public MyTests getMyTests() {
        return myTests;
    }

    @Override
    public void fetchTests(ResponseCallback<EventGsonTestResponsesResponse> questionsCallback, ResponseCallback<EventGsonTestResponse> testCallback,
                          ResponseCallback<EventGsonTestAnswersResponse> answersCallback, ResponseCallback<EventGsonTestStateResponse> stateCallback, Test test) {
        // Four fetches for one test id are issued back-to-back from one TestApi without waiting on
        // each other. Each reports to its own callback, in whatever order the responses arrive.
        currentTestRequest = new TestApi(test.id);
        currentTestRequest.fetchTestResponsesOnly(contextRef.get(),questionsCallback);
        currentTestRequest.fetchTestResponsesWithLoading(contextRef.get(),testCallback);
        currentTestRequest.fetchTestAnswers(contextRef.get(),answersCallback);
        currentTestRequest.fetchTestStateOnly(contextRef.get(),stateCallback);
    }

    @Override
    public String getUserKey() {
        // A null or empty override falls back to the key stored for the current user id.
        return TextUtils.isEmpty(userKeyOverride)? getDefaultUserKey() : userKeyOverride;
    }

    @Override
    public boolean isTestIdValid(String testID){
        return TestUtils.isValidTestId(testID);
    }

    @Override
    public String getCurrentUserKey() {
        return UserPrefs.getUserId();
    }

    @Override
    public boolean isConnected() {
        return NetworkUtils.isConnected(contextRef.get());
    }

    @Override
    public boolean isTestPurchased(Test test) {
        return TestUtils.isPurchased(test.id);
    }

    @Override
    public LinkedHashMap<String, ArrayList<ProductBundle>> getProductBundles() {
        if (seriesData != null){
            if (seriesData.getProductBundles() == null) return new LinkedHashMap<>();
            return seriesData.getProductBundles();
        }else{
            return new LinkedHashMap<>();
        }

    }

    @Override
    public boolean loadTestSeries() {
        // All four conditions must hold; any missing input makes this return false without
        // touching seriesData.
        if (tests != null && myTests != null && rawData != null && dataLoaded) {
            seriesData = new TestSeriesData(contextRef.get(), tests, myTests);
            // current_time is treated as seconds. For example, 1700 becomes 1,700,000 ms, and the
            // long multiplier keeps large values from overflowing int arithmetic.
            examDate = new Date(tests.current_time * 1000L);
            seriesData.process(true, examDate);
            return true;
        }else return false;
    }

    @Override
    public HashMap<String, ArrayList<Test>> collectTests() {
        HashMap<String, ArrayList<Test>> testsMap = new HashMap<>();
        for(Map.Entry<String,TestSpecificExam> currentExam : getSpecificExams().entrySet()){
            ArrayList<Test> examTests = collectTestsForKey(currentExam.getKey());
            testsMap.put(currentExam.getKey(),examTests);
        }
        return testsMap;
    }

    /**
     * Requires the context given at construction to still be alive and to be a
     * BasePaymentActivity.
     */
    @Override
    public void registerTests(Test test, String[] sources) {
        ((BasePaymentActivity)contextRef.get()).registerTests(test,sources);
    }

    @Override
    public void setReady(boolean status) {
        ready = status;
    }

    @Override
    public boolean hasValidSubscription() {
        // A pass counts only if one is stored and it reports itself under validity.
        return UserPrefs.getPass() != null && UserPrefs.getPass().isUnderValidity();
    }

    @Override
    public TestSeriesData getTestSeriesData() {
        return seriesData;
    }

    @Override
    public void reset() {
        seriesData = null;
        tests = null;
        myTests = null;
        ready = false;
        testIds = null;
        downloadedIds = null;
        pendingIds = null;
        cacheMap = null;
        rawData = null;
        pass = null;
        dataLoaded = false;
        testCache = new TestCache();
        testStateCache = new TestStateCache();
        testAnswerCache = new TestAnswerCache();
        extraTestCache = new TestCache();
        cacheKey = UserPrefs.getUserId();
    }

    /**
     * Items of type "test" are added directly. Any other item is treated as a nested bundle id and
     * replaced by that bundle's items, flattened one level. For example, items [T1, B2] where B2
     * holds [T3, T4] give [T1, T3, T4]. A non-test item needs seriesData to be loaded.
     */
    public ArrayList<Test> getProductTests(ProductBundle productBundle){
        ArrayList<Test> tests = new ArrayList<>();
        if (productBundle.items == null) return tests;
        for(Test currentTest : productBundle.items){
            if (currentTest.type.equals("test")){
                tests.add(currentTest);
            }else{
                ProductBundle bundle = seriesData.getBundlesById().get(currentTest.id);
                if (bundle != null){
                    if ( bundle.items != null && bundle.items.length > 0)
                    tests.addAll(Arrays.asList(bundle.items));
                }
            }
        }
        return  tests;
    }

    /**
     * Direct exam tests come first, then tests from each product bundle. Duplicates are not
     * removed, and null bundles are skipped.
     */
    private ArrayList<Test> collectTestsForKey(String key){
        ArrayList<Test> collection = new ArrayList<>();

        ArrayList<ProductBundle> productBundles = getBundleTests(key);
        ArrayList<Test> tests =  getExamTests(key);
        if (tests != null) collection.addAll(tests);
        if (productBundles == null) return collection;

        for(ProductBundle productBundle : productBundles){
            if (productBundle == null) continue;
            ArrayList<Test> productTests = getProductTests(productBundle);
            if (productTests != null) collection.addAll(productTests);
        }
        return collection;
    }


    public String getDefaultUserKey(){
        return UserPrefs.getUserKey(UserPrefs.getUserId());
    }


    public ArrayList<ProductBundle> getBundleTests(String key){
        if(seriesData!=null && seriesData.getProductBundles()!=null){
            // A key with no bundles yields a new empty list, not null.
            return seriesData.getProductBundles().get(key)==null? new ArrayList<>() : seriesData.getProductBundles().get(key);

        }
        else
            return new ArrayList<>();
    }

    public ArrayList<Test> getExamTests(String key){
        ArrayList<Test> tests = new ArrayList<>();
        if(seriesData != null && seriesData.getExamTests()!=null){
            // Unlike getBundleTests, this returns null when seriesData has exam tests but none
            // under this key. collectTestsForKey checks for that.
            tests = seriesData.getExamTests().get(key);
        }
        return tests;
    }

}

/*
 * Builds lookup maps from the series in a Tests model. process walks each exam once: it files the
 * exam by id, copies its tests into a list, and collects its bundles both per exam and by bundle
 * id. The constructor only keeps the model, so the maps stay empty until process runs. The getters
 * hand out the live maps rather than copies.
 */
package testdata;

import android.content.Context;

import com.testbook.tbapp.models.misc.MyTests;
import com.testbook.tbapp.models.misc.ProductBundle;
import com.testbook.tbapp.models.misc.Test;
import com.testbook.tbapp.models.misc.TestSpecificExam;
import com.testbook.tbapp.models.misc.Tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The test series arranged for lookups: the specific exams by id, each exam's tests and bundles,
 * and every bundle by id.
 */
public class TestSeriesData {

    private final Tests tests;
    private final HashMap<String, TestSpecificExam> specificExams = new HashMap<>();
    private final HashMap<String, ArrayList<Test>> examTests = new HashMap<>();
    private final LinkedHashMap<String, ArrayList<ProductBundle>> productBundles = new LinkedHashMap<>();
    private final HashMap<String, ProductBundle> bundlesById = new HashMap<>();

    public TestSeriesData(Context context, Tests tests, MyTests myTests) {
        this.tests = tests;
    }

    /**
     * The models carry no dates or flags that would filter the series, so all of it is taken.
     */
    public void process(boolean refresh, Date examDate) {
        // With no series the maps are left as they were, which is empty if process never ran.
        if (tests.series == null) return;
        for (TestSpecificExam exam : tests.series) {
            // A repeated exam id replaces the earlier entry in every map, and the LinkedHashMap
            // keeps that id at its first position.
            specificExams.put(exam.id, exam);
            // The copy into a new list means later edits to the list leave the exam's array
            // untouched; a null array becomes an empty list.
            examTests.put(exam.id, exam.tests == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(exam.tests)));
            ArrayList<ProductBundle> bundles = new ArrayList<>();
            if (exam.bundles != null)
                for (ProductBundle bundle : exam.bundles) {
                    bundles.add(bundle);
                    // When two exams share a bundle id, both per-exam lists hold it, but
                    // bundlesById keeps the last one seen.
                    bundlesById.put(bundle.id, bundle);
                }
            productBundles.put(exam.id, bundles);
        }
    }

    public HashMap<String, TestSpecificExam> getSpecificExams() {
        return specificExams;
    }

    public HashMap<String, ArrayList<Test>> getExamTests() {
        return examTests;
    }

    public LinkedHashMap<String, ArrayList<ProductBundle>> getProductBundles() {
        return productBundles;
    }

    public HashMap<String, ProductBundle> getBundlesById() {
        return bundlesById;
    }
}

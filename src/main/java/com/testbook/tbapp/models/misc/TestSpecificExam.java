/*
 * An exam with its tests and product bundles.
 */
package com.testbook.tbapp.models.misc;

public class TestSpecificExam {
    public String id;
    public String title;
    public Test[] tests;
    public ProductBundle[] bundles;
}

/*
 * Where a test stands: the current question, remT and the submitted flag.
 */
package com.testbook.tbapp.models.misc;

public class TestState {
    public String currentQuestion;
    public long remT;
    public boolean submitted;
}

/*
 * One answer: the empty constructor serves Gson, and the other sets the marked option.
 */
package com.testbook.tbapp.models.misc;

public class TestResponse {
    /** The chosen option. */
    public String marked;

    public TestResponse() {
    }

    public TestResponse(String marked) {
        this.marked = marked;
    }
}

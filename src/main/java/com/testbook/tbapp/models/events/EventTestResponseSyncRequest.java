/*
 * Sync request made of a task, the current question and responses by key. With task t, question
 * s~1~q~3 and a response under q1, toString prints "t s~1~q~3 [q1]"; null responses print {}.
 */
package com.testbook.tbapp.models.events;

import com.testbook.tbapp.models.misc.TestResponse;

import java.util.Map;

public class EventTestResponseSyncRequest {
    public String currentQuestion;
    public Map<String, TestResponse> responses;
    public String task;

    @Override
    public String toString() {
        return task + " " + currentQuestion + " " + (responses == null ? "{}" : responses.keySet());
    }
}

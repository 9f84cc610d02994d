/*
 * Reply whose data maps string keys to TestResponse values, each holding the marked option; the
 * String constructor makes a failed reply.
 */
package com.testbook.tbapp.models.events;

public class EventGsonTestResponsesResponse extends EventGsonResponse<java.util.HashMap<String, com.testbook.tbapp.models.misc.TestResponse>> {

    public EventGsonTestResponsesResponse() {
    }

    public EventGsonTestResponsesResponse(String error) {
        super(error);
    }
}

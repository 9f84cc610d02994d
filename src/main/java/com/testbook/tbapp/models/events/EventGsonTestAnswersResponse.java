/*
 * Reply whose data maps string keys to TestAnswer values; the String constructor makes a failed
 * reply.
 */
package com.testbook.tbapp.models.events;

public class EventGsonTestAnswersResponse extends EventGsonResponse<java.util.HashMap<String, com.testbook.tbapp.models.misc.TestAnswer>> {

    public EventGsonTestAnswersResponse() {
    }

    public EventGsonTestAnswersResponse(String error) {
        super(error);
    }
}

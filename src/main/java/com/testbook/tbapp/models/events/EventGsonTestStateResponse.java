/*
 * Reply whose data is a TestState; the String constructor makes a failed reply.
 */
package com.testbook.tbapp.models.events;

public class EventGsonTestStateResponse extends EventGsonResponse<com.testbook.tbapp.models.misc.TestState> {

    public EventGsonTestStateResponse() {
    }

    public EventGsonTestStateResponse(String error) {
        super(error);
    }
}

/*
 * Reply whose data is a TestToTake with its sections; the String constructor makes a failed reply.
 */
package com.testbook.tbapp.models.events;

public class EventGsonTestResponse extends EventGsonResponse<com.testbook.tbapp.models.misc.TestToTake> {

    public EventGsonTestResponse() {
    }

    public EventGsonTestResponse(String error) {
        super(error);
    }
}

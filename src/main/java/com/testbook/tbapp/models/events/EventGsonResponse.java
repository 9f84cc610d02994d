/*
 * Generic reply that adds typed data and an id to the success flag and message. Gson uses the
 * no-argument constructor, which leaves success false until the JSON sets it.
 */
package com.testbook.tbapp.models.events;

/**
 * A reply with data; the one-string constructor makes a failed reply with that message.
 */
public class EventGsonResponse<T> extends EventSuccessSimpleGson {
    public T data;
    private String id;

    public EventGsonResponse() {
    }

    public EventGsonResponse(String error) {
        success = false;
        message = error;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

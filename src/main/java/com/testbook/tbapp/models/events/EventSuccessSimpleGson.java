/*
 * Base reply: a success flag, false when the JSON omits it, and a message.
 */
package com.testbook.tbapp.models.events;

public class EventSuccessSimpleGson {
    public boolean success;
    public String message;
}

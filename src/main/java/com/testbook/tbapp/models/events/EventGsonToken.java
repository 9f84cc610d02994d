/*
 * Reply carrying a token, its expiry and a sign-up flag; the three-argument constructor sets the
 * flag, the message and the data at once.
 */
package com.testbook.tbapp.models.events;

public class EventGsonToken extends EventGsonResponse<EventGsonToken.Data> {

    public static class Data {
        public String token;
        public String tokenExpiry;
        public boolean isSignUp;
    }

    public EventGsonToken() {
    }

    public EventGsonToken(boolean success, String message, Data data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public void setToken(String token, String deviceId, String tokenExpiry) {
        // Data is created on demand, so a reply whose data is null can still take a token.
        if (data == null) data = new Data();
        data.token = token;
        data.tokenExpiry = tokenExpiry;
    }
}

/*
 * Incoming server message parsed by Gson. type selects the handler, time is the server clock for
 * TIME_SYNC, and error is set on ERROR replies.
 */
package com.bravatix.bravatix.service.remote;

import com.google.gson.Gson;

class WSResponse {
    private static final Gson GSON = new Gson();

    String type;
    String code;
    String state;
    long time;
    Error error;

    static WSResponse fromString(String message) {
        return GSON.fromJson(message, WSResponse.class);
    }

    static class Error {
        String code;
        String details;
    }
}

package com.testbook.tbapp;

/**
 * The build's settings. API_BASE_URL points at the API stand-in on this machine (stubs/api).
 */
public final class BuildConfig {
    public static final String FLAVOR = "tbapp";
    public static final String API_BASE_URL = "http://localhost:8089";
}

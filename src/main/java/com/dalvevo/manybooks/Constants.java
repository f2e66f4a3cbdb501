package com.dalvevo.manybooks;

/**
 * Defines constant values used throughout the app.
 */
public class Constants {
    // The system property "manybooks.base_url" points it at another server, such as a local stand-in.
    public static final String BASE_URL = System.getProperty("manybooks.base_url", "https://books-api.example/");
}

package com.dalvevo.manybooks;

/**
 * Defines constant values used throughout the app.
 */
public class Constants {
    public static final String BASE_URL = "https://books-api.example/";
}

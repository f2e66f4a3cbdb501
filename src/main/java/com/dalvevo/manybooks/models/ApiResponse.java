package com.dalvevo.manybooks.models;

/**
 * The envelope of every API answer; Gson fills data from the "data" key.
 */
public class ApiResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}

package com.dalvevo.manybooks.models;

/**
 * Gson fills these fields by name from the JSON keys, so renaming a field breaks parsing.
 */
public class Category {
    private int id;
    private String name;
    private String image_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }
}

/*
 * Holds the categories list that Gson fills by field name from the API data.
 */
package com.dalvevo.manybooks.models;

import java.util.List;

public class CategoriesData {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}

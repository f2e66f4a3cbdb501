/*
 * Holds the authors list that Gson fills by field name from the API data.
 */
package com.dalvevo.manybooks.models;

import java.util.List;

public class AuthorsData {
    private List<Author> authors;

    public List<Author> getAuthors() {
        return authors;
    }
}

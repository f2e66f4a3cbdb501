/*
 * Holds the books list that Gson fills by field name from the API data.
 */
package com.dalvevo.manybooks.models;

import java.util.List;

public class BooksData {
    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }
}

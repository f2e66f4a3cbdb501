/*
 * A book record that keeps its image and file paths as given and resolves them against
 * Constants.BASE_URL only when they are read. The author's name is not part of the constructor and
 * must be supplied separately through setAuthorName.
 */
package com.dalvevo.manybooks.models;

import com.dalvevo.manybooks.Constants;

public class Book {
    private int id;
    private String title;
    private int author_id;
    private int category_id;
    private String description;
    private String image_url;
    private String file_url;
    /**
     * The constructor leaves this null, so getAuthorName returns null until setAuthorName is
     * called.
     */
    private String author_name;

    /**
     * Stores raw paths; nothing is resolved here, so a relative path stays relative until a
     * getFull method reads it.
     */
    public Book(int id, String title, int author_id, int category_id, String description, String image_url, String file_url) {
        this.id = id;
        this.title = title;
        this.author_id = author_id;
        this.category_id = category_id;
        this.description = description;
        this.image_url = image_url;
        this.file_url = file_url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getAuthorName() {
        return author_name;
    }

    public void setAuthorName(String authorName) {
        this.author_name = authorName;
    }

    public String getDescription() {
        return description;
    }

    public String getFullImageUrl() {
        return fullUrl(image_url);
    }

    public String getFullFileUrl() {
        return fullUrl(file_url);
    }

    /**
     * The API stores paths relative to the server, such as "uploads/covers/1.png"; a whole URL,
     * as a bookmarked book holds, and a missing one are kept as they are.
     */
    private static String fullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return Constants.BASE_URL + path;
    }
}

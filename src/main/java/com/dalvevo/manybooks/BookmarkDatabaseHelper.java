/*
 * Stores bookmarked books in one SQLite table keyed by book id. Each row holds the author name and
 * the full image and file URLs, all copied from the Book at the moment it was bookmarked.
 * SQLiteOpenHelper creates the table on first open; on a version change it drops and recreates the
 * table, which loses every bookmark. Each public method opens the database, runs one query, insert
 * or delete, and closes it with try-with-resources, so no connection stays open between calls.
 */
package com.dalvevo.manybooks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvevo.manybooks.models.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bookmarked books on the device, each with the author name shown when it was bookmarked, so
 * the bookmark list needs no API call.
 */
public class BookmarkDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bookmarks.db";
    /**
     * Raising this number makes onUpgrade run, and that discards all stored bookmarks.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BOOKMARKS = "bookmarks";

    public BookmarkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (id INTEGER PRIMARY KEY, title TEXT, author_id INTEGER, "
                + "category_id INTEGER, description TEXT, image_url TEXT, file_url TEXT, author_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
        onCreate(db);
    }

    /**
     * Each call closes the database again, as callers make a new helper for every use.
     */
    public boolean isBookBookmarked(int bookId) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE_BOOKMARKS, new String[]{"id"}, "id = ?",
                     new String[]{String.valueOf(bookId)}, null, null, null)) {
            // True when a matching row exists; because id is the primary key, at most one row can
            // match.
            return cursor.moveToFirst();
        }
    }

    /**
     * Throws when the book is stored already, as the primary key is its id.
     */
    public void addBookmark(Book book) {
        ContentValues values = new ContentValues();
        values.put("id", book.getId());
        values.put("title", book.getTitle());
        values.put("author_id", book.getAuthor_id());
        values.put("category_id", book.getCategory_id());
        values.put("description", book.getDescription());
        // The URLs are stored already completed against the server, so when the bookmark is read
        // back, Book's whole-URL check keeps them as they are instead of prefixing them again.
        values.put("image_url", book.getFullImageUrl());
        values.put("file_url", book.getFullFileUrl());
        values.put("author_name", book.getAuthorName());
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insertOrThrow(TABLE_BOOKMARKS, null, values);
        }
    }

    public void removeBookmark(int bookId) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Deleting an id that is not stored changes no rows and raises no error.
            db.delete(TABLE_BOOKMARKS, "id = ?", new String[]{String.valueOf(bookId)});
        }
    }

    public List<Book> getAllBookmarks() {
        List<Book> books = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE_BOOKMARKS, new String[]{"id", "title", "author_id",
                "category_id", "description", "image_url", "file_url", "author_name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order above, and the image and file columns
                // fill the constructor's URL slots.
                Book book = new Book(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6));
                book.setAuthorName(cursor.getString(7));
                books.add(book);
            }
        }
        // The query gives no ORDER BY, so rows come in whatever order SQLite returns them; an
        // empty table gives an empty list.
        return books;
    }
}

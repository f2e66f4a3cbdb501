/*
 * Shows the bookmarked books from the local database in a three-column grid, using BookAdapter in
 * bookmark mode so that each row takes the author name stored with the Book instead of fetching
 * it.
 */
package com.dalvevo.manybooks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevo.manybooks.models.Book;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends Fragment {
    private RecyclerView bookmarkRecyclerView;
    private BookAdapter adapter;
    private List<Book> bookmarkedBooks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        bookmarkRecyclerView = view.findViewById(R.id.bookmark_list);

        bookmarkRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        bookmarkedBooks = new ArrayList<>();
        // The adapter starts with an empty list so that the grid can be attached before the
        // database is read.
        adapter = new BookAdapter(bookmarkedBooks, true);
        bookmarkRecyclerView.setAdapter(adapter);
        initializeBookmarks();
        return view;
    }
    public void initializeBookmarks() {
        // Load bookmarks from the database
        BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(getContext());
        // The field is replaced by the helper's list, and the adapter sees it only through
        // setBooks below.
        bookmarkedBooks = dbHelper.getAllBookmarks();
        // With no bookmarks there is only a toast, and the adapter keeps the list it already had.
        if (bookmarkedBooks.isEmpty()) {
            Toast.makeText(getContext(), "No bookmarks available", Toast.LENGTH_SHORT).show();
        } else {
            adapter.setBooks(bookmarkedBooks);
            adapter.notifyDataSetChanged();
        }
    }
}

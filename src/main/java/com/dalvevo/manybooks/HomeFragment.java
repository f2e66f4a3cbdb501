package com.dalvevo.manybooks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevo.manybooks.models.ApiResponse;
import com.dalvevo.manybooks.models.Book;
import com.dalvevo.manybooks.models.BooksData;
import com.dalvevo.manybooks.network.ApiClient;
import com.dalvevo.manybooks.network.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private RecyclerView bookRecyclerView;
    private TextView emptyStateTextView;
    private ImageView noInternetImageView;
    private BookAdapter adapter;
    private List<Book> books;
    private List<Book> allBooks;

    /**
     * Inflates the fragment_home layout and sets up the RecyclerView, empty state, and no-internet views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        bookRecyclerView = view.findViewById(R.id.book_list);
        emptyStateTextView = view.findViewById(R.id.empty_state_text);
        noInternetImageView = view.findViewById(R.id.no_internet_image);

        bookRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        books = new ArrayList<>();
        allBooks = new ArrayList<>();
        adapter = new BookAdapter(books);
        bookRecyclerView.setAdapter(adapter);

        loadContent();
        return view;
    }

    /**
     * Fetches books from the API if the network is available, otherwise shows the no-internet view.
     */
    private void loadContent() {
        if (isNetworkAvailable()) {
            Log.d("HomeFragment", "Network is available. Loading books...");
            noInternetImageView.setVisibility(View.GONE);
            bookRecyclerView.setVisibility(View.VISIBLE);
            fetchBooks();
        } else {
            Log.d("HomeFragment", "Network is unavailable. Showing no internet image.");
            showNoInternetView();
        }
    }

    /**
     * Fetches books from the server using Retrofit and updates the adapter if successful.
     */
    public void fetchBooks() {
        emptyStateTextView.setVisibility(View.VISIBLE);
        emptyStateTextView.setText("Loading books...");

        // Create the API service
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Call the API to get books, sorted by display order
        Call<ApiResponse<BooksData>> call = apiService.getBooks("display_order", null, null,null,null,null);

        call.enqueue(new Callback<ApiResponse<BooksData>>() {
            /**
             * Handles successful or unsuccessful API responses.
             */
            @Override
            public void onResponse(Call<ApiResponse<BooksData>> call, Response<ApiResponse<BooksData>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BooksData booksData = response.body().getData();

                    if (booksData != null && booksData.getBooks() != null) {
                        // Clear existing data and populate with new books
                        books.clear();
                        allBooks.clear();
                        books.addAll(booksData.getBooks());
                        allBooks.addAll(booksData.getBooks());
                        adapter.notifyDataSetChanged();
                        updateUI(); // Update the UI to reflect data
                    } else {
                        showError("Failed to load books: No data available");
                    }
                } else {
                    showError("Failed to load books: ");
                }
            }

            /**
             * Handles failure during the API call.
             */
            @Override
            public void onFailure(Call<ApiResponse<BooksData>> call, Throwable e) {
                showError("Failed to load books: ");
            }
        });
    }

    /**
     * Updates the UI based on whether data is available or not.
     */
    private void updateUI() {
        if (books.isEmpty()) {
            emptyStateTextView.setVisibility(View.VISIBLE); // Show empty state message
            emptyStateTextView.setText("No books available");
            bookRecyclerView.setVisibility(View.GONE);
        } else {
            emptyStateTextView.setVisibility(View.GONE); // Hide empty state message
            bookRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an error message with a toast.
     */
    private void showError(String message) {
        if (isAdded() && getContext() != null) {
            emptyStateTextView.setVisibility(View.VISIBLE);
            emptyStateTextView.setText(message);
            bookRecyclerView.setVisibility(View.GONE);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("HomeFragment", "Fragment not attached, cannot show error toast: " + message);
        }
    }

    /**
     * Shows a no-internet image when no network is available.
     */
    private void showNoInternetView() {
        noInternetImageView.setVisibility(View.VISIBLE);
        bookRecyclerView.setVisibility(View.GONE);
        emptyStateTextView.setVisibility(View.GONE);
    }

    /**
     * Checks if a network connection is available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Filters books based on the search query.
     */
    public void filterBooks(String query) {
        String lowerCaseQuery = query.toLowerCase(Locale.getDefault());
        books.clear();
        if (lowerCaseQuery.isEmpty()) {
            books.addAll(allBooks);
        } else {
            for (Book book : allBooks) {
                if (book.getTitle().toLowerCase(Locale.getDefault()).contains(lowerCaseQuery) ||
                        (book.getAuthorName() != null && book.getAuthorName().toLowerCase(Locale.getDefault()).contains(lowerCaseQuery))) {
                    books.add(book);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateUI();
    }
}

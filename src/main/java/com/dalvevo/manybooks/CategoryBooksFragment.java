/*
 * Shows the books of one category in a three-column grid, reading the category id from the
 * arguments that CategoryFragment sets and requesting that category's books from the API.
 * onCreateView binds the views and creates the list and adapter before loadContent runs, because
 * the network check and the fetch both use those fields. The books list is shared with the
 * adapter, so callbacks refill it in place and then notify. One label shows the loading text, the
 * empty message and errors, and its visibility is switched against the grid and the no-internet
 * image.
 */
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryBooksFragment extends Fragment {

    private RecyclerView bookRecyclerView;
    private TextView emptyStateTextView;
    private ImageView noInternetImageView;
    private BookAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than reassigned; a
     * new list would leave the adapter on the old one.
     */
    private List<Book> books;
    /**
     * Stays 0 when no arguments bundle is set, and becomes -1 when a bundle lacks the category_id
     * key; either value is sent to the API unchanged.
     */
    private int categoryId; // Track the current category

    /**
     * Inflates the fragment_home layout and sets up the RecyclerView, empty state, and no-internet views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        bookRecyclerView = view.findViewById(R.id.book_list);
        emptyStateTextView = view.findViewById(R.id.empty_state_text);
        noInternetImageView = view.findViewById(R.id.no_internet_image);
        // Three books per row.
        bookRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        books = new ArrayList<>();
        adapter = new BookAdapter(books);
        bookRecyclerView.setAdapter(adapter);

        // Fetching the category ID passed as argument to this fragment
        if (getArguments() != null) {
            categoryId = getArguments().getInt("category_id", -1); // Get category ID passed from CategoryFragment
            Log.d("CategoryBooksFragment", "Category ID: " + categoryId);
        }

        // Runs last because loadContent and the fetch callbacks use the views and adapter assigned
        // above.
        loadContent();
        return view;
    }

    /**
     * Fetches books from the API if the network is available, otherwise shows the no-internet view.
     */
    private void loadContent() {
        if (isNetworkAvailable()) {
            Log.d("CategoryBooksFragment", "Network is available. Loading books for category: " + categoryId);
            noInternetImageView.setVisibility(View.GONE);
            bookRecyclerView.setVisibility(View.VISIBLE);
            // Only the image is hidden here; the label is left for fetchBooksByCategory to set to
            // the loading text.
            fetchBooksByCategory();
        } else {
            Log.d("CategoryBooksFragment", "Network is unavailable. Showing no internet image.");
            showNoInternetView();
        }
    }

    /**
     * Fetches books from the server using Retrofit, filtered by category, and updates
     * the adapter if successful.
     */
    public void fetchBooksByCategory() {
        // The loading text stays until updateUI or showError replaces it when the callback
        // arrives.
        emptyStateTextView.setVisibility(View.VISIBLE);
        emptyStateTextView.setText("Loading books...");

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Sort key first, then the category id; the other four filters are null, so only the
        // category narrows the result.
        Call<ApiResponse<BooksData>> call = apiService.getBooks("display_order", categoryId, null,null,null,null);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can change views directly.
        call.enqueue(new Callback<ApiResponse<BooksData>>() {
            @Override
            public void onResponse(Call<ApiResponse<BooksData>> call, Response<ApiResponse<BooksData>> response) {
                // A non-2xx status or a missing body goes to the error branch with the HTTP code;
                // for example, a 404 shows "Failed to load books: 404".
                if (response.isSuccessful() && response.body() != null) {
                    BooksData booksData = response.body().getData();

                    if (booksData != null && booksData.getBooks() != null) {
                        // Clearing before addAll replaces the contents, so a repeated fetch adds
                        // no duplicates; an empty list from the server still reaches updateUI and
                        // shows the empty message.
                        books.clear();
                        books.addAll(booksData.getBooks());
                        adapter.notifyDataSetChanged();
                        updateUI();
                    } else {
                        showError("Failed to load books: No data available");
                    }
                } else {
                    showError("Failed to load books: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<BooksData>> call, Throwable e) {
                // Connection errors and response conversion errors both arrive here, and a null
                // message is added to the text as "null".
                showError("Failed to load books: " + e.getMessage());
            }
        });
    }

    /**
     * Updates the UI based on whether data is available or not.
     */
    private void updateUI() {
        if (books.isEmpty()) {
            emptyStateTextView.setVisibility(View.VISIBLE);
            emptyStateTextView.setText("No books available for this category");
            bookRecyclerView.setVisibility(View.GONE);
        } else {
            emptyStateTextView.setVisibility(View.GONE);
            bookRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an error message with a toast.
     */
    private void showError(String message) {
        // Callbacks can arrive after the fragment is detached; then only a log entry is written,
        // and no view or toast is touched.
        if (isAdded() && getContext() != null) {
            emptyStateTextView.setVisibility(View.VISIBLE);
            emptyStateTextView.setText(message);
            bookRecyclerView.setVisibility(View.GONE);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("CategoryBooksFragment", "Fragment not attached, cannot show error toast: " + message);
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
        // getContext() is used without a null check, so this must be called while the fragment is
        // attached, as it is from onCreateView.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

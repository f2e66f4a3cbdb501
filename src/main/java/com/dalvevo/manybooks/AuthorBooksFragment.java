/*
 * Shows one author's books in a three-column grid, reusing the home screen layout. onCreateView
 * wires the views and adapter, reads the author id from the arguments, then calls loadContent.
 * That method either shows a no-connection image or starts an asynchronous request through
 * fetchBooksByAuthor. The request's callback refills the shared books list in place, then updateUI
 * or showError decides whether the grid or the status text is visible. Every other method relies
 * on the views and list that onCreateView sets up.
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

public class AuthorBooksFragment extends Fragment {

    private RecyclerView bookRecyclerView;
    private TextView emptyStateTextView;
    private ImageView noInternetImageView;
    private BookAdapter adapter;
    private List<Book> books;
    /**
     * Stays 0 when no arguments bundle is given, and is -1 when the bundle lacks "author_id";
     * either value is sent in the request as is.
     */
    private int authorId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse fragment_home.xml
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        bookRecyclerView = view.findViewById(R.id.book_list);
        emptyStateTextView = view.findViewById(R.id.empty_state_text);
        noInternetImageView = view.findViewById(R.id.no_internet_image);

        // Span count 3 gives three books per row.
        bookRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        books = new ArrayList<>();
        // The adapter keeps this exact list, so later updates must mutate it rather than assign a
        // new list to books.
        adapter = new BookAdapter(books);
        bookRecyclerView.setAdapter(adapter);

        if (getArguments() != null) {
            authorId = getArguments().getInt("author_id", -1);
            Log.d("AuthorBooksFragment", "Author ID: " + authorId);
        }

        loadContent();

        return view;
    }

    private void loadContent() {
        if (isNetworkAvailable()) {
            Log.d("AuthorBooksFragment", "Network is available. Loading books for author: " + authorId);
            noInternetImageView.setVisibility(View.GONE);
            bookRecyclerView.setVisibility(View.VISIBLE);
            fetchBooksByAuthor();
        } else {
            Log.d("AuthorBooksFragment", "Network is unavailable. Showing no internet image.");
            showNoInternetView();
        }
    }

    public void fetchBooksByAuthor() {
        // The status text acts as the loading indicator until the callback replaces or hides it.
        emptyStateTextView.setVisibility(View.VISIBLE);
        emptyStateTextView.setText("Loading books...");

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Only "display_order" and the author id are passed, with every other argument null. The
        // callback runs after the reply arrives, which may be after the user has left this screen.
        apiService.getBooks("display_order", null, authorId, null, null, null).enqueue(new Callback<ApiResponse<BooksData>>() {
            @Override
            public void onResponse(Call<ApiResponse<BooksData>> call, Response<ApiResponse<BooksData>> response) {
                // A non-success HTTP code or an empty body goes to the else branch; for example, a
                // 404 reply shows "Failed to load books: 404".
                if (response.isSuccessful() && response.body() != null) {
                    BooksData data = response.body().getData();
                    if (data != null && data.getBooks() != null) {
                        // Clearing and refilling keeps the instance the adapter holds;
                        // notifyDataSetChanged then redraws the whole grid, because no finer
                        // change detail is known.
                        books.clear();
                        books.addAll(data.getBooks());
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
            public void onFailure(Call<ApiResponse<BooksData>> call, Throwable t) {
                // Connection errors, timeouts and conversion failures arrive here; if the
                // Throwable has no message, the text ends in "null".
                showError("Failed to load books: " + t.getMessage());
            }
        });
    }

    private void updateUI() {
        // An empty but successful result shows a message instead of a blank grid.
        if (books.isEmpty()) {
            emptyStateTextView.setVisibility(View.VISIBLE);
            emptyStateTextView.setText("No books available for this author");
            bookRecyclerView.setVisibility(View.GONE);
        } else {
            emptyStateTextView.setVisibility(View.GONE);
            bookRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showError(String message) {
        // Views and the toast are touched only while the fragment is attached; a late callback
        // after detaching just logs the message.
        if (isAdded() && getContext() != null) {
            emptyStateTextView.setVisibility(View.VISIBLE);
            emptyStateTextView.setText(message);
            bookRecyclerView.setVisibility(View.GONE);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("AuthorBooksFragment", "Fragment not attached, cannot show error toast: " + message);
        }
    }

    private void showNoInternetView() {
        noInternetImageView.setVisibility(View.VISIBLE);
        bookRecyclerView.setVisibility(View.GONE);
        emptyStateTextView.setVisibility(View.GONE);
    }

    private boolean isNetworkAvailable() {
        // A missing service or a network that is absent or not connected counts as offline; the
        // check is made once per load and not repeated.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}

/*
 * Lists all authors in a two-column grid and opens an AuthorBooksFragment when a cell is tapped.
 * onCreateView sets up the views, an empty authors list and an AuthorAdapter that reports clicks
 * back to this fragment, then calls loadContent. That method either shows the no-connection image
 * or calls fetchAuthors, whose asynchronous callback refills the shared list in place and lets
 * updateUI or showError choose what is visible. A tap puts the author's id in an arguments bundle
 * and swaps the new fragment into the activity's fragment_container.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevo.manybooks.models.ApiResponse;
import com.dalvevo.manybooks.models.Author;
import com.dalvevo.manybooks.models.AuthorsData;
import com.dalvevo.manybooks.network.ApiClient;
import com.dalvevo.manybooks.network.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthorFragment extends Fragment implements AuthorAdapter.OnAuthorClickListener {

    private RecyclerView authorRecyclerView;
    private TextView emptyStateTextView;
    private ImageView noInternetImageView;
    private AuthorAdapter adapter;
    private List<Author> authors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_author, container, false);

        authorRecyclerView = view.findViewById(R.id.author_list);
        emptyStateTextView = view.findViewById(R.id.empty_state_text);
        noInternetImageView = view.findViewById(R.id.no_internet_image);

        // Span count 2 gives two authors per row.
        authorRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        authors = new ArrayList<>();
        // Passing this routes taps to onAuthorClick; the adapter reads this same list instance.
        adapter = new AuthorAdapter(authors, this);
        authorRecyclerView.setAdapter(adapter);

        loadContent();

        return view;
    }

    private void loadContent() {
        if (isNetworkAvailable()) {
            Log.d("AuthorFragment", "Network is available. Loading authors...");
            noInternetImageView.setVisibility(View.GONE);
            // The grid is made visible before any data arrives, so it stays blank while the status
            // text reads "Loading authors...".
            authorRecyclerView.setVisibility(View.VISIBLE);
            fetchAuthors();
        } else {
            Log.d("AuthorFragment", "Network is unavailable. Showing no internet image.");
            showNoInternetView();
        }
    }

    public void fetchAuthors() {
        emptyStateTextView.setVisibility(View.VISIBLE);
        emptyStateTextView.setText("Loading authors...");

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // All three arguments are null, so this call sets no filters.
        apiService.getAuthors(null, null, null).enqueue(new Callback<ApiResponse<AuthorsData>>() {
            @Override
            public void onResponse(Call<ApiResponse<AuthorsData>> call, Response<ApiResponse<AuthorsData>> response) {
                // A non-success HTTP code or an empty body goes to the else branch; for example, a
                // 500 reply shows "Failed to load authors: 500".
                if (response.isSuccessful() && response.body() != null) {
                    AuthorsData data = response.body().getData();
                    if (data != null && data.getAuthors() != null) {
                        // Clearing and refilling keeps the instance the adapter holds, and
                        // notifyDataSetChanged redraws the whole grid.
                        authors.clear();
                        authors.addAll(data.getAuthors());
                        adapter.notifyDataSetChanged();
                        updateUI();
                    } else {
                        showError("Failed to load authors: No data available");
                    }
                } else {
                    showError("Failed to load authors: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AuthorsData>> call, Throwable t) {
                // Connection errors, timeouts and conversion failures arrive here with the
                // Throwable's message appended.
                showError("Failed to load authors: " + t.getMessage());
            }
        });
    }

    private void updateUI() {
        // An empty but successful result shows a message instead of a blank grid.
        if (authors.isEmpty()) {
            emptyStateTextView.setVisibility(View.VISIBLE);
            emptyStateTextView.setText("No authors available");
            authorRecyclerView.setVisibility(View.GONE);
        } else {
            emptyStateTextView.setVisibility(View.GONE);
            authorRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showError(String message) {
        // The message goes only to the status text and the grid is hidden; no toast is shown.
        emptyStateTextView.setVisibility(View.VISIBLE);
        emptyStateTextView.setText(message);
        authorRecyclerView.setVisibility(View.GONE);
    }

    private void showNoInternetView() {
        noInternetImageView.setVisibility(View.VISIBLE);
        authorRecyclerView.setVisibility(View.GONE);
        emptyStateTextView.setVisibility(View.GONE);
    }

    private boolean isNetworkAvailable() {
        // A missing service or a network that is absent or not connected counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onAuthorClick(Author author) {
        Log.d("AuthorFragment", "Author clicked: " + author.getName());
        AuthorBooksFragment booksFragment = new AuthorBooksFragment();
        Bundle args = new Bundle();
        // The key must match the "author_id" that AuthorBooksFragment reads; if the key is missing
        // there, the id falls back to -1.
        args.putInt("author_id", author.getId());
        booksFragment.setArguments(args);

        // With no activity, for example once detached, the tap only logs and opens nothing.
        if (getActivity() != null) {
            // replace removes the current fragment from the container, and addToBackStack(null)
            // lets Back return to the author list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, booksFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}

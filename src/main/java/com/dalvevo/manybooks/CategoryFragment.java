/*
 * Lists categories in a two-column grid loaded from the API, and opens a CategoryBooksFragment for
 * the category that is tapped. It passes itself to the adapter as the click listener, so
 * onCategoryClick leads from a tap to the books screen and carries the category id in a bundle
 * under category_id. The categories list belongs to this fragment and is shared with the adapter,
 * which is refilled in place after each successful fetch. One label carries the loading, empty and
 * error text, and errors only change that label, with no toast.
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
import com.dalvevo.manybooks.models.CategoriesData;
import com.dalvevo.manybooks.models.Category;
import com.dalvevo.manybooks.network.ApiClient;
import com.dalvevo.manybooks.network.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryFragment extends Fragment implements CategoryAdapter.OnCategoryClickListener {

    private RecyclerView categoryRecyclerView;
    private TextView emptyStateTextView;
    private ImageView noInternetImageView;
    private CategoryAdapter adapter;
    /**
     * CategoryAdapter holds this same instance, so it is refilled in place and never reassigned.
     */
    private List<Category> categories;

    /**
     * Inflates the fragment_category layout and sets up the RecyclerView, empty state, and no-internet views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        categoryRecyclerView = view.findViewById(R.id.category_list);
        emptyStateTextView = view.findViewById(R.id.empty_state_text);
        noInternetImageView = view.findViewById(R.id.no_internet_image);

        // Two categories per row.
        categoryRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        categories = new ArrayList<>();
        adapter = new CategoryAdapter(categories, this);
        categoryRecyclerView.setAdapter(adapter);

        // loadContent uses the views and adapter assigned above, so this call must stay after
        // them.
        loadContent();
        return view;
    }

    /**
     * Fetches categories from the API if the network is available, otherwise shows the no-internet view.
     */
    private void loadContent() {
        if (isNetworkAvailable()) {
            Log.d("CategoryFragment", "Network is available. Loading categories...");
            noInternetImageView.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.VISIBLE);
            fetchCategories();
        } else {
            Log.d("CategoryFragment", "Network is unavailable. Showing no internet image.");
            showNoInternetView();
        }
    }

    /**
     * Fetches categories from the server using Retrofit and updates the adapter if successful.
     */
    public void fetchCategories() {
        // The loading text stays visible until updateUI or showError replaces it.
        emptyStateTextView.setVisibility(View.VISIBLE);
        emptyStateTextView.setText("Loading categories...");

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // Sends a null first argument, then 100 and 0, with display_order as the last argument.
        Call<ApiResponse<CategoriesData>> call = apiService.getCategories(null, 100, 0, "display_order");

        call.enqueue(new Callback<ApiResponse<CategoriesData>>() {
            @Override
            public void onResponse(Call<ApiResponse<CategoriesData>> call, Response<ApiResponse<CategoriesData>> response) {
                // A failed status or a missing body shows the HTTP code; for example, a 500 shows
                // "Failed to load categories: 500".
                if (response.isSuccessful() && response.body() != null) {
                    CategoriesData categoriesData = response.body().getData();

                    if (categoriesData != null && categoriesData.getCategories() != null) {
                        // Clearing before addAll replaces the contents, so repeated fetches add no
                        // duplicate entries.
                        categories.clear();
                        categories.addAll(categoriesData.getCategories());
                        adapter.notifyDataSetChanged();
                        // A valid but empty list reaches updateUI and shows the no-categories
                        // message rather than an error.
                        updateUI();
                    } else {
                        showError("Failed to load categories: No data available");
                    }
                } else {
                    showError("Failed to load categories: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<CategoriesData>> call, Throwable e) {
                // Covers connection and response conversion failures, and the message text may be
                // null.
                showError("Failed to load categories: " + e.getMessage());
            }
        });
    }

    /**
     * Updates the UI based on whether data is available or not.
     */
    private void updateUI() {
        if (categories.isEmpty()) {
            emptyStateTextView.setVisibility(View.VISIBLE);
            emptyStateTextView.setText("No categories available");
            categoryRecyclerView.setVisibility(View.GONE);
        } else {
            emptyStateTextView.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an error message.
     */
    private void showError(String message) {
        // Only the label and grid change here; no toast is shown, so no Context is needed.
        emptyStateTextView.setVisibility(View.VISIBLE);
        emptyStateTextView.setText(message);
        categoryRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows a no-internet image when no network is available.
     */
    private void showNoInternetView() {
        noInternetImageView.setVisibility(View.VISIBLE);
        categoryRecyclerView.setVisibility(View.GONE);
        emptyStateTextView.setVisibility(View.GONE);
    }

    /**
     * Checks if a network connection is available.
     */
    private boolean isNetworkAvailable() {
        // getContext() is used without a null check, so this must run while the fragment is
        // attached, as it does from onCreateView.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCategoryClick(Category category) {
        // Only the name is logged; the next screen uses the id.
        Log.d("CategoryFragment", "Category clicked: " + category.getName());

        CategoryBooksFragment categoryBooksFragment = new CategoryBooksFragment();
        Bundle bundle = new Bundle();
        // This key must match the one CategoryBooksFragment reads with getInt; with a different
        // key, that screen would get -1.
        bundle.putInt("category_id", category.getId());
        categoryBooksFragment.setArguments(bundle);

        // If the fragment has no activity, there is no fragment manager, and the tap does nothing.
        if (getActivity() != null) {
            // replace swaps the fragment in fragment_container, and addToBackStack lets Back
            // return to this category list.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryBooksFragment).addToBackStack(null).commit();
        }
    }

}

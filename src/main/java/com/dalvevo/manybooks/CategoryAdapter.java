/*
 * Binds a list of categories to RecyclerView rows, each showing a name and an image that Picasso
 * loads, and reports row taps to an optional listener. onCreateViewHolder inflates item_category
 * and caches its image and text views in the holder. onBindViewHolder fills those views for a
 * position and installs a fresh click handler each time. getItemCount reads the list's current
 * size on every call.
 */
package com.dalvevo.manybooks;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevo.manybooks.models.Category;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each category's name and image. Keeps the list it is given rather than a copy, so the owner
 * changes that list in place and then notifies the adapter.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private List<Category> categories;
    /**
     * May be null, in which case taps on rows do nothing.
     */
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    public CategoryAdapter(List<Category> categories, OnCategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.nameTextView.setText(category.getName());
        // While the image loads Picasso shows the placeholder, and on failure it shows the error
        // drawable; the callback only logs which URL succeeded or failed.
        Picasso.get()
                .load(category.getImage_url())
                .placeholder(R.drawable.placeholder_book_cover)
                .error(R.drawable.error_image)
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("ImageLoading", "Success: " + category.getImage_url());
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("ImageLoading", "Error: " + category.getImage_url(), e);
                    }
                });
        // The handler captures this position's category and is replaced on every bind, so a
        // recycled row never reports the category it showed before.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCategoryClick(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameTextView;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.category_image);
            nameTextView = itemView.findViewById(R.id.category_name);
        }
    }
}

/*
 * Binds a list of Author objects to grid cells that each show a name and a remote image loaded
 * with Picasso, and passes cell taps to an OnAuthorClickListener. The adapter keeps the list
 * reference it was given, so the caller changes the data by mutating that same list and then
 * calling a notify method. Each cell's views are looked up once in AuthorViewHolder and reused as
 * RecyclerView recycles holders.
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

import com.dalvevo.manybooks.models.Author;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AuthorAdapter extends RecyclerView.Adapter<AuthorAdapter.AuthorViewHolder> {

    /**
     * This is the caller's own instance, read live by getItemCount and onBindViewHolder, so
     * changes the caller makes to it show up after a notify call.
     */
    private List<Author> authors;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnAuthorClickListener listener;

    public interface OnAuthorClickListener {
        void onAuthorClick(Author author);
    }

    public AuthorAdapter(List<Author> authors, OnAuthorClickListener listener) {
        this.authors = authors;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AuthorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_author, parent, false);
        return new AuthorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AuthorViewHolder holder, int position) {
        Author author = authors.get(position);
        holder.nameTextView.setText(author.getName());
        // The placeholder shows while the image loads, and the error drawable replaces it if the
        // load fails; the callback only logs the URL.
        Picasso.get()
                .load(author.getImage_url())
                .placeholder(R.drawable.placeholder_book_cover)
                .error(R.drawable.error_image)
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("ImageLoading", "Success: " + author.getImage_url());
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("ImageLoading", "Error: " + author.getImage_url(), e);
                    }
                });
        // Set again on every bind because holders are recycled; the lambda captures this
        // position's author, so a reused cell reports its current item.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAuthorClick(author);
            }
        });
    }

    @Override
    public int getItemCount() {
        return authors.size();
    }

    static class AuthorViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameTextView;

        AuthorViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.author_img);
            nameTextView = itemView.findViewById(R.id.author_nm);
        }
    }
}

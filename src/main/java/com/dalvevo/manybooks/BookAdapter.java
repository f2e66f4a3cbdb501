package com.dalvevo.manybooks;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevo.manybooks.models.ApiResponse;
import com.dalvevo.manybooks.models.Author;
import com.dalvevo.manybooks.models.Book;
import com.dalvevo.manybooks.network.ApiClient;
import com.dalvevo.manybooks.network.ApiService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Binds Book items into item_book cards. One adapter serves two lists. The main list looks up each
 * author through the API on every bind. The bookmark list shows the author name already stored on
 * the Book.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    private List<Book> books;
    /**
     * False by default, so the one-argument constructor gives the main-list behaviour that queries
     * the author endpoint.
     */
    private boolean isBookmarkAdapter = false; // Flag to differentiate adapter

    // Constructor for the main book list
    public BookAdapter(List<Book> books) {
        this.books = books;
    }

    // Constructor for bookmarks
    public BookAdapter(List<Book> books, boolean isBookmarkAdapter) {
        this.books = books;
        this.isBookmarkAdapter = isBookmarkAdapter;
    }

    /**
     * Swaps in the given list reference instead of copying into it. The whole list is redrawn
     * because no per-item change information is available.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        // position lies in [0, getItemCount()), so it indexes books directly.
        Book book = books.get(position);
        holder.titleTextView.setText(book.getTitle());

        // Load the book cover using Picasso with placeholders and error images
        Picasso.get()
                .load(book.getFullImageUrl())
                .placeholder(R.drawable.placeholder_book_cover)
                .error(R.drawable.error_image)
                .into(holder.coverImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d("ImageLoading", "Success: " + book.getFullImageUrl());
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("ImageLoading", "Error: " + book.getFullImageUrl(), e);
                    }
                });

        // Check if it's the bookmark adapter and directly set the author name
        if (isBookmarkAdapter) {
            // Bookmarked books carry the author name saved with them, so no network call is made
            // for them.
            holder.authorTextView.setText(book.getAuthorName());
        } else {
            // If it's the main book list, fetch the author from the API. Until it answers, the row
            // shows the name that came with the Book, not that of the book it showed before.
            holder.authorTextView.setText(book.getAuthorName());
            holder.authorTextView.setTag(book);
            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            // The request runs asynchronously, and its callback writes into this holder only while
            // the holder still shows this book.
            Call<ApiResponse<Author>> authorCall = apiService.getAuthorById(book.getAuthor_id());

            authorCall.enqueue(new retrofit2.Callback<ApiResponse<Author>>() {
                @Override
                public void onResponse(Call<ApiResponse<Author>> call, Response<ApiResponse<Author>> response) {
                    if (holder.authorTextView.getTag() != book) {
                        return;
                    }
                    // A 2xx status is not enough on its own: the body and its data payload are
                    // each checked for null. Any of those cases falls back to the placeholder
                    // text.
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        Author author = response.body().getData();
                        holder.authorTextView.setText(author.getName());
                    } else {
                        holder.authorTextView.setText("Unknown Author");
                        Log.e("BookAdapter", "Error fetching author: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<Author>> call, Throwable t) {
                    if (holder.authorTextView.getTag() != book) {
                        return;
                    }
                    // A network or parsing failure shows the same fallback text as an unsuccessful
                    // response.
                    holder.authorTextView.setText("Unknown Author");
                    Log.e("BookAdapter", "Failed to fetch author: " + t.getMessage());
                }
            });
        }

        // Handle item click to open BookDetailActivity
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(holder.itemView.getContext(), BookDetailActivity.class);
            // These extra keys must match the names read in BookDetailActivity.getIntentData.
            intent.putExtra("book_id", book.getId());
            intent.putExtra("book_title", book.getTitle());
            intent.putExtra("book_image_url", book.getFullImageUrl());
            // The author comes from the displayed text at click time. In the main list that is the
            // API's answer for this book, or the Book's own author name before it arrives.
            intent.putExtra("book_author", holder.authorTextView.getText().toString());
            intent.putExtra("book_description", book.getDescription());
            intent.putExtra("book_file_url", book.getFullFileUrl());

            holder.itemView.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Holds the three child views of item_book so binding does not repeat findViewById.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImageView;
        TextView titleTextView;
        TextView authorTextView;

        BookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImageView = itemView.findViewById(R.id.book_cover);
            titleTextView = itemView.findViewById(R.id.book_title);
            authorTextView = itemView.findViewById(R.id.book_author);
        }
    }
}

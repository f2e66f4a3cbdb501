/*
 * Declares the Retrofit endpoints for three PHP scripts, one each for books, categories and
 * authors. Each script serves a filtered list, a single record by id, and create, update and
 * delete. Relative paths resolve against the base URL of the Retrofit instance the interface is
 * built from. Every response body is parsed into an ApiResponse wrapper, which holds Void for the
 * writes.
 */
package com.dalvevo.manybooks.network;

import com.dalvevo.manybooks.models.ApiResponse;
import com.dalvevo.manybooks.models.Author;
import com.dalvevo.manybooks.models.AuthorsData;
import com.dalvevo.manybooks.models.Book;
import com.dalvevo.manybooks.models.BooksData;
import com.dalvevo.manybooks.models.CategoriesData;
import com.dalvevo.manybooks.models.Category;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Retrofit leaves out any query parameter whose argument is null, so getBooks("title", null,
     * 5, null, 10, 0) requests books.php?sort=title&author_id=5&limit=10&offset=0.
     */
    @GET("books.php")
    Call<ApiResponse<BooksData>> getBooks(
            @Query("sort") String sort,
            @Query("category_id") Integer categoryId,
            @Query("author_id") Integer authorId,
            @Query("search") String search,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset
    );

    /**
     * Same script as the list; only the id parameter, always sent because it is a primitive int,
     * selects a single record.
     */
    @GET("books.php")
    Call<ApiResponse<Book>> getBookById(@Query("id") int bookId);

    /**
     * Parameter order differs from getBooks: sort comes last here.
     */
    @GET("categories.php")
    Call<ApiResponse<CategoriesData>> getCategories(
            @Query("search") String search,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset,
            @Query("sort") String sort
    );

    @GET("categories.php")
    Call<ApiResponse<Category>> getCategoryById(@Query("id") int categoryId);

    @GET("authors.php")
    Call<ApiResponse<AuthorsData>> getAuthors(
            @Query("search") String search,
            @Query("limit") Integer limit,
            @Query("offset") Integer offset
    );

    @GET("authors.php")
    Call<ApiResponse<Author>> getAuthorById(@Query("id") int authorId);

    // CRUD operations for categories
    @POST("categories.php")
    Call<ApiResponse<Void>> createCategory(@Body Category category);

    /**
     * The id travels in the query string while Gson serialises the whole Category as the JSON
     * body; updateBook and updateAuthor follow the same pattern.
     */
    @PUT("categories.php")
    Call<ApiResponse<Void>> updateCategory(@Query("id") int id, @Body Category category);

    @DELETE("categories.php")
    Call<ApiResponse<Void>> deleteCategory(@Query("id") int id);

    // CRUD operations for books
    @POST("books.php")
    Call<ApiResponse<Void>> createBook(@Body Book book);

    @PUT("books.php")
    Call<ApiResponse<Void>> updateBook(@Query("id") int id, @Body Book book);

    @DELETE("books.php")
    Call<ApiResponse<Void>> deleteBook(@Query("id") int id);

    // CRUD operations for authors
    @POST("authors.php")
    Call<ApiResponse<Void>> createAuthor(@Body Author author);

    @PUT("authors.php")
    Call<ApiResponse<Void>> updateAuthor(@Query("id") int id, @Body Author author);

    @DELETE("authors.php")
    Call<ApiResponse<Void>> deleteAuthor(@Query("id") int id);
}

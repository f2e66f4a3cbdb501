/*
 * Calls each ApiService endpoint against AppHost's server and checks the parsed results, then
 * checks how Book completes relative URLs. The data helper executes a call synchronously, requires
 * a 2xx reply and unwraps the envelope. titles uses data on getBooks with display_order sorting.
 * The write checks depend on running in order: a created book is found by search, renamed and
 * deleted, and then a second delete fails.
 */
package com.dalvevo.manybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvevo.manybooks.models.Book;
import com.dalvevo.manybooks.network.ApiClient;
import com.dalvevo.manybooks.network.ApiService;
import com.dalvevo.manybooks.stubs.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private static <T> T data(Call<com.dalvevo.manybooks.models.ApiResponse<T>> call) throws Exception {
        Response<com.dalvevo.manybooks.models.ApiResponse<T>> response = call.execute();
        assertTrue(response.isSuccessful());
        return response.body().getData();
    }

    private static List<String> titles(ApiService api, Integer category, Integer author, String search,
                                       Integer limit, Integer offset) throws Exception {
        // Category, author, search text, limit and offset are passed to getBooks unchanged and in
        // that order.
        return data(api.getBooks("display_order", category, author, search, limit, offset)).getBooks().stream()
                .map(Book::getTitle).collect(Collectors.toList());
    }

    /** Points the app's settings at the stand-in before Constants is first read. */
    @Before
    public void startServer() throws Exception {
        AppHost.server();
    }

    @Test
    public void everyCallAnswersFromTheApi() throws Exception {
        ApiService api = ApiClient.getClient().create(ApiService.class);

        assertEquals(List.of("The Silent River", "Glass Harbour"), titles(api, 1, null, null, null, null));
        assertEquals(List.of("Stars in Order", "Small Engines"), titles(api, null, 2, null, null, null));
        assertEquals(List.of("Salt Roads"), titles(api, null, null, "vale", null, null));
        // A limit of 2 with an offset of 1 skips the first book in display order and returns the
        // next two.
        assertEquals(List.of("Salt Roads", "The Silent River"), titles(api, null, null, null, 2, 1));
        assertEquals("Stars in Order", data(api.getBookById(2)).getTitle());
        assertEquals("Tomas Ferro", data(api.getBookById(2)).getAuthorName());
        // An unknown id answers 404, and the call is executed directly because data() would fail
        // on a non-2xx reply.
        assertEquals(404, api.getBookById(99).execute().code());
        assertEquals("Science", data(api.getCategoryById(2)).getName());
        assertEquals("Iris Vale", data(api.getAuthorById(3)).getName());
        assertEquals(List.of("Science", "Fiction", "History"), data(api.getCategories(null, 100, 0, "display_order"))
                .getCategories().stream().map(c -> c.getName()).collect(Collectors.toList()));
        assertEquals(3, data(api.getAuthors(null, null, null)).getAuthors().size());

        // The id 0 sent here is not used again; the later steps use the id read back through
        // search.
        assertTrue(api.createBook(new Book(0, "Night Trains", 3, 3, "New.", "images/cover-1.png", null)).execute().isSuccessful());
        assertEquals(List.of("Night Trains"), titles(api, null, null, "night", null, null));
        // Taking the first result relies on the search just above having found exactly one book.
        Book created = data(api.getBooks(null, null, null, "night", null, null)).getBooks().get(0);
        assertTrue(api.updateBook(created.getId(), new Book(created.getId(), "Night Ferries", 3, 3, "New.", null, null))
                .execute().isSuccessful());
        // The rename is checked together with author filter 3, the author id that the update sent.
        assertEquals(List.of("Night Ferries"), titles(api, null, 3, "night", null, null));
        assertTrue(api.deleteBook(created.getId()).execute().isSuccessful());
        assertEquals(List.of(), titles(api, null, null, "night", null, null));
        // Deleting the same id a second time has to fail, because the book no longer exists.
        assertFalse(api.deleteBook(created.getId()).execute().isSuccessful());
    }

    @Test
    public void bookUrlsAreCompletedAgainstTheServerUnlessWhole() {
        // Relative paths gain the BASE_URL prefix, while a whole http URL and a null path come
        // back unchanged.
        Book stored = new Book(1, "T", 1, 1, "", "images/cover-1.png", "files/sample.pdf");
        assertEquals(Constants.BASE_URL + "images/cover-1.png", stored.getFullImageUrl());
        assertEquals(Constants.BASE_URL + "files/sample.pdf", stored.getFullFileUrl());
        Book bookmarked = new Book(1, "T", 0, 0, "", "http://host/c.png", null);
        assertEquals("http://host/c.png", bookmarked.getFullImageUrl());
        assertNull(bookmarked.getFullFileUrl());
    }
}

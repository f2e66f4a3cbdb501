/*
 * Robolectric tests that drive MainActivity against the local books API that AppHost starts once
 * per JVM. Each test calls AppHost.startMain, which builds the activity and runs the main looper
 * until the home list has settled, before checking views. The checks cover the home grid, a
 * recycled row, search, the two browse tabs with their back navigation, the offline state and an
 * error answer. The server's in-memory data is shared by every test in the JVM, so a test that
 * changes it puts the value back in a finally block.
 */
package com.dalvevo.manybooks;

import static com.dalvevo.manybooks.AppFixture.tap;
import static com.dalvevo.manybooks.AppFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalvevo.manybooks.models.Book;
import com.dalvevo.manybooks.network.ApiClient;
import com.dalvevo.manybooks.stubs.AppHost;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsBooksInDisplayOrderThreeToARowWithAuthorsAndCovers() throws Exception {
        MainActivity activity = AppHost.startMain();
        RecyclerView list = activity.findViewById(R.id.book_list);

        // A span count of 3 puts three books on each row of the home grid.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Stars in Order", "Salt Roads", "The Silent River", "Glass Harbour", "Small Engines"),
                texts(list, R.id.book_title));
        // This check can only pass once each row's author text is filled, and startMain waits for
        // exactly that through bookListSettled.
        assertEquals(Arrays.asList("Tomas Ferro", "Iris Vale", "Mara Quill", "Mara Quill", "Tomas Ferro"),
                texts(list, R.id.book_author));
        // Covers load after the rows appear, so the test keeps running the main looper for up to
        // ten seconds until the first cover holds a bitmap 120 pixels wide.
        ImageView cover = list.getChildAt(0).findViewById(R.id.book_cover);
        AppHost.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);
    }

    @Test
    public void aRowReboundToAnotherBookShowsAndPassesOnOnlyThatBooksAuthor() throws Exception {
        MainActivity activity = AppHost.startMain();
        Book stars = new Book(2, "Stars in Order", 2, 2, null, null, null);
        stars.setAuthorName("Tomas Ferro");
        // The book at position 0 has no author name set, while the book at position 1 does, so
        // only the first bind has an author to fetch.
        BookAdapter adapter = new BookAdapter(Arrays.asList(new Book(1, "The Silent River", 1, 1, null, null, null), stars));
        BookAdapter.BookViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // The dispatcher of ApiClient's OkHttpClient counts calls still in flight, which lets the
        // test wait for the network side without running the main looper.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();

        adapter.onBindViewHolder(row, 0);
        // The wait stops when no call is running or after ten seconds, whichever comes first. No
        // looper runs during it, so any answer to the first bind stays queued on the main thread.
        long deadline = System.currentTimeMillis() + 10_000;
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // The row is rebound before the queued answer is delivered. After idle(), that late answer
        // reaches a row that now shows the second book, and the row must still show the second
        // book's author.
        adapter.onBindViewHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tomas Ferro", ((TextView) row.itemView.findViewById(R.id.book_author)).getText().toString());

        // A click must start the next activity with the rebound book's author in the "book_author"
        // extra, not the author fetched for the first bind.
        row.itemView.performClick();
        assertEquals("Tomas Ferro", shadowOf(activity).getNextStartedActivity().getStringExtra("book_author"));
    }

    @Test
    public void searchNarrowsByTitleOrAuthorAndAnEmptyQueryBringsAllBack() throws Exception {
        MainActivity activity = AppHost.startMain();
        SearchView search = activity.findViewById(R.id.search_view);
        RecyclerView list = activity.findViewById(R.id.book_list);

        // "ROAD" matches "Salt Roads" despite the case difference. The test waits on the child
        // count because the list changes after the looper runs.
        search.setQuery("ROAD", false);
        AppHost.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Salt Roads"), texts(list, R.id.book_title));

        // "mara" matches no title, so the two books found here are matched by author name.
        search.setQuery("mara", false);
        AppHost.idleUntil(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("The Silent River", "Glass Harbour"), texts(list, R.id.book_title));

        // With no match the list is hidden and the empty-state text reads "No books available".
        search.setQuery("no such book", false);
        AppHost.idleUntil(() -> !list.isShown());
        assertEquals("No books available", ((TextView) activity.findViewById(R.id.empty_state_text)).getText().toString());

        // An empty query brings back all five books.
        search.setQuery("", false);
        AppHost.idleUntil(() -> list.getChildCount() == 5);
    }

    @Test
    public void categoriesTabListsTwoToARowAndOpensACategorysBooks() throws Exception {
        browse(R.id.navigation_category, R.id.category_list, R.id.category_name,
                Arrays.asList("Science", "Fiction", "History"), "Fiction",
                Arrays.asList("The Silent River", "Glass Harbour"));
    }

    @Test
    public void authorsTabListsTwoToARowAndOpensAnAuthorsBooks() throws Exception {
        browse(R.id.navigation_author, R.id.author_list, R.id.author_nm,
                Arrays.asList("Mara Quill", "Tomas Ferro", "Iris Vale"), "Tomas Ferro",
                Arrays.asList("Stars in Order", "Small Engines"));
    }

    /**
     * Shared by the category and author tests. It switches the bottom tab, expects a two-column
     * grid holding the given names in order, and taps pick. It then expects that item's books, in
     * order, and finally checks that back returns to the same tab list.
     */
    private void browse(int tab, int listId, int nameId, List<String> names, String pick, List<String> books) throws Exception {
        MainActivity activity = AppHost.startMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        // The tab's list may not exist yet right after the switch, so the wait checks it for null
        // before counting its rows.
        AppHost.idleUntil(() -> activity.findViewById(listId) != null
                && ((RecyclerView) activity.findViewById(listId)).getChildCount() == names.size());
        RecyclerView list = activity.findViewById(listId);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(names, texts(list, nameId));

        tap(list, nameId, pick);
        // The book list exists again only after the tapped item's screen is shown. bookListSettled
        // plus a non-zero row count makes sure authors are filled before titles are read.
        AppHost.idleUntil(() -> activity.findViewById(R.id.book_list) != null && AppHost.bookListSettled(activity)
                && ((RecyclerView) activity.findViewById(R.id.book_list)).getChildCount() > 0);
        assertEquals(books, texts(activity.findViewById(R.id.book_list), R.id.book_title));

        activity.getOnBackPressedDispatcher().onBackPressed();
        AppHost.idleUntil(() -> activity.findViewById(listId) != null
                && ((RecyclerView) activity.findViewById(listId)).getChildCount() == names.size());
    }

    @Test
    public void offlineShowsTheNoInternetImage() throws Exception {
        // ConnectivityManager reports a null active network when offline. Setting that before
        // startMain means the activity starts with no network.
        AppHost.boot();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = AppHost.startMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.book_list).getVisibility());
    }

    @Test
    public void anErrorAnswerShowsTheListsMessage() throws Exception {
        // Without "books" in the data, a call to books.php finds no such table and gets a 404 with
        // status "error". The app then shows the message below and hides the list.
        JsonElement books = AppHost.server().data().remove("books");
        try {
            MainActivity activity = AppHost.startMain();
            TextView message = activity.findViewById(R.id.empty_state_text);
            assertEquals("Failed to load books: ", message.getText().toString());
            assertTrue(message.isShown());
            assertEquals(View.GONE, activity.findViewById(R.id.book_list).getVisibility());
        } finally {
            // The removed array is put back so that later tests sharing this server still get
            // books.
            AppHost.server().data().add("books", books);
        }
    }
}

/*
 * Drives the book details screen from the Home list and checks its content, the bookmark action,
 * the Bookmarks tab and the Read flow through the download manager. openFromHome taps a title on
 * the Home list, takes the intent that MainActivity started and builds BookDetailActivity from it,
 * so each detail screen gets the extras a real tap would give. Downloads are finished by setting a
 * request's status on Robolectric's DownloadManager shadow, in one case together with the
 * completion broadcast. AppHost.idleUntil then waits for the app to react.
 */
package com.dalvevo.manybooks;

import static com.dalvevo.manybooks.AppFixture.tap;
import static com.dalvevo.manybooks.AppFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevo.manybooks.stubs.AppHost;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    /** Taps a book on the Home list and opens the details screen with the intent that the tap starts. */
    private BookDetailActivity openFromHome(MainActivity main, String title) {
        tap(main.findViewById(R.id.book_list), R.id.book_title, title);
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // fully shown.
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aTappedBookShowsItsDetailsAndAMissingIdClosesWithAnError() throws Exception {
        BookDetailActivity detail = openFromHome(AppHost.startMain(), "Salt Roads");

        assertEquals("Salt Roads", ((TextView) detail.findViewById(R.id.book_title)).getText().toString());
        assertEquals("Iris Vale", ((TextView) detail.findViewById(R.id.book_author)).getText().toString());
        assertTrue((detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(AppHost.server().baseUrl() + "images/cover-3.png", detail.getIntent().getStringExtra("book_image_url"));
        ImageView cover = detail.findViewById(R.id.book_cover_image);
        // A created-from id of -1 means the drawable did not come from a resource, so the
        // placeholder has been replaced by a loaded image.
        AppHost.idleUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() == -1);

        // An intent with a title but no book id takes the invalid-data path.
        BookDetailActivity invalid = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(detail, BookDetailActivity.class).putExtra("book_title", "No id")).setup().get();
        assertEquals("Error: Invalid book data", ShadowToast.getTextOfLatestToast());
        assertTrue(invalid.isFinishing());
    }

    @Test
    public void theBookmarkActionAddsAndRemovesTheBookmark() throws Exception {
        BookDetailActivity detail = openFromHome(AppHost.startMain(), "Stars in Order");
        BookmarkDatabaseHelper db = new BookmarkDatabaseHelper(detail);

        shadowOf(detail).clickMenuItem(R.id.action_bookmark);
        assertEquals("Book added to bookmarks!", ShadowToast.getTextOfLatestToast());
        // Book id 2 is Stars in Order, as getBookById(2) also shows in the API test.
        assertTrue(db.isBookBookmarked(2));
        // The icon is read back from the toolbar menu, so this checks that the menu was refreshed
        // after the toggle.
        assertEquals(R.drawable.ic_bookmark_filled, bookmarkIcon(detail));

        shadowOf(detail).clickMenuItem(R.id.action_bookmark);
        assertEquals("Bookmark removed!", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isBookBookmarked(2));
        assertEquals(R.drawable.ic_bookmark_border, bookmarkIcon(detail));
    }

    private static int bookmarkIcon(BookDetailActivity detail) {
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.action_bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void theBookmarksTabListsBookmarkedBooksWithTheirAuthors() throws Exception {
        MainActivity main = AppHost.startMain();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // When the tab opens with no bookmarks stored, its list still appears and a toast reports
        // that it is empty.
        tabs.setSelectedItemId(R.id.navigation_bookmark);
        AppHost.idleUntil(() -> main.findViewById(R.id.bookmark_list) != null);
        assertEquals("No bookmarks available", ShadowToast.getTextOfLatestToast());

        tabs.setSelectedItemId(R.id.navigation_home);
        // Waits until Home's list has finished loading and is visible again before tapping rows in
        // it.
        AppHost.idleUntil(() -> AppHost.bookListSettled(main) && main.findViewById(R.id.book_list).isShown());
        for (String title : Arrays.asList("Glass Harbour", "Stars in Order")) {
            shadowOf(openFromHome(main, title)).clickMenuItem(R.id.action_bookmark);
        }
        tabs.setSelectedItemId(R.id.navigation_bookmark);
        assertBookmarksListed(main);
        // Each selection builds a new fragment, so leaving the tab and returning checks that the
        // list is rebuilt from the database.
        tabs.setSelectedItemId(R.id.navigation_author);
        tabs.setSelectedItemId(R.id.navigation_bookmark);
        assertBookmarksListed(main);
    }

    private static void assertBookmarksListed(MainActivity main) {
        AppHost.idleUntil(() -> main.findViewById(R.id.bookmark_list) != null
                && ((RecyclerView) main.findViewById(R.id.bookmark_list)).getChildCount() == 2);
        RecyclerView list = main.findViewById(R.id.bookmark_list);
        // Stars in Order comes first even though it was bookmarked second, so the list does not
        // follow bookmarking order.
        assertEquals(Arrays.asList("Stars in Order", "Glass Harbour"), texts(list, R.id.book_title));
        assertEquals(Arrays.asList("Tomas Ferro", "Mara Quill"), texts(list, R.id.book_author));
    }

    @Test
    public void readDownloadsThePdfWithProgressThenOpensItAndLaterOpensItAtOnce() throws Exception {
        BookDetailActivity detail = openFromHome(AppHost.startMain(), "The Silent River");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));

        detail.findViewById(R.id.read_ebook_button).performClick();
        // A single request shows that the first Read starts a download instead of opening a file.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(AppHost.server().baseUrl() + "files/sample.pdf", shadowOf(request).getUri().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.download_progress_bar).isShown());

        File file = new File(detail.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "The Silent River.pdf");
        // Puts the PDF where the app looks for the finished download, named after the book title
        // with ".pdf" added.
        Files.copy(Path.of("stubs/data/files/sample.pdf"), file.toPath());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // As on a phone, the download manager also announces the end; Robolectric numbers downloads from 0.
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Waits until the completion closes the progress dialog before checking what was started.
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertViewerOpened(detail, file);
        // Only one viewer start is queued, even though both the status and the broadcast report
        // the end of the download.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The second Read finds the file already present and opens the viewer without a new
        // request, as the count staying at 1 shows.
        detail.findViewById(R.id.read_ebook_button).performClick();
        assertViewerOpened(detail, file);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void aDetailsScreenClosedMidDownloadStopsFollowingIt() throws Exception {
        MainActivity main = AppHost.startMain();
        tap(main.findViewById(R.id.book_list), R.id.book_title, "The Silent River");
        ActivityController<BookDetailActivity> controller =
                Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        BookDetailActivity detail = controller.get();
        detail.findViewById(R.id.read_ebook_button).performClick();
        // The screen is destroyed before the status changes, so nothing should react to the later
        // success.
        controller.pause().stop().destroy();

        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Waits until more than a second of wall-clock time has passed, so a status check that was
        // still running would have had time to open the viewer.
        long polled = System.currentTimeMillis() + 1000;
        AppHost.idleUntil(() -> System.currentTimeMillis() > polled);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    private static void assertViewerOpened(BookDetailActivity detail, File file) {
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), viewer.getStringExtra("file_path"));
    }

    @Test
    public void readSaysSoWhenABookHasNoFileOrTheDownloadFails() throws Exception {
        MainActivity main = AppHost.startMain();
        BookDetailActivity noFile = openFromHome(main, "Small Engines");
        noFile.findViewById(R.id.read_ebook_button).performClick();
        // Small Engines has no file URL, so Read reports that instead of starting a download.
        assertEquals("File URL is not available", ShadowToast.getTextOfLatestToast());

        BookDetailActivity detail = openFromHome(main, "Glass Harbour");
        detail.findViewById(R.id.read_ebook_button).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        // Index 0 is Glass Harbour's request, the only download started in this test.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        AppHost.idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download closes the progress dialog and opens no viewer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}

/*
 * Shows one book's cover, title and author from the launching intent's extras, lets the user
 * bookmark it in the local database, and opens its PDF in PdfViewerActivity. When the file is not
 * yet in the app's external Downloads folder, it is first downloaded through DownloadManager.
 * onCreate sets the theme, reads the extras, fills the views, loads the bookmark state and
 * registers a download-complete receiver, in that order. A started download is watched two ways at
 * once, by a background thread polling progress for a dialog and by the receiver, and both share
 * downloadId and downloadPending so that the end is acted on once.
 */
package com.dalvevo.manybooks;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalvevo.manybooks.models.Book;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class BookDetailActivity extends AppCompatActivity {

    /**
     * The same preferences file and key are read by getThemePreference; the stored value "dark"
     * selects the dark theme, and any other value, or none, selects the light one.
     */
    private static final String PREFS_NAME = "theme_prefs";
    private static final String KEY_THEME = "selected_theme";

    /**
     * Mirrors whether bookId has a row in the bookmark database; checkIfBookmarked sets it,
     * handleBookmarkAction flips it, and it chooses the filled or outlined menu icon.
     */
    private boolean isBookmarked = false;
    private String bookFileUrl;
    private String bookImageUrl;
    private String bookAuthor;
    private String bookDescription;
    private MenuItem bookmarkMenuItem;

    /**
     * Id returned by DownloadManager.enqueue for the last download started here; both the polling
     * thread and the receiver filter on it, so only that download is tracked.
     */
    private long downloadId;
    // True from the enqueue until the polling thread or the completion receiver, whichever comes
    // first, has handled the download's end, so the book is opened or the failure shown once.
    private boolean downloadPending;
    private BroadcastReceiver downloadReceiver;
    /**
     * Recreated on every download by showDownloadDialog; progressBar and statusTextView point into
     * its layout and are written only from runnables posted to handler.
     */
    private AlertDialog downloadDialog;
    private ProgressBar progressBar;
    private TextView statusTextView; // Shows downloaded size info
    /**
     * Main-looper handler through which the polling thread hands every view change to the UI
     * thread.
     */
    private Handler handler;

    private ImageView bookCoverImageView;
    private TextView bookTitleTextView, bookAuthorTextView;
    private Button readEbookButton;
    private int bookId;
    private String bookTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // already uses the chosen style.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        initializeViews();
        setupToolbar();
        getIntentData();
        setDataToViews();
        setupButtons();
        checkIfBookmarked();
        // The receiver stays registered for the activity's whole life and is removed in onDestroy.
        registerDownloadReceiver();
        // Only the polling thread uses handler, and that thread starts from a button click, after
        // onCreate has finished.
        handler = new Handler(Looper.getMainLooper());
    }

    private void initializeViews() {
        bookCoverImageView = findViewById(R.id.book_cover_image);
        bookTitleTextView = findViewById(R.id.book_title);
        bookAuthorTextView = findViewById(R.id.book_author);
        readEbookButton = findViewById(R.id.read_ebook_button);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Book Details");

            // Tints the back arrow to match the theme through getIconColor: white under the dark
            // theme, black otherwise.
            Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            backArrow.setColorFilter(getIconColor(), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backArrow);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing book_id yields -1, which the check below turns into a toast and finish().
        bookId = intent.getIntExtra("book_id", -1);
        bookTitle = intent.getStringExtra("book_title");
        bookAuthor = intent.getStringExtra("book_author");
        bookDescription = intent.getStringExtra("book_description");
        bookImageUrl = intent.getStringExtra("book_image_url");
        bookFileUrl = intent.getStringExtra("book_file_url");

        if (bookId == -1) {
            Toast.makeText(this, "Error: Invalid book data", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setDataToViews() {
        bookTitleTextView.setText(bookTitle);
        // The author text is whatever the list row displayed when it was tapped, not a fresh
        // lookup.
        bookAuthorTextView.setText(bookAuthor);
        loadBookCover();
    }

    private void loadBookCover() {
        // Picasso shows the placeholder while loading and the error drawable on failure; the
        // callback only adds a toast for the failure.
        Picasso.get()
                .load(bookImageUrl)
                .placeholder(R.drawable.placeholder_book_cover)
                .error(R.drawable.error_image)
                .into(bookCoverImageView, new Callback() {
                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(BookDetailActivity.this, "Error loading book cover", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setupButtons() {
        readEbookButton.setOnClickListener(v -> {
            // The local name is the book title plus .pdf in the app's external Downloads folder;
            // the download writes to the same path and both completion paths open it, so an
            // existing file skips the download.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), bookTitle + ".pdf");
            if (file.exists()) {
                openPdf(file.getAbsolutePath());
            } else {
                downloadBookAndOpen();
            }
        });
    }

    private void downloadBookAndOpen() {
        // With a null or empty URL there is only a toast, so no dialog or polling starts.
        if (bookFileUrl == null || bookFileUrl.isEmpty()) {
            Toast.makeText(this, "File URL is not available", Toast.LENGTH_SHORT).show();
            return;
        }

        // Any exception while building or enqueuing the request, such as a URI scheme
        // DownloadManager does not accept, ends in a toast; the flag and dialog are set only after
        // a successful enqueue.
        try {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(bookFileUrl);

            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(bookTitle)
                    .setDescription("Downloading ebook...")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalFilesDir(
                            this,
                            Environment.DIRECTORY_DOWNLOADS,
                            bookTitle + ".pdf"
                    );

            downloadId = downloadManager.enqueue(request);
            downloadPending = true;
            // The dialog must exist before polling starts, because the posted progress updates
            // write into its progress bar and text view.
            showDownloadDialog();
            trackDownloadProgress();

        } catch (Exception e) {
            Toast.makeText(this, "Error starting download: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.download_progress_dialog, null);
        builder.setView(dialogView);
        // Not cancelable, so the dialog closes only when the download ends, when the query finds
        // no row, or when the activity is destroyed.
        builder.setCancelable(false);

        progressBar = dialogView.findViewById(R.id.download_progress_bar);
        statusTextView = dialogView.findViewById(R.id.download_status);

        downloadDialog = builder.create();
        downloadDialog.show();
    }




    /**
     * Polls DownloadManager every 200 ms on a background thread and posts all view updates to the
     * main thread through handler. The loop ends on success, on failure, when the query returns
     * no row, or when the activity is destroyed.
     */
    private void trackDownloadProgress() {
        new Thread(() -> {
            boolean isDownloading = true;
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // isDestroyed is checked before each query, so after destruction the thread stops
            // within about one 200 ms sleep.
            while (isDownloading && !isDestroyed()) {
                DownloadManager.Query query = new DownloadManager.Query();
                // Filtering by downloadId yields at most one row.
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);

                if (cursor.moveToFirst()) {
                    int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int bytesDownloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int bytesTotalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

                    // If any of the three columns is missing, this pass does nothing and polling
                    // continues.
                    if (statusColumnIndex != -1 && bytesDownloadedIndex != -1 && bytesTotalIndex != -1) {
                        int status = cursor.getInt(statusColumnIndex);
                        int bytesDownloaded = cursor.getInt(bytesDownloadedIndex);
                        int bytesTotal = cursor.getInt(bytesTotalIndex);

                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // isDownloading turns false at once, so the thread exits after
                                // this pass; the dialog is dismissed even if the receiver already
                                // handled the end.
                                isDownloading = false;
                                // The completion receiver checks the same status too; only the first
                                // of the two opens the book.
                                handler.post(() -> {
                                    if (downloadDialog != null && downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }
                                    // This runs on the main thread like the receiver, so the
                                    // check-and-clear of downloadPending cannot interleave with
                                    // the receiver's.
                                    if (downloadPending) {
                                        downloadPending = false;
                                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), bookTitle + ".pdf");
                                        openPdf(file.getAbsolutePath());
                                    }
                                });
                                break;

                            case DownloadManager.STATUS_FAILED:
                                isDownloading = false;
                                handler.post(() -> {
                                    if (downloadDialog != null && downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }
                                    if (downloadPending) {
                                        downloadPending = false;
                                        Toast.makeText(BookDetailActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;

                            default:
                                if (bytesTotal > 0) {
                                    // Widening to long keeps the product from overflowing:
                                    // 30,000,000 of 50,000,000 bytes gives 3,000,000,000 /
                                    // 50,000,000 = 60 percent, where int math would wrap negative.
                                    final int progress = (int) ((long) bytesDownloaded * 100 / bytesTotal);
                                    handler.post(() -> {
                                        progressBar.setIndeterminate(false);
                                        progressBar.setProgress(progress);
                                        // Integer division truncates to whole KB: 1,536,000 of
                                        // 3,072,000 bytes shows "Downloaded 1500/3000 KB".
                                        statusTextView.setText(String.format("Downloaded %d/%d KB",
                                                bytesDownloaded/1024,
                                                bytesTotal/1024));
                                    });
                                } else {
                                    // A total of zero or less, as when the size is not known yet,
                                    // switches the bar to indeterminate instead of dividing by it.
                                    handler.post(() -> {
                                        progressBar.setIndeterminate(true);
                                        statusTextView.setText("Downloading...");
                                    });
                                }
                                break;
                        }
                    }
                } else {
                    // When there is no row for the id, polling ends, the dialog closes and a toast
                    // appears.
                    isDownloading = false;
                    handler.post(() -> {
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                        Toast.makeText(BookDetailActivity.this,
                                "Download cancelled or not started",
                                Toast.LENGTH_SHORT).show();
                    });
                }
                // A new cursor is opened on every pass, so each one is closed before the sleep.
                cursor.close();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the loop still ends only through a final
                    // status, a missing row or destruction.
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }

    private void registerDownloadReceiver() {
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The -1 default covers a broadcast without the id extra.
                long receivedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Ignores other downloads and any end that the polling thread has already handled.
                if (receivedDownloadId == downloadId && downloadPending) {
                    checkDownloadStatusAndOpenPdf();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver, while the system's
        // DOWNLOAD_COMPLETE broadcast is still delivered.
        ContextCompat.registerReceiver(
                this,
                downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_NOT_EXPORTED
        );
    }

    private void checkDownloadStatusAndOpenPdf() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(query);

        // Only success or failure clears downloadPending; any other status leaves it set, so the
        // polling thread can still finish the job.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                downloadPending = false;
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), bookTitle + ".pdf");
                openPdf(file.getAbsolutePath());
            } else if (status == DownloadManager.STATUS_FAILED) {
                downloadPending = false;
                Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
        cursor.close();
    }

    /**
     * Passes only the absolute path, in the file_path extra.
     */
    private void openPdf(String filePath) {
        Intent intent = new Intent(this, PdfViewerActivity.class);
        intent.putExtra("file_path", filePath);
        startActivity(intent);
    }

    private void checkIfBookmarked() {
        BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(this);
        // On the first call from onCreate the menu usually does not exist yet, so
        // onCreateOptionsMenu later sets the icon from this value.
        isBookmarked = dbHelper.isBookBookmarked(bookId);
        if (bookmarkMenuItem != null) {
            updateBookmarkIcon();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_detail_menu, menu);
        bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        updateBookmarkIcon();
        return true;
    }

    private void updateBookmarkIcon() {
        if (bookmarkMenuItem != null) {
            bookmarkMenuItem.setIcon(isBookmarked ? R.drawable.ic_bookmark_filled : R.drawable.ic_bookmark_border);
            Drawable icon = bookmarkMenuItem.getIcon();
            if (icon != null) {
                icon.setColorFilter(getIconColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_bookmark) {
            handleBookmarkAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleBookmarkAction() {
        BookmarkDatabaseHelper dbHelper = new BookmarkDatabaseHelper(this);
        if (isBookmarked) {
            dbHelper.removeBookmark(bookId);
            isBookmarked = false;
            Toast.makeText(this, "Bookmark removed!", Toast.LENGTH_SHORT).show();
        } else {
            // The bookmark row is rebuilt from this screen's extras, and the author name is set
            // separately, so the bookmark list can show it without an API call.
            Book book = new Book(bookId, bookTitle, 0, 0, bookDescription, bookImageUrl, bookFileUrl);
            book.setAuthorName(bookAuthor);
            try {
                dbHelper.addBookmark(book);
                // isBookmarked changes only when addBookmark returns without throwing, so a failed
                // insert leaves the outlined icon.
                isBookmarked = true;
                Toast.makeText(this, "Book added to bookmarks!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Error adding bookmark: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Refreshes the icon after either branch, including after a failed add.
        updateBookmarkIcon();
    }

    private void applyTheme() {
        String theme = getThemePreference();
        setTheme("dark".equals(theme) ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
    }

    private String getThemePreference() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getString(KEY_THEME, "light");
    }

    private int getIconColor() {
        // Follows the same rule as applyTheme: white under the dark theme, black for any other
        // stored value.
        return getResources().getColor("dark".equals(getThemePreference()) ? android.R.color.white : android.R.color.black);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is only logged here.
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("BookDetailActivity", "Receiver not registered", e);
            }
        }
        // The polling thread stops, and an end that it posted before is no longer handled.
        downloadPending = false;
        // Closes the non-cancelable dialog if a download is still running.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }
}

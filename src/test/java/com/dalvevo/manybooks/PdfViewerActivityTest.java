/*
 * Tests for the PDF viewer, the table-of-contents screen and TOCExtractor, all run on one six-page
 * sample PDF with a six-entry outline. The viewer and TOC activities are chained through the
 * intents each one starts: the viewer's TOC button opens TOCActivity with the same file, and a
 * tapped entry reopens the viewer at that entry's page.
 */
package com.dalvevo.manybooks;

import static com.dalvevo.manybooks.AppFixture.tap;
import static com.dalvevo.manybooks.AppFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvevo.manybooks.utils.TOCExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {

    /**
     * The path is made absolute from the working directory, so it can be compared with the
     * "file_path" extras passed between the activities.
     */
    private static final String PDF = new File("stubs/data/files/sample.pdf").getAbsolutePath();

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out
     * before the checks.
     */
    private static ActivityController<PdfViewerActivity> viewer(Intent intent) {
        return Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
    }

    @Test
    public void theViewerShowsThePageNumberAndGoesToEveryPage() {
        PdfViewerActivity activity = viewer(new Intent().putExtra("file_path", PDF)).get();
        ViewPager2 pages = activity.findViewById(R.id.pdfView);
        TextView pageNumber = activity.findViewById(R.id.pageNumberTextView);

        assertEquals("Page 1 of 6", pageNumber.getText().toString());
        // ViewPager2's first child is its internal RecyclerView, whose first child is the
        // ImageView for page 1.
        RecyclerView shown = (RecyclerView) pages.getChildAt(0);
        assertNotNull(((BitmapDrawable) ((ImageView) shown.getChildAt(0)).getDrawable()).getBitmap());
        // Page indexes are 0-based and the label is 1-based, so index 5 shows "Page 6 of 6".
        // Walking down from the end checks every page.
        for (int page = 5; page >= 0; page--) {
            pages.setCurrentItem(page, false);
            assertEquals("Page " + (page + 1) + " of 6", pageNumber.getText().toString());
        }

        activity.findViewById(R.id.toc_button).performClick();
        Intent toc = shadowOf(activity).getNextStartedActivity();
        assertEquals(TOCActivity.class.getName(), toc.getComponent().getClassName());
        assertEquals(PDF, toc.getStringExtra("file_path"));
    }

    @Test
    public void theTableOfContentsListsTheOutlineInPageOrderAndOpensATappedPage() {
        // Running AsyncTask work on the calling thread makes the TOC load finish during setup.
        // Idling the main looper afterwards delivers its results to the list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, new Intent().putExtra("file_path", PDF)).setup().get();
        RecyclerView list = toc.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Introduction", "Part One", "Chapter 1", "Chapter 2", "Part Two", "Appendix"),
                texts(list, R.id.textViewTitle));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), texts(list, R.id.textViewPageNumber));

        // The extractor gives "Chapter 2" page 4, but the intent carries 3, so the number is
        // passed 0-based. The viewer opened with that intent labels it "Page 4 of 6".
        tap(list, R.id.textViewTitle, "Chapter 2");
        Intent intent = shadowOf(toc).getNextStartedActivity();
        assertEquals(PDF, intent.getStringExtra("file_path"));
        assertEquals(3, intent.getIntExtra("page_number", -1));
        // The TOC screen finishes itself after opening the viewer.
        assertTrue(toc.isFinishing());
        assertEquals("Page 4 of 6", ((TextView) viewer(intent).get().findViewById(R.id.pageNumberTextView)).getText().toString());
    }

    @Test
    public void tocExtractorReadsNestedEntriesAndBothKindsOfDestination() {
        Map<String, Integer> toc = TOCExtractor.extractTOC(PDF);
        assertEquals(6, toc.size());
        assertEquals(Integer.valueOf(3), toc.get("Chapter 1"));
        assertEquals(Integer.valueOf(4), toc.get("Chapter 2"));
        assertEquals(Integer.valueOf(5), toc.get("Part Two"));
        // A file that does not exist gives an empty map instead of an exception.
        assertTrue(TOCExtractor.extractTOC(RuntimeEnvironment.getApplication().getFilesDir() + "/missing.pdf").isEmpty());
    }
}

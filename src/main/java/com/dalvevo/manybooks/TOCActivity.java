/*
 * Shows a PDF's table of contents as a tappable list. onCreate reads the file path from the
 * launching intent's "file_path" extra and passes it to a background task that calls
 * TOCExtractor.extractTOC. Back on the main thread, the task turns the returned title-to-page map
 * into TOCEntry objects, sorts them, and splits them into two index-aligned lists for a
 * TOCAdapter. When a row is tapped, the adapter reads the path back through getPdfFilePath.
 */
package com.dalvevo.manybooks;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevo.manybooks.utils.TOCExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TOCActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TOCAdapter adapter;
    private String pdfFilePath; // Store the PDF file path

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Add a bottom border to each item
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The custom divider is applied only if the drawable resolved; otherwise the decoration
        // keeps its default divider.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.custom_divider);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Retrieve PDF file path from intent
        pdfFilePath = getIntent().getStringExtra("file_path");
        // The path is passed to the task as is, so it is null when the intent lacks the extra.
        new ExtractTOCTask().execute(pdfFilePath);
    }

    // Method to get the PDF file path
    public String getPdfFilePath() {
        // TOCAdapter's click handler calls this to reopen the same file at the chosen page.
        return pdfFilePath;
    }

    private class ExtractTOCTask extends AsyncTask<String, Void, Map<String, Integer>> {

        @Override
        protected Map<String, Integer> doInBackground(String... params) {
            // The task is always executed with exactly one argument, the PDF path.
            String filePath = params[0]; // Get the PDF file path
            return TOCExtractor.extractTOC(filePath);
        }

        @Override
        protected void onPostExecute(Map<String, Integer> toc) {
            List<TOCEntry> tocEntries = new ArrayList<>();
            // A Map's iteration order depends on its implementation, so the entries are sorted in
            // TOCEntry's natural order afterwards.
            for (Map.Entry<String, Integer> entry : toc.entrySet()) {
                tocEntries.add(new TOCEntry(entry.getKey(), entry.getValue()));
            }
            // Sort entries
            Collections.sort(tocEntries);

            // Separate the titles and page numbers after sorting
            List<String> tocTitles = new ArrayList<>();
            // Both lists are filled in the same loop so that index i in each refers to the same
            // entry, which TOCAdapter relies on.
            List<Integer> tocPages = new ArrayList<>();
            for (TOCEntry entry : tocEntries) {
                tocTitles.add(entry.getTitle());
                tocPages.add(entry.getPageNumber());
            }

            // Update the RecyclerView with the sorted data
            adapter = new TOCAdapter(tocTitles, TOCActivity.this, tocPages);
            recyclerView.setAdapter(adapter);
        }
    }
}

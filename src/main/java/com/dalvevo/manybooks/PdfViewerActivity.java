/*
 * Opens the file with PdfBox and pages through it in a ViewPager2. The pager's adapter renders
 * each page to a bitmap when the page is bound, and its page callback keeps the "Page n of m"
 * label current. The document and renderer are created once in onCreate and the adapter shares
 * them until onDestroy closes the document. If loading fails, the activity shows a toast and
 * finishes before any adapter is set.
 */
package com.dalvevo.manybooks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF named by the "file_path" extra one page at a time, starting at the zero-based
 * "page_number" extra, and opens its table of contents in TOCActivity.
 */
public class PdfViewerActivity extends AppCompatActivity {

    private static final String TAG = "PdfViewerActivity";

    /**
     * Null when loading failed; onDestroy checks for this before closing.
     */
    private PDDocument document;
    private PDFRenderer renderer;
    private TextView pageNumberTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        // Standard fonts come from the library's assets, which it must be told how to reach.
        PDFBoxResourceLoader.init(getApplicationContext());

        String filePath = getIntent().getStringExtra("file_path");
        ViewPager2 pdfView = findViewById(R.id.pdfView);
        pageNumberTextView = findViewById(R.id.pageNumberTextView);

        // The button passes only the file path to TOCActivity, not the document opened here.
        findViewById(R.id.toc_button).setOnClickListener(v -> {
            Intent intent = new Intent(this, TOCActivity.class);
            intent.putExtra("file_path", filePath);
            startActivity(intent);
        });

        try {
            document = PDDocument.load(new File(filePath));
        } catch (IOException e) {
            Log.e(TAG, "Cannot open " + filePath, e);
            Toast.makeText(this, "Cannot open the book", Toast.LENGTH_SHORT).show();
            // Returning here stops onCreate, so no adapter or page callback is set up for a
            // document that did not load.
            finish();
            return;
        }
        renderer = new PDFRenderer(document);
        int pageCount = document.getNumberOfPages();

        pdfView.setAdapter(new PageAdapter(pageCount));
        pdfView.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page of a 12-page file reads "Page 1 of
                // 12".
                pageNumberTextView.setText("Page " + (position + 1) + " of " + pageCount);
            }
        });
        // The jump has no animation and happens after the callback is registered, so a page change
        // made here can update the label.
        pdfView.setCurrentItem(getIntent().getIntExtra("page_number", 0), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (document != null) {
            try {
                // Releases the resources PDDocument holds for the loaded file.
                document.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing document", e);
            }
        }
    }

    /**
     * Renders each page when it is bound, so only the pages being shown are held as bitmaps.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int pageCount;

        PageAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the
            // page view needs no lookups.
            return new RecyclerView.ViewHolder(imageView) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                ((ImageView) holder.itemView).setImageBitmap(renderer.renderImage(position, 2f));
            } catch (IOException e) {
                // A page that fails to render keeps whatever bitmap its recycled view last showed.
                Log.e(TAG, "Cannot render page " + (position + 1), e);
            }
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}

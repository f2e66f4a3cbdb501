/*
 * Binds two parallel lists, TOC titles and 1-based page numbers, to rows. Tapping a row opens
 * PdfViewerActivity at that page and finishes the hosting TOCActivity. getItemCount uses only
 * tocList, so pageNumbers must be at least as long or binding throws.
 */
package com.dalvevo.manybooks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TOCAdapter extends RecyclerView.Adapter<TOCAdapter.TOCViewHolder> {

    private List<String> tocList;
    private List<Integer> pageNumbers;
    private Context context;

    public TOCAdapter(List<String> tocList, Context context, List<Integer> pageNumbers) {
        this.tocList = tocList;
        this.context = context;
        this.pageNumbers = pageNumbers;
    }

    @Override
    public TOCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_toc, parent, false);
        return new TOCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TOCViewHolder holder, int position) {
        String tocItem = tocList.get(position);
        // Auto-unboxing throws a NullPointerException if the list holds a null page number.
        int pageNumber = pageNumbers.get(position);

        holder.textViewTitle.setText(tocItem);
        holder.textViewPageNumber.setText(String.valueOf(pageNumber));


        holder.itemView.setOnClickListener(v -> {
            // Context is expected to be the hosting TOCActivity
            TOCActivity tocActivity = (TOCActivity) context;
            String filePath = tocActivity.getPdfFilePath(); // Get the PDF file path from TOCActivity

            Intent intent = new Intent(context, PdfViewerActivity.class);
            intent.putExtra("file_path", filePath);
            // The viewer takes a zero-based index, so printed page 5 becomes index 4.
            intent.putExtra("page_number", pageNumber -1); // Pass the zero-based page index
            // If a PdfViewerActivity is already in the task's back stack, the activities above it
            // are cleared rather than stacking a second viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            // Finish TOCActivity
            tocActivity.finish();
        });
    }

    @Override
    public int getItemCount() {
        return tocList.size();
    }

    static class TOCViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewPageNumber;

        public TOCViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewPageNumber = itemView.findViewById(R.id.textViewPageNumber);
        }
    }
}

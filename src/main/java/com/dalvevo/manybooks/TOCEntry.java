package com.dalvevo.manybooks;

/**
 * One outline entry of a PDF; entries sort by page number, the order TOCActivity lists them in.
 */
public class TOCEntry implements Comparable<TOCEntry> {
    private final String title;
    private final int pageNumber;

    public TOCEntry(String title, int pageNumber) {
        this.title = title;
        this.pageNumber = pageNumber;
    }

    public String getTitle() {
        return title;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public int compareTo(TOCEntry other) {
        return Integer.compare(pageNumber, other.pageNumber);
    }
}

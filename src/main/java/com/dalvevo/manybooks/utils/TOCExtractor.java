/*
 * Reads the bookmark outline of a PDF file with PDFBox and maps each bookmark title to a 1-based
 * page number. extractTOC opens and closes the document, extractTOCItems walks the outline tree
 * depth-first, and getDestinationPageNumber resolves each item's target page. The result is empty
 * when the file has no outline or cannot be read.
 */
package com.dalvevo.manybooks.utils;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TOCExtractor {
    public static Map<String, Integer> extractTOC(String filePath) {
        Map<String, Integer> tocMap = new HashMap<>();

        // Try-with-resources closes the document even if the walk throws midway.
        try (PDDocument document = PDDocument.load(new File(filePath))) {
            PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                extractTOCItems(outline, tocMap, document);
            }
        } catch (IOException e) {
            // The error is only printed; entries added before the failure stay in the returned
            // map.
            e.printStackTrace();
        }

        return tocMap;
    }

    private static void extractTOCItems(PDOutlineNode node, Map<String, Integer> tocMap, PDDocument document) throws IOException {
        // Pre-order walk: each item is recorded, then its children are visited, then its next
        // sibling.
        PDOutlineItem item = node.getFirstChild();
        while (item != null) {
            String name = item.getTitle();
            int pageNumber = getDestinationPageNumber(item, document);
            // Items without a resolvable page are dropped, but their children are still visited.
            if (pageNumber > 0) {
                // A repeated title overwrites the earlier entry, so the later bookmark in walk
                // order wins.
                tocMap.put(name, pageNumber);
            }
            extractTOCItems(item, tocMap, document);
            item = item.getNextSibling();
        }
    }

    /**
     * Tries a direct page destination, then a GoTo action's destination, then PDFBox's own page
     * lookup; a number below 1 means nothing resolved (a page missing from the tree gives -1 + 1).
     */
    private static int getDestinationPageNumber(PDOutlineItem item, PDDocument document) throws IOException {
        if (item.getDestination() instanceof PDPageDestination) {
            // retrievePageNumber is 0-based, so the first page (index 0) is stored as 1.
            return ((PDPageDestination) item.getDestination()).retrievePageNumber() + 1;
        } else if (item.getAction() != null && item.getAction() instanceof PDActionGoTo) {
            PDActionGoTo action = (PDActionGoTo) item.getAction();
            if (action.getDestination() instanceof PDPageDestination) {
                return ((PDPageDestination) action.getDestination()).retrievePageNumber() + 1;
            }
        }
        PDPage page = item.findDestinationPage(document);
        if (page != null) {
            return document.getPages().indexOf(page) + 1;
        }
        return -1;
    }
}

package com.dalvevo.manybooks;

import androidx.recyclerview.widget.RecyclerView;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps the app's lists as a reader sees them. */
final class AppFixture {

    private AppFixture() {
    }

    /** The text of view textId in each shown row of the list, in the list's order. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static void tap(RecyclerView list, int textId, String text) {
        int row = texts(list, textId).indexOf(text);
        if (row < 0) {
            throw new AssertionError(text + " is not in the list");
        }
        list.getChildAt(row).performClick();
    }
}

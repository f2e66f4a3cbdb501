package com.dalvevo.manybooks.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevo.manybooks.MainActivity;
import com.dalvevo.manybooks.R;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the phone's part in running the app under Robolectric, shared by StartApp and the
 * tests: it starts the books API stand-in once per JVM and points the app's settings at it, creates
 * the content providers that a phone creates from the manifest, and runs the main looper while the
 * app waits for the network.
 */
public final class AppHost {

    private static BooksApiServer server;

    private AppHost() {
    }

    public static BooksApiServer server() throws IOException {
        if (server == null) {
            // Retrofit delivers its callbacks on the main thread only on Dalvik, as on a phone.
            System.setProperty("java.vm.name", "Dalvik");
            server = BooksApiServer.start(0);
            System.setProperty("manybooks.base_url", server.baseUrl());
            System.setProperty("manybooks.api_url", server.apiUrl());
        }
        return server;
    }

    /** Starts the stand-in if needed and creates the providers, as a phone does before the app runs. */
    public static BooksApiServer boot() throws IOException {
        BooksApiServer api = server();
        Robolectric.setupContentProvider(PicassoProvider.class);
        return api;
    }

    /** Launches the app as a tap on its icon does and waits until the Home tab has settled. */
    public static MainActivity startMain() throws IOException {
        boot();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> bookListSettled(activity));
        return activity;
    }

    /** The shown book list has every author's name, or it is not shown (offline, error or empty). */
    public static boolean bookListSettled(MainActivity activity) {
        ViewGroup list = activity.findViewById(R.id.book_list);
        if (list == null) {
            return false;
        }
        if (!list.isShown() || list.getChildCount() == 0) {
            TextView empty = activity.findViewById(R.id.empty_state_text);
            return !empty.isShown() || !empty.getText().toString().startsWith("Loading");
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView author = list.getChildAt(i).findViewById(R.id.book_author);
            if (author.getText().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until done holds, failing after ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

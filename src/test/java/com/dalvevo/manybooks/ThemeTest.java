/*
 * Checks that the theme switch saves "dark" or "light" under selected_theme in theme_prefs. It
 * also checks that a newly started MainActivity and BookDetailActivity both take the saved theme,
 * and that the switch reflects it.
 */
package com.dalvevo.manybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import androidx.appcompat.widget.SwitchCompat;

import com.dalvevo.manybooks.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * Reads appcompat's isLightTheme attribute. If the theme lacks it, value.data stays 0, so the
     * method reports dark.
     */
    private static boolean isLight(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void theChosenThemeIsStoredAndAppliedToTheAppAndTheBookDetails() throws Exception {
        MainActivity activity = AppHost.startMain();
        assertTrue(isLight(activity));

        ((SwitchCompat) activity.findViewById(R.id.theme_switch)).performClick();
        assertEquals("dark", activity.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE).getString("selected_theme", null));

        // A second MainActivity is started to read the stored choice, since the first one was
        // themed before the click.
        MainActivity restarted = AppHost.startMain();
        assertEquals(false, isLight(restarted));
        assertTrue(((SwitchCompat) restarted.findViewById(R.id.theme_switch)).isChecked());
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(restarted, BookDetailActivity.class).putExtra("book_id", 1)).setup().get();
        assertEquals(false, isLight(detail));

        ((SwitchCompat) restarted.findViewById(R.id.theme_switch)).performClick();
        // The second click writes "light". Reading through the first activity works because both
        // use the same app-wide preferences file.
        assertEquals("light", activity.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE).getString("selected_theme", null));
    }
}

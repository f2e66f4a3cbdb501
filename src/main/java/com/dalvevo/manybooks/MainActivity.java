/*
 * Applies the saved theme, then wires up the bottom-navigation tabs, the search box and the theme
 * switch. On a fresh start it also shows Home and begins an update check. Every tab selection
 * replaces the fragment in fragment_container with a new instance, so a tab is rebuilt each time
 * it is chosen. UpdateChecker reports back through the three listener callbacks; when an update is
 * available, CustomUpdateDialog opens and is kept in a field so that activity results can be
 * forwarded to it.
 */
package com.dalvevo.manybooks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The launcher: hosts the four tabs in fragment_container, hands search queries to the Home list,
 * stores the reader's theme choice and checks for an app update at start.
 */
public class MainActivity extends AppCompatActivity implements UpdateChecker.UpdateCheckListener {

    private static final String PREFS_NAME = "theme_prefs";
    private static final String KEY_THEME = "selected_theme";

    /**
     * Set only once an update is offered; while it is null, onActivityResult forwards nothing.
     */
    private CustomUpdateDialog updateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in BookDetailActivity, the theme must be set before the layout is inflated.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Any stored value other than "dark", and a missing value, give the light theme.
        boolean dark = "dark".equals(prefs.getString(KEY_THEME, "light"));
        setTheme(dark ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_category) {
                showFragment(new CategoryFragment());
            } else if (itemId == R.id.navigation_author) {
                showFragment(new AuthorFragment());
            } else if (itemId == R.id.navigation_bookmark) {
                showFragment(new BookmarkFragment());
            } else {
                // Any other item id, including the Home item, falls through to a new HomeFragment.
                showFragment(new HomeFragment());
            }
            return true;
        });

        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters exactly as typing does, so pressing search adds nothing
                // further.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only the Home list is searched; other tabs ignore the query.
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (current instanceof HomeFragment) {
                    ((HomeFragment) current).filterBooks(newText);
                }
                // Returning true marks the query as handled, even when the current tab ignores it.
                return true;
            }
        });

        SwitchCompat themeSwitch = findViewById(R.id.theme_switch);
        themeSwitch.setChecked(dark);
        themeSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            prefs.edit().putString(KEY_THEME, isChecked ? "dark" : "light").apply();
            // apply updates the in-memory preferences at once, so the onCreate of the recreated
            // activity reads the new value.
            recreate();
        });

        // A recreated activity keeps its fragments and has checked for updates already.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
            // The activity serves as both the context and the listener for the checker.
            new UpdateChecker(this, this, Constants.BASE_URL).checkAppUpdate();
        }
    }

    private void showFragment(Fragment fragment) {
        // commit schedules the transaction rather than running it at once, and nothing is added to
        // the back stack, so Back does not step through earlier tabs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onUpdateAvailable(String apkDownloadUrl) {
        updateDialog = new CustomUpdateDialog(this, apkDownloadUrl);
        updateDialog.show();
    }

    @Override
    public void onUpdateNotAvailable() {
        Log.d("MainActivity", "The app is up to date");
    }

    @Override
    public void onUpdateCheckFailed(String errorMessage) {
        Log.e("MainActivity", "Update check failed: " + errorMessage);
    }

    /**
     * The install-permission screen that CustomUpdateDialog opens reports back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (updateDialog != null) {
            updateDialog.onActivityResult(requestCode, resultCode);
        }
    }
}

/*
 * Sets up every screen of the app in a fixed order. The subclass lays out its content first. Then,
 * if the screen asks for a toolbar and the layout has R.id.toolbar, that toolbar becomes the
 * action bar, and only after that can the Up arrow be turned on. The abstract hooks let each
 * screen give its layout, whether it has a parent, and the class names of its parents. Up sends
 * the user to the first of those names. ThemeChecker looks up the theme the manifest gives a
 * screen and matches its resource name.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: lays out the content, puts the Toolbar in as the action bar and
 * handles Up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, because the toolbar only exists once the subclass has set
        // its layout.
        setContentView();

        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            // A layout without R.id.toolbar keeps whatever action bar the theme gives, which may
            // be none.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        // Checked after setSupportActionBar so the arrow lands on the toolbar. With no toolbar and
        // a theme without an action bar, this is null and no arrow is shown.
        if (getSupportActionBar() != null && isParentReachable()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Does nothing when there is no action bar, so any screen may call it whatever its theme.
     */
    protected void setToolbarTitle(int titleRes) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleRes);
        }
    }

    /**
     * Up returns to the first parent class named by getParentClassNamesArray(), or just closes
     * this screen when there is none.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String[] parents = getParentClassNamesArray();
            if (parents.length > 0) {
                try {
                    // FLAG_ACTIVITY_CLEAR_TOP brings back the parent if it is already in the task
                    // and closes the screens above it, rather than stacking a new copy.
                    Intent intent = new Intent(this, Class.forName(parents[0]));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                catch (ClassNotFoundException ignored) {
                }
            }
            // Runs whether or not the parent class was found, so Up always leaves this screen.
            finish();
            return true;
        }
        // Any other menu item goes to AppCompatActivity's handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the ad service is ready to fill the banner area.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Called from onCreate before the toolbar lookup. It must set a layout, or no toolbar can be
     * found.
     */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Fully qualified class names. Only the first is used for Up, and an empty array makes Up just
     * finish.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    /**
     * True asks for the Up arrow, which shows only when an action bar exists.
     */
    protected abstract boolean isParentReachable();

    /**
     * False skips the R.id.toolbar lookup and leaves the theme's action bar in place.
     */
    protected abstract boolean isToolbarEnabled();

    /**
     * Tells whether a screen's theme, as the manifest gives it, is of the named family.
     */
    public static class ThemeChecker {
        /**
         * The context must be an Activity, or the cast throws. The match is a substring test on
         * the lower-cased entry name, so themeName must be given in lower case: an entry X_Dark
         * becomes x_dark and matches "dark" but not "Dark". ActivityInfo.getThemeResource falls
         * back to the application's theme when the screen sets none.
         */
        public boolean usesTheme(Context context, String themeName) {
            try {
                int theme = context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0)
                        .getThemeResource();
                return context.getResources().getResourceEntryName(theme)
                        .toLowerCase(Locale.ROOT).contains(themeName);
            }
            catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}

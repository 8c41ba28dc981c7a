/*
 * Sets up every screen of the app and builds its menu of top-level items. onCreate applies the
 * detail theme overrides, lets the subclass set its layout, then installs the toolbar and Up, in
 * that order. The menu lists the titles of activity_000_titles except the screen's own. A tap on
 * one is resolved by reflection through getParentClassNamesArray at the same position, so both
 * arrays must match entry for entry. Subclasses supply the layout, the analytics strings and the
 * flags through the abstract methods.
 */
package com.Telsalor.yellow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's screens: theme, toolbar, Up, the top-level menu and the screen-view event.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    /** The options-menu group of the app's top-level items; an item's id is its position. */
    private static final int TOP_LEVEL_GROUP = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and before the layout exists, so every view inflated
        // afterwards takes the detail overrides; views built earlier would keep the old theme.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // Must come before the toolbar lookup; when isToolbarEnabled is true, the layout set here
        // has to contain an R.id.toolbar view.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            if (isParentReachable()) {
                // Up appears only where the subclass says the parent can be reached.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged in onStart, so a screen that comes back from the background counts again, not
        // only its first creation.
        AnalyticsTracker.logEvent("Screen View", getActivityTypeForAnalytics(), getActivityTitleForAnalytics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Detail screens get no top-level items. An item's id and order are its position in the
        // titles, and the screen's own position is skipped: with 10 titles, the screen at position
        // 2 gets 9 items with ids 0, 1 and 3 to 9.
        if (!isDetailActivity()) {
            String[] titles = getResources().getStringArray(R.array.activity_000_titles);
            // -1 for a screen that is not a top-level item, which then lists every title.
            int ownIndex = IndexLoader.loadIndexId(this);
            for (int i = 0; i < titles.length; i++) {
                if (i != ownIndex) {
                    menu.add(TOP_LEVEL_GROUP, i, i, titles[i]);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and any item the subclasses add keep the default handling.
        if (item.getGroupId() != TOP_LEVEL_GROUP) {
            return super.onOptionsItemSelected(item);
        }
        // An activity is started; any other item is a class whose runIntent(Context) does the job.
        String className = getParentClassNamesArray()[item.getItemId()];
        try {
            // Needs a fully qualified class name. An Activity subclass is opened with an explicit
            // intent; any other class needs a no-argument constructor and a public
            // runIntent(Context), since getMethod finds only public methods.
            Class<?> itemClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(itemClass)) {
                ActivityLauncher.launch(this, new Intent(this, itemClass));
            } else {
                itemClass.getMethod("runIntent", Context.class)
                        .invoke(itemClass.getDeclaredConstructor().newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            // A missing class, constructor or method, or an exception thrown inside runIntent
            // (wrapped as InvocationTargetException), is only logged.
            Log.e("AndromoActivity", "Cannot open " + className, e);
        }
        // The item counts as handled even when opening it failed.
        return true;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected int getDetailOverridesResId() {
        // Default overrides for detail screens; subclasses may return another style.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called when ads may be loaded after the screen is up; screens with an ad area override it. */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public static class NavigationHelper {
        /**
         * Up is offered on every screen that is not one of the app's top-level items.
         */
        public boolean isParentReachable(AndromoActivity activity, String theme) {
            // Compares against the -1 from IndexLoader: a class listed at any position, even 0,
            // gets false and so no Up.
            return IndexLoader.loadIndexId(activity) == -1;
        }
    }
}

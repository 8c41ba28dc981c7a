/*
 * Checks the grid's menu of top-level items and what picking a store link does with the installed
 * apps Robolectric reports: the store app, then only a browser, then nothing. It also pins down
 * FeatureFlags.extractAppId and getAlternateMarketUrl. Items are picked through the toolbar's
 * menu, the same path a tap takes.
 */
package com.Telsalor.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    @Test
    public void gridMenuListsTheOtherTopLevelItems() {
        List<String> titles = new ArrayList<>();
        Menu menu = menu(Screens.grid());
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // Nine other top-level items; the grid's own title, Gallery, is left out.
        assertEquals(9, titles.size());
        assertTrue(titles.contains("Sunrise"));
        assertTrue(titles.contains("Search the store"));
        assertFalse(titles.contains("Gallery"));
    }

    @Test
    public void linkOpensTheStoreApp() {
        Photogallery_1602697301_190a740796 grid = Screens.grid();
        pick(grid, "Sunrise");
        // Without checkActivities every intent counts as handled, so the first URI, the store
        // app's, is the one started.
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.yellow.sunrise", view.getDataString());
    }

    @Test
    public void withoutAStoreAppTheWebPageOpens() {
        // Only a browser is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that no registered activity resolves, so the market URI fails and openMarketLink falls
        // back to the web URL.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // The browser takes only http and https views, so the market scheme stays unhandled.
        packages.addIntentFilterForActivity(browser, web);

        Photogallery_1602697301_190a740796 grid = Screens.grid();
        pick(grid, "Sunrise");
        assertEquals("http://play.google.com/store/apps/details?id=com.example.yellow.sunrise",
                shadowOf(grid).getNextStartedActivity().getDataString());
        // A developer page link goes to its web URL the same way.
        pick(grid, "Developer page");
        assertEquals("https://play.google.com/store/apps/dev?id=1234567890123456789",
                shadowOf(grid).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNothingToOpenTheLinkTheUserIsTold() {
        // No activity is registered at all: both the store URI and the web URL fail, leaving only
        // the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(Screens.grid(), "Forest");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_market_link),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appIdRules() {
        // The id is cut before the hl parameter.
        assertEquals("com.example.app", FeatureFlags.extractAppId("details?id=com.example.app&hl=en"));
        // Not a details sublink.
        assertEquals("", FeatureFlags.extractAppId("developer?id=Example"));
        // A details sublink without an id.
        assertEquals("", FeatureFlags.extractAppId("details?hl=en"));
        // The id is found here, so the empty result comes from the pattern check.
        assertEquals("", FeatureFlags.getAlternateMarketUrl(RuntimeEnvironment.getApplication(), "details?id=com.example.app"));
    }

    private static Menu menu(Photogallery_1602697301_190a740796 grid) {
        // Runs pending main-thread messages first, so a menu build posted there has happened.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) grid.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks the grid's menu item with that title, as a tap on it does. */
    private static void pick(Photogallery_1602697301_190a740796 grid, String title) {
        Menu menu = menu(grid);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // Goes through onOptionsItemSelected, which returns true for a top-level item.
                assertTrue(menu.performIdentifierAction(item.getItemId(), 0));
                return;
            }
        }
        // No item has that title.
        throw new AssertionError("no menu item " + title);
    }
}

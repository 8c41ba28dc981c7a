/*
 * Robolectric tests that drive the grid and viewer screens through their long-press menus and
 * toolbar items, checking wallpaper saving, storage permission requests, fallbacks when no app can
 * take the image, and sharing. Each test gets its screens from Screens, picks menu items with find
 * and longPress, and unwraps the chooser the screen started with chosen. The helper asset reads
 * the expected bytes from the gallery's asset folder, and read pulls bytes back through the
 * content resolver. A fresh MediaStore provider under the "media" authority records inserted
 * paths, so the URIs of saved wallpapers count up from 1 in save order within a test.
 */
package com.Telsalor.yellow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {
    /**
     * Asset folder prefix that file names are appended to, e.g. GALLERY + "yellow_circle.jpg".
     */
    private static final String GALLERY = "Photogallery_1602697301_190a740796/gallery_0/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder under the public Pictures directory where saved wallpaper copies are expected: the
     * first save is wallpaper.jpg and the next one in the same test is wallpaper1.jpg.
     */
    private final File wallpapers = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Yellow Wallpapers");

    /**
     * Runs before every test, so each test starts with an empty path list and its first insert
     * gets id 1.
     */
    @Before
    public void playTheDevicesMediaStore() {
        Robolectric.buildContentProvider(MediaStore.class).create("media");
    }

    @Test
    public void wallpaperFromGridAndViewerSavesACopyAndOffersSetAs() throws Exception {
        // The grant has to come first; without it the save stops at a permission request, as the
        // next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Photogallery_1602697301_190a740796 grid = Screens.grid();
        grid.onContextItemSelected(longPress(thumbnail(grid, 0), R.string.photo_context_menu_wallpaper));
        assertArrayEquals(asset("yellow_circle.jpg"), Files.readAllBytes(new File(wallpapers, "wallpaper.jpg").toPath()));
        Intent setAs = chosen(grid);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Id 1 because this is the first insert into the fresh provider, whose insert returns the
        // list size after adding.
        assertEquals("content://media/external/images/media/1", setAs.getDataString());

        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(1).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // A second save in the same test gets the numbered name wallpaper1.jpg and the next media
        // id, 2.
        assertArrayEquals(asset("blue_square.jpg"), Files.readAllBytes(new File(wallpapers, "wallpaper1.jpg").toPath()));
        assertEquals("content://media/external/images/media/2", chosen(viewer).getDataString());
    }

    @Test
    public void deniedStorageIsRequestedAndTheGrantGoesOn() throws Exception {
        // No storage grant here, so the wallpaper selection must stop at a permission request.
        Photogallery_1602697301_190a740796 grid = Screens.grid();
        grid.onContextItemSelected(longPress(thumbnail(grid, 2), R.string.photo_context_menu_wallpaper));
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        // Passes if the folder is absent or empty: nothing may be written before the grant.
        assertFalse(wallpapers.exists() && wallpapers.list().length > 0);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 2 is the same code the rationale test sees, so the screen can match this
        // result to the pending save of photo 2 and finish it.
        grid.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("green_triangle.jpg"), Files.readAllBytes(new File(wallpapers, "wallpaper.jpg").toPath()));
    }

    @Test
    public void rationaleDialogRequestsStorage() {
        // With the rationale flag set, the viewer shows an explanation dialog before asking for
        // the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(0).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the button click run before the request
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyOrTheUserIsTold() {
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the set-as chooser can't start and the screen must fall
        // back.
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(0).get();
        viewer.onContextItemSelected(longPress(photo(viewer), R.string.photo_context_menu_wallpaper));
        // Without SET_WALLPAPER, the fallback ends with this toast rather than changing the
        // wallpaper.
        assertEquals(app.getString(R.string.wallpaper_fallback), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        Photogallery_1602697301_190a740796 grid = Screens.grid();
        grid.onContextItemSelected(longPress(thumbnail(grid, 1), R.string.photo_context_menu_wallpaper));
        // Once SET_WALLPAPER is granted, the fallback sets the system wallpaper itself.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The success toast appears only after the wallpaper-changed broadcast is delivered and
        // the looper idled, not when the bitmap is set.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restrictedWallpaperIsNotOfferedInTheViewer() {
        // Set before the viewer is built, so its menus are created with wallpaper setting
        // disallowed.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(0).get();
        // Idles the main looper so the toolbar's menu exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.captions));
        assertNull(toolbar.getMenu().findItem(R.id.set_as_wallpaper));
        assertNull(find(photo(viewer), R.string.photo_context_menu_wallpaper));
        // Only the wallpaper entries disappear; captions and share stay.
        assertNotNull(find(photo(viewer), R.string.photo_context_menu_share));
    }

    @Test
    public void shareFromGridSendsAnAssetThatTheProviderServes() throws Exception {
        Photogallery_1602697301_190a740796 grid = Screens.grid();
        grid.onContextItemSelected(longPress(thumbnail(grid, 0), R.string.photo_context_menu_share));
        Uri stream = chosen(grid).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(asset("yellow_circle.jpg"), read(stream));
        try (Cursor cursor = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("yellow_circle.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
            assertEquals(asset("yellow_circle.jpg").length, cursor.getLong(cursor.getColumnIndex("_size")));
        }
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));

        Uri missing = Uri.parse("content://com.Telsalor.yellow.provider.FileAssetProvider/missing.jpg");
        try {
            read(missing);
            // Reached only if reading the missing asset returned normally.
            fail();
        } catch (FileNotFoundException e) {
            // The exception's message is the unable_to_open_file string formatted with the
            // requested URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void shareFromViewerSendsACopyOfThePhoto() throws Exception {
        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(2).get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent send = chosen(viewer);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The viewer's stream has this authority, unlike the grid's FileAssetProvider URI.
        assertEquals("com.Telsalor.yellow.provider", stream.getAuthority());
        // Masked because other flags may also be set on the intent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertArrayEquals(asset("green_triangle.jpg"), read(stream));

        // A copy that can't be written (a file stands where the files folder was) starts nothing.
        File files = viewer.getFilesDir();
        // Emptied first because File.delete fails on a directory that still holds files.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // A regular file now sits at the files folder's path, so the next copy can't be written.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    private static View thumbnail(Photogallery_1602697301_190a740796 grid, int position) {
        // getChildAt indexes laid-out children, which match adapter positions only while the list
        // is unscrolled.
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
    }

    private static View photo(Photogallery_1602697301_190a740796_Content viewer) {
        // The photo view on the viewer's current page.
        return Screens.page(viewer, viewer.viewPager.getCurrentItem()).findViewById(R.id.photo);
    }

    /** The long-press menu's item with that title, null where the menu has none. */
    private static MenuItem find(View view, int titleId) {
        // Builds a new menu on each call, so the result reflects the screen's current state; the
        // first item whose title equals the resolved string wins.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(view.getContext().getString(titleId))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static MenuItem longPress(View view, int titleId) {
        MenuItem item = find(view, titleId);
        // Fails the test at the lookup when the item is absent; the caller then hands the item
        // straight to onContextItemSelected without a real long press.
        assertNotNull(item);
        return item;
    }

    /** The intent inside the chooser that the screen started. */
    private static Intent chosen(Activity activity) {
        // Takes the next started intent off the shadow's queue, so a second call reads a later
        // one; if nothing was started, getAction throws NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = app.getAssets().open(GALLERY + name)) {
            return in.readAllBytes();
        }
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** Plays the device's media store: one row per inserted file path. */
    public static class MediaStore extends ContentProvider {
        /**
         * A row's id is its list index plus 1, so ids start at 1 and follow insert order.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            if (paths.contains(args[0])) {
                // For a path inserted more than once, indexOf returns the first entry's id, not
                // the latest one.
                cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            // The id is the list size after adding, so the first insert returns the given URI with
            // 1 appended.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

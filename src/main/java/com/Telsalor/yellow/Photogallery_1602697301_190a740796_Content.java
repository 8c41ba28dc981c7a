/*
 * Shows the gallery's photos one per page in a swipeable pager and lets the user toggle captions,
 * set a photo as wallpaper or share it. Each page is a PhotoViewerFragment built from three
 * parallel string-array resources (files, titles, captions), with every photo read from assets
 * under one fixed folder. Both the options menu and the context menu route wallpaper requests
 * through ensureStoragePermission, then setAsWallpaper, which either streams the asset straight
 * into WallpaperManager or hands off to setPictureAs. setPictureAs exports the asset to public
 * Pictures storage, resolves a MediaStore Uri and opens a "set as" chooser. The wallpaperPending
 * flag is shared with a broadcast receiver that confirms success. The caption state survives
 * recreation through the "CaptionState" bundle key and is pushed to live pages through the
 * adapter's weak fragment cache.
 */
package com.Telsalor.yellow;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Telsalor.yellow.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself in onCreate as its own pager's page-change listener, so caption visibility
 * follows the pages as they scroll into view.
 */
public class Photogallery_1602697301_190a740796_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance shares it; it is used only to answer isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    Photogallery_1602697301_190a740796_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingPosition;
    /**
     * Set to 2 before each request, the same code that onRequestPermissionsResult checks for.
     */
    private int permissionRequestCode;
    private boolean useIndexExtra;
    /**
     * These three flags decide which menu items exist and whether the matching actions run;
     * wallpaper starts disabled when WallpaperSupport reports a restriction.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsEnabled;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set true just before a direct WallpaperManager write and cleared on failure or by the
     * receiver once it has shown the success toast, so only changes started here are confirmed.
     */
    private boolean wallpaperPending;
    /**
     * Starts equal to captionsEnabled; onCreate and onRestoreInstanceState overwrite it from saved
     * state.
     */
    private boolean captionsShown;
    /**
     * Stays null until onCreate reads it; getItem passes it to every fragment it builds.
     */
    private ViewerSettings viewerSettings;

    public Photogallery_1602697301_190a740796_Content() {
        this.pendingPosition = -1;
        this.useIndexExtra = true;
        this.wallpaperEnabled = !WallpaperSupport.isRestricted();
        this.shareEnabled = true;
        this.captionsEnabled = true;
        this.wallpaperReceiver = new Photogallery_1602697301_190a740796_Content.WallpaperChangedReceiver();
        this.wallpaperPending = false;
        this.captionsShown = this.captionsEnabled;
        this.viewerSettings = null;
    }

    private Uri exportPhotoToPictures(int index, boolean forWallpaper) {
        File destinationDirectory = null;
        File resultFile = null;
        String assetPath = this.getPhotoPath(index);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                // For a wallpaper, the asset's name is replaced but its extension is
                // kept, so "sun.png" is saved as "wallpaper.png", or "wallpaper1.png" if that name
                // is taken.
                if (forWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename != null && !"".equals(filename)) {
                    extension = filename.substring(filename.lastIndexOf("."));
                } else {
                    filename = "image";
                    extension = ".jpg";
                }

                // FROYO and later use the platform's public Pictures directory; older builds build
                // the same layout by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Yellow Wallpapers");
                } else {
                    destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Yellow Wallpapers");
                }

                // Created on first use so that the existence checks in uniqueFilePath and the copy
                // below have a folder to work in.
                if (!destinationDirectory.exists()) {
                    destinationDirectory.mkdirs();
                }

                String destinationPath = destinationDirectory.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFilePath(destinationPath, filename, extension);
                }

                Uri destinationUri = null;
                if (destinationPath != null) {
                    destinationUri = Uri.parse(destinationPath);
                    if (destinationUri != null) {
                        resultFile = new File(destinationUri.getPath());
                    }
                }

                if (resultFile != null) {
                    try {
                        // openFd can only open assets stored uncompressed in the package;
                        // otherwise it throws an IOException and the catch below runs.
                        AssetFileDescriptor fd = this.getResources().getAssets().openFd(assetPath);
                        Photogallery_1602697301_190a740796_Content.copyAssetToFile(fd, resultFile);
                        // Makes the new file visible to MediaStore and gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                        this.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returned even if the copy threw, with the partial copy deleted, so callers look
                // the file up again before using it.
                return destinationUri;
            }
        }

        return null;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * builds a content Uri from its _ID, for example id 42 gives EXTERNAL_CONTENT_URI plus "/42".
     * If no row exists but the file does, it inserts a row holding only the path. Returns null
     * when there is neither a row nor a file.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        Uri mediaUri = null;
        if(cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if(file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The cursor is closed whether or not a row was found.
        if(cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    private static String uniqueFilePath(String directory, String prefix, String extension) {
        String filename = prefix.concat(extension);
        File photo = new File(directory, filename);

        // Append a counter until the file name is free
        for(int count = 0; photo.exists(); photo = new File(directory, filename)) {
            ++count;
            filename = prefix.concat(Integer.toString(count)) + extension;
        }

        return "file://" + directory + File.separator + filename;
    }

    /**
     * Entry point for both wallpaper menu items. If the write-storage permission is missing, it
     * asks for it, first through a rationale dialog when the platform asks for one; setAsWallpaper
     * then runs later from onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        this.permissionRequestCode = 2;
        // When the permission is already granted, the wallpaper is set right away.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = this.getString(R.string.file_save_permission_request);
                // showMessageDialog passes this one listener to both buttons, so the which
                // argument tells them apart.
                this.showMessageDialog(rationale, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button but the positive one leaves the permission unrequested.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1602697301_190a740796_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1602697301_190a740796_Content.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.viewPager.getCurrentItem());
        }

    }

    /**
     * Out-of-range positions are ignored, so the position + 1 call from onPageScrolled does
     * nothing on the last page. instantiateItem returns the fragment the adapter already holds or
     * creates one, and records it in the weak cache.
     */
    private void refreshFragmentAt(int position, boolean captionsShown, boolean captionStateChanged) {
        if(position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, position);
            if(fragment != null) {
                fragment.updateCaptions(captionsShown, captionStateChanged);
            }
        }

    }

    /**
     * Streams the asset into the file through an 8 KB buffer. Copy errors are logged and rethrown
     * so that exportPhotoToPictures deletes the file and shows a toast; errors while closing are
     * rethrown the same way, and the input stream is closed before the output stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        InputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int length;
            while((length = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(bufferedInputStream != null) {
                    bufferedInputStream.close();
                }

                if(bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }

        }
    }

    /**
     * Two-button OK/Cancel dialog; one listener receives both clicks.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener onClickListener) {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * milliseconds and the asset's extension (for example 123456 ms and ".jpg" give "123456.jpg").
     * It then exposes that file through the FileProvider authority packageName + ".provider". The
     * read-grant flag lets the receiving app open the Uri. Any failure shows a toast and returns
     * null, and each share writes a new copy.
     */
    private Intent createShareIntent(int index) {
        if(this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String path = this.getPhotoPath(index);
            if(path != "") {
                String suffix = path.substring(path.lastIndexOf("."));

                try {
                    String fileName = System.currentTimeMillis() + suffix;
                    File newPhoto = new File(this.getFilesDir(), fileName);
                    // Both streams are closed when the copy ends, also when it fails.
                    try (InputStream is = this.getAssets().open(path);
                         FileOutputStream fos = new FileOutputStream(newPhoto)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while((len = is.read(buf, 0, buf.length)) > 0) {
                            fos.write(buf, 0, len);
                        }
                    }
                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", newPhoto);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                } catch (Exception e) {
                    Toast.makeText(this, this.getString(R.string.unable_to_open_file, path), Toast.LENGTH_LONG).show();
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a titled chooser; a null from createShareIntent passes through, so
     * callers check for it.
     */
    private Intent createShareChooser(int position) {
        if(this.shareEnabled) {
            Intent intent = this.createShareIntent(position);
            if(intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Maps a pager index to its asset path, for example entry "a.jpg" at index 0 gives
     * ".../gallery_0/a.jpg". It returns "" for an out-of-range index, and callers treat "" as no
     * photo.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Photogallery_1602697301_190a740796_photo_files);
        String photoPath = "";
        if(index >= 0 && index < photoFiles.length && photoFiles[index] != "") {
            photoPath = "Photogallery_1602697301_190a740796/gallery_0/" + photoFiles[index];
        }

        return photoPath;
    }

    /**
     * On builds before GINGERBREAD without WallpaperSupport, it writes the asset straight into
     * WallpaperManager and returns. Everywhere else it hands off to the setPictureAs chooser.
     */
    private void setAsWallpaper(int index) {
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isAvailable()) {
                String path = this.getPhotoPath(index);
                if(path != "") {
                    try {
                        // Raised before setStream so the receiver, which may fire as soon as the
                        // wallpaper changes, sees it.
                        this.wallpaperPending = true;
                        InputStream stream = this.getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The asset stream is closed even when setStream throws.
                            stream.close();
                        }
                        AnalyticsTracker.logEvent("Photo", "Set as wallpaper", path);
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            this.setPictureAs(index);
        }
    }

    /**
     * Exports the photo to public storage, resolves its MediaStore Uri and opens an
     * ACTION_ATTACH_DATA ("set as") chooser on it. forWallpaper receives wallpaperEnabled, which
     * the guard above makes true, so the copy is named "wallpaper...".
     */
    private void setPictureAs(int index) {
        if(this.wallpaperEnabled) {
            String path = this.getPhotoPath(index);
            if(path != "") {
                Uri imageUri = this.exportPhotoToPictures(index, this.wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));
                if(mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let whichever app the user picks open the MediaStore
                    // entry.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    AnalyticsTracker.logEvent("Photo", "Set picture as", path);

                    try {
                        this.startActivity(chooserIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        if(WallpaperSupport.isFallbackNeeded()) {
                            WallpaperSupport.showFallback(this);
                            return;
                        }

                        try {
                            if(path != "") {
                                this.wallpaperPending = true;
                                InputStream stream = this.getResources().getAssets().open(path);
                                try {
                                    WallpaperManager.getInstance(this).setStream(stream);
                                } finally {
                                    stream.close();
                                }
                                AnalyticsTracker.logEvent("Photo", "Set as wallpaper", path);
                            }
                        } catch (IOException ioException) {
                            this.wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException nullPointerException) {
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe both the page at position and the next one can be on screen, so both get the
     * current caption state; false marks this as a refresh, not a toggle.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.refreshFragmentAt(position, this.captionsShown, false);
        this.refreshFragmentAt(position + 1, this.captionsShown, false);
    }

    /**
     * Clears the pager's activeView and refreshes the newly selected page.
     */
    @Override
    public final void onPageSelected(int position) {
        this.viewPager.activeView = null;
        this.refreshFragmentAt(position, this.captionsShown, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Photogallery_1602697301_190a740796_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Forces the pinned toolbar style: each unpinned detail style maps to its pinned counterpart,
     * and any other style is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if(detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else {
            return detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage?R.style.DetailOverrides_PinnedNoImage:detailOverridesResId;
        }
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids set in onCreateContextMenu: 1 starts the wallpaper flow and 3
     * opens the share chooser. Group 2 is consumed with no action. Other groups, or a current item
     * of -1, go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = this.viewPager.getCurrentItem();
        if(position != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        this.ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(this.shareEnabled) {
                        Intent shareChooser = this.createShareChooser(position);
                        if(shareChooser != null) {
                            this.startActivity(shareChooser);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Caption state and viewer settings are read before the adapter exists, so the first fragments
     * it builds get them. The receiver registered here is unregistered in onDestroy. An
     * "index_position" extra jumps to that page without animation, and without it the pager stays
     * on page 0.
     */
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setToolbarTitle(R.string.Photogallery_1602697301_190a740796_activity_title);
        // Without saved state the flag follows captionsEnabled; with saved state a missing key
        // means true.
        this.captionsShown = savedState != null?savedState.getBoolean("CaptionState", true):this.captionsEnabled;
        this.viewerSettings = ViewerSettings.fromContext(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new Photogallery_1602697301_190a740796_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = this.findViewById(R.id.pager);
        // The page gap is 16 dp, for example 32 pixels at density 2.0.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if(this.useIndexExtra) {
            Bundle extras = this.getIntent().getExtras();
            int startIndex = -1;
            if(extras != null) {
                startIndex = extras.getInt("index_position", -1);
            }

            if(startIndex != -1) {
                this.viewPager.setCurrentItem(startIndex, false);
            }
        }

        LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad loads the same banner into the same layout.
        AdManager.loadBanner(this, adLayout, AdPlacement.CONTENT);
    }

    /**
     * Group ids 1 and 3 are the ones onContextItemSelected dispatches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Starts from the menu resource and removes the caption and wallpaper items when their flags
     * are off.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share item is added in code rather than taken from the menu resource, and always
        // shows in the action bar.
        if(this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = this.findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout, AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * The captions item flips the state. The current page is told the state changed, and every
     * other cached live page is refreshed without that mark. Wallpaper and share run the same
     * flows as the context menu.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case R.id.captions:
                this.captionsShown = !this.captionsShown;
                int position = this.viewPager.getCurrentItem();
                this.refreshFragmentAt(position, this.captionsShown, true);

                // Reads the weak cache directly rather than calling instantiateItem, so no
                // fragments are created for pages that are not loaded; cleared or collected
                // references are skipped.
                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(i);
                    if(reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    if(i != position && fragment != null) {
                        fragment.updateCaptions(this.captionsShown, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                this.ensureStoragePermission();
                return true;
            case R.id.share:
                Intent shareChooser = this.createShareChooser(this.viewPager.getCurrentItem());
                if(shareChooser != null) {
                    this.startActivity(shareChooser);
                }
                return true;
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the one the permission requests in ensureStoragePermission use; other codes go to
     * the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // An empty result array is ignored; only a grant of the first permission sets the
            // wallpaper.
            if(grantResults.length > 0) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.viewPager.getCurrentItem());
                }
            }

        }
    }

    /**
     * Reads the same key and default as onCreate.
     */
    protected void onRestoreInstanceState(Bundle savedState) {
        if(savedState != null) {
            this.captionsShown = savedState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the key that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", this.captionsShown);
        }

    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so it shows the toast only while
     * wallpaperPending is set and then clears the flag.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if(Photogallery_1602697301_190a740796_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1602697301_190a740796_Content.this.wallpaperPending = false;
            }

        }
    }

    /**
     * The page count is the length of the photo-files array, and getItem indexes the titles and
     * captions arrays at the same position, so those two must be at least as long.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to weak reference, so this map does not keep alive fragments the state adapter
         * has destroyed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the reference but keeps its key; later reads get null and skip the entry.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = this.fragmentCache.get(position);
            if(weakRef != null) {
                weakRef.clear();
            }

        }

        public final int getCount() {
            return Photogallery_1602697301_190a740796_Content.this.getResources().getStringArray(R.array.Photogallery_1602697301_190a740796_photo_files).length;
        }

        /**
         * Builds the page fragment from the three arrays at this position; it returns null only
         * when the resources or an array is null.
         */
        public final Fragment getItem(int position) {
            Resources resources = Photogallery_1602697301_190a740796_Content.this.getResources();
            if(resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1602697301_190a740796_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1602697301_190a740796_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1602697301_190a740796_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Photogallery_1602697301_190a740796/gallery_0/" + photoFiles[position], photoTitles[position], photoCaptions[position], Photogallery_1602697301_190a740796_Content.this.captionsShown, Photogallery_1602697301_190a740796_Content.this.viewerSettings);
                }
            }

            return null;
        }

        /**
         * Records the returned fragment in the cache, clearing any older reference stored for the
         * position first.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment existingFragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> existingFragmentRef = this.fragmentCache.get(position);
                if(existingFragmentRef != null) {
                    existingFragmentRef.clear();
                }

                this.fragmentCache.put(position, new WeakReference<>(existingFragment));
            }

            return item;
        }
    }
}

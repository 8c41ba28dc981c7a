/*
 * Shows the app's bundled asset photos as a grid of square thumbnails in a RecyclerView and lets
 * the user open, share or set each one as wallpaper. A tap goes from PhotoViewHolder through the
 * ProgressListener callback to onProgress, which opens the detail activity at that position. A
 * long press builds a context menu whose item id is the adapter position and whose group picks the
 * action, and onContextItemSelected handles it. Setting a wallpaper first needs the storage-write
 * permission, which may arrive later through onRequestPermissionsResult, so the position is kept
 * in pendingPosition. Direct wallpaper writes set wallpaperPending, which the receiver registered
 * in onCreate reads to show a success toast.
 */
package com.Telsalor.yellow;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Telsalor.yellow.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1602697301_190a740796 extends AndromoActivity
    implements ProgressListener {
  /**
   * Static because the nested static PhotoViewHolder reads it and shareEnabled to decide which
   * context-menu entries to add.
   */
  private static final boolean wallpaperEnabled;
  private static final boolean shareEnabled;
  /**
   * Shared by every instance; only isParentReachable uses it.
   */
  private static AndromoActivity.NavigationHelper parentHelper;
  
  static {
    // Wallpaper actions are on only when WallpaperSupport.isRestricted() returns false. Both flags
    // are fixed for the life of the process.
    wallpaperEnabled = !WallpaperSupport.isRestricted();
    shareEnabled = true;
    parentHelper = new AndromoActivity.NavigationHelper();
  }
  
  protected RecyclerView.LayoutManager layoutManager;
  protected RecyclerView recyclerView;
  PhotoAdapter adapter;
  
  /**
   * -1 means not loaded yet; onCreate fills it from IndexLoader once.
   */
  int contentIndexId = -1;
  private int lastSelectedPosition = -1;
  /**
   * Set true just before a direct WallpaperManager write and cleared on IOException or by
   * WallpaperReceiver. The receiver therefore toasts only for changes this activity started. The
   * ACTION_ATTACH_DATA chooser path never sets it, so that path shows no toast.
   */
  private boolean wallpaperPending = false;
  /**
   * An inner, non-static receiver, so it can read and clear wallpaperPending on this activity.
   */
  private final BroadcastReceiver wallpaperReceiver =
      new WallpaperReceiver();
  
  /**
   * Both values are computed from the display size in onCreate. thumbnailSize is handed to the
   * adapter for square cells.
   */
  private int thumbnailSize = 0;
  private int columnCount = 0;
  
  // 0 - list, 1 - grid
  private int layoutMode = 1;
  
  /**
   * Set to 2 before a request so the rationale dialog's listener reuses it. It matches case 2 in
   * onRequestPermissionsResult.
   */
  int permissionRequestCode;
  /**
   * Adapter position kept across the asynchronous permission request, so the result callback knows
   * which photo to use.
   */
  private int pendingPosition;
  
  private Uri saveToPictures(int position, boolean forWallpaper) {
    Uri uri = null;
    
    String fileName;
    String fileType;
    int period;
    File destMediaFile = null;
    String destPath = null;
    String sourceFile = getPhotoPath(position);
    
    if (sourceFile != "") {
      uri = Uri.parse(sourceFile);
    }
    
    if (uri != null) {
      // For an asset path ending "sunset.png", this is "sunset.png". fileType keeps the dot,
      // giving ".png".
      fileName = uri.getLastPathSegment();
      period = fileName.lastIndexOf(".");
      fileType = fileName.substring(period);
      
      if (forWallpaper) {
        if (fileName == null || fileName.equals("")) {
          fileName = "wallpaper";
          fileType = ".jpg";
        } else {
          period = fileName.lastIndexOf(".");
          fileType = fileName.substring(period);
          fileName = "wallpaper";
        }
      } else if (fileName == null || fileName.equals("")) {
        fileName = "image";
        fileType = ".jpg";
      }
      
      File directory;
      
      // From API 8 the platform's public Pictures directory is used. Older builds put together the
      // same path by hand under the external storage root.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        directory = new File(
            android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES),
            File.separator + "Yellow Wallpapers");
      } else {
        directory = new File(
            android.os.Environment.getExternalStorageDirectory()
            + File.separator + "Pictures" + File.separator
            + "Yellow Wallpapers");
      }
      
      if (!directory.exists()) {
        // mkdirs also creates any missing parent directories.
        directory.mkdirs();
      }
      
      destPath = directory.getAbsolutePath();
      
      if (destPath != null) {
        destPath = uniqueFileUri(destPath, fileName, fileType);
      }
      
      if (destPath != null) {
        uri = Uri.parse(destPath);
      } else {
        uri = null;
      }
      
      if (uri != null) {
        destMediaFile = new File(uri.getPath());
      }
      
      if (uri != null && destMediaFile != null) {
        try {
          // openFd opens the asset for reading, and copyAssetToFile streams its bytes into the
          // destination file.
          copyAssetToFile(
              getResources().getAssets().openFd(sourceFile), destMediaFile);
          // Asks the media scanner to index the new file so it appears in galleries. On a copy
          // error the partial file is deleted and the user told, and the destination URI is still
          // returned.
          sendBroadcast(new Intent(
              android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
          e.printStackTrace();
          destMediaFile.delete();
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
    
    return uri;
  }
  
  /**
   * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
   * its content URI. For example, row id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. With
   * no row and an existing file, it inserts a row holding only DATA and returns the insert's URI.
   * With no row and no file, it returns null.
   */
  private static Uri getMediaStoreUri(Context context, File file) {    
    String filePath = file.getAbsolutePath();
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
        new String[] {MediaStore.Images.Media._ID},
        MediaStore.Images.Media.DATA + "=? ", 
        new String[] {filePath},
        null);
    
    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      // The cursor is closed before returning on both branches.
      cursor.close();
      Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      return Uri.withAppendedPath(baseUri, String.valueOf(id));
    } else {
      if (cursor != null) {
        cursor.close();
      }
      if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    }
  }
  
  private static String uniqueFileUri(String directory, String baseName,
      String suffix) {
    File file;
    String fileName;
    int increment = 0;
    
    fileName = baseName + suffix;
    file = new File(directory, fileName);
    
    while (file.exists()) {
      increment++;
      fileName = baseName + increment + suffix;
      file = new File(directory, fileName);
    }
    
    return "file://" + directory + File.separator + fileName;
  }
  
  /**
   * Streams the asset into file through buffered streams in 8 KB chunks and always closes the
   * streams in finally. Closing the buffered output writes out its last bytes, so an error there
   * also reaches the caller as an IOException. Any IOException is printed and then rethrown.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file)
      throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    
    try {
      byte[] buf = new byte[8192];
      inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(file));
      int read;
      
      // read returns -1 at end of stream. Only read bytes are written, since the last chunk is
      // usually short of 8192.
      while ((read = inputStream.read(buf)) != -1) {
        outputStream.write(buf, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Builds the asset-relative path "<gallery folder>/gallery_0/<entry>" from the photo_files
   * array. The adapter draws thumbnails from the separate photo_index_files array, so entries in
   * the two arrays must line up by position. A position outside the array throws
   * ArrayIndexOutOfBoundsException.
   */
  private String getPhotoPath(int position) {
    String photoPath = "";
    String[] photoList = getResources().getStringArray(
        R.array.Photogallery_1602697301_190a740796_photo_files);
    
    if (photoList[position] != "") {
      photoPath =  "Photogallery_1602697301_190a740796" + "/"
          + "gallery_0" + "/" + photoList[position];
    }
    
    return photoPath;
  }
  
  /**
   * Nothing happens while wallpaperEnabled is false. On Gingerbread or later, or when
   * WallpaperSupport reports availability, it hands off to setPictureAs. Otherwise it writes the
   * asset bytes straight to WallpaperManager.
   */
  private void setAsWallpaper(int position) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isAvailable()) {
        setPictureAs(position);
      } else {
        InputStream inputStream = null;
        String wallpaperPath = getPhotoPath(position);
        
        if (wallpaperPath != "") {
          try {
            // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast caused by this write
            // finds it true.
            wallpaperPending = true;
            inputStream = getResources().getAssets().open(wallpaperPath);
            WallpaperManager manager = WallpaperManager.getInstance(
                Photogallery_1602697301_190a740796.this);
            try {
              manager.setStream(inputStream);
            } finally {
              // The asset stream is closed whether setStream succeeds or throws.
              inputStream.close();
            }
            
            AnalyticsTracker.logEvent("Photo", "Set as wallpaper", wallpaperPath);
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }
  
  /**
   * Copies the photo into Pictures, resolves its MediaStore content URI and offers it through an
   * ACTION_ATTACH_DATA chooser. If no activity can take the chooser, it falls back to
   * WallpaperSupport's fallback or a direct WallpaperManager write.
   */
  private void setPictureAs(int position) {
    if (wallpaperEnabled) {
      String photoPath = getPhotoPath(position);
      
      if (photoPath != "") {
        // wallpaperEnabled is true inside this branch, so the copy is always saved under the
        // "wallpaper" base name.
        Uri uri = saveToPictures(position, wallpaperEnabled);
        Uri mediaStoreUri = getMediaStoreUri(this, new File(uri.getPath()));
        
        if (mediaStoreUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaStoreUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Lets the chosen app read and write the MediaStore entry through the content URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          
          Intent chooser = Intent.createChooser(intent,
              getString(R.string.set_as_chooser_title));
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
          AnalyticsTracker.logEvent("Photo", "Set picture as", photoPath);
          
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException e) {
            // The direct-write branch works the same way as the one in setAsWallpaper, including
            // setting and clearing wallpaperPending.
            if (WallpaperSupport.isFallbackNeeded()) {
              WallpaperSupport.showFallback(this);
            } else {
              InputStream inputStream = null;
              String wallpaperPath = getPhotoPath(position);
              
              try {
                if (wallpaperPath != "") {
                  wallpaperPending = true;
                  inputStream = getResources().getAssets().open(wallpaperPath);
                  WallpaperManager manager = WallpaperManager.getInstance(
                      Photogallery_1602697301_190a740796.this);
                  try {
                    manager.setStream(inputStream);
                  } finally {
                    inputStream.close();
                  }
                  
                  AnalyticsTracker.logEvent("Photo", "Set as wallpaper", wallpaperPath);
                }
              } catch (IOException ioException) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException nullPointerException) {
              }
            }
          }
        }
      }
    }
  }
  
  @Override
  public void onProgress(int position) {
    try {
      Class contentClass = Class.forName(
          "com.Telsalor.yellow.Photogallery_1602697301_190a740796_Content");
      Intent itemIntent = new Intent(this, contentClass);
      itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      itemIntent.putExtra("index_position", position);
      ActivityLauncher.launch(this, itemIntent);
    } catch (ClassNotFoundException e) {
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(
        R.string.Photogallery_1602697301_190a740796_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }
    
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Asks the shared helper whether a parent screen can be reached, passing the "material" style
    // key.
    return parentHelper.isParentReachable(this, "material");
  }
  
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
  
  @Override
  public void onBackPressed() {
      super.onBackPressed();
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
      // onCreateContextMenu stores the adapter position as the item id and the action as the
      // group: 1 for wallpaper, 3 for share. An id of -1 (RecyclerView.NO_POSITION) is passed up
      // to super.
      int position = menuItem.getItemId();
      
      if (position == -1) {
          return super.onContextItemSelected(menuItem);
      } else {
          switch (menuItem.getGroupId()) {
              case 1:
                if (wallpaperEnabled) {
                  permissionRequestCode = 2;
                  pendingPosition = position;
                  
                  // If permission is already granted, the wallpaper is set at once. Otherwise the
                  // same call runs later from onRequestPermissionsResult with the saved
                  // pendingPosition.
                  if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                      == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                  } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      
                      // Show an explanation to the user; after the user
                      // sees the explanation, try again to request the
                      // permission.
                      String message = getString(
                          R.string.file_save_permission_request);
                      
                      DialogInterface.OnClickListener listener =
                          new DialogInterface.OnClickListener() {
                              @Override
                              public final void onClick(
                                  DialogInterface dialog, int id) {
                                  // The same listener serves both buttons; only OK starts the
                                  // request. Cancel drops the action, and the saved position stays
                                  // unused.
                                  if (id == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                        Photogallery_1602697301_190a740796.this,
                                        new String[]{
                                            android.Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                  }
                              }
                          };
                      
                      new android.support.v7.app.AlertDialog.Builder(this)
                          .setMessage(message)
                          .setPositiveButton(android.R.string.ok, listener)
                          .setNegativeButton(android.R.string.cancel, listener)
                          .create()
                          .show();
                      
                    } else {
                      // No explanation needed, we can request the permission.
                      
                      ActivityCompat.requestPermissions(this,
                          new String[]{
                              android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          2);
                    }
                  }
                }
                break;
              // onCreateContextMenu adds only groups 1 and 3, so this group just consumes the
              // event.
              case 2:
                break;
              case 3:
                if (shareEnabled) {
                  Intent intent = null;
                  
                  if (shareEnabled) {
                    // Sends the photo through the app's FileAssetProvider authority followed by
                    // the asset path. The MIME type is always image/jpeg, whatever the file's
                    // extension.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    String photoPath = getPhotoPath(position);
                    
                    if (photoPath != "") {
                      intent.putExtra(Intent.EXTRA_STREAM,
                          Uri.parse("content://com.Telsalor.yellow.provider.FileAssetProvider/"
                              .concat(photoPath)));
                      intent = Intent.createChooser(intent,
                          getString(R.string.share_using));
                    } else {
                      intent = null;
                    }
                  }
                  
                  if (intent != null) {
                    startActivity(intent);
                  }
                }
                break;
              default:
                  return super.onContextItemSelected(menuItem);
          }
          
          // Every handled group returns true, even when its feature flag turned the action into a
          // no-op.
          return true;
      }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Registered for the activity's whole lifetime and paired with unregisterReceiver in
      // onDestroy.
      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      registerReceiver(wallpaperReceiver, intentFilter);
      
      if (contentIndexId == -1) {
        contentIndexId = IndexLoader.loadIndexId(this);
      }
      
      setToolbarTitle(R.string.Photogallery_1602697301_190a740796_activity_title);
      recyclerView = findViewById(R.id.recycler);
      
      if (recyclerView != null) {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display dispInfo = windowManager.getDefaultDisplay();
        
        // Picks roughly a third of the shorter side, then rounds the column count up and spreads
        // the width evenly. For 1000x1920 the result is min(333,640)=333, then 1000/333=3 columns,
        // raised to 4 because 3 < 3.003, giving thumbnails 1000/4=250 wide. For 1080x1920 it stays
        // at 3 columns of 360.
        thumbnailSize = Math.min(dispInfo.getWidth() / 3, dispInfo.getHeight() / 3);
        columnCount = dispInfo.getWidth() / thumbnailSize;
        
        // Rounding up fills the full width with slightly smaller cells instead of leaving a gap at
        // the edge.
        if (columnCount < (double)dispInfo.getWidth() / (double)thumbnailSize) {
          columnCount++;
        }
        
        thumbnailSize = dispInfo.getWidth() / columnCount;
        
        recyclerView.setHasFixedSize(true);
        
        // layoutMode is only ever set to 1 in its declaration, so the grid manager is chosen.
        switch (layoutMode) {
          case 0:
            layoutManager = new LinearLayoutManager(this);
            break;
          case 1:
            layoutManager = new GridLayoutManager(this, columnCount);
            break;
          default:
            layoutManager = new LinearLayoutManager(this);
        }
        
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter(this, thumbnailSize, this);
        
        if (layoutMode == 1) {
          // Spacing between cells is added only for the grid layout.
          recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
        }
        
        recyclerView.setAdapter(adapter);
      }
      
      // The content banner is loaded here and again in onDelayedAdLoad.
      AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Matches the registerReceiver call in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) { return super.onOptionsItemSelected(item); }
  
  @Override
  public void onPause() {
      super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      // Request code 2 comes from the context-menu path. Android can deliver an empty grantResults
      // when the request is interrupted, hence the length check.
      case 2: {
          if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              setAsWallpaper(pendingPosition);
            }
          }
      }
      break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override
  public void onResume() {
      super.onResume();
  }

  @Override
  public void onStart() {
      super.onStart();
  }

  @Override
  public void onStop() {
      super.onStop();
  }
  
  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }
  
  /**
   * Static adapter with one cell per entry of the photo_index_files array. It loads each thumbnail
   * through the shared ImageCache at the fixed square size and forwards taps to the given
   * ProgressListener.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {

    private ImageCache imageCache = null;
    private final LayoutInflater inflater;
    int indexArrayId = R.array.Photogallery_1602697301_190a740796_photo_index_files;
    
    Resources resources;
    private int thumbnailSize;
    String[] photoFiles;
    private ProgressListener clickListener;
    
    public PhotoAdapter(Context context, int thumbnailSize,
        ProgressListener clickListener) {
      inflater = LayoutInflater.from(context);
      imageCache = ImageCache.get(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(
          indexArrayId);
      this.thumbnailSize = thumbnailSize;
      this.clickListener = clickListener;
    }

    @Override
    public final int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
        int position) {
      PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
      
      if (photoHolder != null) {
        if (photoHolder.thumbnail != null) {
          // Builds the path the same way as getPhotoPath, but from the thumbnail index array.
          final String photo = "Photogallery_1602697301_190a740796" + "/"
              + "gallery_0" + "/" + photoFiles[position];
          ImageRequest request = new ImageRequest(
              photoHolder.thumbnail, photo);
          // The view is tagged with the path before loading. If the cache returns a drawable right
          // away, it is shown at once and the tag cleared. Otherwise the view keeps its tag, and
          // the ImageRequest is handed to the cache.
          photoHolder.thumbnail.setTag(photo);
          
          BitmapDrawable image = imageCache.load(photo, request);
          
          if (image != null) {
            photoHolder.thumbnail.setImageDrawable(image);
            photoHolder.thumbnail.setTag(null);
          }
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
      final LayoutInflater inflater =
          LayoutInflater.from(parent.getContext());
      final View view = inflater.inflate(
          R.layout.index_grid_entry, parent, false);
      // Every view type inflates the same index_grid_entry layout.
      return new PhotoViewHolder(view, thumbnailSize, clickListener);
    }
    
    /**
     * Holds one thumbnail cell. A tap reports the adapter position to the listener, and a long
     * press builds the context menu when wallpaper or sharing is enabled.
     */
    public static final class PhotoViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnCreateContextMenuListener {
      ImageView thumbnail = null;
      private ProgressListener clickListener;
      
      public PhotoViewHolder(View view, int thumbnailSize,
          ProgressListener clickListener) {
        super(view);
        
        this.clickListener = clickListener;
        
        view.setOnClickListener(this);
        if (wallpaperEnabled || shareEnabled) {
          view.setOnCreateContextMenuListener(this);
        }
        thumbnail = view.findViewById(R.id.thumbnail);
        
        if (thumbnail != null) {
            // Makes the thumbnail square at the size worked out in onCreate.
            thumbnail.setLayoutParams(
                new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
      }
      
      public final void onClick(View view) {
        if (clickListener != null) {
            int position = getAdapterPosition();
            clickListener.onProgress(position);
        }
      }
      
      public final void onCreateContextMenu(ContextMenu menu, View view,
          ContextMenu.ContextMenuInfo menuInfo) {
        final int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        
        if (wallpaperEnabled) {
          // The arguments are group id, item id and order. The group (1 for wallpaper, 3 for
          // share) and the position as item id are what onContextItemSelected switches on.
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }
      
    }
  }

  /**
   * Fires on every wallpaper change, including ones made by other apps. It toasts only while
   * wallpaperPending is true, then clears the flag so later changes stay silent.
   */
  final class WallpaperReceiver extends BroadcastReceiver {
      private WallpaperReceiver() {
      }
      
      public final void onReceive(Context context, Intent intent) {
        if (wallpaperPending) {
            Toast.makeText(context,
                R.string.wallpaper_set_successfully,
                Toast.LENGTH_LONG)
                .show();
            
            wallpaperPending = false;
        }
      }
  }
  
}

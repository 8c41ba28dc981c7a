/*
 * Serves files packed in the app's assets through a content provider, and reports every one of
 * them as a JPEG image. The asset name is the URI path without its leading slash. query opens the
 * asset only to read its length for a one-row metadata cursor, while openAssetFile and
 * openTypedAssetFile return the asset's descriptor itself. The asset manager is set in onCreate,
 * which the platform calls before the other methods. insert, update and delete change nothing.
 */
package com.Telsalor.yellow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    /**
     * Builds the localized error text from the application context, with the URI formatted into
     * the string resource.
     */
    private static String getUnableToOpenMessage(Uri uri) {
        return AndromoApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        AssetFileDescriptor fd = null;
        long fileSize = 0;
        // A path of "/photo.jpg" gives the asset name "photo.jpg".
        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                // The length can only be read by opening a descriptor. An asset that cannot be
                // opened this way, such as one stored compressed in the package, throws and leaves
                // the size at 0.
                fd = assetManager.openFd(fileName);
                if (fd != null) {
                    fileSize = fd.getLength();
                }
            } catch (IOException e) {
                // the size stays 0
            }
            if (fd != null) {
                try {
                    // The descriptor is needed only for its length, so it is closed before the
                    // cursor is built.
                    fd.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        // the size column is left out when the size is unknown
        String[] columnNames = fileSize == 0
                ? new String[] {
                        "_display_name", "mime_type", "_data"
                }
                : new String[] {
                        "_display_name", "_size", "mime_type", "_data"
                };
        MatrixCursor cursor = new MatrixCursor(columnNames);
        // Each row value must line up with the column name at the same index. Both the display
        // name and the data column carry the last path segment.
        cursor.addRow(fileSize == 0
                ? new Object[] {
                        uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
                }
                : new Object[] {
                        uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()
                });

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
        try {
            // The caller owns the returned descriptor. Any open failure is reported as
            // FileNotFoundException, the only checked exception this signature allows.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
        try {
            // The MIME filter and the options are not consulted, so every request opens the same
            // asset as openAssetFile.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getUnableToOpenMessage(uri));
        }
    }
}

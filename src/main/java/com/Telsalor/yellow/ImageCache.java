/*
 * Loads asset images for image views, with one shared instance per process. load answers at once
 * from an LRU cache keyed by asset path. On a miss it queues a decode on a single background
 * thread, sized from the view's layout params, and returns null. A finished image is posted back
 * to the main thread, where it enters the cache and goes to the ImageRequest, which sets it only
 * if the view still waits for that asset; so the cache is written only on the main thread.
 */
package com.Telsalor.yellow;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's thumbnails, decoded from the assets in the background, sized for their views and kept
 * in memory.
 */
public final class ImageCache {
    /**
     * Created on the first get and kept for the life of the process.
     */
    private static ImageCache instance;

    private final AssetManager assets;
    private final Resources resources;
    private final LruCache<String, BitmapDrawable> images;
    /**
     * One thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private ImageCache(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
        // An eighth of the app's memory, counted in bytes.
        images = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache get(Context context) {
        if (instance == null) {
            // The application context, so the shared instance holds on to no activity.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cached image of the asset, or null while it is decoded for the request's view, which
     * then gets it.
     */
    public BitmapDrawable load(final String assetPath, final ImageRequest request) {
        BitmapDrawable cached = images.get(assetPath);
        // A hit is returned for the caller to set; nothing is queued.
        if (cached != null) {
            return cached;
        }
        // The view holder gives each thumbnail its size in its layout parameters.
        ViewGroup.LayoutParams params = request.view.getLayoutParams();
        // The view must already have layout params. WRAP_CONTENT and MATCH_PARENT are negative, so
        // when neither side is set in pixels the size is below 1 and decode keeps the full size.
        final int size = Math.max(params.width, params.height);
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the decoder thread; only the posted part touches the cache and the view.
                final BitmapDrawable image = decode(assetPath, size);
                // A failed decode posts nothing: the view keeps its old content and nothing is
                // cached, so a later load tries again.
                if (image != null) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cached even when the view has moved on to another asset, so the next
                            // load of this one is a hit.
                            images.put(assetPath, image);
                            request.deliver(image);
                        }
                    });
                }
            }
        });
        // Null tells the caller that the image comes later, through the request.
        return null;
    }

    /** Decodes the asset at the largest power-of-two reduction that keeps both sides at least size. */
    private BitmapDrawable decode(String assetPath, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight; no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            decodeAsset(assetPath, options);
            options.inSampleSize = 1;
            // Halves while the next halving still leaves both sides at least size: a 1000 x 600
            // asset with size 200 gets 2 (500 x 300), since 4 would give a height of 150.
            while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            // The second pass opens the asset again, because the first stream is already closed.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decodeAsset(assetPath, options);
            // decodeStream gives null for data it cannot decode.
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            Log.e("ImageCache", "Cannot read " + assetPath, e);
            return null;
        }
    }

    private Bitmap decodeAsset(String assetPath, BitmapFactory.Options options) throws IOException {
        // Closed after each pass by try-with-resources; open throws IOException for a missing
        // asset.
        try (InputStream stream = assets.open(assetPath)) {
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }
}

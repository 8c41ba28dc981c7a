/*
 * Pairs an image view with the asset it was bound to, so an image decoded late can tell whether
 * the view still wants it.
 */
package com.Telsalor.yellow;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A view waiting for an asset's image; the view's tag names the asset it still waits for.
 */
public class ImageRequest {
    final ImageView view;
    final String assetPath;

    public ImageRequest(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    /** Sets the image unless the view has been bound to another asset meanwhile. */
    void deliver(BitmapDrawable image) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(image);
            // Clearing the tag marks the request as done; another delivery for the same asset then
            // finds no match.
            view.setTag(null);
        }
    }
}

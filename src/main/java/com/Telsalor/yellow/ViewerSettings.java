/*
 * Holds the viewer's background and text colours, resolved once from resources; because it is
 * Serializable, a copy goes into each page's argument bundle.
 */
package com.Telsalor.yellow;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;

/**
 * The viewer's look, read from the app's resources; kept in each page's arguments.
 */
public class ViewerSettings implements Serializable {
    final int backgroundColor;
    final int textColor;

    private ViewerSettings(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public static ViewerSettings fromContext(Context context) {
        // ContextCompat resolves each colour to an ARGB int, so no context is needed once the
        // settings exist.
        return new ViewerSettings(ContextCompat.getColor(context, R.color.viewer_background),
                ContextCompat.getColor(context, R.color.viewer_text));
    }
}

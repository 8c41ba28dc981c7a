/*
 * Each banner load empties the given layout and hides it, so no ad content is ever shown.
 */
package com.Telsalor.yellow;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.Telsalor.yellow.ads.AdPlacement;

/**
 * Stand-in for an ad network: no ad service is rebuilt here, so the ad area is left empty and
 * hidden.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdPlacement placement) {
        layout.removeAllViews();
        // GONE rather than INVISIBLE, so the hidden area takes no room on the screen.
        layout.setVisibility(View.GONE);
    }
}

/*
 * Tells which store the build targets by comparing the target_market resource with fixed names,
 * and builds and opens store links. A sublink such as "details?id=…" yields an app id, which the
 * alternate store's URL pattern can take. openMarketLink tries the store app's URI first and the
 * web URL second, and tells the user when neither opens.
 */
package com.Telsalor.yellow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The store the build targets, set by the target_market string, and how its links are opened.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isAmazonMarket() {
        return "amazon".equals(targetMarket());
    }

    public static boolean isAlternateMarket() {
        return "alternate".equals(targetMarket());
    }

    private static String targetMarket() {
        // Reread on every call through the application context, so AndromoApplication.onCreate
        // must have run first.
        return AndromoApplication.getAppContext().getString(R.string.target_market);
    }

    /**
     * The app id of a "details?id=…" sublink, without any parameter after it; "" for a sublink that
     * names no app.
     */
    public static String extractAppId(String sublink) {
        String appId = null;
        if (sublink.startsWith("details?")) {
            appId = Uri.parse("market://" + sublink).getQueryParameter("id");
        }
        // Null covers both a sublink that doesn't start with "details?" and one with no id
        // parameter.
        return appId == null ? "" : appId;
    }

    /** The alternate store's page of the sublink's app, "" where there is no pattern or app id. */
    public static String getAlternateMarketUrl(Context context, String sublink) {
        String pattern = context.getString(R.string.alternate_market_url_pattern);
        String appId = extractAppId(sublink);
        // Either part missing gives "" rather than a half-built URL.
        if (pattern.isEmpty() || appId.isEmpty()) {
            return "";
        }
        // The pattern is a format string whose first placeholder takes the app id.
        return String.format(pattern, appId);
    }

    /** Opens the store's app on appUri, else the web page, else says that it can't. */
    public static void openMarketLink(Context context, String appUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            } catch (ActivityNotFoundException webException) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Opens a store page for the link in this class's string resource, picking the store from
 * FeatureFlags: Amazon, an alternate market, or Google Play by default. Every branch that opens a
 * link also logs a Market analytics event.
 */
package com.Telsalor.yellow;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1602697302_5b4b1545a5 {
    public void runIntent(Context context) {
        String oneClickDownloadId = context.getApplicationContext().getResources().getString(R.string.Googleplay_1602697302_5b4b1545a5_sublink);
        String marketUrl = "";
        if (FeatureFlags.isAmazonMarket()) {
            String gpId = FeatureFlags.extractAppId(oneClickDownloadId);
            // An empty app id only shows a toast; nothing is opened or logged.
            if (gpId.length() > 0 ) {
                String marketData = "amzn://apps/" + gpId;
                marketUrl = "http://www.amazon.com/gp/mas/dl/" + gpId;
                FeatureFlags.openMarketLink(context, marketData, marketUrl);
                AnalyticsTracker.logEvent("Market", marketData, null);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (FeatureFlags.isAlternateMarket()) {
            marketUrl = FeatureFlags.getAlternateMarketUrl(context, oneClickDownloadId);
            // A null or empty alternate URL skips both opening and logging, and shows no message.
            if (null != marketUrl && !marketUrl.equals("")) {
                FeatureFlags.openMarketLink(context, marketUrl, marketUrl);
                AnalyticsTracker.logEvent("Market", marketUrl, null);
            }
        } else {
            String marketData = "market://" + oneClickDownloadId;
            // The web fallback's prefix is chosen here: "details?" or "developer?" sublinks get
            // the http apps path, "dev?" gets the https apps path, and any other sublink gets the
            // store root. The sublink is then appended.
            if (oneClickDownloadId.startsWith("details?") || oneClickDownloadId.startsWith("developer?")) {
                marketUrl = "http://play.google.com/store/apps/";
            } else if (oneClickDownloadId.startsWith("dev?")) {
                marketUrl = "https://play.google.com/store/apps/";
            } else {
                marketUrl = "http://play.google.com/store/";
            }
            marketUrl += oneClickDownloadId;
            FeatureFlags.openMarketLink(context, marketData, marketUrl);
            AnalyticsTracker.logEvent("Market", marketData, null);
        }
    }
}

/*
 * Finds a screen's position among the top-level items by its class name.
 */
package com.Telsalor.yellow;

import java.util.Arrays;

public final class IndexLoader {
    private IndexLoader() {
    }

    /**
     * The position of the screen's class among the app's top-level items, -1 where it isn't one.
     */
    public static int loadIndexId(AndromoActivity activity) {
        // Matches the exact runtime class name, so a subclass of a listed class gets -1; with
        // duplicates, the first position wins.
        return Arrays.asList(activity.getParentClassNamesArray()).indexOf(activity.getClass().getName());
    }
}

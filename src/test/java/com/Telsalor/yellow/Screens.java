/*
 * Builds screens with Robolectric's ActivityController through setup, so each screen is created,
 * started and resumed. It also finds the viewer's pages, reads their texts and runs the main
 * looper until a background result arrives.
 */
package com.Telsalor.yellow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app's screens as the app does, and waits for what they load in the background. */
final class Screens {
    private Screens() {
    }

    static Photogallery_1602697301_190a740796 grid() {
        return Robolectric.buildActivity(Photogallery_1602697301_190a740796.class).setup().get();
    }

    static ActivityController<Photogallery_1602697301_190a740796_Content> viewer(Integer position) {
        // An explicit intent to the viewer, like the one the grid's tap sends; a null position
        // leaves the extra out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photogallery_1602697301_190a740796_Content.class);
        if (position != null) {
            intent.putExtra("index_position", position);
        }
        return Robolectric.buildActivity(Photogallery_1602697301_190a740796_Content.class, intent).setup();
    }

    /** The view of the viewer's page at that position. */
    static View page(Photogallery_1602697301_190a740796_Content viewer, int position) {
        // Reaches the page's fragment through the viewer adapter's fragmentCache and returns its
        // view.
        return viewer.pagerAdapter.fragmentCache.get(position).get().getView();
    }

    static String text(View page, int id) {
        TextView view = page.findViewById(id);
        // Null for a hidden view, so tests can assert a hidden title or caption with assertNull.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Every 10 ms for up to 10 s, runs the main-thread messages that background work has
        // posted, then checks done.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        // Fails the test if done never became true.
        fail("timed out");
    }
}

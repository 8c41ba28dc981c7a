/*
 * Checks the photo grid under Robolectric. A tap opens the viewer at the tapped position, the
 * column count and thumbnail size follow the screen width, and ImageRequest drops an image for a
 * view that has moved on.
 */
package com.Telsalor.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {
    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        Photogallery_1602697301_190a740796 grid = Screens.grid();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Child 1 is the item at position 1 while the grid is at its start.
        recycler.getChildAt(1).performClick();

        // Robolectric records started activities instead of running them, so the intent can be
        // read back.
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Photogallery_1602697301_190a740796_Content.class.getName(), started.getComponent().getClassName());
        // -1 as the default, so a missing extra fails rather than passing as 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
        // Masked, since the intent may carry other flags too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void columnsFillTheScreenWidth() {
        // The default screen is 320 x 470 px: a third of 320 is 106, which fits 3.02 times, so 4
        // columns of 80.
        Photogallery_1602697301_190a740796 grid = Screens.grid();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
        // 320 px split over 4 columns.
        assertEquals(80, thumbnail.getLayoutParams().width);
        assertEquals(80, thumbnail.getLayoutParams().height);
    }

    @Test
    public void thumbnailReboundToAnotherPhotoKeepsIt() {
        ImageView thumbnail = new ImageView(RuntimeEnvironment.getApplication());
        ImageRequest first = new ImageRequest(thumbnail, "first.jpg");
        // The tag now says the view waits for second.jpg, so the first delivery must leave the
        // view empty and the tag in place.
        thumbnail.setTag("second.jpg");
        first.deliver(new BitmapDrawable(null, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertNull(thumbnail.getDrawable());
        assertEquals("second.jpg", thumbnail.getTag());
    }
}

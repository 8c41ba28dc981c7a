/*
 * Drives the photo viewer under Robolectric through Screens. It checks the start position from the
 * intent, page titles and captions, the caption toggle across pages and through recreation, and
 * where Up leads.
 */
package com.Telsalor.yellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    @Test
    public void opensAtThePhotoWithItsImageTitleAndCaption() throws Exception {
        // Glide outlives a test, and with it a load that an earlier test left waiting for a
        // main-thread message which that test's end dropped; a new Glide starts clean.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown is not public, hence setAccessible.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Position 1 comes from the intent extra.
        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(1).get();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals("Blue square", Screens.text(Screens.page(viewer, 1), R.id.title));
        assertEquals("A blue square on grey.", Screens.text(Screens.page(viewer, 1), R.id.caption));
        ImageView photo = Screens.page(viewer, 1).findViewById(R.id.photo);
        // The photo arrives from Glide in the background; the test waits up to 10 s for it and
        // fails after that.
        Screens.idleUntil(() -> photo.getDrawable() != null);
    }

    @Test
    public void anotherPageShowsItsTitle() {
        // No extra, so the viewer starts at 0.
        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(null).get();
        assertEquals(0, viewer.viewPager.getCurrentItem());
        viewer.viewPager.setCurrentItem(2);
        assertEquals("Green triangle", Screens.text(Screens.page(viewer, 2), R.id.title));
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() {
        ActivityController<Photogallery_1602697301_190a740796_Content> controller = Screens.viewer(1);
        // One toggle hides the title and caption on the current page and on its neighbours 0 and
        // 2.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        assertNull(Screens.text(Screens.page(controller.get(), 1), R.id.caption));
        assertNull(Screens.text(Screens.page(controller.get(), 0), R.id.title));
        assertNull(Screens.text(Screens.page(controller.get(), 2), R.id.caption));

        // The hidden state must survive the activity being rebuilt.
        controller.recreate();
        assertNull(Screens.text(Screens.page(controller.get(), 1), R.id.caption));
        // A second toggle after recreation shows the text again, here checked on page 2.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals("A green triangle on grey.", Screens.text(Screens.page(controller.get(), 2), R.id.caption));
    }

    @Test
    public void upLeadsToTheGridWhichHasNoUp() {
        // Robolectric doesn't carry out Activity.navigateUpTo, so the test checks where Up leads.
        Photogallery_1602697301_190a740796_Content viewer = Screens.viewer(2).get();
        // The viewer shows Up.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(Photogallery_1602697301_190a740796.class.getName(),
                viewer.getSupportParentActivityIntent().getComponent().getClassName());
        // The grid, a top-level item, shows no Up.
        assertEquals(0, Screens.grid().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}

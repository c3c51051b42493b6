/*
 * Drives MainActivity under Robolectric. A trimmed address is saved, passed to WebActivity and
 * shown again on the next start, while a blank field only shows an error.
 */
package com.fenrano.gallerybeautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshStore() {
        // Each test starts from a new store, so an address saved by an earlier test can't fill the
        // field or fail the null check.
        AppConfigStore.setInstance(null);
    }

    private static EditText urlView(MainActivity activity) {
        return activity.findViewById(ResourceIds.Id.main_url);
    }

    @Test
    public void openSavesTheAddressAndOpensItAndTheNextStartShowsIt() {
        // Also checks that the manifest makes MainActivity the launch screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenrano.gallerybeautiful");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The spaces around the address test the trim: the extra must hold the bare address.
        urlView(activity).setText(" https://example.com/ ");
        activity.findViewById(ResourceIds.Id.main_open).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/", started.getStringExtra("EXTRA_URL_KEY"));

        // Dropping the cached store makes the second screen read the address back from what was
        // saved, not from memory.
        AppConfigStore.setInstance(null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://example.com/", urlView(again).getText().toString());
    }

    @Test
    public void openWithAnEmptyFieldShowsAnErrorAndOpensNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two spaces trim to empty, so open must set the error and neither start anything nor
        // save.
        urlView(activity).setText("  ");
        activity.findViewById(ResourceIds.Id.main_open).performClick();

        assertEquals(activity.getString(R.string.main_url_empty), urlView(activity).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(AppConfigStore.Companion.getInstance().getDl());
    }

}

/*
 * Checks that saving through the store writes the config as JSON under key C in the C shared
 * preferences, and that a new store instance reads it back.
 */
package com.fenrano.gallerybeautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigStoreTest {

    @Test
    public void aFreshStoreReadsWhatTheLastOneSaved() {
        // Cleared so the next getInstance starts from a new store rather than one left by another
        // test.
        AppConfigStore.setInstance(null);
        assertNull(AppConfigStore.Companion.getInstance().getDl());

        AppConfigStore.Companion.getInstance().withDl("https://example.com/").save();
        assertEquals("{\"dl\":\"https://example.com/\"}", RuntimeEnvironment.getApplication()
                .getSharedPreferences("C", Context.MODE_PRIVATE).getString("C", null));

        AppConfigStore.setInstance(null);
        assertEquals("https://example.com/", AppConfigStore.Companion.getInstance().getDl());
    }

}

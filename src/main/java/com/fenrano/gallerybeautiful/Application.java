/*
 * Stores the application context in a static field at creation, so code without a context of its
 * own can read it through Companion.
 */
package com.fenrano.gallerybeautiful;

import android.content.Context;

public final class Application extends android.app.Application {

    public static final Companion Companion = new Companion();
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getContext returns null.
        context = getApplicationContext();
    }

    public static final class Companion {

        private Companion() {
        }

        // The context kept when the application was created.
        public final Context getContext() {
            return context;
        }

    }

}

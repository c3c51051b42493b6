/*
 * Keeps one app config object, stored as JSON in private shared preferences, and lets callers
 * change its dl value and write it back. The companion's getInstance creates the store on first
 * use, and that is the only time preferences are read. After that, changes stay in memory until
 * save commits the whole object as JSON again.
 */
package com.fenrano.gallerybeautiful;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrano.gallerybeautiful.model.pojo.AppConfigPOJO;
import com.google.gson.Gson;

public final class AppConfigStore {

    public static final Companion Companion = new Companion();
    private static AppConfigStore instance;

    // The config is kept as JSON under this key in the preferences file of the same name
    private final String prefsName = "C";
    private final AppConfigPOJO appConfig;

    private AppConfigStore() {

        SharedPreferences shar = Application.Companion.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // If nothing has been stored yet, the default "{}" parses into a config with default field
        // values, so a first run still gets an object.
        appConfig = (new Gson()).fromJson(shar.getString(prefsName, "{}"), AppConfigPOJO.class);

    }

    public static final void setInstance(AppConfigStore v) {
        instance = v;
    }

    public static final AppConfigStore getInstance() {
        return instance;
    }

    /**
     * Changes only the in-memory config; call save afterwards to persist it. Returning this lets
     * calls chain, as in withDl(x).save().
     */
    public final AppConfigStore withDl(String dl) {

        this.appConfig.setDl(dl);

        return this;

    }

    public final AppConfigPOJO getAppConfig() {
        return appConfig;
    }

    public final AppConfigStore save() {

        AppConfigPOJO config = appConfig;
        if(config == null) {
            return this;
        }

        SharedPreferences sharedPreferences = Application.Companion.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(prefsName, (new Gson()).toJson(appConfig));

        // commit writes synchronously and returns only after the value is stored, unlike apply.
        editor.commit();

        return this;

    }

    public final String getDl() {
        return this.appConfig.getDl();
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The first call builds the store and reads preferences; later calls return that same
         * object unless setInstance has replaced it.
         */
        public final AppConfigStore getInstance() {

            if(AppConfigStore.getInstance() == null) {
                AppConfigStore.setInstance(new AppConfigStore());
            }

            return AppConfigStore.getInstance();

        }


    }

}

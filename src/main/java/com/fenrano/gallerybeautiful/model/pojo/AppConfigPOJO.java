/*
 * Holds the config that AppConfigStore saves and loads; dl is null until set.
 */
package com.fenrano.gallerybeautiful.model.pojo;

public final class AppConfigPOJO {

    // The web address that MainActivity opens.
    private String dl;

    public final String getDl() {
        return dl;
    }

    public final void setDl(String dl) {
        this.dl = dl;
    }

}

/*
 * Mirrors the R.id view ids as constants under ResourceIds.Id, which the activities and tests pass
 * to findViewById in place of R.id.
 */
package com.fenrano.gallerybeautiful;

public final class ResourceIds {

    // The views that the screens look up, with the values that aapt gives them in R.id.
    public static final class Id {
        public static final int act_webview_itself = R.id.act_webview_itself;
        public static final int act_webview_loading = R.id.act_webview_loading;
        public static final int customViewContainer = R.id.customViewContainer;
        public static final int main_url = R.id.main_url;
        public static final int main_open = R.id.main_open;
    }

}

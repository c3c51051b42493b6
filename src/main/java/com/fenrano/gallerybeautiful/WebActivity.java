/*
 * Shows a full-screen web view that loads a URL passed in the launching intent, with a loading
 * overlay, back navigation through page history, fullscreen custom views and saved state.
 * Companion.newIntent puts the URL, a mode flag and an array of action URLs into the extras, which
 * onCreate, onBackPressed and onPageStarted read back. Listener callbacks show or hide the loading
 * overlay. The chrome client swaps the web view for a container when a page asks for a custom
 * view. The web view client watches requests for a localhost address that switches to
 * MainActivity. Lifecycle and state callbacks are forwarded to the web view.
 */
package com.fenrano.gallerybeautiful;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrano.gallerybeautiful.lib.AdvancedWebView;

import java.util.HashMap;

public final class WebActivity extends AppCompatActivity {
    public static final Companion Companion;

    private static String urlKey;
    private static String isNonTModeKey;
    private static String actionUrlsKey;

    static {
        Companion = new Companion();
        urlKey = "EXTRA_URL_KEY";
        isNonTModeKey = "IS_NON_T_MODE";
        actionUrlsKey = "ACTION_URLS";
    }

    /**
     * Maps resource ids to views. It is created on the first lookup.
     */
    private HashMap viewCache;
    public AdvancedWebView webView;
    public View loadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    public final AdvancedWebView getWebView() {
        AdvancedWebView view = webView;
        return view;
    }

    public final View getCustomView() {
        return customView;
    }

    public final void setMCustomView(View view) {
        customView = view;
    }

    public final void setMLoadingView(View view) {
        loadingView = view;
    }

    public final WebChromeClient.CustomViewCallback getCustomViewCallback() {
        return customViewCallback;
    }

    public final void setCustomViewCallback(WebChromeClient.CustomViewCallback callback) {
        customViewCallback = callback;
    }

    /**
     * Each id is looked up with findViewById once and then served from the cache. A null result is
     * stored too, but get returns null for it, so that lookup repeats next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the web view.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history and reaches the exit branch only on the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // The extras must be present, as newIntent puts them.
            boolean isNonTMode = extras.getBoolean(isNonTModeKey);
            // With the non-T flag set, back on the first page does nothing and the activity stays.
            // Otherwise it finishes with RESULT_OK for its caller.
            if (!isNonTMode) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_web);
        View itself = findCachedViewById(ResourceIds.Id.act_webview_itself);
        webView = (AdvancedWebView) itself;
        FrameLayout loading = (FrameLayout) findCachedViewById(ResourceIds.Id.act_webview_loading);
        loadingView = loading;
        // Adds an X-Requested-With header with an empty value to the web view's extra headers.
        webView.addHttpHeader("X-Requested-With", "");
        // Page start shows the loading overlay, and finish or error hides it. External page
        // requests and download requests are ignored.
        webView.setListener(this, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                WebActivity.this.setLoadingVisibility(true);
            }

            @Override
            public void onPageFinished(String url) {
                WebActivity.this.setLoadingVisibility(false);
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                WebActivity.this.setLoadingVisibility(false);
            }

            @Override
            public void onExternalPageRequest(String url) {
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
            }
        });
        // Fullscreen content is shown by hiding the web view and adding the page's view to
        // customViewContainer. The view and callback are stored because onHideCustomView needs
        // both.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                WebActivity.this.setMCustomView(view);
                WebActivity.this.getWebView().setVisibility(View.GONE);
                ((FrameLayout)WebActivity.this.findCachedViewById(ResourceIds.Id.customViewContainer)).setVisibility(View.VISIBLE);
                ((FrameLayout)WebActivity.this.findCachedViewById(ResourceIds.Id.customViewContainer)).addView(view);
                WebActivity.this.setCustomViewCallback(callback);
            }

            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView, using the view and callback stored there.
                super.onHideCustomView();
                WebActivity.this.getWebView().setVisibility(View.VISIBLE);
                ((FrameLayout)WebActivity.this.findCachedViewById(ResourceIds
                        .Id.customViewContainer)).setVisibility(View.GONE);
                View view = WebActivity.this.getCustomView();

                view.setVisibility(View.GONE);
                ((FrameLayout)WebActivity.this.findCachedViewById(ResourceIds.Id.customViewContainer)).removeView(WebActivity.
                        this.getCustomView());
                // Tells the web view the custom view is gone.
                WebActivity.this.getCustomViewCallback().onCustomViewHidden();
                WebActivity.this.setMCustomView(null);
            }
        });
        // When the activity is recreated, the URL is not reloaded; onRestoreInstanceState restores
        // the web view's saved state instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            String url = extras.getString(urlKey);
            webView.loadUrl(url);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // A request to http://localhost/ leaves the web view for the main screen. This runs
                // on a WebView background thread, so the switch is posted to the main thread.
                if ("http://localhost/".equals(url)) {
                    // finishToMain starts activities and views, so it must run on the main thread.
                    WebActivity.this.runOnUiThread(WebActivity.this::finishToMain);
                }

                // The request still goes to default handling, so the localhost page loads while
                // the activity switches.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Intent intent = WebActivity.this.getIntent();
                Bundle extras = intent.getExtras();
                // The action URLs are read here but not acted upon
                String[] actionUrls = extras.getStringArray(actionUrlsKey);
                if (actionUrls != null) {
                    String[] urls = actionUrls;
                    int i = 0;
                    for (int count = urls.length; i < count; i++) {
                        String actionUrl = urls[i];
                    }
                }
                super.onPageStarted(view, url, favicon);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The web view resumes before the activity's super call.
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the web view's back and forward list into the bundle, and onRestoreInstanceState
        // reads it back.
        webView.saveState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window gains focus, for example after a dialog closes, the bars are hidden
        // again after a 300 ms delay.
        if (hasFocus) {
            Window window = getWindow();
            window.getDecorView().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    WebActivity.this.hideSystemUi();
                }
            }, 300L);
        }

    }

    /**
     * loadingView is set in onCreate, which runs before any page callback can call this.
     */
    private final void setLoadingVisibility(boolean visible) {
        View view = loadingView;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens MainActivity with a fade and finishes this activity, so pressing back there does not
     * return here.
     */
    private final void finishToMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    // Sticky immersive mode: status and navigation bars hidden
    private final void hideSystemUi() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds the intent that this activity reads. url is passed straight to loadUrl on a fresh
         * start. actionURLs may be null, since onPageStarted checks for that.
         */
        public final Intent newIntent(String url, boolean isNonTMode, String[] actionURLs, Context context) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(urlKey, url);
            intent.putExtra(isNonTModeKey, isNonTMode);
            intent.putExtra(actionUrlsKey, actionURLs);
            return intent;
        }
    }
}

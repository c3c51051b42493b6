/*
 * The constructor installs its own WebViewClient and WebChromeClient on super, and the overridden
 * setters only store the caller's clients, so the inner clients stay installed and pass selected
 * calls on. setListener must run before a page opens a file input, because the chooser starts the
 * picker through the stored activity. The owning activity must forward its onActivityResult to
 * this view, or the page's pending callback is never answered.
 */
package com.fenrano.gallerybeautiful.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * A WebView that reports page loads to a Listener, sends its headers with every loadUrl and opens
 * the file picker for a page's file input. Its own clients hand calls on to the ones set on it.
 */
public class AdvancedWebView extends WebView {

    /**
     * Receives page start, finish and error events from the inner WebViewClient.
     */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onExternalPageRequest(String url);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);
    }

    // Request code of the file picker; other results are left to the activity.
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Filled by addHttpHeader; a later value under the same name replaces the earlier one.
     */
    private final HashMap<String, String> httpHeaders = new HashMap<String, String>();
    /**
     * Set by setListener; onShowFileChooser calls startActivityForResult on it, so it must be set
     * before any pick.
     */
    private Activity activity;
    private Listener listener;
    /**
     * Stored by setWebViewClient; only onPageStarted and shouldInterceptRequest reach it.
     */
    private WebViewClient customWebViewClient;
    /**
     * Stored by setWebChromeClient; only onShowCustomView and onHideCustomView reach it.
     */
    private WebChromeClient customWebChromeClient;
    /**
     * The page's callback for the pick now open; null when no pick is waiting.
     */
    private ValueCallback<Uri[]> fileUploadCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Set on super because this class's own setWebViewClient only stores a client, so this
        // inner client stays installed for the view's whole life.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
                // The listener hears the start before the caller's client does.
                if (customWebViewClient != null) {
                    customWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            // onPageFinished and onReceivedError go to the listener only, never to the caller's
            // client.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onPageError(errorCode, description, failingUrl);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // When a caller's client is set, its response is returned as is, null included.
                if (customWebViewClient != null) {
                    return customWebViewClient.shouldInterceptRequest(view, request);
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        // Set on super for the same reason as the WebViewClient.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (customWebChromeClient != null) {
                    customWebChromeClient.onHideCustomView();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A pick still open is answered as cancelled before the next one starts.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                }
                fileUploadCallback = callback;
                Intent intent = params.createIntent();
                // Several files are asked for only in MODE_OPEN_MULTIPLE.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                activity.startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
                // Returning true tells WebView the callback will be answered, which
                // onActivityResult does later.
                return true;
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Overridden so callers can't displace the inner client; theirs is stored and reached through
     * it.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        customWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        customWebChromeClient = client;
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        // Every one-argument load carries the stored headers; an empty map sends none.
        super.loadUrl(url, httpHeaders);
    }

    /** Hands the picked files to the page, null when the pick was cancelled. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives while no pick is pending is dropped.
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileUploadCallback == null) {
            return;
        }
        // Stays null for a cancel, a failed result or an intent with no data; the page takes null
        // as no file chosen.
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Several picks arrive as ClipData, while a single one may come only through getData:
            // an Intent with just setData gives an array of one.
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[] { data.getData() };
            }
        }
        fileUploadCallback.onReceiveValue(uris);
        // Cleared so a later result can't answer the same pick twice.
        fileUploadCallback = null;
    }

    /**
     * Meant for the activity's onDestroy; it only destroys the WebView.
     */
    public void onDestroy() {
        destroy();
    }

}

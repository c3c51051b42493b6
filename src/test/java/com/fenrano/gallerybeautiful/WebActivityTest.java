/*
 * Runs WebActivity under Robolectric and checks what it does to and through its WebView, mostly by
 * calling the clients the shadow WebView holds the way WebView itself would. start must run first
 * in each test, because the helpers read the activity and controller it sets; calling it again
 * replaces both.
 */
package com.fenrano.gallerybeautiful;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String URL = "https://example.com/";

    private ActivityController<WebActivity> controller;
    private WebActivity activity;

    private void start(boolean isNonTMode) {
        // isNonTMode is passed through newIntent, and the String array holds only URL.
        controller = Robolectric.buildActivity(WebActivity.class, WebActivity.Companion.newIntent(URL, isNonTMode,
                new String[] {URL}, RuntimeEnvironment.getApplication())).setup();
        activity = controller.get();
    }

    /**
     * AdvancedWebView's setters only store the caller's clients, so the shadow holds its inner
     * clients and calls made through it take the same path as WebView's.
     */
    private ShadowWebView web() {
        return shadowOf(activity.getWebView());
    }

    @Test
    public void loadsTheIntentUrlWithXRequestedWithBlank() {
        start(false);
        assertEquals(URL, web().getLastLoadedUrl());
        // The header must be present with an empty value, not absent.
        assertEquals("", web().getLastAdditionalHttpHeaders().get("X-Requested-With"));
    }

    @Test
    public void loadingCoverShowsWhileAPageLoads() {
        start(false);
        View loading = activity.findViewById(ResourceIds.Id.act_webview_loading);
        WebViewClient client = web().getWebViewClient();
        client.onPageStarted(activity.getWebView(), URL, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(activity.getWebView(), URL);
        assertEquals(View.GONE, loading.getVisibility());
        client.onPageStarted(activity.getWebView(), URL, null);
        // An error hides the cover just as a finish does, so a failed load doesn't leave it
        // showing.
        client.onReceivedError(activity.getWebView(), WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenFinishesUnlessInNonTMode() {
        start(false);
        web().pushEntryToHistory(URL);
        web().pushEntryToHistory(URL + "next");
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Two history entries give one step back; with no history left, back finishes the screen
        // with RESULT_OK.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        start(true);
        // In non-T mode, back on a new screen with no history does not finish it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoTakesTheWebViewsPlaceUntilHidden() {
        start(false);
        FrameLayout container = activity.findViewById(ResourceIds.Id.customViewContainer);
        View video = new View(activity);
        boolean[] told = {false};
        // told[0] becomes true once onCustomViewHidden is called on the callback.
        web().getWebChromeClient().onShowCustomView(video, () -> told[0] = true);
        assertEquals(View.GONE, activity.getWebView().getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));

        web().getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, activity.getWebView().getVisibility());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertTrue(told[0]);
    }

    private void request(String url) {
        // The proxy answers every method with the parsed Uri, so it only serves code that calls
        // getUrl; the inner client passes it to the client the activity set, if any.
        web().getWebViewClient().shouldInterceptRequest(activity.getWebView(), (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url)));
    }

    @Test
    public void aRequestForLocalhostReturnsToTheMainScreen() throws InterruptedException {
        start(false);
        // An ordinary request starts nothing.
        request(URL + "image.png");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Made on another thread, as WebView makes them. The screen isn't finishing until the main
        // looper is idled, which shows the return to MainActivity is posted to the main thread.
        Thread webViewThread = new Thread(() -> request("http://localhost/"));
        webViewThread.start();
        webViewThread.join();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenRestoresItsHistoryWithoutLoadingAgain() {
        start(false);
        web().pushEntryToHistory(URL);
        web().pushEntryToHistory(URL + "next");
        activity = controller.recreate().get();
        // Null extra headers show that no loadUrl ran after recreation; the URL and back history
        // come from the restored state.
        assertNull(web().getLastAdditionalHttpHeaders());
        assertEquals(URL + "next", activity.getWebView().getUrl());
        assertTrue(activity.getWebView().canGoBack());
    }

    @Test
    public void systemBarsHide300msAfterTheWindowGainsFocus() {
        start(false);
        View decor = activity.getWindow().getDecorView();
        controller.windowFocusChanged(true);
        // Idling 299 ms leaves the flags at 0 and one more millisecond sets them, pinning the
        // delay at 300 ms.
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
        assertEquals(0, decor.getSystemUiVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
    }

    @Test
    public void aFileInputGetsThePickedFilesOrNullWhenCancelled() {
        start(false);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://files/1");

        // answers::add stands in for the page's callback and appends every answer, null included,
        // so index 0 holds the first pick and index 1 the second.
        web().getWebChromeClient().onShowFileChooser(activity.getWebView(), answers::add, params);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A result with a different request code must be ignored.
        activity.getWebView().onActivityResult(picker.requestCode + 1, Activity.RESULT_OK, picker.intent);
        assertTrue(answers.isEmpty());
        // receiveResult goes through the activity, so the answer arrives only if the activity
        // forwards it to the WebView.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, answers.get(0));

        // The second pick reuses the same request code, and a cancel with null data must answer
        // null.
        web().getWebChromeClient().onShowFileChooser(activity.getWebView(), answers::add, params);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void destroyingTheScreenTearsTheWebViewDown() {
        start(false);
        // Destroying the activity must reach WebView.destroy.
        controller.pause().stop().destroy();
        assertTrue(web().wasDestroyCalled());
    }

}

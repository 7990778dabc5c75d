/*
 * Starts MainActivity under Robolectric from the package's launch intent, drives the NativeChrome
 * plugin's setChrome through the JavaScript bridge the way the web layer would, and flattens the
 * window's chrome state into one string. start has to come first, because setChrome and chrome
 * both read the activity's bridge and window. MainActivityTest reuses these helpers, while the
 * launch test only prints the reply and the chrome string for inspection by hand.
 */
package com.alridor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as the launcher does; given -Dcolor (and -DlightIcons), the web layer then calls setChrome. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * setup() takes the activity through creation to resumed and visible, so callers get a running
     * bridge with its web view in place.
     */
    static ActivityController<MainActivity> start() {
        // Capacitor refuses to load without a current WebView.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alridor.app")).setup();
    }

    /** Posts setChrome to the web view's "androidBridge" and returns the JavaScript that answered it. */
    static String setChrome(MainActivity activity, JSObject options) throws InterruptedException {
        // A fresh nanoTime value tags this call, so its reply can be told apart from earlier
        // replies still held as the last evaluated script.
        String callbackId = String.valueOf(System.nanoTime());
        ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(new JSObject()
                .put("callbackId", callbackId).put("pluginId", "NativeChrome").put("methodName", "setChrome")
                .put("options", options).toString());
        // The plugin runs on Capacitor's plugin thread, then posts to the main looper.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            // Idling runs whatever the plugin posted to the main looper; with 500 tries 10 ms
            // apart the wait lasts about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            String reply = webView.getLastEvaluatedJavascript();
            // Only the most recent script is kept, so a reply counts only if it carries this
            // call's callbackId.
            if (reply != null && reply.contains("\"callbackId\":\"" + callbackId + "\"")) return reply;
        }
        throw new AssertionError("setChrome had no reply");
    }

    /**
     * Colors print as eight hex digits in ARGB order, and padding prints as left, top, right,
     * bottom, which lets tests compare a prefix or a suffix.
     */
    static String chrome(MainActivity activity) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(window, window.getDecorView());
        View content = activity.findViewById(android.R.id.content);
        WebView webView = activity.getBridge().getWebView();
        return String.format("bars %08x %08x, decor view %08x, content %08x, web view %08x in %08x, light bars %b %b, "
                + "padding %d %d %d %d", window.getStatusBarColor(), window.getNavigationBarColor(),
                background(window.getDecorView()), background(content), shadowOf(webView).getBackgroundColor(),
                background((View) webView.getParent()), bars.isAppearanceLightStatusBars(),
                bars.isAppearanceLightNavigationBars(), content.getPaddingLeft(), content.getPaddingTop(),
                content.getPaddingRight(), content.getPaddingBottom());
    }

    /**
     * Every view passed here must have a ColorDrawable background, otherwise the cast throws.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void launch() throws InterruptedException {
        MainActivity activity = start().get();
        String color = System.getProperty("color");
        if (color != null) {
            // Boolean.getBoolean is true only when the lightIcons property equals "true", ignoring
            // case; an absent property gives false.
            JSObject options = new JSObject().put("color", color).put("lightIcons", Boolean.getBoolean("lightIcons"));
            System.out.println("reply: " + setChrome(activity, options));
        }
        System.out.println(chrome(activity));
    }
}

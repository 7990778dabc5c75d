/*
 * Hosts the Capacitor web app and paints the status bar, navigation bar and every background
 * around the web view in one color. That color comes from the theme's nativeChrome resource until
 * the NativeChrome plugin calls applyChromeColor. From then on, the stored color and icon choice
 * are reapplied on create, on resume and on each insets pass.
 */
package com.alridor.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    /**
     * Zero is a valid color (transparent), so hasChromeColor, not this value, records whether the
     * web layer applied a color.
     */
    private int lastChromeColor = 0;
    /**
     * Paired with lastChromeColor; true means light icons over a dark bar.
     */
    private boolean lastLightIcons = false;
    private boolean hasChromeColor = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before super.onCreate builds the bridge, or the web layer
        // cannot reach NativeChrome.
        registerPlugin(NativeChromePlugin.class);
        // The AndroidX splash screen has to be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        View content = findViewById(android.R.id.content);
        if (content != null) {
            ViewCompat.setOnApplyWindowInsetsListener(content, (view, insets) -> {
                // Pads the content view by the system bars and any display cutout so the web view
                // is not drawn under them, then repaints the chrome on every insets pass.
                Insets bars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                applyCurrentChrome();
                return insets;
            });
            // Forces a first insets pass instead of waiting for the next layout change.
            ViewCompat.requestApplyInsets(content);
        }

        applyCurrentChrome();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyCurrentChrome();
    }

    /**
     * Reapplies the web layer's color if one was set; otherwise uses the theme color, with light
     * icons in night mode.
     */
    private void applyCurrentChrome() {
        // Once the web layer applied a color, it wins over the theme default.
        if (hasChromeColor) {
            applyChromeColor(lastChromeColor, lastLightIcons);
            return;
        }

        applyChromeColor(getColor(R.color.nativeChrome), isNightMode());
        // applyChromeColor has just set the flag to true. Resetting it keeps the theme default
        // from counting as a web color, so a later resume re-reads night mode and picks the
        // matching default.
        hasChromeColor = false;
    }

    private boolean isNightMode() {
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Stores the values before the window check so they survive a missing window and are reapplied
     * later. Then paints the window bars, the decor, the content view, the web view and its
     * parent.
     */
    void applyChromeColor(int color, boolean lightIcons) {
        lastChromeColor = color;
        lastLightIcons = lightIcons;
        hasChromeColor = true;

        Window window = getWindow();
        if (window == null) return;

        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        window.getDecorView().setBackgroundColor(color);

        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setBackgroundColor(color);
        }

        if (getBridge() != null && getBridge().getWebView() != null) {
            View webView = getBridge().getWebView();
            webView.setBackgroundColor(color);
            ViewParent parent = webView.getParent();
            if (parent instanceof View) {
                ((View) parent).setBackgroundColor(color);
            }
        }

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        // Light bar appearance means dark icons, so the flag is inverted: lightIcons true gives
        // white icons.
        controller.setAppearanceLightStatusBars(!lightIcons);
        controller.setAppearanceLightNavigationBars(!lightIcons);
    }
}

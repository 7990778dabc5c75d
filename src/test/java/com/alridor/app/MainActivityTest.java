/*
 * Checks MainActivity's chrome under Robolectric: the theme's colors at start by day and by night,
 * setChrome calls from the web layer, restoring the web layer's color on resume, and padding the
 * content view from insets. Each check reads state through Launch.chrome and so depends on its
 * string layout.
 */
package com.alridor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One color is expected everywhere: both bars, the decor view, the content view, the web view
     * and its parent. Light bars are expected as the inverse of lightIcons, and the padding after
     * the prefix is not compared.
     */
    private static void assertChrome(MainActivity activity, int color, boolean lightIcons) {
        String chrome = Launch.chrome(activity);
        assertTrue(chrome, chrome.startsWith(String.format("bars %1$08x %1$08x, decor view %1$08x, content %1$08x, "
                + "web view %1$08x in %1$08x, light bars %2$b %2$b", color, !lightIcons)));
    }

    @Test
    public void startTakesThemeChromeAndRegistersPlugin() {
        MainActivity activity = Launch.start().get();
        assertChrome(activity, 0xFFF5F5F5, false);
        assertNotNull(activity.getBridge().getPlugin("NativeChrome"));
    }

    @Test
    @Config(qualifiers = "night")
    public void startAtNightTakesNightChromeWithLightIcons() {
        assertChrome(Launch.start().get(), 0xFF121212, true);
    }

    @Test
    public void setChromeFromWebLayer() throws InterruptedException {
        MainActivity activity = Launch.start().get();
        // An unreadable or a missing color is rejected and changes nothing.
        for (JSObject options : List.of(new JSObject().put("color", "nope").put("lightIcons", true), new JSObject())) {
            String reply = Launch.setChrome(activity, options);
            assertTrue(reply, reply.contains("\"success\":false,\"error\":{\"message\":\"Invalid color\"}"));
            assertChrome(activity, 0xFFF5F5F5, false);
        }
        String reply = Launch.setChrome(activity, new JSObject().put("color", "#336699").put("lightIcons", true));
        assertTrue(reply, reply.contains("\"success\":true"));
        assertChrome(activity, 0xFF336699, true);
    }

    @Test
    public void resumeBringsBackWebLayerColor() throws InterruptedException {
        ActivityController<MainActivity> controller = Launch.start();
        // Switching to night after launch, a pause and resume is enough to pick up the night
        // chrome.
        RuntimeEnvironment.setQualifiers("+night");
        assertChrome(controller.pause().resume().get(), 0xFF121212, true);
        // Transparent is zero, and a color all the same.
        Launch.setChrome(controller.get(), new JSObject().put("color", "#00000000").put("lightIcons", true));
        controller.pause();
        // Painting the bars red while paused shows that resume repaints them from the web layer's
        // color rather than keeping the window's.
        controller.get().getWindow().setStatusBarColor(Color.RED);
        controller.get().getWindow().setNavigationBarColor(Color.RED);
        controller.resume();
        assertChrome(controller.get(), Color.TRANSPARENT, true);
    }

    @Test
    public void insetsPadContentAndPassOnUnconsumed() {
        MainActivity activity = Launch.start().get();
        // The padding expected is the larger inset on each side: left max(0, 20) = 20, top max(50,
        // 60) = 60, right 0, bottom max(30, 0) = 30.
        WindowInsets insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 50, 0, 30))
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(20, 60, 0, 0)).build().toWindowInsets();
        View content = activity.findViewById(android.R.id.content);
        // Getting the same insets back shows they are passed on unconsumed to the views below.
        assertEquals(insets, content.dispatchApplyWindowInsets(insets));
        assertTrue(Launch.chrome(activity).endsWith("padding 20 60 0 30"));
    }
}

/*
 * Exposes setChrome to the web layer. It parses a color string and an icon flag, hands them to
 * MainActivity on the UI thread, and then resolves the call.
 */
package com.alridor.app;

import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "NativeChrome")
public class NativeChromePlugin extends Plugin {
    @PluginMethod
    public void setChrome(PluginCall call) {
        String color = call.getString("color", "");
        // getBoolean may return null; Boolean.TRUE.equals turns that into false.
        boolean lightIcons = Boolean.TRUE.equals(call.getBoolean("lightIcons", false));
        int parsedColor;

        // Color.parseColor accepts forms such as "#1A2B3C" or "#801A2B3C". The empty default
        // throws, so a call with no color is rejected.
        try {
            parsedColor = Color.parseColor(color);
        } catch (Exception error) {
            call.reject("Invalid color");
            return;
        }

        // Window and view changes must run on the UI thread. The call resolves even when the
        // activity is not a MainActivity and nothing is applied.
        getActivity().runOnUiThread(() -> {
            AppCompatActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).applyChromeColor(parsedColor, lightIcons);
            }
            call.resolve();
        });
    }
}

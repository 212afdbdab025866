package com.parse;

/**
 * Undoes Parse.initialize, so that the next test's Application initialises Parse anew.
 */
public class ParseTestReset {
    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // Under Robolectric, ParseCommandCache.onDestroy throws; the plugins are reset below.
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}

/*
 * Loads the Bookman font from the app's assets on the first call and returns that same Typeface on
 * later calls, whatever Context is passed.
 */
package com.bravatix.bravatix.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class HatTypeface {
    private static Typeface cachedBookmanTypeface;

    public static Typeface getBookmanTypeface(Context context) {
        if (cachedBookmanTypeface == null) {
            cachedBookmanTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bookmanold.ttf");
        }
        return cachedBookmanTypeface;
    }
}

/*
 * Shows toasts from string resources, with the message area's background set to a transparent
 * color. Long toasts are kept in a static map keyed by resource id so they can be cancelled later,
 * one at a time or all together. Short toasts are not tracked.
 */
package com.bravatix.bravatix.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.bravatix.bravatix.R;

import java.util.HashMap;
import java.util.Map;

public class ToastHelper {
    private static Map<Integer, Toast> map = new HashMap<>();

    public static void showShortToast(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.getView().findViewById(android.R.id.message).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        toast.show();
    }

    public static void showLongToast(Context context, int message) {
        // Cancelling first means that showing the same long message twice replaces the old toast
        // instead of stacking it, and the map holds one toast per id.
        cancelToast(message);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.getView().findViewById(android.R.id.message).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        map.put(message, toast);
        toast.show();
    }

    public static void cancelToast(int message) {
        Toast toast = map.get(message);
        if (toast != null) {
            toast.cancel();
            map.remove(message);
        }
    }

    public static void cancelAllToasts() {
        for (Toast toast : map.values()) {
            toast.cancel();
        }
        // The map is cleared after the loop so it is not changed while its values are being
        // iterated.
        map.clear();
    }
}

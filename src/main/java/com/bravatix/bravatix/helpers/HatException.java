/*
 * A checked exception that logs its message at error level under the "HAT" tag as soon as it is
 * constructed.
 */
package com.bravatix.bravatix.helpers;

import android.util.Log;

public class HatException extends Exception {
    public final static String NO_METHOD_IMPLEMENTATION = "No method implementation";

    public HatException(String error) {
        super(error);
        Log.e("HAT", "HatException: " + error);
    }
}

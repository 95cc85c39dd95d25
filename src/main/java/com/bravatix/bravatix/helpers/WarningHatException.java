/*
 * A checked exception that carries only a string resource id for the caller to display.
 */
package com.bravatix.bravatix.helpers;

public class WarningHatException extends Exception {
    private int stringId;

    public WarningHatException(int stringId) {
        this.stringId = stringId;
    }

    public int getStringId() {
        return stringId;
    }
}

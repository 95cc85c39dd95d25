/*
 * Declares a single callback, onUpdateView, for an implementer to refresh its view.
 */
package com.bravatix.bravatix.service.game;

public interface CommandsListener {
    void onUpdateView();
}

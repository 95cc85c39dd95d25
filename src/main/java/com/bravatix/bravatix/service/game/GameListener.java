/*
 * Screen-level callbacks that GameService delivers on the UI thread through GameListenersRunner.
 */
package com.bravatix.bravatix.service.game;

public interface GameListener {
    void onUpdateView();

    void onSentState();

    void onDeleteGame();
}

/*
 * Callbacks GameService raises for timer ticks, ends of turns and what happened to each word.
 */
package com.bravatix.bravatix.service.game;

public interface GameEventsListener {
    void onTimerTick(int newSeconds);

    void onTimerFinished();

    void onTurnWordExplained();

    void onTurnWordPass();

    void onTrashClick();

    void onFinalTimerFinished();
}

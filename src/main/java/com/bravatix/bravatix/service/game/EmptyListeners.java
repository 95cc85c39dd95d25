/*
 * Holds a GameEventsListener whose six callbacks all do nothing. GameService returns it when no
 * events listener has been set, so event calls never need a null check.
 */
package com.bravatix.bravatix.service.game;

public class EmptyListeners {
    static GameEventsListener gameEventsListener = new GameEventsListener() {
        @Override
        public void onTimerTick(int newSeconds) {

        }

        @Override
        public void onTimerFinished() {

        }

        @Override
        public void onTurnWordExplained() {

        }

        @Override
        public void onTurnWordPass() {

        }

        @Override
        public void onTrashClick() {

        }

        @Override
        public void onFinalTimerFinished() {

        }
    };
}

/*
 * Delivers GameListener callbacks on the UI thread by wrapping each loop over the set in a
 * Runnable passed to Activity.runOnUiThread. The set is read when the Runnable runs, not when it
 * is posted. Called from the UI thread, runOnUiThread runs the Runnable at once. All three methods
 * follow this pattern and differ only in the callback they call.
 */
package com.bravatix.bravatix.service.game;

import android.app.Activity;

import java.util.Set;

class GameListenersRunner {
    static void onUpdateView(Activity activity, Set<GameListener> listeners) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (GameListener listener : listeners) {
                    listener.onUpdateView();
                }
            }
        });
    }

    static void onSentState(Activity activity, Set<GameListener> listeners) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (GameListener listener : listeners) {
                    listener.onSentState();
                }
            }
        });
    }

    static void onDeleteGame(Activity activity, Set<GameListener> listeners) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (GameListener listener : listeners) {
                    listener.onDeleteGame();
                }
            }
        });
    }
}

/*
 * Callbacks that RemoteGameService raises toward the screen using it. Each int argument is an
 * Android string resource id describing the error or the disconnect reason.
 */
package com.bravatix.bravatix.service.remote;

import android.support.annotation.StringRes;

import com.bravatix.bravatix.models.v2.GameDto;

public interface RemoteGameListener {
    void onReceivedGameCode(String code);
    void onReceivedGameState(GameDto game);
    void onOtherJoined();
    void onError(@StringRes int errorResId);
    void onReconnect();
    void onDisconnect(@StringRes int errorResId);
}

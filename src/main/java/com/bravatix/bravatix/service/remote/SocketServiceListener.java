/*
 * Base for the callbacks SocketService makes: onMessage must be implemented, while reconnect,
 * disconnect and error do nothing by default.
 */
package com.bravatix.bravatix.service.remote;

public abstract class SocketServiceListener {

    abstract void onMessage(WSResponse response);

    void onReconnect() {

    }

    void onDisconnect(int reasonResId) {

    }

    void onError(WSResponse.Error error) {

    }
}

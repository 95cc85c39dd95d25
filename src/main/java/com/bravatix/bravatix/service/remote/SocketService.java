/*
 * Owns one OkHttp WebSocket to the game server, opened by the first send and reused until it
 * closes or fails. Every outgoing message gets the bound game code attached. Incoming text is
 * parsed into WSResponse: TIME_SYNC replies are used here to estimate the client–server clock
 * offset, ERROR replies go to listener.onError and all others to listener.onMessage. A sync timer
 * sends TIME_SYNC every 15 s, which also reopens a dropped socket, and after a failure a reconnect
 * timer retries while no socket exists. blockRequests makes send a no-op until init or
 * unblockRequests.
 */
package com.bravatix.bravatix.service.remote;

import android.util.Log;

import com.bravatix.bravatix.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SocketService extends WebSocketListener {
    private static final String LOCAL_HOST = "ws://10.0.0.75:5000";

    private static final String STAGING_HOST = "ws://staging-server.example:5002";

    private static final String PROD_HOST = "ws://prod-server.example:5002";

    /**
     * Default server URL; the bravatix.server system property takes precedence over it in connect.
     */
    private static final String HOST = PROD_HOST;

    private static final int NORMAL_CLOSURE_STATUS = 1000;

    /**
     * OkHttp ping interval; a missed pong fails the socket, and getFailureReason maps that case to
     * no internet.
     */
    private static final int PING_PERIOD = 3000; // ms
    private static final int SYNC_TIME_PERIOD = 15000; //ms

    private WebSocket activeSocket;

    private SocketServiceListener listener;

    private String code;

    /**
     * Server clock minus client clock, in ms; stays null until the first TIME_SYNC reply that
     * arrives within 2 s.
     */
    private Long clientServerDelta = null;

    private Timer syncTimer;
    private Timer reconnectTimer;

    /**
     * nanoTime at the last TIME_SYNC send, used to measure the round trip.
     */
    private long timeSyncStartTime = 0;

    /**
     * Set on closing or failure; the next accepted message clears it and calls
     * listener.onReconnect.
     */
    private boolean isDisconnected = false;

    private boolean isBlocked = false;

    /**
     * A null listener is rejected at once, because every socket callback calls it.
     */
    SocketService(SocketServiceListener listener) {
        this.listener = listener;

        if (this.listener == null) {
            throw new RuntimeException("Listener must not be null;");
        }
    }

    boolean isDisconnected() {
        return isDisconnected;
    }

    /**
     * Clears both flags and, if no sync timer exists, starts one whose first sync fires at once
     * and opens the socket.
     */
    public void init() {
        isBlocked = false;
        isDisconnected = false;

        if (syncTimer == null) {
            syncTimer= new Timer();
            syncTimer.schedule(new TimeSyncTask(),0, SYNC_TIME_PERIOD);
        }
    }

    public void blockRequests() {
        this.isBlocked = true;
    }

    public void unblockRequests() {
        this.isBlocked = false;
    }

    public void setCode(String code) {
        this.code = code;
    }

    Long getClientServerDelta() {
        return clientServerDelta;
    }

    /**
     * Replaces any code the message carried with the bound code. Send errors, including failures
     * to connect, are printed rather than thrown.
     */
    void send(WSRequestMessage message) {
        if (isBlocked) {
            return;
        }

        try {
            message.code = code;
            Log.v("HAT", "=== SEND REQUEST: " + message.toJson());
            connect().send(message.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendTimeSync() {
        Log.v("HAT", "SEND TIME SYNC");
        timeSyncStartTime = System.nanoTime();

        WSRequestMessage message = new WSRequestMessage(MessageType.TIME_SYNC);
        send(message);
    }

    /**
     * Synchronized with onClosing, which clears the socket. Each new connection builds its own
     * client with 3 s pings and a 4 s connect timeout.
     */
    private synchronized WebSocket connect() {
        if (activeSocket != null) {
            return activeSocket;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .pingInterval(PING_PERIOD, TimeUnit.MILLISECONDS)
                .connectTimeout(4000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(System.getProperty("bravatix.server", HOST)).build();

        this.activeSocket = client.newWebSocket(request, this);


        client.dispatcher().executorService().shutdown();

        Log.v("HAT", "Connection: " + activeSocket);

        // Restarts time sync when a socket opens while no sync timer runs, for example after close
        // cancelled it.
        if (!isBlocked && syncTimer == null) {
            syncTimer= new Timer();
            syncTimer.schedule(new TimeSyncTask(),0, SYNC_TIME_PERIOD);
        }

        return activeSocket;
    }

    /**
     * Cancel drops the socket at once, without a closing handshake.
     */
    private void cancelConnection() {
        if (activeSocket == null) {
            return;
        }

        activeSocket.cancel();
        activeSocket = null;
    }

    /**
     * Closes with normal status, stops both timers and forgets the code, so later sends carry no
     * code until setCode runs again.
     */
    void close() {
        if (activeSocket != null) {
            activeSocket.close(NORMAL_CLOSURE_STATUS, "");
            activeSocket = null;
        }

        if (syncTimer != null) {
            syncTimer.cancel();
            syncTimer = null;
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }

        code = null;
    }

    /**
     * Acts only while no socket exists; the time-sync send reopens one through connect. The
     * reconnect timer keeps firing every 5 s until close cancels it.
     */
    private void reconnect() {
        if (activeSocket == null) {
            sendTimeSync();
        }
    }

    /**
     * Text from any socket other than the current one, such as a replaced or cancelled socket, is
     * dropped and that socket is cancelled.
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (!webSocket.equals(activeSocket)) {
            webSocket.cancel();
            return;
        }

        Log.v("HAT", "MESSAGE RECEIVED: " + text);

        if (isDisconnected) {
            isDisconnected = false;
            listener.onReconnect();
        }

        WSResponse response = WSResponse.fromString(text);

        switch (response.type) {
            case MessageType.TIME_SYNC:
                calculateClientServerTimeDelta(response.time);
                break;
            case MessageType.ERROR:
                listener.onError(response.error);
                break;
            default:
                listener.onMessage(response);
        }

    }

    /**
     * Answers the server's close with a normal closure and marks the service disconnected.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        isDisconnected = true;
        // The closed socket is dropped, so the next send connects again.
        synchronized (this) {
            if (webSocket.equals(activeSocket)) {
                activeSocket = null;
            }
        }
    }

    /**
     * The stack trace text is mapped to a string resource and reported as a disconnect. The socket
     * is then cancelled and, unless sends are blocked, a reconnect timer starts after 3 s and
     * repeats every 5 s; an existing timer is kept.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        String msg = exceptionToString(t);

        if (!webSocket.equals(activeSocket)) {
            webSocket.cancel();
            return;
        }

        Log.e("HAT", "=========== On Failure: " + webSocket + " " + msg + "  ");

        int reasonRes = getFailureReason(msg);

        if (R.string.unknown_error == reasonRes) {
            Log.e("HAT", "Unhandled exception:");
            t.printStackTrace();
            listener.onDisconnect(R.string.unknown_error);
        } else {
            if (R.string.no_internet_connection == reasonRes) {
                Log.v("HAT", "=============== NO INTERNET");
            } else if (R.string.failed_to_connect_to_server == reasonRes) {
                Log.v("HAT", "=============== CANNOT CONNECT TO SERVER");
            } else {
                Log.v("HAT", "=============== CONNECTION CLOSED");
            }

            listener.onDisconnect(reasonRes);
        }

        isDisconnected = true;

        cancelConnection();

        if (!isBlocked && reconnectTimer == null) {
            reconnectTimer= new Timer();
            reconnectTimer.schedule(new ReconnectTask(),3000, 5000);
        }
    }

    /**
     * Replies with a round trip of 2 s or more are discarded. The server time is moved forward by
     * half the round trip: a server time of 10000, a 200 ms round trip and a local clock of 9800
     * give a delta of 10100 − 9800 = 300.
     */
    private void calculateClientServerTimeDelta(long serverTime) {
        // ns to ms
        long timeSyncResponseTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timeSyncStartTime);

        if (timeSyncResponseTime < 2000) {
            long now = System.currentTimeMillis();

            long serverTimeMs = serverTime + timeSyncResponseTime / 2;

            long delta = serverTimeMs - now;

            clientServerDelta = delta;
            timeSyncStartTime = 0;

            Log.v("HAT", "CLIENT-SERVER TIME DELTA: " + delta);
        }
    }

    /**
     * Returns the full printed stack trace, so causes and frame lines can be searched as text.
     */
    private String exceptionToString(Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Checked in order: no internet, then failed to connect, then closed, otherwise unknown. Each
     * search string leaves out its first letter, so both Unable and unable, Failed and failed, or
     * java and Java match. Closed needs an EOFException raised at one particular okio frame.
     */
    private int getFailureReason(String exceptionOutStr) {
        boolean noInternet = exceptionOutStr.contains("Network is unreachable") ||
                exceptionOutStr.contains("nable to resolve host") ||
                exceptionOutStr.contains("sent ping but didn't receive pong within");
        boolean failedToConnect = exceptionOutStr.contains("ailed to connect to");
        boolean closed = exceptionOutStr.contains("ava.io.EOFException") &&
                exceptionOutStr.contains("at okio.RealBufferedSource.require(RealBufferedSource.java:61)");

        if (noInternet) {
            return R.string.no_internet_connection;
        }

        if (failedToConnect) {
            return R.string.failed_to_connect_to_server;
        }

        if (closed) {
            return R.string.connection_was_closed;
        }

        return R.string.unknown_error;
    }

    /**
     * Runs on the Timer's own thread, so these sends happen away from the caller's thread.
     */
    class TimeSyncTask extends TimerTask {
        public void run() {
            sendTimeSync();
        }
    }

    class ReconnectTask extends TimerTask {
        public void run() {
            reconnect();
        }
    }
}

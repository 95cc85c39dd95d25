// Stand-in for the online game server, used for local runs and tests; games live in memory by code.
package com.bravatix.bravatix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves WebSocket games over loopback through MockWebServer, which is started by start and
 * upgrades every request. Each incoming text message is parsed as JSON and handled by its type
 * field. Games are kept in memory as state strings under random unused six-digit codes. Each
 * socket is mapped to the code it last created, joined or set, and joins, state changes and
 * deletions are forwarded to the other sockets on that code. Access to both maps goes through
 * synchronized methods, so messages from different connections are handled one at a time.
 */
public class StubGameServer extends Dispatcher {
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> states = new HashMap<>();
    private final Map<WebSocket, String> joined = new HashMap<>();

    public static void main(String[] args) throws Exception {
        StubGameServer stub = new StubGameServer();
        System.out.println("Stand-in game server on " + stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    /** Starts on the loopback port (0 picks a free one) and returns its ws:// address. */
    public String start(int port) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return "ws://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The state last stored under the code, or null. */
    public synchronized String state(String code) {
        return states.get(code);
    }

    /** Closes every joined connection normally, as a server going down for a restart does. */
    public synchronized void closeAll() {
        for (WebSocket socket : joined.keySet()) socket.close(1000, null);
        joined.clear();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                handle(socket, gson.fromJson(text, JsonObject.class));
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
                leave(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                leave(socket);
            }
        });
    }

    private synchronized void leave(WebSocket socket) {
        joined.remove(socket);
    }

    private synchronized void handle(WebSocket socket, JsonObject message) {
        String type = text(message, "type");
        String code = text(message, "code");
        String state = text(message, "state");
        switch (type == null ? "" : type) {
            case "TIME_SYNC":
                JsonObject time = new JsonObject();
                time.addProperty("type", "TIME_SYNC");
                time.addProperty("time", System.currentTimeMillis());
                socket.send(time.toString());
                break;
            case "GET_CODE":
                String newCode;
                do {
                    newCode = String.format("%06d", random.nextInt(1000000));
                } while (states.containsKey(newCode));
                states.put(newCode, state);
                joined.put(socket, newCode);
                socket.send(answer("CODE", newCode, null));
                break;
            case "JOIN":
                if (!states.containsKey(code)) {
                    JsonObject error = new JsonObject();
                    error.addProperty("code", "NO_GAME_WITH_CODE");
                    error.addProperty("details", "No game with code " + code);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("type", "ERROR");
                    reply.add("error", error);
                    socket.send(reply.toString());
                    break;
                }
                joined.put(socket, code);
                socket.send(answer("JOINED_GAME", code, states.get(code)));
                sendOthers(socket, code, answer("ON_OTHER_JOINED", code, states.get(code)));
                break;
            case "SET_GAME_STATE":
                if (!states.containsKey(code)) break;
                states.put(code, state);
                joined.put(socket, code);
                sendOthers(socket, code, answer("GAME_STATE", code, state));
                break;
            case "DELETE_GAME":
                states.remove(code);
                sendOthers(socket, code, answer("GAME_DELETED", code, null));
                joined.values().removeIf(v -> v.equals(code));
                break;
        }
    }

    private void sendOthers(WebSocket socket, String code, String text) {
        for (Map.Entry<WebSocket, String> entry : joined.entrySet()) {
            if (entry.getKey() != socket && entry.getValue().equals(code)) entry.getKey().send(text);
        }
    }

    private String answer(String type, String code, String state) {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.addProperty("code", code);
        answer.addProperty("state", state);
        return answer.toString();
    }

    private static String text(JsonObject message, String name) {
        return message.has(name) && !message.get(name).isJsonNull() ? message.get(name).getAsString() : null;
    }
}

/*
 * Keeps one shared game session in step with a server. Static entry points forward to a lazily
 * built singleton, which turns game actions into WSRequestMessage sends on its SocketService and
 * takes server replies through the SocketServiceListener callbacks. The instance holds the bound
 * game code and the last known GameDto, and both the outgoing and incoming paths update them.
 * Incoming states are merged by comparing update times, saved locally and handed to the registered
 * RemoteGameListener. init must run before a join so the Activity is stored as the context for
 * local storage; cleanup clears everything and blocks sends until init runs again.
 */
package com.bravatix.bravatix.service.remote;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.service.LocalGameService;

public class RemoteGameService extends SocketServiceListener {

    /**
     * Set from the Activity passed to init and used by LocalGameService to read, save and delete
     * games; cleanup sets it back to null.
     */
    private Context context;

    private SocketService socketService;

    private RemoteGameListener listener;

    /**
     * Code of the game this device is bound to; while it is set, incoming states whose external id
     * differs are ignored.
     */
    private String gameCode;

    /**
     * Last known game state; its updated time decides whether an incoming state replaces it or is
     * merged only partly.
     */
    private GameDto gameDto;

    /**
     * Becomes true on the first server message handled after construction or cleanup, and cleanup
     * resets it.
     */
    private boolean isActive = false;

    /**
     * Built on first use and kept for the life of the process; cleanup clears its state but keeps
     * the instance.
     */
    private static RemoteGameService INSTANCE;

    private static RemoteGameService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RemoteGameService();
        }

        return INSTANCE;
    }

    /**
     * Stores the Activity as context and asks for INTERNET permission if needed, then lets
     * SocketService accept sends again and start its periodic time sync.
     */
    public static void init(Activity activity) {
        getInstance().requestInternetPermissions(activity);
        getInstance().socketService.init();
    }

    public static void joinGame(String gameCode) {
        getInstance().join(gameCode);
    }

    public static void requestCode(GameDto gameDto) {
        getInstance().requestGameCode(gameDto);
    }

    public static void cleanup() {
        getInstance().cleanupInternal();
    }

    /**
     * Sends first, which for a remote, non-deleted game stamps the update time and binds the code,
     * then saves that same object locally so the stored copy carries the fresh stamp.
     */
    public static void sendStateToServer(GameDto gameDto) {
        getInstance().sendGameState(gameDto);
        getInstance().saveLocalGame(gameDto);
    }

    /**
     * Removes the local copy before asking the server to delete; the server's GAME_DELETED reply
     * is handled in onMessage.
     */
    public static void deleteGame(String code) {
        getInstance().deleteLocalGame(code);
        getInstance().deleteGameFromServer(code);
    }

    public static void setListener(RemoteGameListener listener) {
        getInstance().setRemoteListener(listener);
    }

    public static boolean isActive() {
        return getInstance().isActive;
    }

    /**
     * The SocketService reports back to this instance, which is why the class extends
     * SocketServiceListener.
     */
    private RemoteGameService() {
        this.socketService = new SocketService(this);
    }

    private void setRemoteListener(RemoteGameListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the Activity as context even when the permission is already granted.
     */
    private void requestInternetPermissions(Activity activity) {
        this.context = activity;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.INTERNET}, 5);
        }
    }

    /**
     * Stamps the game with the server-corrected time before sending; the server answers with CODE,
     * which onMessage stores as the bound code.
     */
    private void requestGameCode(GameDto gameDto) {
        gameDto.updated(socketService.getClientServerDelta());
        WSRequestMessage message = new WSRequestMessage(MessageType.GET_CODE, gameDto);
        socketService.send(message);
    }

    /**
     * A null code is ignored. The code is remembered and given to SocketService so every request
     * carries it. With no game held, a locally saved game with this code is loaded, and a held
     * game without an external id adopts the code. JOIN carries the full state only when the held
     * game's id equals the code, otherwise just the code; for example, holding game ABC and
     * joining XYZ sends only XYZ.
     */
    private void join(String gameCode) {
        if (gameCode == null) {
            return;
        }

        this.gameCode = gameCode;
        socketService.setCode(gameCode);

        if (this.gameDto == null) {
            this.gameDto = getLocalGameState(gameCode);
            Log.v("HAT", "LOCAL GAME STATE " + gameDto);
        }

        if (this.gameDto != null && this.gameDto.getExternalId() == null) {
            this.gameDto.setExternalId(gameCode);
        }

        WSRequestMessage message = this.gameDto != null && this.gameDto.getExternalId().equals(this.gameCode) ?
                new WSRequestMessage(MessageType.JOIN, this.gameDto) :
                new WSRequestMessage(MessageType.JOIN, this.gameCode);

        socketService.send(message);
    }

    private void saveLocalGame(GameDto gameDto) {
        new ProcessSaveTask().doInBackground(gameDto);
    }

    private void deleteLocalGame(String code) {
        new ProcessDeleteTask().doInBackground(code);
    }

    private GameDto getLocalGameState(String code) {
        return LocalGameService.getGameLocal(context, code);
    }

    /**
     * Only remote games that are not deleted are sent. A bound code overrides the game's external
     * id; otherwise the game's own id becomes the bound code. With neither available, nothing is
     * sent.
     */
    private void sendGameState(GameDto gameDto) {
        if (!gameDto.getSettings().isRemoteGame() || gameDto.isDeleted()) {
            return;
        }

        gameDto.updated(socketService.getClientServerDelta());

        this.gameDto = gameDto;

        if (this.gameCode != null) {
            gameDto.setExternalId(this.gameCode);
        } else {
            this.gameCode = gameDto.getExternalId();
        }

        if (gameDto.getExternalId() == null) {
            Log.e("HAT", "No code, will not send message!");
            return;
        }

        socketService.setCode(gameDto.getExternalId());

        WSRequestMessage message = new WSRequestMessage(MessageType.SET_GAME_STATE, gameDto);

        socketService.send(message);
    }

    private void deleteGameFromServer(String code) {
        WSRequestMessage message = new WSRequestMessage(MessageType.DELETE_GAME, code);

        socketService.send(message);
    }

    /**
     * Closing also stops both timers and clears the socket's code; blocking then turns later sends
     * into no-ops until init unblocks them.
     */
    private void cleanupInternal() {
        socketService.close();
        socketService.blockRequests();
        gameCode = null;
        isActive = false;
        listener = null;
        gameDto = null;
        context = null;
    }

    /**
     * True when no player's device is this device; an empty player list therefore counts as alien.
     */
    private boolean isAlien(GameDto game) {
        boolean isThisDeviceInGame = false;
        for (PlayerDto p : game.getPlayers()) {
            if (p.getDeviceDto().isThisDevice()) {
                isThisDeviceInGame = true;
                break;
            }
        }

        return !isThisDeviceInGame;
    }

    /**
     * Drops a reply for a code other than the bound one. A finished game ends the session and
     * reports an error; any other state goes through receiveState.
     */
    private void onJoinedGame(GameDto game) {
        if (game == null) {
            return;
        }

        if (this.gameCode != null && !game.getExternalId().equals(this.gameCode)) {
            return;
        }

        if (game.getState().equals("finished")) {
            temporaryClose();
            listener.onError(R.string.game_already_finished);
        } else {
            receiveState(game);
        }
    }

    /**
     * Unlike cleanup, keeps the listener and context and leaves sends unblocked, so a later join
     * or send opens a new socket.
     */
    private void temporaryClose() {
        gameDto = null;
        gameCode = null;
        socketService.close();
    }

    /**
     * Null states are ignored; otherwise the state is checked for membership and code, merged with
     * the held game, and then saved and reported when it was taken.
     */
    private void receiveState(GameDto game) {
        if (game == null) {
            return;
        }

        // An active game without this device cannot be entered; this check runs before the code
        // filter, so it also ends the session for a state sent under another code.
        if (game.getState().equals("active") && isAlien(game)) {
            temporaryClose();
            listener.onError(R.string.game_already_started_without_you);
            return;
        }

        if (gameCode != null && !gameCode.equals(game.getExternalId())) {
            return;
        }

        boolean notify = true;

        // Merges by update time. With no game held, the incoming state is taken. If the held game
        // is newer (held 200, incoming 150), only device words are merged, nothing is saved or
        // reported, and when the held game is this device's own the newer state is pushed back,
        // which also saves it. An equal or newer incoming state replaces the held one.
        if (gameDto == null) {
            gameDto = game;
            gameDto.updateState(game);
        } else if (gameDto.getUpdated() > game.getUpdated()) {
            notify = false;
            gameDto.updateDeviceWords(game);
            if (gameDto.isThisDevice()) {
                Log.v("HAT", "RECEIVED OUTDATED STATE! ====== " + gameDto.getUpdated() + " " + game.getUpdated());
                sendStateToServer(gameDto);
            }
        } else {
            gameDto.updateState(game);
        }

        if (notify) {
            saveLocalGame(gameDto);
        }

        if (listener != null && notify) {
            listener.onReceivedGameState(gameDto);
        }
    }

    /**
     * Any message marks the service active. The state JSON is parsed once here, so game stays null
     * for replies without a state.
     */
    @Override
    void onMessage(WSResponse response) {
        this.isActive = true;

        GameDto game = null;

        if (response.state != null) {
            game = GameDto.fromJson(response.state);
        }

        switch (response.type) {
            // Binds the new code so later requests carry it and later states are filtered by it.
            case MessageType.CODE:
                gameCode = response.code;
                socketService.setCode(response.code);

                if (listener != null) {
                    listener.onReceivedGameCode(response.code);
                }
                break;
            case MessageType.JOINED_GAME:
                onJoinedGame(game);
                break;
            case MessageType.GAME_STATE:
                receiveState(game);
                break;
            // The state is merged before the listener hears that another player joined, so the
            // screen can read the updated game.
            case MessageType.ON_OTHER_JOINED:
                receiveState(game);

                if (listener != null) {
                    listener.onOtherJoined();
                }
                break;
            // Ignored when no game is held. The held game is flagged deleted only when the reply's
            // code matches, yet the listener receives it either way; then the session's code and
            // game are cleared and the local copy for the reply's code is removed.
            case MessageType.GAME_DELETED:
                if (gameDto == null) {
                    return;
                }

                if (response.code != null && response.code.equals(gameDto.getExternalId())) {
                    gameDto.setDeleted(true);
                }

                if (listener != null) {
                    listener.onReceivedGameState(gameDto);
                }

                gameCode = null;
                gameDto = null;

                deleteLocalGame(response.code);
                break;
            default:
                Log.v("HAT", "Unknown message type");
        }
    }

    /**
     * Nothing happens without a listener. Only NO_GAME_WITH_CODE ends the session; every other
     * server error code is reported as unknown.
     */
    @Override
    void onError(WSResponse.Error error) {
        if (listener == null) {
            return;
        }

        if ("NO_GAME_WITH_CODE".equals(error.code)) {
            temporaryClose();
            listener.onError(R.string.no_game_with_code);
        } else {
            listener.onError(R.string.unknown_error);
        }
    }

    /**
     * The reason is a string resource id chosen by SocketService from the failure text.
     */
    @Override
    void onDisconnect(int reason) {
        Log.v("HAT", "ON Disconnect! " + reason);

        if (listener != null) {
            listener.onDisconnect(reason);
        }
    }

    @Override
    void onReconnect() {
        Log.v("HAT", "On Reconnect ------------------------------------- ");

        if (listener != null) {
            listener.onReconnect();
        }
    }

    /**
     * Writes only games[0], so callers pass exactly one game.
     */
    class ProcessSaveTask extends AsyncTask<GameDto, Integer, Void> {

        @Override
        protected Void doInBackground(GameDto... games) {
            LocalGameService.saveGameLocal(context, games[0]);
            return null;
        }
    }

    /**
     * Deletes only codes[0], the local game saved under that code.
     */
    class ProcessDeleteTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... codes) {
            LocalGameService.deleteGameLocal(context, codes[0]);
            return null;
        }
    }
}

/*
 * Drives the app's online screens under Robolectric against a local StubGameServer, while a plain
 * OkHttp WebSocket acts as the second device. setUp points the app at the stub through the
 * "bravatix.server" system property and opens the peer socket, whose listener parses each incoming
 * text message into inbox. Helpers let the peer host a game (GET_CODE, then SET_GAME_STATE), push
 * edited states, and read the newest message of a given type. waitFor polls by idling the main
 * looper until a condition holds. Tests check what the app sent through the stub's stored state or
 * through the last GAME_STATE the peer received, and tearDown closes the service, socket, client
 * threads and stub.
 */
package com.bravatix.bravatix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.ObjectsMap;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.models.v2.WordDto;
import com.bravatix.bravatix.service.DeviceUidService;
import com.bravatix.bravatix.service.remote.RemoteGameService;
import com.bravatix.bravatix.stub.StubGameServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online jobs between two devices through the stand-in server: this app is one device, and a
 * plain WebSocket client sending what the app sends is the other ("Phone").
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    /**
     * The one identity the socket client uses, both in the device and deviceName fields of every
     * message and in player slots handed to the other device.
     */
    private static final DeviceDto PEER = new DeviceDto("peer-device", "Phone");
    /**
     * Synchronized because OkHttp calls onMessage on its own thread while the test thread reads.
     * received() still locks it by hand, since iterating a synchronizedList needs that. Only
     * host() clears it.
     */
    private final List<JsonObject> inbox = Collections.synchronizedList(new ArrayList<JsonObject>());
    private Application app;
    private StubGameServer stub;
    private OkHttpClient client;
    private WebSocket peer;
    /**
     * Set by the latest host() call; joined(), the SET_GAME_STATE edits and the code checks all
     * read it, so host() must run first in each test that uses them.
     */
    private String code;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // as MainActivity does at start
        DeviceUidService.getUniqueID(app);
        DeviceUidService.getDeviceName(app);
        DeviceDto.thisDeviceId(app);
        stub = new StubGameServer();
        // The same URL goes to the app through the system property and to the peer socket, so both
        // talk to this one stub.
        String url = stub.start(0);
        System.setProperty("bravatix.server", url);
        client = new OkHttpClient();
        // The listener records text messages only; closes and failures are not handled, so a
        // dropped peer shows up as a waitFor timeout.
        peer = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                inbox.add(new Gson().fromJson(text, JsonObject.class));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Resets the app's static remote connection so the next test does not inherit it, closes
        // the peer with the normal WebSocket close code, and stops OkHttp's dispatcher threads
        // before the stub goes down.
        RemoteGameService.cleanup();
        peer.close(1000, null);
        client.dispatcher().executorService().shutdown();
        stub.stop();
    }

    @Test
    public void host() {
        // A code screen that is destroyed must take its game off the stub. The second screen, once
        // the peer joins with its code, must move on to the words screen carrying that code.
        ActivityController<ShareRemoteCodeActivity> screen = Robolectric.buildActivity(ShareRemoteCodeActivity.class, intent(newGame())).setup();
        String first = shownCode(screen.get());
        assertNotNull(stub.state(first));
        screen.pause().stop().destroy();
        // Removal travels over the socket, so the check polls instead of asserting at once.
        waitFor(() -> stub.state(first) == null);

        screen = Robolectric.buildActivity(ShareRemoteCodeActivity.class, intent(newGame())).setup();
        String second = shownCode(screen.get());
        // JOIN carries no state, so send() skips the clock wait and adds no state field.
        send("JOIN", second, null);
        waitFor(() -> received("JOINED_GAME") != null);
        Intent next = started(screen.get());
        assertEquals(AddRemoteWordsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, ((GameDto) next.getSerializableExtra("game")).getExternalId());
    }

    @Test
    public void join() {
        JoinRemoteGameActivity screen = Robolectric.buildActivity(JoinRemoteGameActivity.class).setup().get();
        TextView codeView = screen.findViewById(R.id.editTextCode);
        TextView error = screen.findViewById(R.id.textViewError);
        // Only the text is set, with no click, so the lookup has to start from the typed code
        // itself.
        codeView.setText("123456");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_game_with_code), error.getText().toString());

        // The peer hosts a real game, so this code resolves and the app leaves for the words
        // screen.
        codeView.setText(host(newGame()));
        Intent next = started(screen);
        assertEquals(AddRemoteWordsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, ((GameDto) next.getSerializableExtra("game")).getExternalId());
        // Joining must reach the peer twice: as an ON_OTHER_JOINED notice and as a state whose
        // status is "joining".
        waitFor(() -> received("ON_OTHER_JOINED") != null && peerState() != null && "joining".equals(peerState().getState()));
    }

    @Test
    public void words() {
        host(newGame());
        // Opens the words screen the way the join screen hands it over, with the "joining" copy of
        // the stub's game.
        AddRemoteWordsActivity screen = Robolectric.buildActivity(AddRemoteWordsActivity.class, intent(joined())).setup().get();
        waitFor(RemoteGameService::isActive);
        TextView word = screen.findViewById(R.id.editTextWords);
        word.setText("apple");
        screen.findViewById(R.id.buttonAddWord).performClick();
        // The app's word is seen only once the peer's latest GAME_STATE lists it among all device
        // words.
        waitFor(() -> peerState() != null && peerState().getAllDeviceWords().contains("apple"));

        GameDto game = peerState();
        // The peer adds two words under its own device, so the app's count of words from players
        // should reach 3: apple, pear and plum.
        game.addDeviceWord(PEER, "pear");
        game.addDeviceWord(PEER, "plum");
        send("SET_GAME_STATE", code, game);
        TextView fromPlayers = screen.findViewById(R.id.textViewWordsFromPlayersCount);
        waitFor(() -> fromPlayers.getText().toString().equals("3"));
        word.setText("kiwi");
        screen.findViewById(R.id.buttonAddWord).performClick();
        // Adding kiwi gives this device 2 words of its own (apple and kiwi), and the peer's state
        // then holds 4 in total, 2 of them PEER's.
        assertEquals(screen.getString(R.string.custom_words_online_your_words, 2),
                ((TextView) screen.findViewById(R.id.textViewYourWords)).getText().toString());
        waitFor(() -> peerState().getAllDeviceWords().size() == 4);
        assertEquals(2, peerState().getThisDeviceWords(PEER).size());
    }

    @Test
    public void players() {
        host(newGame());
        ChooseRemotePlayersActivity screen = choose();
        LinearLayout rows = screen.findViewById(R.id.playersLayout);
        // Rows 0 and 2 (Ann and Cid) are claimed for this device. The device is then renamed
        // through the keyboard's done action, which the peer must see on Cid's slot while Bob's
        // slot stays empty.
        rows.getChildAt(0).findViewById(R.id.checkBox).performClick();
        rows.getChildAt(2).findViewById(R.id.checkBox).performClick();
        TextView name = screen.findViewById(R.id.editTextDeviceName);
        name.setText("Tablet");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> peerState() != null && "Tablet".equals(peerState().getPlayers().get(2).getDeviceDto().getName()));
        assertTrue(peerState().getPlayers().get(1).getDeviceDto().isEmpty());

        // Bob and Dan are not claimed yet, so the game can't start
        screen.findViewById(R.id.continueTextView).performClick();
        // Continuing with unclaimed players opens a dialog and starts no screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        GameDto game = peerState();
        // The peer claims Bob and Dan (slots 1 and 3). Once Bob's row shows "Phone", every player
        // has a device, and continuing opens GameActivity with sendStateToServer set.
        game.getPlayers().get(1).setDeviceDto(PEER);
        game.getPlayers().get(3).setDeviceDto(PEER);
        send("SET_GAME_STATE", code, game);
        TextView bobDevice = rows.getChildAt(1).findViewById(R.id.textViewPhoneName);
        waitFor(() -> bobDevice.getText().toString().equals("Phone"));
        screen.findViewById(R.id.continueTextView).performClick();
        Intent next = started(screen);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sendStateToServer", false));
    }

    @Test
    public void aChangeAfterTheServerClosedTheConnectionGoesOutOnANewOne() {
        host(newGame());
        ChooseRemotePlayersActivity screen = choose();
        // The server drops every connection, including the app's. The row click that follows must
        // still reach the stub, where player 0 then belongs to this device.
        stub.closeAll();
        LockSupport.parkNanos(500_000_000L); // the app takes the close
        ((LinearLayout) screen.findViewById(R.id.playersLayout)).getChildAt(0).findViewById(R.id.checkBox).performClick();
        waitFor(() -> GameDto.fromJson(stub.state(code)).getPlayers().get(0).getDeviceDto().isThisDevice());
    }

    @Test
    public void anActiveGameJoinedGoesToTheGameKeepingTheConnection() {
        // All four players are already claimed and the game is active, so joining skips the words
        // screen. The players screen at once starts GameActivity, and pausing it must leave the
        // remote service running.
        GameDto game = newGame(DeviceDto.thisDevice(app), PEER, PEER, PEER);
        game.setState("active");
        host(game);
        JoinRemoteGameActivity join = Robolectric.buildActivity(JoinRemoteGameActivity.class).setup().get();
        ((TextView) join.findViewById(R.id.editTextCode)).setText(code);
        Intent next = started(join);
        assertEquals(ChooseRemotePlayersActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ChooseRemotePlayersActivity> choose = Robolectric.buildActivity(ChooseRemotePlayersActivity.class, next).setup();
        assertEquals(GameActivity.class.getName(), started(choose.get()).getComponent().getClassName());
        choose.pause();
        assertTrue(RemoteGameService.isActive());
    }

    @Test
    public void aGameLeftTwiceIsSavedAsOneRow() {
        // Runs AsyncTasks inline so every save has finished before the count. Leaving the game,
        // coming back, and leaving again must store one Game row, not two.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<GameActivity> game = startGame(DeviceDto.thisDevice(app), PEER, PEER, PEER);
        game.pause().stop();
        game.restart().resume().pause().stop().destroy();
        assertEquals(1, Game.all(Game.class).size());
    }

    @Test
    public void play() {
        // Cid explains first: here on this device, which takes the input while the other follows
        DeviceDto me = DeviceDto.thisDevice(app);
        // Cid is slot 2, so this device is the explainer. Its other-device panel stays hidden, and
        // its first tap on the word has to publish the current turn word, which must match the
        // word shown here.
        ActivityController<GameActivity> game = startGame(PEER, PEER, me, PEER);
        waitFor(() -> peerState() != null && "BEFORE_EXPLAINING".equals(peerState().getGameState().getState()));
        assertEquals(View.GONE, game.get().findViewById(R.id.otherDeviceLayout).getVisibility());
        game.get().findViewById(R.id.layoutWord).performClick();
        waitFor(() -> peerState().getGameState().getCurrentTurnWord() != null);
        assertEquals(((TextView) game.get().findViewById(R.id.textViewWord)).getText().toString(),
                peerState().getGameState().getCurrentTurnWord().getWord().getWord());
        game.pause().stop().destroy();

        // now Cid is on the other device: this one shows whose turn it is and follows its state
        ActivityController<GameActivity> other = startGame(me, PEER, PEER, PEER);
        // The same hint view is then checked against two texts: before explaining, and during the
        // turn once the peer says the timer has started.
        TextView hint = other.get().findViewById(R.id.textViewOtherDeviceHint);
        waitFor(() -> hint.getText().toString().equals(other.get().getString(R.string.game_other_device_turn_before_explaining, "Cid", "Phone")));
        assertEquals(View.VISIBLE, other.get().findViewById(R.id.clickableLayout).getVisibility());
        // Waits until the peer's latest state belongs to this second game, so the edit below is
        // built on it and not on the first game's state.
        waitFor(() -> peerState() != null && code.equals(peerState().getExternalId()));
        GameDto state = peerState();
        // The peer starts the turn on its side; the hint here must switch to the during-turn text.
        state.getGameState().setState("EXPLAINING");
        state.getGameState().setTimerStarted(true);
        send("SET_GAME_STATE", code, state);
        waitFor(() -> hint.getText().toString().equals(other.get().getString(R.string.game_other_device_turn, "Cid", "Phone")));
        other.pause().stop().destroy();
    }

    /**
     * Needs every player to have a device, as all callers pass four; otherwise continuing opens
     * the unclaimed-players dialog and started() times out.
     */
    private ActivityController<GameActivity> startGame(DeviceDto... devices) {
        host(newGame(devices));
        ChooseRemotePlayersActivity choose = choose();
        choose.findViewById(R.id.continueTextView).performClick();
        return Robolectric.buildActivity(GameActivity.class, started(choose)).setup();
    }

    private ChooseRemotePlayersActivity choose() {
        // Waits for the remote service so that later clicks and the server-side close act on a
        // live connection.
        ChooseRemotePlayersActivity screen = Robolectric.buildActivity(ChooseRemotePlayersActivity.class, intent(joined())).setup().get();
        waitFor(RemoteGameService::isActive);
        return screen;
    }

    /** Ann and Bob, Cid and Dan, on the given devices (none: free), as the host sets up a game. */
    private GameDto newGame(DeviceDto... devices) {
        // Players are made in order Ann, Bob, Cid, Dan, and devices[i] goes to the i-th of them.
        // For example, newGame(me) puts Ann on this device and leaves the other three free.
        GameDto game = new GameDto((GameDto) null);
        game.getSettings().setRemoteMode(true);
        String[] names = {"Ann", "Bob", "Cid", "Dan"};
        for (int t = 0; t < 2; t++) {
            // Teams are numbered 1 and 2; team t takes names t*2 and t*2+1, so team 2 gets Cid and
            // Dan.
            TeamDto team = new TeamDto(t + 1);
            for (int i = t * 2; i < t * 2 + 2; i++) {
                PlayerDto player = new PlayerDto(team, names[i], app);
                player.setDeviceDto(i < devices.length ? devices[i] : DeviceDto.empty());
                team.addPlayer(player);
            }
            game.addTeam(team);
        }
        for (String word : new String[]{"cat", "dog", "sun", "owl"}) {
            game.addWord(new WordDto(word));
        }
        return game;
    }

    /** The other device hosts the game as the app does: asks a code, then sends its state. */
    private String host(GameDto game) {
        // Clearing first means received("CODE") and peerState() cannot pick up messages from a
        // game hosted earlier in the same test.
        inbox.clear();
        send("GET_CODE", null, game);
        waitFor(() -> received("CODE") != null);
        code = received("CODE").get("code").getAsString();
        // The code is written into the state before it is pushed, and the wait confirms the stub
        // stored that very id.
        game.setExternalId(code);
        send("SET_GAME_STATE", code, game);
        waitFor(() -> stub.state(code) != null && code.equals(GameDto.fromJson(stub.state(code)).getExternalId()));
        // that device's objects are not this one's
        ObjectsMap.clear();
        return code;
    }

    /** The game as the join screen passes it on. */
    private GameDto joined() {
        // Read fresh from the stub, so it includes every state the peer has pushed so far.
        GameDto game = GameDto.fromJson(stub.state(code));
        game.setState("joining");
        return game;
    }

    private Intent intent(GameDto game) {
        return new Intent().putExtra("game", game);
    }

    private String shownCode(Activity screen) {
        TextView codeView = screen.findViewById(R.id.textViewCode);
        // Waits for exactly six digits, the form the join test also types.
        waitFor(() -> codeView.getText().toString().matches("\\d{6}"));
        return codeView.getText().toString();
    }

    private Intent started(Activity screen) {
        // A one-slot array lets the lambda store the intent it found. getNextStartedActivity
        // removes what it returns, so each call to started() yields the next start, not the same
        // one again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * A null code is still added, as a JSON null, so every message carries a code field.
     */
    private void send(String type, String code, GameDto game) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("device", PEER.getId());
        message.addProperty("deviceName", PEER.getName());
        message.addProperty("code", code);
        if (game != null) {
            // an edit comes after the state it was made on, though that device's synced clock may run a little ahead
            long seen = game.getUpdated();
            // Blocks until wall-clock milliseconds pass the state's updated time; if that time is
            // far ahead, waitFor fails the test.
            waitFor(() -> System.currentTimeMillis() > seen);
            game.updated(0L);
            message.addProperty("state", game.toJson());
        }
        peer.send(message.toString());
    }

    private JsonObject received(String type) {
        synchronized (inbox) {
            // Scans from newest to oldest, so the latest message of a type wins; returns null when
            // none of that type has arrived.
            for (int i = inbox.size() - 1; i >= 0; i--) {
                if (type.equals(inbox.get(i).get("type").getAsString())) return inbox.get(i);
            }
        }
        return null;
    }

    /** The last state the other device received. */
    private GameDto peerState() {
        JsonObject message = received("GAME_STATE");
        // Null until a GAME_STATE arrives, which is why callers test for null before reading it.
        return message == null ? null : GameDto.fromJson(message.get("state").getAsString());
    }

    /**
     * Up to 500 tries, 20 ms apart (about 10 s of parking), each one idling the main looper first
     * so posted UI work runs before the condition is read.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            LockSupport.parkNanos(20_000_000L);
        }
        fail("timed out");
    }
}

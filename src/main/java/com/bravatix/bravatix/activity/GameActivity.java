/*
 * Runs one game: it reads a GameDto from the launching intent, wraps it in a GameService and shows
 * two pager tabs whose pages come from GamePageAdapter. GameService reports changes through a
 * GameListener, and this activity saves the game in the background when a turn or the game ends.
 * For remote games the activity listens to RemoteGameService and applies each received state on
 * the UI thread. Two timers started in onResume resend this device's state and watch for silence
 * from the other phone. onStop pauses the game, saves it unless a save already happened, cancels
 * the timers and cleans up the remote connection.
 */
package com.bravatix.bravatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.LocaleManager;
import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.helpers.GamePageAdapter;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.helpers.HatTypeface;
import com.bravatix.bravatix.helpers.Sounds;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameSaveService;
import com.bravatix.bravatix.models.v2.GameStateDto;
import com.bravatix.bravatix.models.v2.GameTurnDto;
import com.bravatix.bravatix.service.game.GameListener;
import com.bravatix.bravatix.service.game.GameService;
import com.bravatix.bravatix.service.remote.RemoteGameListener;
import com.bravatix.bravatix.service.remote.RemoteGameService;
import com.bravatix.bravatix.view.GameTitleCommandViewContainer;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class GameActivity extends AppCompatActivity implements RemoteGameListener {
    private GameService gameService;
    /**
     * Runs CheckTimer every CHECK_PERIOD ms. It is created in onResume only while null and set
     * back to null by stopTimers, so at most one runs at a time.
     */
    private Timer checkTimer;
    /**
     * Runs SendStateTimer every SEND_STATE_CHECK_PERIOD ms, with the same create-when-null and
     * stopTimers rule as checkTimer.
     */
    private Timer sendStateTimer;
    private GamePageAdapter adapter;


    private TabLayout tabLayout;
    private GameTitleCommandViewContainer titleCommandView;
    private Context context;

    /**
     * Set once the game over path or the exit dialog's save has run, so onStop does not queue yet
     * another background save.
     */
    private boolean gameSaved = false;
    private static final long CHECK_PERIOD = 3000;
    private static final long SEND_STATE_CHECK_PERIOD = 1000;
    /**
     * System.nanoTime() of the last state received from the remote side, or null when there is
     * nothing to time. It is cleared on resume, stop, disconnect, reconnect and after this device
     * sends state, so CheckTimer only measures a gap that began with a real received state.
     */
    private volatile Long lastStateReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DBHelper.createDatabase(getBaseContext());

        Bundle extras = getIntent().getExtras();
        // With no extras, no game is built and the rest of setup is skipped. gameService then
        // stays null, which onResume checks for.
        if (extras == null) return;
        context = this;

        GameDto game = GameSerializerHelper.getSerializedGameDtoOrDie(extras);
        // Registering here lets remote states reach this activity even before onResume registers
        // it again.
        if (game.getSettings().isRemoteGame()) {
            RemoteGameService.setListener(this);
        }
        // Defaults to false when the launching intent does not carry the flag, and is handed to
        // GameService.
        boolean canSendToServer = extras.getBoolean("sendStateToServer", false);
        gameService = new GameService(game, this, canSendToServer);
        titleCommandView = new GameTitleCommandViewContainer(getBaseContext(), LayoutInflater.from(this));

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBarToolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(titleCommandView.getView(), new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        TabLayout.Tab gameCommandTab = tabLayout.newTab();
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(gameCommandTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new GamePageAdapter(getSupportFragmentManager(), gameService);
        adapter.setTab1Name(getResources().getString(R.string.tab_commands));
        adapter.setTab2Name(getResources().getString(R.string.tab_game));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Opens on page index 1, the game page, because the adapter names tab 2 as the game tab.
        viewPager.setCurrentItem(1, true);
        tabLayout.setupWithViewPager(viewPager);
        // Recolors the custom tab views installed by changeTabsStyle: brown when selected and the
        // divider color when not, matching their starting colors.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getCustomView() != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
                    tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.main_brown));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
                    tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.divider));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Posting defers the work until the TabLayout has been laid out. setupWithViewPager is
        // repeated so the tabs carry the adapter's titles before changeTabsStyle copies those
        // titles into custom views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
                changeTabsStyle();
            }
        });

        gameService.addListener(new GameListener() {
            @Override
            public void onUpdateView() {
                GameDto game = gameService.getGame();
                GameTurnDto currentTurn = game.getGameState().getCurrentTurn();
                GameStateDto state = game.getGameState();

                titleCommandView.updateView(currentTurn);

                // At each turn-over dialog the whole game is saved off the UI thread.
                if (state.getState().equals("DIALOG_TURN_OVER")) {
                    new ProcessSaveInBg(context).execute(gameService.getGame());
                }

                // At game over the game alone is saved synchronously, gameSaved blocks the onStop
                // save, a full background save is still queued, and the timers stop so no further
                // state is sent or checked.
                if (state.getState().equals("GAME_OVER")) {
                    GameSaveService.saveOnlyGame(gameService.getGame());
                    gameSaved = true;
                    new ProcessSaveInBg(context).execute(gameService.getGame());
                    stopTimers();
                }
            }

            @Override
            public void onSentState() {
                // Once this device has sent its state, the receive timestamp is cleared so
                // CheckTimer does not count the wait as silence from the other phone.
                lastStateReceived = null;
            }

            @Override
            public void onDeleteGame() {
                deleteGame();
            }
        });

    }

    /**
     * Replaces each tab's view with an inflated tab_layout that shows the tab's own text. Tab 0
     * starts in the divider color and the rest in brown, because the pager opens on page 1. This
     * must run after setupWithViewPager, which rebuilds the tabs and would drop these custom
     * views.
     */
    private void changeTabsStyle() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_layout, tabLayout, false);
            TextView tabTextView = (TextView) relativeLayout.findViewById(R.id.tab_title);
            tabTextView.setAllCaps(false);
            tabTextView.setText(tab.getText());
            tabTextView.setTextSize(20);
            tabTextView.setTypeface(HatTypeface.getBookmanTypeface(getBaseContext()));
            if (i == 0) {
                tabTextView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.divider));
            } else {
                tabTextView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.main_brown));
            }
            tab.setCustomView(relativeLayout);
        }
    }

    @Override
    public void onBackPressed() {
        // A finished game gets a null message, so the dialog shows only its title.
        String message = gameService.getGame().isGameOver() ? null : getResources().getString(R.string.dialog_exit_game_message);

        // A running game is paused, with a sound, before the dialog appears. Choosing "No" leaves
        // it paused.
        if (gameService.isGameInProcess()) {
            Sounds.playSound(getBaseContext(), R.raw.pause_effect);
            gameService.onPauseClick();
        }

        new AlertDialog.Builder(this, R.style.AppAlertDialogStyle)
                .setTitle(R.string.dialog_exit_game_title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveGame();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * A local game shows a progress dialog that cannot be cancelled and stays until ProcessSave
     * opens MainActivity. A remote game instead calls deleteGame, which acts only once the game is
     * over. Both paths then run ProcessSave.
     */
    private void saveGame() {
        if (!gameService.getGame().getSettings().isRemoteGame()) {
            String message = getResources().getString(R.string.dialog_save_game);
            AlertDialog progressDialog = new AlertDialog.Builder(this, R.style.AppAlertDialogStyle).setMessage(message).show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } else {
            deleteGame();
        }
        new ProcessSave(context, gameService, this).execute();
    }

    /**
     * Saves the game off the UI thread and then returns to MainActivity. It holds only weak
     * references, so the task does not keep the activity alive.
     */
    private static class ProcessSave extends AsyncTask<Void, Integer, Void> {
        private WeakReference<Context> contextWeakReference;
        private WeakReference<GameService> gameServiceWeakReference;
        private WeakReference<GameActivity> gameActivityWeakReference;

        private ProcessSave(Context context, GameService gameService, GameActivity activity) {
            contextWeakReference = new WeakReference<>(context);
            gameServiceWeakReference = new WeakReference<>(gameService);
            gameActivityWeakReference = new WeakReference<>(activity);
        }

        private GameService gameService() {
            return gameServiceWeakReference.get();
        }


        @Override
        protected Void doInBackground(Void... params) {
            GameService gameService = gameService();
            // A finished game is stored with saveOnlyGame. An unfinished one goes through saveSync
            // with the localized wordbook name, using the activity as its context.
            if (gameService.getGame().isGameOver()) {
                GameSaveService.saveOnlyGame(gameService.getGame());
            } else {
                GameSaveService.saveSync(contextWeakReference.get().getResources().getString(R.string.game_wordbook_name), gameService.getGame(), gameActivityWeakReference.get());
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Marking the game saved keeps the onStop that follows from queuing a second save.
            gameActivityWeakReference.get().gameSaved = true;
            Intent intent = new Intent(gameActivityWeakReference.get(), MainActivity.class);
            // "rate" is true only after more than one round. For example, round 2 gives true and
            // round 1 gives false.
            intent.putExtra("rate", gameService().getRound() > 1);
            // CLEAR_TOP removes this game screen from the back stack beneath MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gameActivityWeakReference.get().startActivity(intent);
        }

    }

    @Override
    public void onReceivedGameState(final GameDto input) {
        // The timestamp is taken at once on the calling thread, so CheckTimer sees it even before
        // the UI thread applies the state.
        Log.v("HAT", "RECEIVED GAME STATE: " + input.toJson());
        lastStateReceived = System.nanoTime();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter can still be null here because the remote listener is set in
                // onCreate before the adapter is created.
                if (adapter != null)
                    adapter.hideError();
                gameService.updateGameState(input);
            }
        });
    }

    @Override
    public void onReceivedGameCode(String value) {

    }

    @Override
    public void onOtherJoined() {

    }

    @Override
    public void onError(final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) adapter.showError(messageId);
            }
        });
    }

    @Override
    public void onDisconnect(final int messageId) {
        // Clearing the timestamp stops CheckTimer from adding an "other phone disconnected" error
        // on top of the disconnect message.
        lastStateReceived = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) adapter.showError(messageId);
            }
        });
    }

    @Override
    public void onReconnect() {
        // After a reconnect the game is joined again and the timer restarts from the next received
        // state.
        lastStateReceived = null;
        reJoin();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) adapter.hideError();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Time spent away from the screen is not counted as silence from the other phone.
        lastStateReceived = null;
        if (gameService == null) return;
        if (gameService.getGame().isDeleted()) return;
        // Both timers wait 2 s before their first run, and only missing timers are created.
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new CheckTimer(this), 2000L, CHECK_PERIOD);
        }
        if (sendStateTimer == null) {
            sendStateTimer = new Timer();
            sendStateTimer.schedule(new SendStateTimer(), 2000L, SEND_STATE_CHECK_PERIOD);
        }

        if (gameService != null && gameService.getGame().getSettings().isRemoteGame()) {
            // isActive is read before init, so the game is joined again only when no remote
            // connection existed beforehand.
            boolean isActive = RemoteGameService.isActive();
            RemoteGameService.setListener(this);
            RemoteGameService.init(this);
            if (!isActive) reJoin();
        }
    }

    private void reJoin() {
        // Joins by external id only for remote games that have not been deleted.
        if (gameService.getGame().getSettings().isRemoteGame() && !gameService.getGame().isDeleted()) {
            RemoteGameService.joinGame(gameService.getGame().getExternalId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        lastStateReceived = null;
        // Every stop pauses the game, whether the user is leaving or the app is only going to the
        // background.
        gameService.onPauseClick();
        if (!gameSaved) {
            new ProcessSaveInBg(context).execute(gameService.getGame());
        }
        stopTimers();
        // The remote connection is released here and set up again in onResume.
        RemoteGameService.cleanup();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RemoteGameService.cleanup();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleManager, so this screen's resources follow the app's
        // chosen locale.
        super.attachBaseContext(LocaleManager.wrap(newBase));
    }

    private void deleteGame() {
        // Returns early unless the game is over, so remote deletion is only requested for finished
        // games, and only once while isDeleted is false.
        if (!gameService.getGame().isGameOver()) return;
        if (!gameService.getGame().isDeleted()) {
            RemoteGameService.deleteGame(gameService.getGame().getExternalId());
        }
        stopTimers();
    }

    /**
     * Saves the given game in the background without leaving the screen. Only params[0] is used.
     */
    private static class ProcessSaveInBg extends AsyncTask<GameDto, Integer, Void> {
        private final WeakReference<Context> contextWeakReference;

        private ProcessSaveInBg(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(GameDto... params) {
            GameSaveService.saveSync(contextWeakReference.get().getResources().getString(R.string.game_wordbook_name), params[0], contextWeakReference.get());
            return null;
        }

    }

    class SendStateTimer extends TimerTask {

        public void run() {
            // Runs on the Timer thread once a second. The owning device resends its state when
            // more than 10 whole seconds have passed since the last send. For example, after a
            // send at t=0 the value at t=10.9 truncates to 10, so nothing is sent; the next tick
            // after 11 s sends.
            if (gameService.getGame().isThisDevice() && !gameService.getGame().isDeleted() && TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - gameService.getLastTimeStateSent()) > 10) {
                gameService.sendGameState();
            }
        }
    }

    class CheckTimer extends TimerTask {
        Activity activity;

        CheckTimer(Activity activity) {
            this.activity = activity;
        }

        public void run() {
            // A null timestamp means no state has arrived since the last reset, so there is no gap
            // to judge.
            // Read once, as other threads clear the field.
            Long received = lastStateReceived;
            if (received == null) return;
            // No state from the other phone for five check periods
            if (!gameService.getGame().isThisDevice() && !gameService.getGame().isDeleted() && TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - received) > 5 * CHECK_PERIOD / 1000) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) adapter.showError(R.string.other_phone_disconnected);
                    }
                });
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each field is set to null and
     * onResume builds fresh timers.
     */
    private void stopTimers() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }

        if (sendStateTimer != null) {
            sendStateTimer.cancel();
            sendStateTimer = null;
        }
    }
}

/*
 * Lets each device claim the players it will host in an online game and then starts play. Checking
 * a player row assigns this device to that player and unchecking clears it; every change sends the
 * whole GameDto through RemoteGameService. The device name typed here is saved and copied into
 * this device's players in the same way. Starting requires every player to have a device and at
 * least one player on this device; when one device hosts all of them, the game can be played
 * pass-and-play with the connection released. A server state of active starts play automatically.
 */
package com.bravatix.bravatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.dialogs.CannotStartOnlineGameDialog;
import com.bravatix.bravatix.dialogs.StartRegularGameDialog;
import com.bravatix.bravatix.helpers.ErrorViewHelper;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.service.DeviceUidService;
import com.bravatix.bravatix.service.remote.RemoteGameListener;
import com.bravatix.bravatix.service.remote.RemoteGameService;
import com.bravatix.bravatix.view.CheckPlayerRemoteGameView;
import com.bravatix.bravatix.view.EditTextFont;

import java.util.HashMap;
import java.util.Map;

public class ChooseRemotePlayersActivity extends HatActionBarActivity implements CheckPlayerRemoteGameView.OnCheckedPlayerListener, RemoteGameListener, TextView.OnEditorActionListener {
    /**
     * One row view per player, keyed by PlayerDto, so repeated updates refresh existing rows
     * instead of adding duplicates; matching relies on PlayerDto's equals and hashCode.
     */
    private Map<PlayerDto, CheckPlayerRemoteGameView> mapPlayersView = new HashMap<>();
    private LinearLayout playersLayout;
    /**
     * Set when GameActivity is being opened, so onPause keeps the connection; cleared in
     * onRestart.
     */
    protected boolean isNextActivity = false;
    protected EditTextFont editTextDeviceName;
    protected GameDto gameDto;
    protected TextView textViewContinue;
    protected TextView textViewHint;
    protected ErrorViewHelper errorHelper;
    private Integer grayColor;
    private Integer brownColor;
    protected Activity activity;
    protected TextView textViewDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        gameDto = GameSerializerHelper.getSerializedGameDtoOrDie(extras);
        activity = this;

        setContentView(R.layout.activity_choose_remote_game_players);
        setTitle(getBaseContext().getResources().getString(R.string.title_activity_share_remote_code) + " " + gameDto.getExternalId());

        textViewContinue = (TextView) findViewById(R.id.continueTextView);
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartGame(true);
            }
        });
        textViewHint = (TextView) findViewById(R.id.textViewCheckHint);
        playersLayout = (LinearLayout) findViewById(R.id.playersLayout);
        textViewDeviceName = (TextView) findViewById(R.id.textViewDeviceName);
        editTextDeviceName = (EditTextFont) findViewById(R.id.editTextDeviceName);
        errorHelper = new ErrorViewHelper((TextView) findViewById(R.id.textViewError));

        brownColor = ContextCompat.getColor(this, R.color.main_brown);
        grayColor = ContextCompat.getColor(this, R.color.light_gray);
        updateButtonState();

        // The stored device name fills the field; it is saved back when the field loses focus or
        // an editor action is sent.
        String deviceName = DeviceUidService.getDeviceName(this);

        editTextDeviceName.setText(deviceName);
        editTextDeviceName.requestFocus();
        editTextDeviceName.setOnEditorActionListener(this);
        editTextDeviceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateDeviceName();
                }
            }
        });

        // A game that is already active skips the selection and tries to start at once, without
        // sending state to the server.
        if (gameDto.getState().equals("active")) {
            onStartGame(false);
        } else {
            updatePlayersView(gameDto);
        }
    }

    private void updateDeviceName() {
        String deviceName = editTextDeviceName.getText().toString();
        // An empty name is ignored, leaving the stored name and the players unchanged.
        if (deviceName.length() == 0) {
            return;
        }
        DeviceUidService.setDeviceName(getBaseContext(), deviceName);
        if (gameDto != null) {
            // Every player hosted by this device gets the new name before the game is sent and the
            // rows are refreshed.
            for (PlayerDto playerDto : gameDto.getPlayers()) {
                if (playerDto.getDeviceDto().isThisDevice()) {
                    playerDto.getDeviceDto().setName(deviceName);
                }
            }
            RemoteGameService.sendStateToServer(gameDto);
            updatePlayersView(gameDto);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of the navigation actions saves the name, but only Done also closes the keyboard
        // and uses up the event.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            updateDeviceName();
        }
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the next screen: leaving this one releases the connection again. Reset here and
        // not in onResume, which also runs after onCreate has already started an active game.
        isNextActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked before init so that joinGame runs only when the connection was not already live,
        // for example after onPause released it.
        boolean serviceActive = RemoteGameService.isActive();
        RemoteGameService.init(this);
        RemoteGameService.setListener(this);
        updateButtonState();
        // Keeps the keyboard hidden when the screen comes back, even though the name field asked
        // for focus in onCreate.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!serviceActive) {
            RemoteGameService.joinGame(gameDto.getExternalId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause other than moving to GameActivity drops the connection; onResume then rejoins.
        if (!isNextActivity) {
            RemoteGameService.cleanup();
        }
    }

    /**
     * Checks run in order: every player needs a device, this device must host at least one player,
     * and if one device hosts all of them the user is asked before a pass-and-play start.
     * sendStateToServer is passed through to GameActivity.
     */
    protected void onStartGame(final boolean sendStateToServer) {
        if (!allPlayersSelected()) {
            new CannotStartOnlineGameDialog(activity);
            return;
        }
        if (isAlien()) {
            errorHelper.showError(R.string.game_already_started_without_you);
            return;
        }
        if (allPlayersSelectedSameDevice()) {
            new StartRegularGameDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startGame(sendStateToServer, true);
                }
            });
        } else {
            startGame(sendStateToServer, false);
        }
    }

    private void startGame(boolean sendStateToServer, boolean isPassAndPlay) {

        // Set first so the pause that follows startActivity does not clean up the connection.
        isNextActivity = true;

        if (isPassAndPlay) {
            // Pass-and-play runs locally, so remote mode is turned off and the connection released
            // here; otherwise remote mode is turned on and the connection stays open for
            // GameActivity.
            gameDto.getSettings().setRemoteMode(false);
            RemoteGameService.cleanup();
        } else {
            gameDto.getSettings().setRemoteMode(true);
        }

        RemoteGameService.setListener(null);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("game", gameDto);
        intent.putExtra("sendStateToServer", sendStateToServer);
        startActivity(intent);
    }

    private void updateButtonState() {
        // The button is always left enabled; missing selections are reported by onStartGame
        // instead.
        textViewContinue.setTextColor(brownColor);
        textViewContinue.setClickable(true);
        textViewContinue.setEnabled(true);
    }

    private boolean allPlayersSelected() {
        // Any player whose device is empty blocks the start; a game with no players counts as
        // fully selected.
        if (gameDto == null) return false;

        for (PlayerDto playerDto : gameDto.getPlayers()) {
            if (playerDto.getDeviceDto().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private boolean isAlien() {
        // True when no player is hosted by this device, which covers a game that other devices
        // started without this one; an empty player list also gives true.
        boolean found = false;
        for (PlayerDto playerDto : gameDto.getPlayers()) {
            if (playerDto.getDeviceDto().isThisDevice()) {
                found = true;
                break;
            }
        }
        return !found;
    }

    private boolean allPlayersSelectedSameDevice() {
        if (gameDto == null) return false;
        // Compares each player's device id with the first one: ids A, A, A give true; A, B, A stop
        // at B and give false; no players or a single player give true.
        String GUID = null;
        for (PlayerDto playerDto : gameDto.getPlayers()) {
            if (GUID == null) {
                GUID = playerDto.getDeviceDto().getId();
            } else if (!playerDto.getDeviceDto().getId().equals(GUID)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onReceivedGameCode(String code) {

    }

    @Override
    public void onError(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorHelper.showError(error);
            }
        });
    }

    @Override
    public void onDisconnect(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorHelper.showError(error);
            }
        });
    }

    @Override
    public void onReconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorHelper.hideError();
            }
        });
    }

    @Override
    public void onReceivedGameState(GameDto updatedGame) {
        if (updatedGame == null) return;

        gameDto.updateState(updatedGame);

        // The merged state may carry another name for this device, so the locally stored name is
        // put back on its players.
        for (PlayerDto playerDto : gameDto.getPlayers()) {
            if (playerDto.getDeviceDto().isThisDevice()) {
                playerDto.getDeviceDto().setName(DeviceUidService.getDeviceName(getBaseContext()));
            }
        }

        // A finished game changes nothing on screen here.
        if (updatedGame.isGameOver()) return;

        if (updatedGame.getState().equals("active")) {
            // When the server reports active, play starts here without sending state back, and the
            // checks in onStartGame still apply, on the UI thread since they may show a dialog.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStartGame(false);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The hint appears once a non-active update arrives, and rows for any new
                    // players are appended.
                    textViewHint.setVisibility(View.VISIBLE);
                    updatePlayersView(gameDto);
                    updateButtonState();
                }
            });
        }
    }


    @Override
    public void onOtherJoined() {

    }

    /**
     * Rows are only refreshed or appended, in the order of getPlayers; none are taken out here.
     */
    protected void updatePlayersView(GameDto gameDto) {
        for (PlayerDto playerDto : gameDto.getPlayers()) {
            if (mapPlayersView.containsKey(playerDto)) {
                mapPlayersView.get(playerDto).update();
            } else {
                CheckPlayerRemoteGameView view = new CheckPlayerRemoteGameView(getBaseContext(), playerDto, this);
                mapPlayersView.put(playerDto, view);
                playersLayout.addView(view);
            }
        }
    }

    @Override
    public void onPlayerChecked(PlayerDto playerDto, boolean isChecked) {
        // A checked row assigns this device to the player and an unchecked one sets an empty
        // device; the full game is sent and the rows are redrawn either way.
        if (isChecked) {
            playerDto.setDeviceDto(DeviceDto.thisDevice(getBaseContext()));
        } else {
            playerDto.setDeviceDto(DeviceDto.empty());
        }
        RemoteGameService.sendStateToServer(gameDto);
        updateButtonState();
        updatePlayersView(gameDto);
    }
}

/*
 * Lets a player type a remote game code and join with it. Once the text has at least six
 * characters, either a text change or the continue tap shows the spinner and calls
 * RemoteGameService.joinGame. The reply arrives in onReceivedGameState, which sends finished games
 * to onError and otherwise renames this device's players and calls onContinue. onPause cleans up
 * the remote service unless isNextActivity is set.
 */
package com.bravatix.bravatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.service.DeviceUidService;
import com.bravatix.bravatix.service.remote.RemoteGameListener;
import com.bravatix.bravatix.service.remote.RemoteGameService;
import com.bravatix.bravatix.view.EditTextFont;

public class JoinRemoteGameActivity extends BaseRemoteActivity implements RemoteGameListener, TextWatcher  {
    private EditTextFont editTextCode;
    protected TextView textViewError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_join_remote_game);
        super.onCreate(savedInstanceState);

        editTextCode = (EditTextFont) findViewById(R.id.editTextCode);
        editTextCode.addTextChangedListener(this);
        textViewError = (TextView) findViewById(R.id.textViewError);
        textViewError.setVisibility(View.GONE);
        editTextCode.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final Activity activity = this;

        // A tap with fewer than six characters only shows the "enter the code" error.
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = getCodeEntered();
                if (code != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinner.setVisibility(View.VISIBLE);
                        }
                    });
                    RemoteGameService.joinGame(code);
                } else {
                    textViewError.setVisibility(View.VISIBLE);
                    textViewError.setText(R.string.enter_the_code);
                }
            }
        });
    }


    @Override
    public void onReceivedGameState(GameDto gameDto) {
        // A null state is ignored and the spinner stays as it is.
        if (gameDto == null) return;

        gameDto.updateState(gameDto);
        // A game already in the "finished" state cannot be joined and is reported as an error
        // instead of being continued.
        if (gameDto.getState().equals("finished")) {
            onError(R.string.game_already_finished);
        } else {
            // players of this device get the local device name
            for (PlayerDto player: gameDto.getPlayers()) {
                if (player.getDeviceDto().isThisDevice()) {
                    player.getDeviceDto().setName(DeviceUidService.getDeviceName(getBaseContext()));
                }
            }
            onContinue(gameDto);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit hides an earlier error message.
        textViewError.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change that leaves six or more characters sends a join request, so typing past six
        // characters sends one request per keystroke.
        String code = getCodeEntered();
        if (code != null) {
            spinner.setVisibility(View.VISIBLE);
            RemoteGameService.joinGame(code);
        }
    }

    /**
     * Returns the text only when it is at least six characters long; shorter, empty or missing
     * text gives null, which both callers treat as no code yet.
     */
    private String getCodeEntered() {
        String code = null;
        if (editTextCode != null && editTextCode.getText() != null) {
            code = editTextCode.getText().toString();
            if (code.length() >= 6) {
                return code;
            }
        }
        return null;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onOtherJoined() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // When leaving without moving on to the next screen, the remote session is cleaned up.
        if (!isNextActivity) {
            RemoteGameService.cleanup();
        }
    }
}

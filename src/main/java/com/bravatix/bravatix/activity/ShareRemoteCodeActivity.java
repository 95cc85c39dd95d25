/*
 * Obtains a share code for a remote game from RemoteGameService, shows it while waiting for
 * another device, then continues with the game. On resume, a game with no external id asks the
 * service for a code. The code arrives in onReceivedGameCode, where it is stored as the external
 * id and the state is pushed to the server. Leaving without moving on deletes a still-pending
 * remote game and cleans up the service.
 */
package com.bravatix.bravatix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.service.remote.RemoteGameListener;
import com.bravatix.bravatix.service.remote.RemoteGameService;

public class ShareRemoteCodeActivity extends BaseRemoteActivity implements RemoteGameListener {
    protected GameDto gameDto;
    private TextView codeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already attached when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_share_remote_code);
        super.onCreate(savedInstanceState);
        gameDto = GameSerializerHelper.getSerializedGameDtoOrDie(getIntent().getExtras());
        // Each player's device is reset to DeviceDto.empty() before sharing.
        for (PlayerDto playerDto: gameDto.getPlayers()) {
            playerDto.setDeviceDto(DeviceDto.empty());
        }
        codeTextView = (TextView) findViewById(R.id.textViewCode);
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue(gameDto);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the screen closes without moving on, a game still in the pending state is deleted on
        // the server. Its id is cleared before the service is cleaned up.
        if (!isNextActivity) {
            if (gameDto != null && gameDto.getExternalId() != null && gameDto.getState().equals("pending")) {
                RemoteGameService.deleteGame(gameDto.getExternalId());
                gameDto.setExternalId(null);
            }
            RemoteGameService.cleanup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A code is already known: rejoin the game unless the remote service is still active
        if (gameDto.getExternalId() != null) {
            if (!RemoteGameService.isActive()) {
                RemoteGameService.joinGame(gameDto.getExternalId());
            }
        } else {
            // No code yet: a placeholder text and the spinner are shown until onReceivedGameCode
            // replaces them.
            codeTextView.setText(R.string.receiving_code);
            spinner.setVisibility(View.VISIBLE);
            RemoteGameService.requestCode(gameDto);
        }
    }

    @Override
    public void onReceivedGameCode(final String code) {
        // The UI work is posted to the UI thread. The external id is set before sendStateToServer,
        // so the state sent to the server already carries the code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(View.GONE);
                codeTextView.setText(code);
                gameDto.setExternalId(code);
                RemoteGameService.sendStateToServer(gameDto);
            }
        });
    }

    @Override
    public void onError(int error) {
        super.onError(error);
    }

    @Override
    public void onReceivedGameState(GameDto newState) {}

    @Override
    public void onReconnect() {
        super.onReconnect();
        // After a reconnect, a new code is requested only if none was received yet; a known code
        // is left alone.
        if (gameDto.getExternalId() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codeTextView.setText(R.string.receiving_code);
                    spinner.setVisibility(View.VISIBLE);
                    RemoteGameService.requestCode(gameDto);
                }
            });
        }
    }

    @Override
    public void onOtherJoined() {
        // When another device joins, the activity continues with the current gameDto, just as a
        // tap on the continue button would.
        onContinue(gameDto);
    }
}

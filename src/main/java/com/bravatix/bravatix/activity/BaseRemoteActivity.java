/*
 * Shared base for screens that join an online game by code. It looks up the common views,
 * registers itself with RemoteGameService on resume, and shows errors and disconnects. onContinue
 * decides where a joined game goes next: only an active game opens ChooseRemotePlayersActivity,
 * and anything else opens AddRemoteWordsActivity.
 */
package com.bravatix.bravatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.ErrorViewHelper;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.service.remote.RemoteGameListener;
import com.bravatix.bravatix.service.remote.RemoteGameService;

public abstract class BaseRemoteActivity extends HatActionBarActivity implements RemoteGameListener {
    protected TextView textViewContinue;
    protected boolean isNextActivity = false;
    protected ProgressBar spinner;
    protected TextView textViewError;
    protected ErrorViewHelper errorHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are looked up right after super.onCreate, so a layout holding textViewError,
        // spinner, textViewErrorBottom and continueTextView must be set by then, or the calls
        // below fail.
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_share_remote_code);

        textViewError = (TextView) findViewById(R.id.textViewError);
        textViewError.setVisibility(View.GONE);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        errorHelper = new ErrorViewHelper((TextView) findViewById(R.id.textViewErrorBottom));
        textViewContinue = (TextView) findViewById(R.id.continueTextView);
    }

    void onContinue(GameDto gameDto) {
        String externalId = gameDto.getExternalId();
        if (externalId == null) return;
        // A second answer to the same join does not open the next screen again.
        if (isNextActivity) return;

        // A pending game is marked joining and sent, so it falls to the else branch below and
        // opens the word screen.
        if (gameDto.getState().equals("pending")) {
            gameDto.setState("joining");
            RemoteGameService.sendStateToServer(gameDto);
        }
        isNextActivity = true;
        // With the listener cleared, later server messages no longer reach this screen.
        RemoteGameService.setListener(null);

        if (gameDto.getState().equals("active")) {
            Intent intent = new Intent(this, ChooseRemotePlayersActivity.class);
            intent.putExtra("game", gameDto);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AddRemoteWordsActivity.class);
            intent.putExtra("game", gameDto);
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        RemoteGameService.init(this);
        RemoteGameService.setListener(this);
        spinner.setVisibility(View.GONE);
        // Resuming clears the flag, so onContinue works again after the user comes back with Back.
        isNextActivity = false;
    }

    @Override
    public void onReceivedGameCode(final String code) {
        textViewError.setVisibility(View.GONE);
    }

    @Override
    public void onError(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewError.setVisibility(TextView.VISIBLE);
                // error is a string resource id; the spinner is hidden because the request has
                // ended.
                textViewError.setText(error);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDisconnect(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(View.GONE);
                // Disconnects go to the bottom error view, while onError uses textViewError;
                // onReconnect hides only the bottom one.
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

}

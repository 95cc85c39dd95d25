/*
 * Lets this device add its own words to a shared online game before players are chosen. Each added
 * or removed word updates the game's per-device words, marks the game adding_words and pushes the
 * whole state through RemoteGameService; updates from the server are merged into the same GameDto
 * and redrawn. Continue marks a pending or adding_words game as joining and opens
 * ChooseRemotePlayersActivity, setting isNextActivity so onPause keeps the connection open. Any
 * other pause cleans the connection up, and onResume rejoins when the service was not active.
 */
package com.bravatix.bravatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.ErrorViewHelper;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.service.remote.RemoteGameListener;
import com.bravatix.bravatix.service.remote.RemoteGameService;
import com.bravatix.bravatix.view.EditTextFont;

import java.util.HashSet;
import java.util.Set;

public class AddRemoteWordsActivity extends HatActionBarActivity implements RemoteGameListener, TextView.OnEditorActionListener {
    protected Button buttonAddWord;
    protected EditTextFont editTextWords;
    protected GridView gridView;
    protected TextView textViewContinue;
    protected TextView textViewHint;
    protected Activity activity;
    protected GameDto gameDto;
    protected TextView textViewYourWords;
    protected TextView textViewWordsFromWBCount;
    protected TextView textViewWordsFromPlayersCount;
    /**
     * True between a Continue and the next onResume; while set, onPause skips cleanup and
     * onContinue ignores further taps.
     */
    protected boolean isNextActivity = false;
    /**
     * This device's words, replaced in onCreate by the game's set for this device and kept in step
     * with the game on each add and remove.
     */
    protected Set<String> words = new HashSet<>();
    protected ErrorViewHelper errorHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        gameDto = GameSerializerHelper.getSerializedGameDtoOrDie(extras);
        activity = this;

        setContentView(R.layout.activity_custom_words_online);
        setTitle(getBaseContext().getResources().getString(R.string.title_activity_share_remote_code) + " " + gameDto.getExternalId());
        textViewWordsFromWBCount = (TextView) findViewById(R.id.textViewWordsFromWBCount);
        textViewWordsFromPlayersCount = (TextView) findViewById(R.id.textViewWordsFromPlayersCount);
        textViewYourWords = (TextView) findViewById(R.id.textViewYourWords);
        buttonAddWord = (Button) findViewById(R.id.buttonAddWord);
        editTextWords = (EditTextFont) findViewById(R.id.editTextWords);
        editTextWords.setOnEditorActionListener(this);
        editTextWords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.v("HAT", "Focus changed " + hasFocus);

            }
        });
        textViewContinue = (TextView) findViewById(R.id.textViewContinue);
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });


        errorHelper = new ErrorViewHelper((TextView) findViewById(R.id.textViewErrorBottom));

        editTextWords.setImeOptions(EditorInfo.IME_ACTION_DONE);
        gridView = (GridView) findViewById(R.id.gridView);
        // Seeds the list with the words this device already added, so returning to the screen
        // shows them.
        words = gameDto.getThisDeviceWords(DeviceDto.thisDevice(activity));
        updateView();
        buttonAddWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddWord();
            }
        });
    }

    /**
     * Trims the input and ignores it when empty. A word already in the set leaves words unchanged,
     * but it is still passed to the game and the state is still sent. The field is cleared in
     * every case, and the trimmed word is returned so onEditorAction can tell an empty submit.
     */
    private String onAddWord() {
        String word = editTextWords.getText().toString().trim();
        if (!word.isEmpty()) {
            words.add(word);
            gameDto.addDeviceWord(DeviceDto.thisDevice(activity), word);
            sendWords();
            updateView();
        }

        editTextWords.setText("");
        return word;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.v("HAT", "ACTION " + actionId + " ");
        Log.v("HAT", "" + event);
        // Done adds the word and consumes the event, so the keyboard stays open for the next word;
        // it closes only when Done is pressed on an empty field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String word = onAddWord();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                if (word.isEmpty()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return true;
        }
        return false;
    }


    private void updateView() {
        updateGrid();
        int wordsFromPlayers = gameDto.getAllDeviceWords().size();
        // Words not from any device are counted as coming from the game, floored at zero: 30 game
        // words and 12 device words show 18, while 5 and 8 would give -3 and show 0.
        int wordsFromGame = gameDto.getWords().size() - wordsFromPlayers;
        if (wordsFromGame < 0) wordsFromGame = 0;
        int wordsThisDevice = words.size();
        Log.v("HAT", "UPDATE VIEW WORDS ADDED: " + wordsFromPlayers + " " + wordsThisDevice);
        textViewYourWords.setText(getResources().getString(R.string.custom_words_online_your_words, wordsThisDevice));
        textViewWordsFromWBCount.setText("" + wordsFromGame);
        textViewWordsFromPlayersCount.setText("" + wordsFromPlayers);
    }

    private void updateGrid() {
        // The set has no fixed order, so the grid is rebuilt from a fresh array on every update
        // and cell positions can shift between updates.
        ArrayAdapter<String> gridViewArrayAdapter = new ArrayAdapter<String>(
                this,
                R.layout.view_grid_view_item,
                words.toArray(new String[0])
        );
        gridView.setAdapter(gridViewArrayAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The word is read from the tapped cell's text. It is removed, the game's device
                // words are replaced with the remaining set, and the word goes back into the field
                // so it can be edited and added again.
                String wordToRemove = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
                words.remove(wordToRemove);
                gameDto.updateDeviceWords(DeviceDto.thisDevice(activity), words);
                editTextWords.setText(wordToRemove);
                updateView();
                sendWords();
            }
        });
    }

    private void sendWords() {
        // Each word change sets the state to adding_words before the full game is sent.
        gameDto.setState("adding_words");
        RemoteGameService.sendStateToServer(gameDto);
    }

    private void onContinue() {
        // Nothing happens until the game has an external id, and a second tap while moving on is
        // ignored.
        if (gameDto.getExternalId() == null) return;
        if (isNextActivity) return;
        if (gameDto.getState().equals("pending") || gameDto.getState().equals("adding_words")) {
            gameDto.setState("joining");
            RemoteGameService.sendStateToServer(gameDto);
        }
        isNextActivity = true;
        // Clearing the listener stops server updates from reaching this screen while the next one
        // starts.
        RemoteGameService.setListener(null);

        Intent intent = new Intent(this, ChooseRemotePlayersActivity.class);
        intent.putExtra("game", gameDto);
        AddRemoteWordsActivity.this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNextActivity = false;
        // Read before init, so joinGame runs only when the service was not already connected, for
        // example after onPause cleaned it up.
        boolean serviceActive = RemoteGameService.isActive();
        RemoteGameService.init(this);
        RemoteGameService.setListener(this);

        if (!serviceActive) {
            RemoteGameService.joinGame(gameDto.getExternalId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Moving on to the player list keeps the connection; leaving any other way releases it.
        if (!isNextActivity) {
            RemoteGameService.cleanup();
        }
    }

    @Override
    public void onReceivedGameCode(String code) {

    }

    @Override
    public void onError(final int error) {
        // Listener callbacks change views only through runOnUiThread.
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
        // After a reconnect the game is joined again so this device keeps receiving its state.
        RemoteGameService.joinGame(gameDto.getExternalId());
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


        // The server copy is merged into the local GameDto before the game-over check, so a
        // finished game's state is still kept; only the redraw is skipped.
        gameDto.updateState(updatedGame);

        Log.v("HAT", "RECEIVED STATE:! ");

        if (updatedGame.isGameOver()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    @Override
    public void onOtherJoined() {

    }
}

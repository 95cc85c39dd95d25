/*
 * Lets the player choose among a local new game, a new remote game and joining a remote game, then
 * opens the matching next screen. On creation it loads the last stored game into a GameDto and
 * hands it to a GameSettingsService, whose game mode picks which of the three hint radio buttons
 * starts selected. A CustomRadioButtonGroup ties the three buttons together, and each change
 * writes the chosen mode string back into the settings. The Continue view reads the selection at
 * click time. The settings are saved in onPause and reloaded in onResume.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameLoadService;
import com.bravatix.bravatix.service.GameSettingsService;
import com.bravatix.bravatix.view.CustomRadioButtonGroup;
import com.bravatix.bravatix.view.RadioButtonWithHintView;

import java.util.Arrays;

public class StartGameActivity extends HatActionBarActivity {

    private static final String PREF_NEW_GAME_MODE = "PREF_NEW_GAME_MODE";

    private GameSettingsService gameSettingsService;

    /**
     * Makes sure the database exists and runs Game.cleanUpGames before asking for the last game,
     * so the load sees the tidied table. If loading throws, the stored game is deleted and null is
     * returned instead of the exception reaching the caller.
     */
    private GameDto getLastGameDto() {
        DBHelper.createDatabase(getBaseContext());
        Game.cleanUpGames();
        Game lastGame = Game.getLastGame();

        try {
            return GameLoadService.load(lastGame, this);
        } catch (Exception e) {
            // The stored game can't be loaded, so drop it
            lastGame.delete(true);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_game);

        setTitle(R.string.title_activity_start_game);

        // The loaded last game, or null when it failed to load, is wrapped in a new GameDto. The
        // same instance is later put into the intent for the players screen.
        final GameDto gameDto = new GameDto(getLastGameDto());
        gameSettingsService = new GameSettingsService(this, gameDto);
        // The result is not used here. The switch below calls get() again to read the stored game
        // mode.
        gameSettingsService.get();

        final Context context = getBaseContext();

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout);
        final RadioButtonWithHintView newGameViewButton = new RadioButtonWithHintView(context,
                R.string.game_setting_regular_game, R.string.game_setting_regular_game_hint);
        final RadioButtonWithHintView newRemoteGameViewButton = new RadioButtonWithHintView(context,
                R.string.game_settings_remote_game, R.string.game_settings_remote_game_hint);
        final RadioButtonWithHintView joinRemoteGameViewButton = new RadioButtonWithHintView(context,
                R.string.game_settings_join_game, R.string.game_settings_join_game_hint);

        linearLayout.addView(newGameViewButton);
        linearLayout.addView(newRemoteGameViewButton);
        linearLayout.addView(joinRemoteGameViewButton);

        // Restores the saved mode to the UI. A mode string other than these three leaves every
        // button unselected.
        switch (gameSettingsService.get().getGameMode()) {
            case "MODE_NEW_GAME":
                newGameViewButton.select();
                break;
            case "MODE_NEW_REMOTE_GAME":
                newRemoteGameViewButton.select();
                break;
            case "MODE_JOIN_REMOTE_GAME":
                joinRemoteGameViewButton.select();
                break;
        }

        // The buttons are grouped only after the initial select() calls. So the restored selection
        // does not reach the listener and write the mode straight back.
        new CustomRadioButtonGroup(Arrays.asList(
                joinRemoteGameViewButton.getRadioButton(),
                newGameViewButton.getRadioButton(),
                newRemoteGameViewButton.getRadioButton()

        ), new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ignores the callback's arguments and derives the mode from whichever button
                // reports isSelected(). When neither of the first two is selected, the mode falls
                // through to MODE_JOIN_REMOTE_GAME.
                String newGameMode;
                if (newGameViewButton.isSelected()) {
                    newGameMode = "MODE_NEW_GAME";
                } else if (newRemoteGameViewButton.isSelected()) {
                    newGameMode = "MODE_NEW_REMOTE_GAME";
                } else {
                    newGameMode = "MODE_JOIN_REMOTE_GAME";
                }

                gameSettingsService.get().setGameMode(newGameMode);
            }

        });


        View continueTextView = findViewById(R.id.continueTextView);

        continueTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Joining opens its own screen without passing the GameDto. Both "new" options set
                // the remote flag on the shared gameDto and forward it as the "game" extra.
                if (joinRemoteGameViewButton.isSelected()) {
                    Intent intent = new Intent(StartGameActivity.this, JoinRemoteGameActivity.class);
                    startActivity(intent);
                } else {
                    if (newGameViewButton.isSelected()) {
                        gameDto.getSettings().setRemoteMode(false);
                    } else if (newRemoteGameViewButton.isSelected()) {
                        gameDto.getSettings().setRemoteMode(true);
                    }

                    Intent intent = new Intent(StartGameActivity.this, GameSettingPlayersActivity.class);
                    intent.putExtra("game", gameDto);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds a fresh service from the context alone, unlike onCreate, which also passes the
        // GameDto. The get() call presumably loads the stored settings so that onPause has
        // something to save.
        gameSettingsService = new GameSettingsService(this);
        gameSettingsService.get();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists whatever mode the radio listener last set through get().setGameMode.
        gameSettingsService.save();
    }

}

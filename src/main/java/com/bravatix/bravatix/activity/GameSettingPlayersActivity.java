/*
 * Lets the player choose a players count and one of three ways to form teams before word settings.
 * The mode and count are read from GameSettingsService and written back: the mode on each radio
 * change, and the count in onPause. Continue records the choice on the GameDto passed in and
 * either builds teams and goes straight to CustomWordsActivity (auto), or first opens TossActivity
 * or CustomPlayersActivity. The game those screens return then reaches CustomWordsActivity through
 * onActivityResult.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.models.GameCharacter;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.service.GameSettingsService;
import com.bravatix.bravatix.view.CustomRadioButtonGroup;
import com.bravatix.bravatix.view.RadioButtonWithHintView;

import java.util.Arrays;

public class GameSettingPlayersActivity extends HatActionBarActivity {

    /**
     * One request code serves both TossActivity and CustomPlayersActivity, and onActivityResult
     * treats their results alike.
     */
    private static final int RESULT_PLAYERS_CREATED = 2;
    GameSettingsService gameSettingsService;

    private Spinner playersCountSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_players);

        setTitle(R.string.title_players_settings);
        gameSettingsService = new GameSettingsService(this);
        gameSettingsService.get();
        final GameDto game = GameSerializerHelper.getSerializedGameDtoOrDie(getIntent().getExtras());

        final Context context = getBaseContext();

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        final RadioButtonWithHintView tossRadioBtnView = new RadioButtonWithHintView(context, R.string.game_settings_toss, R.string.game_settings_toss_hint);
        final RadioButtonWithHintView customTeamsRadioBtnView = new RadioButtonWithHintView(context, R.string.game_settings_custom_players, R.string.game_settings_custom_players_hint);
        final RadioButtonWithHintView autoTossRadioBtnView = new RadioButtonWithHintView(context, R.string.game_settings_auto_toss, R.string.game_settings_auto_toss_hint);
        layout.addView(tossRadioBtnView);
        layout.addView(customTeamsRadioBtnView);
        layout.addView(autoTossRadioBtnView);

        // If the stored mode is none of these three, no button starts selected. Continue then
        // falls through to the custom players branch, because neither toss nor auto is selected.
        String mode = gameSettingsService.get().getTeamCreationMode();
        switch (mode) {
            case "CREATE_TEAM_TOSS":
                tossRadioBtnView.select();
                break;
            case "CREATE_TEAM_CUSTOM":
                customTeamsRadioBtnView.select();
                break;
            case "CREATE_TEAM_AUTO":
                autoTossRadioBtnView.select();
                break;
        }


        // The listener turns the current selection back into a mode string. Auto is the fallback
        // when neither toss nor custom is selected.
        new CustomRadioButtonGroup(Arrays.asList(new RadioButton[]{autoTossRadioBtnView.getRadioButton(), tossRadioBtnView.getRadioButton(), customTeamsRadioBtnView.getRadioButton()}), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gameSettingsService.get().setTeamCreationMode(tossRadioBtnView.isSelected() ? "CREATE_TEAM_TOSS" :
                        customTeamsRadioBtnView.isSelected() ? "CREATE_TEAM_CUSTOM" : "CREATE_TEAM_AUTO");
            }
        });

        findViewById(R.id.continueTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner holds numeric strings from settings_array_players_count. It is
                // assigned in onResume, so it exists by the time Continue can be clicked.
                int playersCount = Integer.valueOf(playersCountSpinner.getSelectedItem().toString());

                // The toss and custom-names flags are stored on the game for every mode, including
                // auto, where both are false.
                game.getSettings().setToss(tossRadioBtnView.isSelected());
                game.getSettings().setUseCustomNames(customTeamsRadioBtnView.isSelected());

                // Auto and toss both rebuild teams from playersCount with selectNTeams. Custom
                // only clears the teams and passes the count, so CustomPlayersActivity builds them
                // itself.
                if (autoTossRadioBtnView.isSelected()) {
                    game.clearTeams();
                    game.generateTeams(playersCount, GameCharacter.selectNTeams(context, playersCount), context);
                    goToWordsSettings(game);
                } else if (tossRadioBtnView.isSelected()) {
                    game.clearTeams();
                    game.generateTeams(playersCount, GameCharacter.selectNTeams(context, playersCount), context);
                    Intent intent = new Intent(GameSettingPlayersActivity.this, TossActivity.class);
                    intent.putExtra("game", game);
                    startActivityForResult(intent, RESULT_PLAYERS_CREATED);
                } else {
                    game.clearTeams();
                    Intent intent = new Intent(GameSettingPlayersActivity.this, CustomPlayersActivity.class);
                    intent.putExtra("game", game);
                    intent.putExtra("players_count", playersCount);
                    startActivityForResult(intent, RESULT_PLAYERS_CREATED);
                }
            }
        });
    }

    private Spinner setupPlayersCountSpinner(int selectedPlayersCount) {
        Spinner spinnerPlayersCount = (Spinner) findViewById(R.id.spinnerPlayersCount);
        String[] playersCountArray = getResources().getStringArray(R.array.settings_array_players_count);
        String selectedCount = selectedPlayersCount + "";
        setSpinnerAdapter(spinnerPlayersCount, playersCountArray, selectedCount);
        return spinnerPlayersCount;
    }

    private void setSpinnerAdapter(Spinner spinner, String[] items, String selectedItem) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.view_simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.view_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selects the first item equal to the stored count. If none matches, the spinner keeps its
        // default position 0.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(selectedItem)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result leaves the user on this screen. Otherwise the returned
        // "game" extra, not the original, goes on to word settings.
        if (resultCode == RESULT_OK && data != null) {
            GameDto game = (GameDto) data.getExtras().getSerializable("game");
            switch (requestCode) {
                case RESULT_PLAYERS_CREATED:
                    goToWordsSettings(game);
                    break;
            }
        }
    }

    private void goToWordsSettings(GameDto game) {
        Intent wordsSettingsIntent = new Intent(GameSettingPlayersActivity.this, CustomWordsActivity.class);
        wordsSettingsIntent.putExtra("game", game);
        startActivity(wordsSettingsIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh service on each resume rereads the stored settings, and the spinner is rebuilt
        // to show the stored players count.
        gameSettingsService = new GameSettingsService(this);
        playersCountSpinner = setupPlayersCountSpinner(gameSettingsService.get().getPlayersSettings().getPlayersCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writing the count in onPause keeps the player's choice when they move to another screen
        // or the app goes to the background.
        int playersCount = Integer.valueOf(playersCountSpinner.getSelectedItem().toString());
        gameSettingsService.get().getPlayersSettings().setPlayersCount(playersCount);
        gameSettingsService.save();
    }
}

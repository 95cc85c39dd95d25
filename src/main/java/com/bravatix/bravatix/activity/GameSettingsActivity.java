/*
 * Shows the pre-game settings screen for a GameDto passed in the launching intent. The controls
 * are filled from the stored defaults that GameSettingsService returns. On the continue tap the
 * chosen values are copied into the game's GameSettingsDto, and either the remote code-sharing
 * screen or the game starts. onPause writes the same controls back into the stored GameSettings
 * and saves them, so the next visit opens with the last choices. The "minus on pass" row depends
 * on "can pass" and is kept in step by updatePassFields.
 */
package com.bravatix.bravatix.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.models.settings.GameSettings;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameSettingsDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.service.GameSettingsService;
import com.bravatix.bravatix.view.CheckBoxWithHintView;

import java.util.List;

/**
 * Each checkbox field is read twice, in the continue handler and in onPause, so a new setting must
 * be added to both copies.
 */
public class GameSettingsActivity extends HatActionBarActivity {
    CheckBoxWithHintView canPassCheckBox;
    CheckBoxWithHintView finishOnErrorCheckBox;
    CheckBoxWithHintView minusOnPassCheckBox;
    CheckBoxWithHintView personalGameCheckBox;
    CheckBoxWithHintView robberyModeCheckBox;
    CheckBoxWithHintView timeAfterFinishCheckbox;
    Spinner timeSpinner;

    GameSettingsService gameSettingsService;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_game_settings);
        setContentView(R.layout.activity_game_settings);

        // The database is prepared before the service is built, since get() is called on it right
        // away.
        DBHelper.createDatabase(getBaseContext());
        this.gameSettingsService = new GameSettingsService(this);
        gameSettingsService.get();


        Bundle extras = getIntent().getExtras();
        // The same game object is edited by the continue handler and then forwarded as the "game"
        // extra, so the settings chosen here travel with it.
        final GameDto game = GameSerializerHelper.getSerializedGameDtoOrDie(extras);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.layout);
        Resources resources = getBaseContext().getResources();

        timeSpinner = (Spinner) findViewById(R.id.spinner2);

        final TextView continueView = (TextView)findViewById(R.id.continueTextView);

        timeAfterFinishCheckbox = new CheckBoxWithHintView(getBaseContext(), R.string.game_settings_timer_after_turn_finish, R.string.game_settings_timer_after_turn_finish_hint);
        // The stored seconds value is turned into a string and matched against the resource array
        // entries to preselect the spinner.
        timeAfterFinishCheckbox.setSpinnerAdapter(resources.getStringArray(R.array.settings_array_timer_after_finish), String.valueOf(gameSettingsService.get().getTimeAfterTurnFinish()));
        mainLayout.addView(timeAfterFinishCheckbox);

        canPassCheckBox = new CheckBoxWithHintView(getBaseContext(), R.string.game_settings_can_pass);
        mainLayout.addView(canPassCheckBox);

        minusOnPassCheckBox = new CheckBoxWithHintView(getBaseContext(), R.string.game_settings_minus_on_pass);
        mainLayout.addView(minusOnPassCheckBox);

        finishOnErrorCheckBox = new CheckBoxWithHintView(getBaseContext(), R.string.game_settings_finish_on_error);
        mainLayout.addView(finishOnErrorCheckBox);

        robberyModeCheckBox = new CheckBoxWithHintView(getBaseContext(), R.string.game_settings_robbery_mode, R.string.game_settings_robbery_mode_hint);
        mainLayout.addView(robberyModeCheckBox);

        personalGameCheckBox = new CheckBoxWithHintView(getBaseContext(), R.string.game_settings_personal_game, R.string.game_settings_personal_game_hint);
        mainLayout.addView(personalGameCheckBox);

        // settings
        GameSettings settings = gameSettingsService.get();
        int timePerTurn = settings.getTimePerTurn();
        // For example, a stored 60 selects the entry "60" if the array has one; with no matching
        // entry the spinner keeps its first item.
        setSpinnerAdapter(timeSpinner, resources.getStringArray(R.array.settings_array_time_per_turn), String.valueOf(timePerTurn));

        canPassCheckBox.setChecked(settings.isCanPass());
        finishOnErrorCheckBox.setChecked(settings.isFinishOnError());
        minusOnPassCheckBox.setChecked(settings.isMinusOnPass());
        personalGameCheckBox.setChecked(settings.isPersonalGame());
        timeAfterFinishCheckbox.setChecked(settings.isUseTimerAfterTurnFinish());
        robberyModeCheckBox.setChecked(settings.isRobberyMode());

        // Run once with the restored values, so a stored can-pass of false disables minus-on-pass
        // before any click, then again on every can-pass click.
        updatePassFields(canPassCheckBox, minusOnPassCheckBox);
        canPassCheckBox.setOnCheckBoxClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassFields(canPassCheckBox, minusOnPassCheckBox);
            }
        });

        updateButtonTitle(continueView, game.getSettings().isRemoteGame());
        continueView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GameSettingsDto settingsDto = game.getSettings();
                // Spinner items are strings from a resource array, so each entry must parse as a
                // plain integer or the tap throws.
                settingsDto.setTimePerTurn(Integer.parseInt(((String)timeSpinner.getSelectedItem())));
                settingsDto.setCanPass(canPassCheckBox.isChecked());
                settingsDto.setFinishOnError(finishOnErrorCheckBox.isChecked());
                settingsDto.setMinusOnPass(minusOnPassCheckBox.isChecked());
                settingsDto.setPersonalGame(personalGameCheckBox.isChecked());
                settingsDto.setUseTimerAfterTurnFinish(timeAfterFinishCheckbox.isChecked());
                settingsDto.setTimerAfterTurnFinish(Integer.valueOf(timeAfterFinishCheckbox.getSpinnerSelectedValue()));
                settingsDto.setRobberyMode(robberyModeCheckBox.isChecked());

                // For a personal game, the team list is replaced by one team holding every player
                // before the game is handed on.
                if(personalGameCheckBox.isChecked()) {
                    preparePersonalGame(game);
                }

                // Both branches pass the same "game" extra; only remote games stop at the
                // code-sharing screen first.
                if (game.getSettings().isRemoteGame()) {
                    Intent intent = new Intent(GameSettingsActivity.this, ShareRemoteCodeActivity.class);
                    intent.putExtra("game", game);
                    startActivity(intent);
                } else {
                    // next activity
                    Intent intent = new Intent(GameSettingsActivity.this, GameActivity.class);
                    intent.putExtra("game", game);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds one team with a random hat and a new PlayerDto for each existing player's name. It
     * then sets that team on the game through setTeam, so the original player objects are not the
     * ones placed in it.
     */
    private void preparePersonalGame(GameDto game) {
        List<PlayerDto> devicePlayers = game.getPlayers();
        TeamDto personalTeam = new TeamDto(HatImagesHelper.getRandomHat());

        for(PlayerDto player: devicePlayers) {
            personalTeam.addPlayer(new PlayerDto(personalTeam, player.getName(), this));
        }
        game.setTeam(personalTeam);
    }

    private void updateButtonTitle(TextView continueView, boolean isRemoteGame) {
        if (isRemoteGame) {
            continueView.setText( R.string.dialog_continue);
        } else {
            continueView.setText(R.string.start_game);
        }
    }

    /**
     * Enables minus-on-pass only while can-pass is checked. Unchecking can-pass also clears
     * minus-on-pass, so both the continue handler and onPause then read it as false. The last two
     * calls repeat the disabled state that the first two already set.
     */
    private void updatePassFields(CheckBoxWithHintView canPass, CheckBoxWithHintView minusOnPass) {
        boolean isCheck = canPass.isChecked();
        minusOnPass.setClickable(isCheck);
        minusOnPass.setCheckboxEnabled(isCheck);
        if (!isCheck) {
            minusOnPass.setChecked(false);
            minusOnPass.setClickable(false);
            minusOnPass.setCheckboxEnabled(false);
        }
    }

    /**
     * Selects the first entry whose text equals value and stops there. When nothing matches,
     * setSelection is never called and the adapter's first item stays selected.
     */
    private void setSpinnerAdapter(Spinner spinner, String[] array, String value) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.view_simple_spinner_item, array);
        spinnerAdapter.setDropDownViewResource(R.layout.view_simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        for (int i = 0; i < array.length; i++) {
            String arrayTime = array[i];
            if(arrayTime.equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service is rebuilt on each resume; onPause depends on this field, which onCreate
        // also sets before any pause can happen.
        this.gameSettingsService = new GameSettingsService(this);
        gameSettingsService.get();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controls are copied into the GameSettings object that the service returns, and
        // save() then writes that object.
        GameSettings settings = gameSettingsService.get();

        settings.setTimePerTurn(Integer.parseInt(((String)timeSpinner.getSelectedItem())));
        settings.setCanPass(canPassCheckBox.isChecked());
        settings.setFinishOnError(finishOnErrorCheckBox.isChecked());
        settings.setMinusOnPass(minusOnPassCheckBox.isChecked());
        settings.setPersonalGame(personalGameCheckBox.isChecked());
        settings.setUseTimerAfterTurnFinish(timeAfterFinishCheckbox.isChecked());
        settings.setTimeAfterTurnFinish(Integer.valueOf(timeAfterFinishCheckbox.getSpinnerSelectedValue()));
        settings.setRobberyMode(robberyModeCheckBox.isChecked());

        gameSettingsService.save();
    }
}

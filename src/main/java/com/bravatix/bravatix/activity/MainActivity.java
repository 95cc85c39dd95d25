/*
 * Main menu screen. On creation it sets up the database and device identity, may try to show a
 * rate-app prompt, and wires each menu label to open another activity. The load-game label is
 * rebuilt in onCreate, onStart and onRestart, so it is enabled only while an unfinished local game
 * can be found. The language label switches the locale and relaunches this activity so the layout
 * is rebuilt in the new language. Every resume also runs the remote game cleanup.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jaredrummler.android.device.DeviceName;
import com.bravatix.bravatix.LocaleManager;
import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameLoadService;
import com.bravatix.bravatix.service.DeviceUidService;
import com.bravatix.bravatix.service.RateAppService;
import com.bravatix.bravatix.service.remote.RemoteGameService;

import java.util.List;

public class MainActivity extends BaseLocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //create database
        DBHelper.createDatabase(this);

        // These three calls run only for their side effects; nothing they return is kept here.
        DeviceUidService.getUniqueID(this);

        DeviceUidService.getDeviceName(this);

        DeviceDto.thisDeviceId(this);

        DeviceName.init(this);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getBoolean yields false when the "rate" key is absent, so only an explicit true
            // extra triggers the rate dialog attempt.
            boolean rateMode = bundle.getBoolean("rate");
            if (rateMode) {
                new RateAppService(this).tryToShowRateAppDialog();
            }
        }

        final TextView startGameText = (TextView) findViewById(R.id.textView1);
        startGameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, StartGameActivity.class);
                startActivity(intent);
            }
        });

        setupLoadGameView();

        //----Words----
        final TextView wordsText = (TextView) findViewById(R.id.textView3);
        wordsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WordbooksListActivity.class);
                startActivity(intent);
            }
        });

        //----Rules----
        final TextView rulesText = (TextView) findViewById(R.id.textView4);
        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RulesActivity.class);
                startActivity(intent);
            }
        });

        //----About----
        final TextView aboutText = (TextView) findViewById(R.id.textView5);
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        //----Language----
        TextView langTextView = (TextView) findViewById(R.id.textViewLang);
        // The label shows the key of the current language: the Russian key when the locale is ru,
        // otherwise the English key.
        String langKey = LocaleManager.getLanguage(this) == LocaleManager.Lang.ru ?
                getResources().getString(R.string.lang_key_ru) :
                getResources().getString(R.string.lang_key_en);
        langTextView.setText(langKey);
        final Context context = this;
        langTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing and then starting the same intent recreates the screen under the new
                // locale; the intent keeps its extras, so a "rate" extra set to true leads to
                // another rate dialog attempt after each switch.
                LocaleManager.toggleLocale(context);
                MainActivity.this.finish();
                startActivity(MainActivity.this.getIntent());
            }
        });
    }

    private void setupLoadGameView() {
        //----Load game----
        final TextView loadGameText = (TextView) findViewById(R.id.textView2);

        // A failed query is swallowed and leaves the list null, which disables the label just as
        // an empty result does.
        List<Game> unfinishedGames = null;
        try {
            unfinishedGames = Game.getUnfinishedGamesNotRemote();
        } catch (Exception e) {
            //do nothing
        }

        if (unfinishedGames != null && !unfinishedGames.isEmpty()) {
            loadGameText.setEnabled(true);
            loadGameText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.main_brown));
            loadGameText.setClickable(true);

            // Only the first game in the returned list is offered, whatever its position means in
            // the query's ordering.
            final Game lastGame = unfinishedGames.get(0);
            final Context context = this;

            loadGameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameDto gameDto = null;
                    try {
                        gameDto = GameLoadService.load(lastGame, context);
                    } catch (Exception e) {
                        // A game that cannot be loaded is deleted, and the label is rebuilt: it
                        // then binds to the next unfinished game or is disabled if none remain.
                        lastGame.delete(true);

                        setupLoadGameView();
                        return;
                    }

                    Intent intent = new Intent(MainActivity.this, GameActivity.class);
                    // The loaded game travels to GameActivity under the "game" extra key.
                    intent.putExtra("game", gameDto);
                    MainActivity.this.startActivity(intent);
                }
            });
        } else {
            loadGameText.setEnabled(false);
            loadGameText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.gray));
            loadGameText.setClickable(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshing here makes the label reflect games finished or created in other screens; on
        // first launch it runs right after the onCreate call.
        setupLoadGameView();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Android calls onStart after onRestart, so on return to this screen the label is rebuilt
        // twice.
        setupLoadGameView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate and onStart.
        RemoteGameService.cleanup();
    }
}

package com.bravatix.bravatix.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.GameCharacter;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.models.v2.WordDto;
import com.bravatix.bravatix.service.RateAppService;
import com.bravatix.bravatix.view.RobberyPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResolveInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resuming a saved game from the main menu, and the rate prompt after a game. */
@RunWith(RobolectricTestRunner.class)
public class ResumeAndRateTest {
    private static final String STORE = "market://details?id=com.bravatix.bravatix";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.bravatix.bravatix";

    /** Background saves run at once, so each step sees the game as saved; sounds get a player. */
    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Builds a local game as the setup screens do (auto teams, words from the default book) and opens it. */
    static GameActivity openGame(int players, int words) {
        return openGame(newGame(players, words));
    }

    private static GameActivity openGame(GameDto game) {
        Context context = RuntimeEnvironment.getApplication();
        game.getSettings().setToss(false);
        Intent intent = new Intent(context, GameActivity.class).putExtra("game", game);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** A new game with auto teams and words from the default book, as the setup screens make it. */
    static GameDto newGame(int players, int words) {
        Context context = RuntimeEnvironment.getApplication();
        GameDto game = new GameDto((GameDto) null);
        game.generateTeams(players, GameCharacter.selectNTeams(context, players), context);
        Wordbook book = Wordbook.byTypeAndName(Wordbook.TYPE_BRAVATIX_BOOK, Wordbook.NAME_RU_NORMAL);
        for (Word word : Word.findNWords(Collections.singletonList(book), words)) {
            game.addWord(new WordDto(word.getWord(), word.getId()));
        }
        return game;
    }

    /** Taps the word card the given number of times, each as a user would: the game ignores taps less than 700 ms (wall clock) after the last one. */
    static void tapWord(GameActivity game, int taps) throws InterruptedException {
        for (int i = 0; i < taps; i++) {
            Thread.sleep(710);
            game.findViewById(R.id.layoutWord).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Presses Back, answers Yes and returns the intent the saved game opens the menu with. */
    static Intent leave(GameActivity game) {
        game.onBackPressed();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        Intent menu = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        return menu;
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Each team as its players' names and its score. */
    static List<String> teams(GameDto game) {
        List<String> teams = new ArrayList<>();
        for (TeamDto team : game.getTeams()) {
            StringBuilder names = new StringBuilder();
            for (PlayerDto player : team.getPlayers()) names.append(player.getName()).append(',');
            teams.add(names + " " + team.getScore());
        }
        return teams;
    }

    /** Clicks Load on a main menu opened with the given intent and returns the game it starts. */
    private static Intent load(Intent menuIntent) {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, menuIntent).setup().get();
        TextView load = menu.findViewById(R.id.textView2);
        assertTrue(load.isEnabled());
        load.performClick();
        Intent resume = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), resume.getComponent().getClassName());
        return resume;
    }

    /** Opens the main menu with the given intent; returns it if it shows the rate prompt, else null. */
    private static MainActivity menuAsking(Intent intent) {
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return ShadowDialog.getShownDialogs().size() > dialogs ? menu : null;
    }

    static View withText(View root, String text) {
        return LocalGameSetupTest.withText(root, TextView.class, text);
    }

    private static void addApp(Application app, String uri, String pkg) {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
                ShadowResolveInfo.newResolveInfo(pkg, pkg, pkg + ".Main"));
    }

    @Test
    public void loadOnTheMenuResumesTheLeftGame() throws Exception {
        Robolectric.buildActivity(MainActivity.class, AppStartTest.runInit()).setup();
        GameActivity game = openGame(6, 8);
        GameDto played = (GameDto) game.getIntent().getSerializableExtra("game");
        tapWord(game, 3);
        String title = text(game, R.id.title), round = text(game, R.id.textViewRound);
        assertEquals("2", text(game, R.id.textViewScore));

        Intent menuIntent = leave(game);
        assertFalse(menuIntent.getBooleanExtra("rate", true));
        assertNull("no rate prompt after round 1", menuAsking(menuIntent));
        Intent resume = load(menuIntent);
        GameDto loaded = (GameDto) resume.getSerializableExtra("game");
        assertEquals(teams(played), teams(loaded));
        assertEquals(played.getTeams().get(0).getExternalId(), loaded.getTeams().get(0).getExternalId());
        assertEquals(played.getPlayers().get(0).getExternalId(), loaded.getPlayers().get(0).getExternalId());
        assertEquals(played.getCurrentRound(), loaded.getCurrentRound());
        assertEquals(played.getWordsInHat().size(), loaded.getWordsInHat().size());

        ActivityController<GameActivity> again = Robolectric.buildActivity(GameActivity.class, resume).setup();
        idle();
        assertEquals(title, text(again.get(), R.id.title));
        assertEquals("2", text(again.get(), R.id.textViewScore));
        assertEquals(round, text(again.get(), R.id.textViewRound));

        // Going to the background saves the game too, updating the rows saved before.
        tapWord(again.get(), 2);
        assertEquals("3", text(again.get(), R.id.textViewScore));
        again.pause().stop();
        GameDto reloaded = (GameDto) load(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).getSerializableExtra("game");
        assertEquals(teams(loaded), teams(reloaded));
    }

    @Test
    public void leavingPastRoundOneAsksToRateAndRateOpensTheStoreApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class, AppStartTest.runInit()).setup();
        GameActivity game = openGame(2, 2);
        tapWord(game, 3);
        press(AlertDialog.BUTTON_POSITIVE); // the turn's words: continue, the hat is empty
        press(AlertDialog.BUTTON_POSITIVE); // round over: play another round
        assertTrue(text(game, R.id.textViewRound).endsWith(" 2"));

        Intent menuIntent = leave(game);
        assertTrue(menuIntent.getBooleanExtra("rate", false));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        addApp(app, STORE, "com.store");
        MainActivity menu = menuAsking(menuIntent);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.rate_app_title), ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse(STORE), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void laterAsksAgainOnTheThirdTimeNoAndRateStopAsking() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        addApp(app, WEB, "com.browser");
        Intent afterGame = new Intent(app, MainActivity.class).putExtra("rate", true);
        assertNotNull(menuAsking(afterGame));
        press(AlertDialog.BUTTON_NEGATIVE); // Later
        assertNull(menuAsking(afterGame));
        assertNull(menuAsking(afterGame));
        assertNotNull(menuAsking(afterGame));
        press(AlertDialog.BUTTON_NEUTRAL); // No
        for (int i = 0; i < 4; i++) assertNull(menuAsking(afterGame));

        new RateAppService(Robolectric.buildActivity(MainActivity.class).setup().get()).clear();
        MainActivity menu = menuAsking(afterGame);
        press(AlertDialog.BUTTON_POSITIVE); // Rate, with no store app: the store's web page
        assertEquals(Uri.parse(WEB), shadowOf(menu).getNextStartedActivity().getData());
        for (int i = 0; i < 4; i++) assertNull(menuAsking(afterGame));
    }

    @Test
    public void aGameStillLoadsAfterATeamThatPlayedIsRemoved() throws Exception {
        Robolectric.buildActivity(MainActivity.class, AppStartTest.runInit()).setup();
        GameActivity game = openGame(6, 8);
        GameDto played = (GameDto) game.getIntent().getSerializableExtra("game");
        tapWord(game, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the turn's time runs out
        press(AlertDialog.BUTTON_POSITIVE); // the turn's words: continue

        // On the teams tab, the team that scored: its menu, Delete team, Yes.
        ViewGroup tab = game.findViewById(R.id.commandsLayout);
        for (int i = 0; i < tab.getChildCount(); i++) {
            View team = tab.getChildAt(i);
            if (((TextView) team.findViewById(R.id.textViewTeamScore)).getText().toString().equals("1")) {
                PlayGameTest.menu(team, R.string.dialog_delete_team);
            }
        }
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, played.getTeams().size());

        GameDto loaded = (GameDto) load(leave(game)).getSerializableExtra("game");
        assertEquals(teams(played), teams(loaded));
    }

    @Test
    public void aGameStillLoadsWithScoreAndHatAgreeingAfterAPlayerWhoPlayedIsRemoved() throws Exception {
        Robolectric.buildActivity(MainActivity.class, AppStartTest.runInit()).setup();
        GameActivity game = openGame(5, 8);
        GameDto played = (GameDto) game.getIntent().getSerializableExtra("game");
        TeamDto three = played.getTeams().get(0);
        for (int turn = 0; turn < 2; turn++) { // each team explains one word
            if (turn > 0) press(AlertDialog.BUTTON_POSITIVE); // the next players
            tapWord(game, 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            press(AlertDialog.BUTTON_POSITIVE); // the turn's words: continue
        }
        assertEquals(6, played.getWordsInHat().size());

        // On the teams tab, the team of three: Edit team, clear the player who explained its turn, Save.
        PlayGameTest.menu(PlayGameTest.teamOf(game, three.getPlayers().get(0).getName()), R.string.dialog_edit_team);
        ViewGroup names = ShadowDialog.getLatestDialog().findViewById(R.id.namesLayout);
        ((TextView) names.getChildAt(0).findViewById(R.id.editPlayer1)).setText("");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, three.getPlayers().size());
        assertEquals(0, three.getScore());
        assertEquals(7, played.getWordsInHat().size());

        GameDto loaded = (GameDto) load(leave(game)).getSerializableExtra("game");
        assertEquals(teams(played), teams(loaded));
        assertEquals(7, loaded.getWordsInHat().size());
    }

    @Test
    public void wordsRobbedByAPlayerWhoLeavesGoBackIntoTheHatAndTheGameStillLoads() throws Exception {
        Robolectric.buildActivity(MainActivity.class, AppStartTest.runInit()).setup();
        GameDto played = newGame(7, 8);
        played.getSettings().setRobberyMode(true);
        GameActivity game = openGame(played);
        TeamDto three = played.getTeams().get(0);
        PlayerDto[] robbers = {three.getPlayers().get(0), three.getPlayers().get(1)};
        for (PlayerDto robber : robbers) { // the other two teams each explain one word, robbed by the team of three
            if (robber != robbers[0]) press(AlertDialog.BUTTON_POSITIVE); // the next players
            tapWord(game, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the time runs out on the word
            ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxWordExplained).performClick();
            press(AlertDialog.BUTTON_POSITIVE); // the turn's words: continue, then who guessed it
            ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.wordsLayout);
            for (int i = 0; i < rows.getChildCount(); i++) {
                RobberyPlayerView row = (RobberyPlayerView) rows.getChildAt(i);
                if (row.getPlayerDto() == robber) row.getRadioButton().performClick();
            }
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(2, three.getScore());
        assertEquals(6, played.getWordsInHat().size());

        // On the teams tab, the team of three: Edit team, clear the first robber, Save; then Delete team, Yes.
        View threeView = PlayGameTest.teamOf(game, robbers[0].getName());
        PlayGameTest.menu(threeView, R.string.dialog_edit_team);
        ViewGroup names = ShadowDialog.getLatestDialog().findViewById(R.id.namesLayout);
        ((TextView) names.getChildAt(0).findViewById(R.id.editPlayer1)).setText("");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, three.getScore());
        assertEquals(7, played.getWordsInHat().size());
        PlayGameTest.menu(threeView, R.string.dialog_delete_team);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(8, played.getWordsInHat().size());

        GameDto loaded = (GameDto) load(leave(game)).getSerializableExtra("game");
        assertEquals(teams(played), teams(loaded));
        assertEquals(8, loaded.getWordsInHat().size());
    }
}

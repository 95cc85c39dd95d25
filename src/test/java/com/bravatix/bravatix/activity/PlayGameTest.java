/*
 * Plays local games end to end on GameActivity under Robolectric: the timer, words, sounds, review
 * and round dialogs, scores, team edits from the Commands tab, and the sound switch. start() opens
 * the menu, runs AsyncTasks inline, and gives every MediaPlayer a 100 ms source while recording
 * each one created. It then builds a four-player game through ResumeAndRateTest.newGame with a 20
 * s turn, passing allowed at a one-point cost and no end on error, lets each test change the
 * settings, and opens the activity. Helpers read views and the latest dialog by id, move the
 * looper clock with idle(), and wait out the tap guard in real time, so each step acts on whatever
 * dialog was shown last.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameSettingsDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.view.GameOverView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local jobs: playing a game on GameActivity, and the sound switch in its bar. */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {
    /**
     * Every MediaPlayer the activity creates, in creation order; sounds() drains it, while the
     * volume test reads its last entry.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The GameDto passed in the intent; tests read teams, scores and the current team from it
     * after acting on the screen.
     */
    private GameDto game;

    /** Starts the app to its menu, builds the game as the setup screens do (auto teams, wordbook words, settings) and opens it. */
    private ActivityController<GameActivity> start(int words, Consumer<GameSettingsDto> choices) throws Exception {
        Robolectric.buildActivity(MainActivity.class, AppStartTest.runInit()).setup();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // MediaInfo(100, 0) makes every source report 100 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context ctx = RuntimeEnvironment.getApplication();
        game = ResumeAndRateTest.newGame(4, words);
        GameSettingsDto settings = game.getSettings();
        settings.setTimePerTurn(20);
        settings.setCanPass(true);
        settings.setMinusOnPass(true);
        settings.setFinishOnError(false);
        choices.accept(settings);
        // Puts all players into one new team with a random hat, each as a new PlayerDto with the
        // same name, and makes it the game's team.
        if (settings.isPersonalGame()) {
            TeamDto all = new TeamDto(HatImagesHelper.getRandomHat());
            for (PlayerDto player : game.getPlayers()) all.addPlayer(new PlayerDto(all, player.getName(), ctx));
            game.setTeam(all);
        }
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, new Intent(ctx, GameActivity.class).putExtra("game", game)).setup();
        // idle(0) runs posted work without moving the clock, so the screen has settled before the
        // test looks at it.
        idle(0);
        return c;
    }

    private static void idle(long ms) {
        // idleFor moves the looper's fake clock ahead and runs tasks that come due; the trailing
        // idle() runs anything posted by them. The game timer follows this clock, so idle(20000)
        // outlasts a whole 20 s turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks as a user would; the game ignores taps within 700 ms of wall time of the last one. */
    private static void tap(View root, int id) throws InterruptedException {
        // The guard counts wall time, which idle() does not move, so a real sleep of one
        // millisecond past it is needed. The idle(1000) after the click is why the clock reads
        // 00:19 right after the first tap.
        Thread.sleep(701);
        root.findViewById(id).performClick();
        idle(1000);
    }

    private List<Integer> sounds() {
        List<Integer> ids = new ArrayList<>();
        // Maps each recorded player to the raw resource it was built from, then clears the list so
        // the next call returns only newer sounds.
        for (MediaPlayer player : players) ids.add(shadowOf(player).getSourceResId());
        players.clear();
        return ids;
    }

    private static AlertDialog dialog() {
        // Casts to the support AlertDialog; if the latest dialog is of another kind, the cast
        // fails.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title() {
        return text(dialog().getWindow().getDecorView(), R.id.alertTitle);
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    /** Opens a team's menu on the Commands tab and picks an entry. */
    static void menu(View team, int entry) {
        // imageView3 opens the team's menu; the entry is found by its visible text, not by id.
        team.findViewById(R.id.imageView3).performClick();
        idle(0);
        ResumeAndRateTest.withText(dialog().getWindow().getDecorView(), team.getResources().getString(entry)).performClick();
        idle(0);
    }

    /** The Commands tab's view of the team whose pair the bar names. */
    private static View playing(GameActivity a) {
        // The bar title reads "explainer → guesser"; the part before the arrow names a player,
        // whose team view is returned.
        return teamOf(a, text(a.getSupportActionBar().getCustomView(), R.id.title).split(" → ")[0]);
    }

    /** The Commands tab's view of the team with the named player. */
    static View teamOf(GameActivity a, String player) {
        ViewGroup teams = a.findViewById(R.id.commandsLayout);
        // Returns the first team view containing the name as text, or null when no team has it.
        for (int i = 0; i < teams.getChildCount(); i++) if (ResumeAndRateTest.withText(teams.getChildAt(i), player) != null) return teams.getChildAt(i);
        return null;
    }

    @Test
    public void aTurnRunsFromTheFirstTapThroughTheReviewToTheNextPlayers() throws Exception {
        GameActivity a = start(6, x -> { }).get();
        View s = a.getWindow().getDecorView();
        // Three looper seconds pass before any tap and the clock still reads 00:20, so the timer
        // starts only on the first tap.
        idle(3000);
        assertEquals("00:20", text(s, R.id.textViewTime));
        assertEquals(a.getString(R.string.game_click_to_start), text(s, R.id.textViewHint));

        tap(s, R.id.layoutWord);
        assertEquals("00:19", text(s, R.id.textViewTime));
        // One tap shows a word, the next marks it explained, then pass and trash each bring a new
        // one: four distinct words. The sounds are correct for the explained word and wrong for
        // both pass and trash.
        String first = text(s, R.id.textViewWord);
        tap(s, R.id.layoutWord);
        String second = text(s, R.id.textViewWord);
        tap(s, R.id.textViewPass);
        String third = text(s, R.id.textViewWord);
        tap(s, R.id.imageViewTrash);
        String fourth = text(s, R.id.textViewWord);
        assertEquals(4, new HashSet<>(Arrays.asList(first, second, third, fourth)).size());
        assertEquals(Arrays.asList(R.raw.correct, R.raw.wrong, R.raw.wrong), sounds());

        // While paused, five seconds change neither the time nor the hidden word, and tapping the
        // word resumes on the same fourth word.
        tap(s, R.id.imageViewPause);
        String left = text(s, R.id.textViewTime);
        idle(5000);
        assertEquals(left, text(s, R.id.textViewTime));
        assertEquals(a.getString(R.string.game_paused_word), text(s, R.id.textViewWord));
        tap(s, R.id.layoutWord);
        assertEquals(fourth, text(s, R.id.textViewWord));

        // Twenty looper seconds run out the turn, which must play the pause, beep and stop sounds
        // and vibrate for 500 ms.
        idle(20000);
        assertTrue(sounds().containsAll(Arrays.asList(R.raw.pause_effect, R.raw.beep, R.raw.stop_signal)));
        assertEquals(500, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        AlertDialog review = dialog();
        ViewGroup rows = review.findViewById(R.id.wordsLayout);
        // The word on screen when time ran out is listed first. Before the change, points are 0 =
        // 1 explained - 1 fail; ticking that word gives 1 = 2 - 1.
        assertEquals(4, rows.getChildCount());
        String points = a.getString(R.string.game_words_explained) + " ";
        String counts = " " + a.getString(R.string.game_words_count_explained) + " - 1 " + a.getString(R.string.game_words_count_fail) + ")";
        assertEquals(points + "0 (1" + counts, title());
        assertEquals(fourth, text(rows.getChildAt(0), R.id.textViewWord));
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBoxWordExplained)).performClick();
        assertEquals(points + "1 (2" + counts, title());

        // Confirming the review opens the next-players dialog, whose message repeats the bar
        // title; confirming again leaves the first team with 1 point and the second with 0.
        press(DialogInterface.BUTTON_POSITIVE);
        View bar = a.getSupportActionBar().getCustomView();
        assertEquals(a.getString(R.string.dialog_next_players_title), title());
        assertEquals(text(bar, R.id.title), text(dialog().getWindow().getDecorView(), android.R.id.message));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.game_click_to_start), text(s, R.id.textViewHint));
        ViewGroup teams = a.findViewById(R.id.commandsLayout);
        assertEquals("1", text(teams.getChildAt(0), R.id.textViewTeamScore));
        assertEquals("0", text(teams.getChildAt(1), R.id.textViewTeamScore));

        String turn = text(bar, R.id.title);
        // Skipping before the turn starts asks for dialog_skip_turn, and confirming moves the bar
        // to another pair.
        tap(s, R.id.imageViewSkipTurn);
        assertEquals(a.getString(R.string.dialog_skip_turn), title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.dialog_next_players_title), title());
        assertNotEquals(turn, text(bar, R.id.title));
        assertTrue(bar.findViewById(R.id.title).getWidth() > 0 && bar.findViewById(R.id.textViewScore).getWidth() > 0);
    }

    @Test
    public void robberyScoresTheRobberAndAnEmptyHatEndsTheRoundThenTheGame() throws Exception {
        // With 3 words, the first tap shows a word and the next three explain all of them,
        // emptying the hat, so the review lists 3 rows, each showing the robbery hint.
        GameActivity a = start(3, x -> x.setRobberyMode(true)).get();
        View s = a.getWindow().getDecorView();
        String explainer = text(a.getSupportActionBar().getCustomView(), R.id.title).split(" → ")[0];
        for (int i = 0; i < 4; i++) tap(s, R.id.layoutWord);
        ViewGroup rows = dialog().findViewById(R.id.wordsLayout);
        assertEquals(3, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.textViewRobberyHint).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(a.getString(R.string.game_robbery_who), title());
        ViewGroup choices = dialog().findViewById(R.id.wordsLayout);
        assertEquals(3, choices.getChildCount());
        String robber = text(choices.getChildAt(2), R.id.textViewPlayer);
        // Clicking the name checks that row's radio button and unchecks the others.
        choices.getChildAt(2).findViewById(R.id.textViewPlayer).performClick();
        assertTrue(((RadioButton) choices.getChildAt(2).findViewById(R.id.radioButton)).isChecked());
        assertFalse(((RadioButton) choices.getChildAt(0).findViewById(R.id.radioButton)).isChecked());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(a.getString(R.string.dialog_round_finished_title), title());
        assertTrue(text(dialog().getWindow().getDecorView(), android.R.id.message).contains(explainer));
        ViewGroup teams = a.findViewById(R.id.commandsLayout);
        // Of the 3 words, the explainer's team ends with 2 points and the chosen robber's team
        // with 1.
        assertEquals("2", text(teams.getChildAt(0), R.id.textViewTeamScore));
        assertNotNull(ResumeAndRateTest.withText(teams.getChildAt(1), robber));
        assertEquals("1", text(teams.getChildAt(1), R.id.textViewTeamScore));

        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.dialog_next_players_title), title());
        assertEquals(a.getString(R.string.round) + " 2", text(a.getSupportActionBar().getCustomView(), R.id.textViewRound));
        press(DialogInterface.BUTTON_POSITIVE);
        // Round 2 shows 3 words added back to the hat; trashing all three again ends the round,
        // and the negative button ends the game.
        assertTrue(text(s, R.id.textViewWordsAdded).endsWith(" 3"));
        tap(s, R.id.layoutWord);
        for (int i = 0; i < 3; i++) tap(s, R.id.imageViewTrash);
        assertEquals(3, ((ViewGroup) dialog().findViewById(R.id.wordsLayout)).getChildCount());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.dialog_round_finished_title), title());
        press(DialogInterface.BUTTON_NEGATIVE);

        ViewGroup main = a.findViewById(R.id.mainLayout);
        // The game-over view is added as the last child of mainLayout; it names the winning team
        // with 2 points, which holds the explainer and not the robber.
        View over = main.getChildAt(main.getChildCount() - 1);
        assertTrue(over instanceof GameOverView);
        assertEquals(a.getString(R.string.winners), text(over, R.id.textViewGameOver));
        assertEquals("2", text(over, R.id.textViewScore));
        assertNotNull(ResumeAndRateTest.withText(over, explainer));
        assertNull(ResumeAndRateTest.withText(over, robber));
    }

    @Test
    public void theCommandsTabEditsTeamsBetweenTurnsAndBackSavesToTheMenu() throws Exception {
        GameActivity a = start(6, x -> { }).get();
        View s = a.getWindow().getDecorView();
        tap(s, R.id.layoutWord);
        String word = text(s, R.id.textViewWord);
        tap(s, R.id.layoutWord);
        ViewGroup teams = a.findViewById(R.id.commandsLayout);
        // Adding a team while a turn is running is refused with a toast, and the count stays at 2.
        menu(teams.getChildAt(0), R.string.dialog_add_team);
        assertEquals(a.getString(R.string.wait_for_turn_over), ShadowToast.getTextOfLatestToast());
        assertEquals(2, teams.getChildCount());

        // During a turn the skip button asks to finish it; the three presses confirm that, the
        // review, and the next players.
        tap(s, R.id.imageViewSkipTurn);
        assertEquals(a.getString(R.string.dialog_finish_turn), title());
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        View played = teams.getChildAt(0);
        assertEquals("1", text(played, R.id.textViewTeamScore));
        // The team that played has 1 point, and its word list shows the word it explained.
        menu(played, R.string.dialog_show_words);
        assertNotNull(ResumeAndRateTest.withText(dialog().getWindow().getDecorView(), word));
        press(DialogInterface.BUTTON_POSITIVE);

        menu(played, R.string.dialog_edit_team);
        ViewGroup names = dialog().findViewById(R.id.namesLayout);
        ((EditText) names.getChildAt(0).findViewById(R.id.editPlayer1)).setText("Ann");
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(ResumeAndRateTest.withText(played, "Ann"));

        // A new team is added with placeholder names and found by them; deleting it brings both
        // the screen and the GameDto back to 2 teams.
        menu(played, R.string.dialog_add_team);
        assertEquals(3, teams.getChildCount());
        View added = teamOf(a, a.getString(R.string.player1_placeholder));
        assertNotNull(ResumeAndRateTest.withText(added, a.getString(R.string.player2_placeholder)));
        menu(added, R.string.dialog_delete_team);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, teams.getChildCount());
        assertEquals(2, game.getTeams().size());

        // Back asks to leave; confirming opens MainActivity, and the game can be found by its id
        // among the saved rows.
        a.onBackPressed();
        idle(0);
        assertEquals(a.getString(R.string.dialog_exit_game_title), title());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent menu = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertNotNull(Game.byId(Game.class, game.getId()));
    }

    @Test
    public void deletingTheTeamWhoseTurnIsNextHandsTheTurnToTheNextTeamsPair() throws Exception {
        GameActivity a = start(6, x -> { }).get();
        View s = a.getWindow().getDecorView();
        // After the team the bar names is deleted, the remaining team's first two players become
        // the pair, both in the dialog and in the bar, and its first explained word scores there.
        menu(playing(a), R.string.dialog_delete_team);
        press(DialogInterface.BUTTON_POSITIVE);
        TeamDto left = game.getTeams().get(0);
        String pair = left.getPlayers().get(0).getName() + " → " + left.getPlayers().get(1).getName();
        assertEquals(a.getString(R.string.dialog_next_players_title), title());
        assertEquals(pair, text(dialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals(pair, text(a.getSupportActionBar().getCustomView(), R.id.title));
        press(DialogInterface.BUTTON_POSITIVE);
        tap(s, R.id.layoutWord);
        tap(s, R.id.layoutWord);
        assertEquals(1, left.getScore());
    }

    @Test
    public void renamingAPlayerOfTheCurrentPairShowsTheNewNameInTheBarAtOnce() throws Exception {
        GameActivity a = start(6, x -> { }).get();
        menu(playing(a), R.string.dialog_edit_team);
        ViewGroup names = dialog().findViewById(R.id.namesLayout);
        ((EditText) names.getChildAt(0).findViewById(R.id.editPlayer1)).setText("Ann");
        press(DialogInterface.BUTTON_POSITIVE);
        // The bar changes on save alone, with no turn being played.
        assertTrue(text(a.getSupportActionBar().getCustomView(), R.id.title).startsWith("Ann → "));
    }

    @Test
    public void removingAPlayerOfThePairAboutToPlayHandsTheTurnToAPairOfTheRest() throws Exception {
        GameActivity a = start(6, x -> { }).get();
        View s = a.getWindow().getDecorView();
        View team = playing(a);
        menu(team, R.string.dialog_edit_team);
        dialog().findViewById(R.id.buttonAddPlayer).performClick();
        ViewGroup names = dialog().findViewById(R.id.namesLayout);
        ((EditText) names.getChildAt(2).findViewById(R.id.editPlayer1)).setText("Kim");
        press(DialogInterface.BUTTON_POSITIVE);
        menu(team, R.string.dialog_edit_team); // clear the explainer of the pair the bar names
        names = dialog().findViewById(R.id.namesLayout);
        ((EditText) names.getChildAt(0).findViewById(R.id.editPlayer1)).setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        TeamDto rest = game.getCurrentTeam();
        assertEquals(rest.getPlayers().get(0).getName() + " → Kim", text(a.getSupportActionBar().getCustomView(), R.id.title));
        tap(s, R.id.layoutWord);
        tap(s, R.id.layoutWord);
        assertEquals(1, rest.getScore());
    }

    @Test
    public void aPersonalGameScoresEachPlayerAndATrashedWordEndsTheTurn() throws Exception {
        // With finish on error set, trashing a word ends the turn at once: the review lists the
        // explained and the trashed word, and the third sound is the stop signal.
        GameActivity a = start(4, x -> { x.setPersonalGame(true); x.setFinishOnError(true); }).get();
        View s = a.getWindow().getDecorView();
        View bar = a.getSupportActionBar().getCustomView();
        String[] pair = text(bar, R.id.title).split(" → ");
        tap(s, R.id.layoutWord);
        tap(s, R.id.layoutWord);
        tap(s, R.id.imageViewTrash);
        assertEquals(2, ((ViewGroup) dialog().findViewById(R.id.wordsLayout)).getChildCount());
        assertEquals(R.raw.stop_signal, (int) sounds().get(2));
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // After the two presses, the previous guesser explains, as personal play rotates the pair.
        assertEquals(pair[1], text(bar, R.id.title).split(" → ")[0]);

        for (int i = 0; i < 3; i++) tap(s, R.id.layoutWord);
        press(DialogInterface.BUTTON_POSITIVE);
        // This turn's three taps finish the round; the message names the first turn's guesser as
        // leader, and after the negative button that player is the winner with 3 points.
        assertEquals(a.getString(R.string.dialog_leader) + " " + pair[1] + ".\n\n" + a.getString(R.string.dialog_round_finished_message),
                text(dialog().getWindow().getDecorView(), android.R.id.message));
        press(DialogInterface.BUTTON_NEGATIVE);
        ViewGroup main = a.findViewById(R.id.mainLayout);
        View over = main.getChildAt(main.getChildCount() - 1);
        assertEquals(a.getString(R.string.winner), text(over, R.id.textViewGameOver));
        assertEquals(pair[1], text(over, R.id.textViewPersonalWinner));
        assertEquals("3", text(over, R.id.textViewScore));
    }

    @Test
    public void theSoundButtonFlipsIsKeptAndSilencesTheGame() throws Exception {
        ActivityController<GameActivity> c = start(6, x -> { });
        ImageView volume = c.get().findViewById(R.id.imageViewVolume);
        // The volume icon starts on and flips to off on a click; with sound off, the newest
        // player's left volume is 0.
        assertEquals(R.drawable.volume_up_white, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertEquals(R.drawable.volume_off_white, shadowOf(volume.getDrawable()).getCreatedFromResId());
        View s = c.get().getWindow().getDecorView();
        tap(s, R.id.layoutWord);
        tap(s, R.id.layoutWord);
        assertEquals(0f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0f);

        c.pause().stop().destroy();
        // The activity is rebuilt from the same intent and still shows sound off, so the choice
        // outlives the activity; switching it back on gives a volume of 1.
        GameActivity again = Robolectric.buildActivity(GameActivity.class, c.getIntent()).setup().get();
        volume = again.findViewById(R.id.imageViewVolume);
        assertEquals(R.drawable.volume_off_white, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        s = again.getWindow().getDecorView();
        tap(s, R.id.layoutWord);
        tap(s, R.id.layoutWord);
        assertEquals(1f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0f);
    }
}

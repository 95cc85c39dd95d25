/*
 * Covers the local-game screens under Robolectric. next clicks a view, asserts which activity it
 * started, pauses the caller, builds the new screen from that intent and then stops the caller.
 * back passes a finished screen's result code and intent to its caller and restarts it. withText
 * finds widgets by their visible label, so radio and box locate options by string resource. The
 * tests walk the main menu and its RU/EN switch, a full regular-game setup ending in GameActivity,
 * and the toss screen. They also check that the players and settings screens remember choices.
 */
package com.bravatix.bravatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.activity.settings.ChooseWordbooksActivity;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameSettingsDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.models.v2.WordDto;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local jobs: the main menu and its language, setting up a local game, the toss. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameSetupTest {

    /** Clicks a view, checks the screen it starts, pauses the caller and opens that screen as Android would. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<?> from, View view, Class<T> cls) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Pause, set up the target, then stop the caller: this is Android's order when one screen
        // covers another.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(cls, intent).setup();
        from.stop();
        return to;
    }

    /** Finishes a screen started for a result and hands its result back to the caller. */
    private static void back(ActivityController<?> from, ActivityController<?> to) {
        assertTrue(to.get().isFinishing());
        to.pause();
        // The result is delivered against the intent that started the child, so the caller's
        // result handling receives the child's code and data.
        shadowOf(from.get()).receiveResult(to.getIntent(), shadowOf(to.get()).getResultCode(), shadowOf(to.get()).getResultIntent());
        // The caller is restarted and resumed before the child is stopped and destroyed, matching
        // the order of a return through Back.
        from.restart().resume();
        to.stop().destroy();
    }

    static <T extends View> T withText(View root, Class<T> cls, String text) {
        // A depth-first search in child order that matches only TextViews of the requested class
        // with exactly this text. It returns the first match, or null when nothing matches.
        if (cls.isInstance(root) && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = withText(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the wordbook chooser from the words screen, toggles the named books and returns the row's new subtitle. */
    private static String chooseBooks(ActivityController<CustomWordsActivity> words, String... toggle) {
        ActivityController<ChooseWordbooksActivity> books = next(words, words.get().findViewById(R.id.clickableLayout), ChooseWordbooksActivity.class);
        ListView list = books.get().findViewById(R.id.listViewWordbooks);
        // populateItems makes the ListView create its rows, so their checkboxes exist to be found.
        shadowOf(list).populateItems();
        // The Russian normal book is ticked each time the chooser opens, whatever was picked
        // before.
        assertTrue(withText(list, CheckBox.class, Wordbook.NAME_RU_NORMAL).isChecked());
        for (String name : toggle) withText(list, CheckBox.class, name).performClick();
        books.get().findViewById(R.id.continueTextView).performClick();
        back(words, books);
        // The subtitle lists the chosen books by name in quotes.
        return ((TextView) words.get().findViewById(R.id.textViewSubTitle)).getText().toString();
    }

    private static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    private static Intent clickAndTakeNext(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String rulesTitle(Activity main) {
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, clickAndTakeNext(main, R.id.textView4)).setup().get();
        // The rules screen's title sits in its action bar's custom view.
        return ((TextView) rules.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void mainMenuOpensItsScreensAndTheLanguageLabelFlipsRuEn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity starts in Russian with textView2 disabled.
        assertEquals("Новая игра", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
        assertEquals("RU", ((TextView) main.findViewById(R.id.textViewLang)).getText().toString());
        assertFalse(main.findViewById(R.id.textView2).isEnabled());

        // All four clicks happen on the same activity. Each getNextStartedActivity call consumes
        // one started intent, so every click is checked against its own screen.
        int[] ids = {R.id.textView1, R.id.textView3, R.id.textView4, R.id.textView5};
        Class<?>[] screens = {StartGameActivity.class, WordbooksListActivity.class, RulesActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Intent next = clickAndTakeNext(main, ids[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        assertEquals("Правила", rulesTitle(main));

        // The language label finishes MainActivity and starts it again. The new instance shows
        // English labels.
        Intent again = clickAndTakeNext(main, R.id.textViewLang);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        MainActivity mainEn = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("EN", ((TextView) mainEn.findViewById(R.id.textViewLang)).getText().toString());
        assertEquals("Start game", ((TextView) mainEn.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Rules", rulesTitle(mainEn));

        // Switching back, then building MainActivity with no intent, still shows RU, so the
        // language choice outlives the intent.
        clickAndTakeNext(mainEn, R.id.textViewLang);
        mainEn = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("RU", ((TextView) mainEn.findViewById(R.id.textViewLang)).getText().toString());
    }

    @Test
    public void localGameIsSetUpThroughItsScreensAndTheGameOpens() throws Exception {
        // runInit seeds the wordbooks and words that the words and game screens read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppStartTest.runInit()).setup();
        ActivityController<StartGameActivity> start = next(main, main.get().findViewById(R.id.textView1), StartGameActivity.class);
        radio(start.get(), R.string.game_setting_regular_game).performClick();
        ActivityController<GameSettingPlayersActivity> players = next(start, start.get().findViewById(R.id.continueTextView), GameSettingPlayersActivity.class);

        Spinner count = players.get().findViewById(R.id.spinnerPlayersCount);
        count.setSelection(4); // "6"
        assertEquals("6", count.getSelectedItem());
        radio(players.get(), R.string.game_settings_auto_toss).performClick();
        ActivityController<CustomWordsActivity> words = next(players, players.get().findViewById(R.id.continueTextView), CustomWordsActivity.class);

        TextView left = words.get().findViewById(R.id.textViewWordsLeft);
        ((Spinner) words.get().findViewById(R.id.spinner4)).setSelection(2); // "5"
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.getText().toString().endsWith(" 30"));
        // Unticking every book keeps the default one; then the celebrities are chosen instead.
        assertEquals("\"" + Wordbook.NAME_RU_NORMAL + "\"", chooseBooks(words, Wordbook.NAME_RU_NORMAL));
        assertEquals("\"" + Wordbook.NAME_CELEBRITIES + "\"", chooseBooks(words, Wordbook.NAME_RU_NORMAL, Wordbook.NAME_CELEBRITIES));

        ((EditText) words.get().findViewById(R.id.editWord)).setText("кот, ,пёс");
        words.get().findViewById(R.id.buttonAddWord).performClick();
        assertEquals("2", ((TextView) words.get().findViewById(R.id.textViewWordsCount)).getText().toString());
        assertTrue(left.getText().toString().endsWith(" 28"));
        ActivityController<GameSettingsActivity> settings = next(words, words.get().findViewById(R.id.textViewContinue), GameSettingsActivity.class);

        ((Spinner) settings.get().findViewById(R.id.spinner2)).setSelection(3); // "40"
        // Each of these five options must start unticked and is ticked once.
        for (int title : new int[]{R.string.game_settings_timer_after_turn_finish, R.string.game_settings_can_pass,
                R.string.game_settings_minus_on_pass, R.string.game_settings_finish_on_error, R.string.game_settings_robbery_mode}) {
            CheckBox box = box(settings.get(), title);
            assertFalse(box.isChecked());
            box.performClick();
        }
        ActivityController<GameActivity> game = next(settings, settings.get().findViewById(R.id.continueTextView), GameActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        GameDto dto = (GameDto) game.getIntent().getSerializableExtra("game");
        GameSettingsDto s = dto.getSettings();
        assertEquals(40, s.getTimePerTurn());
        // The after-turn timer length is not set here, so 3 is the screen's default.
        assertEquals(3, s.getTimerAfterTurnFinish());
        assertTrue(s.isUseTimerAfterTurnFinish() && s.isCanPass() && s.isMinusOnPass() && s.isFinishOnError() && s.isRobberyMode());
        // Auto toss leaves both the toss flag and custom names off.
        assertFalse(s.isPersonalGame() || s.isRemoteGame() || s.isToss() || s.isUseCustomNames());
        assertEquals(5, s.getWordsPerPlayer());
        assertEquals(6, dto.getPlayers().size());
        // The six players form three teams, and the 30 words are the 2 typed ones plus 28 drawn
        // only from the celebrities book.
        assertEquals(3, dto.getTeams().size());
        assertEquals(30, dto.getWords().size());
        Set<String> celebrities = new HashSet<>();
        for (Word w : Word.byWordbook(Wordbook.byName(Wordbook.NAME_CELEBRITIES).getId())) celebrities.add(w.getWord());
        int own = 0;
        for (WordDto w : dto.getWords()) {
            if (w.isCustom()) own++;
            else assertTrue(w.getWord(), celebrities.contains(w.getWord()));
        }
        assertEquals(2, own);

        TabLayout tabs = game.get().findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(game.get().getString(R.string.tab_commands), tabs.getTabAt(0).getText().toString());
        assertEquals(game.get().getString(R.string.tab_game), tabs.getTabAt(1).getText().toString());
        TextView title = game.get().getSupportActionBar().getCustomView().findViewById(R.id.title);
        TeamDto first = dto.getCurrentTeam();
        // The bar shows the current team's first player handing over to the second.
        assertEquals(first.getPlayers().get(0).getName() + " → " + first.getPlayers().get(1).getName(), title.getText().toString());
        // The bar lays out its texts: whose turn, the team's score and the round.
        for (int id : new int[]{R.id.title, R.id.textViewScore, R.id.textViewRound}) assertTrue(game.get().findViewById(id).getWidth() > 0);
        TextView inHat = game.get().findViewById(R.id.textViewWordsAdded);
        assertEquals(game.get().getString(R.string.game_words_in_hat) + " 30", inHat.getText().toString());
    }

    /**
     * Builds a screen directly from a GameDto passed in the "game" extra, skipping the screens
     * that would normally come before it.
     */
    private static <T extends Activity> ActivityController<T> screen(Class<T> cls, GameDto game) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("game", game)).setup();
    }

    private static RadioButton radio(Activity a, int title) {
        return withText(content(a), RadioButton.class, a.getString(title));
    }

    private static CheckBox box(Activity a, int title) {
        return withText(content(a), CheckBox.class, a.getString(title));
    }

    @Test
    public void tossShowsEachPlayerAndTeamLetsANameChangeAndReturnsTheTeams() throws Exception {
        AppStartTest.runInit();
        ActivityController<GameSettingPlayersActivity> players = screen(GameSettingPlayersActivity.class, new GameDto((GameDto) null));
        ((Spinner) players.get().findViewById(R.id.spinnerPlayersCount)).setSelection(3); // "5"
        radio(players.get(), R.string.game_settings_toss).performClick();
        ActivityController<TossActivity> toss = next(players, players.get().findViewById(R.id.continueTextView), TossActivity.class);
        GameDto sent = (GameDto) toss.getIntent().getSerializableExtra("game");
        assertEquals(5, sent.getPlayers().size());
        TossActivity t = toss.get();
        TextView name = t.findViewById(R.id.textViewPlayerName);
        TextView mates = t.findViewById(R.id.textViewTeammates);
        ImageView hat = t.findViewById(R.id.imageViewHat);
        Set<String> seen = new HashSet<>();
        String renamed = null;
        // For each of the five players: the number is shown, and the name stays hidden behind the
        // plain hat until the hat is tapped. Then the hat shows the team's image, named "hat" plus
        // the hat number plus "_2". The teammate line uses the singular form for one teammate and
        // the plural for two.
        for (int i = 1; i <= 5; i++) {
            assertEquals(String.valueOf(i), ((TextView) t.findViewById(R.id.textViewPlayerNumber)).getText().toString());
            assertEquals(View.INVISIBLE, name.getVisibility());
            assertEquals(R.drawable.hat0, shadowOf(hat.getDrawable()).getCreatedFromResId());
            hat.performClick();
            assertEquals(View.VISIBLE, name.getVisibility());
            PlayerDto player = null;
            for (PlayerDto p : sent.getPlayers()) if (p.getName().equals(name.getText().toString())) player = p;
            // The player is matched by the displayed name, and seen.add fails if anyone is shown
            // twice.
            assertTrue(seen.add(player.getName()));
            TeamDto team = player.getTeam();
            assertEquals(t.getResources().getIdentifier("hat" + team.getHatNumber() + "_2", "drawable", t.getPackageName()), shadowOf(hat.getDrawable()).getCreatedFromResId());
            List<PlayerDto> others = team.getTeammates(player);
            String expected = others.size() == 1 ? t.getString(R.string.toss_your_teammate) + " " + others.get(0).getName()
                    : t.getString(R.string.toss_your_teammates) + " " + others.get(0).getName() + " " + t.getString(R.string.and) + " " + others.get(1).getName();
            assertEquals(expected, mates.getText().toString());
            // Only for the first player: the dialog renames them to a teammate's name in capitals.
            // The screen shows it with "(2)" appended, so "ANN" becomes "ANN(2)" when a teammate
            // is "Ann". Exactly one player keeps that name afterwards.
            if (renamed == null) {
                name.performClick();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.editPlayer1)).setText(others.get(0).getName().toUpperCase());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                renamed = others.get(0).getName().toUpperCase() + "(2)";
                assertEquals(renamed, name.getText().toString());
            }
            t.findViewById(R.id.buttonContinue).performClick();
        }
        back(players, toss);
        Intent words = shadowOf(players.get()).getNextStartedActivity();
        assertEquals(CustomWordsActivity.class.getName(), words.getComponent().getClassName());
        GameDto game = (GameDto) words.getSerializableExtra("game");
        assertTrue(game.getSettings().isToss());
        // The game carries the toss flag on to the words screen, with five players in two teams.
        assertEquals(2, game.getTeams().size());
        int named = 0;
        for (PlayerDto p : game.getPlayers()) if (p.getName().equals(renamed)) named++;
        assertEquals(1, named);
    }

    @Test
    public void playersScreenKeepsOneModeRemembersItAndCustomOpensThePlayersEditorWithTheCount() {
        ActivityController<GameSettingPlayersActivity> players = screen(GameSettingPlayersActivity.class, new GameDto((GameDto) null));
        GameSettingPlayersActivity p = players.get();
        // The toss mode is ticked by default, and index 2 selects 3 players.
        assertTrue(radio(p, R.string.game_settings_toss).isChecked());
        ((Spinner) p.findViewById(R.id.spinnerPlayersCount)).setSelection(2); // "3"
        radio(p, R.string.game_settings_custom_players).performClick();
        // The modes are exclusive: choosing custom players unticks both toss modes.
        assertFalse(radio(p, R.string.game_settings_toss).isChecked() || radio(p, R.string.game_settings_auto_toss).isChecked());
        p.findViewById(R.id.continueTextView).performClick();
        Intent custom = shadowOf(p).getNextStartedActivity();
        assertEquals(CustomPlayersActivity.class.getName(), custom.getComponent().getClassName());
        // The chosen count goes to the editor as the "players_count" extra.
        assertEquals(3, custom.getIntExtra("players_count", 0));
        GameSettingsDto s = ((GameDto) custom.getSerializableExtra("game")).getSettings();
        assertTrue(s.isUseCustomNames() && !s.isToss());
        players.pause().stop().destroy();

        // A new instance of the screen shows the remembered count and custom mode.
        p = screen(GameSettingPlayersActivity.class, new GameDto((GameDto) null)).get();
        assertEquals("3", ((Spinner) p.findViewById(R.id.spinnerPlayersCount)).getSelectedItem());
        assertTrue(radio(p, R.string.game_settings_custom_players).isChecked());
        assertFalse(radio(p, R.string.game_settings_toss).isChecked());
    }

    @Test
    public void settingsLockMinusOnPassWithoutPassingAreRememberedAndPersonalGameMakesOneTeam() {
        // The starting game has two teams of two, with hats 1 and 2.
        GameDto game = new GameDto((GameDto) null);
        for (int hat = 1; hat <= 2; hat++) {
            TeamDto team = new TeamDto(hat);
            team.addPlayer(new PlayerDto(team, "A" + hat, RuntimeEnvironment.getApplication()));
            team.addPlayer(new PlayerDto(team, "B" + hat, RuntimeEnvironment.getApplication()));
            game.addTeam(team);
        }
        ActivityController<GameSettingsActivity> settings = screen(GameSettingsActivity.class, game);
        GameSettingsActivity a = settings.get();
        CheckBox canPass = box(a, R.string.game_settings_can_pass), minus = box(a, R.string.game_settings_minus_on_pass);
        // Minus-on-pass stays disabled until passing is allowed. Unticking can-pass disables it
        // and unticks it too.
        assertFalse(minus.isEnabled());
        canPass.performClick();
        minus.performClick();
        assertTrue(minus.isEnabled() && minus.isChecked());
        canPass.performClick();
        assertFalse(minus.isEnabled() || minus.isChecked());
        canPass.performClick();
        minus.performClick();
        // A personal game puts all four players in a single team.
        box(a, R.string.game_settings_personal_game).performClick();
        ((Spinner) a.findViewById(R.id.spinner2)).setSelection(2); // "25"
        a.findViewById(R.id.continueTextView).performClick();
        GameDto sent = (GameDto) shadowOf(a).getNextStartedActivity().getSerializableExtra("game");
        assertEquals(1, sent.getTeams().size());
        assertEquals(4, sent.getTeams().get(0).getPlayers().size());
        assertTrue(sent.getSettings().isCanPass() && sent.getSettings().isMinusOnPass() && sent.getSettings().isPersonalGame());
        assertEquals(25, sent.getSettings().getTimePerTurn());
        settings.pause().stop().destroy();

        // The reopened screen restores the time, the ticked options and the enabled minus-on-pass
        // box; robbery mode, never ticked, stays off.
        a = screen(GameSettingsActivity.class, game).get();
        assertEquals("25", ((Spinner) a.findViewById(R.id.spinner2)).getSelectedItem());
        assertTrue(box(a, R.string.game_settings_can_pass).isChecked() && box(a, R.string.game_settings_personal_game).isChecked());
        assertTrue(box(a, R.string.game_settings_minus_on_pass).isEnabled() && box(a, R.string.game_settings_minus_on_pass).isChecked());
        assertFalse(box(a, R.string.game_settings_robbery_mode).isChecked());
    }
}

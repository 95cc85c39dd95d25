/*
 * Runs the launcher's init (AppStartTest.runInit) and checks that it fills every built-in wordbook
 * and the character rows up to minimum counts. It then checks that a second init leaves word ids,
 * character counts and an unfinished saved game unchanged, and that a book pushed below its
 * minimum is topped up without touching other books. books() and characters() take snapshots that
 * are compared before and after the second init. The saved game is made through
 * ResumeAndRateTest's helpers, which need that class's setUp to run first.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.Intent;

import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.GameCharacter;
import com.bravatix.bravatix.models.Language;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameLoadService;
import com.bravatix.bravatix.models.v2.PlayerDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Seed data: the launcher fills the built-in books and characters once, and a later launch keeps them and the saved game. */
@RunWith(RobolectricTestRunner.class)
public class SeedDataTest {

    /** Each book's expected count: InitActivity loads the file only into a book with fewer words. */
    private static final Map<String, Integer> BOOKS = new LinkedHashMap<>();
    static {
        // Each count is a lower bound: the tests assert at least this many words, and the deletion
        // test removes just enough words to leave one fewer than this.
        BOOKS.put(Wordbook.NAME_EN_EASY, 700);
        BOOKS.put(Wordbook.NAME_EN_NORMAL, 420);
        BOOKS.put(Wordbook.NAME_EN_COMPLEX, 130);
        BOOKS.put(Wordbook.NAME_RU_EASY, 4190);
        BOOKS.put(Wordbook.NAME_RU_NORMAL, 6620);
        BOOKS.put(Wordbook.NAME_RU_COMPLEX, 1990);
        BOOKS.put(Wordbook.NAME_CELEBRITIES, 335);
    }

    /** The word ids of each built-in book, sorted. */
    private static Map<String, List<Long>> books() {
        Map<String, List<Long>> books = new LinkedHashMap<>();
        for (String name : BOOKS.keySet()) {
            List<Long> ids = new ArrayList<>();
            for (Word word : Word.byWordbook(Wordbook.byTypeAndName(Wordbook.TYPE_BRAVATIX_BOOK, name).getId())) ids.add(word.getId());
            // Sorting lets two snapshots be compared with equals whatever order the query returns
            // the words in.
            Collections.sort(ids);
            books.put(name, ids);
        }
        return books;
    }

    private static List<Integer> characters() {
        // The Russian count comes first and the English count second; the test reads them back by
        // index 0 and 1.
        return Arrays.asList(GameCharacter.byLang(Language.ru()).size(), GameCharacter.byLang(Language.en()).size());
    }

    @Test
    public void firstLaunchFillsTheBooksAndALaterLaunchKeepsThemAndTheSavedGame() throws Exception {
        Intent menu = AppStartTest.runInit();
        Map<String, List<Long>> books = books();
        // The book name is the assertion message, so a failure says which book is short.
        for (String name : BOOKS.keySet()) assertTrue(name, books.get(name).size() >= BOOKS.get(name));
        List<Integer> characters = characters();
        assertTrue(characters.get(0) >= 38);
        assertTrue(characters.get(1) >= 34);

        // Auto teams as the players screen makes them, named from the Russian rows (the default language).
        Context context = RuntimeEnvironment.getApplication();
        Set<String> names = new HashSet<>();
        // Collects every name from each Russian row's three player columns, so any generated
        // player name can be checked against them.
        for (GameCharacter row : GameCharacter.byLang(Language.ru())) names.addAll(Arrays.asList(row.getPlayer1(), row.getPlayer2(), row.getPlayer3()));
        // Both 4 and 5 players must split into exactly two teams, with every player counted and
        // named from the Russian rows.
        for (int players : new int[]{4, 5}) {
            GameDto game = new GameDto((GameDto) null);
            game.generateTeams(players, GameCharacter.selectNTeams(context, players), context);
            assertEquals(2, game.getTeams().size());
            assertEquals(players, game.getPlayersCount());
            for (PlayerDto player : game.getPlayers()) assertTrue(player.getName(), player.getName() != null && names.contains(player.getName()));
        }

        // setUp makes background saves run at once, so the game is in the database by the time the
        // unfinished games are queried.
        new ResumeAndRateTest().setUp();
        Robolectric.buildActivity(MainActivity.class, menu).setup();
        GameActivity game = ResumeAndRateTest.openGame(4, 6);
        ResumeAndRateTest.tapWord(game, 3);
        ResumeAndRateTest.leave(game);
        Game saved = Game.getUnfinishedGamesNotRemote().get(0);
        List<String> teams = ResumeAndRateTest.teams(GameLoadService.load(saved, context));

        AppStartTest.runInit();
        assertEquals(books, books());
        assertEquals(characters, characters());
        // An unchanged id shows the second init kept the saved row rather than recreating it.
        assertEquals(saved.getId(), Game.getUnfinishedGamesNotRemote().get(0).getId());
        assertEquals(teams, ResumeAndRateTest.teams(GameLoadService.load(saved, context)));
    }

    @Test
    public void aShortBookIsFilledAgainWithoutTakingTheOtherBooksWords() throws Exception {
        AppStartTest.runInit();
        Map<String, List<Long>> books = books();
        List<Word> easy = Word.byWordbook(Wordbook.byTypeAndName(Wordbook.TYPE_BRAVATIX_BOOK, Wordbook.NAME_EN_EASY).getId());
        // Deletes size − minimum + 1 words from the front. With 700 words and a minimum of 700 it
        // deletes 1, leaving 699; with 705 it deletes 6, again leaving 699, so the next init sees
        // the book as short.
        DBHelper.delete(easy.subList(0, easy.size() - BOOKS.get(Wordbook.NAME_EN_EASY) + 1), true);

        AppStartTest.runInit();
        Map<String, List<Long>> after = books();
        assertTrue(after.get(Wordbook.NAME_EN_EASY).size() >= BOOKS.get(Wordbook.NAME_EN_EASY));
        for (String name : BOOKS.keySet()) {
            // Equal sorted id lists show the refill added new words to the short book and did not
            // reassign words from other books.
            if (!name.equals(Wordbook.NAME_EN_EASY)) assertTrue(name + " keeps its words", books.get(name).equals(after.get(name)));
        }
    }
}

/*
 * Persists a game DTO tree into the local database and writes the generated ids back into the
 * DTOs, so a later save updates rows instead of inserting them. saveSync is the entry point. For a
 * remote game it stores only the game row. Otherwise doSave stores the game, its custom words and
 * word list, the teams and players, the turns and turn words, and finally the current team. Each
 * child step matches DTOs to stored rows by id and inserts DTOs that have no match. For teams,
 * players and turns it also deletes stored rows that the DTO no longer holds.
 */
package com.bravatix.bravatix.models.v2;

import android.content.Context;
import android.util.Log;

import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.GameTurn;
import com.bravatix.bravatix.models.Player;
import com.bravatix.bravatix.models.Team;
import com.bravatix.bravatix.models.TurnWord;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;

import java.util.ArrayList;
import java.util.List;

public class GameSaveService {

    /**
     * Stores just the game row. A DTO with no id becomes a new row, and that row's id is copied
     * back into the DTO. A DTO with an id loads that row and overwrites it from the DTO.
     */
    public static void saveOnlyGame(GameDto gameDto) {
        if (gameDto.getId() == null) {
            Game game = new Game(gameDto);
            try {
                game.save();
            } catch (Exception e) {
                Log.v("HAT", e.getMessage());
                e.printStackTrace();
            }
            gameDto.setId(game.getId());
        } else {
            Game game = Game.byId(Game.class, gameDto.getId());
            game.updateFromDto(gameDto);
            game.save();
        }
    }

    /**
     * Any exception from either path is printed and swallowed, so the caller gets no signal that
     * the save failed.
     */
    public static void saveSync(String customWordbookName, GameDto gameDto, Context context) {
        try {
            GameSettingsDto gameSettings = gameDto.getSettings();

            if (gameSettings.isRemoteGame()) {
                saveOnlyGame(gameDto);
            } else {
                doSave(customWordbookName, gameDto, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The game row is saved first so that its id is on the DTO before saveWithWords runs, because
     * the custom wordbook name uses that id. saveTeams runs before saveGameTurns, so team and
     * player DTOs already carry ids when the turns are stored. The current team id is set last,
     * after saveTeams has given any new team its id.
     */
    private static void doSave(String customWordbookName, GameDto gameDto, Context context) {

        Game game;
        if (gameDto.getId() == null) {
            game = new Game(gameDto);
        } else {
            game = Game.byId(Game.class, gameDto.getId());
            game.updateFromDto(gameDto);
        }
        try {
            game.save();
        } catch (Exception e) {
            Log.v("HAT", e.getMessage());
        }
        gameDto.setId(game.getId());

        saveWithWords(customWordbookName, game, gameDto);

        gameDto.setId(game.getId());

        saveTeams(game, gameDto, context);
        saveGameTurns(game, gameDto);

        TeamDto teamDto = gameDto.getCurrentTeam();
        if (teamDto != null) {
            game.setCurrentTeamId(teamDto.getId());
            game.save();
        }
    }

    /**
     * The teams and players already stored for the game are the baseline. Each DTO reuses the
     * stored row with the same id or creates a new one, is updated and saved, and receives its id
     * back. Stored rows that no DTO reused are then deleted, so a removed team or player
     * disappears from the database.
     */
    private static void saveTeams(Game game, GameDto gameDto, Context context) {
        List<Team> existedTeams = Team.byGame(game);
        List<Player> existedPlayers = Player.byGame(game);

        List<Team> updatedTeams = new ArrayList<>();
        List<Player> updatedPlayers = new ArrayList<>();

        for (TeamDto teamDto : gameDto.getTeams()) {
            Team team = getTeamById(existedTeams, teamDto.getId());
            if (team == null) {
                team = new Team(game, teamDto);
            }
            team.updateFromTeamDto(teamDto);
            team.save();

            updatedTeams.add(team);

            teamDto.setId(team.getId());

            for (PlayerDto playerDto : teamDto.getPlayers()) {
                Player player = getPlayerById(existedPlayers, playerDto.getId());
                if (player == null) {
                    player = new Player(team, playerDto, context);
                }
                player.updateFromDto(playerDto, context);
                player.save();

                updatedPlayers.add(player);

                playerDto.setId(player.getId());
            }
        }

        List<Team> teamsToDelete = new ArrayList<>(existedTeams);
        teamsToDelete.removeAll(updatedTeams);

        List<Player> playersToDelete = new ArrayList<>(existedPlayers);
        playersToDelete.removeAll(updatedPlayers);

        DBHelper.delete(teamsToDelete, true);
        DBHelper.delete(playersToDelete, true);
    }

    /**
     * A null id means the DTO was never saved, so this returns null at once and the caller creates
     * a row.
     */
    private static Team getTeamById(List<Team> teams, Long id) {
        if (id == null) return null;
        for (Team team : teams) {
            if (team.getId().equals(id)) {
                return team;
            }
        }
        return null;
    }

    private static Player getPlayerById(List<Player> players, Long id) {
        if (id == null) return null;
        for (Player player : players) {
            if (player.getId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Custom words are stored first so that every WordDto has an id before the ids are collected.
     * The game keeps that id list, and each listed word's priority is incremented and saved in one
     * batch.
     */
    private static void saveWithWords(String customWordbookName, Game game, GameDto gameDto) {

        saveCustomWordbook(customWordbookName, gameDto);

        List<Long> ids = new ArrayList<>();

        for (WordDto wordDto : gameDto.getWords()) {
            ids.add(wordDto.getId());
        }
        game.setWordIds(ids);
        game.save();

        List<Word> words = Word.byIds(Word.class, ids);
        for (Word word : words) {
            word.incrementPriority();
        }
        Word.saveAll(words);
    }

    /**
     * Only custom words without an id are stored, all in one new wordbook named by appending the
     * game id to the prefix. For example, prefix "Custom" and game id 12 give "Custom12". If there
     * are no such words, nothing is created. Each new word id is written back to its DTO.
     */
    private static void saveCustomWordbook(String customWordbookName, GameDto gameDto) {

        List<WordDto> wordDtoList = new ArrayList<>();

        for (WordDto wordDto : gameDto.getWords()) {
            if (wordDto.isCustom() && wordDto.getId() == null) {
                wordDtoList.add(wordDto);
            }
        }

        if (wordDtoList.isEmpty()) {
            return;
        }

        String wordbookName = customWordbookName + gameDto.getId();
        Wordbook wordbook = new Wordbook("usergamebook", wordbookName);
        wordbook.save();

        for (WordDto wordDto : wordDtoList) {
            Word word = new Word(wordbook, wordDto.getWord());
            wordDto.setId(word.save().getId());
        }
    }

    /**
     * Turns and turn words are inserted or updated. Stored turns no longer in the DTO (those of a
     * removed team or player) are deleted, since their players are deleted too.
     */
    private static void saveGameTurns(Game game, GameDto gameDto) {
        List<TurnWord> existedTurnWords = TurnWord.byGame(game);
        List<GameTurn> existedGameTurns = GameTurn.byGame(game);
        List<GameTurn> turnsToDelete = new ArrayList<>(existedGameTurns);

        for (GameTurnDto gameTurnDto : gameDto.getGameTurns()) {
            GameTurn gameTurn = getGameTurnById(existedGameTurns, gameTurnDto.getId());
            if (gameTurn == null) {
                gameTurn = new GameTurn(game, gameTurnDto);
            }
            // A reused turn is removed from the delete list. A new turn was never in that list, so
            // the call changes nothing for it.
            turnsToDelete.remove(gameTurn);
            gameTurn.updateFromDto(gameTurnDto);
            gameTurn.save();

            gameTurnDto.setId(gameTurn.getId());

            for (TurnWordDto turnWordDto : gameTurnDto.getTurnWords()) {
                // A word that was not explained and never stored gets no row. A word already
                // stored is still updated.
                if (turnWordDto.isNotExplained() && turnWordDto.getId() == null) continue;

                TurnWord turnWord = getTurnWordById(existedTurnWords, turnWordDto.getId());

                if (turnWord == null) {
                    turnWord = new TurnWord(turnWordDto);
                }
                turnWord.updateFromDto(turnWordDto);
                turnWord.save();

                turnWordDto.setId(turnWord.getId());
            }
        }
        DBHelper.delete(turnsToDelete, true);
    }

    private static GameTurn getGameTurnById(List<GameTurn> gameTurns, Long id) {
        if (id == null) return null;
        for (GameTurn gameTurn : gameTurns) {
            if (gameTurn.getId().equals(id)) {
                return gameTurn;
            }
        }
        return null;
    }

    private static TurnWord getTurnWordById(List<TurnWord> turnWords, Long id) {
        if (id == null) return null;
        for (TurnWord turnWord : turnWords) {
            if (turnWord.getId().equals(id)) {
                return turnWord;
            }
        }
        return null;
    }
}

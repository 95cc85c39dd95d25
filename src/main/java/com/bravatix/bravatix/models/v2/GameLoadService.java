/*
 * Rebuilds a GameDto from the stored Game: words first, then teams with their players, then turns
 * with their words, and finally the current team. Turns look up teams and words by id, so both
 * must be loaded before them, and any lookup that finds nothing throws. A null game gives null.
 */
package com.bravatix.bravatix.models.v2;

import android.content.Context;

import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.GameTurn;
import com.bravatix.bravatix.models.Player;
import com.bravatix.bravatix.models.Team;
import com.bravatix.bravatix.models.TurnWord;
import com.bravatix.bravatix.models.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameLoadService {
    public static GameDto load(Game game, Context context) {
        if (game == null) {
            return null;
        }
        GameDto gameDto = new GameDto(game);

        loadWords(game, gameDto);
        loadTeams(game, gameDto, context);
        loadGameTurns(game, gameDto);

        // The stored current team id must match a loaded team, or getTeamById throws.
        if (game.getCurrentTeamId() != null) {
            gameDto.setCurrentTeam(gameDto.getTeamById(game.getCurrentTeamId()));
        }

        return gameDto;
    }

    private static void loadTeams(Game game, GameDto gameDto, Context context) {
        for (Team team : Team.byGame(game)) {
            TeamDto teamDto = new TeamDto(team);
            gameDto.addTeam(teamDto);
            for (Player player : Player.byTeam(team)) {
                teamDto.addPlayer(new PlayerDto(teamDto, player, context));
            }
        }
        // Team.byGame lists the newest team first; reversed back to the order the teams were saved in.
        Collections.reverse(gameDto.getTeams());
    }

    private static void loadWords(Game game, GameDto gameDto) {
        for (Word word : Game.getWordsForGameByIds(game)) {
            // The stored word id is kept so turn words can find the word with getWordById.
            gameDto.addWord(new WordDto(word.getWord(), word.getId()));
        }
    }

    // Loads the game's turns together with their words
    private static void loadGameTurns(Game game, GameDto gameDto) {
        for (GameTurn gameTurn : GameTurn.byGame(game)) {
            // A turn's team is found through its first player's team id.
            Player player = Player.byId(Player.class, gameTurn.getPlayer1Id());
            TeamDto team = gameDto.getTeamById(player.getTeamId());
            GameTurnDto gameTurnDto = new GameTurnDto(team, gameTurn);

            List<TurnWord> turnWords = TurnWord.byGameTurn(gameTurn);
            List<TurnWordDto> turnWordDtos = new ArrayList<>();
            for (TurnWord turnWord : turnWords) {
                WordDto wordDto = gameDto.getWordById(turnWord.getWordId());
                TurnWordDto turnWordDto = new TurnWordDto(gameTurnDto, wordDto, gameDto, turnWord);
                turnWordDtos.add(turnWordDto);
            }
            gameTurnDto.setTurnWords(turnWordDtos);
            gameDto.addGameTurn(gameTurnDto);
        }
    }
}

/*
 * Persists one game's settings and progress as a row of the game table, with each field mapped to
 * a column by its DBField annotation. Most on/off settings are stored as 0/1 ints and exposed
 * through boolean getters and setters. updateFromDto copies a GameDto's state and settings onto
 * the row. The static queries fetch games and the words chosen for a game. cleanUpGames prunes old
 * games: it first removes each pruned game's players, teams, turn words and turns, then the game
 * row itself.
 */
package com.bravatix.bravatix.models;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameSettingsDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@DBTable(name = "game")
public class Game extends BaseModel {

    /**
     * The defaults below are the settings a game built with the no-argument constructor starts
     * with; each int flag holds 1 for on and 0 for off, and its getter tests for exactly 1, so any
     * other stored value reads as off.
     */
    @DBField(name = "setting_time_per_turn")
    private int timePerTurn = 30;

    @DBField(name = "id_language")
    private long languageId;

    /**
     * Kept as text; updateFromDto always resets it to "1".
     */
    @DBField(name = "setting_complexity")
    private String complexity = "1";

    @DBField(name = "setting_words_per_player")
    private int wordsPerPlayer = 10;

    @DBField(name = "setting_finish_on_error")
    private int finishOnError = 1;

    @DBField(name = "setting_can_pass")
    private int canPass = 0;

    @DBField(name = "setting_rounds_num")
    private int roundsNum = 3;

    @DBField(name = "setting_minus_on_pass")
    private int minusOnPass = 1;

    @DBField(name = "setting_personal_game")
    private int personalGame = 0;

    @DBField(name = "setting_toss")
    private int toss = 1;

    @DBField(name = "setting_custom_names")
    private int useCustomNames = 0;

    @DBField(name = "setting_custom_words")
    private int useCustomWords = 0;

    /**
     * Read back through getSecondsLeft; the field name differs from the column name.
     */
    @DBField(name = "seconds_left")
    private int time = 0;

    @DBField(name = "setting_use_timer_after_turn_finish")
    private int useTimerAfterTurnFinish = 0;

    @DBField(name = "setting_timer_after_turn_finish")
    private int timerAfterTurnFinish = 3;

    @DBField(name = "state")
    private String state;

    @DBField(name = "created")
    private long created;

    /**
     * Comma-separated word ids, for example "3,7,12", built by setWordIds and pasted into an IN
     * clause by getWordsForGameByIds.
     */
    @DBField(name = "word_ids")
    private String wordIds;

    @DBField(name = "setting_robbery_mode")
    private int robberyMode = 0;

    @DBField(name = "setting_remote_mode")
    private int remoteMode = 0;

    /**
     * Boxed so that a game with no current team can hold null.
     */
    @DBField(name = "current_team_id")
    private Long currentTeamId;


    /**
     * A fresh game is pending, stamped with the current time in epoch milliseconds, and has no
     * seconds left.
     */
    public Game() {
        super();
        state = "pending";
        created = System.currentTimeMillis();
        time = 0;
    }

    public Game(GameDto gameDto) {
        updateFromDto(gameDto);
    }

    /**
     * Overwrites state, creation time, seconds left, external id and the settings from the DTO;
     * roundsNum, languageId, wordIds and currentTeamId keep their current values. The settings
     * object is dereferenced directly, so a DTO without settings throws NullPointerException.
     */
    public void updateFromDto(GameDto gameDto) {
        state = gameDto.getState();
        created = gameDto.getCreated();
        time = gameDto.getSecondsLeft();
        GameSettingsDto settings = gameDto.getSettings();
        this.timePerTurn = settings.getTimePerTurn();
        this.complexity = "1";
        this.wordsPerPlayer = settings.getWordsPerPlayer();
        this.setExternalId(gameDto.getExternalId());
        this.setFinishOnError(settings.isFinishOnError());
        this.setCanPass(settings.isCanPass());
        this.setMinusOnPass(settings.isMinusOnPass());
        this.setToss(settings.isToss());
        this.setUseCustomNames(settings.isUseCustomNames());
        this.setUseCustomWords(settings.isUseCustomWords());
        this.setPersonalGame(settings.isPersonalGame());
        this.setUseTimerAfterTurnFinish(settings.isUseTimerAfterTurnFinish());
        this.setTimerAfterTurnFinish(settings.getTimerAfterTurnFinish());
        this.setRobberyMode(settings.isRobberyMode());
        this.setRemoteMode(settings.isRemoteGame());
    }

    public int getTimePerTurn() {
        return timePerTurn;
    }

    public boolean getPersonalGame() {
        return personalGame == 1;
    }

    public void setPersonalGame(boolean personalGame) {
        this.personalGame = personalGame ? 1 : 0;
    }

    public Integer getRoundsNum() {
        return roundsNum;
    }

    public int getWordsPerPlayer() {
        return wordsPerPlayer;
    }

    public boolean getToss() {
        return toss == 1;
    }

    public void setToss(boolean toss) {
        this.toss = toss ? 1 : 0;
    }

    public boolean getFinishOnError() {
        return finishOnError == 1;
    }

    public void setFinishOnError(boolean finishOnError) {
        this.finishOnError = finishOnError ? 1 : 0;
    }

    public boolean canPass() {
        return canPass == 1;
    }

    public void setCanPass(boolean canPass) {
        this.canPass = canPass ? 1 : 0;
    }

    public boolean minusOnPass() {
        return minusOnPass == 1;
    }

    public void setMinusOnPass(boolean minusOnPass) {
        this.minusOnPass = minusOnPass ? 1 : 0;
    }

    public boolean getUseCustomNames() {
        return useCustomNames == 1;
    }

    public void setUseCustomNames(boolean useCustomNames) {
        this.useCustomNames = useCustomNames ? 1 : 0;
    }

    public boolean getUseCustomWords() {
        return useCustomWords == 1;
    }

    public void setUseCustomWords(boolean useCustomWords) {
        this.useCustomWords = useCustomWords ? 1 : 0;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getSecondsLeft() {
        return time;
    }

    public long getCreated() {
        return this.created;
    }

    public Long getCurrentTeamId() {
        return currentTeamId;
    }

    public void setCurrentTeamId(Long currentTeamId) {
        this.currentTeamId = currentTeamId;
    }

    public boolean getUseTimerAfterTurnFinish() {
        return useTimerAfterTurnFinish == 1;
    }

    public void setUseTimerAfterTurnFinish(boolean useTimerAfterTurnFinish) {
        this.useTimerAfterTurnFinish = useTimerAfterTurnFinish ? 1 : 0;
    }

    public int getTimerAfterTurnFinish() {
        return timerAfterTurnFinish;
    }

    public void setTimerAfterTurnFinish(int timerAfterTurnFinish) {
        this.timerAfterTurnFinish = timerAfterTurnFinish;
    }

    public String getWordIds() {
        return wordIds;
    }

    /**
     * Joins the ids with commas: [3, 7, 12] gives "3,7,12", and an empty list gives "". A null
     * list throws NullPointerException at the loop.
     */
    public void setWordIds(List<Long> wordIds) {
        this.wordIds = "";
        for (Long id : wordIds) {
            this.wordIds += id + ",";
        }
        // Each id was followed by a comma, so the last character is dropped; for an empty list
        // there is nothing to drop.
        if (wordIds.size() > 0) {
            this.wordIds = this.wordIds.substring(0, this.wordIds.length() - 1);
        }
    }

    public boolean getRobberyMode() {
        return robberyMode == 1;
    }

    public void setRobberyMode(boolean robberyMode) {
        this.robberyMode = robberyMode ? 1 : 0;
    }

    public boolean getRemoteMode() {
        return remoteMode == 1;
    }

    public void setRemoteMode(boolean remoteMode) {
        this.remoteMode = remoteMode ? 1 : 0;
    }

    public String getComplexity() {
        return complexity;
    }


    /**
     * Newest non-deleted game by _id.
     */
    public static Game getLastGame() {
        String sql = "SELECT * FROM " + getTableName(Game.class) + " WHERE deleted=0 ORDER BY _id DESC LIMIT 1";
        return findUnique(Game.class, sql);
    }

    /**
     * Only rows whose state is exactly 'active' and whose remote flag is 0, newest first.
     */
    public static List<Game> getUnfinishedGamesNotRemote() {
        String sql = "SELECT * FROM " + getTableName(Game.class) + " WHERE deleted=0 and setting_remote_mode=0 and (state = 'active') ORDER BY _id DESC";
        return findList(Game.class, sql);
    }

    public static List<Game> getGamesWithCustomNames() {
        String sql = "SELECT * FROM " + getTableName(Game.class) + " WHERE deleted=0 and setting_custom_names = 1 ORDER BY _id DESC";
        return findList(Game.class, sql);
    }

    /**
     * The stored id list is pasted into the IN clause as-is, so the query's words are exactly
     * those named in wordIds.
     */
    public static List<Word> getWordsForGameByIds(Game game) {
        String sql = String.format("SELECT * FROM %s WHERE _id in (%s) ", getTableName(Word.class), game.getWordIds());
        return Word.findList(Word.class, sql);
    }

    /**
     * Keeps a small set of games and deletes the rest. After the reverse, the first game in the
     * list is treated as the newest and is always kept. A finished game without custom names is
     * always dropped. Active or finished custom-names games are kept while fewer than four kept
     * games use custom names. Then the first other active game is kept. Everything else is
     * dropped, including every pending game except the newest. Example: newest uses custom names
     * (count 1); three more finished custom-names games are kept (count 4); a fifth finished one
     * is dropped.
     */
    public static void cleanUpGames() {
        List<Game> games = all(Game.class);
        Collections.reverse(games);
        Game newestGame = null;
        String state;
        Game lastActiveGame = null;
        int gamesWithCustomNamesCount=0;
        List<Game> gamesToLeave = new ArrayList<Game>();

        for (Game game : games) {
            if(newestGame == null){
                if(game.getUseCustomNames()){
                    gamesWithCustomNamesCount++;
                }
                gamesToLeave.add(game);
                newestGame = game;
                continue;
            }
            state = game.getState();
            // A game with a null state throws NullPointerException here.
            boolean finished = state.equals("finished");
            boolean started = state.equals("active");
            if(finished && !game.getUseCustomNames()){
                continue;
            }
            if((started || finished) && game.getUseCustomNames() && gamesWithCustomNamesCount < 4) {
                gamesToLeave.add(game);

                gamesWithCustomNamesCount++;
                continue;
            }
            // The first active game seen after the newest one is kept.
            if(started && lastActiveGame == null){
                // A custom-names game reaching this point always has the counter at four or more,
                // because with fewer it would have been kept by the rule above.
                if(game.getUseCustomNames()){
                    gamesWithCustomNamesCount++;
                }
                gamesToLeave.add(game);
                lastActiveGame = game;
            }
        }

        // The kept games are the same instances taken from games, so removeAll leaves exactly the
        // games to prune.
        List<Game> finalGamesToCleanUp = new ArrayList<Game>(games);
        finalGamesToCleanUp.removeAll(gamesToLeave);

        // Child rows are removed before the game rows that they refer to.
        for(Game game: finalGamesToCleanUp){
            cleanupGame(game);
        }
        DBHelper.delete(finalGamesToCleanUp , true);
    }

    /**
     * All four lists are fetched before anything is deleted, so TurnWord.byGame can still join
     * through this game's turns.
     */
    private static void cleanupGame(Game game){
        List<TurnWord> turnWords = TurnWord.byGame(game);
        List<GameTurn> gameTurns = GameTurn.byGame(game);
        List<Team> teams = Team.byGame(game);
        List<Player> players = Player.byGame(game);
        DBHelper.delete(players , true);
        DBHelper.delete(teams , true);
        DBHelper.delete(turnWords , true);
        DBHelper.delete(gameTurns , true);
    }
}

/*
 * Holds one game's teams with their players, words, turns, current team, per-device submitted
 * words and inner GameStateDto, and converts it to and from JSON with Gson over @Expose fields.
 * Remote copies are merged into an existing instance through updateState, which uses DtoHelper and
 * ObjectsMap to keep existing object references and update them in place. A static counter issues
 * external ids and is carried in JSON through nextId, so fresh ids follow those of loaded games.
 * Hat contents are worked out on demand from the words, the trashed words and the turns of the
 * current round.
 */
package com.bravatix.bravatix.models.v2;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.graph.GraphAdapterBuilder;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.GameCharacter;
import com.bravatix.bravatix.service.DeviceUidService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public class GameDto implements Serializable, BaseDto<GameDto> {
    // toStateShort sends the pending, joining, finished and adding_words states uppercased;
    // STATE_ACTIVE defers to the inner GameStateDto's state.
    public static final String STATE_JOINING = "joining";
    public static final String STATE_PENDING = "pending";
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_FINISHED = "finished";
    public static final String STATE_ADDING_WORDS = "adding_words";

    // One counter for all GameDto instances, raised to the highest nextId seen by fromJson and
    // updateState.
    private static int next = 0;

    @Override
    public void updateState(GameDto newGame) {
        // The counter is raised even for local games, before the early return below.
        next = Math.max(newGame.nextId, next);
        if (!getSettings().isRemoteGame()) {
            // there is no need to update local games
            return;
        }

        // Registers this instance under its external id as it stands before the assignment below
        // replaces it with newGame's.
        ObjectsMap.put(externalId, this);

        state = newGame.state;
        updated = newGame.updated;
        created = newGame.created;
        secondsLeft = newGame.secondsLeft;
        externalId = newGame.getExternalId();
        settings.updateSettings(newGame.settings);
        isDeleted = newGame.isDeleted();

        // Lists are merged by external id, keeping the existing element instances (or those
        // registered in ObjectsMap) and updating them in place rather than taking newGame's
        // objects.
        words = DtoHelper.updateCollection(words, newGame.words);
        teams = DtoHelper.updateCollection(teams, newGame.teams);
        teams = DtoHelper.updateCollection(teams, newGame.teams);
        gameTurns = DtoHelper.updateCollection(gameTurns, newGame.gameTurns);
        // newGame.getCurrentTeam() falls back to newGame's first team, so currentTeam is cleared
        // only when newGame has no teams. Otherwise the team is the instance ObjectsMap holds for
        // that id, which the teams merge above also prefers.
        if (newGame.getCurrentTeam() != null) {
            currentTeam = (TeamDto) ObjectsMap.getObject(newGame.getCurrentTeam().getExternalId());
        } else {
            currentTeam = null;
        }
        // When this game has no state yet, it adopts newGame's object and still runs updateState
        // on it, with itself as the source.
        if (gameState != null) {
            gameState.updateState(newGame.getGameState());
        } else if (newGame.getGameState() != null) {
            gameState = newGame.getGameState();
            gameState.updateState(newGame.getGameState());
        }
        updateDeviceWords(newGame);
    }

    // Entries for other devices are replaced by the incoming sets, stored by reference. This
    // device's own entry is taken from updatedGame only when none exists locally, so words entered
    // here are not overwritten by a remote copy.
    public void updateDeviceWords(GameDto updatedGame) {
        DeviceDto thisDevice = DeviceUidService.getThisDevice();
        if (updatedGame.getDeviceWords() == null) {
            return;
        }
        if (deviceWords == null) {
            deviceWords = new HashMap<>();
        }
        for (Map.Entry<String, Set<String>> entry : updatedGame.getDeviceWords().entrySet()) {
            if (entry.getKey().equals(thisDevice.getId())) {
                if (deviceWords.get(thisDevice.getId()) == null) {
                    deviceWords.put(thisDevice.getId(), entry.getValue());
                }
            } else {
                deviceWords.put(entry.getKey(), entry.getValue());
            }
        }
    }

    // Custom words from every device come first in random order, then the existing words fill up
    // to the previous word count. Example: 10 words and 3 device words give 3 custom words plus
    // the first 7 old ones. With 12 device words, all 12 are kept and no old word, so the list can
    // grow.
    public void updateWordsInHat() {
        int wordsCount = words.size();
        // replacing all custom words
        List<WordDto> newWords = new ArrayList<>();
        for (String newWord : getShuffledWords(getAllDeviceWords())) {
            WordDto wordDto = new WordDto(newWord);
            wordDto.setCustom(true);
            newWords.add(wordDto);
        }
        for (WordDto wordDto : words) {
            if (newWords.size() >= wordsCount) {
                break;
            }
            newWords.add(wordDto);
        }
        words = newWords;
    }

    // Links each word to the device that submitted it. Device ids come from the players' devices,
    // word texts come from deviceWords, and words are matched by text. Words from a device no
    // player uses are left out; if two devices submitted the same text, whichever entry the
    // HashMap iteration reaches last wins.
    public Map<WordDto, DeviceDto> wordAuthors() {
        if (deviceWords == null) {
            return new HashMap<>();
        }
        Map<String, DeviceDto> playerToDevice = new HashMap<>();
        for (PlayerDto playerDto : getPlayers()) {
            DeviceDto device = playerDto.getDeviceDto();
            if (device != null) {
                playerToDevice.put(device.getId(), device);
            }
        }
        Map<String, DeviceDto> wordToDevice = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : deviceWords.entrySet()) {
            for (String word : entry.getValue()) {
                DeviceDto deviceDto = playerToDevice.get(entry.getKey());
                if (deviceDto != null) {
                    wordToDevice.put(word, deviceDto);
                }
            }
        }

        Map<WordDto, DeviceDto> result = new HashMap<>();
        for (WordDto wordDto : words) {
            DeviceDto deviceDto = wordToDevice.get(wordDto.getWord());
            if (deviceDto != null) {
                result.put(wordDto, deviceDto);
            }
        }
        return result;
    }

    // Copies the set, in HashSet order, into a list and swaps each position i with a random index
    // j anywhere in the list.
    private List<String> getShuffledWords(Set<String> wordSet) {
        List<String> array = new ArrayList<>(wordSet);
        for (int i = 0; i < array.size(); i++) {
            int j = (int) (Math.random() * array.size());
            String t = array.get(i);
            array.set(i, array.get(j));
            array.set(j, t);
        }
        return array;
    }


    // Needs a non-null gameState. Returns false when it records no device, else whether that
    // device's id equals the cached id of the running device.
    public boolean isThisDevice() {
        DeviceDto currentDevice = null;
        if (getGameState().getDevice() != null) {
            currentDevice = getGameState().getDevice();
        }
        if (currentDevice == null) {
            return false;
        }
        return currentDevice.isThisDevice();
    }

    @Expose
    private GameStateDto gameState;

    public GameStateDto getGameState() {
        return gameState;
    }

    // Needs gameState and its state to be non-null.
    public boolean isGameOver() {
        return gameState.getState().equals("GAME_OVER");
    }

    public void setGameState(GameStateDto gameState) {
        this.gameState = gameState;
    }

    @Expose
    private String state;
    @Expose
    private long created;
    @Expose
    private long updated;

    public String getState() {
        return state;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }

    // Null stores 1, a flag value rather than a time. Otherwise it stores the current clock plus
    // delta; for example, delta -500 stores now minus half a second.
    public void updated(Long delta) {
        if (delta == null) {
            updated = 1; // flag
            return;
        }
        updated = System.currentTimeMillis() + delta;
    }

    @Expose
    private String externalId;

    @Override
    public String getExternalId() {
        return externalId;
    }

    // Copies the stored game's scalar fields and settings; words, teams and turns start empty and
    // are filled by GameLoadService.
    public GameDto(Game game) {
        id = game.getId();
        state = game.getState();
        externalId = game.getExternalId();
        created = game.getCreated();
        secondsLeft = game.getSecondsLeft();
        settings = new GameSettingsDto(game);
        gameState = new GameStateDto();
    }


    // Starts a fresh pending game with no external id. Settings are copied from existingGame when
    // given; otherwise the field default is kept.
    public GameDto(GameDto existingGame) {
        state = STATE_PENDING;
        created = System.currentTimeMillis();
        secondsLeft = 0;
        if (existingGame != null) {
            settings = new GameSettingsDto(existingGame.getSettings());
        }
        gameState = new GameStateDto();
    }

    @Expose
    private int secondsLeft = 0;
    @Expose
    private GameSettingsDto settings = new GameSettingsDto();

    @Expose
    private boolean isDeleted = false;
    // Database id, not @Expose, so toJson leaves it out and fromJson leaves it null.
    private Long id = null;
    @Expose
    private List<TeamDto> teams = new ArrayList<>();

    public GameSettingsDto getSettings() {
        return settings;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public List<TeamDto> getTeams() {
        return teams;
    }

    // Sorts a copy by TeamDto's natural order and returns the last team; throws when there are no
    // teams.
    public TeamDto getLeaders() {
        List<TeamDto> teamDtos = new ArrayList<>(getTeams());
        Collections.sort(teamDtos);
        return teamDtos.get(teamDtos.size() - 1);
    }

    public List<PlayerDto> getPlayers() {
        List<PlayerDto> result = new ArrayList<>();
        for (TeamDto team : teams) {
            result.addAll(team.getPlayers());
        }
        return result;
    }

    public void addTeam(TeamDto team) {
        team.setGameDto(this);
        teams.add(team);
    }

    public void clearTeams() {
        teams.clear();
    }

    // Keeps the caller's list itself, so later changes to that list change this game's teams.
    public void setTeams(List<TeamDto> teams) {
        this.teams = teams;
        for (TeamDto t : teams) {
            t.setGameDto(this);
        }
    }

    // Replaces all teams with the single given team
    public void setTeam(TeamDto team) {
        this.teams.clear();
        this.teams.add(team);
        team.setGameDto(this);
    }

    public int getPlayersCount() {
        int playersCount = 0;
        for (TeamDto team : teams) {
            playersCount += team.getPlayers().size();
        }
        return playersCount;
    }

    @Expose
    private List<WordDto> words = new ArrayList<>();

    public List<WordDto> getWords() {
        return words;
    }

    // Teams state
    @Expose
    private TeamDto currentTeam;

    // Defaults to the first team on first read and stores that choice; it stays null only while
    // there are no teams.
    public TeamDto getCurrentTeam() {
        if (currentTeam == null && getTeams().size() > 0) {
            currentTeam = getTeams().get(0);
        }
        return currentTeam;
    }

    public void setCurrentTeam(TeamDto currentTeam) {
        this.currentTeam = currentTeam;
    }

    @Expose
    private List<GameTurnDto> gameTurns = new ArrayList<>();

    public List<GameTurnDto> getGameTurns() {
        return gameTurns;
    }

    public GameTurnDto getLastGameTurn() {
        if (gameTurns.size() > 0) {
            return gameTurns.get(gameTurns.size() - 1);
        }
        return null;
    }

    // Round 1 before any turn; otherwise the round of the last turn in list order.
    public int getCurrentRound() {
        GameTurnDto lastGameTurn = getLastGameTurn();
        return lastGameTurn == null ? 1 : lastGameTurn.getRound();
    }

    // The hat holds all words minus any trashed in any turn and minus those explained in the
    // current round; matching uses WordDto equality. Example: with words a, b, c, d, a explained
    // in round 1, b explained in round 2 and c trashed, the hat in round 2 holds a and d.
    public List<WordDto> getWordsInHat() {
        List<WordDto> allTrashWords = new ArrayList<>();
        for (GameTurnDto gameTurn : gameTurns) {
            allTrashWords.addAll(gameTurn.getTrashWords());
        }
        int round = getCurrentRound();
        List<GameTurnDto> turnsInRound = new ArrayList<>();
        for (GameTurnDto gameTurn : gameTurns) {
            if (gameTurn.getRound() == round) {
                turnsInRound.add(gameTurn);
            }
        }

        List<WordDto> wordsInHat = new ArrayList<>(words);
        wordsInHat.removeAll(allTrashWords);
        for (GameTurnDto gameTurnDto : turnsInRound) {
            wordsInHat.removeAll(gameTurnDto.getExplainedWords());
        }

        return wordsInHat;
    }

    public int getSecondsLeft() {
        return secondsLeft;
    }

    public void setSecondsLeft(int timeLeft) {
        secondsLeft = timeLeft;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void addGameTurn(GameTurnDto gameTurn) {
        gameTurns.add(gameTurn);
    }

    /**
     * Words the given players guessed in the turns that stay (words robbed in other teams' turns)
     * go back into the hat, so no saved word names a player who left the game.
     */
    public void returnWordsGuessedBy(List<PlayerDto> guessers) {
        // Scans every turn; List.contains decides matches through PlayerDto equality.
        for (GameTurnDto gameTurn : gameTurns) {
            for (TurnWordDto turnWord : gameTurn.getTurnWords()) {
                if (guessers.contains(turnWord.getGuessedPlayerDto())) {
                    turnWord.setState(TurnWordDto.State.NOT_EXPLAINED);
                }
            }
        }
    }


    public void setGameTurns(List<GameTurnDto> turns) {
        gameTurns = turns;
    }

    public void addWord(WordDto word) {
        words.add(word);
    }

    public void clearWords() {
        words.clear();
    }

    public void setWords(List<WordDto> words) {
        this.words = words;
    }

    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    // Pre-increments the shared counter. With next at 0 the first call returns "1"; after fromJson
    // with nextId 7 it returns "8".
    public static String getNextExternalId() {
        next++;
        return String.valueOf(next);
    }

    // Replaces the teams with one per character, two players each, plus the character's third
    // player on the first team when numberOfPlayers is odd. Hat icons cycle when there are more
    // characters than hats. Example: 5 players over 2 characters give teams of 3 and 2.
    public void generateTeams(int numberOfPlayers, List<GameCharacter> characters, Context context) {
        teams = new ArrayList<>();

        List<Integer> hatIcons = HatImagesHelper.getShuffledHats();
        for (int i = 0; i < characters.size(); i++) {
            GameCharacter character = characters.get(i);
            TeamDto team = new TeamDto(hatIcons.get(i % hatIcons.size()));
            team.addPlayer(new PlayerDto(team, character.getPlayer1(), context));
            team.addPlayer(new PlayerDto(team, character.getPlayer2(), context));
            if (i == 0 && numberOfPlayers % 2 != 0) {
                team.addPlayer(new PlayerDto(team, character.getPlayer3(), context));
            }
            this.addTeam(team);
        }
    }

    // Linear search. An unknown id throws RuntimeException rather than returning null, as
    // getPlayerById and getWordById also do.
    public TeamDto getTeamById(long id) {
        for (TeamDto team : getTeams()) {
            if (team.getId() == id) {
                return team;
            }
        }
        throw new RuntimeException("No team for id " + id);
    }

    public PlayerDto getPlayerById(long id) {
        for (TeamDto team : getTeams()) {
            for (PlayerDto player : team.getPlayers()) {
                if (player.getId() == id) {
                    return player;
                }
            }
        }
        throw new RuntimeException("No player for id " + id);
    }

    public WordDto getWordById(long id) {
        for (WordDto word : getWords()) {
            if (word.getId() == id) {
                return word;
            }
        }
        throw new RuntimeException("No word for id " + id);
    }

    // Current device words
    @Expose
    private Map<String, Set<String>> deviceWords = new HashMap<>();

    // Ignores null or empty words. A device's set is created on its first word, and repeated words
    // collapse.
    public void addDeviceWord(DeviceDto deviceDto, String word) {
        if (word == null || word.isEmpty()) {
            return;
        }
        if (deviceWords == null) {
            deviceWords = new HashMap<>();
        }
        Set<String> words = deviceWords.get(deviceDto.getId());
        if (words == null) {
            words = new HashSet<>();
        }
        words.add(word);
        deviceWords.put(deviceDto.getId(), words);
    }

    // Replaces the device's set with the given one, kept by reference; null words leave the entry
    // untouched.
    public void updateDeviceWords(DeviceDto deviceDto, Set<String> words) {
        if (words == null) {
            return;
        }
        if (deviceWords == null) {
            deviceWords = new HashMap<>();
        }
        deviceWords.put(deviceDto.getId(), words);
    }

    public Map<String, Set<String>> getDeviceWords() {
        return deviceWords;
    }

    // Returns the stored set itself when present, so adding to it changes the game. When absent it
    // returns a fresh set, and adding to that does not.
    public Set<String> getThisDeviceWords(DeviceDto deviceDto) {
        if (deviceWords == null) {
            return new HashSet<>();
        }
        Set<String> words = deviceWords.get(deviceDto.getId());
        if (words == null) {
            return new HashSet<>();
        }
        return words;
    }

    // Union over all devices; a word sent by two devices appears once.
    public Set<String> getAllDeviceWords() {
        if (deviceWords == null) {
            return new HashSet<>();
        }
        Set<String> result = new HashSet<>();
        for (Map.Entry<String, Set<String>> entry : deviceWords.entrySet()) {
            result.addAll(entry.getValue());
        }
        return result;
    }


    // Carries the static counter through JSON: toJson writes it, and fromJson and updateState
    // raise the counter from it.
    @Expose
    private int nextId = 0;

    // GraphAdapterBuilder lets Gson write objects shared between these types, such as a team's
    // back-reference to its game, once and restore them as shared references. Only @Expose fields
    // are written.
    private static Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        new GraphAdapterBuilder()
                .addType(GameDto.class)
                .addType(TeamDto.class)
                .addType(WordDto.class)
                .addType(GameTurnDto.class)
                .addType(TurnWordDto.class)
                .addType(PlayerDto.class)
                .registerOn(gsonBuilder);
        return gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
    }

    // Builds a compact JSON summary. The four lobby states are sent uppercased, e.g. adding_words
    // becomes ADDING_WORDS. Any other state, such as active, sends the inner game state or an
    // empty string. state must be non-null, since switching on null throws.
    public String toStateShort() {
        GameStateShort gameStateShort = new GameStateShort();

        String state;
        switch (this.state) {
            case STATE_PENDING:
            case STATE_JOINING:
            case STATE_FINISHED:
            case STATE_ADDING_WORDS:
                state = this.state.toUpperCase();
                break;
            default:
                state = gameState != null ? gameState.getState() : "";
        }
        gameStateShort.state = state;
        gameStateShort.time = secondsLeft;
        // Current state
        GameStateDto gameStateDto = gameState;
        if (gameStateDto != null) {
            gameStateShort.device = gameStateDto.getDevice() != null ? gameStateDto.getDevice().getName() : "";
            gameStateShort.words = gameStateDto.getCountWordsInHat();
            GameTurnDto gameTurnDto = gameStateDto.getCurrentTurn();
            if (gameTurnDto != null) {
                // Players appear as two trimmed names joined by "::".
                gameStateShort.players = trimName(gameTurnDto.getPlayer1().getName()) + "::" + trimName(gameTurnDto.getPlayer2().getName());

                List<TurnWordDto> turnWords = gameTurnDto.getTurnWords();
                // With two or more turn words, the second to last is reported as
                // externalId:stateCode. With fewer, the current word is reported with "?" as its
                // state, or "?" alone when there is none.
                if (turnWords != null && turnWords.size() > 1) {
                    // Taking state of the previous word
                    TurnWordDto turnWord = turnWords.get(turnWords.size() - 2);
                    gameStateShort.wordState = turnWord.getWord().getExternalId() + ":" + turnWord.getState().toShort();
                } else if (gameStateDto.getCurrentTurnWord() != null && gameStateDto.getCurrentTurnWord().getWord() != null) {
                    gameStateShort.wordState = gameStateDto.getCurrentTurnWord().getWord().getExternalId() + ":?";
                } else {
                    gameStateShort.wordState = "?";
                }
            }
        }

        return gameStateShort.toJson();
    }

    // Names over 8 characters keep the first 8 plus "..", e.g. Christopher becomes Christop..;
    // null gives an empty string.
    private String trimName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        if (name.length() > 8) {
            return name.substring(0, 8) + "..";
        }
        return name;
    }

    public String toJson() {
        // Copies the counter into nextId first so the JSON carries it.
        nextId = next;
        return getGson().toJson(this);
    }

    public static GameDto fromJson(String json) {
        // Logs the raw JSON at verbose level, then raises the shared counter so new ids follow the
        // loaded ones.
        Log.v("HAT", "FROM JSON: " + json);
        GameDto game = getGson().fromJson(json, GameDto.class);
        next = Math.max(game.nextId, next);
        return game;
    }
}

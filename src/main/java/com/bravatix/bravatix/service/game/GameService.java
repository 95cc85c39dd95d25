/*
 * Runs one word-explaining game on this device: it turns clicks and timer events into changes of a
 * GameDto and its GameStateDto, then pushes the result to the view and the server. The state
 * string moves through values such as BEFORE_EXPLAINING, EXPLAINING, PAUSE, DIALOG_TURN_OVER,
 * DIALOG_NEXT_PLAYERS, DIALOG_ROUND_OVER and GAME_OVER, and each setState call refreshes the
 * registered GameListeners. Words are drawn at random from the state's hat list and recorded on
 * the current turn. A real TimerHelper counts the turn down and writes seconds into the game,
 * while on a device that is not explaining, a fake timer only mirrors the countdown. The
 * constructor only installs a fresh GameStateDto; startGame fills in the turn, the hat and the
 * state string.
 */
package com.bravatix.bravatix.service.game;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameStateDto;
import com.bravatix.bravatix.models.v2.GameTurnDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.models.v2.TurnWordDto;
import com.bravatix.bravatix.models.v2.WordDto;
import com.bravatix.bravatix.service.remote.RemoteGameService;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GameService {
    private GameDto game;
    private Activity activity;
    private Random random;
    private Set<GameListener> listeners;
    private GameEventsListener gameEventsListener;
    /**
     * When true, startGame pushes its initial state with sendState.
     */
    private boolean sendFirstState;

    /**
     * Wall-clock time of the last click accepted by canBeClicked; null until the first one.
     */
    private Long lastTimeWordClicked;

    /**
     * This is a System.nanoTime value, not wall-clock millis, so compare it only with other
     * nanoTime readings.
     */
    private long lastTimeStateSent;

    /**
     * timer drives the turn on this device; fakeTimer only mirrors the countdown while another
     * device explains.
     */
    private TimerHelper timer;
    private TimerHelper fakeTimer;

    /**
     * A game that is not already active first has its hat rebuilt by updateWordsInHat. Either way
     * it is marked active and given an empty GameStateDto.
     */
    public GameService(GameDto game, Activity activity, boolean sendFirstState) {
        this.game = game;
        if (!game.getState().equals("active")) {
            game.updateWordsInHat();
        }
        game.setState("active");
        this.activity = activity;
        this.game.setGameState(new GameStateDto());
        this.sendFirstState = sendFirstState;
    }

    private GameStateDto getState() {
        return game.getGameState();
    }

    /**
     * Resumes the last recorded turn or, when there is none, starts a turn for the team after the
     * current one. Either way the state ends at BEFORE_EXPLAINING with the timer not started,
     * overwriting whatever state nextTurn set.
     */
    public void startGame() {
        getState().setCurrentTurn(game.getLastGameTurn());
        if (getCurrentTurn() == null) {
            nextTurn(false, false);
        } else {
            getState().setWordsInHat(game.getWordsInHat());
            getState().setCurrentTurnWord(null);
            // On resume, the timer is rebuilt from the game's remaining seconds.
            timer = createNewTimer(false);
            // A turn with less than the full time left has already run, so the new timer is
            // paused: with 60 s per turn, 42 s left pauses it and 60 s left does not.
            if (game.getSettings().getTimePerTurn() > game.getSecondsLeft()) {
                onPauseClick();
            }
        }
        getState().setTimerStarted(false);
        setState("BEFORE_EXPLAINING");
        if (sendFirstState) {
            sendState();
        }
    }

    public void onNextTurnDialogClosed() {
        setState("BEFORE_EXPLAINING");
        sendGameState();
    }

    private GameTurnDto getCurrentTurn() {
        return getState().getCurrentTurn();
    }

    private TurnWordDto getCurrentTurnWord() {
        return getState().getCurrentTurnWord();
    }

    public void setNoFinishSound() {
        getState().setPlayFinishSound(false);
    }

    public void nextTurn() {
        nextTurn(false, true);
    }

    /**
     * The next team is found before anything changes, from the current team's place in the list. A
     * new round advances the team and turn first, with the round plus one, and an empty hat ends
     * the game. Otherwise an empty hat stops at DIALOG_ROUND_OVER before any team change, and a
     * normal turn gets a null round. Each path that goes on resets the seconds to the full turn
     * time and builds a new, unstarted timer.
     */
    private void nextTurn(boolean newRound, boolean send) {
        // Clearing the flag keeps a pending after-turn countdown from firing onFinalTimerFinished,
        // because that countdown checks the flag.
        setNoFinishSound();
        TeamDto nextTeam = getNextTeam(game.getCurrentTeam());
        if (newRound) {
            game.setCurrentTeam(nextTeam);
            // A current turn must exist here, since its round is read.
            getState().setCurrentTurn(new GameTurnDto(game.getCurrentTeam(), getCurrentTurn().getRound() + 1));
            game.addGameTurn(getCurrentTurn());
            if (game.getWordsInHat().isEmpty()) {
                gameOver();

                sendState();
                return;
            }
        }

        List<WordDto> wordsInHat = game.getWordsInHat();
        getState().setWordsInHat(wordsInHat);
        if (wordsInHat.isEmpty()) {
            setState("DIALOG_ROUND_OVER");
            sendState();
            return;
        }
        if (!newRound) {
            game.setCurrentTeam(nextTeam);
            // The cast selects the constructor overload that takes an Integer round.
            getState().setCurrentTurn(new GameTurnDto(game.getCurrentTeam(), (Integer) null));
            game.addGameTurn(getCurrentTurn());
        }
        game.setSecondsLeft(game.getSettings().getTimePerTurn());
        timer = createNewTimer(false);
        getState().setTimerStarted(false);
        setState("DIALOG_NEXT_PLAYERS");
        if (send) {
            sendState();
        }
    }

    /**
     * A repeated call does not resend GAME_OVER, but listeners are told to delete the game on
     * every call.
     */
    public void gameOver() {
        boolean wasGameOver = getState().getState().equals("GAME_OVER");
        getGame().setState("finished");

        setState("GAME_OVER");
        if (!wasGameOver) {
            sendState();
        }
        GameListenersRunner.onDeleteGame(activity, listeners);
    }

    public int getRound() {
        // Round 0 before any turn exists.
        return getCurrentTurn() == null ? 0 : getCurrentTurn().getRound();
    }

    public void nextRound() {
        nextTurn(true, true);
        updateView();
        sendState();
    }


    public void canPlayNextRound() {
        game.getWordsInHat();
    }

    public List<TeamDto> getTeams() {
        return game.getTeams();
    }

    public GameDto getGame() {
        return game;
    }

    /**
     * Merges a state received from elsewhere, then rebuilds both timers from the merged seconds.
     * Old timers are paused first so their CountDownTimers stop ticking; an orphaned real timer
     * would otherwise keep writing seconds into the game. The fake timer starts only when another
     * device explains, and the real one only when this device does. Neither starts while paused or
     * with no seconds left.
     */
    public void updateGameState(GameDto newDtoState) {
        game.updateState(newDtoState);
        if (fakeTimer != null) {
            fakeTimer.pause();
        }
        if (!getGame().isThisDevice()) {
            fakeTimer = createNewTimer(true);
            if (!getState().isPause() && newDtoState.getSecondsLeft() > 0) {
                fakeTimer.startOrContinue();
            }
        }
        if (timer != null) {
            timer.pause();
        }
        timer = createNewTimer(false);
        if (getGame().isThisDevice() && !getState().isPause() && newDtoState.getSecondsLeft() > 0) {
            timer.startOrContinue();
        }
        updateView();
    }

    /**
     * The set is created on the first add. Being a HashSet, it keeps one entry for a listener
     * added twice.
     */
    public void addListener(GameListener listener) {
        if (this.listeners == null) {
            this.listeners = new HashSet<>();
        }
        this.listeners.add(listener);
    }

    public void removeListener(GameListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Null falls back to the no-op listener in gameEvents.
     */
    public void setGameEventsListener(GameEventsListener listener) {
        this.gameEventsListener = listener;
    }

    /**
     * The team stays in the list until after nextTurn because getNextTeam finds the successor by
     * the team's index. Removed first, indexOf would give -1 and the first team would be chosen.
     */
    public void deleteTeam(TeamDto team) {
        game.getGameTurns().removeAll(team.getGameTurns());
        game.returnWordsGuessedBy(team.getPlayers());
        // A team whose turn has not started yet hands it on to the next team's pair.
        if (team == game.getCurrentTeam() && !getState().isTimerStarted()) {
            nextTurn();
        }
        game.getTeams().remove(team);
        updateView();
        // Only BEFORE_EXPLAINING pushes the change here; in other states it waits for a later
        // send.
        if (getState().getState().equals("BEFORE_EXPLAINING")) {
            sendState();
        }
    }

    public void addTeam(TeamDto team) {
        game.addTeam(team);
        updateView();
        // Same send rule as deleteTeam.
        if (getState().getState().equals("BEFORE_EXPLAINING")) {
            sendState();
        }
    }

    public void onPlayerNameChanged() {
        // A pair that lost a player before its turn started makes way for a pair of the team's
        // remaining players, in the same round.
        if (!game.getGameTurns().contains(getCurrentTurn()) && !getState().isTimerStarted()) {
            getState().setCurrentTurn(new GameTurnDto(game.getCurrentTeam(), getCurrentTurn().getRound()));
            game.addGameTurn(getCurrentTurn());
        }
        updateView();
        if (getState().getState().equals("BEFORE_EXPLAINING")) {
            sendState();
        }
    }

    /**
     * A click on a timer that has started and is paused only resumes it and keeps the shown word.
     * Any other accepted click goes through startOrContinue, which starts the timer on the first
     * click and otherwise counts the shown word as explained and draws the next.
     */
    public void onWordClick() {
        if (!canBeClicked()) {
            return;
        }
        if (timer.hasTimerStarted() && timer.isPaused()) {
            timer.resume();
            setState("EXPLAINING");
        } else {
            startOrContinue();
        }
        updateView();
        sendGameState();
    }

    private boolean canBeClicked() {
        // Clicks are accepted only in BEFORE_EXPLAINING, EXPLAINING or PAUSE.
        boolean clickableState = getState().getState().equals("BEFORE_EXPLAINING") || getState().getState().equals("EXPLAINING") || getState().getState().equals("PAUSE");
        if (!clickableState) {
            return false;
        }
        // Ignore clicks that come too quickly after the previous one
        if (lastTimeWordClicked != null) {
            // Rejected clicks leave the timestamp alone, so the 700 ms window counts from the last
            // accepted click: accepted at 1000, rejected at 1500, accepted at 1750.
            if (System.currentTimeMillis() - lastTimeWordClicked < 700) {
                return false;
            }
        }
        // The time is recorded on acceptance even if the caller then returns early, as onPassClick
        // and onTrashClick do outside EXPLAINING.
        lastTimeWordClicked = System.currentTimeMillis();
        return true;
    }

    private void startOrContinue() {
        // hadWord is read before the timer starts, because a word already shown means this click
        // explained it. The old word is cleared and a new one drawn, and only then is the old one
        // marked EXPLAINED and announced.
        boolean hadWord = getCurrentTurnWord() != null && getCurrentTurnWord().getWord() != null;
        timer.startOrContinue();
        TurnWordDto prevWord = getCurrentTurnWord();
        if (hadWord && getCurrentTurnWord() != null) {
            getState().setCurrentTurnWord(null);
        }
        if (getCurrentTurnWord() == null) {
            getState().setCurrentTurnWord(getNextTurnWord());
        }
        if (hadWord && prevWord != null) {
            prevWord.setState(TurnWordDto.State.EXPLAINED);
            new ProcessExplainedTask().execute(prevWord);
        }
        // No word drawn means the hat is empty, so the timer stops and the turn ends.
        if (getCurrentTurnWord() == null) {
            timer.pause();
            onTimerFinished();
            return;
        }
        setState("EXPLAINING");
    }


    /**
     * Passing needs the canPass setting, an accepted click and EXPLAINING. The passed word stays
     * on the turn's list with state PASS; it was already taken out of the state's hat list when
     * drawn.
     */
    public void onPassClick() {
        if (!game.getSettings().isCanPass()) {
            return;
        }
        if (!canBeClicked()) {
            return;
        }
        if (!getState().getState().equals("EXPLAINING")) {
            return;
        }

        TurnWordDto prev = getCurrentTurnWord();
        if (prev != null) {
            prev.setState(TurnWordDto.State.PASS);
        }
        gameEvents().onTurnWordPass();
        getState().setCurrentTurnWord(getNextTurnWord());
        if (getCurrentTurnWord() == null) {
            timer.pause();
            onTimerFinished();
        }
        updateView();
        sendGameState();
    }


    public void onTrashClick() {
        if (!canBeClicked()) {
            return;
        }
        if (!getState().getState().equals("EXPLAINING")) {
            return;
        }

        if (getCurrentTurnWord() != null) {
            getCurrentTurnWord().setState(TurnWordDto.State.TRASH);
            gameEvents().onTrashClick();
        }
        // With finishOnError the turn ends right after the trashed word, and no new word is drawn.
        if (game.getSettings().isFinishOnError()) {
            timer.pause();
            onTimerFinished();
            return;
        }
        getState().setCurrentTurnWord(getNextTurnWord());
        if (getCurrentTurnWord() == null) {
            timer.pause();
            onTimerFinished();
        }
        updateView();
        sendGameState();
    }

    /**
     * Shared end of turn for timeout, an empty hat, trash with finishOnError, and skip: it clears
     * the word, fires onTimerFinished and moves to DIALOG_TURN_OVER.
     */
    private void onTimerFinished() {
        getState().setCurrentTurnWord(null);
        gameEvents().onTimerFinished();
        setState("DIALOG_TURN_OVER");
        sendGameState();
    }

    /**
     * The local timer is paused on any device. Only the explaining device turns EXPLAINING into
     * PAUSE and sends the state; other states stay as they are.
     */
    public void onPauseClick() {
        if (timer != null && !timer.isPaused()) {
            timer.pause();
        }
        if (game.isThisDevice()) {
            if (getState().getState().equals("EXPLAINING")) {
                setState("PAUSE");
            }
            sendGameState();
        }
    }

    /**
     * DIALOG_SKIP is set before pausing, so onPauseClick keeps it, since it only replaces
     * EXPLAINING, and sends it.
     */
    public void setDialogSkip() {
        setState("DIALOG_SKIP");
        onPauseClick();
    }

    public boolean isGameInProcess() {
        return timer != null && timer.hasTimerStarted() && !timer.isPaused();
    }

    public boolean isGameOver() {
        return "GAME_OVER".equals(getState().getState());
    }

    /**
     * After the timer has started, the turn just ends; before that, the turn passes straight to
     * the next team.
     */
    public void onSkipTurnClick() {
        if (getState().isTimerStarted()) {
            onTimerFinished();
        } else {
            nextTurn();
        }
    }

    /**
     * Also stores the result as the current word, null when the hat is empty, and appends a drawn
     * word to the current turn's list.
     */
    private TurnWordDto getNextTurnWord() {

        WordDto nextWord = getNextWord();
        TurnWordDto nextTurnWord = null;
        if (nextWord != null) {
            nextTurnWord = new TurnWordDto(getCurrentTurn(), nextWord);
        }
        getState().setCurrentTurnWord(nextTurnWord);
        if (nextTurnWord != null) {
            getCurrentTurn().getTurnWords().add(nextTurnWord);
        }
        return nextTurnWord;
    }

    /**
     * The pick is uniform: with 5 words, nextInt(5) gives an index from 0 to 4, and that word is
     * removed so it can't be drawn again. Random is created on the first draw.
     */
    private WordDto getNextWord() {
        List<WordDto> wordsInHat = getState().getWordsInHat();
        if (wordsInHat.size() == 0) {
            return null;
        }
        if (random == null) {
            random = new Random();
        }
        int nextWordIndex = random.nextInt(wordsInHat.size());
        WordDto nextWord = wordsInHat.get(nextWordIndex);
        wordsInHat.remove(nextWordIndex);
        getState().setWordsInHat(wordsInHat);
        return nextWord;
    }

    public void turnWordStateChanged() {
        updateView();
        sendGameState();
    }

    // A fake timer only mirrors the countdown and never changes the game's seconds
    private TimerHelper createNewTimer(final boolean fake) {
        int time = game.getSecondsLeft();
        TimerHelper newTimer = new TimerHelper(time, new TimerHelper.TimerListener() {
            @Override
            public void onTick(int newSeconds) {
                if (!fake) {
                    game.setSecondsLeft(newSeconds);
                }
                gameEvents().onTimerTick(newSeconds);
            }

            @Override
            public void onStarted() {
                getState().setTimerStarted(true);
            }

            @Override
            public void onFinish() {
                if (fake) {
                    return;
                }
                onTimerFinished();
                // When enabled, a second countdown of timerAfterTurnFinish seconds (10 gives 10000
                // ms) fires onFinalTimerFinished at its end, unless setNoFinishSound has cleared
                // the flag in the meantime.
                boolean needPlayFinalSound = game.getSettings().isUseTimerAfterTurnFinish();
                getState().setPlayFinishSound(needPlayFinalSound);
                if (needPlayFinalSound) {
                    new CountDownTimer(game.getSettings().getTimerAfterTurnFinish() * 1000, 1000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            if (getState().isPlayFinishSound()) {
                                gameEvents().onFinalTimerFinished();
                            }
                        }
                    }.start();
                }
            }
        });
        if (fake) {
            // TimerHelper's constructor has already used its default 500 ms offset, so this -800
            // shortens the countdown built at the next resume.
            newTimer.setFirstOffset(-800);
        }
        return newTimer;
    }

    /**
     * Round-robin: with 3 teams, index 0 gives team 1 and index 2 wraps to team 0. An unknown or
     * null current team also gives team 0, and an empty list makes get(0) throw.
     */
    private TeamDto getNextTeam(TeamDto currentTeam) {
        List<TeamDto> teams = game.getTeams();
        int index = teams.indexOf(currentTeam);
        if (index == -1 || index == (teams.size() - 1)) {
            return teams.get(0);
        } else {
            return teams.get(index + 1);
        }
    }

    private GameEventsListener gameEvents() {
        if (gameEventsListener != null) {
            return gameEventsListener;
        }
        return EmptyListeners.gameEventsListener;
    }

    /**
     * Every state change refreshes the view but does not send.
     */
    public void setState(String state) {
        getState().setState(state);
        updateView();
    }

    public void updateView() {
        GameListenersRunner.onUpdateView(activity, listeners);
    }

    /**
     * Runs onTurnWordExplained on the UI thread; the background step only posts it back.
     */
    private class ProcessExplainedTask extends AsyncTask<TurnWordDto, Integer, Void> {
        @Override
        protected Void doInBackground(TurnWordDto... allTurnWords) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    gameEvents().onTurnWordExplained();
                }
            });
            return null;
        }
    }

    /**
     * Unlike sendGameState, this sends from any device and neither records lastTimeStateSent nor
     * notifies onSentState.
     */
    private void sendState() {
        game.getGameState().setLastUpdated(System.currentTimeMillis());
        RemoteGameService.sendStateToServer(game);
    }

    public long getLastTimeStateSent() {
        return lastTimeStateSent;
    }

    /**
     * lastUpdated is stamped on every device, but only the explaining device sends and notifies
     * listeners.
     */
    public void sendGameState() {
        game.getGameState().setLastUpdated(System.currentTimeMillis());
        if (!game.isThisDevice()) {
            return;
        }
        lastTimeStateSent = System.nanoTime();
        RemoteGameService.sendStateToServer(game);
        GameListenersRunner.onSentState(activity, listeners);
    }

}

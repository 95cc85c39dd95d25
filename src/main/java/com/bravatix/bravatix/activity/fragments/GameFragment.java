/*
 * Runs the play screen of a game: GameFragmentUI draws it, while this fragment listens to the
 * GameService. It answers redraw requests by passing the game to the UI. It answers turn and timer
 * events with sounds, a vibration and the seconds display. init is called from both setGameService
 * and onCreateView and only acts once both have run. onDestroyView detaches the fragment from the
 * service.
 */
package com.bravatix.bravatix.activity.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.ErrorViewHelper;
import com.bravatix.bravatix.helpers.Sounds;
import com.bravatix.bravatix.service.game.GameEventsListener;
import com.bravatix.bravatix.service.game.GameListener;
import com.bravatix.bravatix.service.game.GameService;

public class GameFragment extends Fragment implements GameListener, GameEventsListener {

    private GameService gameService;
    private GameFragmentUI ui;
    public ErrorViewHelper errorHelper;
    private Context context;
    private View view;

    public GameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_game, container, false);
        errorHelper = new ErrorViewHelper((TextView) view.findViewById(R.id.textViewError));
        // Kept for sounds and the vibrator; it is set again in setGameService because either call
        // may come first.
        context = getContext();
        init();
        return view;
    }

    public void setGameService(GameService gameService) {
        this.gameService = gameService;
        context = getContext();
        init();
    }

    /**
     * Both the service and the inflated view must exist. If either method runs again after that,
     * as when the view is made again, only the UI and the listeners are set up again: the game
     * goes on where it was.
     */
    private void init() {
        if (gameService == null) {
            return;
        }
        if (view == null) {
            return;
        }
        // ui is still null only before the first init that got past both guards, so this records
        // whether startGame was already called.
        boolean started = ui != null;
        ui = new GameFragmentUI(getContext(), view, gameService);
        gameService.addListener(this);
        gameService.setGameEventsListener(this);
        if (!started) {
            gameService.startGame();
        }
        onUpdateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The service may outlive this view: it no longer calls this fragment until init runs again.
        if (gameService != null) {
            gameService.removeListener(this);
            gameService.setGameEventsListener(null);
        }
    }

    @Override
    public void onUpdateView() {
        // Events can arrive before init has built the UI; nothing is drawn then.
        if (ui != null) {
            ui.updateView(gameService.getGame());
        }
    }

    @Override
    public void onTurnWordExplained() {
        Sounds.playSound(context, R.raw.correct);
    }

    @Override
    public void onTrashClick() {
        Sounds.playSound(context, R.raw.wrong);
    }

    @Override
    public void onTurnWordPass() {
        Sounds.playSound(context, R.raw.wrong);
    }

    @Override
    public void onTimerTick(int secondsLeft) {
        if (ui == null) {
            return;
        }
        // The beep plays once, on the tick where exactly 5 seconds remain; every tick updates the
        // seconds view.
        if (secondsLeft == 5) {
            Sounds.playSound(context, R.raw.beep);
        }
        ui.setSecondsView(secondsLeft);
    }

    @Override
    public void onTimerFinished() {
        Sounds.playSound(context, R.raw.stop_signal);
        // getSystemService can return null, in which case only the sound plays; otherwise the
        // device vibrates for 500 ms.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
    }

    @Override
    public void onFinalTimerFinished() {
        // The end of the final timer plays the start sound.
        Sounds.playSound(context, R.raw.start);
    }

    @Override
    public void onDeleteGame() {
    }

    @Override
    public void onSentState() {
    }
}

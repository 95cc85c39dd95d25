/*
 * Shows each team of the running game as a CommandView, redrawn whenever the GameService reports a
 * change, plus the game code for remote games. Drawing needs both a service and an inflated
 * layout. updateView returns early until setGameService and onCreateView have both run, in either
 * order, and whichever comes second draws first. Views are cached by team hat number, so the same
 * CommandView is reused across redraws. The listener added in setGameService is removed in
 * onDestroy.
 */
package com.bravatix.bravatix.activity.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.ErrorViewHelper;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.service.game.GameListener;
import com.bravatix.bravatix.service.game.GameService;
import com.bravatix.bravatix.view.CommandView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandsFragment extends Fragment {

    private LinearLayout teamsLayout;
    private List<CommandView> views;
    /**
     * Keyed by hat number. It is reset when the view is created again, so CommandViews tied to an
     * old layout are not reused.
     */
    private Map<Integer, CommandView> mapViews = new HashMap<>();
    private GameService gameService;
    public ErrorViewHelper errorHelper;
    private TextView textViewGameCode;
    private Context context;
    private GameListener listener;

    public CommandsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_commands, container, false);
        teamsLayout = (LinearLayout) rootView.findViewById(R.id.commandsLayout);
        textViewGameCode = (TextView) rootView.findViewById(R.id.textViewGameCode);
        errorHelper = new ErrorViewHelper((TextView) rootView.findViewById(R.id.textViewError));
        // Stored for updateView, which reads resources only after teamsLayout has also been set
        // here.
        context = getContext();
        mapViews = new HashMap<>();
        updateView();
        return rootView;
    }

    public void setGameService(GameService gameService) {
        this.gameService = gameService;
        // One listener for the fragment's life: setting the service again adds no second one, and
        // onDestroy removes it.
        if (listener == null) listener = new GameListener() {
            @Override
            public void onUpdateView() {
                updateView();
            }

            @Override
            public void onDeleteGame() {
            }

            @Override
            public void onSentState() {
            }
        };
        this.gameService.addListener(listener);
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gameService != null) {
            gameService.removeListener(listener);
        }
    }

    private void updateView() {
        if (gameService == null) {
            return;
        }
        if (teamsLayout == null) {
            return;
        }
        if (views == null) {
            views = new ArrayList<>();
        }
        // Cleared first because addView fails on a view that still has a parent, and every cached
        // view is added again below.
        teamsLayout.removeAllViews();
        List<TeamDto> teams = new ArrayList<>(gameService.getTeams());
        // Teams appear in the reverse of TeamDto's natural order.
        Collections.sort(teams);
        Collections.reverse(teams);
        for (TeamDto team : teams) {
            CommandView commandView = mapViews.get(team.getHatNumber());
            if (commandView == null) {
                commandView = new CommandView(getContext(), team, gameService);
            }
            // Cached views are refreshed from their team's current state before being shown again.
            commandView.updateView();
            mapViews.put(team.getHatNumber(), commandView);
            teamsLayout.addView(commandView);
            views.add(commandView);
        }
        // The code line is shown only for remote games, formatted from the game's external id, and
        // hidden otherwise.
        if (gameService.getGame().getSettings().isRemoteGame()) {
            String gameCode = context.getResources().getString(R.string.game_code, gameService.getGame().getExternalId());
            textViewGameCode.setVisibility(View.VISIBLE);
            textViewGameCode.setText(gameCode);
        } else {
            textViewGameCode.setVisibility(View.GONE);
        }
    }
}

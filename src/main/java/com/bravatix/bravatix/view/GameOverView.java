/*
 * Fills the game-over screen from the game's leading team. It shows a heading that depends on
 * whether the game is personal, the team's hat, a score and one centred TeamPlayerView per team
 * member. In a personal game the first player after sorting is named the winner and that player's
 * score is shown. Otherwise the team's score is shown with an empty winner name. If getLeaders
 * returns null, the inflated layout stays as defined in XML.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;

import java.util.Collections;
import java.util.List;

public class GameOverView extends RelativeLayout{

    public GameOverView(Context context, GameDto game) {
        super(context);
        // Because a parent is passed, inflate returns this layout itself with the inflated content
        // attached.
        View viewInflated = inflate(getContext(), R.layout.fragment_game_over, this);
        TeamDto leaderTeam = game.getLeaders();
        boolean isPersonal = game.getSettings().isPersonalGame();
        if (leaderTeam != null && viewInflated != null) {
            TextView textViewGameOver = (TextView) viewInflated.findViewById(R.id.textViewGameOver);
            textViewGameOver.setText(isPersonal ? R.string.winner : R.string.winners);
            TextView textViewPersonalWinner = (TextView) viewInflated.findViewById(R.id.textViewPersonalWinner);
            ImageView imageViewHat = (ImageView) viewInflated.findViewById(R.id.imageViewHat);
            imageViewHat.setImageDrawable(HatImagesHelper.getTeamHat(getContext(), leaderTeam.getHatNumber()));
            TextView textViewScore = (TextView) viewInflated.findViewById(R.id.textViewScore);
            LinearLayout playersLayout = (LinearLayout) viewInflated.findViewById(R.id.playersLayout);
            List<PlayerDto> players = leaderTeam.getPlayers();
            // Sorts the list getPlayers returns in place, using PlayerDto's natural ordering. In
            // personal games, index 0 after sorting decides the displayed winner.
            Collections.sort(players);
            if (isPersonal) {
                // Assumes the leader team has at least one player. An empty team here makes get(0)
                // throw IndexOutOfBoundsException.
                PlayerDto winner = players.get(0);
                textViewPersonalWinner.setText(winner.getName());
                textViewScore.setText(String.valueOf(winner.getScore()));
            } else {
                textViewPersonalWinner.setText("");
                textViewScore.setText(String.valueOf(leaderTeam.getScore()));
            }
            // true selects the centred row layout in TeamPlayerView.
            for (PlayerDto playerDto : players) {
                playersLayout.addView(new TeamPlayerView(getContext(), playerDto, true));
            }
            // Disabling the root makes the summary display-only. Disabling a view does not recurse
            // into its children.
            viewInflated.setClickable(false);
            viewInflated.setEnabled(false);
        }
    }
}

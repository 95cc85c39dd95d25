/*
 * Manages the in-game action bar view, which is not a View itself. It inflates the layout once,
 * keeps references to its children and exposes the root through getView. A sound toggle mirrors
 * VolumeService's enabled flag and writes each change back to it. updateView refreshes the turn
 * text, team score, hat and round label from a GameTurnDto.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.models.v2.GameTurnDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.service.VolumeService;

public class GameTitleCommandViewContainer {

    private ImageView volumeView;
    private TextView textViewScore;
    private TextView textViewTurn;
    private ImageView imageViewTeamHat;
    private TextView textViewRound;
    private View view;
    /**
     * Resolved once in the constructor so updateView can build the round label without another
     * resource lookup.
     */
    private String roundStr;
    private Context context;
    private VolumeService volumeService;

    public View getView(){
        return this.view;
    }

    public GameTitleCommandViewContainer(Context context, LayoutInflater inflater){
        this.volumeService = new VolumeService(context);
        this.context = context;
        this.view = inflater.inflate(R.layout.view_actionbar_game, null);
        textViewScore = (TextView) view.findViewById(R.id.textViewScore);
        textViewTurn = (TextView) view.findViewById(R.id.title);

        imageViewTeamHat = (ImageView) view.findViewById(R.id.imageViewTeamHat);
        textViewRound = (TextView) view.findViewById(R.id.textViewRound);
        volumeView = (ImageView) view.findViewById(R.id.imageViewVolume);

        // Starts the icon from the stored setting. Because setSoundImage also writes to
        // VolumeService, this first call stores the same value it just read.
        setSoundImage(volumeService.isEnabled());
        volumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon's tag holds the drawable id last applied, and that id is the toggle's
                // only state. If the tag shows the off icon, the click turns sound on, and
                // otherwise off. The cast assumes setSoundImage has already set the tag, which the
                // constructor guarantees.
                int tag = (int) volumeView.getTag();
                setSoundImage(tag == R.drawable.volume_off_white);

            }
        });
        roundStr = context.getResources().getString(R.string.round);
    }

    /**
     * Changes the tag, the visible icon and the persisted setting together so they cannot diverge.
     * The light-gray MULTIPLY tint is applied to both icons.
     */
    private void setSoundImage(boolean enabled){
        if(enabled) {
            volumeView.setTag(R.drawable.volume_up_white);
            volumeView.setImageResource(R.drawable.volume_up_white);
        } else {
            volumeView.setTag(R.drawable.volume_off_white);
            volumeView.setImageResource(R.drawable.volume_off_white);
        }
        volumeView.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);
        volumeService.setEnabled(enabled);
    }

    public void updateView(GameTurnDto gameTurnDto){
        // A null turn, or a turn without player1, leaves the previous values on screen. Player2
        // and player1's team must be non-null when player1 is present.
        if(gameTurnDto != null && gameTurnDto.getPlayer1() != null) {
            this.textViewTurn.setText(gameTurnDto.getPlayer1().getName() + " → " + gameTurnDto.getPlayer2().getName());
            TeamDto teamDto = gameTurnDto.getPlayer1().getTeam();
            this.textViewScore.setText(String.valueOf(teamDto.getScore()));

            this.imageViewTeamHat.setImageDrawable(HatImagesHelper.getTeamHat(context,teamDto.getHatNumber()));

            // For round 3 this shows roundStr followed by a space and 3.
            textViewRound.setText(roundStr + " " + gameTurnDto.getRound());
        }
    }

}

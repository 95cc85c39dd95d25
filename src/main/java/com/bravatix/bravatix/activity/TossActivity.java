/*
 * Runs the team draw for a game passed in the "game" extra, revealing one player at a time on a
 * shared phone. The player list is shuffled once, and currentPlayerNumber walks through it.
 * prepareNextView resets the screen to an empty hat; tapping the hat reveals the current player's
 * name, team hat and teammates; Continue advances to the next player. After the last player, the
 * possibly renamed game goes back to the caller with RESULT_OK. Tapping a revealed name opens a
 * rename dialog that keeps the name distinct from the teammates' names.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.helpers.HatTypeface;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.PlayerDto;
import com.bravatix.bravatix.models.v2.TeamDto;

import java.util.List;

public class TossActivity extends HatActionBarActivity {

    private GameDto game;

    private Button btnContinue;
    private ImageView imageViewHat;

    private TextView textViewPassPhone;
    private TextView textViewPlayerNumber;
    private TextView textViewPlayerName;
    private TextView textViewTeammates;
    private TextView textViewHintPressHat;

    private List<PlayerDto> players;

    /**
     * Index into players of the person being shown. It runs from 0 up to players.size(), and
     * reaching size means the draw is over.
     */
    private Integer currentPlayerNumber;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_toss);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_toss);
        context = getBaseContext();

        // Without extras the activity returns here with no view fields bound and no listeners set,
        // so it shows the bare layout.
        if (extras == null) {
            return;
        }

        game = GameSerializerHelper.getSerializedGameDtoOrDie(getIntent().getExtras());

        textViewPlayerNumber = (TextView) findViewById(R.id.textViewPlayerNumber);
        textViewPlayerName = (TextView) findViewById(R.id.textViewPlayerName);
        textViewHintPressHat = (TextView) findViewById(R.id.textViewPressToPick);
        textViewTeammates = (TextView) findViewById(R.id.textViewTeammates);
        textViewPassPhone = (TextView) findViewById(R.id.textViewPassPhone);
        imageViewHat = (ImageView) findViewById(R.id.imageViewHat);
        btnContinue = (Button) findViewById(R.id.buttonContinue);

        players = game.getPlayers();
        // Shuffling happens before currentPlayerNumber is set, so the reveal order is random. The
        // shuffle works in place on the list that game.getPlayers() returned.
        shufflePlayers();
        currentPlayerNumber = 0;

        btnContinue.setTypeface(HatTypeface.getBookmanTypeface(getBaseContext()));
        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The index is increased before the check. With 3 players, the third press makes
                // it 3, which is not less than 3, so the result is sent and the activity finishes.
                currentPlayerNumber++;
                if (currentPlayerNumber < players.size()) {
                    prepareNextView();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("game", game);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        prepareNextView();

    }

    private void prepareNextView() {
        // Shows the one-based position, so index 0 is displayed as "1".
        textViewPlayerNumber.setText("" + (currentPlayerNumber + 1));
        textViewPlayerName.setVisibility(View.INVISIBLE);
        textViewTeammates.setVisibility(View.INVISIBLE);
        textViewHintPressHat.setVisibility(View.VISIBLE);
        textViewPassPhone.setVisibility(View.INVISIBLE);
        btnContinue.setVisibility(View.INVISIBLE);
        // Hat number 0 gives the neutral hat, which hides the team until the tap. The hat listener
        // is replaced on every call, so it always reads the current index.
        imageViewHat.setImageDrawable(HatImagesHelper.getTeamEmptyHat(context, 0));

        imageViewHat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Guards against a tap that arrives after the index has passed the last player.
                if (currentPlayerNumber >= players.size()) {
                    return;
                }

                final PlayerDto player = players.get(currentPlayerNumber);
                final TeamDto teamDto = player.getTeam();
                imageViewHat.setImageDrawable(HatImagesHelper.getTeamEmptyHat(context, teamDto.getHatNumber()));

                textViewPlayerName.setText(player.getName());
                textViewPlayerName.setVisibility(View.VISIBLE);
                textViewTeammates.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);

                List<PlayerDto> teammates = teamDto.getTeammates(player);

                // A single teammate gets the singular label. Otherwise the names are joined as a
                // list with commas and a final "and".
                if (teammates.size() == 1) {
                    String s = getResources().getString(R.string.toss_your_teammate) + " ";
                    s += teammates.get(0).getName();
                    textViewTeammates.setText(s);
                } else {
                    String s = getResources().getString(R.string.toss_your_teammates) + " ";

                    for (int i = 0; i < teammates.size() - 1; i++) {
                        s += teammates.get(i).getName();
                        if (i < teammates.size() - 2) {
                            s += ", ";
                        } else {
                            s += " " + getResources().getString(R.string.and) + " ";
                        }
                    }
                    s += teammates.get(teammates.size() - 1).getName();
                    textViewTeammates.setText(s);

                }
                textViewPassPhone.setVisibility(View.VISIBLE);
                textViewHintPressHat.setVisibility(View.INVISIBLE);

                // The rename listener is bound only after the reveal, so a name can be changed
                // only once it is visible. It captures this player and their team.
                textViewPlayerName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(player, teamDto);
                    }
                });
            }
        });
    }

    private void shufflePlayers() {
        // Every position i is swapped with a random index from i to size minus 1, which may be i
        // itself, so every order is equally likely. For an empty list the loop does not run.
        for (int i = 0; i < players.size(); i++) {
            int swapPosition = i + (int) (Math.random() * (players.size() - i));
            PlayerDto tmp = players.get(i);
            players.set(i, players.get(swapPosition));
            players.set(swapPosition, tmp);
        }
    }


    private void showDialog(final PlayerDto player, final TeamDto teamDto) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppAlertDialogStyle);
        alertDialogBuilder.setTitle(
                getResources().getString(R.string.dialog_change_player_name_title));

        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.item_player_name_change, null);
        alertDialogBuilder.setView(view);

        final EditText editText = (EditText) view.findViewById(R.id.editPlayer1);
        editText.setText(player.getName());
        alertDialogBuilder
                .setPositiveButton(getResources().getString(R.string.dialog_save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String input = editText.getText().toString();
                        // Empty input is ignored, which keeps the old name. The new name is set
                        // before the teammate check so that the comparison uses it.
                        if (!input.isEmpty()) {
                            player.setName(input);
                            // Keep the name distinct from the teammates' names
                            List<PlayerDto> teamMembers = teamDto.getTeammates(player);
                            for (int i = 0; i < teamMembers.size(); i++) {
                                // The comparison ignores case. If a teammate is "Anna" and the
                                // input is "anna", the name becomes "anna(2)". The check stops at
                                // the first match and is not repeated on the new name.
                                if (teamMembers.get(i).getName().toLowerCase().equals(player.getName().toLowerCase())) {
                                    player.setName(player.getName() + "(2)");
                                    break;
                                }
                            }

                            // Updates only the label. The change is in the PlayerDto, which
                            // reaches the caller through the game returned when the draw finishes.
                            textViewPlayerName.setText(player.getName());
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null);

        alertDialogBuilder.show();
    }

}

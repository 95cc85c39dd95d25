/*
 * An editable team entry for setting up a game. It holds a list of name fields that autocomplete
 * from template names, a final row with only an add button, and a hat image and team number that
 * stay hidden until showTeamHat(true). Adding a player reads every field, empty ones included, and
 * rebuilds all rows with one more empty field, so typed text survives. Clicking the hat puts the
 * current hat at the tail of the queue passed in and takes the next hat from its head.
 * getNamesFromLayout and getHatNumber give the result.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.HatImagesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class CreateTeamView extends RelativeLayout {

    private ImageView imageViewHat;

    private LinearLayout playersLayout;
    private Integer hatnum;
    private Integer number;
    /**
     * The caller's queue of hats to cycle through; this view adds to it and removes from it
     * directly.
     */
    private Queue<Integer> hats;
    private List<String> templateNames;
    private TextView textViewTeamNumber;

    public CreateTeamView(Context context,
                          Integer number, Integer hat, List<String> myNames, final List<String> templateNames, final Queue<Integer> hats) {
        super(context);
        inflate(getContext(), R.layout.item_custom_team, this);
        playersLayout = (LinearLayout) findViewById(R.id.layoutPlayers);
        imageViewHat = (ImageView) findViewById(R.id.imageViewTeamHat);
        textViewTeamNumber = (TextView) findViewById(R.id.textViewTeamNumber);
        textViewTeamNumber.setText("" + number);
        this.number = number;
        this.hatnum = hat;
        imageViewHat.setImageDrawable(HatImagesHelper.getTeamHat(getContext(), hatnum));
        // Hat and number stay hidden until showTeamHat(true).
        imageViewHat.setVisibility(View.GONE);
        textViewTeamNumber.setVisibility(View.GONE);

        this.hats = hats;
        this.templateNames = templateNames;
        // Cycle to the next free hat on click
        imageViewHat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: hat 3 with queue 5, 7 makes the queue 5, 7, 3 and the hat 5; clicking
                // again gives 7, then 3.
                hats.add(hatnum);
                hatnum = hats.size() > 0 ? hats.remove() : 1;
                imageViewHat.setImageDrawable(HatImagesHelper.getTeamHat(getContext(), hatnum));
            }
        });
        initPlayerNames(myNames);
    }

    public void showTeamHat(boolean show) {
        imageViewHat.setVisibility(show ? View.VISIBLE : View.GONE);
        textViewTeamNumber.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds all rows from myNames, numbering fields from 1, so calling it again replaces every
     * row with the given names.
     */
    private void initPlayerNames(List<String> myNames) {
        playersLayout.removeAllViews();
        // One adapter built from the template names is shared by every field.
        String[] autoComplete = templateNames.toArray(new String[templateNames.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, autoComplete);
        for (int i = 0; i < myNames.size(); i++) {
            View view = View.inflate(getContext(), R.layout.item_custom_player, null);
            playersLayout.addView(view);
            View buttonAddPlayer = view.findViewById(R.id.buttonAddPlayer);
            // Per-row add buttons are hidden; only the trailing row keeps one.
            buttonAddPlayer.setVisibility(View.GONE);
            final AutoCompleteTextView editText = (AutoCompleteTextView) view.findViewById(R.id.editPlayerName);
            editText.setAdapter(adapter);
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click shows all suggestions without typing first.
                    editText.showDropDown();
                }
            });
            editText.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press clears the field and returns true, so the event goes no
                    // further.
                    editText.setText("");
                    return true;
                }
            });
            TextView numberTV = (TextView) view.findViewById(R.id.textViewPlayerNumber);
            editText.setText(myNames.get(i));
            numberTV.setText("" + (i + 1));
        }
        // Last row only holds the add player button
        View view = View.inflate(getContext(), R.layout.item_custom_player, null);
        playersLayout.addView(view);
        final AutoCompleteTextView editText = (AutoCompleteTextView) view.findViewById(R.id.editPlayerName);
        editText.setAdapter(adapter);
        editText.setText("");
        editText.setVisibility(View.GONE);
        view.findViewById(R.id.textViewPlayerNumber).setVisibility(View.GONE);

        // The add button is hidden past the limit: more than 27 names when the hat is 0, more than
        // 9 otherwise. Example: with hat 4 and 10 names, no more players can be added.
        if ((hatnum == 0 && myNames.size() > 27) || (hatnum > 0 && myNames.size() > 9)) {
            view.findViewById(R.id.buttonAddPlayer).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.buttonAddPlayer).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the hidden trailing field makes it read as one empty name, so
                    // getNamesFromLayout(true) returns the typed names plus one empty entry.
                    // Example: A, B and the trailing row give A, B and an empty name, and the
                    // rebuild shows three fields.
                    editText.setText("");
                    initPlayerNames(getNamesFromLayout(true));
                }
            });
        }
    }

    /**
     * Reads the field of every row in layout order, the hidden trailing row included. Each value
     * is trimmed, and with leaveEmpty false only values that are empty before trimming are
     * skipped. So a field of only spaces still gives an empty string.
     */
    public List<String> getNamesFromLayout(boolean leaveEmpty) {
        List<String> names = new ArrayList<>();

        for (int i = 0; i < playersLayout.getChildCount(); ++i) {
            View child = playersLayout.getChildAt(i);
            final AutoCompleteTextView editText = (AutoCompleteTextView) child.findViewById(R.id.editPlayerName);
            String value = editText.getText().toString();
            if (leaveEmpty || !value.isEmpty()) {
                names.add(value.trim());
            }
        }
        return names;
    }

    public Integer getHatNumber() {
        return hatnum;
    }

    public Integer teamNumber() {
        return number;
    }
}

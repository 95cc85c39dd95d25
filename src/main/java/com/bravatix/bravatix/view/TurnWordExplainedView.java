/*
 * Shows one word from a finished turn as a row whose checkbox, word text, pass button and trash
 * controls let the player reclassify it. Each control writes a new state into the shared
 * TurnWordDto, calls updateView to restyle the row, then tells the listener. updateView itself
 * calls checkBox.setChecked, which can re-enter the checkbox callback, so the order of state
 * changes inside the handlers matters. Game settings decide whether the pass button and the
 * robbery hint are shown.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.TurnWordDto;

public class TurnWordExplainedView extends RelativeLayout {

    private CheckBox checkBox;
    private TextView textViewWord;
    private ImageView imageViewTrash;
    private TextView textViewPass;
    private TextView textViewTrash;
    private TextView textViewRobberyHint;

    private int colorRed;
    private int colorGreen;
    private int colorGray;
    private int colorBrown;
    private Drawable trash;
    private Drawable antitrash;

    private TurnWordDto turnWord;
    private DialogTurnFinishedView.Listener listener;
    private GameDto game;
    private boolean isLastWord;

    public TurnWordExplainedView(Context context, final GameDto game, final TurnWordDto turnWord, boolean isLastWord, final DialogTurnFinishedView.Listener listener) {
        super(context);
        inflate(getContext(), R.layout.item_turn_word, this);
        this.game = game;
        this.turnWord = turnWord;
        this.listener = listener;
        this.isLastWord = isLastWord;

        checkBox = (CheckBox) findViewById(R.id.checkBoxWordExplained);
        textViewWord = (TextView) findViewById(R.id.textViewWord);
        imageViewTrash = (ImageView) findViewById(R.id.imageViewTrash);
        textViewPass = (TextView) findViewById(R.id.textViewPass);
        textViewWord.setText(turnWord.getWord().getWord());
        textViewTrash = (TextView) findViewById(R.id.textViewTrash);
        textViewRobberyHint = (TextView) findViewById(R.id.textViewRobberyHint);
        textViewTrash.setVisibility(View.GONE);

        colorRed = ContextCompat.getColor(context, R.color.red);
        colorGreen = ContextCompat.getColor(context, R.color.green);
        colorGray = ContextCompat.getColor(context, R.color.gray);
        colorBrown = ContextCompat.getColor(context, R.color.main_brown);
        trash = ContextCompat.getDrawable(context, R.drawable.trash_small);
        antitrash = ContextCompat.getDrawable(context, R.drawable.antitrash);

        // Runs before the checkbox listener is attached, so setting the initial checked state
        // neither changes the word's state nor notifies the listener.
        updateView(turnWord);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    turnWord.setState(TurnWordDto.State.EXPLAINED);
                } else {
                    // The guard is needed because updateView unchecks the box for a trashed word;
                    // without it, trashing a checked word would fire this callback and reset the
                    // state to NOT_EXPLAINED.
                    if (!turnWord.isTrash()) {
                        turnWord.setState(TurnWordDto.State.NOT_EXPLAINED);
                    }
                }
                updateView(turnWord);
                if (listener != null) {
                    listener.onTurnWordChanged(turnWord);
                }
            }
        });

        textViewPass.setOnClickListener(passListener);

        textViewWord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the word toggles the box, so it goes through the same callback: checking
                // marks the word EXPLAINED, and unchecking marks it NOT_EXPLAINED unless it is
                // trash.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        imageViewTrash.setOnClickListener(trashClickListener);
        textViewTrash.setOnClickListener(trashClickListener);
    }

    private OnClickListener passListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unchecking first matters: if the word was EXPLAINED, the checkbox callback sets
            // NOT_EXPLAINED and notifies, and PASS is written afterwards so it is the state that
            // sticks.
            checkBox.setChecked(false);
            turnWord.setState(TurnWordDto.State.PASS);
            updateView(turnWord);
            if (listener != null) {
                listener.onTurnWordChanged(turnWord);
            }
        }
    };

    private OnClickListener trashClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles between TRASH and NOT_EXPLAINED. For example, trashing an EXPLAINED word
            // unchecks the box inside updateView, which re-enters the checkbox callback, so the
            // listener can be notified twice for one tap.
            if (turnWord.isTrash()) {
                turnWord.setState(TurnWordDto.State.NOT_EXPLAINED);
            } else {
                turnWord.setState(TurnWordDto.State.TRASH);
            }
            updateView(turnWord);
            if (listener != null) {
                listener.onTurnWordChanged(turnWord);
            }
        }
    };

    private void updateView(TurnWordDto turnWord) {
        // INVISIBLE rather than GONE keeps the pass button's space in the row when passing is off.
        textViewPass.setVisibility(game.getSettings().isCanPass() ? View.VISIBLE : View.INVISIBLE);
        // The hint appears only for the turn's last word, and only when that word is explained and
        // robbery mode is on.
        textViewRobberyHint.setVisibility(game.getSettings().isRobberyMode() && isLastWord && turnWord.isExplained() ? View.VISIBLE : View.GONE);
        // Separate if blocks, one per state; each sets the colour, checkbox, trash icon, trash
        // label, strikethrough and pass availability, and a state matching none of them leaves the
        // row as it was.
        if (turnWord.isExplained()) {
            textViewWord.setTextColor(colorGreen);
            checkBox.setChecked(true);
            imageViewTrash.setImageDrawable(trash);
            textViewTrash.setText(getResources().getString(R.string.game_words_minus));
            setTextStriked(false);
            enablePass();
        }

        if (turnWord.isNotExplained()) {
            textViewWord.setTextColor(colorGray);
            checkBox.setChecked(false);
            imageViewTrash.setImageDrawable(trash);
            textViewTrash.setText(getResources().getString(R.string.game_words_minus));
            setTextStriked(false);
            enablePass();
        }

        // A passed word gets a disabled pass button, so it cannot be passed again; checking the
        // box or tapping trash moves it out of PASS.
        if (turnWord.isPass()) {
            textViewWord.setTextColor(colorRed);
            checkBox.setChecked(false);
            imageViewTrash.setImageDrawable(trash);
            textViewTrash.setText(getResources().getString(R.string.game_words_minus));
            setTextStriked(false);
            disablePass();
        }

        if (turnWord.isTrash()) {
            textViewWord.setTextColor(colorBrown);
            checkBox.setChecked(false);
            imageViewTrash.setImageDrawable(antitrash);
            textViewTrash.setText(getResources().getString(R.string.game_words_plus));
            setTextStriked(true);
            enablePass();
        }
    }

    private void setTextStriked(boolean isChecked) {
        if (isChecked) {
            textViewWord.setPaintFlags(textViewWord.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Clears only the strike-through bit and keeps the other paint flags.
            textViewWord.setPaintFlags(textViewWord.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    private void disablePass() {
        textViewPass.setEnabled(false);
        textViewPass.setClickable(false);
        textViewPass.setTextColor(colorGray);
        textViewPass.setBackgroundResource(R.drawable.pass_border_disabled);
        // Detaching the listener makes taps do nothing; enablePass reattaches the same
        // passListener instance.
        textViewPass.setOnClickListener(null);
    }

    private void enablePass() {
        textViewPass.setEnabled(true);
        textViewPass.setClickable(true);
        textViewPass.setTextColor(colorRed);
        textViewPass.setBackgroundResource(R.drawable.pass_border);
        textViewPass.setOnClickListener(passListener);
    }
}

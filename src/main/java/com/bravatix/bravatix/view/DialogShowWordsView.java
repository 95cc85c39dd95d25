/*
 * Shows the words a team's players have guessed, gathered from every turn of the team's game. Each
 * word gets a colour for its outcome, an optional author line and a hint with its round and the
 * explainer-to-guesser pair. The constructor collects the TurnWordDtos and resolves the theme
 * colours. fillWordsLayout then inflates one row per word. A null entry in the list stands for "no
 * words" and becomes a single placeholder row.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.DeviceDto;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.GameTurnDto;
import com.bravatix.bravatix.models.v2.TeamDto;
import com.bravatix.bravatix.models.v2.TurnWordDto;
import com.bravatix.bravatix.models.v2.WordDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogShowWordsView extends RelativeLayout {

    /**
     * Static, so every construction overwrites these for all instances with colours resolved from
     * the newest context. They must be set before fillWordsLayout runs.
     */
    private static int colorGreen;
    private static int colorRed;
    private static int colorGray;
    private static int colorBrown;

    public DialogShowWordsView(Context context, TeamDto teamDto){
        super(context);
        colorGreen = ContextCompat.getColor(context, R.color.green);
        colorRed = ContextCompat.getColor(context, R.color.red);
        colorGray = ContextCompat.getColor(context, R.color.gray);
        colorBrown = ContextCompat.getColor(context, R.color.main_brown);
        inflate(getContext(), R.layout.dialog_show_words, this);

        LinearLayout linearLayoutWords = (LinearLayout) findViewById(R.id.wordsLayout);

        List<TurnWordDto> turnWords = new ArrayList<>();
        // Keeps a word when its guesser belongs to this team, whichever turn it came from. This
        // includes words the team's players took in other players' turns.
        for (GameTurnDto gameTurn : teamDto.getGame().getGameTurns()) {
            for (TurnWordDto turnWord : gameTurn.getTurnWords()) {
                if (teamDto.hasPlayer(turnWord.getGuessedPlayerDto())) {
                    turnWords.add(turnWord);
                }
            }
        }
        // The null sentinel ensures at least one row is drawn. fillWordsLayout turns it into the
        // "none" message.
        if (turnWords.size() == 0) {
            turnWords.add(null);
        }

        GameDto gameDto = teamDto.getGame();
        // wordAuthors maps each word to the device that submitted it. It is only used to fill the
        // author line.
        fillWordsLayout(linearLayoutWords, turnWords, gameDto.wordAuthors());

    }

    /**
     * Rebuilds the layout from scratch. Non-explained words are skipped, so a list that holds only
     * such words leaves the layout empty rather than showing the placeholder.
     */
    private void fillWordsLayout(LinearLayout layout, List<TurnWordDto> turnWords, Map<WordDto, DeviceDto> wordAuthors) {
        layout.removeAllViews();

        for (TurnWordDto turnWord : turnWords) {
            if (turnWord != null && turnWord.isNotExplained()) {
                continue;
            }
            View viewInflated = View.inflate(getContext(), R.layout.item_turn_word_for_player, null);
            TextView textViewWord = (TextView) viewInflated.findViewById(R.id.textViewWord);
            TextView textViewHint = (TextView) viewInflated.findViewById(R.id.textViewHint);
            TextView textViewWordAuthor = (TextView) viewInflated.findViewById(R.id.textViewWordAuthor);
            if (turnWord != null) {
                textViewWord.setText(turnWord.getWord().getWord());
                // Trash words get a strikethrough and brown text, and no other outcome colour is
                // applied.
                if (turnWord.isTrash()) {
                    setTextStriked(textViewWord, true);
                    textViewWord.setTextColor(colorBrown);
                } else {
                    setTextStriked(textViewWord, false);
                    // These checks are not exclusive. When several hold, the later one sets the
                    // final colour, so explained (green) beats pass (red). If none hold, the text
                    // keeps the layout's default colour.
                    if (turnWord.isPass()) {
                        textViewWord.setTextColor(colorRed);
                    }
                    if (turnWord.isNotExplained()) {
                        textViewWord.setTextColor(colorGray);
                    }
                    if (turnWord.isExplained()) {
                        textViewWord.setTextColor(colorGreen);
                    }
                }
                DeviceDto authorDeviceDto = wordAuthors.get(turnWord.getWord());
                // A word with no map entry hides the author line with GONE, so it takes no space.
                if (authorDeviceDto != null) {
                    textViewWordAuthor.setVisibility(VISIBLE);
                    textViewWordAuthor.setText(getResources().getString(R.string.word_author, authorDeviceDto.getName()));
                } else {
                    textViewWordAuthor.setVisibility(GONE);
                }

                GameTurnDto gameTurn = turnWord.getGameTurn();
                StringBuilder hint = new StringBuilder();
                hint.append(getResources().getString(R.string.round)).append(" ").append(gameTurn.getRound());
                // Player2 is the turn's intended guesser. When someone else guessed the word, the
                // robbery label is added. For a round-2 word explained by A and guessed by C while
                // player2 was B, the hint reads the round string, 2, the robbery label, then ": A
                // → C".
                if (!gameTurn.getPlayer2().equals(turnWord.getGuessedPlayerDto())) {
                    hint.append(" ").append(getResources().getString(R.string.robbery_hint));
                }
                hint.append(": ").append(gameTurn.getPlayer1().getName()).append(" → ").append(turnWord.getGuessedPlayerDto().getName());
                textViewHint.setText(hint);

            } else {
                textViewWord.setText(R.string.dialog_player_words_none);
                // The size is in scaled pixels, the default unit of TextView.setTextSize(float).
                textViewWord.setTextSize(14);
                textViewWord.setTextColor(colorBrown);

                // Only the hint is hidden. The author line keeps its layout visibility in this
                // branch.
                textViewHint.setVisibility(GONE);
            }
            layout.addView(viewInflated);
        }
    }

    /**
     * Changes only the strikethrough bit: OR sets it and AND with its complement clears it, so all
     * other paint flags are kept.
     */
    private void setTextStriked(TextView textView, boolean striked){
        if(striked) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }
}

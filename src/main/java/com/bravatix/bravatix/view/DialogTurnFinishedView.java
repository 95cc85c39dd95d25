/*
 * Builds the end-of-turn dialog body as a vertical list with one TurnWordExplainedView per word of
 * the turn, in the given order. Every row gets the shared listener, and only the first row is
 * given true for its boolean flag.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.TurnWordDto;

import java.util.List;

public class DialogTurnFinishedView extends RelativeLayout {

    public interface Listener {
        void onTurnWordChanged(TurnWordDto turnWordDto);
    }

    public DialogTurnFinishedView(Context context, GameDto gameDto, List<TurnWordDto> turnWords, Listener listener ){
        super(context);

        inflate(getContext(), R.layout.dialog_turn_finished_view, this);

        LinearLayout linearLayoutWords = (LinearLayout) findViewById(R.id.wordsLayout);
        linearLayoutWords.removeAllViews();

        // Set to false after the first iteration, so only the first row gets true. An empty list
        // adds no rows.
        boolean first = true;
        for (TurnWordDto turnWordDto : turnWords) {
            linearLayoutWords.addView(new TurnWordExplainedView(context, gameDto, turnWordDto, first, listener));
            first = false;
        }
    }

}

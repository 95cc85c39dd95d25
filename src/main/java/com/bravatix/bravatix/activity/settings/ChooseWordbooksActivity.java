/*
 * Lets the user pick which wordbooks to play with and hands the choice back to the activity that
 * started it. onCreate reads the preselected ids from the "wordbooks" extra and builds one
 * WordbookItem for each wordbook that has at least one word. Those items go to
 * WordbookListAdapter, whose checkbox listeners write toggles back into the same items. Tapping
 * continue collects the checked ids into a result intent under the same key and finishes.
 */
package com.bravatix.bravatix.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.activity.HatActionBarActivity;
import com.bravatix.bravatix.helpers.HatTypeface;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseWordbooksActivity extends HatActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_wordbooks);

        Bundle bundle = getIntent().getExtras();
        // The extra may hold no list; the null check when building items then leaves every row
        // unchecked.
        final ArrayList<Integer> wordbooks = bundle.getIntegerArrayList("wordbooks");

        ListView listView = (ListView) findViewById(R.id.listViewWordbooks);
        List<Wordbook> allWordbooks = Wordbook.all(Wordbook.class);
        // The sort relies on Wordbook being Comparable, so row order follows its compareTo.
        Collections.sort(allWordbooks);
        List<WordbookItem> wordbookItems = new ArrayList<>();
        for (Wordbook w : allWordbooks) {
            int wordsCount = Word.countByWordbook(w.getId());
            // Wordbooks with zero words get no row at all, so they can never appear in the
            // returned ids.
            if (wordsCount > 0) {
                // The id is turned into an Integer through its string form because the extra holds
                // Integers, and a Long never equals an Integer in contains; for example, 7L
                // becomes "7" and then Integer 7, which matches.
                wordbookItems.add(new WordbookItem(w.getId(), w.getName(), wordsCount, wordbooks != null && wordbooks.contains(Integer.valueOf(w.getId().toString()))));
            }
        }
        final WordbookListAdapter adapter = new WordbookListAdapter(this, wordbookItems);
        listView.setAdapter(adapter);

        View continueView = findViewById(R.id.continueTextView);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // The ids go back under the same "wordbooks" key and in the same Integer list form
                // that onCreate reads.
                returnIntent.putIntegerArrayListExtra("wordbooks", adapter.getCheckedIds());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Row state shared with the adapter; checked is the only value getCheckedIds reads, and
     * checkbox changes update it.
     */
    static class WordbookItem {
        private long id;
        private String name;
        private int wordsCount;
        private boolean checked;

        public WordbookItem(long id, String name, int wordsCount, boolean checked) {
            this.id = id;
            this.name = name;
            this.wordsCount = wordsCount;
            this.checked = checked;
        }
    }

    private static class WordbookListAdapter extends ArrayAdapter<WordbookItem> {
        private Context mContext;
        private List<WordbookItem> wordbookItems;

        WordbookListAdapter(Context context, List<WordbookItem> wordbookItems) {
            super(context, R.layout.item_wordbook_entry, wordbookItems);
            mContext = context;
            this.wordbookItems = wordbookItems;
        }

        /**
         * Collects ids in list order; each long id is narrowed to int to fit the Integer list of
         * the result extra.
         */
        public ArrayList<Integer> getCheckedIds() {
            ArrayList<Integer> ids = new ArrayList<>();
            for (WordbookItem w : wordbookItems) {
                if (w.checked) {
                    ids.add((int) w.id);
                }
            }
            return ids;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_wordbook_entry, null);
            }

            final WordbookItem wordbookItem = wordbookItems.get(position);

            CheckBox checkbox = ((CheckBox) view.findViewById(R.id.checkBoxWordbookName));
            checkbox.setTypeface(HatTypeface.getBookmanTypeface(mContext));
            checkbox.setText(wordbookItem.name);
            final TextView info = (TextView) view.findViewById(R.id.textViewInfo);
            info.setText(mContext.getResources().getString(R.string.game_settings_wordbook_item_info, wordbookItem.wordsCount));
            // The box is set from the item's own state on every bind, because a recycled view
            // still carries the previous row's check.
            checkbox.setChecked(wordbookItem.checked);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The item is found by the checkbox text, so every item whose name equals that
                    // text takes the new state.
                    String wordbookName = buttonView.getText().toString();
                    for (WordbookItem w : wordbookItems) {
                        if (w.name.equals(wordbookName)) {
                            w.checked = isChecked;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}

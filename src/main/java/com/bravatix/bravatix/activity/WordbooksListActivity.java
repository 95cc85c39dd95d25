/*
 * Lists every wordbook with its word count and lets the user add, rename, merge or delete the
 * user-created ones. updateListView rereads all wordbooks and their counts and installs a fresh
 * adapter. It runs on create, on each resume and after every change made through the dialogs, so
 * the list always shows stored state rather than patched rows. The inner adapter renders built-in
 * wordbooks as inert rows. It gives user rows a tap that opens WordbookWordsActivity and a long
 * press that offers rename or delete. Renaming onto a name another wordbook already holds becomes
 * a merge once the user confirms.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.helpers.DialogChooser;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordbooksListActivity extends HatActionBarActivity {

    /**
     * Found once in onCreate; each refresh replaces its adapter rather than its views.
     */
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_wordbooks);
        // Called before updateListView, the first place this activity queries Wordbook or Word.
        DBHelper.createDatabase(getBaseContext());
        setContentView(R.layout.activity_wordbooks_v2);
        listView = (ListView) findViewById(R.id.listViewWordbooks);
        updateListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made while another screen was in front, such
        // as the WordbookWordsActivity opened from a row.
        updateListView();
    }

    private void updateListView() {
        List<Wordbook> books = Wordbook.all(Wordbook.class);
        // Sorting then reversing puts wordbooks in the reverse of Wordbook's natural order; its
        // compareTo decides what that order is.
        Collections.sort(books);
        Collections.reverse(books);
        List<WordbookItem> items = new ArrayList<>();
        for (Wordbook book : books) {
            // One count query per wordbook, so a refresh of N wordbooks costs N + 1 queries.
            int words = Word.countByWordbook(book.getId());
            items.add(new WordbookItem(book.getId(), book.getName(), words, book.isUserWordbook()));
        }
        // A new adapter is built from this fresh snapshot each time instead of mutating the
        // previous one's list.
        WordbookListAdapter arrayAdapter = new WordbookListAdapter(this, items);
        listView.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wordbooks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_wordbook) {
            showAddWordbookDialog();
        }
        // Returns true for every item, so any selection counts as handled, not only the add
        // action.
        return true;
    }

    // Включаем диалог добавления словаря
    private void showAddWordbookDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.dialog_add_wordbook_title));
        View dialogLayout = getLayoutInflater().inflate(R.layout.item_wordbook_create, null);
        builder.setView(dialogLayout);
        final EditText editText = (EditText) dialogLayout.findViewById(R.id.editText);
        editText.setText("");
        builder.setPositiveButton(getResources().getString(R.string.dialog_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed first, so a name of only spaces counts as empty and the dialog closes
                // without saving anything.
                String wordbookName = editText.getText().toString().trim();
                if (!wordbookName.isEmpty()) {
                    Wordbook wordbook = new Wordbook("userbook", wordbookName);
                    // Saved before the refresh so updateListView, which reads from storage,
                    // includes the new wordbook.
                    wordbook.save();
                    updateListView();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
        builder.show();
    }

    /**
     * Snapshot of one row taken at refresh time: id, display name, word count and the user flag.
     * The adapter and its listeners read the fields directly and never change them.
     */
    static class WordbookItem {
        private long id;
        private String name;
        private int wordsCount;
        private boolean userBook;

        public WordbookItem(long id, String name, int wordsCount, boolean userBook) {
            this.id = id;
            this.name = name;
            this.wordsCount = wordsCount;
            this.userBook = userBook;
        }
    }

    /**
     * Keeps its own reference to the same list handed to ArrayAdapter, so get(position) in getView
     * matches the count the list view uses.
     */
    private class WordbookListAdapter extends ArrayAdapter<WordbookItem> {

        private Context mContext;
        private List<WordbookItem> wordbookItems;

        WordbookListAdapter(Context context, List<WordbookItem> items) {
            super(context, R.layout.item_wordbook_entry, items);
            this.mContext = context;
            this.wordbookItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WordbookItem item = wordbookItems.get(position);
            View view = convertView;
            if (view == null) {
                // The layout is picked by the row's user flag only when no recycled view is
                // offered. Title and subtitle below are filled on every call, the subtitle from a
                // user or built-in format string with the word count.
                view = View.inflate(mContext, item.userBook ? R.layout.item_menu_right : R.layout.item_menu_right_not_clickable, null);
            }
            ((TextView) view.findViewById(R.id.textViewTitle)).setText(item.name);
            ((TextView) view.findViewById(R.id.textViewSubTitle)).setText(
                    mContext.getResources().getString(
                            item.userBook ? R.string.game_settings_user_wordbook_item_info : R.string.game_settings_wordbook_item_info, item.wordsCount
                    )
            );
            ImageView imageView = (ImageView) view.findViewById(R.id.chevron);
            imageView.setColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY);
            // The chevron shows only on user rows, the only rows that respond to taps. INVISIBLE
            // keeps its space, so titles line up across both kinds of row.
            imageView.setVisibility(item.userBook ? View.VISIBLE : View.INVISIBLE);
            View viewSeparator = view.findViewById(R.id.separator);
            // The separator is hidden on every row.
            viewSeparator.setVisibility(View.GONE);
            View viewClickable = view.findViewById(R.id.clickableLayout);
            // A recycled view drops the listeners bound to the row it showed before; setting them
            // makes the view clickable, so this comes before the calls below.
            viewClickable.setOnClickListener(null);
            viewClickable.setOnLongClickListener(null);
            // Clickable, long-clickable and focusable state all follow the user flag, so built-in
            // rows give no press feedback.
            viewClickable.setClickable(item.userBook);
            viewClickable.setLongClickable(item.userBook);
            viewClickable.setFocusable(item.userBook);
            view.setClickable(item.userBook);

            // Listeners are only attached for user rows, so a built-in wordbook is never opened or
            // edited.
            if (item.userBook) {
                viewClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!item.userBook) {
                            return;
                        }
                        // Opens this wordbook's word list; its id travels as a long extra under
                        // the key "wordbook_id".
                        Intent i = new Intent(mContext, WordbookWordsActivity.class);
                        i.putExtra("wordbook_id", item.id);
                        startActivity(i);
                    }
                });
                viewClickable.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Reloads the wordbook by id instead of trusting the row snapshot. A
                        // wordbook removed since the last refresh yields null, and then no menu is
                        // shown.
                        final Wordbook w = Wordbook.byId(item.id);
                        if (w != null && w.isUserWordbook()) {
                            new DialogChooser(getContext())
                                    .addItem(R.string.wordbooks_rename_wordbook, new DialogChooser.Listener() {
                                        @Override
                                        public void onItemSelected() {
                                            View dialogLayout = View.inflate(getContext(), R.layout.item_wordbook_create, null);
                                            final EditText editText = (EditText) dialogLayout.findViewById(R.id.editText);
                                            editText.setText(w.getName());
                                            new AlertDialog.Builder(getContext(), R.style.AppAlertDialogStyle).setTitle(R.string.wordbooks_dialog_rename_wordbook)
                                                    .setView(dialogLayout)
                                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            String wordbookName = editText.getText().toString().trim();
                                                            // renameWordbook trims again and ignores an empty
                                                            // name, so clearing the field and pressing OK leaves
                                                            // the name unchanged.
                                                            renameWordbook(getContext(), wordbookName, w);
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.dialog_cancel, null)
                                                    .show();
                                        }
                                    })
                                    .addItem(R.string.wordbooks_delete_wordbook, new DialogChooser.Listener() {
                                        @Override
                                        public void onItemSelected() {
                                            // Goes through a confirmation dialog; nothing is
                                            // deleted by this choice alone.
                                            showDeleteWordbookDialog(getContext(), w);
                                        }
                                    })
                                    .show();
                        }
                        // Consumes the long press, so releasing it does not also open the wordbook.
                        return true;
                    }
                });
            }
            return view;
        }
    }

    /**
     * Shows the wordbook's name as the message; only the positive button deletes and refreshes,
     * the negative one just closes.
     */
    private void showDeleteWordbookDialog(Context context, final Wordbook wordbook) {
        new AlertDialog.Builder(context, R.style.AppAlertDialogStyle)
                .setTitle(R.string.wordbooks_dialog_remove_wordbook)
                .setMessage(wordbook.getName())
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wordbook.delete(true);
                        // The refresh follows the delete so the removed row disappears at once.
                        updateListView();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }

    /**
     * An empty or blank name is ignored. A name already used by a different wordbook asks whether
     * to merge; otherwise the wordbook is renamed in place. Example: renaming "Animals" to "Pets"
     * while another "Pets" exists moves all of Animals' words into Pets and deletes Animals once
     * confirmed. Renaming "Animals" to "Animals" finds itself and just saves.
     */
    private void renameWordbook(Context context, String wordbookName, final Wordbook wordbook) {
        if (wordbookName.trim().isEmpty()) {
            return;
        }
        final Wordbook oldWordbook = Wordbook.byName(wordbookName.trim());
        // Comparing ids rather than names lets a wordbook found under its own name fall through to
        // a plain save.
        if (oldWordbook != null && !oldWordbook.getId().equals(wordbook.getId())) {
            new AlertDialog.Builder(context, R.style.AppAlertDialogStyle)
                    .setTitle(R.string.wordbooks_dialog_merge_wordbook_title)
                    .setMessage(R.string.wordbooks_dialog_merge_wordbook_message)
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Words are moved before the source wordbook is deleted, so they are
                            // already attached to the target when it goes.
                            Word.moveWordsFromWordbookToWordbook(wordbook.getId(), oldWordbook.getId());
                            wordbook.delete(true);
                            updateListView();
                        }
                    }).setNegativeButton(R.string.dialog_no, null)
                    .show();
        } else {
            // The name arrives already trimmed from the rename dialog and is stored as given.
            wordbook.setName(wordbookName);
            wordbook.save();
            updateListView();
        }
    }

}

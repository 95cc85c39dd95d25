/*
 * Shows and edits the words of one wordbook, chosen by the "wordbook_id" extra. Words are added
 * from a comma-separated text field, removed through a long-press confirmation, and listed in a
 * sorted grid that updateGrid rebuilds after every change. Menu actions import or export words.
 * Each first checks the storage permission, requests it if needed, and resumes in
 * onRequestPermissionsResult. An import picks a text file through the system chooser and hands it
 * to WordbookService in onActivityResult.
 */
package com.bravatix.bravatix.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.HatTypeface;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;
import com.bravatix.bravatix.service.WordbookService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordbookWordsActivity extends HatActionBarActivity {
    /**
     * Request codes tell apart the file picker result (FILE_CHOSEN) and the two permission
     * requests in the callbacks.
     */
    private final int FILE_CHOSEN = 1;
    private final int DIRECTORY_CHOSEN = 10;
    private final int REQUEST_PERMISSION_FOR_IMPORT = 2;
    private final int REQUEST_PERMISSION_FOR_EXPORT = 3;

    private Wordbook wordbook;
    private Context context;

    private GridView gridView;
    private TextView textViewNoWords;

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_wordbook_words);
        // Reads the id with getLong on the extras. If no wordbook has that id, the activity
        // finishes at once.
        wordbook = Wordbook.byId(extras.getLong("wordbook_id"));
        if (wordbook == null) {
            finish();

            return;
        }

        setTitle(getResources().getString(R.string.wordbook_words_title, wordbook.getName()));

        // Uses the activity itself rather than the base context, because this context also builds
        // the AlertDialog in updateGrid.
        context = this;

        gridView = (GridView) findViewById(R.id.gridView);
        textViewNoWords = (TextView) findViewById(R.id.textViewNoWords);

        updateGrid(wordbook);

        final EditText newWordEditText = (EditText) findViewById(R.id.editWord);
        final Button addWordButton = (Button) findViewById(R.id.buttonAddWord);
        addWordButton.setTypeface(HatTypeface.getBookmanTypeface(getBaseContext()));

        addWordButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Several words may be entered at once, separated by commas
                String line = newWordEditText.getText().toString().trim();
                // The whole line is trimmed and then split on commas, and each part is trimmed
                // again. For "cat, , dog", "cat" and "dog" are saved and the empty middle part is
                // skipped.
                String[] parts = line.split(",");
                for (String part : parts) {
                    String word = part.trim();
                    if (!word.isEmpty()) {
                        new Word(wordbook, word).save();
                        // The field is cleared and the grid rebuilt once for each saved word. If
                        // every part is empty, the text stays in the field.
                        newWordEditText.setText("");
                        updateGrid(wordbook);
                    }
                }
            }
        });
    }

    /**
     * Reloads the words from storage each time and shows their text in natural String order, which
     * is case-sensitive. The empty-state label depends on the number of stored words.
     */
    private void updateGrid(final Wordbook wordbook) {

        List<Word> words = Word.byWordbook(wordbook.getId());
        List<String> wordStrings = new ArrayList<String>();
        for (Word word : words) {
            wordStrings.add(word.getWord());
        }

        Collections.sort(wordStrings);

        if (words.size() > 0) {
            textViewNoWords.setVisibility(View.GONE);
        } else {
            textViewNoWords.setVisibility(View.VISIBLE);
        }

        // Each call builds a new adapter from a snapshot array, so the grid shows only what was
        // loaded in this call.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.view_grid_view_item, wordStrings.toArray(new String[wordStrings.size()]));

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View background, int position, long id) {

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> listView, View background, int position, long id) {

                // Finds the word by the text of the cell that was pressed, not by position,
                // because the sorted strings do not share indices with the words list. The row
                // layout must contain a TextView with the id textView1.
                TextView textView = ((TextView) background.findViewById(R.id.textView1));
                String word = textView.getText().toString();
                final Word foundWord = Word.byWordbookAndWord(wordbook.getId(), word);
                if (foundWord != null) {
                    new AlertDialog.Builder(context, R.style.AppAlertDialogStyle)
                            .setTitle(R.string.wordbooks_dialog_remove_word)
                            .setMessage(foundWord.getWord())
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the delete the grid is rebuilt from storage, so the
                                    // removed word disappears and the empty-state label updates.
                                    foundWord.delete();
                                    updateGrid(wordbook);
                                }
                            }).setNegativeButton(R.string.dialog_no, null).show();
                }
                // Returns false, so the long press is not marked as consumed.
                return false;
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_words, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both items begin with a permission step. Other item ids are ignored, but true is still
        // returned.
        switch (id) {
            case R.id.action_import_words:
                requestPermissionsForImport();
                break;
            case R.id.action_export_words:
                requestPermissionsForExport();
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or missing data ends here. Only FILE_CHOSEN is handled after that.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == FILE_CHOSEN) {
            WordbookService service = new WordbookService(this);

            // The chosen content URI goes to WordbookService. The grid is rebuilt only in
            // onComplete, after the service reports the import finished.
            service.importWordbook(this, wordbook, data.getData(), new WordbookService.Listener() {
                @Override
                public void onComplete() {
                    updateGrid(wordbook);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the deferred action only when the matching permission is among the results and was
        // granted. A denial does nothing.
        if (requestCode == REQUEST_PERMISSION_FOR_EXPORT) {
            if (granted("WRITE_EXTERNAL_STORAGE", permissions, grantResults)) {
                startExport();
            }
        } else if (requestCode == REQUEST_PERMISSION_FOR_IMPORT) {
            if (granted("READ_EXTERNAL_STORAGE", permissions, grantResults)) {
                startActivityForImport();
            }
        }
    }

    private boolean granted(String needed, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            // Matches by substring, so the short name "READ_EXTERNAL_STORAGE" matches
            // "android.permission.READ_EXTERNAL_STORAGE". Relies on permissions and grantResults
            // having the same order and length.
            if (permissions[i].contains(needed) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }

    private void requestPermissionsForImport() {
        // When the permission is already held, the picker opens at once. Otherwise, it opens later
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_FOR_IMPORT
            );
        } else {
            startActivityForImport();
        }
    }

    private void requestPermissionsForExport() {
        // Same pattern as import, for write access. Export starts here or after the permission is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_FOR_EXPORT
            );
        } else {
            startExport();
        }
    }

    private void startActivityForImport() {
        // The picker is limited to text MIME types. The result arrives in onActivityResult under
        // FILE_CHOSEN.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("text/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/*"});
        startActivityForResult(intent, FILE_CHOSEN);
    }

    private void startExport() {
        WordbookService service = new WordbookService(this);
        // Exports this wordbook through WordbookService. The completion callback leaves the screen
        // unchanged, since the stored words are not altered.
        service.exportWordbook(this.wordbook, new WordbookService.Listener() {
            @Override
            public void onComplete() {

            }
        });
    }
}

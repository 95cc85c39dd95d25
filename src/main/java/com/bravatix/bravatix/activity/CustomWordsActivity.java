/*
 * Collects custom words for a game, tops them up from wordbooks and hands the game to
 * GameSettingsActivity. onCreate reads a GameDto from the intent extras and makes sure the saved
 * settings name at least one wordbook. It then wires the add-word button, the words-per-player
 * spinner and the continue action. Entered words live only in the in-memory list words. The goal
 * is the spinner value times the player count from settings. On continue, createGameWords fills
 * the gap from the chosen wordbooks and then from a fallback wordbook, and the settings service is
 * saved on every pause.
 */
package com.bravatix.bravatix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.activity.settings.ChooseWordbooksActivity;
import com.bravatix.bravatix.adapters.CheckedArrayAdapter;
import com.bravatix.bravatix.exceptions.NoDefaultWordbookException;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.helpers.GameSerializerHelper;
import com.bravatix.bravatix.helpers.HatTypeface;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;
import com.bravatix.bravatix.models.v2.GameDto;
import com.bravatix.bravatix.models.v2.WordDto;
import com.bravatix.bravatix.service.GameSettingsService;
import com.bravatix.bravatix.view.MenuItemToRightView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CustomWordsActivity extends HatActionBarActivity {
    private Spinner wordCountSpinner;
    private MenuItemToRightView wordbooksView;
    private Resources resources;
    /**
     * Passed as the request code to startActivityForResult and matched again in onActivityResult;
     * a wordbook result is only applied when the codes agree.
     */
    private static final int RESULT_WORDBOOKS_CHOSEN = 3;
    GameSettingsService gameSettingsService;

    // Custom attributes
    private TextView textViewHint;
    private ImageView imageViewHat;
    private EditText editeTextWord;
    private TextView textViewContinue;
    private TextView textViewWordsCount;
    private TextView textViewWordsLeft;
    private Button addWordBtn;

    /**
     * Custom words typed on this screen, in entry order, each built with setCustom(true); the list
     * is copied into the game only when continue is tapped.
     */
    private List<WordDto> words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_custom_words);
        DBHelper.createDatabase(getBaseContext());
        setContentView(R.layout.activity_custom_words);

        gameSettingsService = new GameSettingsService(this);
        gameSettingsService.get();

        // Final so the continue listener below can capture it and fill it with words and settings.
        final GameDto gameDto = GameSerializerHelper
                .getSerializedGameDtoOrDie(getIntent().getExtras());

        resources = getBaseContext().getResources();

        RelativeLayout container = (RelativeLayout) findViewById(R.id.wordbookContainer);

        // The view must exist before updateWordbooks runs, since that method writes the subtitle
        // through this field.
        wordbooksView = setupWordbooksView();
        List<Long> chosenWordbooks = gameSettingsService.get().getWordbooks();
        // An empty choice gets the fallback wordbook and is saved at once, so later lookups by id
        // have something to load. If none of the fallback wordbooks exist, getDefaultWordbookId
        // shows a blocking dialog and returns 0L, and that 0 is what gets stored.
        if (chosenWordbooks.isEmpty()) {
            chosenWordbooks.add(getDefaultWordbookId());
        }
        gameSettingsService.get()
                .setWordbooks(chosenWordbooks);
        gameSettingsService.save();
        updateWordbooks();

        container.addView(wordbooksView);

        // Must come after resources is assigned, because setupCountSpinner reads the
        // words-per-player array through it; getWordCount below also needs this spinner.
        wordCountSpinner = setupCountSpinner();

        textViewHint = (TextView) findViewById(R.id.textViewHint);
        imageViewHat = (ImageView) findViewById(R.id.imageView2);
        addWordBtn = (Button) findViewById(R.id.buttonAddWord);
        addWordBtn.setTypeface(HatTypeface.getBookmanTypeface(getBaseContext()));
        textViewWordsLeft = (TextView) findViewById(R.id.textViewWordsLeft);
        editeTextWord = (EditText)findViewById(R.id.editWord);
        textViewWordsCount = (TextView)findViewById(R.id.textViewWordsCount);

        words = new ArrayList<>();
        textViewWordsCount.setText("0");
        textViewWordsLeft.setText(getResources().getString(R.string.custom_words_left) + " " + getWordCount());
        editeTextWord.setText("");

        addWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows what is left of the goal, which the count spinner may have changed.
                // processWordsView then lowers the count after each word is added.
                textViewWordsLeft.setText(getResources().getString(R.string.custom_words_left) + " " + Math.max(0, getWordCount() - words.size()));
                // The field can hold several comma-separated words: " cat, dog ,,fox " is trimmed
                // and split into "cat", " dog ", "" and "fox". The empty piece is skipped and the
                // other three are added trimmed.
                String[] wordsToAdd = editeTextWord.getText().toString().trim().split(",");
                for (String wordToAdd : wordsToAdd) {
                    if (!wordToAdd.trim().isEmpty()) {
                        words.add(new WordDto(wordToAdd.trim()).setCustom(true));

                        // Runs once per added word and clears the input field each time; this is
                        // harmless because the whole text was already split above.
                        processWordsView();
                    }
                }
            }
        });

        textViewContinue = (TextView) findViewById(R.id.textViewContinue);
        textViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means tapping continue again rebuilds the word list instead of
                // appending duplicates to the same captured game.
                gameDto.clearWords();
                if (words.size() > 0) {
                    for (WordDto wordDto : words) {
                        gameDto.addWord(wordDto);
                    }

                    // Only set when at least one custom word exists; with none, the flag is left
                    // as it came in the game.
                    gameDto.getSettings().setUseCustomWords(true);
                }
                // Words per player are read from the spinner at tap time, so the last selection
                // wins even if settings were not saved yet.
                gameDto.getSettings().setWordsPerPlayer(getWordsPerPlayer());
                createGameWords(gameDto);
                Intent intent = new Intent(CustomWordsActivity.this,
                        GameSettingsActivity.class);
                intent.putExtra("game", gameDto);
                startActivity(intent);
            }
        });

        // For a remote game the word entry controls are hidden from the start, so words stays
        // empty and createGameWords fills the whole goal from wordbooks.
        if (gameDto.getSettings().isRemoteGame()) {
            textViewHint.setText(R.string.custom_words_hint_online);
            addWordBtn.setVisibility(View.GONE);
            editeTextWord.setVisibility(View.GONE);
            textViewWordsLeft.setVisibility(View.GONE);
            imageViewHat.setVisibility(View.GONE);
            textViewWordsCount.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the counters and clears the input; it is also called on every spinner selection,
     * so changing the count wipes any half-typed text. The remaining count is clamped at zero: a
     * goal of 10 with 12 custom words shows 0, not -2.
     */
    private void processWordsView() {
        textViewWordsCount.setText(String.valueOf(words.size()));
        int wordsLeft = getWordCount() - words.size();
        wordsLeft = wordsLeft < 0 ? 0 : wordsLeft;
        textViewWordsLeft.setText(getResources().getString(R.string.custom_words_left) + " " + wordsLeft);
        editeTextWord.setText("");
    }

    /**
     * Returns the id of the first wordbook found in this fixed order of type and name pairs; the
     * first match ends the search.
     */
    private long getDefaultWordbookId() {
        Wordbook wordbook = Wordbook.byTypeAndName("shlyapagamebook", "Нормальные Слова");
        if (wordbook != null) return wordbook.getId();

        Wordbook wordbook_light = Wordbook.byTypeAndName("shlyapagamebook", "Легкие Слова");
        if (wordbook_light != null) return wordbook_light.getId();

        Wordbook wordbook_hard = Wordbook.byTypeAndName("shlyapagamebook", "Сложные Слова");
        if (wordbook_hard != null) return wordbook_hard.getId();

        Wordbook wordbook_en_intermediate = Wordbook.byTypeAndName("shlyapagamebook", "Intermediate english words");
        if (wordbook_en_intermediate != null) return wordbook_en_intermediate.getId();

        Wordbook wordbook_en_easy = Wordbook.byTypeAndName("shlyapagamebook", "Easy english words");
        if (wordbook_en_easy != null) return wordbook_en_easy.getId();

        Wordbook wordbook_en_complex = Wordbook.byTypeAndName("shlyapagamebook", "Complex english words");
        if (wordbook_en_complex != null) return wordbook_en_complex.getId();

        Wordbook wordbook_famous = Wordbook.byTypeAndName("shlyapagamebook", "Знаменитости");
        if (wordbook_famous != null) return wordbook_famous.getId();

        // No fallback exists: show() does not wait, so the method falls through and returns 0L
        // while the dialog is still up. The dialog cannot be cancelled by touch or back, so only
        // the OK button dismisses it.
        AlertDialog diag = new AlertDialog.Builder(this, R.style.AppAlertDialogStyle)
                .setMessage(getResources().getString(R.string.dialog_no_wordbook_message))
                .setTitle(getResources().getString(R.string.dialog_no_wordbook))
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
        diag.setCanceledOnTouchOutside(false);
        diag.setCancelable(false);
        diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CustomWordsActivity.this.finish();
                // Thrown from the dismiss callback after finish() has been requested, not from
                // getDefaultWordbookId itself.
                throw new NoDefaultWordbookException();
            }
        });
        return 0L;
    }

    private MenuItemToRightView setupWordbooksView() {
        MenuItemToRightView wordbooksView = new MenuItemToRightView(getBaseContext(),
                R.string.game_settings_wordbooks, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomWordsActivity.this, ChooseWordbooksActivity.class);
                // Ids are passed as Integers because the extra is an integer list;
                // onActivityResult converts the returned list back to Longs.
                intent.putIntegerArrayListExtra("wordbooks", convertToArrayListInteger(getWordBooksId()));
                startActivityForResult(intent, RESULT_WORDBOOKS_CHOSEN);
            }
        });
        return wordbooksView;
    }

    private List<Long> getWordBooksId() {
        return gameSettingsService.get()
                .getWordbooks();
    }

    /**
     * Builds a quoted, comma-separated list. For books A and B it grows to "A", "B", " and the
     * last three characters are cut, leaving "A", "B". With no books the string is a single quote
     * mark and is not trimmed.
     */
    private void updateWordbooks() {
        String wordbooks = "\"";
        for (Wordbook wordbook : Wordbook.byIds(Wordbook.class, getWordBooksId())) {
            wordbooks += wordbook.getName() + "\", \"";
        }

        if (!wordbooks.isEmpty() && wordbooks.length() > 3) {
            wordbooks = wordbooks.substring(0, wordbooks.length() - 3);
        }

        wordbooksView.setSubTitle(wordbooks);
    }

    /**
     * Tops the game's words up to the goal. Example: 4 players times 5 words gives 20; with 3
     * custom words, 17 are requested from the chosen wordbooks. If only 12 come back, the
     * remaining 5 are requested from the fallback wordbook. If custom words already meet or exceed
     * the goal, nothing is added and every custom word is kept.
     */
    private void createGameWords(GameDto game) {
        List<WordDto> currentWords = game.getWords();
        int wordsNumberGoal = getWordCount();
        int wordsToCreate = wordsNumberGoal - currentWords.size();
        List<Word> usedWords = new ArrayList<>();
        if (wordsToCreate > 0) {
            List<Word> wordsFound = Word.findNWords(Wordbook.byIds(getWordBooksId()),
                    wordsToCreate);
            for (Word word : wordsFound) {
                // Words drawn from a wordbook carry their database id, unlike custom words, which
                // are built from text only.
                currentWords.add(new WordDto(word.getWord(), word.getId()));
            }

            wordsToCreate = wordsNumberGoal - currentWords.size();
            usedWords.addAll(wordsFound);
            if (wordsToCreate > 0) {
                // The fallback lookup can show the no-wordbook dialog here too if none of the
                // listed wordbooks exist.
                wordsFound = Word.findNWords(Collections.singletonList(
                                Wordbook.byId(getDefaultWordbookId())),
                        wordsToCreate);
                for (Word word : wordsFound) {
                    currentWords.add(new WordDto(word.getWord(), word.getId()));
                }
                usedWords.addAll(wordsFound);
            }
        }

        game.setWords(currentWords);
    }

    private Spinner setupCountSpinner() {
        Spinner countSpinner = (Spinner) findViewById(R.id.spinner4);
        // The saved value is matched against the array entries as a string. If no entry matches,
        // the spinner keeps its default first item.
        int wordsPerPlayer = gameSettingsService.get()
                .getWordsPerPlayer();

        setSpinnerAdapter(countSpinner, resources.getStringArray(R.array.settings_array_words_per_player),
                wordsPerPlayer + "");
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                processWordsView();
                // Updates the in-memory settings only; they are written out by onPause or by the
                // next wordbook change.
                gameSettingsService.get()
                        .setWordsPerPlayer(getWordsPerPlayer());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return countSpinner;
    }

    private Spinner setupWordbookSpinner() {
        Spinner wordbookSpinner = (Spinner) findViewById(R.id.spinner5);
        List<Wordbook> books = Wordbook.all(Wordbook.class);
        List<String> strings = new ArrayList<String>();
        for (Wordbook wordbook : books) {
            strings.add(wordbook.getName());
        }
        setCheckedAdapter(wordbookSpinner, strings, strings.get(0));
        return wordbookSpinner;
    }

    private int getWordsPerPlayer() {
        // Every entry of the words-per-player array must be an integer string, or parseInt throws
        // here.
        return Integer.parseInt((String) wordCountSpinner.getSelectedItem());
    }

    private int getWordCount() {
        // The word goal for the whole game: the spinner's words per player times the player count
        // held in settings.
        return getWordsPerPlayer()
                * gameSettingsService.get().getPlayersSettings().getPlayersCount();
    }

    private void setSpinnerAdapter(Spinner spinner, String[] strings,
                                   String selected) {
        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.view_simple_spinner_item, strings);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.view_simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        // Select string
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(selected)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void setCheckedAdapter(Spinner spinner, List<String> strings,
                                   String... selected) {
        String[] array = strings.toArray(new String[strings.size()]);
        CheckedArrayAdapter arrayAdapter = new CheckedArrayAdapter(
                getBaseContext(), array, selected);
        spinner.setAdapter(arrayAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or results without data leave the current wordbook choice untouched.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == RESULT_WORDBOOKS_CHOSEN) {
                ArrayList<Integer> chosenWordbooksInt = data.getExtras()
                        .getIntegerArrayList("wordbooks");
                List<Long> chosenWordbooks = new ArrayList<>();
                // A null or empty list from the chooser counts as no choice, so the fallback
                // wordbook is stored instead.
                if (chosenWordbooksInt != null && chosenWordbooksInt.size() > 0) {
                    for (Integer wordbookId : chosenWordbooksInt) {
                        chosenWordbooks.add(Long.valueOf(wordbookId));
                    }
                } else {
                    // No wordbooks chosen, fall back to the default one
                    chosenWordbooks.add(getDefaultWordbookId());
                }
                gameSettingsService.get()
                        .setWordbooks(chosenWordbooks);
                // Saved at once, because createGameWords and the subtitle both read the ids back
                // through gameSettingsService.
                gameSettingsService.save();
                updateWordbooks();
            }
        }
    }

    private ArrayList<Integer> convertToArrayListInteger(List<Long> longsList) {
        ArrayList<Integer> result = new ArrayList<>();
        for (Long longNumber : longsList) {
            // Goes through the decimal string, so an id outside the int range throws
            // NumberFormatException instead of wrapping.
            result.add(Integer.valueOf(longNumber.toString()));
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the instance made in onCreate on every resume. All later reads and the save in
        // onPause use this new instance.
        gameSettingsService = new GameSettingsService(this);
        gameSettingsService.get();
    }

    @Override
    public void onPause() {
        super.onPause();
        gameSettingsService.save();
    }
}

/*
 * Startup screen that seeds the local database on a background AsyncTask, then opens MainActivity.
 * The task makes sure the Russian and English languages exist and fills three complexity wordbooks
 * per language from raw resources. It also refreshes the celebrity book and both character sets,
 * and clears old games. Each load is guarded by a row count, so data that is already complete is
 * left alone on later launches. Progress percentages are published at fixed steps and shown in
 * both the bar and the text view.
 */
package com.bravatix.bravatix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.DBHelper;
import com.bravatix.bravatix.models.BaseModel;
import com.bravatix.bravatix.models.Game;
import com.bravatix.bravatix.models.GameCharacter;
import com.bravatix.bravatix.models.Language;
import com.bravatix.bravatix.models.Word;
import com.bravatix.bravatix.models.Wordbook;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class InitActivity extends BaseLocaleActivity {
    private Context mContext;
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        mContext = getBaseContext();

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        textView = (TextView)findViewById(R.id.textView);

        // The database is created on the main thread before the task starts, so the background
        // queries can use it.
        DBHelper.createDatabase(mContext);

        new Task().execute();
    }

    class Task extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(0);

            // Languages are looked up by name and created only when missing, so repeat launches
            // reuse the same rows and ids.
            Language lngRus = Language.byName("Русский");
            if (lngRus == null) {
                lngRus = new Language("Русский").save();
            }

            Language lngEng = Language.byName("English");
            if (lngEng == null) {
                lngEng = new Language("English").save();
            }
            publishProgress(5);

            // prepare values, 0 -> 3 preset
            DBHelper.execSQL("UPDATE " + BaseModel.getTableName(Word.class) + " SET complexity = 3" +
                    " WHERE complexity = 0");

            // The last argument is the expected word count; the book is reloaded only while it
            // holds fewer.
            processWordbook("Easy english words", Word.COMPLEXITY_EASY, lngEng, R.raw.word_eng_low_values, 700);
            publishProgress(10);
            processWordbook("Intermediate english words", Word.COMPLEXITY_NORMAL, lngEng, R.raw.word_eng_normal_values, 420);
            publishProgress(20);
            processWordbook("Complex english words", Word.COMPLEXITY_HARD, lngEng, R.raw.word_eng_high_values, 130);
            publishProgress(40);


            processWordbook("Легкие Слова", Word.COMPLEXITY_EASY, lngRus, R.raw.word_rus_low_values, 4190);
            publishProgress(60);
            processWordbook("Нормальные Слова", Word.COMPLEXITY_NORMAL, lngRus, R.raw.word_rus_normal_values, 6620);
            publishProgress(80);
            processWordbook("Сложные Слова", Word.COMPLEXITY_HARD, lngRus, R.raw.word_rus_high_values, 1990);

            // обновление стандартного претсета Bravatix: удаляем старый пресет и создаем новый
            Wordbook oldWordbook = Wordbook.byTypeAndName("shlyapagamebook", "BravaTix");
            if (oldWordbook != null) {
                oldWordbook.delete(true);
            }

            Wordbook wbCelebrity = createWordbook("Знаменитости");
            // 335 is the expected size. The book is emptied and the file loaded again only while it
            // holds fewer words, so a complete book is skipped on later launches.
            if (Word.countByWordbook(wbCelebrity.getId()) < 335) {
                DBHelper.delete(Word.byWordbook(wbCelebrity.getId()), true);
                List<Word> words = createWordsComma(mContext, R.raw.word_celebrities, wbCelebrity, lngRus);
                Word.saveAll(words);
            }

            // Characters are reloaded when fewer than 38 Russian or 34 English ones exist. A partial
            // set is deleted first, so it gains no second copy.
            if (GameCharacter.byLang(lngRus).size() < 38) {
                DBHelper.delete(GameCharacter.byLang(lngRus), true);
                List<GameCharacter> gcRuss = createCharacters(mContext, R.raw.game_characters_ru, lngRus);
                GameCharacter.saveAll(gcRuss);
            }

            if (GameCharacter.byLang(lngEng).size() < 34) {
                DBHelper.delete(GameCharacter.byLang(lngEng), true);
                List<GameCharacter> gcEng = createCharacters(mContext, R.raw.game_characters_en, lngEng);
                GameCharacter.saveAll(gcEng);
            }

            publishProgress(90);
            // delete old games after openning the app
            Game.cleanUpGames();
            publishProgress(100);
            return null;
        }

        /**
         * Example for the "Easy english words" book with 700 expected: if it holds 650, all
         * English words of that complexity are moved into it first. If the count then reaches 700,
         * nothing is loaded. Otherwise the book's words are deleted and the whole raw file is read
         * in again.
         */
        private void processWordbook(String wordbookName, int complexity, Language language, int rawFile, int itemsCount) {
            Wordbook wordbook = createWordbook(wordbookName);
            if (Word.countByWordbook(wordbook.getId()) < itemsCount) {
                // mv values to new wordbook, then delete old and refill
                Word.moveWordsToWordbookWithParams(language.getId(), complexity, wordbook.getId());

                if (Word.countByWordbook(wordbook.getId()) < itemsCount) {
                    // Clearing the book first keeps the refill from adding a second copy of the
                    // words moved in above.
                    if (Word.countByWordbook(wordbook.getId()) > 0) {
                        List<Word> currentWords = Word.byWordbook(wordbook.getId());
                        DBHelper.delete(currentWords, true);
                    }

                    // Loaded words get the book's complexity, so a later move by complexity takes
                    // only this book's words.
                    List<Word> words = createWords(mContext, rawFile, language, wordbook, complexity);
                    Word.saveAll(words);
                }
            }
        }

        private Wordbook createWordbook(String name) {
            Wordbook wordbook = Wordbook.byTypeAndName("shlyapagamebook", name);
            if (wordbook == null) {
                wordbook = new Wordbook("shlyapagamebook", name).save();
            }
            return wordbook;
        }

        private List<Word> createWords(Context context, int fileId, Language language, Wordbook wordbook, int complexity) {
            Resources resources = context.getResources();
            try (InputStream iStream = resources.openRawResource(fileId)) {
                // Only the first line is read, so each file holds its whole list on one line. It
                // is split on tabs, or on spaces when the tab split yields a single part.
                String line = new BufferedReader(new InputStreamReader(iStream)).readLine();
                String[] parts = line.split("\t");
                if (parts.length == 1) {
                    parts = line.split(" ");
                }

                List<Word> words = new ArrayList<>();
                for (String part: parts) {
                    if (!part.isEmpty()) {
                        words.add(new Word(language, wordbook, part, complexity));
                    }
                }
                return words;
            } catch (Exception ex) {
                Log.e("HAT", "Error while create words " + ex.getMessage());
                return new ArrayList<>();
            }
        }

        private List<Word> createWordsComma(Context context, int fileId, Wordbook wordbook, Language language) {
            Resources resources = context.getResources();
            try (InputStream iStream = resources.openRawResource(fileId)) {
                String line = new BufferedReader(new InputStreamReader(iStream)).readLine();
                // The celebrity file is one comma-separated line, and its words are stored with
                // complexity 0.
                String[] parts = line.split(",");

                List<Word> words = new ArrayList<>();
                for (String part: parts) {
                    if (!part.trim().isEmpty()) {
                        // Entries are trimmed before the empty check, so a bare space between two
                        // commas is skipped.
                        words.add(new Word(language, wordbook, part.trim(), 0));
                    }
                }
                return words;
            } catch (Exception ex) {
                Log.e("HAT", "Error while create words " + ex.getMessage());
                return new ArrayList<>();
            }
        }

        /**
         * Each line of the file becomes one character, including an empty line, which yields a
         * character with no player names. Tokens are split on spaces, and underscores become
         * spaces, so "a_b c" gives "a b" and "c". The first three non-empty tokens fill player1 to
         * player3, and any extra tokens are dropped.
         */
        private List<GameCharacter> createCharacters(Context context, int fileId, Language language) {
            Resources resources = context.getResources();
            try (InputStream iStream = resources.openRawResource(fileId)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
                List<GameCharacter> result = new ArrayList<>();
                String line;
                while((line = reader.readLine()) != null) {
                    String[] parts = line.split(" ");
                    GameCharacter character = new GameCharacter();
                    character.setLanguage(language);
                    for(String p: parts) {
                        if (!p.isEmpty()) {
                            p = p.replace("_", " ");
                            if (character.getPlayer1() == null || character.getPlayer1().isEmpty()) {
                                character.setPlayer1(p);
                            } else if (character.getPlayer2() == null || character.getPlayer2().isEmpty()) {
                                character.setPlayer2(p);
                            } else if (character.getPlayer3() == null || character.getPlayer3().isEmpty()) {
                                character.setPlayer3(p);
                            }
                        }
                    }
                    result.add(character);
                }
                return result;
            } catch (Exception ex) {
                Log.e("HAT", "Error while creating characters " + ex.getMessage());
                return new ArrayList<GameCharacter>();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; values[0] is the percentage passed to publishProgress.
            progressBar.setProgress(values[0]);
            String text = mContext.getString(R.string.init_progress) + " " + values[0] + "%";
            textView.setText(text);
        }

        @Override
        protected void onPostExecute(Void v) {
            // The activity finishes after starting MainActivity, so going back does not return to
            // this loading screen.
            Intent intent = new Intent(InitActivity.this, MainActivity.class);
            InitActivity.this.startActivity(intent);
            InitActivity.this.finish();
        }
    }
}

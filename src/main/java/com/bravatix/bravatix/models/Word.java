/*
 * Stores words per wordbook with a soft-delete flag (`deleted`) and a `select_priority` counter,
 * and builds the SQL used to draw random words for a game. `findNWords` splits a requested count
 * across several wordbooks and runs one query per book, while `findNWordsExcept` runs a single
 * query over all books that skips given words. Both queries put lower `select_priority` first and
 * shuffle within ties. `createOrUpdate` revives a matching row, soft-deleted or not, found by
 * wordbook and text; otherwise it saves the new word. `getWordbook` loads the `Wordbook` from
 * `wordbookId` on first use when only the id is set.
 */
package com.bravatix.bravatix.models;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.helpers.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@DBTable(name = "word")
public class Word extends BaseModel {

    /**
     * The complexity values are not in difficulty order (`EASY` is 3, `HARD` is 2), so compare
     * them for equality only, never by size.
     */
    public static final int COMPLEXITY_NORMAL = 1;
    public static final int COMPLEXITY_HARD = 2;
    public static final int COMPLEXITY_EASY = 3;
    /**
     * Column `id_language`; the `language` object beside it is filled only by the four-argument
     * constructor.
     */
    @DBField(name = "id_language")
    private Long languageId;
    private Language language;
    @DBField
    private String word;
    @DBField
    private Integer complexity;
    @DBField(name = "id_wordbook")
    private Long wordbookId;
    private Wordbook wordbook;

    /**
     * A row counts as live only when this is 0. Every query here filters on it except
     * `byWordbookWithDeleted`, `byWordbookAndWordWithDeleted` and the two bulk moves.
     */
    @DBField(name = "deleted")
    private Integer deleted;

    /**
     * Queries sort ascending on this, so a higher value pushes a word later in the draw.
     */
    @DBField(name = "select_priority")
    private Integer selectPriority;

    /**
     * `language` and `wordbook` must be non-null, because their ids are read here.
     */
    public Word(Language language, Wordbook wordbook, String word, int complexity) {
        this.languageId = language.getId();
        this.language = language;
        this.word = word;
        this.complexity = complexity;
        this.wordbookId = wordbook.getId();
        this.wordbook = wordbook;
    }

    public Word() {
    }

    /**
     * Leaves `languageId`, `complexity` and `deleted` null.
     */
    public Word(Wordbook wordbook, String word) {
        this.word = word;
        this.wordbookId = wordbook.getId();
        this.wordbook = wordbook;
    }

    /**
     * Example: n = 10 over 3 wordbooks gives limits 3, 3 and 4. The wordbooks list must be
     * non-empty, since its size is the divisor. A book with fewer live words than its limit
     * returns fewer, and the shortfall is not moved to another book.
     */
    public static List<Word> findNWords(List<Wordbook> wordbooks, int n) {
        // Split n evenly across wordbooks; the last one takes the remainder
        List<Integer> selectLimits = new ArrayList<>();
        for (int i = 0; i < wordbooks.size(); i++) {
            selectLimits.add(n / wordbooks.size());
        }
        if (n % wordbooks.size() != 0) {
            int i = selectLimits.size() - 1;
            selectLimits.set(i, selectLimits.get(i) + (n % wordbooks.size()));
        }

        // The single `?` for the wordbook id comes first and the `LIMIT` value second, matching
        // the order the loop adds `args`.
        String sql = "SELECT w.* FROM " + getTableName(Word.class) + " w " +
                " JOIN " + getTableName(Wordbook.class) + " wb ON w.id_wordbook = wb._id " +
                " WHERE w.deleted = 0 and wb._id = ? " +
                " ORDER BY select_priority, RANDOM() LIMIT ? ";
        List<Word> words = new ArrayList<>();
        // Results are concatenated in wordbook order, so callers get book-by-book blocks, not one
        // mixed list.
        for (int i = 0; i < wordbooks.size(); i++) {
            List<String> args = new ArrayList<String>();
            args.add(wordbooks.get(i).getId().toString());
            args.add(String.valueOf(selectLimits.get(i)));
            words.addAll(findList(sql, args, Word.class));
        }
        return words;
    }

    /**
     * Placeholder counts follow the list sizes, and `args` must be added in the same order as the
     * `?` marks: wordbook ids, then excluded words, then the limit. Example: books 4 and 7,
     * excluding "cat", n = 5 gives args ["4", "7", "cat", "5"].
     */
    public static List<Word> findNWordsExcept(List<Wordbook> wordbooks, int n, List<String> excludeWords) {
        String sql = "SELECT w.* FROM " + getTableName(Word.class) + " w " + " JOIN " + getTableName(Wordbook.class) +
                " wb ON w.id_wordbook = wb._id " + " WHERE w.deleted = 0 and wb._id in (" + makePlaceholders(wordbooks.size
                ()) + ") " + " and not w.word in (" + makePlaceholders(excludeWords.size()) + ") " +
                " ORDER BY select_priority, RANDOM() LIMIT ? ";

        List<String> args = new ArrayList<>();
        List<String> wbIds = new ArrayList<>();
        for (Wordbook wordbook : wordbooks) {
            wbIds.add(wordbook.getId().toString());
        }
        args.addAll(wbIds);
        args.addAll(excludeWords);
        args.add(String.valueOf(n));

        return findList(sql, args, Word.class);
    }

    /**
     * A null priority is treated as 0, so the first call yields 1. Only the in-memory field
     * changes; the caller must save.
     */
    public void incrementPriority() {
        if (selectPriority == null) {
            selectPriority = 0;
        }
        selectPriority++;
    }

    /**
     * The count comes back as a string under the `count` alias; a missing value is reported as 0.
     */
    public static int countByWordbook(long wordbookId) {
        String sql = "SELECT count(*) as count FROM " + getTableName(Word.class) + " where deleted = 0 and id_wordbook = ? ";
        Map<String, String> result = DBHelper.getSelectMap(sql, wordbookId);
        String count = result.get("count");
        if (count == null) {
            return 0;
        } else {
            return Integer.valueOf(count);
        }
    }

    public static List<Word> byWordbook(Long wordbookId) {
        String tableName = Word.getTableName(Word.class);
        String query = "SELECT * FROM " + tableName
                + " where deleted = 0 and id_wordbook = ? ";
        return Word.findList(Word.class, query, wordbookId);
    }

    public static List<Word> byWordbookWithDeleted(Long wordbookId) {
        String tableName = Word.getTableName(Word.class);
        String query = "SELECT * FROM " + tableName
                + " where id_wordbook = ? ";
        return Word.findList(Word.class, query, wordbookId);
    }

    /**
     * The `word` argument is passed before `wordbookId` to match the placeholder order in the
     * query.
     */
    public static Word byWordbookAndWord(Long wordbookId, String word) {
        String tableName = Word.getTableName(Word.class);
        String query = "SELECT * FROM " + tableName
                + " where deleted = 0 and word = ? and id_wordbook = ? ";
        return Word.findUnique(Word.class, query, word, wordbookId);
    }

    /**
     * Includes soft-deleted rows so that `createOrUpdate` can revive a deleted word instead of
     * inserting a duplicate.
     */
    private static Word byWordbookAndWordWithDeleted(Long wordbookId, String word) {
        String tableName = Word.getTableName(Word.class);
        String query = "SELECT * FROM " + tableName
                + " where word = ? and id_wordbook = ? ";
        return Word.findUnique(Word.class, query, word, wordbookId);
    }

    /**
     * Moves every row of the source book, soft-deleted ones included.
     */
    public static void moveWordsFromWordbookToWordbook(Long fromWordbookId, Long toWordbookId) {
        String sql = "UPDATE " + Word.getTableName(Word.class) + " SET id_wordbook = " + toWordbookId + " WHERE " +
                "id_wordbook = " + fromWordbookId;
        DBHelper.execSQL(sql);
    }

    /**
     * Matches on language and complexity alone, so words are moved out of whatever wordbook they
     * are currently in, deleted or not.
     */
    public static void moveWordsToWordbookWithParams(long languageId, int complexity, long toWordbookId) {
        String sql = "UPDATE " + Word.getTableName(Word.class) + " SET id_wordbook = " + toWordbookId + " WHERE " +
                "id_language=" + languageId + " AND complexity=" + complexity;
        DBHelper.execSQL(sql);
    }

    public String getWord() {
        return word;
    }

    /**
     * Caches the loaded `Wordbook`, so later calls do not query again.
     */
    public Wordbook getWordbook() {
        if (this.wordbook == null) {
            this.wordbook = Wordbook.byId(wordbookId);
        }
        return wordbook;
    }

    /**
     * On a match, only `word` and `deleted` are written to the stored row. The passed word's
     * complexity, language and priority are not copied. The passed word needs a wordbook or
     * `wordbookId` for the lookup.
     */
    public static void createOrUpdate(Word word) {
        Word oldWord = Word.byWordbookAndWordWithDeleted(word.getWordbook().getId(), word.getWord());
        if (oldWord != null) {
            oldWord.word = word.getWord();
            oldWord.deleted = 0;
            oldWord.save();
        } else {
            word.save();
        }
    }
}

/*
 * Stores named word collections tagged with a `type` string and provides lookups by type, name, id
 * and id list. It also orders books for display through `compareTo`. The bundled Russian books
 * come first, then the English ones and the celebrities book by a fixed weight, and every other
 * book sorts after them by name. Several list queries hard-code the type strings instead of using
 * the `TYPE_` constants.
 */
package com.bravatix.bravatix.models;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;
import com.bravatix.bravatix.helpers.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * type separates bundled books (TYPE_BRAVATIX_BOOK) from user books. The NAME_ constants are
 * the bundled book names that getWeight sorts by.
 */
@DBTable(name = "wordbook")
public class Wordbook extends BaseModel implements Comparable<Wordbook>{
    public static final String NAME_CELEBRITIES = "Знаменитости";
    public static final String NAME_RU_EASY = "Легкие Слова";
    public static final String NAME_RU_NORMAL = "Нормальные Слова";
    public static final String NAME_RU_COMPLEX = "Сложные Слова";
    public static final String NAME_EN_EASY = "Easy english words";
    public static final String NAME_EN_NORMAL = "Intermediate english words";
    public static final String NAME_EN_COMPLEX = "Complex english words";
    public static final String TYPE_BRAVATIX_BOOK = "shlyapagamebook";
    public static final String TYPE_USER_BOOK = "userbook";
    public static final String TYPE_USER_GAME_BOOK = "usergamebook";
    @DBField
    private String type;
    @DBField
    private String name;

    public Wordbook() {}

    public Wordbook(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Any type other than `TYPE_BRAVATIX_BOOK` counts as a user book, including
     * `TYPE_USER_GAME_BOOK`. `type` must be set, or the call on null throws.
     */
    public boolean isUserWordbook() {
        return ! getType().equals(TYPE_BRAVATIX_BOOK);
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Passes a full query and its arguments to the `findUnique` overload that takes a string
     * array.
     */
    private static Wordbook find(String where, String[] args) {
        return findUnique(
                where,
                args,
                Wordbook.class
        );
    }

    public static List<Wordbook> byType(String type) {
        String tableName = Wordbook.getTableName(Wordbook.class);
        String query = "SELECT * FROM " + tableName + " WHERE type=?";
        return Wordbook.findList(Wordbook.class, query, type);
    }

    /**
     * `name` is matched with `LIKE`, so any `%` or `_` in it acts as a wildcard.
     */
    public static Wordbook byTypeAndName(String type, String name) {
        String tableName = Wordbook.getTableName(Wordbook.class);
        String query = "SELECT * FROM " + tableName + " WHERE type=? and name LIKE ?";
        return Wordbook.findUnique(Wordbook.class, query, type, name);
    }

    public static Wordbook byId(Long id) {
        return byId(Wordbook.class, id);
    }

    public static List<Wordbook> byIds(List<Long> ids) {
        return byIds(Wordbook.class, ids);
    }

    /**
     * Builds one `?` per name and matches names exactly with `IN`, unlike `byName`'s `LIKE`.
     */
    public static List<Wordbook> byNames(List<String> names) {
        String where = "SELECT * FROM " + getTableName(Wordbook.class) + " WHERE name in (" + makePlaceholders(names.size()) + ")";
        return findList(where, names.toArray(new String[names.size()]), Wordbook.class);
    }

    /**
     * Matches with `LIKE` on name only, across all types.
     */
    public static Wordbook byName(String name) {
        String tableName = Wordbook.getTableName(Wordbook.class);
        String query = "SELECT * FROM " + tableName + " WHERE name LIKE ?";
        return Wordbook.findUnique(Wordbook.class, query, name);
    }

    /**
     * Returns bundled and plain user books but leaves out `usergamebook` entries.
     */
    public static List<Wordbook> allUserAndDefault() {
        String tableName = Wordbook.getTableName(Wordbook.class);
        // These literals must match TYPE_BRAVATIX_BOOK and TYPE_USER_BOOK.
        String query = "SELECT * FROM " + tableName + " WHERE type in ('shlyapagamebook','userbook')";
        return Wordbook.findList(Wordbook.class, query);
    }

    /**
     * Returns both user types and leaves out bundled books.
     */
    public static List<Wordbook> allUserBooks() {
        String tableName = Wordbook.getTableName(Wordbook.class);
        String query = "SELECT * FROM " + tableName + " WHERE type in ('userbook','usergamebook')";
        return Wordbook.findList(Wordbook.class, query);
    }

    /**
     * Covers every type; no `ORDER BY` is given, so the order is whatever the database returns.
     */
    public static List<String> allNames() {
        List<Map<String, String>> items = DBHelper.getSelectMapList("SELECT name FROM " + getTableName(Wordbook.class));
        List<String> results = new ArrayList<>();
        for (Map<String, String> item : items) {
            results.add(item.get("name"));
        }
        return results;
    }

    /**
     * Sorted by `_id` descending, so books with higher ids come first.
     */
    public static List<String> allCustomNames() {
        List<Map<String, String>> items = DBHelper.getSelectMapList("SELECT name FROM " + getTableName(Wordbook.class) + " " +
                "WHERE type in ('userbook','usergamebook') " +
                " ORDER BY _id DESC");
        List<String> results = new ArrayList<>();
        for (Map<String, String> item : items) {
            results.add(item.get("name"));
        }
        return results;
    }

    /**
     * Example: "Easy english words" has weight 4 and a user book has weight 8, so the bundled book
     * sorts first. Two user books both weigh 8 and fall back to name order. Both names must be
     * non-null.
     */
    @Override
    public int compareTo(Wordbook wordbook) {
        int weightComparison = getWeight().compareTo(wordbook.getWeight());
        if (weightComparison != 0) {
            return weightComparison;
        } else {
            return this.getName().compareTo(wordbook.getName());
        }
    }

    /**
     * Switching on a null `name` throws a `NullPointerException`. Any name outside the bundled
     * constants gets weight 8.
     */
    private Integer getWeight() {
        switch (this.name) {
            case NAME_RU_EASY:
                return 1;
            case NAME_RU_NORMAL:
                return 2;
            case NAME_RU_COMPLEX:
                return 3;
            case NAME_EN_EASY:
                return 4;
            case NAME_EN_NORMAL:
                return 5;
            case NAME_EN_COMPLEX:
                return 6;
            case NAME_CELEBRITIES:
                return 7;
            default:
                return 8;
        }
    }
}

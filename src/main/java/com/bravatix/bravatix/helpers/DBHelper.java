/*
 * Stores and reads the app's models in a local SQLite database through static methods that share
 * one helper instance, so createDatabase must run before any of them. Reads return each row as a
 * map from column name to string value. Writes turn a model into SQL text built by the nested
 * DBCreator and run it on a connection that is opened for that call and closed afterwards. Saving
 * binds the model's values as parameters and copies the generated rowid back into new models.
 * Deletes either set the deleted column to 1 or remove rows, as the permanent flag chooses,
 * recover sets it back to 0, and onCreate and onUpgrade build and migrate the schema.
 */
package com.bravatix.bravatix.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravatix.bravatix.models.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "shlyapa_db";
    /**
     * Raising this number makes onUpgrade run on existing database files with their stored number
     * as oldVersion, so each bump needs a matching case for the previous value.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Set by createDatabase and replaced on each call; every static method dereferences it, so
     * calling one before createDatabase throws a NullPointerException.
     */
    private static DBHelper helper;
    /**
     * Shared query builder, created on first use by getCreator and kept for the life of the
     * process.
     */
    private static DBCreator creator;

    public static void createDatabase(Context ctx) {
        helper = new DBHelper(ctx);
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    public static Map<String, String> getSelectMap(String sql, String[] args) {
        ArrayList<Map<String, String>> list = getSelectMapList(sql, args);
        // The first row only, or null when the query matched nothing.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Each argument is bound as its toString text, so getSelectMap(sql, 5L, true) binds "5" and
     * "true"; a null element throws a NullPointerException. A String[] argument resolves to the
     * String[] overload instead.
     */
    public static Map<String, String> getSelectMap(String sql, Object... args) {
        String[] stringArgs = new String[args.length];
        for (int i = 0; i < args.length; ++i) {
            stringArgs[i] = args[i].toString();
        }
        return getSelectMap(sql, stringArgs);
    }

    public static ArrayList<Map<String, String>> getSelectMapList(String sql, Object... args) {
        String[] stringArgs = new String[args.length];
        for (int i = 0; i < args.length; ++i) {
            stringArgs[i] = args[i].toString();
        }
        return getSelectMapList(sql, stringArgs);
    }

    /**
     * Each call opens its own connection and closes it before returning, so the cursor is fully
     * copied into maps first.
     */
    public static ArrayList<Map<String, String>> getSelectMapList(String sql, String[] args) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        ArrayList<Map<String, String>> list = getMapListFromCursor(cursor);
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Every row becomes a map from column name to getString value: integers come back as decimal
     * text and SQL NULL as null. If two columns share a name, as in a join selecting two _id
     * columns, the later column overwrites the earlier one in the map. An empty cursor gives an
     * empty list.
     */
    private static ArrayList<Map<String, String>> getMapListFromCursor(Cursor cursor) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); ++i) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(map);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Runs the single-model save on its own connection with no explicit transaction.
     */
    public static <T extends BaseModel> void save(T model) {
        SQLiteDatabase db = helper.getWritableDatabase();
        save(db, model);
        db.close();
    }

    /**
     * All rows go in one transaction: an exception before setTransactionSuccessful rolls every row
     * back, and per-row rowids are read inside it. The transaction is ended and the database
     * closed either way.
     */
    public static <T extends BaseModel> void save(List<T> models) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T model : models) {
                save(db, model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * A null id means insert; afterwards the new rowid is read back on the same connection so it
     * reflects this insert. The model's values are bound as the query's parameters.
     */
    private static <T extends BaseModel> void save(SQLiteDatabase db, T model) {
        // Placeholders are built from this map's keys and the bound values from its values; both
        // iterate the same map, so the i-th ? always receives the i-th value.
        Map<String, String> fields = BaseModel.collectFields(model);
        db.execSQL(helper.getCreator().saveModel(model, fields), fields.values().toArray());
        // Checked after the statement runs, but the id is not changed before this point, so it
        // still tells an insert apart from an update.
        if (model.getId() == null) {
            Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
            // If the cursor has no row, the model's id stays null.
            if (c.moveToFirst()) {
                model.setId(c.getLong(0));
            }
            c.close();
        }
    }

    public static <T extends BaseModel> void delete(T model, boolean permanent) {
        String query = helper.getCreator().delete(model, permanent);
        // A null or empty query from the creator is skipped, so nothing runs.
        if (query != null && !query.isEmpty()) {
            executeQueryOnDatabase(query);
        }
    }

    public static <T extends BaseModel> void delete(List<T> model, boolean permanent) {
        String query = helper.getCreator().delete(model, permanent);
        // An empty or null list makes the creator return null, so no statement runs.
        if (query != null && !query.isEmpty()) {
            executeQueryOnDatabase(query);
        }
    }

    /**
     * Only marks every row deleted (a soft delete).
     */
    public static <T extends BaseModel> void deleteAll(Class<T> modelClass) {
        String query = helper.getCreator().deleteAll(modelClass);
        if (query != null && !query.isEmpty()) {
            executeQueryOnDatabase(query);
        }
    }

    public static <T extends BaseModel> void recover(T model) {
        String query = helper.getCreator().recover(model);
        if (query != null && !query.isEmpty()) {
            executeQueryOnDatabase(query);
        }
    }

    /**
     * Opens a writable connection for this one statement and closes it, with no transaction around
     * it.
     */
    private static void executeQueryOnDatabase(String query) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(query);
        db.close();
    }

    /**
     * Runs caller-supplied SQL text as is, with no parameters, skipping null or empty strings.
     */
    public static void execSQL(String query) {
        if (query != null && !query.isEmpty()) {
            executeQueryOnDatabase(query);
        }
    }

    /**
     * DBCreator holds no instance state, so one shared instance serves every caller.
     */
    private DBCreator getCreator() {
        if (creator == null) {
            creator = new DBCreator();
        }
        return creator;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created in an order that puts each referenced table (language, wordbook,
        // game, team, player, game_turn, word) before the tables whose foreign keys point at it.
        // The created schema already contains every column the migrations add, so a new install
        // never runs onUpgrade.
        DBCreator creator = getCreator();
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_LANGUAGE));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_WORDBOOK));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_WORD));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_GAME_CHARACTER));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_GAME));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_TEAM));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_PLAYER));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_GAME_TURN));
        db.execSQL(creator.createTableQuery(DBCreator.TABLE_TURN_WORD));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case falls through so every later migration step is applied too
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE game ADD COLUMN setting_can_pass INTEGER DEFAULT 0");
            case 2:
                db.execSQL("ALTER TABLE game ADD COLUMN setting_rounds_num INTEGER DEFAULT 3");
                db.execSQL("ALTER TABLE game ADD COLUMN setting_minus_on_pass INTEGER DEFAULT 1");
            case 3:
                // First resets every word's priority to 0, then sets it to 1 only for words that
                // appear in some turn; the order matters, since running the reset second would
                // erase the marks.
                db.execSQL("UPDATE word SET select_priority=0");
                db.execSQL("UPDATE word SET select_priority=1 WHERE _id in (SELECT id_word from turn_word)");
            case 4:
                db.execSQL("ALTER TABLE game ADD COLUMN setting_personal_game INTEGER DEFAULT 0");
            case 5:
                db.execSQL("ALTER TABLE game ADD COLUMN setting_timer_after_turn_finish INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE game ADD COLUMN setting_use_timer_after_turn_finish INTEGER DEFAULT 0");
            case 6:
                db.execSQL("ALTER TABLE turn_word ADD COLUMN id_player_guessed INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE game ADD COLUMN setting_robbery_mode INTEGER DEFAULT 0");
            case 7:
                db.execSQL("ALTER TABLE game ADD COLUMN setting_remote_mode INTEGER DEFAULT 0");
                // Existing players get an empty device id rather than NULL.
                db.execSQL("ALTER TABLE player ADD COLUMN id_device TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE language ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE wordbook ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE word ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE game_character ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE game ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE team ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE player ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE game_turn ADD COLUMN external_id TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE turn_word ADD COLUMN external_id TEXT DEFAULT ''");
        }
    }

    /**
     * Builds SQL text by concatenation; a model's values from collectFields go in as ? parameters
     * (see placeholders), and the other values are ids and flags written as numbers.
     */
    @SuppressWarnings("ConstantConditions")
    public static class DBCreator {

        /**
         * The same names are used as raw table names in the migration SQL of onUpgrade.
         */
        public static final String TABLE_LANGUAGE = "language";
        public static final String TABLE_WORDBOOK = "wordbook";
        public static final String TABLE_WORD = "word";
        public static final String TABLE_GAME_CHARACTER = "game_character";
        public static final String TABLE_GAME = "game";
        public static final String TABLE_TEAM = "team";
        public static final String TABLE_PLAYER = "player";
        public static final String TABLE_GAME_TURN = "game_turn";
        public static final String TABLE_TURN_WORD = "turn_word";

        /**
         * Every table gets the autoincrement _id from createQuery and a deleted flag defaulting to
         * 0, followed by its own columns. An unknown name matches no case and yields a table with
         * only those two columns.
         */
        public String createTableQuery(String tableName) {
            List<String> fields = new ArrayList<>();
            fields.add("deleted INTEGER DEFAULT 0");
            switch (tableName) {
                case TABLE_LANGUAGE:
                    fields.add("name TEXT");
                    fields.add("external_id TEXT");
                    break;
                case TABLE_WORDBOOK:
                    fields.add("type TEXT");
                    fields.add("name TEXT");
                    fields.add("external_id TEXT");
                    break;
                case TABLE_WORD:
                    fields.add("word TEXT");
                    fields.add("complexity INTEGER");
                    fields.add("select_priority INTEGER DEFAULT 0");
                    fields.add("external_id TEXT");
                    fields.add("id_language INTEGER");
                    fields.add("id_wordbook INTEGER");
                    // FOREIGN KEY clauses are table constraints, which SQLite requires after all
                    // column definitions, so each case adds them last.
                    fields.add("FOREIGN KEY(id_language) REFERENCES language(_id)");
                    fields.add("FOREIGN KEY(id_wordbook) REFERENCES wordbook(_id)");
                    break;
                case TABLE_GAME_CHARACTER:
                    fields.add("player1 TEXT");
                    fields.add("player2 TEXT");
                    fields.add("player3 TEXT");
                    fields.add("external_id TEXT");
                    fields.add("id_language INTEGER");
                    fields.add("FOREIGN KEY(id_language) REFERENCES language(_id)");
                    break;
                case TABLE_GAME:
                    fields.add("setting_time_per_turn INTEGER");
                    fields.add("setting_complexity INTEGER");
                    fields.add("setting_words_per_player INTEGER");
                    fields.add("setting_toss INTEGER");
                    fields.add("setting_custom_names INTEGER");
                    fields.add("setting_custom_words INTEGER");
                    fields.add("setting_finish_on_error INTEGER");
                    fields.add("setting_can_pass INTEGER");
                    fields.add("setting_rounds_num INTEGER");
                    fields.add("setting_minus_on_pass INTEGER");
                    fields.add("setting_personal_game INTEGER");
                    fields.add("setting_timer_after_turn_finish INTEGER");
                    fields.add("setting_use_timer_after_turn_finish INTEGER");
                    fields.add("setting_robbery_mode INTEGER");
                    fields.add("setting_remote_mode INTEGER");
                    fields.add("external_id TEXT");
                    fields.add("state TEXT");
                    fields.add("seconds_left INTEGER");
                    fields.add("current_team_id INTEGER");
                    fields.add("created INTEGER");
                    fields.add("word_ids TEXT");
                    fields.add("id_language INTEGER");
                    fields.add("FOREIGN KEY(id_language) REFERENCES language(_id)");
                    break;
                case TABLE_TEAM:
                    fields.add("id_game INTEGER");
                    fields.add("hat_number INTEGER");
                    fields.add("external_id TEXT");
                    fields.add("FOREIGN KEY(id_game) REFERENCES game(_id)");
                    break;
                case TABLE_PLAYER:
                    fields.add("name text");
                    fields.add("id_team INTEGER");
                    fields.add("id_device TEXT");
                    fields.add("external_id TEXT");
                    fields.add("FOREIGN KEY(id_team) REFERENCES team(_id)");
                    break;
                case TABLE_GAME_TURN:
                    fields.add("id_player1 INTEGER");
                    fields.add("id_player2 INTEGER");
                    fields.add("id_game INTEGER");
                    fields.add("round_num INTEGER");
                    fields.add("external_id TEXT");
                    fields.add("FOREIGN KEY(id_player1) REFERENCES player(_id)");
                    fields.add("FOREIGN KEY(id_player2) REFERENCES player(_id)");
                    fields.add("FOREIGN KEY(id_game) REFERENCES game(_id)");
                    break;
                case TABLE_TURN_WORD:
                    fields.add("id_turn INTEGER");
                    fields.add("id_word INTEGER");
                    fields.add("id_player_guessed INTEGER");
                    fields.add("time INTEGER");
                    fields.add("state TEXT");
                    fields.add("external_id TEXT");
                    fields.add("FOREIGN KEY(id_turn) REFERENCES game_turn(_id)");
                    fields.add("FOREIGN KEY(id_word) REFERENCES word(_id)");
                    break;
            }
            // Example: TABLE_LANGUAGE yields CREATE TABLE language(_id INTEGER PRIMARY KEY
            // AUTOINCREMENT,deleted INTEGER DEFAULT 0,name TEXT,external_id TEXT).
            return createQuery(tableName, fields);
        }

        /**
         * The caller binds the values of fields, in their order, to the query's parameters.
         */
        public <T extends BaseModel> String saveModel(T model, Map<String, String> fields) {
            // A null id gives an INSERT, any other id an UPDATE of that row. For columns name and
            // external_id this is INSERT INTO language (name,external_id) VALUES (?,?), or for id
            // 3, UPDATE language SET name=?,external_id=? WHERE _id=3.
            return updateTable(model.getTableName(), placeholders(fields), model.getId());
        }

        /**
         * Table name comes from the first model; an empty list gives a null query. The values are
         * ? parameters, bound row by row in the first model's column order.
         */
        public <T extends BaseModel> String saveModels(List<T> models) {
            List<Map<String, String>> collectedFields = new ArrayList<>();
            String tableName = null;
            for (T model : models) {
                if (tableName == null) {
                    tableName = model.getTableName();
                }
                // Each model's columns become ? marks; only the first map's keys decide which
                // columns are written for every row.
                collectedFields.add(placeholders(BaseModel.collectFields(model)));
            }
            return insertQuery(tableName, collectedFields);
        }

        public <T extends BaseModel> String delete(T model, boolean permanent) {
            return deleteQuery(model.getTableName(), model.getId(), permanent);
        }

        /**
         * Ids are collected in list order; a model with a null id adds the text null to the IN
         * list.
         */
        public <T extends BaseModel> String delete(List<T> model, boolean permanent) {
            if (model == null || model.size() == 0) {
                return null;
            }
            List<Long> idList = new ArrayList<>();
            for (T m : model) {
                idList.add(m.getId());
            }
            return deleteManyQuery(model.get(0).getTableName(), idList, permanent);
        }

        public <T extends BaseModel> String deleteAll(Class<T> modelClass) {
            // A soft delete of every row, so the UPDATE has no WHERE clause.
            return "UPDATE " + BaseModel.getTableName(modelClass) + " SET deleted=1";
        }

        public <T extends BaseModel> String recover(T model) {
            return recoverQuery(model.getTableName(), model.getId());
        }

        /**
         * Wraps the text in single quotes, so abc becomes 'abc'.
         */
        private String stringify(String txt) {
            return String.format("'%s'", txt);
        }

        /**
         * The same columns in the same order, each with a ? in place of its value.
         */
        private Map<String, String> placeholders(Map<String, String> fields) {
            // LinkedHashMap keeps the keys in the input map's iteration order, so the marks line
            // up with the values the caller binds.
            Map<String, String> marks = new LinkedHashMap<>();
            for (String name : fields.keySet()) {
                marks.put(name, "?");
            }
            return marks;
        }

        private String createQuery(String tableName, List<String> fields) {
            // Example: fields [a TEXT, b INTEGER] give CREATE TABLE t(_id INTEGER PRIMARY KEY
            // AUTOINCREMENT,a TEXT,b INTEGER).
            String query = "CREATE TABLE " + tableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT";
            for (String field : fields) {
                query = query + "," + field;
            }
            query += ")";
            return query;
        }

        /**
         * The id alone picks between INSERT and UPDATE; nothing checks whether a row with that id
         * exists.
         */
        private String updateTable(String tableName, Map<String, String> fieldsMap, Long Id) {
            return Id != null ? updateQuery(tableName, Id, fieldsMap) : insertQuery(tableName, fieldsMap);
        }

        /**
         * Expects at least one field: each substring call drops the last character, which is the
         * trailing comma of a non-empty list.
         */
        private String insertQuery(String tableName, Map<String, String> fieldsMap) {
            String query = "INSERT INTO " + tableName + " (";
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
                query = query + entry.getKey() + ",";
                values.add(entry.getValue());
            }
            // The key loop and the value loop follow the same entry order, so each column lines up
            // with its value.
            query = query.substring(0, query.length() - 1) + ") VALUES (";
            for (String val : values) {
                query = query + val + ",";
            }
            query = query.substring(0, query.length() - 1) + ")";
            return query;
        }

        /**
         * Builds one multi-row INSERT, for example INSERT INTO t (a,b) VALUES (?,?),(?,?) for two
         * rows; an empty list returns null.
         */
        private String insertQuery(String tableName, List<Map<String, String>> fieldsListMap) {
            if (fieldsListMap.size() == 0) {
                return null;
            }
            String query = "INSERT INTO " + tableName + " (";
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, String> entry : fieldsListMap.get(0).entrySet()) {
                query = query + entry.getKey() + ",";
                keys.add(entry.getKey());
            }
            query = query.substring(0, query.length() - 1) + ") VALUES ";
            for (Map<String, String> fields : fieldsListMap) {
                query += "(";
                for (String key : keys) {
                    // Values are taken in the first row's key order; a key missing from a later
                    // row writes the text null in its slot.
                    query = query + fields.get(key) + ",";
                }
                query = query.substring(0, query.length() - 1) + "),";
            }
            // Removes the comma after the last value group.
            query = query.substring(0, query.length() - 1);
            return query;
        }

        /**
         * Values are written into the text as given, so they must already be SQL literals or ?
         * marks. Example: table word, id 5 and deleted=1 give UPDATE word SET deleted=1 WHERE
         * _id=5.
         */
        private String updateQuery(String tableName, Long Id, Map<String, String> fieldsMap) {
            String query = "UPDATE " + tableName + " SET ";
            for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
                query = query + entry.getKey() + "=" + entry.getValue() + ",";
            }
            query = query.substring(0, query.length() - 1) + " WHERE _id=" + Id;

            return query;
        }

        private String updateManyQuery(String tableName, List<Long> Ids, Map<String, String> fieldsMap) {
            if (Ids == null || Ids.size() == 0) {
                return null;
            }
            String query = "UPDATE " + tableName + " SET ";
            for (Map.Entry<String, String> entry : fieldsMap.entrySet()) {
                query = query + entry.getKey() + "=" + entry.getValue() + ",";
            }
            // Drops the comma after the last assignment before the WHERE clause is added.
            query = query.substring(0, query.length() - 1);

            String where = "";
            for (Long Id : Ids) {
                where += Id + ",";
            }
            where = where.substring(0, where.length() - 1);

            // Example: ids [3, 7] give ... WHERE _id in (3,7); a null or empty id list returns
            // null before any text is built.
            query = query + " WHERE _id in (" + where + ")";
            return query;
        }

        /**
         * A hard delete with a null id has no WHERE clause and removes every row of the table;
         * with an id it removes only that row.
         */
        private String deleteQuery(String tableName, Long Id, boolean hardDelete) {
            if (hardDelete) {
                String query = "DELETE FROM " + tableName;
                query = Id != null ? (query + " WHERE _id=" + Id) : query;
                return query;
            }
            // A soft delete is an UPDATE setting deleted=1 on the row, leaving the row in place
            // for recover.
            Map<String, String> fields = new HashMap<>();
            fields.put("deleted", "1");
            return updateQuery(tableName, Id, fields);
        }

        private String deleteManyQuery(String tableName, List<Long> Ids, boolean hardDelete) {
            if (Ids == null || Ids.size() == 0) {
                return null;
            }

            if (hardDelete) {
                String where = "";
                for (Long Id : Ids) {
                    where += Id + ",";
                }
                where = where.substring(0, where.length() - 1);

                // Example: table word with ids [2, 9] gives DELETE FROM word WHERE _id in (2,9).
                return "DELETE FROM " + tableName + " WHERE _id in (" + where + ")";
            }
            Map<String, String> fields = new HashMap<>();
            fields.put("deleted", "1");
            return updateManyQuery(tableName, Ids, fields);
        }

        private String recoverQuery(String tableName, Long Id) {
            Map<String, String> fields = new HashMap<>();
            // Clears the soft-delete flag on one row, the inverse of the soft branch of
            // deleteQuery.
            fields.put("deleted", "0");
            return updateQuery(tableName, Id, fields);
        }
    }
}

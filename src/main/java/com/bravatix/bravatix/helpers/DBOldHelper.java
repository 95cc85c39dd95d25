/*
 * Reads word lists from a separate SQLite database file, hatbd, grouping each word under its tag
 * so they can be carried over. The helper is static and set by createDatabase, which must run
 * first. Its create and upgrade callbacks do nothing, so it never builds tables; if the expected
 * table is absent, the query throws and the exception is turned into an empty map.
 */
package com.bravatix.bravatix.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBOldHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "hatbd";
    private static final int DATABASE_VERSION = 2;

    private static DBOldHelper helper;

    public DBOldHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    public static void createDatabase(Context ctx) {
        helper = new DBOldHelper(ctx);
    }

    // check if database exists
    private static boolean checkDataBase() {
        // checkDB stays null only when getReadableDatabase throws, so the result is true whenever
        // the open succeeds.
        SQLiteDatabase checkDB = null;
        try {
            checkDB = helper.getReadableDatabase();
            checkDB.close();
        } catch (Exception e) { /* database doesn't exist yet. */ }
        return checkDB != null;
    }

    /**
     * Any failure, including a missing user_table, yields an empty map. Example: rows (animals,
     * cat), (animals, dog), (food, soup) give {animals: [cat, dog], food: [soup]}; words keep
     * cursor order within a tag, and duplicates are kept.
     */
    public static Map<String, List<String>> getMigrationMap() {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String query = "SELECT tag, word FROM user_table ";
            Cursor cursor = db.rawQuery(query, new String[]{});
            if (cursor == null) {
                return new HashMap<>();
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return new HashMap<>();
            }
            Map<String, List<String>> map = new HashMap<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String tag = cursor.getString(0);
                String word = cursor.getString(1);
                if (!map.containsKey(tag)) {
                    map.put(tag, new ArrayList<String>());
                }
                map.get(tag).add(word);
                cursor.moveToNext();
            }
            cursor.close();
            return map;
        } catch (Exception ex) {
            return new HashMap<>();
        }
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}

/*
 * Stores language rows by name and finds them by id or by name; ru and en look up the two built-in
 * names.
 */
package com.bravatix.bravatix.models;

import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;

@DBTable(name = "language")
public class Language extends BaseModel {

    /**
     * These constants must match the name column exactly for ru and en to find a row.
     */
    public static final String ENGLISH = "English";

    public static final String RUSSIAN = "Русский";

    @DBField
    private String name;

    public Language() {

    }

    public Language(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public static Language byId(Long id) {
        return byId(Language.class, id);
    }

    public static Language byName(String name) {
        return findUnique("SELECT * FROM " + getTableName(Language.class) + " WHERE name=?", new String[]{name}, Language.class);
    }

    public static Language ru(){
        return byName(RUSSIAN);
    }

    public static Language en(){
        return byName(ENGLISH);
    }
}

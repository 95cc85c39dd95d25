/*
 * Stores sets of character names, up to three per row, each tied to a language. It picks random
 * sets for a new game's teams in the language chosen by the app's locale. When the player count is
 * odd, one set must carry a third name so that one team can have three players.
 */
package com.bravatix.bravatix.models;

import android.content.Context;

import com.bravatix.bravatix.LocaleManager;
import com.bravatix.bravatix.annotations.DBField;
import com.bravatix.bravatix.annotations.DBTable;

import java.util.ArrayList;
import java.util.List;

@DBTable(name = "game_character")
public class GameCharacter extends BaseModel {

    @DBField
    private String player1;

    @DBField
    private String player2;

    @DBField
    private String player3;

    @DBField(name = "id_language")
    private Long languageId;

    /**
     * Not persisted; a cache filled by getLanguage or setLanguage.
     */
    private Language language;

    public String getPlayer1() {
        return player1;
    }

    public void setPlayer1(String player1) {
        this.player1 = player1;
    }

    public String getPlayer2() {
        return player2;
    }

    public void setPlayer2(String player2) {
        this.player2 = player2;
    }

    public String getPlayer3() {
        return player3;
    }

    public void setPlayer3(String player3) {
        this.player3 = player3;
    }

    public Long getLanguageId() {
        return languageId;
    }

    public void setLanguageId(Long languageId) {
        this.languageId = languageId;
    }

    /**
     * Loads the language by id on first call and reuses it afterwards, so a later change of
     * languageId alone is not reflected here.
     */
    public Language getLanguage() {
        if (language == null) {
            language = Language.byId(languageId);
        }
        return language;
    }

    /**
     * Updates the cache and the stored id together; a null language throws NullPointerException.
     */
    public void setLanguage(Language language) {
        this.language = language;
        languageId = language.getId();
    }

    public static List<GameCharacter> byLang(Language l) {
        String sql = "SELECT * FROM " + getTableName(GameCharacter.class) + " where id_language = ? ";
        return findList(GameCharacter.class, sql, l.getId());
    }


    /**
     * Picks one set per team, with teams = playersNum / 2. For 6 players, 3 random rows are
     * chosen. For 5 players, one row with a third name is chosen, followed by 1 other row. If no
     * such row exists, the result is empty.
     */
    public static List<GameCharacter> selectNTeams(Context context, int playersNum) {

        Language lang;
        if(LocaleManager.getLanguage(context) == LocaleManager.Lang.ru){
            lang = Language.ru();
        }
        else{
            lang = Language.en();
        }

        List<GameCharacter> characters = new ArrayList<>();
        int teamsNum = playersNum / 2;

        if (playersNum % 2 != 0) {
            // A row whose player3 is SQL NULL fails the <> comparison and is skipped, so only rows
            // with a third name can match.
            String sql = "SELECT * FROM " + getTableName(GameCharacter.class) + " WHERE player3 <> 'null' and id_language = " + String.valueOf(lang.getId()) + " ORDER BY random() LIMIT 1";
            GameCharacter character = findUnique(GameCharacter.class, sql);
            if (character != null) {
                characters.add(character);
                // Excludes rows sharing the chosen row's third name; the limit is passed as a
                // string bound parameter.
                String sql2 = "SELECT * FROM " + getTableName(GameCharacter.class) + " WHERE (player3 is null or player3 <> ?) and id_language = " + lang.getId() + " ORDER BY random() LIMIT ?";
                // Inserting at index 1 keeps the three-name set first in the list.
                characters.addAll(1, findList(GameCharacter.class, sql2, character.player3, (teamsNum - 1) + ""));
            }
        } else {
            String sql = "SELECT * FROM " + getTableName(GameCharacter.class) + " WHERE id_language = " + lang.getId() + " ORDER BY random() LIMIT ?";
            characters.addAll(findList(GameCharacter.class, sql, teamsNum + ""));
        }
        return characters;
    }
}

/*
 * A word's text with an optional database id and a custom flag, registered in ObjectsMap under a
 * new "W-" id whenever one is built. updateState copies only the text from another copy, keeping
 * this instance's id, external id and custom flag.
 */
package com.bravatix.bravatix.models.v2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Слово.
 */
public class WordDto implements Serializable, BaseDto<WordDto> {

    private Long id;

    @Expose
    private String word;

    @Expose
    private String externalId;

    /**
     * Not annotated with Expose, so Gson serialization that honours Expose leaves it out.
     */
    private boolean custom;

    public WordDto(String word) {
        this(word, null);
    }

    public WordDto(String word, Long id) {
        this.word = word;
        this.id = id;
        this.externalId = "W-" + GameDto.getNextExternalId();
        ObjectsMap.put(externalId, this);
    }

    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isCustom() {
        return custom;
    }

    /**
     * Returns this so the flag can be set in the same expression as the constructor.
     */
    public WordDto setCustom(boolean custom) {
        this.custom = custom;
        return this;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public void updateState(WordDto wordDto) {
        // Re-registers under its own current external id, not the incoming one, so a changed
        // external id must be set first through setExternalId.
        ObjectsMap.put(externalId, this);
        this.word = wordDto.word;
    }
}

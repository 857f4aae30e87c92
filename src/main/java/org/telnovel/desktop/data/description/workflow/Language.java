package org.telnovel.desktop.data.description.workflow;

/**
 * A workflow language concept: its id and the short id that users type.
 */
public class Language {

    private final String id;

    private final String shortId;


    public Language(String id, String shortId) {
        this.id = id;
        this.shortId = shortId;
    }

    public String getId() {
        return id;
    }

    public String getShortId() {
        return shortId;
    }

    @Override
    public String toString() {
        return shortId;
    }
}

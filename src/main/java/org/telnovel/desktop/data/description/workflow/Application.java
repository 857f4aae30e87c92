package org.telnovel.desktop.data.description.workflow;

/**
 * A workflow application concept: its id and the short id that users type.
 */
public class Application {

    private final String id;

    private final String shortId;

    /**
     * A new application named by the given value, which is both its id and short id.
     */
    public Application(String id) {
        this(id, id);
    }

    public Application(String id, String shortId) {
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

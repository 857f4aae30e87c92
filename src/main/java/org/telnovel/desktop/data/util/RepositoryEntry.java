package org.telnovel.desktop.data.util;

/**
 * An entry of a repository listing, such as a group or a workflow: its id and its title.
 */
public class RepositoryEntry {

    private final String head;

    private final String title;

    /**
     * @param head the id of the entry
     * @param title the title shown for the entry
     */
    public RepositoryEntry(String head, String title) {
        this.head = head;
        this.title = title;
    }

    /**
     * @return the id of the entry, e.g. "42"
     */
    public String getHead() {
        return head;
    }

    /**
     * @return the title of the entry
     */
    @Override
    public String toString() {
        return title;
    }
}

package org.telnovel.desktop.data.description.workflow;

/**
 * A tasktype concept, the kind of work a task signature does.
 */
public class Tasktype {

    private final String title;

    public Tasktype(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}

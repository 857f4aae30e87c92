package org.telnovel.desktop.data.util.commandline;

/**
 * A command line option: a short name (given as "-x"), a long name (given as "--name"), a
 * description for the usage text and whether it takes values.
 */
public class Option {

    private final String shortOpt;

    private final String longOpt;

    private final String description;

    private final boolean hasValues;

    /**
     * @param shortOpt the short name without the dash, e.g. "i"
     * @param longOpt the long name without the dashes, e.g. "input"
     * @param description the text shown in the usage, including the layout of its values
     * @param hasValues whether values may follow the option
     */
    public Option(String shortOpt, String longOpt, String description, boolean hasValues) {
        this.shortOpt = shortOpt;
        this.longOpt = longOpt;
        this.description = description;
        this.hasValues = hasValues;
    }

    /**
     * @return the short name without the dash; parsed values are looked up by it
     */
    public String getShortOpt() {
        return shortOpt;
    }

    /**
     * @return the long name without the dashes
     */
    public String getLongOpt() {
        return longOpt;
    }

    /**
     * @return the text shown in the usage
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return whether values may follow the option
     */
    public boolean hasValues() {
        return hasValues;
    }
}

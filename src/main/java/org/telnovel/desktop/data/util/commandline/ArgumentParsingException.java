package org.telnovel.desktop.data.util.commandline;

/**
 * Thrown by {@link OptionsHandler#parse(String[])} when the arguments do not fit the known
 * options, for example an unknown option or a value given to an option that takes none.
 */
public class ArgumentParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is wrong with the arguments, shown to the user
     */
    public ArgumentParsingException(String message) {
        super(message);
    }
}

package org.telnovel.desktop.data.util.exception;

import java.io.IOException;

/**
 * An {@link IOException} that also carries the name of the file concerned, which is shown with
 * its message.
 */
public class TELNOVELDesktopIOException extends IOException {

    private static final long serialVersionUID = 1L;

    private final String filename;

    /**
     * @param cause the underlying fault, may be null
     * @param message the text shown to the user
     * @param filename the file concerned
     */
    public TELNOVELDesktopIOException(IOException cause, String message, String filename) {
        super(message, cause);
        this.filename = filename;
    }

    /**
     * @return the name of the file concerned
     */
    public String getFilename() {
        return filename;
    }
}

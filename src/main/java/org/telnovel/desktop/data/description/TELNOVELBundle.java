package org.telnovel.desktop.data.description;

import java.io.File;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * A bundle read from its zip, as the command line and the workflow controller use it.
 */
public class TELNOVELBundle extends ConcreteBundle {

    public TELNOVELBundle(File file) throws TELNOVELDesktopIOException {
        super(file);
    }
}

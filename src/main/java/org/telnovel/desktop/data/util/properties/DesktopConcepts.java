package org.telnovel.desktop.data.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.telnovel.desktop.data.description.bundle.Concepts;

/**
 * The concepts in use: the user's concepts file in the settings folder, or the defaults that
 * ship with the program.
 */
public class DesktopConcepts {

    private static final String DEFAULT_CONCEPTS = "/config/concepts.txt";

    /**
     * @return the user's concepts file
     */
    private static File getConceptsFile() {
        return new File(Locations.getSettingsFolder(), "concepts.txt");
    }

    /**
     * @return the user's concepts, or the defaults when the user has none or they cannot be read
     */
    public static Concepts getConcepts() {
        File file = getConceptsFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                return new Concepts(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            return getDefaultConcepts();
        } catch (IOException e) {
            throw new IllegalStateException("The default concepts cannot be read", e);
        }
    }

    /**
     * @return the concepts that ship with the program
     */
    public static Concepts getDefaultConcepts() throws IOException {
        try (InputStream in = DesktopConcepts.class.getResourceAsStream(DEFAULT_CONCEPTS)) {
            if (in == null) {
                throw new IOException("Missing " + DEFAULT_CONCEPTS);
            }
            return new Concepts(in);
        }
    }

    /**
     * Stores the concepts as the user's concepts file.
     */
    public static void updateConceptsFile(Concepts concepts) throws IOException {
        try (OutputStream out = new FileOutputStream(getConceptsFile())) {
            concepts.write(out);
        }
    }
}

package org.telnovel.desktop.data.util.properties;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * The folders TELNOVEL Desktop keeps its files in. Settings live in the folder named by the
 * system property "telnovel.home", else in ~/.telnovel. Temporary files go to the folder in the
 * "temp.folder.uri" property, else to the "temp" folder inside the settings folder.
 */
public final class Locations {

    /** The system property that moves the settings folder. */
    private static final String HOME_PROPERTY = "telnovel.home";

    /** The {@link DesktopProperties} key of the temp folder chosen by the user. */
    private static final String TEMP_FOLDER_PROPERTY = "temp.folder.uri";

    private Locations() {
    }

    /**
     * @return the settings folder, created if it does not exist yet
     */
    public static File getSettingsFolder() {
        String home = System.getProperty(HOME_PROPERTY);
        File folder;
        if (home != null && !home.trim().isEmpty()) {
            folder = new File(home.trim());
        } else {
            folder = new File(System.getProperty("user.home"), ".telnovel");
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            System.err.println("Could not create the settings folder " + folder.getAbsolutePath());
        }
        return folder;
    }

    /**
     * @return the path of the default temp folder, "temp" inside the settings folder
     */
    public static String getDefaultTempLocation() {
        return new File(getSettingsFolder(), "temp").getAbsolutePath();
    }

    /**
     * Creates a new empty file in the temp folder, e.g. for a downloaded bundle.
     * 
     * @param prefix the start of the file name, e.g. "bundle-"
     * @param suffix the end of the file name, e.g. ".zip"
     * @param deleteOnExit whether the file is deleted when the program ends
     * @return the new file
     * @throws IOException if the file cannot be created
     */
    public static File getDebugFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
        File file = File.createTempFile(padPrefix(prefix), suffix, getTempFolder());
        if (deleteOnExit) {
            file.deleteOnExit();
        }
        return file;
    }

    /**
     * Creates a new empty file in the temp folder, deleted when the program ends.
     * 
     * @param prefix the start of the file name, e.g. "validation"
     * @return the new file
     * @throws IOException if the file cannot be created
     */
    public static File getTempFile(String prefix) throws IOException {
        File file = File.createTempFile(padPrefix(prefix), null, getTempFolder());
        file.deleteOnExit();
        return file;
    }

    /**
     * The temp folder in use: the "temp.folder.uri" property (a path or a file: URI) when set,
     * else the default. It is created if needed.
     */
    private static File getTempFolder() throws IOException {
        String location = DesktopProperties.getProperty(TEMP_FOLDER_PROPERTY);
        File folder;
        if (location == null || location.trim().isEmpty()) {
            folder = new File(getDefaultTempLocation());
        } else if (location.trim().startsWith("file:")) {
            try {
                folder = new File(new URI(location.trim()));
            } catch (Exception e) {
                throw new IOException("Invalid temp folder URI: " + location, e);
            }
        } else {
            folder = new File(location.trim());
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Could not create the temp folder " + folder.getAbsolutePath());
        }
        return folder;
    }

    /** File.createTempFile needs a prefix of at least three characters. */
    private static String padPrefix(String prefix) {
        String p = prefix == null ? "" : prefix;
        while (p.length() < 3) {
            p += "_";
        }
        return p;
    }
}

package org.telnovel.desktop.data.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The desktop settings, kept in one properties file, "desktop.properties" in the settings
 * folder ({@link Locations#getSettingsFolder()}): plain properties such as "temp.folder.uri",
 * the recently used bundles and the repositories. Every change is saved at once.
 */
public final class DesktopProperties {

    private static final String FILE_NAME = "desktop.properties";

    private static final String RECENT = "recent.";

    private static final String REPOSITORY = "repository.";

    private static Properties properties;

    /** The file the properties were loaded from; a changed settings folder reloads them. */
    private static File loadedFrom;

    private DesktopProperties() {
    }

    /**
     * @param key the property name, e.g. "temp.folder.uri"
     * @return the stored value, or {@code null} if there is none
     */
    public static synchronized String getProperty(String key) {
        return properties().getProperty(key);
    }

    /**
     * Stores a property and saves the file. A failure to save is printed.
     * 
     * @param key the property name
     * @param value the value; {@code null} removes the property
     */
    public static synchronized void setProperty(String key, String value) {
        try {
            storeProperty(key, value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a property and saves the file, reporting a failure to save.
     * 
     * @param key the property name
     * @param value the value; {@code null} removes the property
     * @throws IOException if the file cannot be written
     */
    public static synchronized void storeProperty(String key, String value) throws IOException {
        if (value == null) {
            properties().remove(key);
        } else {
            properties().setProperty(key, value);
        }
        save();
    }

    /**
     * Puts a bundle at the top of the recent list, replacing any entry with the same uuid, and
     * saves the file. A failure to save is printed.
     * 
     * @param uuid the uuid of the bundle's implementation
     * @param title the title shown in the menu
     * @param path the absolute path of the bundle file
     */
    public static synchronized void addRecentFile(String uuid, String title, String path) {
        List<RecentBundle> recent = getRecentFiles();
        String id = uuid == null ? "" : uuid;
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (recent.get(i).getUuid().equals(id)) {
                recent.remove(i);
            }
        }
        recent.add(0, new RecentBundle(id, title == null ? "" : title, path == null ? "" : path));
        writeRecentFiles(recent);
    }

    /**
     * Drops the entry with this uuid from the recent list and saves the file. A failure to save
     * is printed.
     * 
     * @param uuid the uuid of the bundle's implementation
     */
    public static synchronized void removeRecentFile(String uuid) {
        List<RecentBundle> recent = getRecentFiles();
        boolean removed = false;
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (recent.get(i).getUuid().equals(uuid)) {
                recent.remove(i);
                removed = true;
            }
        }
        if (removed) {
            writeRecentFiles(recent);
        }
    }

    /**
     * @return a copy of the recent list, newest first; changing the stored list while iterating
     *         it is safe
     */
    public static synchronized List<RecentBundle> getRecentFiles() {
        Properties p = properties();
        List<RecentBundle> recent = new ArrayList<RecentBundle>();
        for (int i = 0; p.getProperty(RECENT + i + ".uuid") != null; i++) {
            recent.add(new RecentBundle(p.getProperty(RECENT + i + ".uuid"),
                    p.getProperty(RECENT + i + ".title", ""), p.getProperty(RECENT + i + ".path", "")));
        }
        return recent;
    }

    /**
     * @return a copy of the stored repositories, in the order they were set
     */
    public static synchronized List<TELNOVELRepository> getRepositories() {
        Properties p = properties();
        List<TELNOVELRepository> repositories = new ArrayList<TELNOVELRepository>();
        for (int i = 0; p.getProperty(REPOSITORY + i + ".uri") != null; i++) {
            repositories.add(new TELNOVELRepository(p.getProperty(REPOSITORY + i + ".uri"),
                    Boolean.parseBoolean(p.getProperty(REPOSITORY + i + ".servlet")),
                    p.getProperty(REPOSITORY + i + ".username", ""),
                    p.getProperty(REPOSITORY + i + ".password", "")));
        }
        return repositories;
    }

    /**
     * Replaces the stored repositories and saves the file. A failure to save is printed.
     * 
     * @param repositories the repositories, in the order to keep
     */
    public static synchronized void setRepositories(List<TELNOVELRepository> repositories) {
        Properties p = properties();
        removeKeys(REPOSITORY);
        int i = 0;
        for (TELNOVELRepository repository : repositories) {
            if (repository == null) {
                continue;
            }
            p.setProperty(REPOSITORY + i + ".uri", nonNull(repository.toString()));
            p.setProperty(REPOSITORY + i + ".servlet", Boolean.toString(repository.isTelnovelServlet()));
            p.setProperty(REPOSITORY + i + ".username", nonNull(repository.getUsername()));
            p.setProperty(REPOSITORY + i + ".password", nonNull(repository.getPassword()));
            i++;
        }
        try {
            save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeRecentFiles(List<RecentBundle> recent) {
        Properties p = properties();
        removeKeys(RECENT);
        for (int i = 0; i < recent.size(); i++) {
            RecentBundle rb = recent.get(i);
            p.setProperty(RECENT + i + ".uuid", rb.getUuid());
            p.setProperty(RECENT + i + ".title", rb.getTitle());
            p.setProperty(RECENT + i + ".path", rb.getPath());
        }
        try {
            save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void removeKeys(String prefix) {
        Properties p = properties();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                p.remove(key);
            }
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static File settingsFile() {
        return new File(Locations.getSettingsFolder(), FILE_NAME);
    }

    /**
     * The loaded properties, read at first use and again when the settings folder changes. A
     * missing file gives empty properties; a failure to read is printed.
     */
    private static Properties properties() {
        File file = settingsFile();
        if (properties == null || !file.equals(loadedFrom)) {
            properties = new Properties();
            loadedFrom = file;
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    private static void save() throws IOException {
        try (OutputStream out = new FileOutputStream(settingsFile())) {
            properties().store(out, "TELNOVEL Desktop settings");
        }
    }
}

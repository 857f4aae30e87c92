package org.telnovel.desktop.data.util.properties;

/**
 * An entry of the recently used bundles list kept by {@link DesktopProperties}.
 */
public class RecentBundle {

    private final String uuid;

    private final String title;

    private final String path;

    /**
     * @param uuid the uuid of the bundle's implementation
     * @param title the title shown in the menu
     * @param path the absolute path of the bundle file
     */
    public RecentBundle(String uuid, String title, String path) {
        this.uuid = uuid;
        this.title = title;
        this.path = path;
    }

    /**
     * @return the uuid of the bundle's implementation
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @return the title shown in the menu
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the absolute path of the bundle file
     */
    public String getPath() {
        return path;
    }
}

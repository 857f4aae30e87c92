package org.telnovel.desktop.data.util.monitors;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the events of opening and publishing bundles to every registered {@link BundleListener}.
 */
public class BundleMonitor {

    private static final List<BundleListener> listeners = new ArrayList<BundleListener>();

    public static synchronized void addListener(BundleListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes every listener.
     */
    public static synchronized void clearListeners() {
        listeners.clear();
    }

    /**
     * Hands the event to every listener.
     *
     * @param name the event, such as "open" or "progress"
     * @param value its value, such as the opened file or the progress in percent
     */
    public static void fire(String name, Object value) {
        List<BundleListener> current;
        synchronized (BundleMonitor.class) {
            current = new ArrayList<BundleListener>(listeners);
        }
        for (BundleListener listener : current) {
            listener.propertyChange(new PropertyChangeEvent(BundleMonitor.class, name, null, value));
        }
    }
}

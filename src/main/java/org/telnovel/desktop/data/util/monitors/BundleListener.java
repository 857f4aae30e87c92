package org.telnovel.desktop.data.util.monitors;

import java.beans.PropertyChangeListener;

/**
 * Listens to the events of {@link BundleMonitor}: a bundle opened ("open", with its file) and the
 * progress of a publication ("init", "textChange", "progress", "reset" and "finish").
 */
public interface BundleListener extends PropertyChangeListener {
}

/*
 * Opens the desktop, with its toolbar, in a window whose closing ends the program.
 */
package org.telnovel.desktop.gui;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.telnovel.desktop.gui.TELNOVELDesktop.ButtonOption;

/**
 * Starts the stand-alone TELNOVEL Desktop in a window.
 */
public class TELNOVELDesktopMain {

    public static void main(String[] args) {
        // Swing components are built and shown on the event dispatch thread, not the main thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("TELNOVEL Desktop");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new TELNOVELDesktop(ButtonOption.SHOW_TOOLBAR).getPanel());
            frame.pack();
            frame.setVisible(true);
        });
    }
}

/*
 * Swing panel where the user picks binary and executable files for a task. Chosen files go into a
 * HashSet and, when new, into a list model that a SortedListModel wraps for display in a
 * single-selection list. The remove button is enabled only while the list has a selection. Removal
 * maps the sorted view index back to the underlying model index before deleting the file from both
 * the model and the set.
 */
package org.telnovel.desktop.gui.fgi;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.SortedListModel;

public class DefinitionsPanel extends JPanel
        implements ActionListener, ListSelectionListener {

    private DefaultListModel definitionsListModel = new DefaultListModel();
    private SortedListModel definitionsSortedListModel = new SortedListModel(definitionsListModel);
    private JList definitionsJList = new JList(definitionsSortedListModel);
    private JButton addDefinitions = new JButton(InterfaceUtils.ADD_ICON);
    private JButton removeDefinitions = new JButton(InterfaceUtils.REMOVE_ICON);
    private JFileChooser definitionChooser = new JFileChooser();
    /**
     * Holds exactly the files in definitionsListModel and decides whether a chosen file is new.
     */
    private Set<File> definitionsList;

    public DefinitionsPanel(String title) {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(new JLabel("Please identify all core Binaries and Executables for task: " + title));
        definitionsList = new HashSet<File>();

        JPanel definitionsButtons = new JPanel();

        addDefinitions.setToolTipText("Add Binary/Executable");
        removeDefinitions.setToolTipText("Remove Binary/Executable");
        addDefinitions.addActionListener(this);
        removeDefinitions.addActionListener(this);
        addDefinitions.setPreferredSize(new Dimension(20, 20));
        removeDefinitions.setPreferredSize(new Dimension(20, 20));
        definitionsButtons.add(addDefinitions);
        definitionsButtons.add(removeDefinitions);
        addDefinitions.setEnabled(true);
        removeDefinitions.setEnabled(false);
        add(definitionsButtons);

        definitionsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        definitionsJList.setSelectedIndex(0);
        definitionsJList.addListSelectionListener(this);
        definitionsJList.setVisibleRowCount(4);

        JScrollPane definitionScrollPane = new JScrollPane(definitionsJList);
        add(definitionScrollPane);         
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == addDefinitions) {
            int returnVal = definitionChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = definitionChooser.getSelectedFile();
                // Set.add returns false for a file already chosen, so picking the same file twice
                // shows it once.
                if (definitionsList.add(file)) {
                    definitionsListModel.addElement(file);
                }
            }

        } else if (event.getSource() == removeDefinitions) {
            // Selections are view indices in the sorted list, so they are converted first: if b
            // was added before a, the list shows a at row 0 while the model holds it at index 1.
            // The button is disabled without a selection, so an index is expected here.
            File file = (File) definitionsListModel.getElementAt(definitionsSortedListModel.toUnsortedModelIndex(definitionsJList.getSelectedIndex()));
            definitionsListModel.remove(definitionsSortedListModel.toUnsortedModelIndex(definitionsJList.getSelectedIndex()));
            definitionsList.remove(file);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {

            if (e.getSource() == definitionsJList) {

                // Enables removal only while an entry is selected; JList reports -1 for no
                // selection.
                if (definitionsJList.getSelectedIndex() == -1) {
                    removeDefinitions.setEnabled(false);
                } else {
                    removeDefinitions.setEnabled(true);
                }
            }
        }
    }

    /**
     * Returns the panel's own set, not a copy, so later additions and removals show through to the
     * caller.
     */
    public Set<File> getDefinitionsList() {
        return definitionsList;
    }
}

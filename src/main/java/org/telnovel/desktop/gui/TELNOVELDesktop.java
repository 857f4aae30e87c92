/*
 * Builds a Swing panel for creating, opening, editing, saving and submitting a bundle made of a
 * workflow implementation, its abstract workflow and a list of mappings. Each constructor sets up
 * an ExecutionController and the concepts, then init lays out the RootPanel editor with either a
 * button row or a menu bar. Every control sends an action-command string back through
 * actionPerformed, which dispatches to one private handler per command. The open bundle lives in
 * the workflow, implementation and configurationList fields: create and openBundle fill them and
 * RootPanel shows them, while saveBundle and submit fold them into the implementation's aggregated
 * resources before writing or sending. The instance registers with BundleMonitor and receives
 * bundle files through acceptBundleFile.
 */
package org.telnovel.desktop.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.telnovel.desktop.data.description.ConcreteBundle;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.DataMapping;
import org.telnovel.desktop.data.description.core.Mapping;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.transfer.ExecutionController;
import org.telnovel.desktop.data.transfer.ExecutionListener;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.RepositoryEntry;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.language.LocaleText;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.properties.RecentBundle;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;
import org.telnovel.desktop.gui.fgi.FGIWizard;
import org.telnovel.desktop.gui.panel.TELNOVELDesktopPanel;
import org.telnovel.desktop.gui.panel.repository.ProgressPanel;
import org.telnovel.desktop.gui.panel.repository.RepositoryDetailsPanel;
import org.telnovel.desktop.gui.panel.repository.RepositoryPopupPanel;
import org.telnovel.desktop.gui.panel.repository.RepositorySelectPanel;
import org.telnovel.desktop.gui.panel.repository.SignatureComparisonPanel;
import org.telnovel.desktop.gui.panel.workflow.AbstractPanel;
import org.telnovel.desktop.gui.panel.workflow.RootPanel;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.PopupSelectionWindow;
import org.telnovel.desktop.gui.util.listener.DefaultBundleReceivedListener;
import org.telnovel.desktop.gui.util.listener.PublishPopUpListener;

/**
 * A Graphical User Interface for assembling a complete {@link ConcreteBundle} including an {@link WorkflowImplementation} with an {@link AbstractWorkflow}
 * and a set of {@link Mapping} Configurations.<br>
 * <br>
 * This implementation can operate in two mutually exclusive modes:
 * Stand-Alone - The Application acts more like a browser allowing import and export of {@link ConcreteBundle} archives allowing
 * support for communication with a Telnovel repository and, Dependency Injection Plug-in - In this mode the application acts as
 * an adapter between a Workflow Engine and a Telnovel Repository facilitating Signature validation, Workflow Download and Submission,
 * this mode is controlled by the {@link ExecutionController} of this instance activated by entering a {@link WorkflowEngineHandler} on construction.
 *
 */
public class TELNOVELDesktop extends DefaultBundleReceivedListener implements ActionListener, MenuListener {

    /**
     * Outer panel handed out by getPanel. init puts the scrolled layout inside it, and it is the
     * parent of every dialog this class opens.
     */
    TELNOVELDesktopPanel telnovelDesktopPanel = new TELNOVELDesktopPanel();
    /**
     * Created in both constructors before init, because toggleButtons, which init calls, asks it
     * whether execution listeners exist. setImplementation keeps it pointed at the current
     * implementation.
     */
    private ExecutionController executionController;
    /**
     * Loaded once at construction and handed to RootPanel. importConcepts and reloadConcepts
     * redraw the editor with new concepts but leave this field as it is.
     */
    private Concepts concepts;

    /**
     * The view is cleared before the new bundle loads. The recent-file entry uses the uuid and
     * title of the implementation that openBundle has just set, so it must follow the open. It is
     * only written when opening succeeds; a failure leaves the view closed, as close does, and
     * shows the error.
     */
    @Override
    public void acceptBundleFile(File file) {
        clearBundle();
        try {
            // Building the ConcreteBundle from the file and loading it into the view share the one
            // TELNOVELDesktopIOException catch below.
            openBundle(new ConcreteBundle(file));
            DesktopProperties.addRecentFile(implementation.getUuid(), implementation.getTitle(), file.getAbsolutePath());
        } catch (TELNOVELDesktopIOException e) {
            toggleButtons(true);
            // The dialog joins the exception's message with the filename it carries.
            JOptionPane.showMessageDialog(telnovelDesktopPanel, e.getMessage() + ": " + e.getFilename());
        }
    }

    /**
     * init tests only for SHOW_BUTTONS, which gives a row of JButtons. Any other value,
     * SHOW_TOOLBAR included, gives JMenuItems inside a menu bar.
     */
    public static enum ButtonOption {
        SHOW_TOOLBAR, SHOW_BUTTONS
    }


    /**
     * Null until create or openBundle runs. clearBundle and close leave it set, so it keeps the
     * last bundle's value.
     */
    private AbstractWorkflow workflow;
    private WorkflowImplementation implementation;
    /**
     * Null until create or openBundle sets it. saveBundle iterates it directly, so a save needs
     * one of those to have run first.
     */
    private List<Mapping> configurationList;

    /**
     * Editor for the open bundle. It is built in init from the concepts, and setBundle,
     * clearBundle and redrawConcepts act on it.
     */
    private RootPanel workflowRoot;

    /**
     * One chooser kept for every local save, so it opens in the last directory used. submit calls
     * cancelSelection after each approved save.
     */
    private JFileChooser bundleChooser = new JFileChooser();

    /**
     * Declared as AbstractButton so that the JButton and the JMenuItem variants share the text,
     * command and listener setup in init.
     */
    private AbstractButton create, open, submit, close;


    public static final String CREATE = "create";
    public static final String OPEN = "open";
    /**
     * Used as a prefix, not an exact command: recent-file items carry "open_recent;<path>;<uuid>",
     * which actionPerformed matches with startsWith.
     */
    public static final String OPEN_RECENT = "open_recent";
    public static final String SUBMIT = "submit";
    public static final String CLOSE = "close";
    public static final String LANGUAGE = "language";
    /**
     * These private commands belong to menu items built in buildMenuBar, so the button layout
     * never issues them.
     */
    private static final String CONNECTION_SETTINGS = "connection_settings";
    private static final String IMPORT_CONCEPTS = "import_concepts";
    private static final String RELOAD_CONCEPTS = "reload_concepts";
    private static final String TEMP_FOLDER = "temp_folder";
    private static final String ABOUT = "about";
    private static final String HELP = "help";

    /**
     * A Constructor to generate a Stand-Alone Telnovel Desktop.
     *
     * @param buttonOption  Sets the UI buttons to be use either ToolBar buttons or Menu Items
     */
    public TELNOVELDesktop(ButtonOption buttonOption) {
        // A null option falls back to SHOW_TOOLBAR, which init turns into a menu bar.
        if (buttonOption==null){
            buttonOption = ButtonOption.SHOW_TOOLBAR;
        }
        executionController = new ExecutionController();
        // The concepts must be loaded before init, because init builds RootPanel from them.
        concepts = DesktopConcepts.getConcepts();
        init(buttonOption);
    }


    /**
     * A Constructor to generate a Dependency Injection Plug-in Telnovel Desktop.
     *
     * @param handler       {@link WorkflowEngineHandler} that adapts communications with the currently active Workflow Engine.
     * @param buttonOption  Sets the UI buttons to be use either ToolBar buttons or Menu Items
     */
    public TELNOVELDesktop(WorkflowEngineHandler handler, ButtonOption buttonOption) {
        // A null option falls back to a plain row of buttons.
        if (buttonOption==null){
            buttonOption = ButtonOption.SHOW_BUTTONS;
        }
        executionController = new ExecutionController();

        try {
            concepts = DesktopConcepts.getConcepts();
            WorkflowController workflowController;
            // The handler is asked for its workflow language with an empty set. An "IWIR" result,
            // in any letter case, goes through FGIWizard; any other language wraps the handler in
            // a WorkflowController directly.
            if (handler.getWorkflowLanguage(new HashSet<String>()).equalsIgnoreCase("IWIR")) {
                FGIWizard fgiHelper = new FGIWizard(handler, telnovelDesktopPanel);
                // This can give null, which the check below handles by building nothing.
                workflowController = fgiHelper.generateController();
            } else {
                workflowController = new WorkflowController(handler);
            }
            // With no controller, init is skipped, so the panel returned by getPanel stays empty.
            if (workflowController != null) {
                init(buttonOption);
                // This runs after init because openBundle needs workflowRoot and the buttons that
                // init creates.
                openBundle(workflowController.getBundle());
            }
        } catch (TELNOVELDesktopIOException e) {
            // A failure anywhere in the block, even before init, only shows this dialog; if it
            // happens before init, the panel stays empty.
            JOptionPane.showMessageDialog(telnovelDesktopPanel, e.getMessage() + ": " + e.getFilename());
        }
    }

    /**
     * Retrieve the TELNOVELDesktop panel for external use.
     *
     * @return a JPanel with the TELNOVEL Bundle Panel
     */
    public JPanel getPanel() {
        return telnovelDesktopPanel;
    }

    /**
     * Lays out the panel and creates the four main controls. It needs concepts and
     * executionController to be set first, and both constructors call it once.
     */
    private void init(ButtonOption buttonOption) {

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        workflowRoot = new RootPanel(concepts);

        JPanel lowerPane = new JPanel(new BorderLayout());

        // With buttons, the row sits in the centre of the lower strip. Otherwise the menu items
        // are created first, because buildMenuBar adds these very fields to its File menu.
        if (buttonOption == ButtonOption.SHOW_BUTTONS) {
            JPanel butPane = new JPanel();
            create = new JButton();
            open = new JButton();
            submit = new JButton();
            close = new JButton();
            butPane.add(create);
            butPane.add(open);
            butPane.add(submit);
            butPane.add(close);
            lowerPane.add(butPane, BorderLayout.CENTER);
        } else {
            create = new JMenuItem();
            open = new JMenuItem();
            close = new JMenuItem();
            submit = new JMenuItem();
            JMenuBar menuBar = buildMenuBar();
            panel.add(menuBar, BorderLayout.NORTH);
        }

        // Labels are looked up once, here; a language change made later through setLanguage only
        // shows after a restart.
        create.setText(LocaleText.getLocaleText("New"));
        open.setText(LocaleText.getLocaleText("Open"));
        submit.setText(LocaleText.getLocaleText("Submit"));
        close.setText(LocaleText.getLocaleText("Close"));

        create.setActionCommand(CREATE);
        open.setActionCommand(OPEN);
        submit.setActionCommand(SUBMIT);
        close.setActionCommand(CLOSE);

        // All four controls share this listener and are told apart by their action commands.
        create.addActionListener(this);
        open.addActionListener(this);
        submit.addActionListener(this);
        close.addActionListener(this);

        // The lower strip shows the version label on its leading side and the progress panel on
        // its trailing side.
        ProgressPanel progressPanel = new ProgressPanel(telnovelDesktopPanel);
        JLabel version = new JLabel("TELNOVEL Desktop v1.6");
        lowerPane.add(version, BorderLayout.LINE_START);
        lowerPane.add(progressPanel, BorderLayout.LINE_END);

        // BundleMonitor is used statically. Both listeners stay registered until dispose clears
        // them, and this instance's registration is what routes bundle files to acceptBundleFile.
        BundleMonitor.addListener(new PublishPopUpListener(telnovelDesktopPanel));
        BundleMonitor.addListener(this);

        panel.add(workflowRoot, BorderLayout.CENTER);
        panel.add(lowerPane, BorderLayout.PAGE_END);

        // With the shown constructors the implementation is still null here, so submit and close
        // start disabled; create and openBundle enable them later.
        if (implementation != null) {
            workflowRoot.setBundle(workflow, implementation, configurationList);
            toggleButtons(false);
        } else {
            toggleButtons(true);
        }


        JScrollPane scroller = new JScrollPane(panel);
        // The scroller's preferred size is the panel's plus 20 pixels wide and 5 pixels high; for
        // example, a 600 by 400 panel gives 620 by 405.
        scroller.setPreferredSize(new Dimension(panel.getPreferredSize().width + 20, panel.getPreferredSize().height + 5));

        telnovelDesktopPanel.setLayout(new BorderLayout());
        telnovelDesktopPanel.add(scroller);
    }

    /**
     * Builds the File, Concepts, Settings and Help menus. Every item except the Reopen submenu
     * reports to this class's actionPerformed.
     */
    private JMenuBar buildMenuBar() {
        JMenuBar jMenuBar = new JMenuBar();
        JMenu openRecent = new JMenu(LocaleText.getLocaleText("Reopen"));
        // Reopen is the only menu with this class as its MenuListener, so menuSelected can cast
        // its event source to JMenu and refill it each time it opens.
        openRecent.addMenuListener(this);
        JMenu fileMenu = new JMenu(LocaleText.getLocaleText("File"));
        fileMenu.add(create);
        fileMenu.add(open);
        fileMenu.add(openRecent);
        // The list is filled once now so the menu is not empty, and it is rebuilt on every
        // selection.
        populateRecentMenu(openRecent);
        fileMenu.add(submit);
        fileMenu.add(close);
        jMenuBar.add(fileMenu);

        JMenuItem languageItem = new JMenuItem(LocaleText.getLocaleText("Language"));
        languageItem.setActionCommand(LANGUAGE);
        languageItem.addActionListener(this);

        JMenuItem connectionSettingsItem = new JMenuItem(LocaleText.getLocaleText("Remote Locations"));
        connectionSettingsItem.setActionCommand(CONNECTION_SETTINGS);
        connectionSettingsItem.addActionListener(this);

        JMenuItem tempFolderItem = new JMenuItem(LocaleText.getLocaleText("Temporary Files"));
        tempFolderItem.setActionCommand(TEMP_FOLDER);
        tempFolderItem.addActionListener(this);

        //Concepts
        JMenu conceptMenu = new JMenu(LocaleText.getLocaleText("Concepts"));

        JMenuItem importConceptsItem = new JMenuItem(LocaleText.getLocaleText("Inport From Repository"));
        importConceptsItem.setActionCommand(IMPORT_CONCEPTS);
        importConceptsItem.addActionListener(this);

        JMenuItem reloadConceptsItem = new JMenuItem(LocaleText.getLocaleText("Reload Default Concepts"));
        reloadConceptsItem.setActionCommand(RELOAD_CONCEPTS);
        reloadConceptsItem.addActionListener(this);

        jMenuBar.add(conceptMenu);
        conceptMenu.add(importConceptsItem);
        conceptMenu.add(reloadConceptsItem);

        JMenu settingMenu = new JMenu(LocaleText.getLocaleText("Settings"));
        settingMenu.add(connectionSettingsItem);
        settingMenu.add(tempFolderItem);
        settingMenu.add(languageItem);
        jMenuBar.add(settingMenu);

        JMenu helpMenu = new JMenu(LocaleText.getLocaleText("Help"));
        JMenuItem helpItem = new JMenuItem(LocaleText.getLocaleText("Help"));
        helpItem.setActionCommand(HELP);
        helpItem.addActionListener(this);
        JMenuItem aboutItem = new JMenuItem(LocaleText.getLocaleText("About"));
        aboutItem.setActionCommand(ABOUT);
        aboutItem.addActionListener(this);

        helpMenu.add(helpItem);
        helpMenu.add(aboutItem);
        jMenuBar.add(helpMenu);

        return jMenuBar;
    }

    /**
     * Load the Contents of a {@link ConcreteBundle} loading it into the page
     *
     * @param bundle A {@link ConcreteBundle} that has already been loaded.
     *
     * @throws TELNOVELDesktopIOException
     *
     */
    public void openBundle(ConcreteBundle bundle) throws TELNOVELDesktopIOException {
        // If the primary concrete task is not a WorkflowImplementation, the field keeps its
        // earlier value and is only replaced by a new, empty one when it is still null.
        if (bundle.getPrimaryConcreteTask() instanceof WorkflowImplementation){
            setImplementation((WorkflowImplementation) bundle.getPrimaryConcreteTask());
        }
        if (bundle.getPrimaryAbstractTask() instanceof AbstractWorkflow) {
            setWorkflow((AbstractWorkflow) bundle.getPrimaryAbstractTask());
        }

        // The mappings are taken as the bundle returns them, and saveBundle and RootPanel use this
        // same list.
        configurationList = bundle.getPrimaryMappings();
        // These fallbacks make sure setBundle and the signature check below never see a null
        // implementation or workflow.
        if (implementation == null) {
            setImplementation(new WorkflowImplementation());
        }
        if (workflow == null) {
            setWorkflow(new AbstractWorkflow());
        }

        // For example, an implementation signature with 2 ports against a workflow signature with
        // 3 is replaced; 3 against 3 keeps its own. If either signature is null, nothing is
        // compared.
        if (implementation.getSignature() != null
                && workflow.getSignature() != null
                && implementation.getSignature().getPorts().size() < workflow.getSignature().getPorts().size())
        {
            // When the implementation signature has fewer ports than the abstract workflow,
            // use the abstract workflow signature instead.
            implementation.setSignature(workflow.getSignature());
        }

        // Only after the view shows the bundle are submit and close enabled.
        workflowRoot.setBundle(workflow, implementation, configurationList);
        toggleButtons(false);
    }

    /**
     * submit calls this after workflowRoot.set(), so any check added here sees the values edited
     * in the view.
     */
    private boolean validateAll() {
        // No validation is performed yet.
        return true;
    }

    /**
     * Save the members of the current TELNOVEL bundle to the {@link File} location provided
     *
     * @param file {@link File} location on disk to save the zipped up bundle to.
     *
     * @return    Returns the {@link File} reference that this method has just
     *            saved the bundle to so that we can extract details of the saved
     *            bundle (e.g. to publish it).
     */
    public File saveBundle(File file) throws TELNOVELDesktopIOException {
        // Every save overwrites the implementation's base URI with the same fixed value before the
        // resources are gathered.
        implementation.setBaseURI("http://telnovel-workflow/bundle/");
        // Precondition: configurationList must not be null, because the loop iterates it directly.
        // The mappings and the workflow that the implementation's aggregated resources do not
        // hold yet are added before writing, so repeated saves add nothing twice.
        for (AggregatedResource aggregatedResource : configurationList) {
            if (!implementation.getAggregatedResources().contains(aggregatedResource)) {
                implementation.getAggregatedResources().add(aggregatedResource);
            }
        }
        if (!implementation.getAggregatedResources().contains(workflow)) {
            implementation.getAggregatedResources().add(workflow);
        }

        // The implementation is written together with the mappings and workflow just aggregated
        // into it. The method returns the very file it was given, so callers can reuse that
        // reference.
        BundleManager.saveWorkflow(file, implementation);
        return file;
    }

    /**
     * Toggle the Toolbar buttons that are displayed.
     *
     * @param toggle {@code true} if the submit and close buttons should be disabled, {@code false} otherwise.
     */
    public void toggleButtons(boolean toggle) {
        // Only enable the create button when there are no execution listeners.
        create.setEnabled(!executionController.hasListeners());
        // For example, a plug-in instance with an execution listener keeps create disabled
        // whatever the toggle, while submit and close follow the toggle.
        submit.setEnabled(!toggle);
        close.setEnabled(!toggle);
    }

    /**
     * Listener to handle button presses
     *
     * @param event {@link ActionEvent}
     */
    public void actionPerformed(ActionEvent event) {
        // Commands are matched exactly, and the recent-file command by its prefix.
        // "open_recent..." never equals "open", so testing OPEN first does no harm, and unknown
        // commands are ignored.
        String eventCommand = event.getActionCommand();
            if (eventCommand.equals(CREATE)) {
                create();
            } else if (eventCommand.equals(OPEN)) {
                open(telnovelDesktopPanel);
            } else if (eventCommand.equals(SUBMIT)) {
                submit();
            } else if (eventCommand.equals(CLOSE)) {
                close();
            } else if (eventCommand.equals(LANGUAGE)) {
                setLanguage();
            } else if (eventCommand.equals(CONNECTION_SETTINGS)) {
                connectionSettings();
            } else if (eventCommand.equals(IMPORT_CONCEPTS)) {
                importConcepts();
            } else if (eventCommand.equals(RELOAD_CONCEPTS)) {
                reloadConcepts();
            } else if (eventCommand.equals(TEMP_FOLDER)) {
                tempFolder();
            } else if (eventCommand.equals(HELP)) {
                help();
            } else if (eventCommand.equals(ABOUT)) {
                about();
            }else if (eventCommand.startsWith(OPEN_RECENT)) {
            // Splitting on ";" gives the prefix at [0], the file path at [1] and the bundle uuid
            // at [2].
            String[] bundleInfo = eventCommand.split(";");
            File file = new File(bundleInfo[1]);

            // An existing file goes to BundleManager.openBundle, whose failures are only printed.
            // A missing file is reported and then dropped from the recent list by its uuid.
            if (file.exists()){
                try {
                    BundleManager.openBundle(file);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                JOptionPane.showMessageDialog(telnovelDesktopPanel, "Could not open file: " + bundleInfo[1] + " \n The file is either missing or corrupted.", "Open Recent Error", JOptionPane.ERROR_MESSAGE);
                DesktopProperties.removeRecentFile(bundleInfo[2]);
            }
        }

    }

    /**
     * Cleanly clears the contents of the Bundle from the view and reset it.
     */
    public void clearBundle() {
        // Only the view is reset; the workflow, implementation and mapping fields keep their
        // values.
        workflowRoot.clearBundle();
    }

    /**
     * The details panel saves its edits only when the dialog ends with OK; Cancel or closing the
     * dialog discards them.
     */
    private void connectionSettings() {
        RepositoryDetailsPanel rdp = new RepositoryDetailsPanel();
        int ret = JOptionPane.showConfirmDialog(telnovelDesktopPanel, rdp, "Manage Remote Locations", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (ret == JOptionPane.OK_OPTION) {
            rdp.updateDetails();
        }

    }

    /**
     * Fetches concepts from the chosen repository at its URI plus "/getconcepts", sending the
     * repository's credentials, and redraws the editor with them. Unlike reloadConcepts, it writes
     * nothing to the concepts file here, and I/O failures are only printed.
     */
    private void importConcepts() {
        try {
            RepositorySelectPanel repositorySelectPanel = new RepositorySelectPanel(false);
            int res = JOptionPane.showConfirmDialog(telnovelDesktopPanel, repositorySelectPanel, "Select Repository", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (res == JOptionPane.OK_OPTION) {
                TELNOVELRepository telnovelRepository = repositorySelectPanel.getSelectedItem();
                Concepts newConcepts = DataUtils.updateConcepts(telnovelRepository.getUri() + "/getconcepts", telnovelRepository.getUserCredentials());
                workflowRoot.redrawConcepts(newConcepts);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default concepts are written to the concepts file before the editor is redrawn, so the
     * file and the view show the same set.
     */
    private void reloadConcepts() {
        try {
            Concepts newConcepts = DesktopConcepts.getDefaultConcepts();
            DesktopConcepts.updateConceptsFile(newConcepts);
            workflowRoot.redrawConcepts(newConcepts);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void create() {
        // setImplementation runs second, so the execution controller ends up holding the new,
        // empty implementation.
        setWorkflow(new AbstractWorkflow());
        setImplementation(new WorkflowImplementation());
        // A fresh empty list makes saveBundle's loop over configurationList valid for a new
        // bundle.
        configurationList = new ArrayList<Mapping>();
        workflowRoot.setBundle(workflow, implementation, configurationList);
        toggleButtons(false);
    }

    private void submit() {
        // The view's state is committed before validation and before any of the three submit
        // paths.
        workflowRoot.set();
        if (validateAll()) {
            // Let the user choose how the workflow is submitted
            PopupSelectionWindow popupSelectionWindow = new PopupSelectionWindow(telnovelDesktopPanel, "Submit Workflow", "Select method for submitting Workflow:");
            JRadioButton localOption = popupSelectionWindow.addButton(new JRadioButton("Save the Workflow Locally"));
            JRadioButton remoteOption = popupSelectionWindow.addButton(new JRadioButton("Submit Workflow to Remote Location"));
            JRadioButton engineOption = popupSelectionWindow.addButton(new JRadioButton("Submit Workflow to Engine"));
            // Local save is the default choice. Any answer but OK leaves the bundle untouched.
            localOption.setSelected(true);

            if (popupSelectionWindow.makeSelection() == JOptionPane.OK_OPTION) {
                if (remoteOption.isSelected()) {
                    // Got a repository
                    TELNOVELRepository telnovelRepository = InterfaceUtils.getRepository(telnovelDesktopPanel);
                    if (telnovelRepository != null) {
                        try {
                            // A null URI means the user cancelled one of the deployment dialogs,
                            // or no target was available.
                            String uri = buildUploadURL(telnovelRepository);
                            if (uri != null) {
                                // - Remove any previous Abstract Workflow that was a child of the
                                //   Implementation.
                                // - Add the current Abstract Workflow to the Implementation.
                                // - Publish the Implementation bundle to the URI.

                                AbstractWorkflow remove = null;
                                for (AggregatedResource ar : implementation.getAggregatedResources()) {
                                    if (ar instanceof AbstractWorkflow) {
                                        remove = (AbstractWorkflow)ar;
                                    }
                                }
                                // Removing after the loop avoids changing the resource list while
                                // it is being iterated.
                                if (remove != null) {
                                    implementation.getAggregatedResources().remove(remove);
                                }
                                if (workflow != null) {
                                    implementation.getAggregatedResources().add(workflow);
                                }

                                BundleManager.saveAndPublishWorkflow(implementation, uri, telnovelRepository.getUserCredentials());
                                System.out.println("Bundle Published to: " + uri);
                            }
                        } catch (IOException e) {
                            // TELNOVELDesktopIOException is an IOException that also carries a
                            // filename, which is shown with its message.
                            if (e instanceof TELNOVELDesktopIOException) {
                                TELNOVELDesktopIOException ex = (TELNOVELDesktopIOException) e;
                                JOptionPane.showMessageDialog(telnovelDesktopPanel, ex.getMessage() + ": " + ex.getFilename());
                            } else {
                                JOptionPane.showMessageDialog(telnovelDesktopPanel, e.getMessage());
                            }
                        }
                    }
                } else if (engineOption.isSelected()) {

                    // "No Configuration" maps to null, so picking it clears the controller's data
                    // mapping. HashMap order decides the order of the choices shown, and each
                    // mapped value is cast to DataMapping when chosen.
                    Map<String, AggregatedResource> aggregatedResourceMap = new HashMap<String, AggregatedResource>();
                    aggregatedResourceMap.put("No Configuration", null);
                    aggregatedResourceMap.putAll(implementation.mapAggregatedResources(TELNOVEL.DataMapping));
                    Object result = JOptionPane.showInputDialog(telnovelDesktopPanel, "Submit with Configuration?", "Configuration Browser",
                            JOptionPane.QUESTION_MESSAGE, null, aggregatedResourceMap.keySet().toArray(), null);

                    // A null result means the dialog was cancelled, and nothing is sent to the
                    // engine.
                    if (result != null) {
                        executionController.setDataMapping((DataMapping) aggregatedResourceMap.get(result));
                        try {
                            // The controller already holds the implementation through
                            // setImplementation; failures here are only printed.
                            executionController.notifyOfWorkflow();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    int returnVal = bundleChooser.showSaveDialog(telnovelDesktopPanel);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = bundleChooser.getSelectedFile();
                        String path = file.getAbsolutePath();
                        String extension = ".zip";
                        // The test is case-sensitive: "flow" becomes "flow.zip", "flow.zip" is
                        // kept, and "flow.ZIP" becomes "flow.ZIP.zip".
                        if (!path.endsWith(extension)) {
                            file = new File(path + extension);
                        }
                        try {
                            saveBundle(file);
                            // Only a save that did not throw is added to the recent-file list.
                            DesktopProperties.addRecentFile(implementation.getUuid(), implementation.getTitle(), file.getAbsolutePath());
                        } catch (TELNOVELDesktopIOException e) {
                            JOptionPane.showMessageDialog(telnovelDesktopPanel, e.getMessage() + ": " + e.getFilename(), "Publish Failure", JOptionPane.INFORMATION_MESSAGE);
                        }

                        // The chooser's selection is reset because the same chooser is reused for
                        // the next save.
                        bundleChooser.cancelSelection();
                    }
                }
            }

        }
    }

    /**
     * Closes the open {@link ConcreteBundle} and resets the UI
     */
    public void close() {
        // The fields keep the old bundle; disabling submit and close stops them being used until
        // create or open runs again.
        clearBundle();
        toggleButtons(true);
    }

    /**
     * The chosen locale is saved through LocaleText. Labels are set only once, in init, so the
     * user is asked to restart, and a failure to save is only printed.
     */
    private void setLanguage() {
        String[] localesArray = LocaleText.getAvailableLanguages();
        Object result = JOptionPane.showInputDialog(telnovelDesktopPanel, "Please choose a Language", "Language Selection", JOptionPane.PLAIN_MESSAGE, null, localesArray, null);

        if (result != null) {
            boolean languageChanged = LocaleText.setLocale(result);
            if (languageChanged) {
                try {
                    LocaleText.updateLanguageSettings();
                    JOptionPane.showMessageDialog(telnovelDesktopPanel, "Please restart TelnovelDesktop to update changes.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * @param workflow set the active {@link AbstractWorkflow} for the current bundle
     */
    public void setWorkflow(AbstractWorkflow workflow) {
        this.workflow = workflow;
        executionController.setWorkflow(implementation);
    }

    /**
     * @param implementation set the active {@link WorkflowImplementation} for the current bundle
     */
    public void setImplementation(WorkflowImplementation implementation) {
        this.implementation = implementation;
        // The execution controller is kept pointing at the implementation, which engine submission
        // in submit relies on.
        executionController.setWorkflow(implementation);
    }

    /**
     * Add an {@link ExecutionListener} to the {@link ExecutionController} managing this bundle to allow tracking the bundle's status.
     *
     * @param listener The {@link ExecutionListener} to e added
     */
    public void addExecutionListener(ExecutionListener listener) {
        executionController.addExecutionListener(listener);
    }

    /**
     * Remove an {@link ExecutionListener} from the {@link ExecutionController} managing this bundle.
     *
     * @param listener The {@link ExecutionListener} to be removed
     */
    public void removeExecutionListener(ExecutionListener listener) {
        executionController.removeExecutionListener(listener);
    }

    /**
     * Dispose of this TELNOVEL Bundle panel
     */
    public void dispose() {
        // Listeners are removed from the controller and, through the static BundleMonitor, as a
        // whole rather than only this instance's two.
        executionController.removeAllExecutionListeners();
        BundleMonitor.clearListeners();
    }


    /**
     * Build the URL to deploy the current bundle in a telnovel Repository
     * @param telnovelRepository The repository to upload to.
     * @return the upload URL, or {@code null} if the user cancelled or no target is available
     * @throws IOException
     */
    public String buildUploadURL(TELNOVELRepository telnovelRepository) throws IOException {

        // A repository that is not a servlet gets its URI back unchanged, with no dialogs.
        // Otherwise "uploadbundle/" is appended, which assumes the URI ends with a slash, as the
        // "groups" and "workflows/modify" lookups do too.
        String baseURL = telnovelRepository.getUri();
        if (telnovelRepository.isTelnovelServlet()) {
            baseURL += "uploadbundle/";

            // Ask how the bundle should be deployed
            PopupSelectionWindow popupSelectionWindow = new PopupSelectionWindow(telnovelDesktopPanel, "Submit Workflow", "Select deployment method:");
            JRadioButton newWorkflowOption = popupSelectionWindow.addButton(new JRadioButton("Create new Abstract Workflow from Workflow Implementation"));
            JRadioButton existingWorkflowOption = popupSelectionWindow.addButton(new JRadioButton("Deploy new Workflow Implementation to existing Workflow Abstract Workflow"));
            existingWorkflowOption.setSelected(true);

            if (popupSelectionWindow.makeSelection() == JOptionPane.OK_OPTION) {
                // A new abstract workflow needs a group to go into. Without one the method returns
                // null, and the URL stays "<uri>uploadbundle/" with no id.
                if (newWorkflowOption.isSelected()) {

                    String url = telnovelRepository.getUri() + "groups";
                    List<RepositoryEntry> locations = DataUtils.readDir(url, telnovelRepository.getUserCredentials());
                    if (locations == null) {
                        JOptionPane.showMessageDialog(telnovelDesktopPanel,
                                "No workflow group available to add to.\n" +
                                        "Please create a workflow group on the repository before uploading.",
                                "Select Workflow", JOptionPane.ERROR_MESSAGE);
                        return null;
                    }


                    // Create a new workflow
                    AbstractPanel awp = new AbstractPanel(workflow, implementation, locations);

                    boolean awpValid = false;
                    while (!awpValid) {
                        int ret = JOptionPane.showConfirmDialog(telnovelDesktopPanel, awp, "Abstract Workflow Details", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                        if (ret != JOptionPane.OK_OPTION) {
                            return null;
                        }
                        awp.set();

                        // Verify the title only contains alphanumerics
                        Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
                        // For example, "MyFlow1" passes, while "My Flow" or an empty title fails
                        // and the same panel opens again until it passes or the user cancels.
                        if (!p.matcher(workflow.getTitle()).matches()) {
                            JOptionPane.showMessageDialog(telnovelDesktopPanel, "The Abstract Workflow title must be alphanumeric", "Warning", JOptionPane.PLAIN_MESSAGE);
                        } else {
                            awpValid = true;
                        }
                    }

                } else {

                    // Deploying to an existing workflow needs a list of workflows that can be
                    // modified; a null list ends the upload with an error message.
                    String url = telnovelRepository.getUri() + "workflows/modify";
                    List<RepositoryEntry> locations = DataUtils.readDir(url, telnovelRepository.getUserCredentials());
                    if (locations == null) {
                        JOptionPane.showMessageDialog(telnovelDesktopPanel, "No workflows available to add to!", "Select Workflow", JOptionPane.ERROR_MESSAGE);
                        return null;
                    }

                    RepositoryPopupPanel rpp = new RepositoryPopupPanel("Select the workflow you wish to deploy to", locations, false);
                    
                    int ret = JOptionPane.showConfirmDialog(telnovelDesktopPanel, rpp, "Select Workflow", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                    if (ret != JOptionPane.OK_OPTION) {
                        return null;
                    }
                    String workflowId = rpp.getSelectedRow();

                    // For example, a selected id of 42 gives "<uri>uploadbundle/42".
                    baseURL += workflowId;

                    // Validate signature against the abstract workflow and ask if we want to add it or not
                    String validateURI = baseURL.replace("uploadbundle", "validatesignature");

                    // A throwaway workflow that carries only the implementation's signature is
                    // bundled into a temporary file, and that file is what the repository checks.
                    AbstractWorkflow validationWorkflow = new AbstractWorkflow();
                    validationWorkflow.setSignature(implementation.getSignature());

                    File file = Locations.getTempFile("validation");
                    file = DataUtils.bundle(file, validationWorkflow);

                    // Compare the signatures
                    SignatureResult validation = DataUtils.validate(file, validateURI, telnovelRepository.getUserCredentials());

                    // Cancelling the comparison dialog aborts the upload, whatever the level.
                    int res = JOptionPane.showConfirmDialog(telnovelDesktopPanel, new SignatureComparisonPanel(validation), "Login", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
                    if (res != JOptionPane.OK_OPTION) {
                        return null;
                    }

                    // A level below 2 is treated as a signature mismatch. The user must confirm,
                    // and then the upload is forced, e.g. "<uri>uploadbundle/42?force=true".
                    if (validation.getLevel() < 2) {
                        res = JOptionPane.showConfirmDialog(telnovelDesktopPanel,
                                "The Local Workflow's Signature does not match the tartget Workflow, are you sure you want to submit?",
                                "Invalid Signature", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (res != JOptionPane.YES_OPTION) {
                            return null;
                        }
                        baseURL += "?force=true";
                    }
                }
            } else {
                // Cancelling the choice of deployment method gives null, which submit treats as no
                // upload.
                return null;
            }
        }

        return baseURL;

    }

    /**
     * The field starts from the stored "temp.folder.uri" property. Both buttons only change the
     * field, and the property is written only when the dialog ends with OK.
     */
    private void tempFolder() {
        String tempLocation = DesktopProperties.getProperty("temp.folder.uri");
        final JTextField tempLocationField = new JTextField(tempLocation);

        JButton selectTempFolderButton = new JButton(LocaleText.getLocaleText("Change location") + "...");
        selectTempFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(false);
                // Only directories can be picked; an approved but null selection leaves the field
                // unchanged.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = chooser.showDialog(null, "File");

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = chooser.getSelectedFile();
                    if (f != null) {
                        tempLocationField.setText(f.getAbsolutePath());
                    }
                }
            }
        });

        JButton defaultTempFolderButton = new JButton(LocaleText.getLocaleText("Default location"));
        defaultTempFolderButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent actionEvent) {
                // Resets the field to the default location given by Locations, without saving it.
                tempLocationField.setText(Locations.getDefaultTempLocation());            }
        });

        // JOptionPane stacks the objects in this array vertically as the body of the dialog.
        Object[] fields = new Object[]{tempLocationField, selectTempFolderButton, defaultTempFolderButton};
        int ok = JOptionPane.showConfirmDialog(telnovelDesktopPanel, fields, "Temporary File Location", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (ok == JOptionPane.OK_OPTION) {
            DesktopProperties.setProperty("temp.folder.uri", tempLocationField.getText());
        }
    }


    /**
     * Shows a static HTML page with links, rendered in an editor pane supplied by InterfaceUtils
     * inside a scroll pane.
     */
    private void about() {
        StringBuilder htmlString = new StringBuilder("<html>")
                .append("<body>")
                .append("<table border='0px' cellpadding='10px' height='100%'>")
                .append("<tr>")
                .append("<td valign='center'>")
                .append("Overview of this software can be found ")
                .append("<a href=\"http://www.project-site.example/wiki/-/wiki/Main/Desktop\"><b>here</b></a>")
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td>")
                .append("Project web page ")
                .append("<a href=\"http://www.project-site.example/web/guest\"><b>here</b></a>")
                .append("<td>")
                .append("</td>")
                .append("</table>")
                .append("</body>")
                .append("</html>");

        JEditorPane editorPane = InterfaceUtils.getEditorPane(htmlString.toString());
        JScrollPane scrollPane = new JScrollPane(editorPane);

        JOptionPane.showMessageDialog(telnovelDesktopPanel, scrollPane, "About", JOptionPane.PLAIN_MESSAGE);
    }

    private void help() {
        // The banner image must be on the class path: getResource returns null otherwise, and
        // toExternalForm would then throw.
        StringBuilder htmlString = new StringBuilder("<html>")
                .append("<body>")
                .append("<table border='0px' cellpadding='10px' height='100%'>")
                .append("<tr>")
                .append("<td>")
                .append("<img src='")
                .append(InterfaceUtils.getClassLoader().getResource("config/icons/SHIWAbannerSM.png").toExternalForm())
                .append("'>")
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td align=center>")
                .append("Created as part of the ")
                .append("<a href=\"http://www.project-site.example\"><b>TELNOVEL Project</b></a>")
                .append(", funded by the EU")
                .append("</td>")
                .append("</tr>")
                .append("</table>")
                .append("</body>")
                .append("</html>");

        JEditorPane editorPane = InterfaceUtils.getEditorPane(htmlString.toString());
        JScrollPane scrollPane = new JScrollPane(editorPane);
        // A fixed 600 by 400 size keeps the banner page from sizing itself to its content.
        scrollPane.setPreferredSize(new Dimension(600, 400));

        JOptionPane.showMessageDialog(telnovelDesktopPanel, scrollPane, "About", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Invoked when a menu is selected.
     *
     * @param e a MenuEvent object
     */
    public void menuSelected(MenuEvent e) {
        // Only the Reopen menu reports here, so the cast holds, and the menu is rebuilt each time
        // it opens.
        JMenu menu = (JMenu) e.getSource();
        populateRecentMenu(menu);
    }

    /**
     * Invoked when the menu is deselected.
     *
     * @param e a MenuEvent object
     */
    public void menuDeselected(MenuEvent e) {

    }

    /**
     * Invoked when the menu is canceled.
     *
     * @param e a MenuEvent object
     */
    public void menuCanceled(MenuEvent e) {

    }


    /**
     * Rebuilds the recent-file menu from the stored properties. Entries whose file is gone are
     * dropped from the properties by uuid instead of being shown, so every listed item points at a
     * file that existed when the menu opened.
     */
    private void populateRecentMenu(JMenu recentMenu) {

        recentMenu.removeAll();

        boolean hasRecentFiles = false;

        for (RecentBundle recentBundle : DesktopProperties.getRecentFiles()){
            JMenuItem openRecentItem = new JMenuItem(recentBundle.getTitle());
            // The action command packs the path and uuid for actionPerformed to split back apart,
            // and the tooltip shows the full path.
            openRecentItem.setActionCommand(OPEN_RECENT + ";" + recentBundle.getPath() + ";" + recentBundle.getUuid());
            openRecentItem.setToolTipText(recentBundle.getPath());
            openRecentItem.addActionListener(this);

            File file = new File(recentBundle.getPath());
            if (file.exists()){
                recentMenu.add(openRecentItem);
                hasRecentFiles = true;
            } else {
                DesktopProperties.removeRecentFile(recentBundle.getUuid());
            }
        }

        // When no entry survives, a disabled placeholder is shown so the menu is never blank.
        if (!hasRecentFiles){
            JMenuItem none = new JMenuItem(LocaleText.getLocaleText("No previous items..."));
            none.setEnabled(false);
            recentMenu.add(none);
        }

        recentMenu.repaint();

    }
}

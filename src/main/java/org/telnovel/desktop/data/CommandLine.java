/*
 * Runs an interactive command line that builds, opens, saves, downloads and publishes workflow
 * bundles kept as zip files. main parses the start-up arguments, then reads standard input a line
 * at a time, splits each line on spaces and passes it to parse, which runs readCommands.
 * readCommands applies the options in a fixed order to shared state: one WorkflowImplementation,
 * an optional AbstractWorkflow, and a data and an environment Configuration. Each of these is made
 * by its getter on first use and linked into the implementation. openBundle fills that state from
 * a bundle file, and saveBundle writes it back as a zip. A successful save or publish makes
 * readCommands return true, which ends the loop.
 */
package org.telnovel.desktop.data;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.telnovel.desktop.data.cli.DownloadPathGenerator;
import org.telnovel.desktop.data.cli.UploadPathGenerator;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.TELNOVELOptions;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.Base64;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.commandline.ArgumentParsingException;
import org.telnovel.desktop.data.util.commandline.OptionValue;
import org.telnovel.desktop.data.util.commandline.OptionValues;
import org.telnovel.desktop.data.util.commandline.OptionsHandler;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.properties.Locations;

/**
 * Command line interface for TELNOVEL Desktop.
 * 
 */
public class CommandLine {

	/**
	 * Abstract workflow of the session, set by openBundle or made by getWorkflow on first use,
	 * which then lists it among the implementation's aggregated resources.
	 */
	AbstractWorkflow workflow;

	/**
	 * Implementation at the centre of the session. saveBundle needs it non-null, and the save and
	 * publish options read this field directly so that they never create an empty one.
	 */
	WorkflowImplementation implementation;

	/**
	 * Holds the values and files of input and output ports; port files get its uuid and a slash as
	 * their prefix.
	 */
	Configuration dataConfiguration;
	
	/**
	 * Holds the values and files of dependencies, with its own uuid and a slash as the prefix of
	 * their files.
	 */
	Configuration environmentConfiguration;

	/**
	 * Last file written by the save or publish option; the download, read and port steps use local
	 * variables of the same name instead.
	 */
	File file;

	/**
	 * Known languages, applications and domains that the language, application and domain options
	 * look names up in.
	 */
	Concepts concepts;

	OptionsHandler parser;

	/**
	 * Values of the latest parsed line, replaced on each call to parse.
	 */
	OptionValues optionValues;

	/**
	 * Overwritten by every parse, so it is true only after a line whose save or publish succeeded,
	 * or after main fails to read a line.
	 */
	boolean exit = false;

	/**
	 * Standard input, read through this one reader by main and inputAlert, so that lines it has
	 * already buffered are not lost.
	 */
	BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Constructor
	 * 
	 * @param parser
	 * @throws ArgumentParsingException
	 */
	public CommandLine(OptionsHandler parser) throws ArgumentParsingException {
		// Concepts are loaded once here and shared by every later line.
		concepts = DesktopConcepts.getConcepts();
		this.parser = parser;
	}

	/**
	 * Parse the text to be interpreted
	 * 
	 * @param args
	 * @throws ArgumentParsingException
	 */
	public void parse(String args[]) throws ArgumentParsingException {
		parser.parse(args);
		optionValues = parser.getOptionValues();
		// A line without a successful save or publish sets the flag back to false.
		setExit(readCommands(optionValues));
	}

	/**
	 * Getter for the Workflow Aggregation interface
	 * 
	 * @return
	 */
	public AbstractWorkflow getWorkflow() {
		if (workflow == null) {
			workflow = new AbstractWorkflow();
			workflow.setTitle("New Workflow");
			System.out.println("New Workflow generated with id: "
					+ workflow.getUuid());
			// getImplementation runs first, so asking for a workflow also creates an
			// implementation if none exists; the workflow then sits among its aggregated
			// resources, which saveBundle walks.
			getImplementation().getAggregatedResources().add(workflow);
		}
		return workflow;
	}

	/**
	 * Getter for the Workflow Implementation Interface
	 * 
	 * @return
	 */
	public WorkflowImplementation getImplementation() {
		// Created bare, with no workflow or configurations; their own getters link those in when
		// first needed.
		if (implementation == null) {
			implementation = new WorkflowImplementation();
			implementation.setTitle("New Implementation");
			System.out.println("New Implementation generated with id: "
					+ implementation.getUuid());
		}
		return implementation;
	}

	/**
	 * Getter for the Data Configuration Interface
	 * 
	 * @return
	 */
	public Configuration getDataConfiguration() {
		if (dataConfiguration == null) {
			dataConfiguration = new Configuration(
					Configuration.ConfigType.DATA_CONFIGURATION);
			dataConfiguration.setTitle("New Data Configuration");
			System.out.println("New Data Configuration generated with id: "
					+ dataConfiguration.getUuid());
			// Linking into the implementation is what lets saveBundle reach this configuration's
			// files, since it walks only the implementation's aggregated resources.
			getImplementation().getAggregatedResources().add(dataConfiguration);
			System.out
					.println("New Data Configuration added to Workflow Implementation");
		}
		return dataConfiguration;
	}

	/**
	 * Getter for the Environment Configuration Interface
	 * 
	 * @return
	 */
	public Configuration getEnvironmentConfiguration() {
		if (environmentConfiguration == null) {
			environmentConfiguration = new Configuration(
					Configuration.ConfigType.ENVIRONMENT_CONFIGURATION);
			environmentConfiguration.setTitle("New Environment Configuration");
			System.out
					.println("New Environment Configuration generated with id: "
							+ environmentConfiguration.getUuid());
			// Linked in for the same reason as the data configuration, so dependency files reach
			// the zip.
			getImplementation().getAggregatedResources().add(
					environmentConfiguration);
			System.out
					.println("New Environment Configuration added to Workflow Implementation");
		}
		return environmentConfiguration;
	}

	/**
	 * Read the commands using the commandLineParser
	 * 
	 * @param optionValues
	 * @return
	 */
	public boolean readCommands(OptionValues optionValues) {
		// Stays false unless a save or publish succeeds. A write that reports an IO error leaves
		// it false, so the session goes on with its edits.
		boolean saved = false;

		// Options run in this fixed order whatever their order on the line. Exit ends the JVM at
		// once, so a line holding both the exit and save options never saves.
		if (optionValues.hasOption(TELNOVELOptions.EXIT_OPTION.getShortOpt())) {
			System.out.println("Closing TELNOVELDesktop");
			System.exit(0);
		}

		// Help prints the usage and lets the other options on the same line run.
		if (optionValues.hasOption(TELNOVELOptions.HELP_OPTION.getShortOpt())) {
			System.out.println(parser.usage());
		}

		if (optionValues.hasOption(TELNOVELOptions.DOWNLOAD_OPTION.getShortOpt())) {
			List<String> values = optionValues.getOption(
					TELNOVELOptions.DOWNLOAD_OPTION.getShortOpt()).getValues();
			try {
				String fileTitle = "bundle-";
				File file = Locations.getDebugFile(fileTitle, ".zip", true);
				DownloadPathGenerator dpg = new DownloadPathGenerator(this);

				// Up to three values are taken in order as URL, user name and password; any that
				// are left out stay as the DownloadPathGenerator has them.
				if (values.size() > 0 ) dpg.setUrl(values.get(0));
				if (values.size() > 1 ) dpg.setUsername(values.get(1));
				if (values.size() > 2 ) dpg.setPassword(values.get(2));

				URL u = new URL(dpg.buildDownloadURL());
				URLConnection uc = u.openConnection();
				String userPassword = dpg.getUsername() + ":" + dpg.getPassword();
				// HTTP Basic credentials: the Base64 of the bytes of user:password in the
				// platform's default charset.
				String encoding = Base64.encode( userPassword.getBytes() );

				uc.setDoOutput( true );
				uc.setDoInput( true );
				uc.setAllowUserInteraction( false );

				uc.setRequestProperty ("Authorization", "Basic " + encoding);

				// Copies in 16384-byte chunks, and progress sums the bytes actually read, so a
				// 40000-byte bundle takes at least three reads and progress ends at 40000.
				byte[] bytes = new byte[16384];
				int progress = 0;

				// Both streams close before openBundle reads the file, so the whole download is on
				// disk by then.
				try (InputStream in = uc.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					int c;
					while ((c = in.read(bytes)) != -1) {
						out.write(bytes, 0, c);
						progress += c;
					}
				}
				System.out.println("Bundle size "+progress);
				// Replaces the session state as the read option does; a read option on the same
				// line runs later and replaces the implementation again.
				openBundle(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reading runs before the editing options, so ports, language and the rest on the same
		// line apply to the opened bundle.
		if (optionValues.hasOption(TELNOVELOptions.READ_OPTION
				.getShortOpt())) {
			OptionValue openOption = optionValues
					.getOption(TELNOVELOptions.READ_OPTION.getShortOpt());
			System.out.println("Opening Bundle from: "
					+ openOption.getValue());
			try {
				File file = new File(openOption.getValue());
				// A missing path is reported as Failed to open Bundle: File Not Found, and
				// openBundle is not called.
				if (!file.exists()) {
					throw new IOException("File Not Found");
				}
				openBundle(file);
				// If the bundle held no implementation, getImplementation makes an empty one here,
				// and the printed id is that new one's.
				System.out.println("Workflow set to id: "
						+ getImplementation().getUuid());
			} catch (IOException e) {
				System.out.println("Failed to open Bundle: " + e.getMessage());
			}
		}

		if (optionValues
				.hasOption(TELNOVELOptions.WORKFLOW_OPTION
						.getShortOpt())) {
			System.out.println("Creating new Workflow");
			OptionValue workflowOption = optionValues.getOption(TELNOVELOptions.WORKFLOW_OPTION.getShortOpt());
			// Only the implementation's title is set, creating the implementation if needed; no
			// AbstractWorkflow is made, and without a value the title stays as it was.
			String title = workflowOption.getValue();
			if (title != null) {
				getImplementation().setTitle(title);
			}
		}

		if (optionValues.hasOption(TELNOVELOptions.INPUT_OPTION.getShortOpt())) {
			// Every occurrence of the option is handled. Each needs at least a name and a data
			// type, since get(1) is read with no size check; a third value is optional.
			List<OptionValue> inputOptions = optionValues.getAllOptionValues(TELNOVELOptions.INPUT_OPTION.getShortOpt());
			for (OptionValue inputOption: inputOptions){
				List<String> values = inputOption.getValues();
				System.out.println("Creating new Input Port");
				// The first value serves as both the port's id and its title.
				InputPort port = new InputPort(values.get(0));
				port.setTitle(values.get(0));
				port.setDescription("");
				port.setDataType(values.get(1));
				DataUtils.setDataType(port);
				getImplementation().getSignature().addPort(port);
				System.out.println("Added Input Port: " + port.getId());
				if (values.size() > 2 && values.get(2) != null) {
					try {
						ConfigurationResource portRef = new ConfigurationResource(
								port);
						System.out.println("Creating new PortRef");
						// A value starting with file: names a path after those five characters, so
						// file:data/in.csv becomes data/in.csv; its bundle file is prefixed with
						// the data configuration's uuid and a slash.
						if (values.get(2).startsWith("file:")) {
							System.out.println("PortRef has file");
							File file = new File(values.get(2).substring(5));
							BundleFile bf = DataUtils.createBundleFile(file,
									getDataConfiguration().getUuid() + "/");
							portRef.setBundleFile(bf);
							portRef.setRefType(ConfigurationResource.RefTypes.FILE_REF);
							// Adding it to the configuration's bundle files is what lets
							// saveBundle find it and copy it into the zip.
							getDataConfiguration().getBundleFiles().add(
									portRef.getBundleFile());
						} else {
							// Any other value is stored on the ref as a literal string.
							System.out.println("PortRef has string");
							portRef.setValue(values.get(2));
						}
						// The ref is recorded in the data configuration whether it holds a file or
						// a string.
						getDataConfiguration().addResourceRef(portRef);
						System.out.println("Added PortRef for Input Port: "
								+ port.getId());
					} catch (TELNOVELDesktopIOException e) {
						// If the bundle file cannot be made, the error is printed and the ref is
						// skipped, but the port stays in the signature.
						e.printStackTrace();
					}
				}
			}
		}

		// Same steps as input ports, with an OutputPort, and its ref also goes into the data
		// configuration.
		if (optionValues.hasOption(TELNOVELOptions.OUTPUT_OPTION.getShortOpt())) {
			List<OptionValue> outputOptions = optionValues.getAllOptionValues(TELNOVELOptions.OUTPUT_OPTION.getShortOpt());
			for (OptionValue outputOption : outputOptions) {
				List<String> values = outputOption.getValues();
				System.out.println("Creating new Output Port");
				OutputPort port = new OutputPort(values.get(0));
				port.setTitle(values.get(0));
				port.setDescription("");
				port.setDataType(values.get(1));
				DataUtils.setDataType(port);
				getImplementation().getSignature().addPort(port);
				System.out.println("Added Output Port: " + port.getId());
				if (values.size() > 2 && values.get(2) != null) {
					try {
						ConfigurationResource portRef = new ConfigurationResource(
								port);
						System.out.println("Creating new PortRef");
						if (values.get(2).startsWith("file:")) {
							System.out.println("PortRef has file");
							File file = new File(values.get(2).substring(5));
							BundleFile bf = DataUtils.createBundleFile(file,
									getDataConfiguration().getUuid() + "/");
							portRef.setBundleFile(bf);
							portRef.setRefType(ConfigurationResource.RefTypes.FILE_REF);
							getDataConfiguration().getBundleFiles().add(
									portRef.getBundleFile());
						} else {
							System.out.println("PortRef has string");
							portRef.setValue(values.get(2));
						}
						getDataConfiguration().addResourceRef(portRef);
						System.out.println("Added PortRef for Output Port: "
								+ port.getId());
					} catch (TELNOVELDesktopIOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Dependencies follow the port steps, but they join the implementation through
		// addDependency and keep their refs and files in the environment configuration.
		if (optionValues.hasOption(TELNOVELOptions.DEPENDENCY_OPTION.getShortOpt())) {
			List<OptionValue> dependencyOptions = optionValues.getAllOptionValues(TELNOVELOptions.DEPENDENCY_OPTION.getShortOpt());
			for (OptionValue dependencyOption : dependencyOptions) {
				List<String> values = dependencyOption.getValues();
				System.out.println("Creating new Dependency");
				Dependency dependency = new Dependency(values.get(0));
				dependency.setTitle(values.get(0));
				dependency.setDescription("");
				dependency.setDataType(values.get(1));
				DataUtils.setDataType(dependency);
				getImplementation().addDependency(dependency);
				System.out.println("Added Dependency: " + dependency.getId());
				if (values.size() > 2 && values.get(2) != null) {
					try {
						ConfigurationResource dependencyRef = new ConfigurationResource(
								dependency);
						System.out.println("Creating new DependencyRef");
						if (values.get(2).startsWith("file:")) {
							System.out.println("DependencyRef has file");
							File file = new File(values.get(2).substring(5));
							BundleFile bf = DataUtils.createBundleFile(file,
									getEnvironmentConfiguration().getUuid() + "/");
							dependencyRef.setBundleFile(bf);
							dependencyRef.setRefType(ConfigurationResource.RefTypes.FILE_REF);
							getEnvironmentConfiguration().getBundleFiles().add(
									dependencyRef.getBundleFile());
						} else {
							System.out.println("DependencyRef has string");
							dependencyRef.setValue(values.get(2));
						}
						getEnvironmentConfiguration().addResourceRef(dependencyRef);
						System.out.println("Added DependencyRef for Dependency: "
								+ dependency.getId());
					} catch (TELNOVELDesktopIOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (optionValues
				.hasOption(TELNOVELOptions.LANGUAGE_OPTION.getShortOpt())) {
			OptionValue languageOption = optionValues.getOption(TELNOVELOptions.LANGUAGE_OPTION
					.getShortOpt());
			System.out.println("Setting Workflow Language to "
					+ languageOption.getValue());
			boolean found = false;
			for (Language l : concepts.getLanguages()) {
				// Short ids compare ignoring case. The loop doesn't stop at a match, so if several
				// languages match, the last one wins.
				if (l.getShortId().equalsIgnoreCase(languageOption.getValue())) {
					found = true;
					getImplementation().setLanguage(l);
				}
			}
			if (!found) {
				// An unknown name leaves the language unchanged and lists the known short ids in
				// lower case.
				System.out.println("Language " + languageOption.getValue()
						+ " not found! Options are:");
				for (Language l : concepts.getLanguages()) {
					System.out.println("\t- " + l.getShortId().toLowerCase());
				}
			} else {
				System.out.println("Workflow Language set to "
						+ getImplementation().getLanguage().getId());
			}
		}

		if (optionValues
				.hasOption(TELNOVELOptions.ENGINE_OPTION.getShortOpt())) {
			OptionValue engineOption = optionValues.getOption(TELNOVELOptions.ENGINE_OPTION
					.getShortOpt());
			System.out.println("Setting Workflow Engine to "
					+ engineOption.getValue());
			List<String> values = engineOption.getValues();
			// The engine name is required as the first value; the version is optional.
			getImplementation().setEngine(values.get(0));
			System.out.println("Workflow Engine set to "
					+ getImplementation().getEngine());
			if (values.size() > 1 && values.get(1) != null) {
				getImplementation().setEngineVersion(values.get(1));
				System.out.println("Workflow Engine Version set to "
						+ getImplementation().getEngineVersion());
			}
		}

		if (optionValues
				.hasOption(TELNOVELOptions.DEFINITION_OPTION
						.getShortOpt())) {
			OptionValue definitionOption = optionValues.getOption(TELNOVELOptions.DEFINITION_OPTION.getShortOpt());
			List<String> values = definitionOption.getValues();
			System.out.println("Setting Definition File");
			try {
				File file = new File(values.get(0));
				// An empty prefix is used, unlike port and dependency files, and the file goes
				// onto the implementation rather than a configuration.
				BundleFile bf = DataUtils.createBundleFile(file, "");
				bf.setType(BundleFile.FileType.DEFINITION_FILE);
				if (values.size() > 1 && values.get(1) != null) {
					bf.setDescription(values.get(1));
				}
				getImplementation().setDefinition(bf);
				System.out.println("Definition File added");
			} catch (TELNOVELDesktopIOException e) {
				// On failure the previous definition stays in place.
				System.out.println("Definition File creation error: "
						+ e.getMessage());
				e.printStackTrace();
			}
		}

		if (optionValues
				.hasOption(TELNOVELOptions.IMAGE_OPTION.getShortOpt())) {
			OptionValue imageOption = optionValues.getOption(TELNOVELOptions.IMAGE_OPTION
					.getShortOpt());
			List<String> values = imageOption.getValues();
			System.out.println("Setting Image File");
			try {
				File file = new File(values.get(0));
				// Handled like the definition file, with the image file type.
				BundleFile bf = DataUtils.createBundleFile(file, "");
				bf.setType(BundleFile.FileType.IMAGE_FILE);
				if (values.size() > 1 && values.get(1) != null) {
					bf.setDescription(values.get(1));
				}
				getImplementation().setImage(bf);
				System.out.println("Image File added");
			} catch (TELNOVELDesktopIOException e) {
				System.out.println("Image File creation error: "
						+ e.getMessage());
				e.printStackTrace();
			}

		}

		if (optionValues
				.hasOption(TELNOVELOptions.APPLICATION_OPTION
						.getShortOpt())) {
			OptionValue applicationOption = optionValues.getOption(TELNOVELOptions.APPLICATION_OPTION
					.getShortOpt());
			System.out.println("Setting Application to "
					+ applicationOption.getValue());
			boolean found = false;
			// Matched like languages, ignoring case, with the last match winning. Setting the
			// application goes through getWorkflow, which creates a workflow and an implementation
			// if the session has none.
			for (Application a : concepts.getApplications()) {
				if (a.getShortId()
						.equalsIgnoreCase(applicationOption.getValue())) {
					found = true;
					getWorkflow().setApplication(a);
				}
			}
			if (!found) {
				System.out.println("Application "
						+ applicationOption.getValue()
						+ " not found! Creating new Application");
				// Unlike an unknown language, an unknown application is created under the given
				// value and set anyway.
				Application application = new Application(applicationOption
						.getValue());
				getWorkflow().setApplication(application);
			} else {
				System.out.println("Application set to "
						+ getWorkflow().getApplication().getId());
			}
		}

		if (optionValues
				.hasOption(TELNOVELOptions.DOMAIN_OPTION.getShortOpt())) {
			OptionValue domainOption = optionValues.getOption(TELNOVELOptions.DOMAIN_OPTION
					.getShortOpt());
			System.out.println("Setting Domain to " + domainOption.getValue());
			Domain domain = concepts.getDomain().returnDomain(
					domainOption.getValue());

			// A null result leaves the domain unchanged, and no workflow is created.
			if (domain == null) {
				System.out.println("Domain " + domainOption.getValue()
						+ " not found!");
			} else {
				getWorkflow().setDomain(domain);
				System.out.println("Domain set to "
						+ getWorkflow().getDomain().getId());
			}
		}

		if (optionValues
				.hasOption(TELNOVELOptions.SAVE_OPTION.getShortOpt())) {
			OptionValue saveOption = optionValues.getOption(TELNOVELOptions.SAVE_OPTION
					.getShortOpt());
			// Save runs after every editing option, so edits on the same line are included. It
			// checks the field, not getImplementation, so an empty session gets this hint instead
			// of an empty bundle.
			if (implementation == null) {
				System.out
						.println("No Workflow exists, please create a workflow (-w) or read in a bundle (-r).");
			} else {
				System.out.println("Saving Bundle to " + saveOption.getValue());
				try {
					file = new File(saveOption.getValue());
					// An existing file is overwritten, since saveBundle opens it with a new
					// FileOutputStream.
					if (!file.exists()) {
						file.createNewFile();
					}
					saveBundle(file);
					System.out.println("Bundle Saved");
					// readCommands then returns true, so parse sets exit and main's loop ends
					// after this line.
					saved = true;
				} catch (IOException ex) {
					System.out.println("Saving Bundle File error: "
							+ ex.getMessage());
				}
			}
		}

		if (optionValues.hasOption(TELNOVELOptions.PUBLISH_OPTION.getShortOpt())) {
			List<String> values = optionValues.getOption(TELNOVELOptions.PUBLISH_OPTION.getShortOpt()).getValues();
			try {
				String fileTitle = "bundle-";
				// Publish writes to a file from Locations.getDebugFile, not to the save option's
				// file, so a line with both options writes the bundle twice.
				file = Locations.getDebugFile(fileTitle, ".zip", true);
				URL u;
				UploadPathGenerator upg = new UploadPathGenerator(this);

				if (values.size() > 0) upg.setUrl(values.get(0));
				if (values.size() > 1) upg.setUsername(values.get(1));
				if (values.size() > 2) upg.setPassword(values.get(2));
				// The URL is built before the implementation check, so a malformed URL is reported
				// by the outer catch even in an empty session.
				u = new URL(upg.buildUploadURL());

				if (implementation == null) {
					System.out
							.println("No Workflow exists, please create a workflow (-w) or read in a bundle (-r).");
				} else {
					System.out.println("Saving Bundle to temp file...");
					try {
						if (!file.exists()) {
							file.createNewFile();
						}
						saveBundle(file);
						System.out.println("Bundle Saved...");
						// The connection opens only after saveBundle has closed the zip, so the
						// complete bundle is sent.
						URLConnection uc = u.openConnection();
						String userPassword = upg.getUsername() + ":" + upg.getPassword();
						String encoding = Base64.encode(userPassword.getBytes());
						uc.setDoOutput( true );
						uc.setDoInput( true );
						uc.setAllowUserInteraction( false );

						uc.setRequestProperty ("Authorization", "Basic " + encoding);
						// The count is the saved file's length, taken before sending, not a figure
						// confirmed by the server.
						long count = file.length();
						try (DataOutputStream out = new DataOutputStream(uc.getOutputStream());
								FileInputStream in = new FileInputStream(file)) {
							// Both streams close before getInputStream, so the request body is
							// complete before the reply is read.
							in.transferTo(out);
						}
						BufferedReader answer = new BufferedReader(new InputStreamReader(uc.getInputStream()));
						// Only the first line of the server's reply is printed.
						System.out.println("Published " + count + " bytes: " + answer.readLine());
						saved = true;
					} catch (IOException ex) {
						System.out.println("Saving Bundle File error: "
								+ ex.getMessage());
					}
				}
			} catch (IOException ex) {
				// Catches failures in getting the debug file or building the URL.
				System.out.println("Publishig Bundle File error: "
						+ ex.getMessage());
			}
		}

		return saved;
	}

	/**
	 * Final save process
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public File saveBundle(File file) throws IOException {
		// Requires a non-null implementation; both callers in readCommands check this first.
		System.out.println("Creating zip");
		ZipOutputStream zos;
		try {
			// FileOutputStream truncates an existing file, so nothing of the earlier contents
			// survives.
			zos = new ZipOutputStream(new FileOutputStream(file));
		} catch (IOException e) {
			throw new TELNOVELDesktopIOException(e, "Could Not Create ZIP", file.getName());
		}

		/* Set the primary metadata to be the implementation */
		implementation.setPrimary(true);

		// The zip is closed when a write fails too.
		try {
			/* Write the resource map and overall metadata files to the root */
			DataUtils.writeResourceMap(zos, implementation);
			// The resource map and the metadata are written as the first entries, before any
			// bundle file.
			DataUtils.writeMetadata(zos, implementation);

			/* Add the files marked for adding to the bundle */
				for (BundleFile f : implementation.getBundleFiles()) {
					System.out.println("Has BundleFile : " + f.getFilename());
					System.out.println("Adding " + f.getFilename());
					// Entries are named by the bundle files' names as they stand; a repeated name
					// makes putNextEntry throw ZipException, which the catch below handles by
					// closing and rethrowing.
					zos.putNextEntry(new ZipEntry(f.getFilename()));
					f.writeTo(zos);
			}

			for (AggregatedResource child : implementation.getAggregatedResources()) {
				// Null children are skipped.
				if (child != null) {
						for (BundleFile f : child.getBundleFiles()) {
							// Only child files with a machine path are copied; others are left out
							// of the zip.
							if (f.hasMachinePath()) {
								System.out.println("Adding " + f.getFilename());
								zos.putNextEntry(new ZipEntry(f.getFilename()));
								f.writeTo(zos);
						}
					}
				}
			}
		} catch (IOException e) {
			// The stream is closed to release the file, the partial zip stays on disk, and the
			// first error is rethrown.
			zos.close();
			throw e;
		}

		// A failure while closing fails the save, since the zip may lack its central directory.
		try {
			// Flushes the entries written so far before close completes the archive.
			zos.flush();
			zos.close();
		} catch (IOException e) {
			throw new TELNOVELDesktopIOException(e, "Could Not Close ZIP", file.getName());
		}
		return file;
	}

	/**
	 * Final open process
	 * 
	 * @param file
	 * @throws TELNOVELDesktopIOException
	 */
	public void openBundle(File file) throws TELNOVELDesktopIOException {
		// TELNOVELBundle reads the file, and the type of its root resource decides which branch
		// runs.
		TELNOVELBundle bundle = new TELNOVELBundle(file);
		if (bundle.getAggregatedResource() instanceof WorkflowImplementation) {
			implementation = (WorkflowImplementation) bundle
					.getAggregatedResource();
			for (AggregatedResource ar : implementation
					.getAggregatedResources()) {
				// Only the first resource of each kind is taken, and only into a field that is
				// still null. Configurations set up by earlier commands in this session are kept
				// and added to it, while the implementation itself is always replaced.
				if (ar instanceof AbstractWorkflow && workflow == null) {
					workflow = (AbstractWorkflow) ar;
					} else if (ar instanceof Configuration) {
						Configuration config = (Configuration) ar;
						if (dataConfiguration == null && config.getType() == Configuration.ConfigType.DATA_CONFIGURATION) {
							dataConfiguration = config;
						} else if (environmentConfiguration == null && config.getType() == Configuration.ConfigType.ENVIRONMENT_CONFIGURATION) {
							environmentConfiguration = config;
						}
					}
			}
			// Kept configurations join the new implementation, so their values and files are saved.
			for (Configuration kept : new Configuration[] { dataConfiguration, environmentConfiguration }) {
				if (kept != null && !implementation.getAggregatedResources().contains(kept)) {
					implementation.getAggregatedResources().add(kept);
				}
			}
		} else if (bundle.getAggregatedResource() instanceof AbstractWorkflow) {
			// With a workflow root, the workflow is always replaced, but the implementation and
			// the configurations are taken from the bundle only into fields that are still null.
			workflow = (AbstractWorkflow) bundle.getAggregatedResource();
			for (AggregatedResource ar : workflow.getAggregatedResources()) {
				if (ar instanceof WorkflowImplementation
						&& implementation == null) {
					implementation = (WorkflowImplementation) ar;
				} else if (ar instanceof Configuration) {
					Configuration config = (Configuration) ar;
					if (dataConfiguration == null
							&& config.getType() == Configuration.ConfigType.DATA_CONFIGURATION) {
						dataConfiguration = config;
					} else if (environmentConfiguration == null
							&& config.getType() == Configuration.ConfigType.ENVIRONMENT_CONFIGURATION) {
						environmentConfiguration = config;
					}
				}
			}
		}
		// A root of neither type changes nothing; the error shows when no implementation existed
		// before either.
		if (implementation == null) {
			System.out.println("ERROR: no Workflow Implementation found!");
		}
	}

	/**
	 * Standard input alert
	 * 
	 * @param message
	 * @return
	 * @throws IOException
	 */
	public String inputAlert(String message) throws IOException {
		// The prompt has no line break, so the answer follows on the same line; at end of input
		// the result is null.
		System.out.print("TELNOVELDesktop <" + message + ">: ");
		// Returns a single line.
		return input.readLine();
	}

	/**
	 * Main, runs in a loop to read in commands
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		// The parser knows the full TELNOVEL option set. The first parse handles the program
		// arguments, and a successful save there ends the program before any prompt.
		OptionsHandler parser = new OptionsHandler(TELNOVELOptions.TELNOVEL_OPTIONS);

		CommandLine cl = new CommandLine(parser);
		cl.parse(args);

		while (!cl.isExit()) {
			System.out.print("TELNOVELDesktop: ");
			try {
				String line = cl.input.readLine();
				// The end of input ends the session.
				if (line == null) {
					break;
				}
				// Splits on each single space, so -s out.zip gives two tokens, two spaces in a row
				// give an empty token between them, and a quoted value holding a space is still
				// split.
				args = line.split(" ");
			} catch (IOException ioe) {
				System.out.println("IO error reading options");
				cl.setExit(true);
				break;
			}
			// An ArgumentParsingException from a bad line is not caught here, so it leaves main
			// and ends the program.
			cl.parse(args);
		}
		// Reached only after a save, a publish, a read error or the end of input. The exit option leaves earlier,
		// with status 0.
		System.exit(1);
	}

	/**
	 * @return the exit
	 */
	public boolean isExit() {
		return exit;
	}

	/**
	 * @param exit
	 *            the exit to set
	 */
	public void setExit(boolean exit) {
		// Called by parse after each line and by main when reading a line fails.
		this.exit = exit;
	}

}

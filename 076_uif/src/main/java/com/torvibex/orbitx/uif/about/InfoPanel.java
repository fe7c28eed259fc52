/*
 * Builds a panel of application and runtime facts: titled stacks for version and build, the Java
 * runtime, and a hardware bind identifier when the network license type is enabled, all placed at
 * the top. Below them, centered, is either an open-log button or a label saying logging is
 * disabled. The build text comes from getLatestBuildInfo, which scans the loaded module
 * descriptions. When logging is on, the panel registers itself as the button action's listener, so
 * actionPerformed opens the log file.
 */
package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resources.ModuleDescription;
import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.engine.LicenseTypes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * InfoPanel is used as a panel in the about window for different general kind
 * of informations like java version, platform version and maximum memory.
 *
 */
public class InfoPanel extends JPanel implements ToolAction.Listener {
	
	private ToolAction openLogAction;
	
	/**
	 * Constructor.
	 */
	public InfoPanel() {
		// Reads the same system.logall setting, through the same call, as RuntimePropertiesPanel,
		// so both panels agree on whether a log link is offered.
		boolean logAll = Numbers.getBoolean(Settings.get("system.logall"), true);
		JComponent comp;
		if (logAll) {
			// Passing this as the listener routes the button's action to actionPerformed below.
			openLogAction = ToolActionFactory.create("", "uif.about.runtimeproperties.info.openlogfile", "Open Logfile", "", "", this);
			comp = openLogAction.createButton();
		}
		else {
			JLabel logAllHelpLabel = OrbitComponents.createH4Label("<html>Logging is disabled.</html>");
			logAllHelpLabel.setToolTipText("To enable logging set the 'system.logall' property to true in the application config file.");
			logAllHelpLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			comp = logAllHelpLabel;
		}

		JPanel applicationInfoPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
		applicationInfoPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.about.info.application", "Orbit")));
		applicationInfoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.info.orbitversion", "Version") + " : " + Versions.CURRENT_VERSION));
		applicationInfoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.info.orbitdate", "Build Date") + " : " + getLatestBuildInfo()));

		String architecture = System.getProperty("os.arch");
		// Only amd64 is renamed, so the operating system line reads, for example, Linux x64; any
		// other architecture string is shown unchanged.
		if (architecture.equalsIgnoreCase("amd64")) {
			architecture = "x64";
		}
		JPanel runtimeInfoPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
		runtimeInfoPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.about.info.runtime", "Runtime Environment")));
		runtimeInfoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.info.jre", "Java Version") + " : " + System.getProperty("java.version")));

		runtimeInfoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.info.os", "Operating System") + " : " + System.getProperty("os.name") + " " + architecture));
		long maxMemory = Runtime.getRuntime().maxMemory();
		// Runtime.maxMemory returns Long.MAX_VALUE when the JVM has no memory limit, and that case
		// is shown as text instead of a byte count.
		String maxMemoryString = (maxMemory == Long.MAX_VALUE) ? Settings.getLanguage("uif.about.info.xmx.nolimit", "No limit.") : Strings.bytesToString(maxMemory, true);
		runtimeInfoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.info.xmx", "Maximum Memory") + " : " + maxMemoryString));

		JPanel hardwareInfoPanel = null;
		// The hardware stack is built only for the network license type; otherwise it stays null
		// and is skipped when the stacks are assembled.
		if (LicenseTypes.isNetworkTypeEnabled()) {
			hardwareInfoPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
			hardwareInfoPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.about.info.hardware", "Hardware")));
			JTextField bindTextField = OrbitComponents.createTextFieldNotEditable(15);
			// Only the first of the adapter's local bind identifiers is shown, in a non-editable
			// field.
			bindTextField.setText(LicenseTypes.create("networkadapter").getLocalBindIdentifiers()[0]);
			JPanel bindPanel = OrbitComponents.createPanel(new HorizontalLayout());
			bindPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.info.bind", "Bind") + " : "),
					HorizontalLayout.place(0));
			bindPanel.add(bindTextField, HorizontalLayout.place(5));
			hardwareInfoPanel.add(bindPanel);
		}

		JPanel infoPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
		infoPanel.add(applicationInfoPanel, VerticalLayout.place(0, true));
		infoPanel.add(runtimeInfoPanel, VerticalLayout.place(5, true));
		if (hardwareInfoPanel != null) {
			infoPanel.add(hardwareInfoPanel, VerticalLayout.place(5, true));

		}

		// The log button or label goes to the center region, which takes the space left below the
		// information stacks placed at the north.
		JPanel centerPanel = Components.assembleContainer(comp, 0.5f, true, 0.5f, true);

		setLayout(new BorderLayout());
		setOpaque(false);
		add(centerPanel, BorderLayout.CENTER);
		add(infoPanel, BorderLayout.NORTH);
		setBorder(new EmptyBorder(8, 8, 8, 8));
	}

	/**
	 * Returns build and time of the loaded module with the most recent build date.
	 */
	private static String getLatestBuildInfo() {
		// Keeps the module with the latest build date and skips modules that have no date. Because
		// after is strict, a tie keeps the module met first. With modules A and B where B's date
		// is later, B wins.
		ModuleDescription latestBuild = null;
		ModuleDescription buildInfo;
		ModuleDescription[] loadedModules = ResourceManager.getLoadedModules();
		for (int i = 0; i < loadedModules.length; i++) {
			buildInfo = loadedModules[i];
			if (buildInfo.getBuildDate() != null) {
				if (latestBuild == null) {
					latestBuild = buildInfo;
				} else {
					if (buildInfo.getBuildDate().after(latestBuild.getBuildDate())) {
						latestBuild = buildInfo;
					}
				}
			}
		}
		// Reached when no loaded module has a build date, or when no modules are loaded.
		if (latestBuild == null) {
			return "unknown";
		}
		return latestBuild.getBuild() + " - " + latestBuild.getTime();
	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed 200 by 200 preferred size, so the preferred size does not grow with the content.
		return new Dimension(200,200);
	}

	@Override
	public void actionPerformed(ToolAction toolaction) {
		// A null log file name makes the action do nothing.
		String logfileFileName = Start.getLogFileName();
		if (logfileFileName != null) {
			Document.openDocument(logfileFileName);
		}
	}
}

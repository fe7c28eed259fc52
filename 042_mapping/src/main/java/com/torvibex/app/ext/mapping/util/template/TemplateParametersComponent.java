/*
 * Builds a Swing panel of input fields for the project template that an
 * ITemplateParametersListener has chosen. setComponent rebuilds everything: it reads the
 * comma-separated run parameter list from the template's project properties to make one labelled
 * text field per parameter, then scans each image type directory recursively for "%name%"
 * placeholders and adds an ImageTypeTemplateParameter panel for each directory that has any. Every
 * field's document reports edits back to the listener. Callers then read values through
 * getTemplateProperties, the CRS getters and the check methods, and setImageTypeTemplateParameters
 * applies the image type values to a run directory. setComponent must be called again whenever the
 * listener's choice changes.
 */
package com.torvibex.app.ext.mapping.util.template;

import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.publisher.util.TemplateParameters;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Fields for the template parameters of the project template chosen by the listener. The
 * parameters of the run are listed, comma separated, in the "template.parameters" property of the
 * template's project properties (for example "{PARAM_CRS},{PARAM_CAMERA_HEIGHT}"); the parameters
 * of an image type are the "%name%" placeholders written in the files of its directory.
 */
public final class TemplateParametersComponent implements DocumentListener {

	/**
	 * These names are looked up as keys in fields, so they only find a value when the template
	 * lists the parameter written exactly the same way.
	 */
	public static final String PARAM_CRS = TemplateParameters.getTemplateParameterName("CRS");
	public static final String PARAM_CRS2 = TemplateParameters.getTemplateParameterName("CRS2");
	public static final String PARAM_CAMERA_HEIGHT = TemplateParameters.getTemplateParameterName("CAMERA_HEIGHT");
	public static final String PARAM_TIMESTAMP_OFFSET = TemplateParameters.getTemplateParameterName("TIMESTAMP_OFFSET");

	/** Image type parameter: "%name%" */
	private static final Pattern IMAGE_TYPE_PARAMETER = Pattern.compile("%[A-Za-z0-9_]+%");

	private Application application;
	private ITemplateParametersListener listener;
	private String templatesLink;
	private boolean readOnly;

	private JPanel panel;
	private JPanel parametersPanel;
	private JPanel imageTypesPanel;
	/** Run parameter to its field, in template order */
	private LinkedHashMap<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
	/**
	 * Filled by setComponent and used by setImageTypeTemplateParameters; emptied together with
	 * fields by clearComponent.
	 */
	private ArrayList<ImageTypeTemplateParameter> imageTypes = new ArrayList<ImageTypeTemplateParameter>();

	/**
	 * @param application Application (owner of messages).
	 * @param listener Gives the chosen template.
	 * @param templatesLink Address of the page that offers templates, shown as a link.
	 * @param readOnly True to show the parameters without letting them be edited.
	 */
	public TemplateParametersComponent(Application application, ITemplateParametersListener listener, String templatesLink, boolean readOnly) {
		this.application = application;
		this.listener = listener;
		this.templatesLink = templatesLink;
		this.readOnly = readOnly;

		parametersPanel = OrbitComponents.createPanel(new TableLayout(2, 5));
		imageTypesPanel = OrbitComponents.createPanel(new VerticalLayout());
		panel = OrbitComponents.createPanel(new VerticalLayout());
		panel.add(parametersPanel, VerticalLayout.place(0));
		panel.add(imageTypesPanel, VerticalLayout.place(5));
		// The link is only added when an address is given; releasing the mouse on it calls
		// openTemplatesLink.
		if (templatesLink != null && templatesLink.length() > 0) {
			JLabel link = OrbitComponents.createLabel("<html><u>" + Settings.getLanguage("mapping.template.parameters.link", "More templates") + "</u></html>");
			link.setToolTipText(templatesLink);
			link.setCursor(new Cursor(Cursor.HAND_CURSOR));
			link.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					openTemplatesLink();
				}
			});
			panel.add(link, VerticalLayout.place(5));
		}
	}

	public final JPanel getPanel() {
		return panel;
	}

	// Show the templates page in the browser, or its address when there is no browser
	private void openTemplatesLink() {
		try {
			// When browsing is supported the method returns after opening the page. A bad URI or a
			// browse failure is logged and falls through to the dialog below, which shows the
			// address itself.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(templatesLink));
				return;
			}
		} catch (Exception e) {
			Message.printError("TemplateParametersComponent", e, "Error while opening '" + templatesLink + "'");
		}
		MessageDialog.showInfoDialog(application == null ? null : application.getFrame(), templatesLink,
				Settings.getLanguage("mapping.template.parameters.link", "More templates"));
	}

	/**
	 * Show the parameters of the template the listener has chosen (none without a choice).
	 */
	public final void setComponent() {
		// Clearing first keeps repeated calls from stacking fields and panels of an earlier
		// template.
		clearComponent();
		ItemHolder holder = listener.getTemplateHolder();
		if (holder == null) {
			return;
		}
		File templateDirectory = listener.getProjectTemplate(holder.getTitle());
		if (templateDirectory == null) {
			return;
		}
		// Run parameters
		File propertiesFile = listener.getProjectPropertiesFile(templateDirectory);
		// A missing properties file gives no properties and so no run parameter fields, but image
		// type parameters are still searched.
		Properties properties = (propertiesFile != null && propertiesFile.exists()) ? Resources.getProperties(propertiesFile.getPath()) : null;
		String list = (properties == null) ? null : properties.getProperty(MoMaNames.PROJECT_TEMPLATE_PARAMETERS);
		if (list != null) {
			for (String parameter : list.split(",")) {
				parameter = parameter.trim();
				// Entries of two characters or fewer are skipped because getLabel strips the first
				// and last character. Repeated entries keep only their first field, so "{A}, {A}"
				// gives one field in template order.
				if (parameter.length() > 2 && !fields.containsKey(parameter)) {
					JTextField field = OrbitComponents.createTextField(20);
					// The field name holds the parameter, which getTemplateProperties uses as the
					// property key.
					field.setName(parameter);
					field.setEnabled(!readOnly);
					// Registering this component on every field makes each keystroke call
					// changedTemplateParameter on the listener.
					field.getDocument().addDocumentListener(this);
					fields.put(parameter, field);
					parametersPanel.add(OrbitComponents.createLabel(getLabel(parameter) + " : "));
					parametersPanel.add(field);
				}
			}
		}
		// Image type parameters
		ArrayList<File> directories = listener.getImageTypeDirectories(templateDirectory);
		for (File directory : directories) {
			// The TreeSet merges placeholders found in several files of one directory and sorts
			// them by name.
			TreeSet<String> parameters = new TreeSet<String>();
			findImageTypeParameters(directory, parameters);
			// Directories without placeholders get no panel, so setImageTypeTemplateParameters
			// never touches them.
			if (parameters.isEmpty()) {
				continue;
			}
			ImageTypeTemplateParameter imageType = new ImageTypeTemplateParameter(directory.getName(),
					MappingFileUtil.getCameraAttributes(directory), parameters.toArray(new String[0]));
			imageType.enabledComponents(!readOnly);
			imageTypes.add(imageType);
			JPanel imageTypePanel = imageType.getPanel();
			imageTypePanel.setBorder(new EmptyBorder(5, 0, 0, 0));
			imageTypesPanel.add(imageTypePanel, VerticalLayout.place(5));
		}
		refresh();
	}

	// "{PARAM_CAMERA_HEIGHT}" shows as "Camera height"
	private static String getLabel(String parameter) {
		// The name becomes the language key with underscores and the fallback text with spaces;
		// "{PARAM_CRS2}" looks up "mapping.template.parameter.crs2" with "Crs2" as default.
		String name = parameter.substring(1, parameter.length() - 1);
		if (name.startsWith("PARAM_")) {
			name = name.substring("PARAM_".length());
		}
		name = name.replace("_", " ").toLowerCase();
		return Settings.getLanguage("mapping.template.parameter." + name.replace(" ", "_"),
				Character.toUpperCase(name.charAt(0)) + name.substring(1));
	}

	// "%name%" placeholders of the text files below a directory
	private static void findImageTypeParameters(File directory, TreeSet<String> parameters) {
		// listFiles returns null for a file that is not a directory or cannot be read; that
		// directory then adds nothing.
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findImageTypeParameters(file, parameters);
				continue;
			}
			try {
				byte[] bytes = Files.readAllBytes(file.toPath());
				// A file containing any zero byte is treated as binary and not scanned; other
				// files are decoded as UTF-8 in full.
				boolean text = true;
				for (byte b : bytes) {
					if (b == 0) {
						text = false;
						break;
					}
				}
				if (text) {
					Matcher matcher = IMAGE_TYPE_PARAMETER.matcher(new String(bytes, StandardCharsets.UTF_8));
					while (matcher.find()) {
						parameters.add(matcher.group());
					}
				}
			} catch (Exception e) {
				// A read failure is logged and the loop goes on with the remaining files.
				Message.printError("TemplateParametersComponent", e, "Error while reading '" + file.getPath() + "'");
			}
		}
	}

	/**
	 * Remove all parameters.
	 */
	public final void clearComponent() {
		fields.clear();
		imageTypes.clear();
		// Both panels are emptied together with the collections so what is shown always matches
		// the fields that get read.
		parametersPanel.removeAll();
		imageTypesPanel.removeAll();
		refresh();
	}

	/**
	 * Empty the values of the run parameters.
	 */
	public final void clearParametersTab() {
		// The fields stay in place; each setText fires document events, so the listener is
		// notified of the change.
		for (JTextField field : fields.values()) {
			field.setText("");
		}
	}

	private void refresh() {
		panel.revalidate();
		panel.repaint();
	}

	/**
	 * @return The run parameters that have a value, placeholder to value.
	 */
	public final Properties getTemplateProperties() {
		Properties properties = new Properties();
		for (JTextField field : fields.values()) {
			// Blank values are left out, so only parameters that were filled in appear in the
			// result.
			String value = field.getText().trim();
			if (value.length() > 0) {
				properties.setProperty(field.getName(), value);
			}
		}
		return properties;
	}

	/**
	 * Replace the image type parameters in the image type directories of a run.
	 * @param baseDirectory Run directory.
	 */
	public final void setImageTypeTemplateParameters(File baseDirectory) {
		for (ImageTypeTemplateParameter imageType : imageTypes) {
			// Each image type replaces its own placeholders below the run directory, in the order
			// the directories were found.
			imageType.findAndReplace(baseDirectory);
		}
	}

	// Value of a run parameter, null if the template has none
	private String getValue(String parameter) {
		JTextField field = fields.get(parameter);
		// Null means the template has no such parameter, while an empty string means the field was
		// left blank.
		return (field == null) ? null : field.getText().trim();
	}

	public final String getTemplateCRS() {
		return getValue(PARAM_CRS);
	}

	public final String getTemplateCRS2() {
		return getValue(PARAM_CRS2);
	}

	// A parameter the template does not have is fine
	private boolean checkCRS(String parameter) {
		String value = getValue(parameter);
		// A parameter missing from the template passes; otherwise the trimmed text must resolve to
		// a CRS through CRSFactory.getCRS.
		return value == null || CRSFactory.getCRS(value) != null;
	}

	private boolean checkNumber(String parameter) {
		String value = getValue(parameter);
		// Unparsable text falls back to NaN and fails the check; "12.5" passes.
		return value == null || !Double.isNaN(Numbers.getDouble(value, Double.NaN));
	}

	public final boolean checkTemplateParameterCRS() {
		return checkCRS(PARAM_CRS);
	}

	public final boolean checkTemplateParameterCRS2() {
		return checkCRS(PARAM_CRS2);
	}

	public final boolean checkTemplateParameterCameraHeight() {
		return checkNumber(PARAM_CAMERA_HEIGHT);
	}

	public final boolean checkTemplateParameterTimestampOffset() {
		return checkNumber(PARAM_TIMESTAMP_OFFSET);
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		// All three document events forward the same notification, so the listener re-reads the
		// values whatever kind of edit was made.
		listener.changedTemplateParameter();
	}

	@Override
	public final void removeUpdate(DocumentEvent e) {
		listener.changedTemplateParameter();
	}

	@Override
	public final void changedUpdate(DocumentEvent e) {
		listener.changedTemplateParameter();
	}
}

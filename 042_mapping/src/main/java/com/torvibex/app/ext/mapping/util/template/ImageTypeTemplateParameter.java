/*
 * Builds the Swing panel for one image type: a bold, capitalised type label, an optional camera
 * label, and a labelled text field for each template parameter token. Each field stores its raw
 * token as its component name. Later calls read that name as the key: one writes the typed values
 * into a Properties object, and one rewrites the files under the type's own subdirectory of a
 * template directory. checkImageTypeProperties reports whether every field is filled, and
 * enabledComponents locks or unlocks the fields together.
 */
package com.torvibex.app.ext.mapping.util.template;

import com.torvibex.app.ext.mapping.model.CameraAttributes;
import com.torvibex.app.ext.publisher.util.TemplateParameters;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Font;
import java.io.File;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class ImageTypeTemplateParameter
{
	private String imageTypeName;
	private CameraAttributes cameraAttributes;
	private JTextField[] textFields;
	private JPanel panel;
	
	/**
	 * imageTypeName must be non-empty, because its first character is upper-cased. Each parameter
	 * must have at least three characters, because the first and last are stripped and the rest
	 * must still have a first letter.
	 */
	public ImageTypeTemplateParameter(String imageTypeName, CameraAttributes cameraAttributes,
			String[] templateParameters)
	{
		this.imageTypeName = imageTypeName;
		this.cameraAttributes = cameraAttributes;
		
		// Setup image type parameters
		JLabel imageTypeLabel = OrbitComponents.createLabel(
				Character.toUpperCase(imageTypeName.charAt(0)) + imageTypeName.substring(1));
		imageTypeLabel.setFont(imageTypeLabel.getFont().deriveFont(Font.BOLD));
		JLabel cameraLabel = null;
		if (cameraAttributes != null)
			cameraLabel = OrbitComponents.createLabel(cameraAttributes.getCameraLabel());
		JPanel parameters = OrbitComponents.createPanel(new TableLayout(2, 5));
		parameters.setBorder(new EmptyBorder(0, 10, 0, 0));
		// Index i of this array matches index i of templateParameters, and that order sets the row
		// order in the table.
		textFields = new JTextField[templateParameters.length];
		for (int i = 0; i < templateParameters.length; i++)
		{
			String parameter = templateParameters[i];
			// Display parameter name without its enclosing characters and remove _
			String name = parameter.substring(1, parameter.length() - 1);
			name = name.replace("_", " ");
			// Make sure first letter is upper case
			JLabel label = OrbitComponents.createLabel(
					Character.toUpperCase(name.charAt(0)) + name.substring(1) + " : ");
			JTextField field = OrbitComponents.createTextField(20);
			field.setToolTipText(Settings.getLanguage("mapping.textfield.tooltip.template_parameter", "Template parameter") + " : " + parameter);
			// The raw token, enclosing characters included, is kept as the field name.
			// findAndReplace and getImageTypeProperties use it as the key.
			field.setName(parameter);
			parameters.add(label);
			parameters.add(field);
			textFields[i] = field;
		}
		panel = OrbitComponents.createPanel(new VerticalLayout());
		// Image type and camera labels
		panel.add(imageTypeLabel, VerticalLayout.place(0));
		if (cameraLabel != null)
			panel.add(cameraLabel, VerticalLayout.place(2));
		// Template parameter fields
		panel.add(parameters, VerticalLayout.place(5));
	}
	
	public final JPanel getPanel()
	{
		return panel;
	}
	
	public final void enabledComponents(boolean enabled)
	{
		// Only the text fields are switched; the labels keep their state.
		for (int i = 0; i < textFields.length; i++)
		{
			JTextField field = textFields[i];
			field.setEnabled(enabled);
		}
	}
	
	public final void findAndReplace(File imageTypeTemplateDirectory)
	{
		// A missing template root is ignored without any message.
		if (!imageTypeTemplateDirectory.exists())
			return; // do-nothing
		
		File imageTypeDirectory = new File(imageTypeTemplateDirectory, imageTypeName);
		Message.print("ImageTypeTemplateParameter", "Find and replace of directory : " + imageTypeDirectory.getPath());
		
		for (int i = 0; i < textFields.length; i++)
		{
			// Prepare current template parameter
			JTextField field = textFields[i];
			String key = field.getName();
			Message.print("ImageTypeTemplateParameter", "Template parameter : " + key);
			String value = field.getText();
			// A fresh Properties with a single key is built for each field. The directory is
			// therefore processed once per parameter, three passes for three fields. An empty
			// field's text is still passed as the value.
			Properties parameters = new Properties();
			parameters.setProperty(key, value);
			// Process directory with current parameter
			TemplateParameters.processDirectory(imageTypeDirectory, parameters);
		}
	}
	
	/**
	 * Get all image type properties.<br>
	 * Store the properties in the given properties.
	 * <br>
	 * @param properties
	 * 		Properties to store the image type properties.
	 */
	public final void getImageTypeProperties(Properties properties)
	{
		// A null target is ignored. An existing key with the same token is overwritten by the
		// field's current text.
		if (properties == null)
			return; // do-nothing
		for (int i = 0; i < textFields.length; i++)
		{
			JTextField textField = textFields[i];
			properties.setProperty(textField.getName(), textField.getText());
		}
	}
	
	/**
	 * Check if all image type properties are filled in.
	 * <br>
	 * @return
	 * 		<code>True</code> if no error detected or <code>false</code> if error detected.
	 */
	public final boolean checkImageTypeProperties()
	{
		for (int i = 0; i < textFields.length; i++)
		{
			JTextField textField = textFields[i];
			String text = textField.getText();
			// A whitespace-only field counts as empty, and the first empty field ends the check
			// with false. An image type with no parameters passes.
			if (text == null || text.trim().length() == 0)
			{
				return false;
			}
		}

		return true;
	}
}

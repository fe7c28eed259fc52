package com.torvibex.app.ext.mapping.util.template;

import com.torvibex.tool.layout.ItemHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * Supplies the template holder and the template locations to the template editors. It is told when
 * any parameter value changes.
 */
public interface ITemplateParametersListener
{
	/**
	 * Get publication template holder : containing all parameters and
	 * definitions relative to each image type definition.
	 * <br>
	 * @return
	 * 		Template parameters collection.
	 */
	public ItemHolder getTemplateHolder();
	
	/**
	 * Get project template directory matching given project directory.
	 * <br>
	 * @param projectDirectory
	 * 		Project directory (name).
	 * @return
	 * 		Project template directory.
	 */
	public File getProjectTemplate(String projectDirectory);
	
	/**
	 * Get project properties file matching given project template directory.
	 * <br>
	 * @param projectTemplateDirectory
	 * 		Project template directory.
	 * @return
	 * 		Project properties file.
	 */
	public File getProjectPropertiesFile(File projectTemplateDirectory);
	
	/**
	 * Get image type directories matching given project template directory.
	 * <br>
	 * @param projectTemplateDirectory
	 * 		Project template source directory.
	 * @return
	 * 		Image type directories collection.
	 */
	public ArrayList<File> getImageTypeDirectories(File projectTemplateDirectory);
	
	/**
	 * Called when a template parameter has changed.
	 */
	public void changedTemplateParameter();
}

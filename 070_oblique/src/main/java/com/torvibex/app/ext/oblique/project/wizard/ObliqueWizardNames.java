package com.torvibex.app.ext.oblique.project.wizard;

/**
 * This class centralises the names used by the wizards so we can set unique names for everybody and
 * still use these names in all wizards.
 */
public final class ObliqueWizardNames {

	// **********************************************************
	// OBLIQUE PROJECT
	// **********************************************************

	/** Name of the "add-project" wizard */
	public static final String WIZARD_NAME_ADD_PROJECT = "AddProject"; //$NON-NLS-1$
	/** Name of the "close-project" wizard */
	public static final String WIZARD_NAME_CLOSE_PROJECT = "CloseProject"; //$NON-NLS-1$
	/** Name of the "import-project" wizard */
	public static final String WIZARD_NAME_IMPORT_PROJECT = "ImportProject"; //$NON-NLS-1$
	/** Name of the "open-project" wizard */
	public static final String WIZARD_NAME_OPEN_PROJECT = "OpenProject"; //$NON-NLS-1$
	/** Name of the "process-imagery" wizard */
	public static final String WIZARD_NAME_PROCESS_IMAGERY = "ProcessImagery"; //$NON-NLS-1$
	/** Name of the "remove-project" wizard */
	public static final String WIZARD_NAME_REMOVE_PROJECT = "RemoveProject"; //$NON-NLS-1$
	/** Name of the "edit-project" wizard */
	public static final String WIZARD_NAME_EDIT_PROJECT = "EditProject"; //$NON-NLS-1$

}

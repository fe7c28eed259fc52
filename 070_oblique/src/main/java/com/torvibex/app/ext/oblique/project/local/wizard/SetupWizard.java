/*
 * Wizard base of the obliques extension. It adapts this class's Context to the
 * StandardWizard.Context of its superclass, so the extension shows and tracks wizards typed as
 * SetupWizard. Only showWizard and isShowingWizard pass through the adapter;
 * setExtendedWizardWidth is not part of it.
 */
package com.torvibex.app.ext.oblique.project.local.wizard;

import com.torvibex.tool.wizard2.StandardWizard;

import javax.swing.JComponent;

/**
 * A wizard of the obliques extension, shown by its context (the extension).
 */
public class SetupWizard extends StandardWizard {

	/**
	 * Shows the wizards of the obliques extension.
	 */
	public interface Context {
		/**
		 * Show a wizard.
		 * @param setupWizard the wizard
		 * @param componentBelow the component to show, or null to close the wizard
		 */
		public void showWizard(SetupWizard setupWizard, JComponent componentBelow);

		/** @return true if the wizard is being shown */
		public boolean isShowingWizard(SetupWizard setupWizard, JComponent componentBelow);

		/** Ask for a wider wizard panel */
		public void setExtendedWizardWidth(SetupWizard setupWizard, int width);
	}

	/**
	 * @param context the context showing the wizard
	 * @param internalName the name identifying the wizard
	 * @param userName the name shown to the user
	 * @param helpComponent the help shown beside the wizard, or null
	 */
	public SetupWizard(Context context, String internalName, String userName, JComponent helpComponent) {
		super(standardContext(context), internalName, userName, helpComponent);
	}

	// The wizards of this extension are always SetupWizards
	private static StandardWizard.Context standardContext(final Context context) {
		// The casts below hold as long as StandardWizard passes back the wizard this adapter was
		// built for, which is a SetupWizard.
		return new StandardWizard.Context() {
			@Override
			public void showWizard(StandardWizard wizard, JComponent component) {
				context.showWizard((SetupWizard) wizard, component);
			}

			@Override
			public boolean isShowingWizard(StandardWizard wizard, JComponent parent) {
				return context.isShowingWizard((SetupWizard) wizard, parent);
			}
		};
	}
}

/*
 * Builds a wizard panel from an overview component and a navigation component, and lets the
 * navigation component's next, previous, finish and cancel actions fire from the keyboard through
 * a KeyboardManager. Only actions that are non-null and carry a mnemonic are added or removed. The
 * static pair works on any manager and navigation component; the instance methods apply it to the
 * pair captured at construction.
 */
package com.torvibex.orbitx.uif.viewport;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardStyle;
import com.torvibex.tool.wizard2.container.NavigationComponent;
import com.torvibex.tool.wizard2.container.OverviewComponent;

import javax.swing.JComponent;

/**
 * The NavigationKeystrokeWizard is a simple class that is meant to assist in
 * adding the navigation keystroke list to a wizard, in order to provide little
 * guidance to users.
 */
public class NavigationKeystrokeWizard
{
	private JComponent wizardComponent;
        private OverviewComponent overviewComponent;
        private NavigationComponent navigationComponent;
        private KeyboardManager keyboardManager;
	
	/**
	 * The navigationComponent created here is the one whose actions addKeystrokes() registers, so
	 * the keystrokes match the buttons inside wizardComponent.
	 */
	public NavigationKeystrokeWizard(final KeyboardManager keyboardManager, final I_Wizard wizard)
	{
		this.keyboardManager = keyboardManager;
		
		overviewComponent = new OverviewComponent(wizard);
		navigationComponent = new NavigationComponent(wizard);

		wizardComponent = WizardStyle.wizardPanel(wizard, overviewComponent, navigationComponent);
	}
	
	public JComponent getWizardComponent()
	{
		return wizardComponent;
	}
	
        /**
         * Filters out null actions and actions without a mnemonic, so KeyboardManager.add and
         * remove never receive null.
         */
        private static boolean hasMnemonic(final ToolAction toolAction)
	{
		if (toolAction == null)
			return false;
		
		if (toolAction.getMnemonic() == null)
			return false;
		
		return true;
	}
	
	public void addKeystrokes()
	{
		addKeystrokes(keyboardManager, navigationComponent);
	}
	
	public void removeKeystrokes()
	{
		removeKeystrokes(keyboardManager, navigationComponent);
	}
	
	/**
	 * Each action is checked on its own, so a missing one is skipped without affecting the others.
	 * KeyboardManager.add ignores an action it already holds, so calling this twice registers each
	 * action once, at the end of the manager's list.
	 */
	public static void addKeystrokes(final KeyboardManager keyboardManager, final NavigationComponent navigationComponent)
	{
                ToolAction nextButton = navigationComponent.getNextButton();
                if (hasMnemonic(nextButton))
			keyboardManager.add(nextButton);
		
		ToolAction previousButton = navigationComponent.getPreviousButton();
		if (hasMnemonic(previousButton))
			keyboardManager.add(previousButton);
		
		ToolAction finishAction = navigationComponent.getFinishAction();
		if (hasMnemonic(finishAction))
			keyboardManager.add(finishAction);
		
		ToolAction cancelAction = navigationComponent.getCancelAction();
		if (hasMnemonic(cancelAction))
			keyboardManager.add(cancelAction);
	}
	
	/**
	 * Uses the same mnemonic filter as addKeystrokes; removing an action the manager does not hold
	 * leaves its list unchanged.
	 */
	public static void removeKeystrokes(final KeyboardManager keyboardManager, final NavigationComponent navigationComponent)
	{
		ToolAction nextButton = navigationComponent.getNextButton();
		if (hasMnemonic(nextButton))
			keyboardManager.remove(nextButton);
		
		ToolAction previousButton = navigationComponent.getPreviousButton();
		if (hasMnemonic(previousButton))
			keyboardManager.remove(previousButton);
		
		ToolAction finishAction = navigationComponent.getFinishAction();
		if (hasMnemonic(finishAction))
			keyboardManager.remove(finishAction);
		
		ToolAction cancelAction = navigationComponent.getCancelAction();
		if (hasMnemonic(cancelAction))
			keyboardManager.remove(cancelAction);
	}
}

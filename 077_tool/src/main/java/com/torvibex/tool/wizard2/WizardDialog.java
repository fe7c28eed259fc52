package com.torvibex.tool.wizard2;

import com.torvibex.tool.Components;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * A dialog showing a wizard. It hides when the wizard is finished or cancelled; closing the
 * dialog cancels the wizard.
 *
 * @param <T> the type of the wizard
 */
public class WizardDialog<T extends I_Wizard> {

	private T wizard;
	private JDialog dialog;

	public WizardDialog(Frame owner, T wizard) {
		this.wizard = wizard;
		dialog = new JDialog(owner, wizard.getUserName(), false);
		dialog.getContentPane().add(wizard.getComponent(), BorderLayout.CENTER);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				wizard.cancel();
				dialog.setVisible(false);
			}
		});
		wizard.getEventManager().addListener((event, enabled) -> {
			if (event == WizardEventManager.Event.CLOSED) dialog.setVisible(false);
		});
		dialog.pack();
	}

	public T getWizard() {
		return wizard;
	}

	public Window getWindow() {
		return dialog;
	}

	public void show() {
		Components.showWindow(dialog);
	}

	public void hide() {
		dialog.setVisible(false);
	}
}

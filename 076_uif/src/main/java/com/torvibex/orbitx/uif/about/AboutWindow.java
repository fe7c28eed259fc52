package com.torvibex.orbitx.uif.about;

import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * AboutWindow is a {@code ChildWindow} holding the component of an
 * {@code About}, which may be reused elsewhere.
 *
 */
public class AboutWindow {

	private About about;
	private JComponent component;
	private ChildWindow window;

	/**
	 * Constructs an about window.
	 */
	public AboutWindow(Window owner) {
		// The title comes from the language key "about.title", falling back to "About".
		window = new ChildWindow(owner, Settings.getLanguage("about.title", "About"));
		about = new About();
		component = about.getComponent();
		window.getContentPane().setLayout(new BorderLayout());
		// The About component fills the whole content area. Tabs added later through getAbout()
		// appear in this window.
		window.getContentPane().add(component, BorderLayout.CENTER);
	}

	public About getAbout() {
		return about;
	}

	public ChildWindow getWindow() {
		return window;
	}

	/**
	 * Gets the window about panel.
	 * @return The main panel of this window.
	 */
	public JComponent getComponent() {
		return component;
	}
}

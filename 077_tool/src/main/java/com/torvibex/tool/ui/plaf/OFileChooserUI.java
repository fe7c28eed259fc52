package com.torvibex.tool.ui.plaf;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * The UI of file choosers in the TORVIBEX look-and-feel, which names it in its class defaults.
 */
public class OFileChooserUI extends MetalFileChooserUI {

	public OFileChooserUI(JFileChooser chooser) {
		super(chooser);
	}

	/** Look-and-feel entry point */
	public static ComponentUI createUI(JComponent c) {
		return new OFileChooserUI((JFileChooser) c);
	}
}

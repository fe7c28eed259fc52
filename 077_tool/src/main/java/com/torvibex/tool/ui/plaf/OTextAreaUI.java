package com.torvibex.tool.ui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;

/**
 * The UI of text areas in the TORVIBEX look-and-feel, which names it in its class defaults.
 */
public class OTextAreaUI extends BasicTextAreaUI {

	/** Look-and-feel entry point */
	public static ComponentUI createUI(JComponent c) {
		return new OTextAreaUI();
	}
}

package com.torvibex.tool.ui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * The UI of radio buttons in the TORVIBEX look-and-feel, which names it in its class defaults.
 */
public class ORadioButtonUI extends BasicRadioButtonUI {

	/** Look-and-feel entry point */
	public static ComponentUI createUI(JComponent c) {
		return new ORadioButtonUI();
	}
}

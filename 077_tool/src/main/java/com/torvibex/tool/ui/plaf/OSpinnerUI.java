package com.torvibex.tool.ui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

/**
 * The UI of spinners in the TORVIBEX look-and-feel, which names it in its class defaults.
 */
public class OSpinnerUI extends BasicSpinnerUI {

	/** Look-and-feel entry point */
	public static ComponentUI createUI(JComponent c) {
		return new OSpinnerUI();
	}
}

package com.torvibex.tool.ui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * The UI of trees in the TORVIBEX look-and-feel, which names it in its class defaults.
 */
public class OTreeUI extends BasicTreeUI {

	/** Look-and-feel entry point */
	public static ComponentUI createUI(JComponent c) {
		return new OTreeUI();
	}
}

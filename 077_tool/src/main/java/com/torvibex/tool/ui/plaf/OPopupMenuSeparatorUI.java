package com.torvibex.tool.ui.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuSeparatorUI;

/**
 * The UI of popup menu separators in the TORVIBEX look-and-feel, which names it in its class defaults.
 */
public class OPopupMenuSeparatorUI extends BasicPopupMenuSeparatorUI {

	/** Look-and-feel entry point */
	public static ComponentUI createUI(JComponent c) {
		return new OPopupMenuSeparatorUI();
	}
}

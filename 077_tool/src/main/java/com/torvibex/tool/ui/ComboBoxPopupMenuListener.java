/*
 * Waits for a combo box popup to open and then, after Swing has laid the popup out, adjusts it. It
 * can widen the popup's scroll pane to fit the widest item, and it places the popup either above
 * or below the combo box. Both choices are fixed at construction.
 */
package com.torvibex.tool.ui;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Adjusts the popup list of a combo box when it opens: it can be made as wide as its widest item,
 * so long items stay readable in a narrow combo box, and it can open above the combo box.
 */
public class ComboBoxPopupMenuListener implements PopupMenuListener {

	/** Widen the popup to its widest item */
	private boolean popupWider;
	/** Open the popup above the combo box */
	private boolean popupAbove;

	public ComboBoxPopupMenuListener(boolean popupWider, boolean popupAbove) {
		this.popupWider = popupWider;
		this.popupAbove = popupAbove;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		JComboBox<?> combo = (JComboBox<?>) e.getSource();
		// An empty combo box has no list to size.
		if (combo.getItemCount() == 0) return;
		// Under the basic look, the first accessible child of a combo box is its popup; with any
		// other child the popup is left untouched.
		Object child = combo.getAccessibleContext().getAccessibleChild(0);
		// The popup is sized when it is shown, so it is adjusted afterwards
		if (child instanceof BasicComboPopup) SwingUtilities.invokeLater(() -> customize(combo, (BasicComboPopup) child));
	}

	/* Resize and move the shown popup; moving a visible popup lays it out again */
	private void customize(JComboBox<?> combo, BasicComboPopup popup) {
		// The deferred call may run after the combo box was hidden, and getLocationOnScreen
		// requires it to be showing.
		if (!combo.isShowing()) return;
		JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, popup.getList());
		if (popupWider && scroll != null) {
			Dimension size = scroll.getPreferredSize();
			int bar = scroll.getVerticalScrollBar().isVisible() ? scroll.getVerticalScrollBar().getPreferredSize().width : 0;
			// The width only ever grows. Example: a list 180 wide with a visible bar 15 wide gives
			// 200, while a scroll pane already 250 wide keeps 250.
			size.width = Math.max(size.width, popup.getList().getPreferredSize().width + 5 + bar);
			scroll.setPreferredSize(size);
			scroll.setMaximumSize(size);
		}
		Point location = combo.getLocationOnScreen();
		// Above puts the popup's bottom at the combo box's top; below puts its top at the combo
		// box's bottom.
		if (popupAbove) popup.setLocation(location.x, location.y - popup.getPreferredSize().height);
		else popup.setLocation(location.x, location.y + combo.getHeight());
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}

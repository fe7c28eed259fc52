package com.torvibex.orbitx.uif.util.block;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.border.LabelBlock;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * {@code BlockPanel} supports a component that can be shown or hidden
 *
 * 
 */

public class BlockPanel implements MouseListener {

	private JPanel panel;
	private String title;
	private JPanel content;

	private JLabel iconLabel;
	private LabelBlock titleBlock;

	/**
	 * Starts expanded, matching the content being visible when first added.
	 */
	private boolean expanded;

	/**
	 * Instantiate with a collapse feature for a collection of components
	 * 
	 * @param title
	 *            block title
	 * @param content
	 *            contents for the block
	 */
	public BlockPanel(String title, JPanel content) {

		this.title = title;
		this.content = content;

		expanded = true;

		// Build the visual component

		iconLabel = OrbitComponents.createLabel(iconFor(expanded));
		iconLabel.setBorder(new EmptyBorder(2, 0, 0, 0));
		// Clicks on either the icon or the title toggle the block.
		iconLabel.addMouseListener(this);

		titleBlock = new LabelBlock(title);
		titleBlock.addMouseListener(this);

		JPanel barPanel = OrbitComponents.createPanel(new HorizontalLayout());
		barPanel.add(iconLabel, HorizontalLayout.place(0));
		barPanel.add(titleBlock, HorizontalLayout.place(2));

		this.panel = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
		this.panel.add(barPanel, VerticalLayout.place(0, false));
		this.panel.add(content, VerticalLayout.place(3, true));

	}

	private static ImageIcon iconFor(boolean open) {
		if (open) {
			// A new icon is built on every toggle.
			return new ImageIcon(Resources.getImage("content_open.png"));
		} else {
			return new ImageIcon(Resources.getImage("content_close.png"));
		}
	}

	/**
	 * Return the main panel that has the component
	 * 
	 * @return panel for the block
	 */
	public JPanel getPanel() {
		return panel;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only clicks on the icon or the title toggle the block; events from any other source are
		// ignored.
		if (iconLabel == e.getSource() || titleBlock == e.getSource()) {
			if (!expanded) {
				expanded = true;
				iconLabel.setIcon(iconFor(expanded));
				content.setVisible(true);
			} else {
				expanded = false;
				iconLabel.setIcon(iconFor(expanded));
				content.setVisible(false);
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// nothing
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// nothing
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// nothing
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// nothing
	}
}

package com.torvibex.app.gps_photography.photolist;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * Table of equally sized item components in a scroll pane: in vertical scroll mode the items fill
 * rows as wide as the view and the table scrolls down, in horizontal scroll mode they stand in one
 * row that scrolls sideways.
 */
public class ComponentTable {

	public static final int SCROLL_VERTICAL = 0;
	public static final int SCROLL_HORIZONTAL = 1;

	private final int itemWidth;
	private final int itemHeight;
	private int scrollMode = SCROLL_VERTICAL;

	private final ArrayList<JComponent> components = new ArrayList<JComponent>();
	private final ContentPane contentPane = new ContentPane();
	private JScrollPane scrollPane;

	public ComponentTable(int itemWidth, int itemHeight) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.scrollPane = new JScrollPane(this.contentPane);
	}

	/** {@link #SCROLL_VERTICAL} or {@link #SCROLL_HORIZONTAL} */
	public void setScrollMode(int scrollMode) {
		this.scrollMode = scrollMode;
		this.contentPane.revalidate();
	}

	public int size() {
		return this.components.size();
	}

	public JComponent get(int index) {
		return this.components.get(index);
	}

	public void addComponent(JComponent component) {
		this.components.add(component);
		this.contentPane.add(component);
		this.contentPane.revalidate();
		this.contentPane.repaint();
	}

	public void removeComponent(JComponent component) {
		this.components.remove(component);
		this.contentPane.remove(component);
		this.contentPane.revalidate();
		this.contentPane.repaint();
	}

	public void removeAll() {
		this.components.clear();
		this.contentPane.removeAll();
		this.contentPane.revalidate();
		this.contentPane.repaint();
	}

	/** Scroll the component into view (it must have been laid out) */
	public void scrollTo(JComponent component) {
		this.contentPane.scrollRectToVisible(component.getBounds());
	}

	/** The scroll pane holding the table */
	public JComponent getComponent() {
		return this.scrollPane;
	}

	/** The panel holding the item components */
	public JComponent getContentPane() {
		return this.contentPane;
	}

	public int getItemComponentWidth() {
		return this.itemWidth;
	}

	public int getItemComponentHeight() {
		return this.itemHeight;
	}

	/** The content pane is shown in the given scroll pane instead of the table's own */
	public void setUsingExternalScrollpane(JScrollPane pane) {
		this.scrollPane = pane;
		this.contentPane.revalidate();
	}

	/** Number of columns: all items in horizontal mode, else as many as fit the view's width */
	private int getColumnCount() {
		if (this.scrollMode == SCROLL_HORIZONTAL)
			return Math.max(1, this.components.size());
		int width = this.scrollPane.getViewport().getWidth();
		return Math.max(1, width / this.itemWidth);
	}

	/**
	 * Panel laying its items out in the table's grid.
	 */
	private final class ContentPane extends JPanel implements Scrollable, LayoutManager {

		private static final long serialVersionUID = 1L;

		ContentPane() {
			setLayout(this);
		}

		@Override
		public void addLayoutComponent(String name, Component component) {
		}

		@Override
		public void removeLayoutComponent(Component component) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			int columns = getColumnCount();
			int rows = (components.size() + columns - 1) / columns;
			return new Dimension(columns * itemWidth, rows * itemHeight);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(itemWidth, itemHeight);
		}

		@Override
		public void layoutContainer(Container parent) {
			int columns = getColumnCount();
			for (int i = 0; i < components.size(); i++)
				components.get(i).setBounds((i % columns) * itemWidth, (i / columns) * itemHeight, itemWidth, itemHeight);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 16;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return scrollMode == SCROLL_HORIZONTAL ? itemWidth : itemHeight;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return scrollMode == SCROLL_VERTICAL;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return scrollMode == SCROLL_HORIZONTAL;
		}

	}

}

package com.torvibex.orbitx.uif.viewport.widget;

import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Container class managing widgets in the viewport, allows them to be added
 * via constraints and removed.
 */
public class WidgetContainer {
	/**
	 * Gap kept between the widgets and the viewport edges, in Insets order: top, left, bottom,
	 * right.
	 */
	public final static Insets DEFAULT_BORDER = new Insets(5,5,5,5);
	/** Viewport component managed by this container */
	private I_ViewportComponent viewportComponent;
	/** Layout manager for widgets */
	private WidgetLayoutManager layoutManager;
	/** Outer panel, managing both the viewport component, and the widget panel. */
	private JPanel outerPanel;
	/** Currently added widgets. */
	private List<I_ViewportWidget> widgets;
	/** Collection of widget components */
	private JPanel widgetPanel;

	public WidgetContainer(I_ViewportComponent viewportComponent) {
		this(viewportComponent,DEFAULT_BORDER);
	}

	/**
	 * Widgets go in a transparent panel stacked over the viewport component, and both fill the
	 * outer panel.
	 */
	public WidgetContainer(I_ViewportComponent viewportComponent, Insets extraBorder) {
		final WidgetContainer container = this;
		this.viewportComponent = viewportComponent;
		widgets = new ArrayList<I_ViewportWidget>();
		// Only points over a widget count as inside this panel, so clicks on its see-through parts
		// reach the viewport component below.
		widgetPanel = new JPanel() {
			@Override
			public boolean contains(int x, int y) {
				for (I_ViewportWidget widget : container.widgets) {
					Component component = widget.getComponent();
					Point p = new Point(x,y);
					// A widget component may be nested at any depth, so the point goes through
					// screen coordinates into the widget's own frame.
					SwingUtilities.convertPointToScreen(p, container.widgetPanel);
					SwingUtilities.convertPointFromScreen(p, component);
					if (component.contains(p.x,p.y)) {
						return true;
					}
				}
				return false;
			}
		};
		layoutManager = new WidgetLayoutManager();
		layoutManager.setExtraBorder(extraBorder.top, extraBorder.left, extraBorder.bottom, extraBorder.right);
		widgetPanel.setOpaque(false);
		widgetPanel.setLayout(layoutManager);

		outerPanel = OrbitComponents.createPanel();
		outerPanel.setOpaque(false);
		FullSizeLayout fullSizeLayout = new FullSizeLayout();
		outerPanel.setLayout(fullSizeLayout);
		// Added first, the widget panel gets index 0, which Swing paints last, so widgets are
		// drawn over the viewport.
		outerPanel.add(widgetPanel);
		outerPanel.add(viewportComponent.getComponent());
	}

	public JComponent getComponent() {
		return outerPanel;
	}

	/** Advanced method : get (and so hack) the component that handles all widgets. Use with caution ! */
	public JComponent getWidgetComponent() {
		return widgetPanel;
	}

	/** Advanced method : Remove the component that handles all widgets from the outer panel. Use with caution ! */
	public void removeWidgetComponent() {
		outerPanel.remove(widgetPanel);
	}

	/** Advanced method : Re-add the component that handles all widgets to the outer panel. Use with caution ! */
	public void addWidgetComponent() {
		// Re-added at index 0, so the widget panel is again painted over the viewport component.
		outerPanel.add(widgetPanel, 0);
	}

	public I_ViewportComponent getViewportComponent() {
		return viewportComponent;
	}

	public I_Viewport getViewport() {
		return viewportComponent.getViewport();
	}

	/**
	 * Add a widget and attach it to the default anchor point specified by the widget.
	 * @param widget
	 * @see {@link I_ViewportWidget#getDefaultPosition()}
	 */
	public void addWidget(I_ViewportWidget widget) {
		if (widget==null)
			throw new IllegalArgumentException("Widget may not be null.");
		if (widget.getDefaultPosition()==null)
			throw new IllegalArgumentException("Widget position cannot be null.");
		addWidget(widget, widget.getDefaultPosition());
	}

	/**
	 * Indicates whether this container contains the given widget.
	 */
	public boolean containsWidget(I_ViewportWidget widget) {
		return widgets.contains(widget);
	}

	/**
	 * Add a widget and attach it to the given anchor point.
	 * @param widget
	 * @param position
	 * @see {@link WidgetPlacement}
	 */
	public void addWidget(I_ViewportWidget widget, WidgetPlacement position) {
		if (widget==null)
			throw new IllegalArgumentException("Widget may not be null.");
		if (position==null)
			throw new IllegalArgumentException("Widget position cannot be null.");
		// A widget already present is ignored here; the layout manager would otherwise throw on
		// the duplicate component.
		if (widgets.contains(widget))
			return;
		widgets.add(widget);
		widgetPanel.add(widget.getComponent(),position);
		widget.setContainer(this);
		widgetPanel.revalidate();
		widgetPanel.repaint();
	}

	/**
	 * Remove a viewport component from this viewport.
	 * @param widget
	 */
	public void removeWidget(I_ViewportWidget widget) {
		// Unknown widgets, including null, are ignored.
		if (!widgets.contains(widget))
			return;
		widgets.remove(widget);
		widgetPanel.remove(widget.getComponent());
		widgetPanel.revalidate();
		widgetPanel.repaint();
	}

	/**
	 * List all widgets attached to this container.
	 * @return
	 */
	public I_ViewportWidget[] listWidgets() {
		// Returns a copy; changing the array doesn't change the container.
		return widgets.toArray(new I_ViewportWidget[0]);
	}

	/**
	 * Clears the list of widgets.
	 */
	public void removeWidgets() {
		this.widgets = new ArrayList<I_ViewportWidget>();
		// removeAll also drops each component from the layout manager, so its holder list matches
		// the new empty widget list.
		widgetPanel.removeAll();
		widgetPanel.revalidate();
		widgetPanel.repaint();
	}
	
	
	/**
	 * Gives every visible child the whole interior of the parent, so the widget panel and the
	 * viewport component overlap exactly. The sizes it reports don't depend on the children.
	 */
	private class FullSizeLayout implements LayoutManager2 {
		private ArrayList<Holder> holders;
		private WidgetContainer owner;
		
		public FullSizeLayout() {
			this.owner = WidgetContainer.this;
			holders = new ArrayList<Holder>();
		}
		
		private Holder findHolder(Component comp) {
			int n = holders.size();
			for(int i=0;i<n;i++) {
				Holder holder = holders.get(i);
				if (holder.component == comp)
					return holder;
			}
			return null;
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
			// Container.add passes null constraints to a LayoutManager2, so a plain add() lands in
			// the constraint method below, not here.
			throw new RuntimeException("WidgetContainer.FullSizeLayout : Cannot add component using a string constraint '"+name+"'");
		}

		@Override
		public void addLayoutComponent(Component comp, Object constraints) {
			if (comp ==null) {
				Message.printWarning("WidgetContainer.FullSizeLayout","Cannot add null component");
				return;
			}
			Holder holder = findHolder(comp);
			if (holder != null) {
				// A component may have only one holder; adding the same instance twice throws.
				throw new RuntimeException("WidgetContainer.FullSizeLayout : Cannot add the same component twice");
			}
			holders.add(new Holder(comp, null));
		}

		@Override
		public void removeLayoutComponent(Component comp) {
			Holder holder = findHolder(comp);
			if (holder == null) {
				Message.printWarning("WidgetContainer.FullSizeLayout","Removing component that is not in list of components");
				return;
			}
			holders.remove(holder);
		}
		
		// code : 1 = minimum, 0 = preferred, anything else = maximum
		private static Dimension sizeFor(int code) {
			if (code == 1)
				return new Dimension(100,100);
			if (code == 0)
				return new Dimension(400,400);
			return new Dimension(Short.MAX_VALUE,Short.MAX_VALUE);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return sizeFor(1);
		}

		@Override
		public Dimension maximumLayoutSize(Container parent) {
			return sizeFor(2);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return sizeFor(0);
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();

			int offx = insets.left;
			int offy = insets.top;
			// Example: an 800x600 parent with no insets gives every child the bounds
			// (0,0,800,600).
			int width = parent.getWidth() - (insets.left+insets.right);
			int height = parent.getHeight() - (insets.top+insets.bottom);

			int n = holders.size();
			for(int i=0;i<n;i++) {
				Holder holder = holders.get(i);
				Component comp = holder.component;
				// Hidden children keep their last bounds.
				if (!comp.isVisible())
					continue;
				// First set its size to zero, then to the full area
				comp.setBounds(offx,offy,0,0);
				// The size always changes twice, so the child is resized and invalidated on every
				// pass, even when the area is unchanged.
				comp.setBounds(offx,offy,width,height);
			}
		}

		@Override
		public void invalidateLayout(Container target) {
		}

		@Override
		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		@Override
		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		@SuppressWarnings("unused")
		private class Holder {
			private FullSizeLayout layout;
			private Component component;
			private Object constraints;

			public Holder(Component component, Object constraints) {
				this.layout = FullSizeLayout.this;
				this.component = component;
				this.constraints = constraints;
			}
		}
	}
}

/*
 * Provides a tabbed container on top of JPanel: a top bar holds extra components on the left and
 * right and a centred strip of toggle buttons, one per tab, and the area below shows the selected
 * tab's component. Every change to the tab list goes through refreshTabs, which rebuilds the strip
 * and calls evaluateVisibleTabs, and then through ensureSelection. Button clicks and overflow menu
 * picks arrive in actionPerformed and end in updateSelection, which swaps the shown component and
 * notifies change listeners. A tab can be moved into its own JFrame, kept in detachedFrames, and
 * returns when that frame closes or the reattach action fires.
 */
package com.torvibex.tool.ui.component;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.border.BottomGradientBorder;
import com.torvibex.tool.ui.plaf.ORoundButtonUI;
import com.torvibex.tool.ui.plaf.OTabButtonUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Receives ActionEvents from its own tab buttons, overflow button and overflow menu items, and
 * ToolAction callbacks from the detach and reattach actions it creates.
 */
public class OTabPanel extends JPanel implements ToolAction.Listener,
ActionListener {
	private static float defaultCenterWeight = 0.5f;
	private static float defaultSpacing = 0.5f;
	private static int defaultGap = 0;
	protected JPanel topPanel;
	private JPanel tabStrip;
	/**
	 * Shown in the content area in place of a detached tab's component; it holds a notice label
	 * and a button for the reattach action.
	 */
	private JPanel detachedPanel;
	/**
	 * Tab order here is the order of the buttons in the strip and the order of items in the
	 * overflow menu.
	 */
	private List<Tab> tabs;
	private Tab selectedTab;
	private ToolAction detachAction;
	private ToolAction reattachAction;
	private JPanel leftPanel;
	private JPanel centerPanel;
	private JPanel rightPanel;
	private JButton overflowButton;
	private JPopupMenu overflowMenu;
	/**
	 * Set to "tabs" or "pill"; it decides which button UI new tab buttons get and which border the
	 * top bar gets.
	 */
	private String presentationMode = "tabs";
	/**
	 * Frames stay in this map after a reattach disposes them, so detaching the same tab again
	 * reuses its frame.
	 */
	private Map<Tab, JFrame> detachedFrames;
	private List<ChangeListener> changeListeners;
	private boolean smallTabs;
	/**
	 * Guards the one-time creation of overflowButton inside refreshTabs.
	 */
	private boolean overflowCreated;

	/**
	 * Holds one tab: either a label or an icon is set by the insert methods, and the button and
	 * overflow menu item are created lazily and then reused.
	 */
	private class Tab {
		public boolean enabled;
		public String label;
		public ImageIcon icon;
		public String description;
		public String tooltip;
		public JComponent tabComponent;
		public JToggleButton tabButton;
		public JMenuItem tabMenuItem;
		public boolean isDetached;

		private Tab() {
			owner = OTabPanel.this;
			enabled = true;
		}

		private OTabPanel owner;
	}

	/**
	 * Brings a tab back when the user closes its detached frame; the frames use DISPOSE_ON_CLOSE,
	 * so windowClosed fires.
	 */
	private class TabReattachWindowListener extends WindowAdapter {
		private Tab tab;
		private OTabPanel owner;

		public TabReattachWindowListener(Tab tab) {
			super();
			owner = OTabPanel.this;
			this.tab = tab;
		}

		public void windowClosed(WindowEvent event) {
			super.windowClosed(event);
			// When reattachTab itself disposed the frame, isDetached is already false by the time
			// this runs, so the call returns at once.
			owner.reattachTab(tab);
		}
	}

	/**
	 * Null listeners are ignored and the list is created on first use; adding the same listener
	 * twice makes it fire twice.
	 */
	public void addChangeListener(ChangeListener listener) {
		if (listener == null) {
			return;
		} else {
			if (changeListeners == null) {
				changeListeners = new ArrayList<ChangeListener>();
			}

			changeListeners.add(listener);
			return;
		}
	}

	public void removeChangeListener(ChangeListener listener) {
		if (changeListeners == null) {
			return;
		} else {
			changeListeners.remove(listener);
			return;
		}
	}

	public OTabPanel() {
		this(defaultCenterWeight, defaultSpacing, 0);
	}

	public OTabPanel(float centerWeight) {
		this(centerWeight, defaultSpacing, 0);
	}

	/**
	 * Re-runs the overflow calculation whenever the top bar changes size or becomes visible, since
	 * how many tab buttons fit depends on its width.
	 */
	private class ResizeListener implements ComponentListener {
		private OTabPanel owner;

		private ResizeListener() {
			owner = OTabPanel.this;
		}

		public void componentResized(ComponentEvent event) {
			if (event.getSource() == owner.topPanel) {
				owner.evaluateVisibleTabs();
			}
		}

		public void componentMoved(ComponentEvent event) {
		}

		public void componentShown(ComponentEvent event) {
			if (event.getSource() == owner.topPanel) {
				owner.evaluateVisibleTabs();
			}
		}

		public void componentHidden(ComponentEvent event) {
		}
	}

	/**
	 * Applies the 22 pixel height to every existing button; passing false only stores the flag,
	 * because applyTabHeight changes nothing then, so heights already set stay.
	 */
	public void setSmallTabs(boolean smallTabs) {
		this.smallTabs = smallTabs;
		Tab tab;
		// The work is done in the loop's update clause, which runs after each iteration has
		// assigned the next tab.
		for (Iterator<Tab> iterator = tabs.iterator(); iterator.hasNext(); applyTabHeight(tab.tabButton))
			tab = iterator.next();

	}

	/**
	 * Decides which tab buttons fit in the top bar and moves the rest into the overflow menu.
	 * Button widths are the last laid-out widths, so hiding a button does not change what getWidth
	 * returns here.
	 */
	protected void evaluateVisibleTabs() {
		int availableWidth = topPanel.getWidth() - leftPanel.getWidth()
				- rightPanel.getWidth() - overflowButton.getWidth();
		int usedWidth = 0;
		Tab tab;
		for (Iterator<Tab> iterator = tabs.iterator(); iterator.hasNext(); tab.tabButton
				.setVisible(false))
			tab = iterator.next();

		tab = null;
		// usedWidth grows by every tab's width, visible or not, so once one tab fails to fit, no
		// later tab fits. Example: available 210, three 100 pixel tabs, 20 pixel overflow button:
		// tabs one and two fit (100, 200), tab three needs 300 and is hidden, and since 200 + 20 >
		// 210 tab two is hidden too, leaving room for the overflow button.
		for (Iterator<Tab> iterator1 = tabs.iterator(); iterator1.hasNext(); usedWidth += tab.tabButton
				.getWidth()) {
			Tab tab2 = iterator1.next();
			if (usedWidth + tab2.tabButton.getWidth() <= availableWidth) {
				tab2.tabButton.setVisible(true);
			} else {
				tab2.tabButton.setVisible(false);
				if (usedWidth + overflowButton.getWidth() > availableWidth
						&& tab != null) {
					tab.tabButton.setVisible(false);
				}
			}
			tab = tab2;
		}

		boolean previousTabVisible = false;
		// Rebuilds the menu from scratch in tab order, holding only tabs whose buttons are hidden;
		// menu items are created once per tab and reused.
		overflowMenu.removeAll();
		Tab tab1;
		for (Iterator<Tab> iterator2 = tabs.iterator(); iterator2.hasNext();) {
			tab1 = iterator2.next();
			if (tab1.tabButton.isVisible()) {
				previousTabVisible = true;
			} else {
				if (tab1.tabMenuItem == null) {
					tab1.tabMenuItem = OrbitComponents
							.createMenuItem(tab1.label);
					tab1.tabMenuItem.setEnabled(tab1.enabled);
					tab1.tabMenuItem.addActionListener(this);
				}
				overflowMenu.add(tab1.tabMenuItem);
			}
		}

		// The overflow button shows only when the menu has items, and is styled as the last
		// segment joined to the strip when at least one tab button is visible.
		overflowButton.setVisible(overflowMenu.getComponentCount() > 0);
		if (previousTabVisible) {
			overflowButton.putClientProperty("JButton.segmentPosition", "last");
		} else {
			overflowButton.putClientProperty("JButton.segmentPosition", null);
		}
	}

	/**
	 * centerWeight is passed to the column holding the tab strip; any value other than 0.5 adds 5
	 * pixel gaps beside the left and right panels. The overflow button is not created here but on
	 * the first refreshTabs call.
	 */
	public OTabPanel(float centerWeight, float spacing, int gap) {
		tabs = new ArrayList<Tab>();
		detachedFrames = new HashMap<Tab, JFrame>();
		detachAction = ToolActionFactory.create("", "tool.action.detach",
				"Detach Tab", null, this);
		reattachAction = ToolActionFactory.create("",
				"tool.action.reattach", "Re-Attach Tab", null, this);
		// super is used because this class overrides add and setLayout-style routing sends plain
		// add calls into the tab list.
		super.setLayout(new BorderLayout());
		super.setOpaque(false);
		topPanel = OrbitComponents.createPanel(new BorderLayout());
		tabStrip = OrbitComponents.createPanel(new HorizontalLayout(1, spacing));
		overflowMenu = OrbitComponents.createPopupMenu();
		leftPanel = OrbitComponents.createPanel(new HorizontalLayout(gap,
				spacing));
		centerPanel = OrbitComponents.createPanel(new HorizontalLayout(gap,
				spacing));
		rightPanel = OrbitComponents.createPanel(new HorizontalLayout(gap,
				spacing));
		if (centerWeight != 0.5D) {
			leftPanel.setBorder(new EmptyBorder(0, 0, 0, 5));
			rightPanel.setBorder(new EmptyBorder(0, 5, 0, 0));
		}
		topPanel.add(
				Components.assembleColumn(null, 0.0F, true, leftPanel),
				"West");
		topPanel.add(Components.assembleColumn(null, centerWeight, true,
				centerPanel), "Center");
		topPanel.add(
				Components.assembleColumn(null, 1.0F, true, rightPanel),
				"East");
		topPanel.addComponentListener(new ResizeListener());
		centerPanel.add(tabStrip, HorizontalLayout.place(0, true, true));
		JPanel column = OrbitComponents.createPanel(new VerticalLayout(5, 0.5F));
		column.add(OrbitComponents.createLabel(Settings.getLanguage(
				"tool.label.panel.detached", "This Tab is detached")));
		column.add(reattachAction.createButton(true, true, true));
		detachedPanel = OrbitComponents.createPanel(new BorderLayout());
		detachedPanel.add(Components.assembleContainer(column, 0.5F, true,
				0.5F, true), "Center");
		super.add(topPanel, "North");
		// Applies the border for the default mode; the tab button UI for that mode is chosen
		// later, when each button is created.
		setPresentationMode(presentationMode);
	}

	/**
	 * Only the literals "tabs" and "pill", compared with ==, take effect; any other value leaves
	 * mode and border unchanged. Buttons already created keep their old UI.
	 */
	public void setPresentationMode(String mode) {
		if (mode == "tabs") {
			presentationMode = mode;
			topPanel.setBorder(new BottomGradientBorder(5,
					OrbitColor.GRAY_SHADE2, new Color(0, 0, 0, 0)));
		} else if (mode == "pill") {
			presentationMode = mode;
			topPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
		}
	}

	public void addLeft(Component component) {
		leftPanel.add(component);
	}

	public void addRight(Component component) {
		rightPanel.add(component);
	}

	public ToolAction getDetachCurrentTabAction() {
		return detachAction;
	}

	/**
	 * The Container.add overloads are turned into tab inserts, using the component's name as the
	 * label and ignoring layout constraints; a component with a null name makes insertTab throw.
	 */
	public Component add(String label, Component component) {
		return addTab(label, component);
	}

	public Component add(Component component, int index) {
		return insertTab(component.getName(), component, index);
	}

	public void add(Component component, Object obj) {
		addTab(component.getName(), component);
	}

	public void add(Component component, Object obj, int index) {
		insertTab(component.getName(), component, index);
	}

	public Component add(Component component) {
		return addTab(component.getName(), component);
	}

	/**
	 * Only removes the component if it is a tab component; other children of this panel are left
	 * in place.
	 */
	public void remove(Component component) {
		int index = indexOfTab(component);
		if (index != -1) {
			removeTabAt(index);
		}
	}

	public Component addTab(String label, Component tabComponent) {
		insertTab(label, tabComponent, tabs.size());
		return tabComponent;
	}

	public Component addTab(String label, Component tabComponent,
			String description) {
		insertTab(label, tabComponent, tabs.size(), description);
		return tabComponent;
	}

	public Component insertTab(String label, Component tabComponent, int index) {
		insertTab(label, tabComponent, index, null);
		return tabComponent;
	}

	/**
	 * Throws for a null label or component; a component that is not a JComponent fails the cast,
	 * and an index outside 0..size makes the list insert throw. The first tab added becomes
	 * selected through ensureSelection.
	 */
	public Component insertTab(String label, Component tabComponent, int index,
			String description) {
		if (label == null) {
			throw new RuntimeException("A tab needs a non-null label.");
		}
		if (tabComponent == null) {
			throw new RuntimeException(
					"A tab needs a non-null component.");
		} else {
			Tab tab = new Tab();
			tab.label = label;
			tab.tabComponent = (JComponent) tabComponent;
			tab.description = description;
			return addTabAt(tab, index);
		}
	}

	public Component addTab(ImageIcon icon, Component tabComponent,
			String tooltip) {
		insertTab(icon, tabComponent, tabs.size(), null, tooltip);
		return tabComponent;
	}

	public Component insertTab(ImageIcon icon, Component tabComponent,
			int index, String description, String tooltip) {
		if (icon == null) {
			throw new RuntimeException("A tab needs a non-null icon.");
		}
		if (tabComponent == null) {
			throw new RuntimeException(
					"A tab needs a non-null component.");
		} else {
			Tab tab = new Tab();
			tab.icon = icon;
			tab.tabComponent = (JComponent) tabComponent;
			tab.description = description;
			tab.tooltip = tooltip;
			return addTabAt(tab, index);
		}
	}

	public String getTitleAt(int index) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		} else {
			return tabs.get(index).label;
		}
	}

	/**
	 * If the removed tab was selected, ensureSelection clears the shown component and then selects
	 * the first remaining tab, if any.
	 */
	public void removeTabAt(int index) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		} else {
			Tab removedTab = tabs.remove(index);
			JFrame removedFrame = detachedFrames.remove(removedTab);
			if (removedFrame != null) {
				// isDetached is cleared before dispose so that the frame's windowClosed callback
				// finds the tab already attached and does nothing.
				removedTab.isDetached = false;
				removedFrame.dispose();
			}
			refreshTabs();
			ensureSelection();
			return;
		}
	}

	/**
	 * Overrides Container.removeAll to clear tabs only; the top bar stays. It returns without
	 * action while tabs is still null.
	 */
	public void removeAll() {
		if (tabs == null) {
			return;
		} else {
			tabs.clear();
			for (Map.Entry<Tab, JFrame> entry : detachedFrames.entrySet()) {
				entry.getKey().isDetached = false;
				entry.getValue().dispose();
			}
			detachedFrames.clear();
			// Runs while selectedTab is still set, so its component is taken out before the
			// selection is cleared.
			removeShownComponent();
			refreshTabs();
			ensureSelection();
			return;
		}
	}

	private Component addTabAt(Tab tab, int index) {
		tabs.add(index, tab);
		refreshTabs();
		ensureSelection();
		return tab.tabComponent;
	}

	public int getTabCount() {
		if (tabs == null) {
			return 0;
		} else {
			return tabs.size();
		}
	}

	/**
	 * Uses == first so a null label matches, which makes indexOfTab(null) return the first icon
	 * tab, since those have no label.
	 */
	public int indexOfTab(String tabLabel) {
		for (int n = 0; n < tabs.size(); n++) {
			Tab tab = tabs.get(n);
			if (tab.label == tabLabel
					|| (tab.label != null && tab.label.equals(tabLabel))) {
				return n;
			}
		}

		return -1;
	}

	public int indexOfTab(Component tabComponent) {
		for (int n = 0; n < tabs.size(); n++) {
			Tab tab = tabs.get(n);
			if (tab.tabComponent == tabComponent) {
				return n;
			}
		}

		return -1;
	}

	/**
	 * Returns -1 when no tab is selected.
	 */
	public int getSelectedIndex() {
		return tabs.indexOf(selectedTab);
	}

	public void setSelectedIndex(int index) {
		if (index < 0) {
			throw new RuntimeException(index + "<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException(index + ">"
					+ (tabs.size() - 1));
		} else {
			selectTab(tabs.get(index));
			return;
		}
	}

	public JComponent getSelectedComponent() {
		if (selectedTab == null) {
			return null;
		} else {
			return selectedTab.tabComponent;
		}
	}

	/**
	 * A component that is not a tab gives index -1, so setSelectedIndex throws with "-1<0".
	 */
	public void setSelectedComponent(JComponent tabComponent) {
		setSelectedIndex(indexOfTab(tabComponent));
	}

	public String getTabLabel(int index) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		} else {
			return tabs.get(index).label;
		}
	}

	public String getTabDescription(int index) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		} else {
			return tabs.get(index).description;
		}
	}

	public JComponent getTabComponent(int index) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		} else {
			return tabs.get(index).tabComponent;
		}
	}

	/**
	 * When the tab is selected, the old component is taken out first and a forced updateSelection
	 * adds the new one; unselected tabs just store it for later.
	 */
	public void setTabComponent(int index, JComponent tabComponent) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		}
		if (tabs.indexOf(selectedTab) == index) {
			super.remove(selectedTab.tabComponent);
		}
		tabs.get(index).tabComponent = tabComponent;
		if (tabs.indexOf(selectedTab) == index) {
			updateSelection(selectedTab, true);
		}
	}

	public boolean isTabDetached(int index) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		} else {
			return tabs.get(index).isDetached;
		}
	}

	public void setTabDetached(int index, boolean detached) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		}
		if (detached) {
			detachTab(tabs.get(index));
		} else {
			reattachTab(tabs.get(index));
		}
	}

	public void setEnabledAt(int index, boolean enabled) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		}
		tabs.get(index).enabled = enabled;
		if (tabs.get(index).tabButton != null) {
			tabs.get(index).tabButton.setEnabled(enabled);
		}
		if (tabs.get(index).tabMenuItem != null) {
			tabs.get(index).tabMenuItem.setEnabled(enabled);
		}
	}

	public boolean isEnabledAt(int index) {
		if (index < 0) {
			throw new RuntimeException("index<0");
		}
		if (index > tabs.size() - 1) {
			throw new RuntimeException("index>" + (tabs.size() - 1));
		} else {
			return tabs.get(index).enabled;
		}
	}

	private JToggleButton createTabButton(String label, ImageIcon icon,
			boolean enabled, String tooltip) {
		JToggleButton button = OrbitComponents.createToggleButton(
				OrbitComponents.ButtonStyle.Round, icon, label);
		// Compared with == against the literals, so the mode value chooses the UI only if it is
		// one of those constants.
		if (presentationMode == "tabs") {
			button.setUI(new OTabButtonUI());
		} else if (presentationMode == "pill") {
			button.setUI(new ORoundButtonUI());
		}
		button.addActionListener(this);
		button.setEnabled(enabled);
		if (tooltip != null) {
			button.setToolTipText(tooltip);
		}
		applyTabHeight(button);
		return button;
	}

	/**
	 * label and enabled are not used; the button is always enabled and gets the same UI rule as
	 * tab buttons.
	 */
	private JButton createOverflowButton(String label, ImageIcon icon,
			boolean enabled) {
		JButton button;
		if (icon == null) {
			button = OrbitComponents.createButton(
					OrbitComponents.ButtonStyle.Round, null, null);
		} else {
			button = OrbitComponents.createButton(
					OrbitComponents.ButtonStyle.Round, icon, null);
		}
		if (presentationMode == "tabs") {
			button.setUI(new OTabButtonUI());
		} else if (presentationMode == "pill") {
			button.setUI(new ORoundButtonUI());
		}
		button.addActionListener(this);
		button.setEnabled(true);
		applyTabHeight(button);
		return button;
	}

	private void applyTabHeight(JComponent component) {
		if (smallTabs) {
			Components.setPreferredHeight(component, 22);
		}
	}

	/**
	 * Called after every list change: clears the display if the selected tab is no longer in the
	 * list, then selects the first tab if nothing is selected.
	 */
	private void ensureSelection() {
		if (selectedTab != null && tabs.indexOf(selectedTab) == -1) {
			removeShownComponent();
		}
		if (selectedTab == null && tabs.size() > 0) {
			updateSelection(tabs.get(0), false);
		}
	}

	/**
	 * Clearing selectedTab here also disables the detach action, since there is nothing to detach.
	 */
	private void removeShownComponent() {
		if (selectedTab != null) {
			super.remove(selectedTab.tabComponent);
		}
		if (detachedPanel.getParent() == this) {
			super.remove(detachedPanel);
		}
		selectedTab = null;
		detachAction.setEnabled(false);
		super.revalidate();
		super.repaint();
	}

	private void selectTab(Tab tab) {
		updateSelection(tab, false);
	}

	/**
	 * force re-runs the swap even when tab is already selected, which detach, reattach and
	 * setTabComponent need to change what the content area shows.
	 */
	private void updateSelection(Tab tab, boolean force) {
		if (tab == null) {
			return;
		}
		if (!force && tab == selectedTab) {
			// Clicking a toggle button that is already selected unselects it, so this puts it back
			// without reloading the content.
			selectedTab.tabButton.setSelected(true);
		} else {
			boolean selectionChanged = selectedTab != tab;
			for (Iterator iterator = tabs.iterator(); iterator.hasNext(); ((Tab) iterator.next()).tabButton
					.setSelected(false))
				;
			if (selectedTab != null) {
				super.remove(selectedTab.tabComponent);
				if (detachedPanel.getParent() == this) {
					super.remove(detachedPanel);
				}
			}
			selectedTab = tab;
			if (selectedTab != null) {
				selectedTab.tabButton.setSelected(true);
				// A detached tab's component lives in its frame, so the notice panel is shown here
				// instead.
				if (selectedTab.isDetached
						|| selectedTab.tabComponent == null) {
					super.add(detachedPanel, "Center");
				} else if (!super.isAncestorOf(selectedTab.tabComponent)) {
					super.add(selectedTab.tabComponent, "Center");
				}
			}
			detachAction.setEnabled(selectedTab != null
					&& !selectedTab.isDetached);
			if (super.getParent() != null) {
				super.getParent().revalidate();
				super.getParent().repaint();
			}
			super.revalidate();
			super.repaint();
			// Listeners fire only when a different tab became selected, not on a forced refresh of
			// the same tab.
			if (selectionChanged && changeListeners != null) {
				for (Iterator iterator1 = changeListeners.iterator(); iterator1
						.hasNext();) {
					ChangeListener listener = (ChangeListener) iterator1.next();
					listener.stateChanged(new ChangeEvent(this));
				}

			}
		}
		// Selecting a detached tab raises its frame.
		if (selectedTab.isDetached && detachedFrames.containsKey(selectedTab)) {
			JFrame tabFrame = detachedFrames.get(selectedTab);
			if (tabFrame != null) {
				tabFrame.toFront();
			}
		}
	}

	/**
	 * Rebuilds the strip from the tab list: buttons are created once per tab, and segment
	 * positions follow order, e.g. with three tabs they get first, middle, last, while a single
	 * tab gets none.
	 */
	private void refreshTabs() {
		if (!overflowCreated) {
			overflowButton = createOverflowButton(null, Resources
					.getImageIcon("arrow_down_small_shadow.png"), true);
			overflowButton.putClientProperty("JButton.segmentPosition", "last");
			overflowButton.setMargin(new Insets(0, 0, 0, 0));
			overflowButton.addActionListener(this);
			centerPanel
					.add(overflowButton, HorizontalLayout.place(0));
			overflowCreated = true;
		}
		tabStrip.removeAll();
		for (int n = 0; n < tabs.size(); n++) {
			Tab tab = tabs.get(n);
			if (tab.tabButton == null) {
				tab.tabButton = createTabButton(tab.label, tab.icon,
						tab.enabled, tab.tooltip);
			}
			if (tabs.size() > 1) {
				if (n == 0) {
					tab.tabButton.putClientProperty("JButton.segmentPosition",
							"first");
				} else if (n < tabs.size() - 1) {
					tab.tabButton.putClientProperty("JButton.segmentPosition",
							"middle");
				} else if (n == tabs.size() - 1) {
					tab.tabButton.putClientProperty("JButton.segmentPosition",
							"last");
				}
			} else {
				tab.tabButton.putClientProperty("JButton.segmentPosition", null);
			}
			tabStrip.add(tab.tabButton);
		}

		// Layout has to run before evaluateVisibleTabs so button widths are current.
		super.validate();
		super.repaint();
		evaluateVisibleTabs();
	}

	/**
	 * A source that matches no tab's button or menu item leaves clickedTab null, and
	 * updateSelection ignores null.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == overflowButton) {
			overflowMenu.show(overflowButton, 0, overflowButton.getHeight());
		} else if (ev.getSource() instanceof JToggleButton) {
			Tab clickedTab = null;
			for (Iterator iterator = tabs.iterator(); iterator.hasNext();) {
				Tab tab = (Tab) iterator.next();
				if (ev.getSource() == tab.tabButton) {
					clickedTab = tab;
				}
			}

			updateSelection(clickedTab, false);
		} else if (ev.getSource() instanceof JMenuItem) {
			Tab clickedTab = null;
			for (Iterator iterator1 = tabs.iterator(); iterator1.hasNext();) {
				Tab tab = (Tab) iterator1.next();
				if (ev.getSource() == tab.tabMenuItem) {
					clickedTab = tab;
				}
			}

			updateSelection(clickedTab, false);
		}
	}

	public void detachCurrentTab() {
		detachTab(selectedTab);
	}

	public void reattachCurrentTab() {
		reattachTab(selectedTab);
	}

	/**
	 * Location and size are read before updateSelection takes the component out of this panel,
	 * after which it is no longer showing. The new frame is 50 pixels wider and taller than the
	 * component was.
	 */
	private void detachTab(Tab tab) {
		if (tab == null) {
			return;
		}
		if (tab.isDetached) {
			return;
		}
		Point location = tab.tabComponent.isShowing() ? tab.tabComponent
				.getLocationOnScreen() : null;
		int width = tab.tabComponent.getWidth();
		int height = tab.tabComponent.getHeight();
		tab.isDetached = true;
		updateSelection(tab, true);
		JFrame tabFrame = detachedFrames.get(tab);
		if (tabFrame == null) {
			tabFrame = OrbitComponents.createFrame(tab.label);
			tabFrame.setIconImage(MessageDialog.getDefaultFrameIcon());
			tabFrame.getContentPane().setLayout(new BorderLayout());
			tabFrame.getContentPane().add(tab.tabComponent, "Center");
			if (location != null) {
				tabFrame.setLocation(location);
			}
			tabFrame.setSize(width + 50, height + 50);
			Components.centerOn(MessageDialog.getDefaultFrame(), tabFrame);
			tabFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			tabFrame.addWindowListener(new TabReattachWindowListener(tab));
		} else if (tabFrame.getContentPane().getComponentZOrder(tab.tabComponent) < 0) {
			tabFrame.getContentPane().add(tab.tabComponent, "Center");
		}
		tabFrame.setVisible(true);
		detachedFrames.put(tab, tabFrame);
	}

	/**
	 * Disposes the tab's frame, then a forced updateSelection makes this tab selected and puts its
	 * component back in the content area.
	 */
	protected void reattachTab(Tab tab) {
		if (tab == null) {
			return;
		}
		if (!tab.isDetached) {
			return;
		}
		if (detachedFrames.containsKey(tab)) {
			JFrame frame = detachedFrames.get(tab);
			frame.setVisible(false);
			frame.dispose();
		}
		tab.isDetached = false;
		updateSelection(tab, true);
	}

	/**
	 * Dispatches the two actions created in the constructor; both work on the selected tab.
	 */
	public void actionPerformed(ToolAction action) {
		if (action == detachAction) {
			detachCurrentTab();
		} else if (action == reattachAction) {
			reattachCurrentTab();
		}
	}

}

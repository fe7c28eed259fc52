/*
 * Bundles a command with its label, icon and tool tip into a Swing action that fans out to several
 * listener kinds, and builds the buttons and menu items that fire it. configure wires every
 * created component: it gets the action as its ActionListener, plus a property-change listener
 * that mirrors later setLabel, setIcon and setEnabled calls. When a component fires,
 * actionPerformed wraps the event's modifiers in a synthetic MouseEvent. perform then calls plain
 * listeners first and mouse listeners after them, logging any RuntimeException. doAction2 lets
 * ConsumerListeners decide whether a keystroke was consumed, and accepts compares a KeyStroke with
 * the stored mnemonic text.
 */
package com.torvibex.tool.action;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * A Swing action with a command, a label, a tool tip, an icon and an optional keystroke (the
 * mnemonic, in KeyStroke text form such as "ctrl Z"). It creates the buttons and menu items that
 * trigger it; the withText, withIcon and withToolTip flags choose what they show. The components
 * follow the enabled state, label and icon of the action.
 */
public final class ToolAction extends AbstractAction {

	/* Listener called when the action is performed. */
	public interface Listener {
		void actionPerformed(ToolAction action);
	}

	/* Listener that tells whether it consumed the action (for keystrokes). */
	public interface ConsumerListener extends Listener {
		/**
		 * Consulted only by doAction2; doAction and component clicks call the inherited
		 * actionPerformed instead.
		 */
		boolean actionPerformed2(ToolAction action);
	}

	/* Listener that also receives the mouse event (with the modifier keys) that triggered the action. */
	public interface MouseActionListener {
		/**
		 * The event is null when the action is run through doAction or doAction2.
		 */
		void mouseActionPerformed(ToolAction action, MouseEvent event);
	}

	/**
	 * Also set as the action command of every created component.
	 */
	private final String command;
	/**
	 * Label and icon can change; their setters fire NAME and SMALL_ICON changes that update
	 * components built with text or icon.
	 */
	private String label;
	private final String toolTip;
	private Icon icon;
	/**
	 * Kept as text and parsed by KeyStroke.getKeyStroke on every accepts call.
	 */
	private final String mnemonic;
	/**
	 * Listeners are called in insertion order; the add methods reject null and duplicates.
	 */
	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	private final ArrayList<MouseActionListener> mouseListeners = new ArrayList<MouseActionListener>();

	/* An action without label that calls the listener. */
	public ToolAction(Listener listener) {
		this("", null, null, null, null, listener);
	}

	/**
	 * Package-private. A null listener is allowed and is simply not registered.
	 */
	ToolAction(String command, String label, String toolTip, Icon icon, String mnemonic, Listener listener) {
		this.command = command;
		this.label = label;
		this.toolTip = toolTip;
		this.icon = icon;
		this.mnemonic = mnemonic;
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/* See ToolActionFactory.create. */
	public static ToolAction create(String command, String key, Listener listener) {
		return ToolActionFactory.create(command, key, listener);
	}

	/* See ToolActionFactory.create. */
	public static ToolAction create(String command, String key, String label, String toolTip, Listener listener) {
		return ToolActionFactory.create(command, key, label, toolTip, listener);
	}

	/* Load an icon resource. */
	public static Icon loadIcon(String name) {
		return ToolActionFactory.loadIcon(name);
	}

	public String getCommand() {
		return command;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		String old = this.label;
		this.label = label;
		// The label field is separate from the AbstractAction NAME value; this event only makes
		// configured components reread label.
		firePropertyChange(NAME, old, label);
	}

	public String getToolTip() {
		return toolTip;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		Icon old = this.icon;
		this.icon = icon;
		firePropertyChange(SMALL_ICON, old, icon);
	}

	/* The keystroke text of the action, or null. */
	public String getMnemonic() {
		return mnemonic;
	}

	/* True if the keystroke is the keystroke of the action. */
	public boolean accepts(KeyStroke keyStroke) {
		// Text that KeyStroke.getKeyStroke cannot parse gives null, which no keystroke equals, so
		// such an action accepts nothing.
		return mnemonic != null && keyStroke != null && keyStroke.equals(KeyStroke.getKeyStroke(mnemonic));
	}

	public void addListener(Listener listener) {
		// contains uses equals, so a listener equal to one already registered is ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addMouseActionListener(MouseActionListener listener) {
		if (listener != null && !mouseListeners.contains(listener)) {
			mouseListeners.add(listener);
		}
	}

	/* Called by the components of the action. */
	@Override
	public void actionPerformed(ActionEvent event) {
		MouseEvent mouseEvent = null;
		// The click is recast as a one-click MOUSE_CLICKED event at 0,0 that carries the modifier
		// keys; a non-component source leaves the event null.
		if (event != null && event.getSource() instanceof Component) {
			mouseEvent = new MouseEvent((Component)event.getSource(), MouseEvent.MOUSE_CLICKED,
				event.getWhen(), event.getModifiers(), 0, 0, 1, false);
		}
		perform(mouseEvent, false);
	}

	/* Perform the action. */
	public void doAction() {
		perform(null, false);
	}

	/* Perform the action; returns true if a listener consumed it. */
	public boolean doAction2() {
		return perform(null, true);
	}

	private boolean perform(MouseEvent mouseEvent, boolean consume) {
		boolean consumed = false;
		try {
			// Iterating over a snapshot lets a listener add listeners during the call without a
			// ConcurrentModificationException; new ones run on the next call.
			for (Listener listener : listeners.toArray(new Listener[0])) {
				// With consume set, ConsumerListener results are ORed, and every other listener
				// counts as consuming. For example, two consumers returning false give false, and
				// adding one plain listener gives true.
				if (consume && listener instanceof ConsumerListener) {
					consumed |= ((ConsumerListener)listener).actionPerformed2(this);
				}
				else {
					listener.actionPerformed(this);
					consumed = true;
				}
			}
			// Mouse listeners run after all plain listeners and always count as consuming.
			for (MouseActionListener listener : mouseListeners.toArray(new MouseActionListener[0])) {
				listener.mouseActionPerformed(this, mouseEvent);
				consumed = true;
			}
		}
		catch (RuntimeException e) {
			// A RuntimeException skips the remaining listeners; consumed keeps whatever was set
			// before it.
			Message.printError("ToolAction", e, "Error while performing action '" + command + "' (" + label + ")");
		}
		return consumed;
	}

	/* Set up a component of the action and keep it in step with the action. */
	private <T extends AbstractButton> T configure(final T button, final boolean withText,
		final boolean withIcon, final boolean withToolTip) {
		// A null text or icon hides that part; the listener below applies the same flags to later
		// changes.
		button.setText(withText ? label : null);
		button.setIcon(withIcon ? icon : null);
		button.setToolTipText(withToolTip ? toolTip : null);
		button.setActionCommand(command);
		button.setEnabled(isEnabled());
		button.addActionListener(this);
		// The listener is registered on the action and holds the button, so every configured
		// button stays referenced by the action. The tool tip is not tracked because it is final.
		addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) {
				button.setEnabled(isEnabled());
			}
			else if (NAME.equals(e.getPropertyName()) && withText) {
				button.setText(label);
			}
			else if (SMALL_ICON.equals(e.getPropertyName()) && withIcon) {
				button.setIcon(icon);
			}
		});
		return button;
	}

	public JButton createButton() {
		return createButton(true, true, true);
	}

	public JButton createButton(boolean withText, boolean withIcon, boolean withToolTip) {
		return configure(new JButton(), withText, withIcon, withToolTip);
	}

	/* A button in one of the styles of OrbitComponents. */
	public JButton createButton(OrbitComponents.ButtonStyle style, boolean withText, boolean withIcon, boolean withToolTip) {
		// The styled button is created empty and then filled in by configure like any other.
		return configure(OrbitComponents.createButton(style, (Icon)null, (String)null), withText, withIcon, withToolTip);
	}

	public JToggleButton createToggleButton(boolean selected) {
		return createToggleButton(selected, true, true, true);
	}

	public JToggleButton createToggleButton(boolean selected, boolean withText, boolean withIcon, boolean withToolTip) {
		return createToggleButton(selected, null, withText, withIcon, withToolTip);
	}

	public JToggleButton createToggleButton(boolean selected, ButtonGroup group, boolean withText,
		boolean withIcon, boolean withToolTip) {
		JToggleButton button = configure(new JToggleButton(), withText, withIcon, withToolTip);
		return select(button, selected, group);
	}

	/* A toggle button in one of the styles of OrbitComponents. */
	public JToggleButton createToggleButton(OrbitComponents.ButtonStyle style, boolean selected, boolean withText,
		boolean withIcon, boolean withToolTip) {
		JToggleButton button = configure(OrbitComponents.createToggleButton(style, (Icon)null, (String)null), withText, withIcon, withToolTip);
		return select(button, selected, null);
	}

	public JRadioButton createRadioButton(boolean selected) {
		// By default, text and tool tip without the icon; an icon on a radio button or check box
		// is drawn in place of its indicator.
		return createRadioButton(selected, null, true, false, true);
	}

	public JRadioButton createRadioButton(boolean selected, ButtonGroup group) {
		return createRadioButton(selected, group, true, false, true);
	}

	public JRadioButton createRadioButton(boolean selected, boolean withText, boolean withIcon, boolean withToolTip) {
		return createRadioButton(selected, null, withText, withIcon, withToolTip);
	}

	public JRadioButton createRadioButton(boolean selected, ButtonGroup group, boolean withText,
		boolean withIcon, boolean withToolTip) {
		JRadioButton button = configure(new JRadioButton(), withText, withIcon, withToolTip);
		return select(button, selected, group);
	}

	public JCheckBox createCheckBox(boolean selected) {
		return createCheckBox(selected, true, false, true);
	}

	public JCheckBox createCheckBox(boolean selected, boolean withText, boolean withIcon, boolean withToolTip) {
		return select(configure(new JCheckBox(), withText, withIcon, withToolTip), selected, null);
	}

	/* A menu item with an optional accelerator. */
	public JMenuItem createMenuItem(KeyStroke accelerator, boolean withText, boolean withIcon, boolean withToolTip) {
		JMenuItem item = configure(new JMenuItem(), withText, withIcon, withToolTip);
		// A null accelerator leaves the item without a shortcut.
		item.setAccelerator(accelerator);
		return item;
	}

	public JCheckBoxMenuItem createCheckBoxMenuItem(KeyStroke accelerator, boolean selected, boolean withText,
		boolean withIcon, boolean withToolTip) {
		JCheckBoxMenuItem item = select(configure(new JCheckBoxMenuItem(), withText, withIcon, withToolTip), selected, null);
		item.setAccelerator(accelerator);
		return item;
	}

	/**
	 * The selection is set before the group is joined, so adding a selected button to a group that
	 * already has a selection clears the new button.
	 */
	private static <T extends AbstractButton> T select(T button, boolean selected, ButtonGroup group) {
		button.setSelected(selected);
		if (group != null) {
			group.add(button);
		}
		return button;
	}

	private static boolean isMenu(Container container) {
		// JPopupMenu counts as a menu, so popups also get menu items.
		return container instanceof JMenu || container instanceof JPopupMenu;
	}

	/* Add a menu item (menus), an icon button (tool bars, text when there is no icon) or a button.
	 * Returns the menu item added to a menu, null for a button. */
	public JMenuItem addTo(Container container) {
		if (isMenu(container)) {
			JMenuItem item = createMenuItem(null, true, true, true);
			container.add(item);
			return item;
		}
		else if (container instanceof JToolBar) {
			// Tool bar buttons show the label only when there is no icon, so an action without an
			// icon still shows something.
			container.add(createButton(icon == null, true, true));
		}
		else {
			container.add(createButton());
		}
		// The button cases return null, so the created button cannot be retrieved from this call.
		return null;
	}

	public JMenuItem addTo(Container container, boolean withText, boolean withIcon, boolean withToolTip) {
		return addTo(container, null, withText, withIcon, withToolTip);
	}

	/* Add a menu item with an accelerator (menus) or a button. Returns the menu item added to a
	 * menu, null for a button. */
	public JMenuItem addTo(Container container, KeyStroke accelerator, boolean withText, boolean withIcon, boolean withToolTip) {
		if (isMenu(container)) {
			JMenuItem item = createMenuItem(accelerator, withText, withIcon, withToolTip);
			container.add(item);
			return item;
		}
		// Every non-menu container, tool bars included, gets a plain button with exactly the given
		// flags.
		container.add(createButton(withText, withIcon, withToolTip));
		return null;
	}

	/* Add a toggle button (icon only in tool bars, text when there is no icon). */
	public JToggleButton addToggleTo(Container container, boolean selected) {
		boolean toolBar = container instanceof JToolBar;
		// Example: in a JToolBar with an icon, withText is false; outside a tool bar, or without
		// an icon, the label is shown.
		return addToggleTo(container, selected, !toolBar || icon == null, true, true);
	}

	public JToggleButton addToggleTo(Container container, boolean selected, boolean withText, boolean withIcon,
		boolean withToolTip) {
		JToggleButton button = createToggleButton(selected, withText, withIcon, withToolTip);
		container.add(button);
		return button;
	}

	public JCheckBoxMenuItem addAsCheckBox(Container container, boolean selected) {
		// The item is added to any container, menu or not.
		return addAsCheckBox(container, null, selected, true, false, true);
	}

	public JCheckBoxMenuItem addAsCheckBox(Container container, KeyStroke accelerator, boolean selected,
		boolean withText, boolean withIcon, boolean withToolTip) {
		JCheckBoxMenuItem item = createCheckBoxMenuItem(accelerator, selected, withText, withIcon, withToolTip);
		container.add(item);
		return item;
	}
}

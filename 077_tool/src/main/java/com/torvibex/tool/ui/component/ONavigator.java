/*
 * Builds a split pane with a tree of items on the left and the open item's component on the right.
 * Each item is a ComponentWrapper held as a user object, in nodes under one node per group; the
 * groups hang off a root whose label is the home text. All opening goes through tree selection:
 * selecting a node calls open, which swaps the content panel and notifies listeners, while
 * openItem and the popup menu only set the selection. findNode locates group and item nodes by
 * equality of their user objects.
 */
package com.torvibex.tool.ui.component;

import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.ComponentWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Navigates between components listed by group in a tree: the selected item's component is shown
 * beside the tree, the root shows the home page.
 */
public class ONavigator {

	/**
	 * Informed when an item or the home page is opened.
	 */
	public interface Listener {
		void preferenceItemOpen(ONavigator navigator, String groupName, String itemName);

		void preferenceHomeOpen(ONavigator navigator);
	}

	private ArrayList<Listener> listeners = new ArrayList<Listener>();
	private DefaultMutableTreeNode root;
	private DefaultTreeModel model;
	private JTree tree;
	/** Shows the component of the open item */
	private JPanel content;
	private JLabel home;
	private JSplitPane split;

	public ONavigator() {
		root = new DefaultMutableTreeNode(Settings.getLanguage("tool.navigator.home", "Home"));
		model = new DefaultTreeModel(root);
		tree = new JTree(model);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				// The default renderer has already set the text and icon; only a wrapper with its
				// own icon replaces the standard node icon.
				if (o instanceof ComponentWrapper && ((ComponentWrapper) o).getIcon() != null) setIcon(((ComponentWrapper) o).getIcon());
				return this;
			}
		});
		// The new lead path is null when the selection is cleared, and open ignores that case.
		tree.addTreeSelectionListener(e -> open(e.getNewLeadSelectionPath()));
		home = new JLabel(Settings.getLanguage("tool.navigator.select", "Select an item on the left"), SwingConstants.CENTER);
		content = new JPanel(new BorderLayout());
		content.add(home, BorderLayout.CENTER);
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), content);
		split.setDividerLocation(180);
	}

	public JComponent getComponent() {
		return split;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Add an item.
	 * @param group the group of the item
	 * @param shortLabel the label in the tree
	 * @param label the full label
	 * @param icon the icon in the tree, or null
	 * @param component the component shown when the item is open
	 * @return the item
	 */
	public ComponentWrapper addItem(String group, String shortLabel, String label, javax.swing.Icon icon, Object component) {
		ComponentWrapper wrapper = new ComponentWrapper(shortLabel, label, icon, component);
		// Groups are matched by equal names, so a repeated group name reuses its node; a new group
		// goes after the existing ones.
		DefaultMutableTreeNode groupNode = findNode(root, group);
		if (groupNode == null) {
			groupNode = new DefaultMutableTreeNode(group);
			model.insertNodeInto(groupNode, root, root.getChildCount());
		}
		// Every call makes a new wrapper and node, so adding the same labels twice gives two
		// items. Expanding the group keeps the new item visible.
		model.insertNodeInto(new DefaultMutableTreeNode(wrapper), groupNode, groupNode.getChildCount());
		tree.expandPath(new TreePath(groupNode.getPath()));
		return wrapper;
	}

	/** Remove an item; an emptied group is removed too */
	public void removeItem(ComponentWrapper wrapper) {
		DefaultMutableTreeNode node = findNode(root, wrapper);
		if (node == null) return;
		DefaultMutableTreeNode group = (DefaultMutableTreeNode) node.getParent();
		model.removeNodeFromParent(node);
		// Only a group node is removed once it is empty; the root always stays.
		if (group != root && group.getChildCount() == 0) model.removeNodeFromParent(group);
	}

	/** Open an item, selecting it in the tree */
	public void openItem(ComponentWrapper wrapper) {
		DefaultMutableTreeNode node = findNode(root, wrapper);
		// Selecting fires the selection listener, which shows the item and informs listeners. An
		// item that is already selected fires no new event, so it is not reopened.
		if (node != null) tree.setSelectionPath(new TreePath(node.getPath()));
	}

	/**
	 * @param context informed after an item was opened from the menu
	 * @return a menu with an entry opening each item
	 */
	public JPopupMenu getPopupMenu(ActionListener context) {
		// The menu is a snapshot: items added or removed later are not in it.
		JPopupMenu menu = new JPopupMenu();
		// The depth-first order here is post-order, so items come group by group. For example,
		// with group A holding a1 and a2 and group B holding b1, the visits are a1, a2, A, b1, B,
		// root, and the menu lists a1, a2, b1.
		Enumeration<?> e = root.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (!(o instanceof ComponentWrapper)) continue;
			ComponentWrapper wrapper = (ComponentWrapper) o;
			JMenuItem item = new JMenuItem(wrapper.getLabel(), wrapper.getIcon());
			item.addActionListener(event -> {
				openItem(wrapper);
				// The context gets an event from this navigator whose command is the item's label.
				if (context != null) context.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, wrapper.getLabel()));
			});
			menu.add(item);
		}
		return menu;
	}

	/* Show the selected item, or the home page for the root */
	private void open(TreePath path) {
		if (path == null) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		Object o = node.getUserObject();
		// Group nodes match neither branch, so clicking a group leaves the content as it was.
		if (node == root) {
			show(home);
			for (Listener l : new ArrayList<Listener>(listeners)) l.preferenceHomeOpen(this);
		}
		else if (o instanceof ComponentWrapper) {
			ComponentWrapper wrapper = (ComponentWrapper) o;
			// A wrapped object that is not a Component leaves the content unchanged, yet listeners
			// are still informed.
			if (wrapper.getComponent() instanceof Component) show((Component) wrapper.getComponent());
			String group = String.valueOf(((DefaultMutableTreeNode) node.getParent()).getUserObject());
			for (Listener l : new ArrayList<Listener>(listeners)) l.preferenceItemOpen(this, group, wrapper.getLabel());
		}
	}

	private void show(Component c) {
		content.removeAll();
		content.add(c, BorderLayout.CENTER);
		// Revalidate and repaint are needed because the children change while the panel may be
		// showing; without them the old component can stay on screen.
		content.revalidate();
		content.repaint();
	}

	/* The child node of a parent holding an object */
	private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, Object object) {
		Enumeration<?> e = parent.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			// Searches the whole subtree in post-order, not only the direct children, and skips
			// the parent itself. Objects.equals lets a null object match a node without a user
			// object.
			if (n != parent && java.util.Objects.equals(n.getUserObject(), object)) return n;
		}
		return null;
	}
}

/*
 * Gathers Swing helpers that resize and enable components, find their enclosing windows, place
 * windows, and render a component off screen. It also builds transparent grid bag panels holding
 * one component, a column or a row. The panel builders share createPanel for the transparent base
 * and anchor for mapping float alignments to grid bag anchors. The combo box helpers work on
 * ItemHolder entries, and the table helper installs a header mouse listener.
 */
package com.torvibex.tool;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.ItemHolderComparator;
import com.torvibex.tool.layout.TableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreeNode;

/**
 * Static methods on Swing components: sizes, borders, windows, and small assembled panels.
 */
public final class Components {

  // ---------------------------------------------------------------------------
  // Sizes and borders

  /* Sets the preferred width, keeping the preferred height. */
  public static void setPreferredWidth(JComponent component, int width) {
    // The current preferred size is read first, so the kept height is whatever the component
    // reports now. After the set, the preferred size is fixed and no longer follows the content.
    component.setPreferredSize(new Dimension(width, component.getPreferredSize().height));
  }

  /* Sets the preferred height, keeping the preferred width. */
  public static void setPreferredHeight(JComponent component, int height) {
    component.setPreferredSize(new Dimension(component.getPreferredSize().width, height));
  }

  /* Sets the minimum width, keeping the minimum height. */
  public static void setMinimumWidth(JComponent component, int width) {
    component.setMinimumSize(new Dimension(width, component.getMinimumSize().height));
  }

  /* Puts a border outside the current border of the component. */
  public static void addBorder(JComponent component, Border border) {
    Border current = component.getBorder();
    // The new border becomes the outer part of the compound, so repeated calls nest borders
    // outward.
    component.setBorder((current == null) ? border : new CompoundBorder(border, current));
  }

  /* Gives the component a titled border. */
  public static void setTitledBorder(JComponent component, String title) {
    component.setBorder(new TitledBorder(title));
  }

  /* Enables or disables the component and everything inside it. */
  public static void setEnabled(Component component, boolean enabled) {
    component.setEnabled(enabled);
    // The recursion reaches every nested container, so disabling a panel also disables all its
    // buttons and fields.
    if (component instanceof Container)
      for (Component child : ((Container) component).getComponents()) setEnabled(child, enabled);
  }

  // ---------------------------------------------------------------------------
  // Windows and ancestors

  /* The window holding the component (the component itself when it is a window), or null. */
  public static Window getParentWindow(Component component) {
    if (component == null) return null;
    return (component instanceof Window) ? (Window) component : SwingUtilities.getWindowAncestor(component);
  }

  /* The frame holding the component (the component itself when it is a frame), or null. */
  public static Frame getParentFrame(Component component) {
    // Walks up getParent and returns the first Frame it meets, so any non-frame Window on the way
    // is passed over.
    for (Component c = component; c != null; c = c.getParent())
      if (c instanceof Frame) return (Frame) c;
    return null;
  }

  /* The JFrame holding the component, or null. */
  public static JFrame findParentJFrame(Component component) {
    for (Component c = component; c != null; c = c.getParent())
      if (c instanceof JFrame) return (JFrame) c;
    return null;
  }

  /* Checks if the component lies (at any depth) inside the ancestor. */
  public static boolean hasAncestor(Component component, Component ancestor) {
    // The null checks guard the call. isDescendingFrom also returns true when both arguments are
    // the same component.
    return (component != null) && (ancestor != null) && SwingUtilities.isDescendingFrom(component, ancestor);
  }

  /* Centers the window over the parent, or on the screen when the parent is null or not shown. */
  public static void centerOn(Component parent, Component window) {
    // An unshown parent has no screen location, and getLocationOnScreen would throw, so the screen
    // is used instead.
    if ((parent == null) || !parent.isShowing()) {
      centerOnScreen(window);
      return;
    }
    Rectangle p = new Rectangle(parent.getLocationOnScreen(), parent.getSize());
    Dimension size = window.getSize();
    // Take a 400-pixel-wide parent at x 100 and a 200-pixel window: x is 100 + (400 - 200) / 2 =
    // 200. A window wider than its parent gets a smaller x and overhangs both sides evenly.
    window.setLocation(p.x + (p.width - size.width) / 2, p.y + (p.height - size.height) / 2);
  }

  /* Centers the window on the screen. */
  public static void centerOnScreen(Component window) {
    java.awt.GraphicsConfiguration configuration = window.getGraphicsConfiguration();
    // Uses the bounds of the window's own screen when it has a graphics configuration, and
    // otherwise the usable area of the local environment.
    Rectangle screen = (configuration != null) ? configuration.getBounds()
      : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Dimension size = window.getSize();
    window.setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
  }

  /* Shows the window in front. */
  public static void showWindow(Window window) {
    window.setVisible(true);
    window.toFront();
  }

  /* The nodes from the root down to the node. */
  public static TreeNode[] getPath(TreeNode node) {
    ArrayList<TreeNode> path = new ArrayList<TreeNode>();
    // Collects nodes from the node up to the root, then reverses them so index 0 is the root. A
    // null node gives an empty array.
    for (TreeNode n = node; n != null; n = n.getParent()) path.add(n);
    Collections.reverse(path);
    return path.toArray(new TreeNode[0]);
  }

  /* Paints the component at its preferred size into a new image. */
  public static BufferedImage paintToImage(JComponent component) {
    Dimension size = component.getPreferredSize();
    // A component outside a shown window has no size until one is set, so the preferred size is
    // applied and laid out before painting.
    component.setSize(size);
    layout(component);
    // The size is at least 1 by 1 because BufferedImage rejects a zero width or height.
    BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    component.paint(g);
    g.dispose();
    return image;
  }

  /* Lays out a component tree that is not shown. */
  private static void layout(Component component) {
    // doLayout runs top down, so each container places its children before they lay out their own.
    component.doLayout();
    if (component instanceof Container)
      for (Component child : ((Container) component).getComponents()) layout(child);
  }

  // ---------------------------------------------------------------------------
  // Assembled panels

  /*
   * A transparent panel holding one component, placed by its horizontal and vertical alignment
   * (0 left/top, 0.5 center, 1 right/bottom) at its preferred size where the flag is true, or
   * stretched over that axis where it is false.
   */
  public static JPanel assembleContainer(Component component, float alignX, boolean alignedX, float alignY, boolean alignedY) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    GridBagConstraints c = new GridBagConstraints();
    // Weights of 1 let the single cell take all spare space, so anchor and fill act within the
    // whole panel, not a cell shrunk to the component.
    c.weightx = 1.0;
    c.weighty = 1.0;
    // Fill is the opposite of each flag: an aligned axis keeps the preferred size and an unaligned
    // axis stretches. Both flags false gives BOTH.
    c.fill = alignedX ? (alignedY ? GridBagConstraints.NONE : GridBagConstraints.VERTICAL)
                      : (alignedY ? GridBagConstraints.HORIZONTAL : GridBagConstraints.BOTH);
    c.anchor = anchor(alignX, alignY);
    panel.add(component, c);
    return panel;
  }

  /*
   * A transparent panel with the components one below the other, each aligned horizontally
   * (0 left, 1 right) at its preferred width when aligned, or stretched over the width;
   * insets (may be null) give the empty border.
   */
  public static JPanel assembleColumn(Insets insets, float alignment, boolean aligned, Component... components) {
    JPanel panel = createPanel(insets);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    // Without any vertical weight, the rows bunch together in the middle of a taller panel.
    c.weightx = 1.0;
    // Every component goes to column 0 with gridy left RELATIVE, so each add starts a new row
    // below the previous one.
    c.fill = aligned ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
    c.anchor = anchor(alignment, 0.5f);
    for (Component component : components) panel.add(component, c);
    return panel;
  }

  /*
   * A transparent panel with the components side by side, the group aligned horizontally
   * (0 left, 1 right); components keep their preferred height when aligned, or fill the height;
   * insets (may be null) give the empty border.
   */
  public static JPanel assembleRow(Insets insets, float alignment, boolean aligned, Component... components) {
    JPanel panel = createPanel(insets);
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.weighty = 1.0;
    // The two glue cells split the spare width as alignment and 1 - alignment. For example, 0.25
    // puts a quarter of it left of the components and three quarters right.
    c.weightx = alignment;
    panel.add(javax.swing.Box.createHorizontalGlue(), c);
    // The components get no horizontal weight, so they stay at preferred width and all spare width
    // goes to the glue.
    c.weightx = 0.0;
    c.fill = aligned ? GridBagConstraints.NONE : GridBagConstraints.VERTICAL;
    for (Component component : components) panel.add(component, c);
    c.weightx = 1.0 - alignment;
    c.fill = GridBagConstraints.NONE;
    panel.add(javax.swing.Box.createHorizontalGlue(), c);
    return panel;
  }

  /* A transparent left-aligned row, indented and with a gap between the components. */
  public static JPanel assembleRow(int indent, int gap, Component... components) {
    JPanel panel = createPanel(new Insets(0, indent, 0, 0));
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    for (int i = 0; i < components.length; i++) {
      // The gap is the left inset of every component but the first, so n components get n - 1
      // gaps.
      c.insets = new Insets(0, (i == 0) ? 0 : gap, 0, 0);
      panel.add(components[i], c);
    }
    // The trailing glue takes all spare width, which holds the components at the left.
    c.weightx = 1.0;
    c.insets = new Insets(0, 0, 0, 0);
    panel.add(javax.swing.Box.createHorizontalGlue(), c);
    return panel;
  }

  /* A transparent grid bag panel with an empty border of the insets (none when null). */
  private static JPanel createPanel(Insets insets) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    if (insets != null) panel.setBorder(new EmptyBorder(insets));
    return panel;
  }

  /* Grid bag anchor for a horizontal and vertical alignment. */
  private static int anchor(float alignX, float alignY) {
    // Alignments below 0.25 map to the start side, those above 0.75 to the end side, and
    // everything between to the center; 0.3 therefore centers.
    int column = (alignX < 0.25f) ? 0 : ((alignX > 0.75f) ? 2 : 1);
    int row = (alignY < 0.25f) ? 0 : ((alignY > 0.75f) ? 2 : 1);
    int[][] anchors = {
      {GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH, GridBagConstraints.NORTHEAST},
      {GridBagConstraints.WEST, GridBagConstraints.CENTER, GridBagConstraints.EAST},
      {GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH, GridBagConstraints.SOUTHEAST}};
    return anchors[row][column];
  }

  // ---------------------------------------------------------------------------
  // Tool bars, buttons, combo boxes and tables

  /* A tool bar that cannot float. */
  public static JToolBar createToolBar() {
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    return toolBar;
  }

  /* A tool bar that cannot float, with its buttons in a table of the given number of columns. */
  public static JToolBar createTableToolBar(int columns) {
    JToolBar toolBar = createToolBar();
    // TableLayout replaces the tool bar's default layout, so added buttons fill the table's
    // columns.
    toolBar.setLayout(new TableLayout(columns));
    return toolBar;
  }

  /* Groups the buttons so that one of them at a time is selected. */
  public static ButtonGroup createButtonGroup(AbstractButton... buttons) {
    ButtonGroup group = new ButtonGroup();
    for (AbstractButton button : buttons) group.add(button);
    return group;
  }

  /* Index of the item holder whose title (byTitle) or object equals the value, -1 when absent. */
  public static int findItemHolder(ComboBoxModel<?> model, boolean byTitle, Object value) {
    for (int i = 0; i < model.getSize(); i++) {
      Object item = model.getElementAt(i);
      // Entries that are not ItemHolder are skipped, so a mixed model is searched only among its
      // holders.
      if (!(item instanceof ItemHolder)) continue;
      ItemHolder holder = (ItemHolder) item;
      // By title, the value is first turned into text and compared with the holder's title;
      // otherwise the held object is compared with the value itself.
      if (byTitle ? Strings.equals(holder.getTitle(), Strings.toString(value)) : Strings.areEqual(holder.getObject(), value)) return i;
    }
    return -1;
  }

  /* Sorts the item holders of the model by title, ascending or descending, keeping the selection. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static void sortItemHolderList(DefaultComboBoxModel model, boolean ascending) {
    Object selected = model.getSelectedItem();
    ArrayList<ItemHolder> items = new ArrayList<ItemHolder>();
    // The cast throws ClassCastException when the model holds anything other than ItemHolder.
    for (int i = 0; i < model.getSize(); i++) items.add((ItemHolder) model.getElementAt(i));
    Collections.sort(items, ascending ? new ItemHolderComparator() : Collections.reverseOrder(new ItemHolderComparator()));
    // removeAllElements clears the selection, and addElement into the emptied model selects the
    // first item. That is why the saved selection is set back at the end.
    model.removeAllElements();
    for (ItemHolder item : items) model.addElement(item);
    model.setSelectedItem(selected);
  }

  /* Shows the name of the column under the mouse as tooltip of the table header. */
  public static void setColumnNameTooltips(final JTable table) {
    final JTableHeader header = table.getTableHeader();
    header.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        int column = header.columnAtPoint(e.getPoint());
        // Outside any column, columnAtPoint gives -1 and the tooltip is removed. The index is a
        // view index, which JTable.getColumnName also takes.
        header.setToolTipText((column < 0) ? null : table.getColumnName(column));
      }
    });
  }

  /** Static methods only. */
  private Components() {}
}

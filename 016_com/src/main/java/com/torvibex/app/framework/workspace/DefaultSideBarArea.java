/*
 * Shows one plugin panel at a time in a sidebar container, or a placeholder when none is shown:
 * either a help panel pointing to the extensions menu or a notice for the 3D map view. Extensions
 * register panels and actions as items. Each item owns a menu item in a popup, and selecting it
 * runs the action or shows the panel through actionPerformed. Every display change goes through
 * updateVisiblePanel, which swaps the container content, moves the resize listener to the new
 * panel and queues a listener notification. refreshPopupItems rebuilds the popup after each change
 * to the items or to the 3D map mode.
 */
package com.torvibex.app.framework.workspace;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.orbitx.uif.application.UIFApplications;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.border.LineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Acts as its own ActionListener for the help button and for every item menu item, so
 * actionPerformed must tell them apart.
 */
public class DefaultSideBarArea implements SideBarArea, ActionListener {


    /**
     * One registered entry: addPanel sets sidebarPanel and addAction sets sidebarAction, so
     * exactly one of the two is non-null; menuItem is matched against the event source in
     * actionPerformed.
     */
    class SideBarItem {
        public AppExtension extension;
        public PluginPanel sidebarPanel;
        public ToolAction sidebarAction;
        public JMenuItem menuItem;
    }

    private JPanel container;
    private JScrollPane panelContainer;
    private JPanel panelHolder;
    private JLabel titleLabel;
    private JPanel titleBar;
    private JPanel extensionsMenuPanel;
    /**
     * Placeholder shown instead of the help panel in 3D map mode, under the condition tested in
     * updateVisiblePanel.
     */
    private JPanel mapGLPanel;
    private JPopupMenu popupMenu;
    /**
     * Holds panel and action items together; refreshPopupItems re-sorts this list in place, so its
     * order changes.
     */
    private List<SideBarItem> items;
    private Workspace workspace;
    /**
     * Always either null or a panel that has an entry in items, because updateVisiblePanel turns
     * unregistered panels into null.
     */
    private PluginPanel visiblePanel;
    /**
     * Created lazily by addListener, so it stays null until the first listener is added.
     */
    private List<SideBarAreaListener> listeners;
    private ToolAction showExtensionsMenuAction;
    /**
     * True while the 3D map view is active; it limits the popup to panels named by
     * UIFApplications.getInternNamesMapGL.
     */
    private boolean mapGLVisible;


    public DefaultSideBarArea(Workspace workspace) {
        this.workspace = workspace;
        this.items = new ArrayList<SideBarItem>();
        this.mapGLVisible = false;
        this.popupMenu = OrbitComponents.createPopupMenu();
        this.titleLabel = OrbitComponents.createLabel();
        this.titleLabel.setFont(
                UIManager.getFont("Button.font").deriveFont(Font.BOLD));
        this.titleLabel.setBorder(new EmptyBorder(5, 0, 5, 0));
        JLabel line = OrbitComponents.createLabel("");
        line.setBorder(new LineBorder(OrbitColor.GRAY_4, 0, 0, 1, 0));
        this.titleBar = OrbitComponents.createPanel(new BorderLayout());
        this.titleBar.add(this.titleLabel, BorderLayout.NORTH);
        this.titleBar.add(line, BorderLayout.CENTER);
        VerticalLayout panelSizeLayout;
        panelSizeLayout = new VerticalLayout(0, 0.0F);
        // Panels are laid out at a forced width of 235, and the scroll pane below never shows a
        // horizontal bar.
        panelSizeLayout.setForcedWidth(235);
        this.container = OrbitComponents.createPanel(new VerticalLayout(0, 0.0F));
        this.panelHolder = OrbitComponents.createPanel(panelSizeLayout);
        this.panelContainer = OrbitComponents.createScrollPane();
        this.panelContainer.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.panelContainer.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.panelContainer.setBorder(
                new EmptyBorder(4, 0, 0, 0));

        // Build the extensions menu panel
        JPanel extensionsPanel = OrbitComponents.createPanel(new TableLayout(1, 5));
        JLabel labelHelp1;
        JLabel labelHelp2;
        labelHelp1 = OrbitComponents.createLabel(Settings.getLanguage(
                "torvibex.extensions.default.panel.label1",
                "No extensions opened yet."));
        labelHelp1.setForeground(Color.LIGHT_GRAY);
        labelHelp1.setBorder(new EmptyBorder(0, 5, 15, 0));
        extensionsPanel.add(labelHelp1);
        labelHelp2 = OrbitComponents.createLabel(Settings.getLanguage(
                "torvibex.extensions.default.panel.label2",
                "Please see the Extensions"));
        labelHelp2.setForeground(Color.LIGHT_GRAY);
        labelHelp2.setBorder(new EmptyBorder(0, 5, 0, 0));
        extensionsPanel.add(labelHelp2);
        labelHelp2 = OrbitComponents.createLabel(Settings.getLanguage(
                "torvibex.extensions.default.panel.label3",
                "button menu."));
        labelHelp2.setForeground(Color.LIGHT_GRAY);
        labelHelp2.setBorder(new EmptyBorder(0, 5, 15, 0));
        extensionsPanel.add(labelHelp2);

        // The help button uses the action command "show_extensions_menu", which actionPerformed
        // checks before it searches the items.
        JButton button = OrbitComponents.createButton(
                OrbitComponents.ButtonStyle.Image,
                Resources.getImageIcon(Settings.get(
                        "torvibex.extensions.default.panel.icon",
                        "extensions_menu_help.png")),
                null);
        button.setActionCommand("show_extensions_menu");
        button.addActionListener(this);
        button.setBorder(new EmptyBorder(0, 50, 0, 0));
        extensionsPanel.add(button);
        JPanel wrappersExtensionsPanel =
                OrbitComponents.createPanel(new HorizontalLayout());
        wrappersExtensionsPanel.add(extensionsPanel,
                HorizontalLayout.place(0));

        this.extensionsMenuPanel = wrappersExtensionsPanel;

        // Build the mapgl panel
        JPanel mainPanel = OrbitComponents.createPanel(new BorderLayout());
        JPanel secondPanel = OrbitComponents.createPanel(new BorderLayout());
        JLabel label = OrbitComponents.createLabel(Settings.getLanguage(
                "torvibex.sidebar.no_extensions_mapgl",
                "No Extensions on Map 3D (GL)"));
        label.setForeground(Color.LIGHT_GRAY);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        secondPanel.add(label, BorderLayout.CENTER);
        mainPanel.add(secondPanel, BorderLayout.CENTER);
        this.mapGLPanel =  mainPanel;


        // At this point items is empty and mapGLVisible is false, so the forced call puts the
        // extensions help panel in the container.
        updateVisiblePanel(null, true, true);
    }

    @Override
    public void addListener(SideBarAreaListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<SideBarAreaListener>();
        }
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(SideBarAreaListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * When switching into 3D mode, the current panel stays only if its intern name is in the 3D
     * list; otherwise the placeholder is shown. When switching back, the current panel stays. The
     * update is forced, so the layout is rebuilt even if the panel does not change, and it runs
     * before the popup is rebuilt for the new mode.
     */
    public void setCheckMapGLVisible(boolean v) {
        if (v == this.mapGLVisible) {
            return;
        }
        this.mapGLVisible = v;
        PluginPanel p = null;
        if (this.mapGLVisible) {
            if (this.visiblePanel != null) {
                String[] names = UIFApplications.getInternNamesMapGL();
                for (int i=0; i<names.length; i++) {
                    // Returns null for names with no registered panel; such a null never equals
                    // the non-null visiblePanel.
                    PluginPanel p2 = findPluginPanelByInternName(names[i]);//search in the ordering
                    if (this.visiblePanel == p2) {
                        p = p2;
                        break;
                    }
                }
            }
        } else {
            if (this.visiblePanel != null) {
                p = this.visiblePanel;
            }
        }
        updateVisiblePanel(p, true, false);
        refreshPopupItems();
    }

    public void setActionShowExtensionsMenu(ToolAction action) {
        this.showExtensionsMenuAction = action;
    }

    public Component getComponent() {
        return this.container;
    }

    /**
     * Compares by identity. It returns null for a null panel, which also keeps null from matching
     * action items, whose sidebarPanel is null.
     */
    private SideBarItem findItem(PluginPanel p) {
        if (p == null) {
            return null;
        }
        SideBarItem obj = null;
        for (SideBarItem item : this.items) {
            if (item.sidebarPanel == p) {
                obj = item;
                break;
            }
        }
        return obj;
    }

    @Override
    public PluginPanel findPluginPanelByInternName(String intern) {
        if (intern == null) {
            return null;
        }
        for (SideBarItem item : this.items) {
            if (item.sidebarPanel != null) {
                String intern2 = item.sidebarPanel.getInternName();
                if (intern2 != null && intern2.equals(intern)) {
                    return item.sidebarPanel;
                }
            }
        }
        return null;
    }

    @Override
    public void addPanel(PluginPanel p) {
        SideBarItem item = findItem(p);
        if (item != null) {
            return;
        }
        item = new SideBarItem();
        item.sidebarPanel = p;
        item.extension = p.getExtension();
        item.menuItem = OrbitComponents.createMenuItem(
                p.getLabel(), p.getIcon());
        item.menuItem.setToolTipText(p.getToolTipText());
        item.menuItem.addActionListener(this);
        this.items.add(item);
        refreshPopupItems();
    }

    public JScrollPane getPanelContainer() {
        return this.panelContainer;
    }

    @Override
    public void showPanel(PluginPanel p) {
        updateVisiblePanel(p, false, true);
    }

    @Override
    public void activatedPanel(PluginPanel p) {
        updateVisiblePanel(p, false, false);
    }

    /**
     * Attached only to the component of the visible panel. On resize it notifies listeners at once
     * with sizeChanged true, unlike the queued notification in updateVisiblePanel.
     */
    private ComponentListener panelResizeListener = new ComponentListener() {
        @Override
        public void componentResized(ComponentEvent e) {
            Message.print("DefaultSideBarArea", "Resized sidebar panel : "
                    + ((JComponent)visiblePanel.
                    getComponent()).getPreferredSize());
            dispatchVisiblePanelChangeEvent(true);
        }

        @Override
        public void componentMoved(ComponentEvent e) {
        }

        @Override
        public void componentShown(ComponentEvent e) {
        }

        @Override
        public void componentHidden(ComponentEvent e) {
        }
    };

    /**
     * force rebuilds the layout even when the panel is unchanged; show asks the workspace to
     * reveal the sidebar element. A panel that is not registered is treated as null, which shows a
     * placeholder.
     */
    private void updateVisiblePanel(PluginPanel p, boolean force, boolean show) {
        SideBarItem item = findItem(p);
        if (item == null) {
            p = null;
        }
        if (force || this.visiblePanel != p) {
            // A panel whose getComponent result is null or not an AWT Component is rejected before
            // any state changes.
            if (p != null && !(p.getComponent() instanceof Component)) {
                throw new RuntimeException(
                        "The sidebar can only show components with a panel.");
            }
            // Detach from the old panel first so its later resizes no longer send sizeChanged
            // events.
            if (this.visiblePanel != null) {
                ((JComponent) this.visiblePanel.getComponent()).removeComponentListener(panelResizeListener);
            }
            this.visiblePanel = p;
            if (this.visiblePanel != null) {
                ((JComponent) this.visiblePanel.getComponent()).addComponentListener(panelResizeListener);
                String shortLabel = this.visiblePanel.getShortLabel();
                // A null or blank short label, for example "  ", falls back to the full label.
                if (shortLabel == null || Strings.trim(shortLabel).length() == 0) {
                    shortLabel = this.visiblePanel.getLabel();
                }
                this.titleLabel.setText(shortLabel);
                // The panel goes into the fixed-width holder, the holder becomes the viewport
                // view, and the container is rebuilt with the title bar above the scroll pane.
                this.panelHolder.removeAll();
                this.panelHolder.add((JComponent) this.visiblePanel.getComponent(),
                        VerticalLayout.place(0, true));
                this.panelContainer.setViewportView(this.panelHolder);
                this.panelContainer.revalidate();
                this.panelContainer.repaint();
                this.container.removeAll();
                this.container.add(this.titleBar,
                        VerticalLayout.place(0, true));
                this.container.add(this.panelContainer,
                        VerticalLayout.place(0, true, true));
                this.container.revalidate();
                this.container.repaint();
            } else {
                // The 3D notice is chosen only in 3D mode with an empty popup; otherwise the
                // extensions help panel is shown.
                if(this.mapGLVisible && (this.popupMenu.getComponentCount() == 0)) {
                    this.container.removeAll();
                    this.container.add(this.mapGLPanel,
                            VerticalLayout.place(0, true, true));
                    this.container.revalidate();
                    this.container.repaint();
                } else {
                    this.container.removeAll();
                    this.container.add(extensionsMenuPanel,
                            VerticalLayout.place(0, true, true));
                    this.container.revalidate();
                    this.container.repaint();
                }
            }
        }
        // With no visible panel, show has no effect.
        if (show) {
            if (this.visiblePanel != null) {
                workspace.setElementVisible("torvibex_extension");
                Message.print("DefaultSideBarArea", "Visible panel is now : " + this.visiblePanel.getLabel());
            }
        }
        // Queued on the Swing event thread on every call, even when nothing changed, with
        // sizeChanged false.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dispatchVisiblePanelChangeEvent(false);
            }
        });
    }

    /**
     * Listeners receive visiblePanel as it is when this runs, which for queued calls may be later
     * than when the call was queued.
     */
    protected void dispatchVisiblePanelChangeEvent(boolean sizeChanged) {
        if (this.listeners != null) {
            for (SideBarAreaListener l : this.listeners) {
                l.changedVisiblePanel(this, this.visiblePanel, sizeChanged);
            }
        }
    }

    /**
     * Unregistered panels are ignored. If the removed panel is on display, showPanel(null)
     * switches to a placeholder and detaches the resize listener.
     */
    @Override
    public void removePanel(PluginPanel p) {
        SideBarItem item = findItem(p);
        if (item == null) {
            return;
        }
        this.items.remove(item);
        refreshPopupItems();
        if (this.visiblePanel == p) {
            showPanel(null);
        }
    }

    /**
     * Compares by identity, so a null action matches the first panel item, whose sidebarAction is
     * null.
     */
    private SideBarItem findItem(ToolAction action) {
        SideBarItem obj = null;
        for (SideBarItem item : this.items) {
            if (item.sidebarAction == action) {
                obj = item;
                break;
            }
        }
        return obj;
    }

    /**
     * An action already registered by identity is ignored. The action builds its own menu item,
     * and this class also listens to it, so a click reaches actionPerformed, which runs doAction.
     */
    @Override
    public void addAction(AppExtension extension, ToolAction a) {
        SideBarItem item = findItem(a);
        if (item != null) {
            return;
        }
        item = new SideBarItem();
        item.sidebarAction = a;
        item.extension = extension;
        item.menuItem = a.createMenuItem(
                null, true, true, true);
        item.menuItem.setToolTipText(a.getToolTip());
        item.menuItem.addActionListener(this);
        this.items.add(item);
        refreshPopupItems();
    }

    @Override
    public void removeAction(ToolAction a) {
        SideBarItem item = findItem(a);
        if (item == null) {
            return;
        }
        this.items.remove(item);
        refreshPopupItems();
    }

    /**
     * Walks backward so removing an entry does not shift the entries still to be checked.
     * Extensions are compared by identity.
     */
    @Override
    public void removeAll(AppExtension extension) {
        for (int i = this.items.size() - 1; i >= 0; i--) {
            SideBarItem item = this.items.get(i);
            if (item.extension == extension) {
                this.items.remove(item);
            }
        }
        refreshPopupItems();
        // If the displayed panel belonged to the removed extension, it no longer has an item, so
        // the sidebar falls back to a placeholder.
        if (this.visiblePanel != null && findItem(this.visiblePanel) == null) {
            showPanel(null);
        }
    }

    @Override
    public PluginPanel getVisiblePanel() {
        return this.visiblePanel;
    }

    /**
     * Rebuilds the popup from scratch. In print layout mode it holds a single notice item and
     * returns early.
     */
    public void refreshPopupItems() {
        this.popupMenu.removeAll();
        if (this.workspace.isPrintLayoutVisible()) {
            JMenuItem mi = OrbitComponents.createMenuItem(Settings.getLanguage(
                    "torvibex.sidebar.no_extensions_layout",
                    "No Extensions on Print Layout"));
            this.popupMenu.add(mi, null);
            return;
        }
        // In 3D mode only panels whose intern names appear in the 3D list are added, in the order
        // of that list; action items never appear.
        if(this.mapGLVisible) {
            String[] names = UIFApplications.getInternNamesMapGL();
            for (int i=0; i<names.length; i++) {
                SideBarItem item = findItem(findPluginPanelByInternName(names[i]));//search ordered
                if (item != null) {
                    this.popupMenu.add(item.menuItem);
                }
            }
        } else {
            List<AppExtension> exts = new ArrayList<AppExtension>();
            for (SideBarItem item : this.items) {
                if (exts.indexOf(item.extension) == -1) {
                    exts.add(item.extension);
                }
            }
            // Sorts items in place with case-sensitive String.compareTo on menu text, so "Zoom"
            // comes before "layers". This also changes which item findPluginPanelByInternName
            // finds first.
            if(this.items.size() > 0) {
                // Sorted by menu text
                Collections.sort(this.items, new Comparator<SideBarItem>() {
                    @Override
                    public int compare(SideBarItem arg0, SideBarItem arg1) {
                        return arg0.menuItem.getText().compareTo(arg1.menuItem.getText());
                    }
                });
                for(SideBarItem item : this.items) {
                    this.popupMenu.add(item.menuItem);
                }
            }
        }
        // The notice items added here have no listener and no entry in items, so selecting them
        // does nothing. After this step the popup always holds at least one item.
        if (this.popupMenu.getComponentCount() == 0) {
            if(this.mapGLVisible) {
                JMenuItem mi = OrbitComponents.createMenuItem(Settings.
                        getLanguage("torvibex.sidebar.no_extensions_mapgl",
                        "No Extensions on Map 3D (GL)"));
                this.popupMenu.add(mi, null);
            } else {
                JMenuItem mi = OrbitComponents.createMenuItem(Settings.
                        getLanguage("torvibex.extensions.default.panel.menu.item",
                        "No extensions installed"));
                this.popupMenu.add(mi, null);
            }
        }
    }

    /**
     * Acts only on this area's own popup. An item is bold when its text equals the full label of
     * the visible panel, not its short label; all other items are set to plain.
     */
    public void setFontPopupMenu(JPopupMenu menu) {
        if (this.popupMenu != null && menu == this.popupMenu) {
            for (int i = 0; i < this.popupMenu.getComponentCount(); i++) {
                Component c = this.popupMenu.getComponent(i);
                if (c instanceof JMenuItem) {
                    JMenuItem item = (JMenuItem) c;
                    String menuLabel = item.getText();
                    if (this.visiblePanel != null && this.visiblePanel.getLabel().
                            equals(menuLabel)) {
                        item.setFont(item.getFont().deriveFont(Font.BOLD));
                    } else {
                        item.setFont(item.getFont().deriveFont(Font.PLAIN));
                    }
                }
            }
        }
    }

    public JPopupMenu getPopupMenu() {
        return this.popupMenu;
    }

    /**
     * Static hook that answers TRUE for "can_open_sidebar", shows the panel through the
     * workspace's sidebar area for "open_sidebar", and returns null for any other or null action.
     */
    public static Object checkAction(String action, Workspace w, PluginPanel panel) {
        if (action != null && action.equals("can_open_sidebar")) {
            return Boolean.TRUE;
        }
        if (action != null && action.equals("open_sidebar")) {
            w.getSidebarArea().showPanel(panel);
            return Boolean.TRUE;
        }
        return null;
    }

    /**
     * The help button is handled by its command. Any other source is matched against item menu
     * items: action items run their action and panel items are shown. Sources with no matching
     * item are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String ac = e.getActionCommand();
        if (ac != null && ac.equals("show_extensions_menu")) {
            if(this.showExtensionsMenuAction != null) {
                this.showExtensionsMenuAction.doAction();
            }
            return;
        }
        Object sender = e.getSource();
        SideBarItem item = null;
        for (SideBarItem i : this.items) {
            if (i.menuItem == sender) {
                item = i;
                break;
            }
        }
        if (item != null) {
            if (item.sidebarAction != null) {
                item.sidebarAction.doAction();
            } else {
                showPanel(item.sidebarPanel);
            }
        }
    }
}

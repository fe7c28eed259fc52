package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitFont;
import com.torvibex.tool.ui.border.LineBorder;
import com.torvibex.tool.ui.border.RoundLineBorder;
import com.torvibex.tool.ui.component.OMenuButton;
import com.torvibex.tool.ui.component.OPopupWrapper;
import com.torvibex.tool.ui.component.OTabPanel;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Define general look and feel specifics for orbit.
 */
public class OrbitLookAndFeel {

    /**
     * Standard height in pixels for fixed-size fields and buttons. For example, setFixedSize gives
     * 200 x 22 and the file selection button gives 24 x 22.
     */
    public static final int HEIGHT_COMP = 22;
    public static final int BLOCK_SPACE = 2;

    /**
     * Get the color used to highlight the focus
     *
     * @return
     */
    public static Color getFocusColor() {
        // Parsed from a hex RGB string, so each call returns a newly decoded Color.
        return Color.decode("#BCB828");
    }

    /**
     * Ensure that the associated component will have a wide fixed width.
     *
     * @param component
     */
    public static void setFixedWideWidth(JComponent component) {
        Components.setPreferredWidth(component, 220);
    }

    /**
     * Ensure that the associated component will have a standard fixed width.
     * This fixed width should be used by all components to have a kind of
     * consistency.
     *
     * @param component
     */
    public static void setFixedWidth(JComponent component) {
        Components.setPreferredWidth(component, 195);
    }

    /**
     * Ensure that the associated component will have a standard fixed width. In
     * some cases the horizontal size of the component has to be reduced (e.g.
     * due to the presence of a label on the left). This value needs to be
     * provided as an argument.
     *
     * @param component
     */
    public static void setFixedWidth(JComponent component, int leftLabelWidth) {
        // The width is 250 minus the label width. A 55-pixel label gives 195, the same as
        // setFixedWidth(component). No lower bound is applied, so a label wider than 250 gives a
        // negative width.
        Components.setPreferredWidth(component, 250 - leftLabelWidth);
    }
    
    /**
     * Ensure that the associated component will have a standard size including its height and width
     * @param component
     */
    public static void setFixedSize(JComponent component) {
        // Only the preferred size is set. The layout manager decides whether it is honoured.
        component.setPreferredSize(new Dimension(200, HEIGHT_COMP));
    }

    /* Icons are defined once here and used at multiple places */
    /**
     * Create a button pre-configured to show the preference dialog.
     *
     * @param listener
     * @return
     */
    public static JButton createButtonShowPreferences(ActionListener listener) {
        final JButton buttonPreferences = OrbitComponents.createButton(OrbitComponents.ButtonStyle.Image, Resources.getImageIcon("action_preferences.png"), null);
        buttonPreferences.addActionListener(listener);
        return buttonPreferences;
    }

    /**
     * Create a button not bind with a specific action. When the user clicks the
     * listener is expected to perform a refresh (of the sidebar, or data or
     * ...). This is generally a one-time execution, the listener (or the button
     * if the listener want to know that) will not continue with a periodic
     * refresh.
     *
     * @param listener
     * @return
     */
    public static JButton createButtonRefresh(ActionListener listener) {
        JButton refreshButton = OrbitComponents.createButton(Resources.getImageIcon("refresh_data.png"));
        refreshButton.addActionListener(listener);
        return refreshButton;
    }

    /**
     * Create a menu with buttons in favored state
     *
     * @return
     */
    public static OMenuButton createOptionsMenuButton() {
        OMenuButton menuOption = new OMenuButton(Resources.getImageIcon("action_gear.png"));
        menuOption.setMenuItemDefaults(true, true, false);
        return menuOption;
    }

    /**
     * A null tooltip leaves the label without a tooltip rather than setting an empty one.
     */
    public static JLabel createLabelRedDot(String tooltip) {
        final JLabel labelDot = OrbitComponents.createLabel(Resources.getImageIcon("ogx_dot8_red.png"));
        if (tooltip != null) {
            labelDot.setToolTipText(tooltip);
        }
        return labelDot;
    }

    /**
     * Create a popup to use with a button
     *
     * @param button an existing button
     * @param menu the pop up menu for the button
     * @return
     */
    public static OPopupWrapper<JButton> createPopupButton(JButton button, JPopupMenu menu) {
        OPopupWrapper<JButton> wrapper = new OPopupWrapper<JButton>(button, null);
        wrapper.setPopupMenu(menu);
        return wrapper;
    }

    /* * Standard components and actions for the sidebar ********************** */
    public static OTabPanel createSideBarTabbedPane() {
        // Uses a default transparency of 0.5.
        return createSideBarTabbedPane(0.5f);
    }

    /**
     * A pre-configured sidebar tab panel.
     *
     * @return
     */
    public static OTabPanel createSideBarTabbedPane(float alphaTransparency) {
        OTabPanel tabbedPane = OrbitComponents.createTabPanel(alphaTransparency);
        // Adds a 5-pixel top gap to the tab panel.
        Components.addBorder(tabbedPane, new EmptyBorder(5, 0, 0, 0));

        return tabbedPane;
    }

    /**
     * Create an torvibex sidebar heading for some tools that do not have an
     * already created heading (e.g. as a tab heading or panel title). The title
     * is typically a simple label with proper padding.
     *
     * @param text
     * @return
     */
    public static JLabel createSideBarHeadingForTools(String text) {
        JLabel label = OrbitComponents.createLabel(text);
        label.setFont(OrbitFont.getSubHeaderFont());
        label.setBorder(new EmptyBorder(0, 5, 0, 0));
        return label;
    }

    /**
     * Changes and returns the same radio button. Its current font becomes 11 pt bold.
     */
    public static JComponent createSideBarRadioButtonHeading(JRadioButton radio) {
        Font fontReference = radio.getFont();
        radio.setFont(fontReference.deriveFont(11f).deriveFont(Font.BOLD));
        return radio;
    }
    /* Useful to create sidebar containers ********************/
    private static Insets noInsets = new Insets(0, 0, 0, 0);

    /**
     * Create a sidebar panel with a Titled Border. Useful to regroup
     * together different components. This new panel may also be added to
     * another panel.
     *
     * @param title
     * @param fatstyle
     * @param components
     * @return
     */
    public static JPanel createSideBarTitledPanel(String title, boolean fatstyle, JComponent... components) {
        return createSideBarTitledPanel(title, fatstyle, 5, components);
    }

    /**
     * Null entries are skipped, so callers may pass optional components directly. Each component
     * is placed with internalGap as its spacing.
     */
    public static JPanel createSideBarTitledPanel(String title, boolean fatstyle, int internalGap, JComponent... components) {
        JPanel sidebarPanel = createSideBarTitledPanel(title, fatstyle);
        for (JComponent component : components) {
            if (component != null) {
                sidebarPanel.add(component, VerticalLayout.place(internalGap, true));
            }
        }
        return sidebarPanel;
    }

    /**
     * Both branches cast the border to RoundLineBorder, so a different border type from
     * OrbitBorders fails with ClassCastException. In the non-fat style the spacing is zeroed and
     * the outline is not rendered, so only the title shows.
     */
    public static JPanel createSideBarTitledPanel(String title, boolean fatstyle) {
        JPanel createdPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0f));
        RoundLineBorder titledRoundBorder;
        if (fatstyle) {
            titledRoundBorder = (RoundLineBorder) OrbitBorders.createTitledBorder(title, fatstyle);
            createdPanel.setBorder(titledRoundBorder);
        } else {
            titledRoundBorder = (RoundLineBorder) OrbitBorders.createTitledBorder(title);
            titledRoundBorder.setInnerSpacing(noInsets);
            titledRoundBorder.setOuterSpacing(noInsets);
            titledRoundBorder.setRenderBorder(false);
        }
        createdPanel.setBorder(titledRoundBorder);
        return createdPanel;
    }

    public static JPanel createSideBarTitledPanel(String title, JComponent... components) {
        return createSideBarTitledPanel(title, false, components);
    }

    public static JPanel createSideBarPanel() {
        return createSideBarPanel(new VerticalLayout(5, 0.0f));
    }

    /**
     * Create a simple panel with sidebar background, using the given layout.
     *
     * @return
     */
    public static JPanel createSideBarPanel(LayoutManager layoutManager) {
        // The stored setting must match a PanelStyle constant name exactly. Otherwise valueOf
        // throws IllegalArgumentException, and RoundedFlat is only the default when the setting is
        // absent.
        final String settingPanelStyle = Settings.get("torvibex.sidebar.panelstyle", OrbitComponents.PanelStyle.RoundedFlat.toString());
        final OrbitComponents.PanelStyle panelStyle = OrbitComponents.PanelStyle.valueOf(settingPanelStyle);
        JPanel panelSideOrbit = OrbitComponents.createPanel(panelStyle, layoutManager);
        return panelSideOrbit;
    }

    /**
     * Create a sidebar panel with a menu option. Useful when a path may be
     * defined or when options are required.
     *
     * @param title
     * @param componentPath
     * @param actions
     * @return
     */
    public static JPanel createFileOptionsMenuSideBarPanel(String title, JTextField componentPath, ToolAction[] actions) {
        // The text field's preferred size is forced to 122 x 25, replacing any size set earlier.
        // Each action becomes one menu item, so an empty array gives an empty options menu.
        OToolBar sidebar = OrbitComponents.createToolBar(2);
        componentPath.setPreferredSize(new Dimension(122, 25));
        sidebar.add(componentPath);
        OMenuButton menuOption = createOptionsMenuButton();
        for (int action = 0; action < actions.length; action++) {
            menuOption.add(actions[action].createMenuItem(null, true, false, true));
        }
        sidebar.add(menuOption.getComponent());
        sidebar.setBorder(OrbitBorders.createTitledBorder(title));
        return sidebar;
    }

    public static JPanel createFileOptionsMenuSideBarPanel(JTextField componentPath, OMenuButton menu) {
        OToolBar sidebar = OrbitComponents.createToolBar(2);
        componentPath.setPreferredSize(new Dimension(122, 25));
        sidebar.add(componentPath);
        sidebar.add(menu.getComponent());
        // The title comes from the language setting and falls back to "File".
        sidebar.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("torvibex_tools.file.title", "File")));
        
        return sidebar;
    }
    
    /**
     * Create a sidebar panel with some button that apply with a unique action.
     *
     * @param title
     * @param componentPath
     * @param action
     * @return
     */
    public static JPanel createFileSideBarPanel(String title, JTextField componentPath, ToolAction action) {
        OToolBar sidebar = OrbitComponents.createToolBar(2);
        componentPath.setPreferredSize(new Dimension(122, 25));
        sidebar.add(componentPath);
        sidebar.add(createSideBarPanelButton(action));
        sidebar.setBorder(OrbitBorders.createTitledBorder(title));
        return sidebar;
    }

    /**
     * This variant has no titled border; the toolbar is wrapped in a RoundedFlat panel instead.
     */
    public static JPanel createFileSideBarPanel(JTextField componentPath, ToolAction action) {
        OToolBar sidebar = OrbitComponents.createToolBar(2);
        componentPath.setPreferredSize(new Dimension(122, 25));
        sidebar.add(componentPath);
        sidebar.add(createSideBarPanelButton(action));
        JPanel sideBarPanel = OrbitComponents.createPanel(OrbitComponents.PanelStyle.RoundedFlat);
        sideBarPanel.add(sidebar);
        return sideBarPanel;
    }

    /**
     * Add buttons specific to the sidebar design. The buttons will have specific borders and background
     * which are defined here. So, do not change the button style.
     *
     * @param action
     * @return
     */
    public static JButton createSideBarPanelButton(ToolAction action) {
        return createSideBarPanelButton(action, false, true, true);
    }

    public static JButton createSideBarPanelButton(ToolAction action, boolean withText, boolean withIcon, boolean withTooltip) {
        return createSideBarPanelButton(action.createButton(withText, withIcon, withTooltip));
    }

    /**
     * Changes the given button in place. With the content area and border unpainted, the sidebar
     * background shows through.
     */
    public static JButton createSideBarPanelButton(JButton butt) {
        butt.setContentAreaFilled(false);
        butt.setBorderPainted(false);
        return butt;
    }

    /**
     * FileSelection management
     */
    /**
     * Create a button for the FileSelection panel.
     * It is created from the associated action.
     * By default the button is represented with an icon only.
     *
     * @param action the associated action
     * @return 
     */
    public static JButton getFileSelectionButton(ToolAction action) {
        // The icon is set on the action itself, so it stays on the action after this button is
        // created.
        action.setIcon(Resources.getImageIcon("file_selection.gif"));
        JButton button = action.createButton(false, true, true);
        // This is 20 pixels wide, while the action-less variant below is 24.
        button.setPreferredSize(new Dimension(20, HEIGHT_COMP));
        return createSideBarPanelButton(button);
    }

    /**
     * Get a button for the FileSelection panel.
     * @return 
     */
    public static JButton getFileSelectionButton() {
        JButton button = OrbitComponents.createButton(Resources.getImageIcon("file_selection.gif"));
        button.setPreferredSize(new Dimension(24, HEIGHT_COMP));
        return createSideBarPanelButton(button);
    }

    /**
     * Get a TextField for the FileSelection panel with a defined size.
     * The text field is non editable.
     * @return 
     */
    public static JTextField getFileSelectionTextField() {
        JTextField text = OrbitComponents.createTextFieldNotEditable();
        setFixedSize(text);
        return text;
    }
    
    /**
     * get a TextField for the File SelectionPanel
     * @param width fixe the width size of the field
     * @return 
     */
    public static JTextField getFileSelectionTextField(int width) {
        JTextField text = OrbitComponents.createTextFieldNotEditable();
        text.setPreferredSize(new Dimension(width, HEIGHT_COMP));
        return text;
    }

    /**
     * Get a panel for the FileSelection
     * @param text
     * @param button
     * @return 
     */
    public static JPanel getFileSelectionPanel(JTextField text, JButton button) {
        JPanel panel = OrbitComponents.createPanel(new HorizontalLayout());
        panel.add(text, HorizontalLayout.place(0, false, true));
        panel.add(button, HorizontalLayout.place(0));
        return panel;
    }

    /**
     * symbol selection management
     */
    public static JTextField getSymbolSelectionTextField(){
        JTextField text = OrbitComponents.createTextFieldNotEditable();
        text.setPreferredSize(new Dimension(120, HEIGHT_COMP));
        return text;
    }
    public static JButton getSymbolSelectionButton(){
        JButton button = OrbitComponents.createButton(Settings.getLanguage("torvibex_tools.symbol_selection.button","Symbol"));
        button.setToolTipText(Settings.getLanguage("torvibex_tools.csymbol_selection.button.tooltip","Choose a symbol from a list"));
        button.setPreferredSize(new Dimension(60, HEIGHT_COMP));
        return button;
    }

    /**
     * CRS selection management
     */
    public static JTextField getCRSSelectionTextField(){
        JTextField text = OrbitComponents.createTextFieldNotEditable();
        text.setPreferredSize(new Dimension(120, HEIGHT_COMP));
        return text;
    }
    public static JButton getCRSSelectionButton(){
        JButton button = OrbitComponents.createButton(Settings.getLanguage("torvibex_tools.crs_selection.button","CRS"));
        button.setToolTipText(Settings.getLanguage("torvibex_tools.crs_selection.button.tooltip","Choose a CRS from a list"));
        button.setPreferredSize(new Dimension(40, HEIGHT_COMP));
        return button;
    }
    public static JPanel getCRSSelectionPanel(JTextField text, JButton button){
        return getCRSSelectionPanel(text, button, null);
    }
    /**
     * The comment label is optional. The button sits 5 pixels after the text field.
     */
    public static JPanel getCRSSelectionPanel(JTextField text, JButton button, JLabel comment){        
        JPanel panel = OrbitComponents.createPanel(new HorizontalLayout());
        panel.add(text, HorizontalLayout.place(0));
        panel.add(button, HorizontalLayout.place(5));
        if(comment!=null){
            panel.add(comment, HorizontalLayout.place(0));
        }
        return panel;
    }

    /**
     * Add buttons specific to the sidebar design.
     *
     * @param andFix
     * @return
     */
    public static JToggleButton createSideBarPanelToggleButton(ToolAction andFix, boolean isSelected) {
        return createSideBarPanelToggleButton(andFix, isSelected, false, true, true);
    }

    public static JToggleButton createSideBarPanelToggleButton(ToolAction action, boolean isSelected, boolean withText, boolean withIcon, boolean withTooltip) {
        return createSideBarPanelToggleButton(action.createToggleButton(isSelected, withText, withIcon, withTooltip));
    }

    /**
     * Only the border is hidden; unlike createSideBarPanelButton, the content area stays filled.
     */
    public static JToggleButton createSideBarPanelToggleButton(JToggleButton toggleButton) {
        toggleButton.setBorderPainted(false);
        return toggleButton;
    }

    /**
     * Recurses depth-first through the tree. Children that are not JComponents get no colour and
     * are not descended into.
     */
    private static void setChildrenBackground(JComponent component, Color color) {
        Component[] components = component.getComponents();
        if (components == null || components.length == 0) {
            return;
        }
        for (int i = 0; i < components.length; i++) {
            final Component component1 = components[i];
            if (component1 instanceof JComponent) {
                JComponent child = (JComponent) component1;
                child.setBackground(color);
                setChildrenBackground(child, color);
            }
        }
    }

    /**
     * The colour is applied only to the components present now; children added later keep their
     * own background.
     */
    public static void setBackgroundColor(JComponent component) {
        component.setBackground(OrbitColor.GRAY_5);
        setChildrenBackground(component, OrbitColor.GRAY_5);
    }

    public static JPanel getTitlePanel(String titleText) {
        JLabel title = OrbitComponents.createLabel(titleText);
        // UIManager returns null when the look and feel lacks "Button.font", and deriveFont would
        // then throw.
        title.setFont(UIManager.getFont("Button.font").deriveFont(Font.BOLD));
        title.setBorder(new EmptyBorder(5, 0, 5, 0));
        // The empty label exists only so its bottom line border draws a separator under the title.
        JLabel labelLine = OrbitComponents.createLabel("");
        labelLine.setBorder(new LineBorder(OrbitColor.GRAY_4, 0, 0, 1, 0));
        JPanel titlePanel = OrbitComponents.createPanel(new BorderLayout());
        titlePanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        titlePanel.add(title, BorderLayout.NORTH);
        titlePanel.add(labelLine, BorderLayout.CENTER);
        
        return titlePanel;
    }
}

/*
 * Configures the application's Swing look and feel on top of JGoodies Plastic. The constructor
 * switches off Plastic's 3D effects and makes OrbitTheme the active theme, so its fonts and colors
 * feed the defaults. Swing then calls initClassDefaults and initComponentDefaults. Each first lets
 * Plastic fill the table and then overwrites chosen keys, so the application's own UI delegates,
 * borders, colors and icons win over Plastic's. A private border class for menu items is nested
 * here as well.
 */
package com.torvibex.app.torvibex.theme;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.torvibex.tool.ui.OrbitColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ButtonModel;
import javax.swing.JMenuItem;
import javax.swing.UIDefaults;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.metal.MetalIconFactory;

/**
 * The look and feel of TorviBex.
 */
public class OrbitLookAndFeel extends PlasticLookAndFeel {

    /**
     * Create a new look and feel for TorviBex.
     */
    public OrbitLookAndFeel() {
        // Plastic's 3D shading is turned off before the theme is installed, so the flat theme
        // colors are used as they are.
        set3DEnabled(false);
        OrbitTheme theme = new OrbitTheme();
        // installTheme registers the theme among Plastic's known themes. setPlasticTheme makes it
        // the current one, which the defaults are built from when this look and feel is installed.
        installTheme(theme);
        setPlasticTheme(theme);
    }

    /**
     * Define class defaults.
     *
     * @param defaults The class defaults.
     */
    @Override
    protected void initClassDefaults(UIDefaults defaults) {
        // Plastic's entries go in first, so the puts below replace its delegates for the same keys
        // instead of being overwritten by them.
        super.initClassDefaults(defaults);
        // The array alternates a UI key with a fully qualified delegate class name. Swing loads
        // that class by name only when a component of that kind first needs its UI, so a
        // misspelled name fails then and not here.
        defaults.putDefaults(new Object[]{"ButtonUI", "com.torvibex.tool.ui" + ".plaf.ORoundButtonUI",
                "ToggleButtonUI", "com.torvibex.tool.ui.plaf" +
                ".ORoundButtonUI", "CheckBoxUI", "com.torvibex.tool.ui" + ".plaf.OCheckBoxUI", "RadioButtonUI",
                "com.torvibex.tool.ui" + ".plaf.ORadioButtonUI", "TextFieldUI", "com.torvibex.tool.ui.plaf" +
                ".OTextFieldUI", "FormattedTextFieldUI", "com.torvibex.tool.ui.plaf" + ".OTextFieldUI",
                "PasswordFieldUI", "com.torvibex.tool.ui.plaf" + ".OPasswordFieldUI", "TextAreaUI",
                "com.torvibex.tool.ui.plaf" + ".OTextAreaUI", "ComboBoxUI", "com.torvibex.tool.ui.plaf" +
                ".OComboBoxUI", "ScrollBarUI", "com.torvibex.tool.ui.plaf" + ".OSoftScrollBarUI", "SpinnerUI",
                "com.torvibex.tool" + ".ui.plaf.OSpinnerUI", "TableUI", "com.torvibex.tool.ui.plaf" + ".OTableUI",
                "TableHeaderUI", "com.torvibex.tool.ui.plaf" + ".OTableHeaderUI", "TreeUI", "com.torvibex.tool" +
                                                                                            ".ui" + ".plaf.OTreeUI",
                "ListUI", "com.torvibex.tool.ui.plaf" + ".OListUI", "PanelUI", "com.torvibex.tool.ui" + ".plaf" +
                                                                                       ".OPanelUI", "ProgressBarUI",
                "com.torvibex.tool.ui.plaf" + ".OProgressBarUI", "FileChooserUI", "com.torvibex.tool.ui.plaf" +
                                                                                          ".OFileChooserUI",
                "PopupMenuSeparatorUI", "com.torvibex.tool.ui.plaf" +
                                                ".OPopupMenuSeparatorUI"});
    }

    /**
     * Define component defaults.
     *
     * @param defaults The component defaults.
     */
    @Override
    protected void initComponentDefaults(UIDefaults defaults) {
        // Called first for the same reason as in initClassDefaults: every key put below must
        // replace the value Plastic set.
        super.initComponentDefaults(defaults);

        // Menu
        defaults.put("Menu.border", new BorderUIResource.CompoundBorderUIResource(null, new BasicBorders.MarginBorder()));

        // CheckBox
        defaults.put("CheckBox.border", null);

        // Spinner
        defaults.put("Spinner.border", null);

        // Tree
        defaults.put("Tree.rendererFillBackground", Boolean.FALSE);
        // A color with alpha 0 is fully transparent. Together with rendererFillBackground set to
        // false, tree rows paint no selection or text background at all.
        defaults.put("Tree.selectionBackground", new ColorUIResource(new Color(0, 0, 0, 0)));
        defaults.put("Tree.textBackground", new ColorUIResource(new Color(0, 0, 0, 0)));

        // ToolTip
        defaults.put("ToolTip.foreground", new ColorUIResource(OrbitColor.WHITE));
        // Tooltip text is white when the tooltip is active and black when it is inactive.
        defaults.put("ToolTip.foregroundInactive", new ColorUIResource(OrbitColor.BLACK));

        // TabbedPane
        defaults.put("TabbedPane.darkShadow", new ColorUIResource(new Color(0, 0, 0, 0)));
        // Transparent shadow and highlight colors hide those tab edges. The selected tab is marked
        // only by its GRAY_5 fill.
        defaults.put("TabbedPane.selectHighlight", new ColorUIResource(new Color(0, 0, 0, 0)));
        defaults.put("TabbedPane.selected", new ColorUIResource(OrbitColor.GRAY_5));

        // FilChooser
        defaults.put("FileChooser.detailsViewIcon", MetalIconFactory.getFileChooserDetailViewIcon());
        // Metal's file chooser toolbar icons are used for the detail view, home, list view, new
        // folder and up folder buttons.
        defaults.put("FileChooser.homeFolderIcon", MetalIconFactory.getFileChooserHomeFolderIcon());
        defaults.put("FileChooser.listViewIcon", MetalIconFactory.getFileChooserListViewIcon());
        defaults.put("FileChooser.newFolderIcon", MetalIconFactory.getFileChooserNewFolderIcon());
        defaults.put("FileChooser.upFolderIcon", MetalIconFactory.getFileChooserUpFolderIcon());
        defaults.put("FileChooser.upFolderIcon", MetalIconFactory.getFileChooserUpFolderIcon());
        // Plastic loads the file and tree icons beside this class, where none is shipped.
        defaults.put("FileView.computerIcon", MetalIconFactory.getTreeComputerIcon());
        defaults.put("FileView.directoryIcon", MetalIconFactory.getTreeFolderIcon());
        defaults.put("FileView.fileIcon", MetalIconFactory.getTreeLeafIcon());
        defaults.put("FileView.floppyDriveIcon", MetalIconFactory.getTreeFloppyDriveIcon());
        defaults.put("FileView.hardDriveIcon", MetalIconFactory.getTreeHardDriveIcon());
        // Open and closed folders get the same icon, so expanding a tree node does not change its
        // icon.
        defaults.put("Tree.closedIcon", MetalIconFactory.getTreeFolderIcon());
        defaults.put("Tree.openIcon", MetalIconFactory.getTreeFolderIcon());
        defaults.put("Tree.leafIcon", MetalIconFactory.getTreeLeafIcon());
    }

    /**
     * Border for menu items; it paints nothing.
     */
    private static final class MenuBorder extends AbstractBorder implements UIResource {

        /**
         * Base insets.
         */
        final static Insets itemMargins = new Insets(2, 2, 2, 2);


        @Override
        public final void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            // The cast means this border may only be set on JMenuItem components. On any other
            // component, painting throws a ClassCastException.
            JMenuItem b = (JMenuItem) c;
            ButtonModel model = b.getModel();
            if (model.isArmed() || model.isSelected()) {
            } else if (model.isRollover()) {
            }
        }
    }
}

/*
 * Builds the side panel of the print layout editor: a row of New, Open, Save and Print buttons
 * above a container that shows the property panel of the single selected layout component. All
 * four actions report back to actionPerformed, which tells them apart by identity and delegates to
 * the template held by the layout component. Other layout code calls updateSelection,
 * updateComponent and applyAlignment to keep the property panel, the blocks and the page display
 * in step after a selection change or an edit.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.AnnotationPrintBlock;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Side bar of the print layout: creates, opens and saves layout templates, prints, and shows the
 * properties of the selected layout component.
 */
final class SideBar implements ToolAction.Listener {

    /**
     * Extensions offered in the file dialogs: layout templates for open and save, images for
     * chooseFile.
     */
    private static final String[] LAYOUT_EXTENSIONS = {"opl"};
    private static final String[] IMAGE_EXTENSIONS = {"png", "jpg", "jpeg", "gif", "bmp", "tif"};

    private LayoutComponent layoutComponent;
    private JPanel panel;
    private JPanel propertiesContainer;
    /**
     * Property panels kept across selections and handed to PropertiesPanel.create, which may reuse
     * them instead of building new ones.
     */
    private HashMap<String, PropertiesPanel> propertiesCache;
    /**
     * The panel currently shown; null when no component or several components are selected.
     */
    private PropertiesPanel propertiesPanel;

    private ToolAction newAction;
    private ToolAction openAction;
    private ToolAction saveAction;
    private ToolAction printAction;

    SideBar(LayoutComponent layoutComponent) {
        this.layoutComponent = layoutComponent;
        this.propertiesCache = new HashMap<String, PropertiesPanel>();

        newAction = ToolActionFactory.create("", "printlayout.sidebar.new", "New", "Create a new print layout", this);
        openAction = ToolActionFactory.create("", "printlayout.sidebar.open", "Open...", "Open a print layout", this);
        saveAction = ToolActionFactory.create("", "printlayout.sidebar.save", "Save...", "Save the print layout", this);
        printAction = ToolActionFactory.create("", "printlayout.sidebar.print", "Print", "Print the layout", this);

        JPanel buttons = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(newAction.createButton());
        buttons.add(openAction.createButton());
        buttons.add(saveAction.createButton());
        buttons.add(printAction.createButton());

        propertiesContainer = OrbitComponents.createPanel(new BorderLayout());

        panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
        panel.add(buttons, VerticalLayout.place(0, true));
        panel.add(propertiesContainer, VerticalLayout.place(5, true, true));
    }

    final JComponent getComponent() {
        return panel;
    }

    /**
     * The properties panel of the selected component, or null.
     */
    final PropertiesPanel getPropertiesPanel() {
        return propertiesPanel;
    }

    /**
     * The layout component was activated: the side bar shows the current selection.
     */
    final void activate() {
        updateSelection();
    }

    /**
     * Shows the properties of the selected component (only for a single selection).
     */
    final void updateSelection() {
        DynamicComponent[] selections = layoutComponent.getSelections();
        // Reset first so a stale panel is never kept when the selection is empty or has several
        // items.
        propertiesPanel = null;
        if (selections.length == 1) {
            propertiesPanel = PropertiesPanel.create(selections[0], propertiesCache, layoutComponent.getLayoutViewport());
        }
        // The old panel is removed before the new one is added; revalidate and repaint are needed
        // because the container changes after it was shown.
        propertiesContainer.removeAll();
        if (propertiesPanel != null) {
            propertiesContainer.add(propertiesPanel.getComponent(), BorderLayout.CENTER);
        }
        propertiesContainer.revalidate();
        propertiesContainer.repaint();
    }

    /**
     * Replaces the template by the default layout.
     */
    final void newPrintLayout() {
        // Selections are cleared before the template is replaced; then the print data is refreshed
        // and the component shown, in that order.
        layoutComponent.clearSelections();
        layoutComponent.getTemplate().loadDefaultTemplate();
        layoutComponent.updatePrintData();
        layoutComponent.show();
    }

    /**
     * Loads a layout template file.
     */
    final void openPrintLayout(String fileName) {
        try {
            layoutComponent.clearSelections();
            layoutComponent.getTemplate().load(fileName, true);
            // The last folder is remembered only after the template has loaded, since a failing
            // load jumps to the catch first.
            FileSelection.setLastLocation(new java.io.File(fileName).getParentFile());
            layoutComponent.updatePrintData();
            layoutComponent.show();
        } catch (Exception e) {
            Message.printError("SideBar", e, "Error while opening print layout '" + fileName + "'");
            // The user sees the localized message plus the exception text, and the error is also
            // logged.
            MessageDialog.showErrorDialog(panel, Settings.getLanguage("printlayout.sidebar.open.error",
                    "The print layout can't be opened.") + "\n" + e.getMessage());
        }
    }

    /**
     * Lets the user choose an image file.
     *
     * @return the file name, or null if cancelled
     */
    final String chooseFile() {
        return FileSelection.selectReadFile(null, panel, null, IMAGE_EXTENSIONS, new String[]{"Image"});
    }

    /**
     * Checks that an image can be placed in the layout.
     *
     * @return true if the image can be used
     */
    final boolean loadImage(FileImage image) {
        // An image with zero or negative width or height is rejected with an error dialog; callers
        // should place the image only when this returns true.
        if (image.getWidth() <= 0 || image.getHeight() <= 0) {
            MessageDialog.showErrorDialog(panel, Settings.getLanguage("printlayout.sidebar.image.error",
                    "The image has no content."));
            return false;
        }
        return true;
    }

    /**
     * A component changed (text, font): its blocks are laid out again, its properties shown again
     * when selected, and the page repainted on request.
     */
    final void updateComponent(DynamicComponent component, boolean repaint) {
        // Both blocks of the component are laid out again, and validate skips a missing one.
        validate(component.getBlock(true));
        validate(component.getBlock(false));
        // The property panel is refreshed only when it shows this very component.
        if (propertiesPanel != null && propertiesPanel.getTemplateComponent() == component) {
            propertiesPanel.showProperties(component);
        }
        if (repaint) {
            layoutComponent.getPageDisplayComponent().repaint();
        }
    }

    private static void validate(PrintBlock block) {
        if (block != null) {
            // Invalidate comes first so that validate recomputes the layout instead of keeping the
            // old one.
            block.invalidate();
            block.validate();
        }
    }

    /**
     * Places the text of a text component in its box: the alignments are fractions of the box
     * (0 left/top, 0.5 centre, 1 right/bottom) giving the anchor point of the text.
     */
    final void applyAlignment(DynamicComponent component, boolean repaint, double alignmentX, double alignmentY) {
        PrintBlock block = component.getBlock(true);
        // Only annotation blocks carry text to place; other components are left unchanged.
        if (!(block instanceof AnnotationPrintBlock)) {
            return;
        }
        SpatialInformationObject annotation = ((AnnotationPrintBlock) block).getAnnotation();
        CoordinateModel coordinateModel = Annotations.COORDINATE_MODEL;
        // Example: alignments 0.5 and 0 on a 100 by 40 box give x 50 and y (1-0)*40 = 40, the top
        // centre.
        double x = alignmentX * component.getWidth();
        // The block's y axis points up, the alignment counts from the top.
        double y = (1.0 - alignmentY) * component.getHeight();
        annotation.setSpatialObject(SpatialPoint.create(coordinateModel, coordinateModel.createXY(x, y)));
        PrintBlock other = component.getBlock(false);
        // The second block gets its own point only when it holds a different annotation, so a
        // shared annotation is not set twice.
        if (other instanceof AnnotationPrintBlock && ((AnnotationPrintBlock) other).getAnnotation() != annotation) {
            SpatialInformationObject otherAnnotation = ((AnnotationPrintBlock) other).getAnnotation();
            otherAnnotation.setSpatialObject(SpatialPoint.create(coordinateModel, coordinateModel.createXY(x, y)));
        }
        if (repaint) {
            // Relayout and repaint go through updateComponent so that the property panel stays in
            // step too.
            updateComponent(component, true);
        }
    }

    @Override
    public final void actionPerformed(ToolAction action) {
        // Actions are matched by identity against the four created in the constructor; any other
        // action does nothing.
        if (action == newAction) {
            newPrintLayout();
        } else if (action == openAction) {
            String fileName = FileSelection.selectReadFile(null, panel, null, LAYOUT_EXTENSIONS, new String[]{"Print Layout"});
            if (fileName != null) {
                openPrintLayout(fileName);
            }
        } else if (action == saveAction) {
            // The save dialog starts at the template's current file name; cancelling either dialog
            // returns null and nothing happens.
            String fileName = FileSelection.selectWriteFile(null, panel, layoutComponent.getTemplate().getFileName(),
                    LAYOUT_EXTENSIONS, "Print Layout");
            if (fileName != null) {
                try {
                    // A failed write is logged and reported in an error dialog.
                    layoutComponent.getTemplate().write(fileName);
                } catch (Exception e) {
                    Message.printError("SideBar", e, "Error while saving print layout '" + fileName + "'");
                    MessageDialog.showErrorDialog(panel, Settings.getLanguage("printlayout.sidebar.save.error",
                            "The print layout can't be saved.") + "\n" + e.getMessage());
                }
            }
        } else if (action == printAction) {
            layoutComponent.print();
        }
    }
}

/*
 * Builds the annotation side panel as a vertical stack of rows. From top to bottom these are the
 * mode buttons made from MODES, a read-only description, the GraphicsPanel components, the item
 * actions and the file actions. Every ToolAction reports back to actionPerformed, which maps the
 * pressed action to an AnnotationManager call and then refreshes. The manager is created with this
 * panel as its listener and calls setComponents and refresh, which keep the button highlight,
 * description and enabled states in step with its mode, selection and items. Global attribute
 * edits from the GraphicsPanel are forwarded straight to the manager.
 */
package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicsGlobalChangeListener;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicsPanel;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Side panel of the annotations: a button per annotation kind, the graphic attributes of the
 * selected or new annotation, and the file and item actions. It creates the AnnotationManager on
 * the measure manager of the desktop and is its panel listener.
 */
public class AnnotationControlPanel implements AnnotationPanelListener, ToolAction.Listener, GraphicsGlobalChangeListener {

    /**
     * Each row holds the mode number as text, a key suffix and a label. The suffix builds both the
     * language key and the icon name; for example, the text row gives
     * "core_uif.annotation.mode.text" and "annotation_text.png". The first column becomes the
     * action command, which actionPerformed parses back to an int and refresh compares with "" +
     * mode.
     */
    private static final String[][] MODES = {
            {"" + AnnotationMode.MODE_ICON, "icon", "Icon"},
            {"" + AnnotationMode.MODE_TEXT, "text", "Text"},
            {"" + AnnotationMode.MODE_TAG, "tag", "Tag"},
            {"" + AnnotationMode.MODE_LINE, "line", "Line"},
            {"" + AnnotationMode.MODE_POLYLINE, "polyline", "Polyline"},
            {"" + AnnotationMode.MODE_FREE_LINE, "free_line", "Free line"},
            {"" + AnnotationMode.MODE_FREE_AREA, "free_area", "Area"},
            {"" + AnnotationMode.MODE_CIRCLE_AREA, "circle_area", "Circle"},
            {"" + AnnotationMode.MODE_OBJECT, "object", "3D object"},
            {"" + AnnotationMode.MODE_IMAGE, "image", "Image"}};

    private final UIFDesktop desktop;
    private final AnnotationManager manager;
    private final GraphicsPanel graphicsPanel;
    private final JPanel root;
    private final JTextArea descriptionArea;
    /**
     * Insertion order follows MODES, and the map serves both to recognise mode actions and to find
     * the buttons to highlight.
     */
    private final LinkedHashMap<ToolAction, JButton> modeButtons = new LinkedHashMap<ToolAction, JButton>();
    private final ToolAction openAction, addAction, downloadAction, deleteAction, deleteAllAction,
            previousAction, nextAction, zoomAction, stopAction;

    public AnnotationControlPanel(UIFDesktop desktop, ViewportFunctionGroup functionGroup) {
        this.desktop = desktop;
        MeasureManager measureManager = desktop.getMeasureManager();
        // The manager gets this panel as its AnnotationPanelListener, so its later changes call
        // setComponents and refresh here.
        this.manager = new AnnotationManager(measureManager.getViewerGroup(), functionGroup, this, desktop, measureManager);
        this.graphicsPanel = new GraphicsPanel(measureManager);
        graphicsPanel.addGraphicsGlobalChangeListener(this);

        root = OrbitComponents.createPanel(new VerticalLayout());
        JPanel modePanel = OrbitComponents.createPanel(new HorizontalLayout());
        for (String[] mode : MODES) {
            // The label text is passed twice, as the third and fourth arguments.
            ToolAction action = ToolActionFactory.create(mode[0], "core_uif.annotation.mode." + mode[1], mode[2], mode[2],
                    "annotation_" + mode[1] + ".png", this);
            JButton button = action.createButton();
            modeButtons.put(action, button);
            modePanel.add(button, HorizontalLayout.place(2));
        }
        openAction = action("open", "Open...");
        addAction = action("add", "Add...");
        downloadAction = action("download", "Download...");
        deleteAction = action("delete", "Delete");
        deleteAllAction = action("delete_all", "Delete All");
        previousAction = action("previous", "Previous");
        nextAction = action("next", "Next");
        zoomAction = action("zoom", "Zoom to");
        stopAction = action("stop", "Stop");
        JPanel itemPanel = OrbitComponents.createPanel(new HorizontalLayout());
        // Fixed button order in the item row: previous, next, zoom, delete, stop.
        for (ToolAction action : new ToolAction[]{previousAction, nextAction, zoomAction, deleteAction, stopAction}) {
            itemPanel.add(action.createButton(), HorizontalLayout.place(2));
        }
        JPanel filePanel = OrbitComponents.createPanel(new HorizontalLayout());
        // Fixed button order in the file row: open, add, download, delete all.
        for (ToolAction action : new ToolAction[]{openAction, addAction, downloadAction, deleteAllAction}) {
            filePanel.add(action.createButton(), HorizontalLayout.place(2));
        }
        descriptionArea = OrbitComponents.createTextArea("");
        // Only refresh writes this area; it shows the mode description or a prompt.
        descriptionArea.setEditable(false);

        root.add(modePanel, VerticalLayout.place(0, true));
        root.add(descriptionArea, VerticalLayout.place(5, true));
        root.add(graphicsPanel.getObjectComponent(), VerticalLayout.place(5, true));
        root.add(graphicsPanel.getGlobalComponent(), VerticalLayout.place(5, true));
        root.add(graphicsPanel.getNotesComponent(), VerticalLayout.place(5, true));
        root.add(itemPanel, VerticalLayout.place(5, true));
        root.add(filePanel, VerticalLayout.place(5, true));
        // The first refresh sets the initial highlight, description and enabled states before the
        // panel is shown.
        refresh();
    }

    private ToolAction action(String key, String label) {
        // The item and file actions have no icon, so null is passed where mode actions give a png
        // name.
        return ToolActionFactory.create(key, "core_uif.annotation.button." + key, label, (String) null, this);
    }

    public final JPanel getComponent() {
        return root;
    }

    public final AnnotationManager getAnnotationManager() {
        return manager;
    }

    /** The sidebar shows another panel: the annotations are prepared (shown) or put away. */
    public final void changeVisibleSidebarPanel(Component panel) {
        // True only when the shown panel is exactly this root; any other panel, or null, gives
        // false.
        manager.changeVisibleSidebarPanel(panel != null && panel == root);
    }

    /** Opens annotation files: the first replaces the annotations, the others are added. */
    public final void openFiles(ArrayList<String> fileNames) {
        // A null list does nothing. For ["a", "b", "c"], "a" is opened and "b" and "c" are added
        // after it.
        for (int i = 0; fileNames != null && i < fileNames.size(); i++) {
            if (i == 0) {
                manager.actionOpenWithFileName(fileNames.get(i));
            } else {
                manager.actionAddWithFileName(fileNames.get(i));
            }
        }
    }

    @Override
    public void actionPerformed(ToolAction action) {
        // The dialog title is localised, with "Annotations" as the fallback.
        String title = Settings.getLanguage("core_uif.annotation.file.title", "Annotations");
        String extension = AnnotationManager.EXTENSION_FORMAT;
        if (action == openAction || action == addAction) {
            String file = FileSelection.selectReadFile(title, root, null, new String[]{extension}, AnnotationManager.DESCRIPTION_FORMAT);
            // A null file name leaves the annotations untouched.
            if (file != null) {
                if (action == openAction) {
                    manager.actionOpenWithFileName(file);
                } else {
                    manager.actionAddWithFileName(file);
                }
            }
        } else if (action == downloadAction) {
            String file = FileSelection.selectWriteFile(title, root, null, new String[]{extension}, AnnotationManager.DESCRIPTION_FORMAT);
            if (file != null) {
                manager.actionDownload(file);
            }
        } else if (action == deleteAction) {
            manager.actionDelete();
        } else if (action == deleteAllAction) {
            manager.actionDeleteAll();
        } else if (action == previousAction) {
            manager.previousAnnotationItem();
        } else if (action == nextAction) {
            manager.nextAnnotationItem();
        } else if (action == zoomAction) {
            manager.actionZoomToExtent();
        } else if (action == stopAction) {
            manager.actionStop(true);
        } else if (modeButtons.containsKey(action)) {
            manager.actionTools(Integer.parseInt(action.getCommand()));
        }
        // refresh runs after every action, including those that match no branch.
        refresh();
    }

    // -------------------------------------------------------------------------------------------
    // AnnotationPanelListener
    // -------------------------------------------------------------------------------------------

    @Override
    public void setComponents(boolean currentFunctionChanged) {
        graphicsPanel.setObjectPanel(manager.getMode());
        graphicsPanel.setComponents();
        // The attribute controls are usable only while an annotation tool is active or an item is
        // selected.
        graphicsPanel.enabledComponents(manager.hasAnnotationControl() || manager.hasSelectedAnnotationItem());
        // Focus moves to the attributes only when the current function changed, so ordinary
        // updates do not steal focus.
        if (currentFunctionChanged) {
            graphicsPanel.setFocus();
        }
        refresh();
    }

    @Override
    public void refresh() {
        // -1 means no active tool. It selects the prompt text, disables stop, and is compared with
        // each button's command for the highlight.
        int mode = manager.hasAnnotationControl() ? manager.getMode() : -1;
        for (java.util.Map.Entry<ToolAction, JButton> entry : modeButtons.entrySet()) {
            boolean active = entry.getKey().getCommand().equals("" + mode);
            AnnotationComponents.setBorderColor(entry.getValue(), active);
        }
        descriptionArea.setText(mode >= 0 ? manager.getDescription() : Settings.getLanguage("core_uif.annotation.panel.select", "Select an annotation type"));
        boolean hasItems = manager.hasAnnotationItems();
        boolean selected = manager.hasSelectedAnnotationItem();
        deleteAction.setEnabled(selected);
        zoomAction.setEnabled(selected);
        deleteAllAction.setEnabled(hasItems);
        // Download needs something to write: either existing items or a selected item.
        downloadAction.setEnabled(hasItems || selected);
        previousAction.setEnabled(hasItems);
        nextAction.setEnabled(hasItems);
        stopAction.setEnabled(mode >= 0);
        // Revalidate and repaint because the description text and button borders may have changed
        // size or look.
        root.revalidate();
        root.repaint();
    }

    // -------------------------------------------------------------------------------------------
    // GraphicsGlobalChangeListener: global attribute changes apply to all annotations
    // -------------------------------------------------------------------------------------------

    @Override
    public void changedGlobalGraphicAttribute(String attributeName, int transparencyValue) {
        manager.changedGlobalGraphicAttribute(attributeName, transparencyValue);
    }

    @Override
    public void changedGlobalGraphicAttributeDirectLink(boolean value) {
        manager.changedGlobalGraphicAttributeDirectLink(value);
    }
}

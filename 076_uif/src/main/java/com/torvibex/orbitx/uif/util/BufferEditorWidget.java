/*
 * A viewport toolbar widget that lets the user place circles through a PerimeterFunctionGroup and
 * returns their outlines merged into one 2D SPath. The constructor builds the toolbar once. The
 * close button builds the path and calls either the Listener's finished or cancelled method, then
 * removes the widget from its container and clears the editor's active function. setContainer must
 * be called before the widget is closed or cancelled, because both paths call
 * container.removeWidget.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.util.perimeter.PerimeterFunctionGroup;
import com.torvibex.orbitx.uif.viewport.widget.I_ViewportWidget;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.orbitx.uif.viewport.widget.WidgetPlacement;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;
import com.torvibex.tool.ui.component.OTransparentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Buffer editor widget.
 */
public final class BufferEditorWidget implements I_ViewportWidget, ActionListener {

    private DataSetEditor dataSetEditor;
    private Listener listener;

    /**
     * Holds the placed circles and supplies the new, select and delete tools shown on the toolbar.
     */
    private PerimeterFunctionGroup perimeterFunctions;
    private OTransparentPanel toolBarPanel;
    private WidgetContainer container;

    /**
     * Last path built by getPath or by the close button; clearPath resets it to null.
     */
    private SPath path;

    public BufferEditorWidget(DataSetEditor dataSetEditor, Listener listener, double radius) throws Exception {
        if (dataSetEditor == null)
            throw new IllegalArgumentException("BufferEditorWidget : Dataset editor is null");
        if (listener == null)
            throw new IllegalArgumentException("BufferEditorWidget : Listener editor is null");

        this.dataSetEditor = dataSetEditor;
        this.listener = listener;

        perimeterFunctions = new PerimeterFunctionGroup(this.dataSetEditor, null);
        createToolBarPanel();

        // The radius is passed as text by string concatenation, so 2.5 becomes "2.5".
        perimeterFunctions.setFixedCircleRadius(radius+"");
    }

    /**
     * Rebuilds the path on every call rather than returning the cached one. It therefore returns
     * null once no circles remain, and it clears the current selection as a side effect.
     */
    public final SPath getPath() {
        path = buildPath();
        return path;
    }

    /**
     * Empties the perimeter group's selection and dataset as well, so the next buildPath finds no
     * circles.
     */
    public final void clearPath() {
        path = null;
        perimeterFunctions.clearSelectedObject();
        perimeterFunctions.clearDataSet();
    }

    /**
     * Starts the new-circle function just as pressing its toolbar button would.
     */
    public final void activate() {
        perimeterFunctions.getNewFunction().getStartAction().doAction();
    }

    /**
     * Returns null when there are no placed circles. Otherwise it copies the parts of each
     * circle's path into a fresh 2D path in placement order; for example, three circles give one
     * path holding all three outlines.
     */
    private SPath buildPath() {
        SPath path;
        SpatialInformationObject[] circles;

        circles = perimeterFunctions.getPlacedObjects();

        if ((circles == null) || (circles.length == 0)) {
            return null;
        } else {
            Message.print("BufferEditorWidget", "Number of buffers : " + circles.length);
            perimeterFunctions.clearSelectedObject();
            path = new SPath(CoordinateModel.CM_2D);
            for (int i = 0; i < circles.length; i++) {
                path.addParts(circles[i].getSpatialObject().getPath());
            }
        }
        return path;
    }

    public final void cancelEditing() {
        if (listener == null)
            return;

        Message.print("BufferEditorWidget", "Cancelling buffer editor widget");

        // A listener exception is only logged, so the widget is still removed and the active
        // function still cleared.
        try {
            listener.cancelledBufferEditing();
        } catch (Exception ex) {
            Message.printError("BufferEditorWidget", ex, "Error while cancelling buffer editing");
        }

        container.removeWidget(this);
        dataSetEditor.getFunctionManager().clearActiveFunction();
    }

    /**
     * Creates the tool bar panel.
     */
    private JPanel createToolBarPanel() {
        JButton button;
        ImageIcon icon;

        // The panel is built only on the first call; later calls, including getComponent, return
        // the same instance.
        if (toolBarPanel == null) {
            OToolBar toolBar = OrbitComponents.createToolBar();

            toolBar.setContentAreaFilled(false);
            toolBar.setOpaque(true);

            // The group's size label and text field come first, followed by the new, select and
            // delete buttons, each preceded by a blank spacer label.
            toolBar.addCenter(perimeterFunctions.getLabelSize());
            toolBar.addCenter(perimeterFunctions.getTextFieldSize());
            toolBar.addCenter(OrbitComponents.createLabel("  "));

            button = perimeterFunctions.getNewFunction().getStartAction().createButton();
            button.setIcon(Resources.getImageIcon("con_cpt_visual.gif"));
            toolBar.addCenter(button);

            toolBar.addCenter(OrbitComponents.createLabel("  "));
            button = perimeterFunctions.getSelectFunction().getStartAction().createButton();
            button.setIcon(Resources.getImageIcon("con_select.gif"));
            toolBar.addCenter(button);

            toolBar.addCenter(OrbitComponents.createLabel("  "));
            button = perimeterFunctions.getDeleteFunction().getStartAction().createButton();
            button.setIcon(Resources.getImageIcon("con_cpt_remove_selected.gif"));
            toolBar.addCenter(button);

            toolBar.addCenter(OrbitComponents.createLabel("  "));
            icon = Resources.getImageIcon("measure_close.png");
            button = OrbitComponents.createButton(icon);
            // The "exit" command is the only one actionPerformed reacts to.
            button.setActionCommand("exit");
            button.addActionListener(this);
            toolBar.addCenter(button);

            // Gray with alpha 100 out of 255, so the viewport shows through the toolbar.
            toolBar.setBackground(new Color(100, 100, 100, 100));

            toolBarPanel = new OTransparentPanel(new BorderLayout());
            toolBarPanel.setAlpha(0.99f);

            toolBarPanel.add(toolBar, BorderLayout.CENTER);
        }

        return toolBarPanel;
    }

    public final JComponent getComponent() {
        return createToolBarPanel();
    }

    public final WidgetPlacement getDefaultPosition() {
        return new WidgetPlacement("top", 0, true);
    }

    public final void setContainer(WidgetContainer container) {
        this.container = container;
    }

    /**
     * A close with no circles is routed to cancelEditing, so the listener never receives
     * finishedBufferEditing with a null or part-less path.
     */
    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("exit")) {
            if (listener != null) {
                path = buildPath();
                Message.print("BufferEditorWidget", "Stopping buffer editor widget with " + path);
                if ((path == null) || (path.getPartCount() == 0)) {
                    cancelEditing();
                    return;
                }

                try {
                    listener.finishedBufferEditing(path);
                } catch (Exception ex) {
                    Message.printError("BufferEditorWidget", ex, "Error while finishing buffer editing");
                }

                container.removeWidget(this);
                dataSetEditor.getFunctionManager().clearActiveFunction();
            }
        }
    }

    /**
     * Each close of the widget produces exactly one of these two calls.
     */
    public interface Listener {

        void finishedBufferEditing(SPath path);
        void cancelledBufferEditing();

    }

}

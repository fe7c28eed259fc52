package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Points;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.dataseteditor.handles.ShowsHandleBoxes;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * The function for creating new objects.
 * <p/>
 * It works by delegating most of its work to
 * an {@link AnnotationInput} and by
 * adding a listener so that the new objects are placed into the active
 * data set.
 */
public final class NewObjectFunction extends AbstractFunction
        implements AnnotationInput.Listener,
        ShowsHandleBoxes, KeyboardManager.NoKeyEvents,
        ToolAction.Listener, MouseListener {
    /**
     * Kept separate from the display name, which getDisplayName returns unchanged.
     */
    public static final String NAME = "Create New Annotation Object";

    /**
     * Customizes newly-created annotation objects.
     */
    public static interface Customizer {
        /**
         * Only CUSTOMIZE_REJECT (-1) stops the object from being added. CUSTOMIZE_OK and any other
         * return value let it through. The object has not been added to the data set yet when this
         * is called.
         */
        public int customizeNewObject(NewObjectFunction function,
                                      SpatialInformationObject object, ViewDefinition viewDefinition);
    }

    /**
     * Indicates that the created object was successfully customized, and
     * therefore should be added to the current dataset.
     */
    public static final int CUSTOMIZE_OK = 0;

    /**
     * Indicate that the object should not be added to the data set, and should
     * be discarded.
     */
    public static final int CUSTOMIZE_REJECT = -1;


    private AnnotationFunctionContext functionContext;
    private ToolAction startAction;
    private JToggleButton toggleButton;
    private Cursor activeCursor;

    /**
     * Set once the viewport mouse listener is registered, so repeated starts never register it
     * twice.
     */
    private boolean mouseListenerAdded;

    private ToolAction stopAction;
    private JMenuItem stopPopupItem;
    private JMenuItem customStopItem;

    private AnnotationInput input;
    private Customizer customizer;
    /**
     * Stays 0 until setMaximumPointCount is called.
     */
    private int maximumPointCount;

    public NewObjectFunction(AnnotationFunctionContext functionContext) {
        this.functionContext = functionContext;

        startAction = ToolActionFactory.create("annotationeditor_new_object", "uif.annotationeditor.new.object",
                "New", "Create a new annotation object", this);

        toggleButton = startAction.createToggleButton(false, false, true, true);

        toggleButton.setBorderPainted(true);
        toggleButton.setMargin(new Insets(0, 0, 0, 0));

        stopAction = ToolActionFactory.create("annotationeditor_new_object_stop",
                "uif.annotationeditor.new.object.finish",
                "Finish Annotation", "Finish drawing a new annotation object", this);
        activeCursor = CursorFactory.create("uif.annotationcursor.draw");

        // Needs functionContext assigned first. This function is passed both as the input's
        // listener and as its settings source.
        input = new AnnotationInput(this.functionContext, this, this);
    }


    /**
     * Gets the annotation-function context used within this function.
     *
     * @return the function context used within this function
     */
    public final AnnotationFunctionContext getAnnotationFunctions() {
        return functionContext;
    }


    /**
     * Gets the menu/tool-bar command for this function.
     *
     * @return the menu/tool-bar command for this function
     */
    public final ToolAction getStartAction() {
        return startAction;
    }


    /**
     * Gets the button shown on the tool bar for this function.
     *
     * @return the button shown on the tool bar for this function
     */
    public final JToggleButton getButton() {
        return toggleButton;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final String getDisplayName() {
        return getName();
    }

    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }


    @Override
    public final ViewportFunctionGroup getGroup() {
        return functionContext;
    }

    public final boolean isSelectFunction() {
        return false;
    }

    public final boolean isEditFunction() {
        return true;
    }

    @Override
    public final void setEnabled(boolean t) {
        startAction.setEnabled(t);
    }

    public final void actionPerformed(ToolAction action) {
        // The function is made active before the input starts, so events raised while starting
        // reach an active function.
        if (action == startAction) {
            functionContext.getManager().setActiveFunction(this);
            input.start();

            // deactivate never removes this listener, so mouseClicked must check which function is
            // active.
            if (!mouseListenerAdded) {
                I_ViewportComponent c = functionContext.getManager().getViewportComponent();
                c.getComponent().addMouseListener(this);

                mouseListenerAdded = true;
            }
        } else if (action == stopAction) {
            doStopAction();
        }
    }


    @Override
    public final Cursor getActiveCursor() {
        return activeCursor;
    }


    /**
     * Returns the "custom stop" menu item.
     *
     * @return the "custom stop" menu item
     */
    public final JMenuItem getCustomStopItem() {
        return customStopItem;
    }


    /**
     * Sets the "custom stop" menu item.
     *
     * @param customStopItem the "custom stop" menu item
     */
    public final void setCustomStopItem(JMenuItem customStopItem) {
        this.customStopItem = customStopItem;
    }


    /**
     * Finishes the annotation being drawn at the location of the last
     * popup menu.
     */
    public final void doStopAction() {
        // Finishes at the point where the popup menu was opened, not at the current mouse
        // position.
        Point p = functionContext.getManager().getLastPopupMenuLocation();
        input.finishInput(p);
    }


    /**
     * Adds the function's commands to the given popup menu.
     *
     * @param popup the popup menu
     */
    @Override
    public final void addToPopup(JPopupMenu popup) {
        // The stop command is only offered while the input can be finished.
        if (!input.canFinish())
            return;

        // A custom stop item replaces the default one entirely.
        if (customStopItem != null) {
            popup.add(customStopItem);
            return;
        }

        // The default item is built on the first call and reused on later popups.
        if (stopPopupItem == null) {
            stopPopupItem = stopAction.addTo(popup);
        } else {
            popup.add(stopPopupItem);
        }
    }

    @Override
    public final void deactivate() {
    }


    public final boolean addToContextMenu(JPopupMenu menu) {
        return false;
    }

    @Override
    public final int getNewAnnotationType() {
        return functionContext.getAnnotationType();
    }

    @Override
    public final boolean isMouseTracking() {
        return functionContext.isMouseTracking();
    }

    @Override
    public final boolean getHorizontalOrVerticalMode() {
        return functionContext.getHorizontalOrVerticalMode();
    }

    @Override
    public final void finishedAnnotationInput(AnnotationInput input,
                                              int type, SpatialObject object, String text) {
        // Input may finish after another function became active. Such results are dropped.
        if (functionContext.getManager().getActiveFunction() != this)
            return;

        AnnotationDataSet data = functionContext.getCurrentDataSet();
        // With no current data set, the drawn object is discarded.
        if (data == null)
            return;

        Point2D.Double callout = null;
        ViewDefinition viewDefinition = functionContext.getManager().getViewDefinition();
        // The offset is 40 render units converted to system units. For example, a scale of 0.5
        // gives (20, 20).
        if (ScaledTexts.isCalloutType(type)) {
            double scale = viewDefinition.getWorkSet().getRenderToSystemScale();
            callout = new Point2D.Double(40 * scale, 40 * scale);
        }

        // Unscaled callouts use a fixed (30, 30). If a type also passed the scaled check, this
        // later value wins.
        if (UnscaledTexts.isCalloutType(type)) {
            callout = new Point2D.Double(30, 30);
        }

        SpatialInformationObject info = Annotations.createObject(data.getNextObjectId(), type,
                object, text, callout, viewDefinition);
        // Nothing is added when the object cannot be created.
        if (info == null)
            return;

        if (customizer != null) {
            int r = customizer.customizeNewObject(this, info, viewDefinition);
            if (r == CUSTOMIZE_REJECT)
                return;
        }

        // Added only after the customizer accepts, so a rejection leaves the data set untouched.
        data.addObject(info);

        // Notes are configured for the view and opened for editing.
        if (type == 102) {
            Points.configureNote(info, viewDefinition);
            functionContext.editNote(info);
        }

        Message.print(getClass().getSimpleName(), "Successfully created annotation object " + info.getObjectId());

        functionContext.getRenderer().getRenderBounds(data, info);
        // The new object becomes the selection, replacing any previous one.
        functionContext.setSelectedObject(info);

        I_ViewportComponent c = functionContext.getManager().getViewportComponent();
        c.getComponent().repaint();
    }


    /**
     * Gets the customizer.  This is called just before an annotation is
     * added to the current data set.  If you don't want it to be added for some
     * reason, just return the CUSTOMIZE_REJECT flag, and it would be discarded.
     * Otherwise, return CUSTOMIZE_OK.
     * <p/>
     * By default, there is no customizer.
     *
     * @return the customizer
     */
    public final Customizer getCustomizer() {
        return customizer;
    }


    /**
     * Sets the customizer.
     *
     * @param customizer the customizer
     */
    public final void setCustomizer(Customizer customizer) {
        this.customizer = customizer;
    }


    @Override
    public final int getMaximumPointCount() {
        return maximumPointCount;
    }


    /**
     * Sets the maximum number of points that are allowed to be created on
     * annotation objects.
     *
     * @param count the new maximum
     */
    public final void setMaximumPointCount(int count) {
        maximumPointCount = count;
    }


    /**
     * Gets the length of the line that is currently being drawn.
     *
     * @return the length of the line that is currently being drawn
     */
    public final double getLineLength(boolean screen) {
        // Delegates to the input; screen chooses the units of the returned length.
        return input.getLineLength(screen);
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }


    @Override
    public final void mouseClicked(MouseEvent e) {
        if (functionContext.getManager().getActiveFunction() != this)
            return;

        // Only double-clicks are handled here. They finish the input at the click point.
        if (e.getClickCount() == 2) {
            Point screenPoint = e.getPoint();
            input.finishInput(screenPoint);
        }
    }
}

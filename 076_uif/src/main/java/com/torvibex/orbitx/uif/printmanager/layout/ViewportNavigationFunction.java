package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_PrintView;
import com.torvibex.orbitx.uif.dataseteditor.handles.ShowsHandleBoxes;
import com.torvibex.orbitx.uif.printlayout.content.ViewportPrintBlock;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * This internal function, nested into the
 * {@link com.torvibex.orbitx.uif.printmanager.layout.PrintLayoutFunctionGroup}, is in charge
 * of changing the focus and/or scale of the map in the template. Functionality is provided both by a tool action,
 * and by mouse interactions with the canvas of the layout component.
 * <p/>
 * <li> Clicking inside the selected map component centers the map on the clicked point.</li>
 * <li> Dragging the mouse moves the spatial center of the map.</li>
 * <li> Rolling the mouse wheel changes the spatial zoom-level of the map.</li>
 */

final class ViewportNavigationFunction extends AbstractFunction implements ShowsHandleBoxes,
        ToolAction.Listener, MouseListener, MouseMotionListener, MouseWheelListener
    {
    /**
     * This is the name used to identify the function within the viewport function group
     */
    public static final String NAME = "Viewport Navigation Function";
    /**
     * The function group is where layout-related functionality is stored
     */
    private PrintLayoutFunctionGroup functionGroup;
    /**
     * This internal tool action is listed as the button action of the function
     */
    private ToolAction startAction;
    /**
     * The button created from the start action
     */
    private JButton startButton;
    /**
     * This cursor is shown whenever the function is active
     */
    private Cursor cursor;
    /**
     * This value defines whether a specific map scale is enforced on the map. The value 0.0 means "scale not
     * fixed, derived from the range of focus bounds".
     */
    private double fixedScale;
    /**
     * This spatial area defines the region of the map that was last set as focus.
     */
    private SpatialBounds focusArea;
    /**
     * When the user presses the mouse, this is used to capture the view of the map
     */
    private ViewDefinition pressDefinition;
    /**
     * When the user presses the mouse, this is used to capture the focus of the map
     */
    private SpatialBounds pressFocusArea;
    /**
     * When the user presses the mouse, this is used to capture the horizontal position of the mouse
     */
    private int pressX;
    /**
     * When the user presses the mouse, this is used to capture the vertical position of the mouse
     */
    private int pressY;

    /**
     * This internal constructor is meant to initialize the necessary components
     *
     * @param functionGroup This is the function group which owns the new class
     */
    ViewportNavigationFunction(PrintLayoutFunctionGroup functionGroup) {
        this.functionGroup = functionGroup;
        startAction = ToolAction.create("printlayout.map.navigation.function",
                "printlayout.map.navigation.function",
                "Navigate", "Navigate inside the map component", this);
        startButton = startAction.createButton();
        // The cursor is taken from the desktop's pan function, so navigation shows the same cursor
        // as panning the main map.
        cursor = functionGroup.getLayoutComponent().getDesktop().getStandardFunctionGroup().getPanFunction().
                getActiveCursor();
        // Finally, the mouse events of the canvas drive the navigation
        functionGroup.getLayoutComponent().getPageDisplayComponent().addMouseListener(this);
        functionGroup.getLayoutComponent().getPageDisplayComponent().addMouseMotionListener(this);
        functionGroup.getLayoutComponent().getPageDisplayComponent().addMouseWheelListener(this);
    }

    public final ToolAction getStartAction() {
        return startAction;
    }

    public final JButton getStartButton() {
        return startButton;
    }

    /**
     * This name is used for internal purposes
     *
     * @return The unique and language-independent name of the function
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * This name is used to describe the function to users
     *
     * @return The user-friendly name
     */
    @Override
    public final String getDisplayName() {
        // The display name is the same fixed internal name.
        return getName();
    }

    /**
     * The icon is taken from the start action.
     *
     * @return The icon that can be used to paint the function on the screen
     */
    @Override
    public final Image getDisplayIcon() {
        return getDisplayIcon(startAction);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return functionGroup;
    }

    /**
     * This function returns false as this is not the select function
     *
     * @return False
     */
    public final boolean isSelectFunction() {
        return false;
    }

    /**
     * This function will be regarded as an edit function.
     *
     * @return True
     */
    public final boolean isEditFunction() {
        return true;
    }


    @Override
    public final void setEnabled(boolean isEnabled) {
        startAction.setEnabled(isEnabled);
    }

    /**
     * This method activates the functionality of the controller. Usually a consequence
     * of the user pressing the button
     */
    final void activateFunction() {
        // Activation goes through the manager, which makes this the active function that the mouse
        // handlers check for.
        functionGroup.getManager().setActiveFunction(this);
    }

    /**
     * This is used to capture events of the start action.
     *
     * @param action The action whose event trigger
     */
    public final void actionPerformed(ToolAction action) {
        // Only the start action activates the function. Events from any other action are ignored.
        if (action == startAction) {
            // The function will be activated only on button activation
            activateFunction();
        }
    }

    /**
     * The cursor reports a pan cursor, although this information is actually only used when the function is activated
     *
     * @return The pan cursor
     */
    @Override
    public final Cursor getActiveCursor() {
        return this.cursor;
    }

    @Override
    public final void deactivate() {
        // There are not any actions to deactivate.
    }

    /**
     * This function has not any specific actions on the context menu
     *
     * @return False
     */
    public final boolean addToContextMenu(JPopupMenu contextMenu) {
        return false;
    }

    /**
     * This function returns a copy of the given spatial bounds, moved and stretched a number of units.
     *
     * @param definition The view definition where the points are used
     * @param focus      The focus of the original points
     * @param moveX      The horizontal mouse movement
     * @param moveY      The vertical mouse movement
     * @param stretch    The stretching coefficient
     * @return The extended bounds
     */
    private static SpatialBounds moveAndExtendBounds(ViewDefinition definition, SpatialBounds focus,
                                                     double moveX, double moveY, double stretch) {
        // Start by making a copy
        SpatialBounds newFocus = focus.copy();
        // The new focus bounds are to be shifted by a number of system units equivalent to the movements
        // The number of system units that correspond to (1,1) in render units
        double systemUnits = definition.getWorkSet().getRenderToSystemScale();
        if (moveX != 0.0 || moveY != 0.0) {
            newFocus.moveXY(moveX * systemUnits, moveY * systemUnits);
        }
        if (stretch != 1.0) {
            // A stretch of 1.05 is passed as 0.05, and a stretch of 1/1.1 (about 0.909) is passed
            // as about -0.091.
            newFocus.extendFraction(stretch - 1.0, false);
        }
        return newFocus;
    }

    /**
     * This method returns null if there is not exactly one component that is currently selected and that has type
     * "map". If such a particular component exists, it is returned as the general return value.
     *
     * @return The selected map component
     */
    private DynamicComponent findSelectedMap() {
        // A map is only returned when the selection holds exactly one component. Zero or several
        // selections yield null, even if one of them is a map.
        DynamicComponent[] components = functionGroup.getLayoutComponent().getSelections();
        if (components.length != 1) {
            // There can be only 1 selected map
            return null;
        }
        DynamicComponent component = components[0];
        // The type comparison ignores case, so "MAP" and "map" also qualify.
        if (!component.getType().equalsIgnoreCase("Map")) {
            // The selected component does not look like a map
            return null;
        }
        return component;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        try {
            // The listeners stay registered on the canvas for the lifetime of this object, so
            // every handler that acts checks first that this is the active function.
            if (functionGroup.getManager().getActiveFunction() != this) {
                return;
            }
            DynamicTemplate template = functionGroup.getLayoutComponent().getTemplate();
            ViewportPrintBlock mapBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", true);
            ViewportPrintBlock testBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", false);
            Point2D.Double position = new Point2D.Double(event.getX(), event.getY());
            {
                functionGroup.getLayoutComponent().getPageTransform().createInverse()
                        .transform(position, position);
            }
            // The selected component must be a map
            DynamicComponent selection;
            {
                selection = findSelectedMap();
            }
            if (null == selection) {
                return;
            }
            // The point must be inside the selection bounds. We ladder-down to the printing model and see if the
            // point is contained inside the selection bounds
            {
                PageManager manager = functionGroup.getLayoutComponent().getPageManager();
                // The view transform gave page-model coordinates. Subtracting the component origin
                // plus the page margins makes the point relative to the map component. The checks
                // below use bounds [2] and [3] as width and height, so any point outside the
                // component ends the click.
                position.x -= selection.getBounds()[0] + manager.getLeft();
                position.y -= selection.getBounds()[1] + manager.getTop();
                if (position.x < 0.0) {
                    return;
                }
                if (position.y < 0.0) {
                    return;
                }
                if (position.x > selection.getBounds()[2]) {
                    return;
                }
                if (position.y > selection.getBounds()[3]) {
                    return;
                }
            }
            // At this point, the "position" object still contains the clicked model coordinates, so we simply
            // transform it to world coordinates taking the system area as the reference
            I_PrintView view = mapBlock.getPrintView();
            // The position is now relative to the map block. It goes from user to render units,
            // then from render to system units, so it ends in the map's world coordinates.
            view.getUserToRenderTransform().transform(position, position);
            ViewDefinition definition = view.getViewDefinition();
            definition.getWorkSet().getRenderToSystemTransform().transform(position, position);
            // The spatial bounds are fetched, but they can be null meaning that the system area can be used
            SpatialBounds focus;
            {
                focus = view.getFocusArea();
                // A null focus means the view shows its whole system area, so the work-set bounds
                // stand in for the current focus.
                if (null == focus) {
                    focus = definition.getWorkSet().getSpatialBounds();
                }
            }
            double x = position.x;
            double y = position.y;
            // The new focus keeps the size of the current one and is centered on the clicked point
            {
                SpatialBounds newFocus = new SpatialBounds();
                // The new focus keeps the old size and is centered on the click. Clicking (100,
                // 200) with a 40 x 20 focus gives corners (80, 190) and (120, 210).
                newFocus.addXY(x - 0.5 * focus.getSizeX(), y - 0.5 * focus.getSizeY());
                newFocus.addXY(x + 0.5 * focus.getSizeX(), y + 0.5 * focus.getSizeY());
                focus = newFocus;
            }
            // Finally, the new bounds are fixed on the two viewports
            mapBlock.getPrintView().setFocusArea(focus);
            testBlock.getPrintView().setFocusArea(focus);
            // The two MAP print blocks (application flag true and false) always receive the same
            // focus. The value is also kept here so that applyFocus can re-apply it to another
            // block later.
            focusArea = focus;
            functionGroup.getLayoutComponent().getComponent().repaint();
        } catch (Exception ex) {
            // Errors are logged rather than thrown, so a failure in one event does not escape into
            // the AWT event thread.
            Message.printError("ViewportNavigationFunction", ex, "Error while processing mouse click event");
        }
    }

    @Override
    public final void mouseEntered(MouseEvent mouseEvent) {
        // Ignore
    }

    @Override
    public final void mouseExited(MouseEvent mouseEvent) {
        // Ignore
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        try {
            // This method captures the current view and focus of the main map, so that the focus on the two
            // views can be moved with the mouse.
            DynamicTemplate template = functionGroup.getLayoutComponent().getTemplate();
            ViewportPrintBlock mapBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", true);
            template.findApplicationPrintBlock("MAP", false);
            // The system bounds are used when no focus bounds are defined on the view
            pressDefinition = mapBlock.getPrintView().getViewDefinition();
            // The press captures the main block's view definition and focus. Dragging later reads
            // both, so they must be set before a drag arrives.
            pressFocusArea = mapBlock.getPrintView().getFocusArea();
            if (null == pressFocusArea) {
                pressFocusArea = pressDefinition.getWorkSet().getSpatialBounds();
            }
            pressX = event.getX();
            pressY = event.getY();
        } catch (Exception e) {
            Message.printError("ViewportNavigationFunction", e, "Error while processing mouse press event");
        }
    }

    @Override
    public final void mouseReleased(MouseEvent mouseEvent) {
        if (functionGroup.getManager().getActiveFunction() != this) {
            return;
        }
        // The locally captured view and focus are discarded and the view is repainted
        pressDefinition = null;
        pressFocusArea = null;
        functionGroup.getLayoutComponent().getPageDisplayComponent().repaint();
    }

    @Override
    public final void mouseMoved(MouseEvent mouseEvent) {
        // Ignore
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        try {
            if (functionGroup.getManager().getActiveFunction() != this) {
                return;
            }
            // This method changes the focus area of the pair of viewports with each mouse drag movement
            DynamicTemplate template = functionGroup.getLayoutComponent().getTemplate();
            ViewportPrintBlock mapBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", true);
            ViewportPrintBlock testBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", false);
            int moveX = event.getX() - pressX;
            int moveY = event.getY() - pressY;
            // The drag offset is measured from the press point, so it is applied to the focus
            // captured at press time, not to the current focus. Each drag event recomputes from
            // the same anchor, and the shift does not compound across events. The horizontal delta
            // is negated and the vertical one is not. Changing either sign changes which way the
            // map follows the cursor on that axis.
            SpatialBounds newFocus = moveAndExtendBounds(pressDefinition, pressFocusArea, -moveX, moveY, 1.0);
            // Finally, the new bounds are fixed on the two viewports
            mapBlock.getPrintView().setFocusArea(newFocus);
            testBlock.getPrintView().setFocusArea(newFocus);
            focusArea = newFocus;
            functionGroup.getLayoutComponent().getComponent().repaint();
        } catch (Exception ex) {
            Message.printError("ViewportNavigationFunction", ex, "Error while processing mouse drag event");
        }
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent event) {
        try {
            if (functionGroup.getManager().getActiveFunction() != this) {
                return;
            }
            // If a fixed scale is set, this function does not reset the focus bounds at all
            if (fixedScale != 0.0) {
                return;
            }
            int wheelRotation = event.getWheelRotation();
            if (wheelRotation == 0) {
                return;
            }
            // This method changes the focus area. Specifically, the stretching coefficient is provided in a
            // multiplicative way
            DynamicTemplate template = functionGroup.getLayoutComponent().getTemplate();
            ViewportPrintBlock mapBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", true);
            ViewportPrintBlock testBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", false);
            // The view definition supplies the render-to-system scale
            I_PrintView view = mapBlock.getPrintView();
            ViewDefinition definition = view.getViewDefinition();
            // Each wheel notch adds 5 percent. A rotation of -1 gives 1.05, and a rotation of 2
            // gives 1.1, which the next step turns into about 0.909.
            double stretchCoefficient = 1.0 + Math.abs(wheelRotation) / 20.0;
            if (wheelRotation > 0) {
                // Positive rotation shrinks the focus area
                stretchCoefficient = 1.0 / stretchCoefficient;
            }
            // This inversion is applied after the direction flip, so a positive rotation with
            // inverted zoom yields a coefficient above 1 again.
            if (functionGroup.getLayoutComponent().isSmartZoomInverted()) {
                // The wheel direction is inverted
                stretchCoefficient = 1.0 / stretchCoefficient;
            }
            // The new focus bounds are obtained from the current bounds, or from the system bounds if there are none
            SpatialBounds focus;
            {
                focus = view.getFocusArea();
                if (null == focus) {
                    focus = definition.getWorkSet().getSpatialBounds();
                }
                focus = moveAndExtendBounds(definition, focus, 0.0, 0.0, stretchCoefficient);
            }
            // Finally, the new scale and bounds are fixed on the two viewports.
            mapBlock.getPrintView().setPreferredScale(0.0);
            testBlock.getPrintView().setPreferredScale(0.0);
            mapBlock.getPrintView().setFocusArea(focus);
            testBlock.getPrintView().setFocusArea(focus);
            focusArea = focus;
            functionGroup.getLayoutComponent().getComponent().repaint();
        } catch (Exception ex) {
            Message.printError("ViewportNavigationFunction", ex, "Error while processing mouse wheel event");
        }
    }

    /**
     * Applies the stored fixed scale and focus area to the given print block.
     *
     * @param printBlock The print block to which settings are enforced
     */
    final void applyFocus(ViewportPrintBlock printBlock) {
        try {
            // No validation is made
            printBlock.getPrintView().setPreferredScale(fixedScale);
            printBlock.getPrintView().setFocusArea(focusArea);
        } catch (Exception ex) {
            Message.printError("ViewportNavigationFunction", ex, "Error while applying focus");
        }
    }

    /**
     * This method is meant to enforce a specific scale for the map. No checks are made.
     *
     * @param scale The new geographic scale
     */
    final void setFixedScale(double scale) {
        try {
            DynamicTemplate template = functionGroup.getLayoutComponent().getTemplate();
            ViewportPrintBlock mapBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", true);
            ViewportPrintBlock testBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", false);
            // The new scale is fixed on the two viewports.
            mapBlock.getPrintView().setPreferredScale(scale);
            testBlock.getPrintView().setPreferredScale(scale);
            // The field is updated only after both blocks accepted the scale. If either call
            // throws, the stored value keeps its previous state.
            fixedScale = scale;
            functionGroup.getLayoutComponent().getComponent().repaint();
        } catch (Exception ex) {
            Message.printError("ViewportNavigationFunction", ex, "Error while setting fixed scale");
        }
    }

    /**
     * This method is meant to enforce a specific focus area to the map. No checks are made.
     *
     * @param focus The new focus bounds
     */
    final void setFocusBounds(SpatialBounds focus) {
        try {
            DynamicTemplate template = functionGroup.getLayoutComponent().getTemplate();
            ViewportPrintBlock mapBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", true);
            ViewportPrintBlock testBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", false);
            // The new bounds are fixed on the two viewports.
            mapBlock.getPrintView().setFocusArea(focus);
            testBlock.getPrintView().setFocusArea(focus);
            focusArea = focus;
            functionGroup.getLayoutComponent().getComponent().repaint();
        } catch (Exception ex) {
            Message.printError("ViewportNavigationFunction", ex, "Error while setting focus");
        }
    }

    /**
     * This method is meant to set the focus of the map rendering in such a way that the map of the main desktop is
     * shown. Nothing is done if the main view has no system area.
     */
    final void copyMainMapFocus() {
        try {
            ViewDefinition definition = functionGroup.getLayoutComponent().getDesktop().getViewportComponent()
                    .getViewDefinition();
            // Without a system area on the desktop view there is nothing to copy, and the print
            // maps are left unchanged.
            if (!definition.hasSystemArea()) {
                // The map is not actually available
                return;
            }
            // The focus is taken from the system area, and the scale is reset
            DynamicTemplate template = functionGroup.getLayoutComponent().getTemplate();
            ViewportPrintBlock mapBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", true);
            ViewportPrintBlock testBlock = (ViewportPrintBlock) template.findApplicationPrintBlock(
                    "MAP", false);
            SpatialBounds focus = definition.getWorkSet().getSpatialBounds();
            // Finally, the new scale and bounds are fixed on the two viewports.
            mapBlock.getPrintView().setPreferredScale(0.0);
            testBlock.getPrintView().setPreferredScale(0.0);
            mapBlock.getPrintView().setFocusArea(focus);
            testBlock.getPrintView().setFocusArea(focus);
            // Copying the main map focus also releases any fixed scale, so the wheel zoom works
            // again afterwards.
            fixedScale = 0.0;
            focusArea = focus;
            functionGroup.getLayoutComponent().getComponent().repaint();
        } catch (Exception ex) {
            Message.printError("ViewportNavigationFunction", ex, "Error while copying the main map focus area");
        }
    }

    /**
     * This method paints the outside region of the currently selected map component in a darker shade to
     * emphasize the visible area. Nothing is painted unless this function is active.
     *
     * @param g2 The 2D environment to use as the graphical target
     */
    final void paintOutsideShade(Graphics2D g2) {
        if (functionGroup.getManager().getActiveFunction() != this) {
            return;
        }
        DynamicComponent component = findSelectedMap();
        // The component bounds are placed on the page, then the view transform is applied
        // to obtain the actual canvas bounds.
        if (null == component) {
            return;
        }
        PageManager manager = functionGroup.getLayoutComponent().getPageManager();
        Point2D.Double firstPoint = new Point2D.Double(component.getBounds()[0], component.getBounds()[1]);
        firstPoint.x += manager.getLeft();
        firstPoint.y += manager.getTop();
        Point2D.Double secondPoint = new Point2D.Double(firstPoint.x + component.getBounds()[2],
                firstPoint.y + component.getBounds()[3]);
        functionGroup.getLayoutComponent().getPageTransform().transform(firstPoint, firstPoint);
        functionGroup.getLayoutComponent().getPageTransform().transform(secondPoint, secondPoint);
        // Min and max keep the rectangle valid even if the view transform flips an axis or the
        // bounds are ordered the other way.
        double left = Math.min(firstPoint.x, secondPoint.x);
        double top = Math.min(firstPoint.y, secondPoint.y);
        double right = Math.max(firstPoint.x, secondPoint.x);
        double bottom = Math.max(firstPoint.y, secondPoint.y);
        Component canvas = functionGroup.getLayoutComponent().getPageDisplayComponent();
        Area fullArea = new Area(new Rectangle2D.Double(0.0, 0.0, canvas.getWidth(), canvas.getHeight()));
        Area insideArea = new Area(new Rectangle2D.Double(left, top, right - left, bottom - top));
        fullArea.subtract(insideArea);
        // The subtraction is empty when the map covers the whole canvas, and then nothing is
        // shaded.
        if (fullArea.isEmpty()) {
            return;
        }
        Composite composite = g2.getComposite();
        // A 10 percent black overlay darkens everything outside the map. The previous composite is
        // restored afterwards so later painting is not made translucent.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
        g2.setColor(Color.BLACK);
        g2.fill(fullArea);
        g2.setComposite(composite);
    }
}

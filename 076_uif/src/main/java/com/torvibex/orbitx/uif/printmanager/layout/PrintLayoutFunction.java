/*
 * Mouse-driven editing of the print layout on the page display's renderer, active only while the
 * function manager reports this object as the active function. A tool action and its button make
 * it active, which also refreshes the print data and repaints. While it is active, a click with a
 * button other than the first opens the context menu of the print block under the cursor. A drag
 * that starts with no handled objects pans the view through a MouseDragMove, whose final offset
 * moves the focus on release. The wheel multiplies the current zoom.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.dataseteditor.handles.UsesHandleBoxes;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * The PrintLayoutFunction class
 * edits the print layout with the mouse.
 */

final class PrintLayoutFunction extends AbstractFunction implements UsesHandleBoxes, ToolAction.Listener, MouseListener, MouseMotionListener, MouseWheelListener {

    public static final String NAME = "Print Layout Function";
    private PrintLayoutFunctionGroup m_Group;
    private ToolAction m_StartAction;
    private JButton m_StartButton;
    /**
     * Non-null only between the first drag event of a pan and the following mouse release.
     */
    private MouseDragMove m_DragMove;

    PrintLayoutFunction(PrintLayoutFunctionGroup group) {
        m_Group = group;
        // The action reports back to this object through actionPerformed, which is the only route
        // in this class to activateFunction.
        m_StartAction = ToolAction.create(
                "printlayout.function",
                "uif.printlayout.function",
                "Edit",
                "Edit the print layout",
                this);
        m_StartButton = m_StartAction.createButton();
        // The mouse listeners are added to the renderer at construction, so they receive events
        // even while another function is active. Each handler therefore checks the active function
        // first.
        m_Group.getLayoutComponent().getPageDisplay().getRenderer().addMouseListener(this);
        m_Group.getLayoutComponent().getPageDisplay().getRenderer().addMouseMotionListener(this);
        m_Group.getLayoutComponent().getPageDisplay().getRenderer().addMouseWheelListener(this);
    }

    public final ToolAction getStartAction() {
        return m_StartAction;
    }

    public final JButton getStartButton() {
        return m_StartButton;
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
        return getDisplayIcon(m_StartAction);
    }

    @Override
    public final ViewportFunctionGroup getGroup() {
        return m_Group;
    }

    public final boolean isSelectFunction() {
        return false;
    }

    public final boolean isEditFunction() {
        return true;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        m_StartAction.setEnabled(enabled);
    }

    final void activateFunction() {
        // This object is made the active function before the print data is rebuilt and the
        // component repainted, so the mouse handlers start reacting at once.
        m_Group.getManager().setActiveFunction(this);
        m_Group.getLayoutComponent().updatePrintData();
        m_Group.getLayoutComponent().getPageDisplayComponent().repaint();
    }

    public final void actionPerformed(ToolAction action) {
        if (action == m_StartAction) {
            activateFunction();
        }
    }

    @Override
    public final Cursor getActiveCursor() {
        return null;
    }

    @Override
    public final void deactivate() {
    }

    public final boolean addToContextMenu(JPopupMenu menu) {
        return false;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (m_Group.getManager().getActiveFunction() != this) {
            return;
        }

        // Returns when the first button's mask bit is set, so the context menu below only appears
        // for clicks made with other buttons.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
            return;
        }


        try {
            Point2D.Double rect = new Point2D.Double();
            // findBlockAt fills rect with a second coordinate pair for the hit. That pair is
            // passed to showContextMenu next to the raw mouse position.
            PrintBlock block = m_Group.getLayoutComponent().getPageDisplay().findBlockAt(e.getX(), e.getY(), rect);
            if (block != null) {
                Message.print("PrintLayoutFunction", "Showing context menu for print block '" + block.getName() + "'");
                block.showContextMenu(m_Group.getLayoutComponent().getPageDisplay().getRenderer(), e.getX(), e.getY(), rect.x, rect.y);
            }

        } catch (Exception ex) {
            Message.printError("PrintLayoutFunction", ex, "Error while processing mouse event");
        }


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
        if (m_Group.getManager().getActiveFunction() != this) {
            return;
        }
        // Only a pan that was started in mouseDragged gets a release. The field is cleared before
        // the focus moves, so the next drag starts a new MouseDragMove.
        if (m_DragMove != null) {
            int[] pos = m_DragMove.mouseReleased(e);
            m_DragMove = null;
            m_Group.getLayoutComponent().getPageDisplay().moveFocus(pos[0], pos[1]);
            m_Group.getLayoutComponent().getPageDisplayComponent().repaint();
        }
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        if (m_Group.getManager().getActiveFunction() != this) {
            return;
        }
        // When the handle box manager holds objects, the drag belongs to the handles and no pan is
        // started.
        if (m_Group.getHandleBoxManager().hasHandledObjects()) {
            return;
        }
        if (m_DragMove == null) {
            // mousePressed is empty, so the first drag event acts as the press that anchors the
            // pan. Later drag events move it.
            m_DragMove = new MouseDragMove(m_Group.getLayoutComponent().getPageDisplay().getRenderer());
            m_DragMove.mousePressed(e);
        } else {
            m_DragMove.mouseDragged(e);
        }
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {
        if (m_Group.getManager().getActiveFunction() != this) {
            return;
        }
        int wheelRotation = e.getWheelRotation();
        if (wheelRotation == 0) {
            return;
        }
        // Compute scale.
        double abs = Math.abs(wheelRotation);
        // Each wheel notch adds ten percent. For example, a rotation of 2 gives 1.2, and a
        // rotation of -2 gives 1 / 1.2, about 0.833.
        double scale = 1.0 + (abs / 10.0);
        if (wheelRotation < 0) {
            scale = 1.0 / scale;
        }
        // The inverted setting swaps the zoom direction by taking the reciprocal of the computed
        // scale, so 1.2 becomes about 0.833.
        if (m_Group.getLayoutComponent().isSmartZoomInverted()) {
            scale = 1.0 / scale;
        }

        // The new zoom is relative: it multiplies the current zoom, so repeated notches compound.
        m_Group.getLayoutComponent().getPageDisplay().setZoom(scale * m_Group.getLayoutComponent().getPageDisplay().getZoom());
        m_Group.getLayoutComponent().getComponent().repaint();
    }
}

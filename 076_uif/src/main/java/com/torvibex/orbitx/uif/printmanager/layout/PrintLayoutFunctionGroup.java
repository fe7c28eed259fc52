/*
 * Ties the print layout editor to the viewport function framework. It owns the edit function, a
 * navigation function and a handle box manager on the page display view, and it receives the
 * clicks that land outside the handle boxes. The edit function and the navigation function get
 * this group in their constructors and reach the layout component and the function manager through
 * it. A click outside the handles selects the smallest print block under the cursor by finding the
 * template component that owns that block. A click on empty space clears the selection unless
 * Control is held.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The PrintLayoutFunctionGroup class
 */
public final class PrintLayoutFunctionGroup implements HandleBoxManager.OutsideHandler, ViewportFunctionGroup {

    public static final String NAME = "PrintLayoutFunctionGroup";
    private LayoutComponent layoutComponent;
    private ViewportFunctionManager functionManager;
    private PrintLayoutFunction printFunction;
    private ViewportNavigationFunction navigationFunction;
    private HandleBoxManager handleBoxManager;
    private boolean enabled;

    /**
     * The functions are built first, because PrintLayoutFunction registers its listeners through
     * getLayoutComponent while it is being constructed. The handle box manager is built next, and
     * enabling comes last.
     */
    public PrintLayoutFunctionGroup(LayoutComponent layoutComponent, ViewportFunctionManager manager) {
        this.layoutComponent = layoutComponent;
        functionManager = manager;
        printFunction = new PrintLayoutFunction(this);
        navigationFunction = new ViewportNavigationFunction(this);
        handleBoxManager = new HandleBoxManager(this.layoutComponent.getPageDisplayView(), this, null);
        handleBoxManager.setOutsideHandler(this);
        setEnabled(true);
    }

    final LayoutComponent getLayoutComponent() {
        return layoutComponent;
    }

    final PrintLayoutFunction getPrintFunction() {
        return printFunction;
    }

    final ViewportNavigationFunction getNavigationFunction() {
        return navigationFunction;
    }

    @Override
    public final ViewportFunctionManager getManager() {
        return functionManager;
    }

    @Override
    public final String getName() {
        return NAME;
    }

    @Override
    public final ViewportFunction[] getFunctions() {
        // Returns a new array on each call that holds only the edit function. Group-wide
        // operations such as setEnabled therefore reach only printFunction.
        return new ViewportFunction[]{printFunction};
    }

    /**
     * Stores the flag and forwards it to every function returned by getFunctions.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        ViewportFunction[] ff = getFunctions();
        for (int i = 0; i < ff.length; i++) {
            ff[i].setEnabled(enabled);
        }
    }

    @Override
    public final DataSetEditor getDataSetEditor() {
        return null;
    }

    @Override
    public final HandleBoxManager getHandleBoxManager() {
        return handleBoxManager;
    }

    @Override
    public final ChildWindow getToolBar() {
        return null;
    }

    @Override
    public final void close() {
    }

    @Override
    public final boolean hasDisplayHotspot() {
        return false;
    }

    @Override
    public final void findDisplayHotspot(MouseEvent e) {
    }

    @Override
    public final void doClickDisplayHotspot() {
    }

    /**
     * Passes selection events through unchanged.
     */
    @Override
    public final HandleEvent[] filterSelectionEvents(HandleEvent[] events) {
        return events;
    }

    @Override
    public final void mousePressedOutsideHandleBoxes(MouseEvent e) {
    }

    @Override
    public final void mouseClickedOutsideHandleBoxes(MouseEvent e) {
        Point2D.Double p = new Point2D.Double();
        // findBlocksAt fills p with a coordinate for the hit. Only the returned blocks are used
        // here.
        PrintBlock[] blocks = layoutComponent.getPageDisplay().findBlocksAt(e.getX(), e.getY(), p);
        if (blocks.length == 0) {
            // With Control held, a click on empty space keeps the current selection. Without
            // Control, any existing selection is cleared.
            if (e.isControlDown()) {
                return;
            } else {
                if (layoutComponent.getSelections().length > 0) {
                    layoutComponent.clearSelections();
                }
            }
        } else {
            Message.print("PrintLayoutFunctionGroup", "Found " + blocks.length + " print blocks");
            PrintBlock[] blocksTmp = blocks;
            PrintBlock block;
            if (blocksTmp.length == 0) {
                block = null;
            } else if (blocksTmp.length == 1) {
                block = blocksTmp[0];
            } else {
                // Smallest block first.
                Arrays.sort(blocksTmp, new Comparator<PrintBlock>() {

                    @Override
                    public int compare(PrintBlock block1, PrintBlock block2) {
                        double v1 = block1.getAvailableWidth() * block1.getAvailableHeight();
                        double v2 = block2.getAvailableWidth() * block2.getAvailableHeight();
                        if (v1 - v2 < 0) {
                            return -1;
                        } else if (v1 - v2 > 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                block = blocksTmp[0];
            }
            final PrintBlock blockFinal = block;
            Message.print("PrintLayoutFunctionGroup", "Selecting print block '" + blockFinal.getName() + "' [" + blockFinal.getClass().getName() + "]");
            for (DynamicComponent component : layoutComponent.getTemplate().getComponents()) {
                DynamicComponent component2 = component;
                // Matching uses object identity against the block from getBlock(true). The loop
                // stops at the first match, and if no component owns the block nothing changes.
                if (component2.getBlock(true) == blockFinal) {
                    Message.print("PrintLayoutFunctionGroup", "Found component");
                    // Apply the selection
                    if (e.isControlDown()) {
                        layoutComponent.addSelection(component2, true);
                    } else {
                        layoutComponent.setSelection(component2);
                    }
                    break;
                }
            }


        }
    }
}

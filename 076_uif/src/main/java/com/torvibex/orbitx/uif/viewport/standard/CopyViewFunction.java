/*
 * Copies the viewport's rendered view to the clipboard from a keyboard or toolbar action and from
 * a popup action, and copies the raster sample value at the last popup location from a third popup
 * action. The constructor builds the three actions, registers as a viewport listener and gives the
 * main copy action to the keyboard manager. After every render the two copy-view actions are
 * enabled only when the view definition has a system area. All three actions report to
 * actionPerformed, which picks an export format or sample location and hands the work to
 * ExportView or CopyRasterSampleAction.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.util.ExportView;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Image;
import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public final class CopyViewFunction extends AbstractFunction implements ViewportListener, ViewportFunction, ToolAction.Listener
{
    public static final String NAME = "CopyView";

    private ViewportFunctionGroup group;
    private I_ViewportComponent viewportComponent;

    // actions and menu items
    private ToolAction copyViewAction;
    private ToolAction popupCopyViewAction;
    private ToolAction copySampleValueAction;


    // popup menu item
    private JMenuItem popupMenuItem;
    private JMenuItem popupCopyViewMenuItem;


    public CopyViewFunction(ViewportFunctionGroup group, I_ViewportComponent component)
    {
        this.group = group;
        this.viewportComponent = component;

        // actions
        this.copyViewAction = ToolActionFactory.create("", "function.copyview", this);
        this.popupCopyViewAction = ToolActionFactory.create("", "function.copyview.popup", this);
        this.copySampleValueAction = ToolActionFactory.create("", "function.copysamplevalue.popup", this);


        // Sets the enabled state from the current view definition now, so it is right before the
        // first viewportPostRender call.
        updateEnabledState();

        this.viewportComponent.getViewport().addListener(this);
        this.group.getManager().getKeyboardManager().add(this.copyViewAction);
    }

    public final ToolAction getAction()
    {
        return this.copyViewAction;
    }

    /**
     * Only the two copy-view actions follow the system area; the sample-value action changes state
     * only through setEnabled.
     */
    private void updateEnabledState()
    {
        boolean hasArea = this.viewportComponent.getViewport().getViewDefinition().hasSystemArea();
        this.copyViewAction.setEnabled(hasArea);
        this.popupCopyViewAction.setEnabled(hasArea);
    }

    public final ViewportFunctionGroup getGroup()
    {
        return this.group;
    }

    public final String getName()
    {
        return NAME;
    }

    public final String getDisplayName()
    {
        return this.getName();
    }

    public final Image getDisplayIcon()
    {
        return getDisplayIcon(this.copyViewAction);
    }


    public final void addToToolBar(JToolBar toolBar)
    {
        toolBar.add(this.copyViewAction.createButton());
    }

    /**
     * Each popup item is created with addTo on the first call and the same item is re-added on
     * later calls, so repeated popup builds reuse one item per action. The sample-value item is
     * included only when CopyRasterSampleAction.canCopySample accepts the component.
     */
    public final void addToPopup(JPopupMenu popup)
    {
        if (this.popupCopyViewMenuItem == null)
            this.popupCopyViewMenuItem = this.popupCopyViewAction.addTo(popup);
        else
            popup.add(this.popupCopyViewMenuItem);
        if (CopyRasterSampleAction.canCopySample(this.viewportComponent))
        {
            if (this.popupMenuItem == null)
                this.popupMenuItem = this.copySampleValueAction.addTo(popup);
            else
                popup.add(this.popupMenuItem);
        }
    }

    public final void setEnabled(boolean enabled)
    {
        this.copyViewAction.setEnabled(enabled);
        this.popupCopyViewAction.setEnabled(enabled);
        this.copySampleValueAction.setEnabled(enabled);
    }

    public final void deactivate()
    {
    }

    public final void close()
    {
    }

    public final void exportView()
    {
        this.exportView(1);
    }

    /**
     * Failures are reported, not thrown: a false result from exportToClipboard and any exception
     * both end in an error message, so callers such as actionPerformed need no handling of their
     * own.
     */
    public final void exportView(int exportFormat)
    {
        try
        {
            boolean success = ExportView.exportToClipboard(this.viewportComponent, exportFormat);
            if (!success)
                Message.printError("CopyViewFunction", "A problem occured while exporting view to clipboard!");
        }
        catch (Exception ex)
        {
            Message.printError("CopyViewFunction", ex, "Error while exporting view to clipboard.");
        }
    }

    public final void actionPerformed(ToolAction action)
    {
        if (action == this.copyViewAction)
        {
            this.exportView();
        }
        else if (action == this.popupCopyViewAction)
        {
            // The popup copy uses format 1, like the main action, unless the component is a
            // ViewerComponent whose recorded popup mouse event had Control held, which switches to
            // format 4. A null popup event keeps format 1.
            int format = 1;

            if (this.viewportComponent instanceof ViewerComponent)
            {
                Viewer viewer = ((ViewerComponent)this.viewportComponent).getViewer();
                if (viewer.getPopupMouseEvent() != null && viewer.getPopupMouseEvent().isControlDown())
                    format = 4;
            }

            this.exportView(format);
        }
        else if (action == this.copySampleValueAction)
        {
            // Uses the location stored by the function manager for the last popup; when none is
            // recorded nothing is copied.
            Point sampleLocation = this.viewportComponent.getFunctionManager().getLastPopupMenuLocation();
            if (sampleLocation != null)
                CopyRasterSampleAction.copySampleValue(this.viewportComponent, sampleLocation.x, sampleLocation.y);
        }
    }

    public final void viewportPreRender(I_Viewport viewport)
    {
    }

    /**
     * Re-evaluates enablement after each render so the copy actions follow a view that gains or
     * loses its system area.
     */
    public final void viewportPostRender(I_Viewport viewport)
    {
        this.updateEnabledState();
    }
}

/*
 * Saves the viewport's view to a file from a keyboard or toolbar action and remembers the file
 * name used last. The constructor registers as a viewport listener and gives the main action to
 * the keyboard manager. After every render both actions are enabled only when the view definition
 * has a system area. Both actions lead to exportView, which passes the remembered name to
 * ExportView.export and keeps whatever name it returns.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.util.ExportView;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Image;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public final class ExportViewFunction extends AbstractFunction implements ViewportListener, ViewportFunction, ToolAction.Listener
{
    public static final String NAME = "ExportView";

    private ViewportFunctionGroup group;
    private I_ViewportComponent viewportComponent;

    // actions and menu items
    private ToolAction exportViewAction;
    private ToolAction popupExportViewAction;

    // properties
    private String exportFileName;

    public ExportViewFunction(ViewportFunctionGroup group, I_ViewportComponent component)
    {
        this.group = group;
        this.viewportComponent = component;

        // Starting name for the first export; it is replaced after each export that returns a
        // name.
        this.exportFileName = "export.jpg";

        // actions
        this.exportViewAction = ToolActionFactory.create("", "function.exportview", this);
        this.popupExportViewAction = ToolActionFactory.create("", "function.exportview.popup", this);

        // Sets the actions' state from the current view definition so it is right before the first
        // render notification.
        updateEnabledState();

        this.viewportComponent.getViewport().addListener(this);
        this.group.getManager().getKeyboardManager().add(this.exportViewAction);
    }

    public final ToolAction getAction()
    {
        return this.exportViewAction;
    }

    private void updateEnabledState()
    {
        boolean hasArea = this.viewportComponent.getViewport().getViewDefinition().hasSystemArea();
        this.exportViewAction.setEnabled(hasArea);
        this.popupExportViewAction.setEnabled(hasArea);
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
        return getDisplayIcon(this.exportViewAction);
    }


    public final void addToToolBar(JToolBar toolBar)
    {
        toolBar.add(this.exportViewAction.createButton());
    }

    /**
     * Adds nothing, so this method does not place the popup export action into popups.
     */
    public final void addToPopup(JPopupMenu popup)
    {
    }

    public final void setEnabled(boolean enabled)
    {
        this.exportViewAction.setEnabled(enabled);
        this.popupExportViewAction.setEnabled(enabled);
    }

    public final void deactivate()
    {
    }

    public final void close()
    {
    }

    public final void exportView()
    {
        try
        {
            // A non-null result becomes the starting name for the next export; a null result or an
            // exception leaves the previous name in place. Exceptions are reported, not rethrown.
            String newFileName = ExportView.export(this.exportFileName, true, this.viewportComponent, null, null, true);
            if (newFileName != null)
                this.exportFileName = newFileName;
        }
        catch (Exception ex)
        {
            Message.printError("ExportViewFunction", ex, "Error while exporting view");
        }
    }

    /**
     * The main and the popup action run the same export; they differ only in where they are
     * offered.
     */
    public final void actionPerformed(ToolAction action)
    {
        if (action == this.exportViewAction)
        {
            this.exportView();
        }
        else if (action == this.popupExportViewAction)
        {
            this.exportView();
        }
    }

    public final void viewportPreRender(I_Viewport viewport)
    {
    }

    /**
     * Re-checks the system area after every render so both actions' enabled state stays current.
     */
    public final void viewportPostRender(I_Viewport viewport)
    {
        this.updateEnabledState();
    }
}

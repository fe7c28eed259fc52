/*
 * Wraps one resource tab and passes requests, row selections and resources on to it, so callers
 * deal with a single component. Symbols are not shown here: addSymbolToTab drops them.
 */
package com.torvibex.app.ext.cloud3dm.tab;

import com.torvibex.app.ext.cloud3dm.control.CloudUploadPanel;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DRequest;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DResource;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DSymbol;

import javax.swing.JComponent;

public final class CloudUploadTab
{
    private CloudUploadResourceTab resourceTab;

    public CloudUploadTab(CloudUploadPanel panel)
    {
        this.resourceTab = new CloudUploadResourceTab(panel);
    }

    public JComponent getComponent()
    {
        return this.resourceTab.getMainComponent();
    }

    public void selectRow(Long id)
    {
        this.resourceTab.selectRow(id);
    }

    public void addResourceToTab(Mapping3DResource resource)
    {
        this.resourceTab.addResourceToTab(resource);
    }

    public void addSymbolToTab(Mapping3DSymbol symbol)
    {
        // symbols are not listed in this tab
    }

    public void refreshTab(Mapping3DRequest mappingData)
    {
        this.resourceTab.refreshTab(mappingData);
    }
}

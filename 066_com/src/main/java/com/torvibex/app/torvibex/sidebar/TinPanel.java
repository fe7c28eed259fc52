/*
 * Side bar panel with a single Edit Legend button whose tool action calls back into this object.
 * The first time the legend is shown, an elevation style editor is created for the 3D viewer, and
 * its dialog is placed over the frame that contains the panel; later calls reuse both. Each
 * showing loads the data set selected in the desktop's list into the editor, while setDataSet only
 * reaches an editor that already exists.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.legendeditor.editors.style.ElevationStyleEditor;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public final class TinPanel
        implements ToolAction.Listener {

    private UIFDesktop desktop;

    private ElevationStyleEditor elevationEditor;
    private JDialog legendDialog;

    private ToolAction editLegendAction;
    private JPanel panel;

    public TinPanel(UIFDesktop desktop) {
        this.desktop = desktop;
        editLegendAction = ToolAction.create("", "torvibex.tools.dem.show.legend", "Edit Legend...", null, this);
        panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.0F));
        panel.add(editLegendAction.createButton(), VerticalLayout.place(5, true));
    }

    public final JComponent getComponent() {
        return panel;
    }

    /**
     * Any exception while creating or filling the editor is logged, and the dialog is then not
     * made visible by this call.
     */
    private void showLegend() {
        try {
            if (legendDialog == null) {
                JFrame frame = Components.findParentJFrame(panel);
                Viewer viewer = desktop.getViewerComponent3D().getViewer();
                elevationEditor = new ElevationStyleEditor(viewer);
                legendDialog = elevationEditor.getDialog(frame, elevationEditor.getComponent());
            }
            elevationEditor.edit(desktop.getDataSetList().getSelected().getDataSet());
            legendDialog.setVisible(true);
        } catch (Exception e) {
            Message.printError("TinPanel", e, "Error while showing legend");
        }
    }

    /**
     * False until a first showing has created the dialog.
     */
    public final boolean isVisible() {
        if (legendDialog != null) {
            return legendDialog.isVisible();
        }
        return false;
    }

    /**
     * Showing goes through showLegend, so it also reloads the selected data set; hiding does
     * nothing before the dialog exists.
     */
    public final void setVisible(boolean visible) {
        if (visible) {
            showLegend();
        } else if (legendDialog != null) {
            legendDialog.setVisible(false);
        }
    }

    public final void setDataSet(I_DataSet dataSet) {
        // Before the first showing there is no editor, and the data set is ignored.
        if (elevationEditor != null) {
            try {
                elevationEditor.edit(dataSet);
            } catch (Exception e) {
                Message.printError("TinPanel", e, "Error while editing the legend");
            }
        }
    }

    public final void actionPerformed(ToolAction action) {
        if (action == editLegendAction) {
            showLegend();
        }
    }
}

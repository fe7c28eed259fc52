/*
 * Places the buffer wizard in a side panel and wires it to the desktop's data set list, selected
 * object list and data set editor. The panel is built in the constructor, and the wizard is
 * started before its component is added, so getPanel returns the filled panel. The draw fence
 * action is handed to the wizard, which handles it, so this class's own callback does nothing.
 */
package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.app.framework.Application;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The Create Buffer tool of the Tools side bar: the buffer wizard on the data set list, the
 * selection and the editor of the desktop. The fence is drawn in the construction tab.
 */
public class CreateBufferSidePanel implements ToolAction.Listener {

    private JPanel panel;
    private BufferWizard wizard;

    public CreateBufferSidePanel(Application application) {
        panel = OrbitComponents.createPanel(new BorderLayout());
        UIFDesktop desktop = application.getDesktop();
        // The wizard's source step turns this action's button into the "draw fence" button.
        ToolAction drawFenceAction = ToolActionFactory.create("", "torvibex_tools.create_buffer.draw_fence", "Draw Fence",
                "Draw the fence to buffer", this);
        // If the wizard cannot be made, the error is logged and the panel stays empty.
        try {
            wizard = new BufferWizard(null, true, drawFenceAction, desktop.getDataSetList(), desktop.getSelectedObjectList(),
                    desktop.getDataSetEditor(), application, "torvibex_tool_construction");
            // The wizard is started before its component is taken and placed in the panel.
            wizard.start();
            panel.add(wizard.getComponent(), BorderLayout.CENTER);
        } catch (Exception e) {
            Message.printError("CreateBufferSidePanel", e, "Error while creating the buffer wizard");
        }
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * The source step handles the draw fence button itself.
     */
    @Override
    public void actionPerformed(ToolAction action) {
    }
}

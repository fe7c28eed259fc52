package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;

import javax.swing.JDialog;

/**
 * Owns a single tool action. The dialog is built on the first call and then reused.
 */
class GeoreferenceProcessorTool
    implements ToolAction.Listener {

    /**
     * @brief Get the tool action
     * @return The only tool action managed by this class
     */
    final ToolAction getToolAction() {
        return toolAction;
    }

    /**
     * @brief Handle the actions handled by this class
     * @param action The action being fired
     */
    public void actionPerformed(ToolAction action) {
        if (action == toolAction) {
            // Created only once, so the processor keeps its paths and format between showings.
            if (dialog == null) {
                processor = new GeoreferenceProcessor();
                dialog = MessageDialog.createDialog(null, "Georeference Processor", true, processor);
            }

            dialog.setVisible(true);
        }
    }

    /**
     * Field initializer that passes this as listener; it runs as part of construction.
     */
    private ToolAction toolAction = ToolActionFactory.create(
            "",
            "torvibex_tools.georeference.show.processor",
            "Processor",
            "Show the georeference processor",
            this);

    private GeoreferenceProcessor processor;
    private JDialog dialog;
}

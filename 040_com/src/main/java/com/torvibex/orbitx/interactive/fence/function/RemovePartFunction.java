package com.torvibex.orbitx.interactive.fence.function;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

/**
 * <code>RemovePartFunction</code> removes a part from the fence path.
 */
public final class RemovePartFunction {
    /** FenceFunctionGroup for fence editing */
    private FenceFunctionGroup  m_group;

    /**
     * Creates a new RemovePartFunction.
     */
    public RemovePartFunction(FenceFunctionGroup group) {
        m_group = group;
    }

    /**
     * Removes a part from a path, as long as more than one part is left.
     */
    public void removePart(ObjectHolder mob, int partNumber) {
        SPath path = mob.getObject().getSpatialObject().getPath();
        // At least one part must remain. With a single part the path is left unchanged, no undo
        // entry is pushed and only a message is printed.
        if (path.getPartCount() > 1) {
            // Undo is pushed before the part is removed, so it still holds the removed part.
            m_group.pushUndo();
            path.removePart(partNumber);
            m_group.getHandleBoxManager().resetHandleBoxes();
            m_group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
            m_group.informFenceListeners();
        } else {
            Message.print("RemovePartFunction", "There must be more than 1 part !!!!");
        }
    }
}

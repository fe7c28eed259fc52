package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.layout.HorizontalLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holder of the two different cell editors.
 */
@SuppressWarnings("serial")
public class CellEditorHolder extends JPanel {

    private I_ModifierSetEditor directUseEditor;
    private JComponent plainEditor;

    public CellEditorHolder() {
    }

    public CellEditorHolder(I_ModifierSetEditor directUseEditor, JComponent plainEditor) {
        this.directUseEditor = directUseEditor;
        this.plainEditor = plainEditor;
    }

    /**
     * Setup the components of this editor. This method should be called if a
     * new directUseEditor or plainEditor was set or after this object was
     * constructed.
     */
    public void setupComponents() {

        // Clearing first lets this be called again after a setter without adding the components
        // twice.
        this.removeAll();
        this.setLayout(new HorizontalLayout());

        // With only the plain editor, it is the only component. With both editors, the direct use
        // editor is placed first and the plain editor after it. A direct use editor without a
        // plain editor adds nothing, so the panel stays empty.
        if (directUseEditor == null && plainEditor != null) {
            this.add(plainEditor, HorizontalLayout.place(0, true, true));
        } else if (directUseEditor != null && plainEditor != null) {
            this.add(directUseEditor.getEditorComponent(), HorizontalLayout.place(0, 0.5f, false));
            this.add(plainEditor, HorizontalLayout.place(3, 0.5f, true));
        }
    }

    /**
     * Get the direct use editor which would be used for editing attributes.
     *
     * @return the direct use editor
     */
    public I_ModifierSetEditor getDirectUseEditor() {
        return directUseEditor;
    }

    /**
     * Get the "plain" editor which is used for editing attributes if no direct
     * use is possible.
     *
     * @return the "plain" editor
     */
    public JComponent getPlainEditor() {
        return plainEditor;
    }

    /**
     * Set the direct use editor. If a direct use editor is set, it is used to
     * modify attributes "directly".
     *
     * @param directUseEditor the direct use editor
     */
    public void setDirectUseEditor(I_ModifierSetEditor directUseEditor) {
        // Takes effect only once setupComponents is called again.
        this.directUseEditor = directUseEditor;
    }

    /**
     * Set the "plain" editor which is used for editing attributes if no direct
     * use is possible.
     *
     * @param plainEditor the "plain" editor
     */
    public void setPlainEditor(JComponent plainEditor) {
        // Takes effect only once setupComponents is called again.
        this.plainEditor = plainEditor;
    }
}

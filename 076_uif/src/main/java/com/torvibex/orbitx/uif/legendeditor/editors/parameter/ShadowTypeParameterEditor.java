package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Edits the shadow type.
 * 
 */
public class ShadowTypeParameterEditor extends AbstractParameterEditor
                                    implements ActionListener {
    /**
     * Description of the shadow type parameter, used when copying.
     */
    private ParameterDescription shadowDescription;
    
    /**
     * Edit drop shadow.
     */
    private JRadioButton dropShadowButton;
    
    /**
     * Edit perspective shadow.
     */
    private JRadioButton perspectiveShadowButton;
    
    /**
     * Creates a new editor.
     * 
     * @param parameter UserParameter : which renderer parameter is this editor.
     * @param context Editing context.
     * @param configuration configuration of the editor.
     * @param targetSet  Targeted modifiers.
     */
    public ShadowTypeParameterEditor(ParameterDescription parameter,
                                    EditorContext context,
                                    EditorConfiguration configuration,
                                    ModifierSet targetSet) {
        super(parameter, context, configuration, targetSet);
        // Looked up as prefix plus "Shadow.Type"; for example, a prefix of "Label." gives
        // "Label.Shadow.Type". The result is used only by copy().
        shadowDescription = getConfiguration().getRenderer().
                getParameterManager().
                    find(this.configuration.getParameterPrefix() + "Shadow.Type");
        // Drop shadow starts selected, and the ButtonGroup keeps exactly one button selected, so
        // updateValue always writes either 0 or 1.
        dropShadowButton = OrbitComponents.createRadioButton(
            "Drop shadow", 
            true);
        perspectiveShadowButton = OrbitComponents.createRadioButton(
                "Perspective shadow");
        dropShadowButton.addActionListener(this);
        perspectiveShadowButton.addActionListener(this);
        ButtonGroup grp = new ButtonGroup();
        grp.add(dropShadowButton);
        grp.add(perspectiveShadowButton);
        JPanel panel = OrbitComponents.createPanel(
                new HorizontalLayout(
                0,
                0.5f));
        panel.add(dropShadowButton,
                    HorizontalLayout.place(5));
        panel.add(perspectiveShadowButton,
                    HorizontalLayout.place(5));
        this.component = panel;
        // Runs last, once the buttons exist, to show the current value. Selecting a radio button
        // from code fires no action event, so this call does not write the value back.
        newValue();
    }

    /**
     * Updates component from the new value of the edited modifier.
     */
    @Override
    protected void newValue() {
        // Value 0 means drop shadow and 1 means perspective shadow. Any other value is only logged;
        // it and a missing value leave the previous selection shown.
        Integer type = (Integer) getValue();
        if (type == null) {
            return;
        }
        if (type.intValue() == 0) {
            dropShadowButton.setSelected(true);
        } else if (type.intValue() == 1) {
            perspectiveShadowButton.setSelected(true);
        } else {
            Message.print("ShadowTypeParameterEditor", 
                    "Shadow Type '" + type + "' not known to editor.");
        }
    }

    /**
     * Updates target modifier value from current component value.
     */
    @Override
    protected void updateValue() {
        // Writes the same integer codes that newValue reads: 0 for drop, 1 for perspective.
        if (dropShadowButton.isSelected()) {
            super.setValue(0);
        } else if (perspectiveShadowButton.isSelected()) {
            super.setValue(1);
        }
    }

    /**
     * Copies the editor.
     * 
     * @return The copied editor.
     */
    @Override
    public I_ModifierSetEditor copy() {
        return new ShadowTypeParameterEditor(shadowDescription, context,
                                            configuration, modifierSet);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        updateValue();
    }
}

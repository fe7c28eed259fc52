package com.torvibex.orbitx.uif.ground_height;

import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Graphical panel that enable a user to configure the reference ground height.
 */
public class GroundHeightPanel {
    private JPanel panel;
    private ONumericTextField heightField;

    /** Graphical component **/
    public GroundHeightPanel(){
        // The panel holds only the numeric field; callers get it through getComponent().
        heightField=OrbitComponents.createNumericTextField(0.0,6,10);
        panel= OrbitComponents.createPanel(new HorizontalLayout());
        panel.add(heightField, HorizontalLayout.place(0));
    }

    public JComponent getComponent(){ return panel;}

    /**
     * Modify the ground height by showing a dialog menu.
     * @return The new ground height, or <code>-1</code> if the operation was
     * cancelled.
     */
    public static double editGroundHeight(double groundHeight){
        GroundHeightPanel panel=new GroundHeightPanel();
        // Pre-fills the field with the current height, so confirming without edits returns the
        // same value.
        panel.heightField.setValue(groundHeight);
        String okTxt=Settings.getLanguage
                ("uif.reference_ground_height.set","Set Ground Height");
        String[] options=new String[]{okTxt,
                Settings.getLanguage("uif.reference_ground_height.cancel",
                "Cancel")};
        JComponent content=panel.getComponent();

        //Creation of the dialog panel
        JOptionPane optionPane=new JOptionPane();
        JPanel p=OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(content);
        optionPane.setMessageType(JOptionPane.PLAIN_MESSAGE);
        optionPane.setMessage(new Object[]{p});
        optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
        optionPane.setOptions(options);
        // Makes the "Set" button the default choice of the dialog.
        optionPane.setInitialValue(options[0]);

        //Creation of a dialog to display the panel
        JDialog dialog=optionPane.createDialog(null,
                Settings.getLanguage("uif.reference_ground_height.title",
                        "Reference Ground Height"));
        Components.centerOn(MessageDialog.getDefaultFrame(),dialog);
        // The dialog from createDialog is modal, so this call returns only after the user closes
        // it, and getValue below then holds the chosen option.
        dialog.setVisible(true);

        //Analyze the result of the dialog
        Object result=optionPane.getValue();
        Message.print("GroundHeightPanel","Result ground height : "+result);
        // getValue is null when the window is closed without a button. Only the "Set" label counts
        // as confirmation; "Cancel" and closing both give -1.
        if (result!=null && result.equals(okTxt)) {
            // Read after the dialog is closed, so it reflects the user's last edit.
            return panel.heightField.getDouble();
        } else {
            return -1;
        }
    }
}

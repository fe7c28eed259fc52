/*
 * Asks the user for a resource name in a dialog with OK and Cancel buttons and turns that name
 * into a manually entered Resource. The create factory picks the constructor that matches the
 * owner window, and each constructor builds, packs and centres the dialog. The caller shows it
 * with setVisible(true), then reads cancelled() and getResource() once the dialog is hidden.
 */
package com.torvibex.orbitx.uif.resourcebrowser.node.file;

import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public final class AddManualResource implements ActionListener {

    private JDialog dialog;
    private JTextField nameField;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Set only by the button handler: true after an accepted OK and false after Cancel, so it
     * starts out meaning "cancelled".
     */
    private boolean confirmed;

    public static AddManualResource create(Window owner, String title) {
        if (owner instanceof Frame) {
            return new AddManualResource((Frame) owner, title);
        }
        if (owner instanceof Dialog) {
            return new AddManualResource((Dialog) owner, title);
        }
        // Any other owner, including null, fails here because instanceof is false for both checks.
        throw new RuntimeException("AddManualResource : Parent window should be a dialog or a frame");

    }

    public AddManualResource(Frame frame, String title) {
        buildDialog(frame, title, true);
        // Centring comes after buildDialog, because the dialog field only exists, packed to its
        // size, once that method returns.
        Components.centerOn(frame, dialog);
    }

    public AddManualResource(Dialog dialog, String title) {
        buildDialog(dialog, title, true);
        Components.centerOn(dialog, this.dialog);
    }

    private void buildDialog(Window owner, String title, boolean modal) {
        JPanel panel = OrbitComponents.createPanel(new TableLayout(2));

        panel.add(OrbitComponents.createLabel("Name :"));
        nameField = OrbitComponents.createTextField(35);
        panel.add(nameField);

        JPanel southPanel = OrbitComponents.createPanel(new FlowLayout());
        okButton = OrbitComponents.createButton("OK");
        okButton.addActionListener(this);
        southPanel.add(okButton);

        cancelButton = OrbitComponents.createButton("Cancel");
        cancelButton.addActionListener(this);
        southPanel.add(cancelButton);

        JPanel tempPanel = OrbitComponents.createPanel(new BorderLayout());
        tempPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
        tempPanel.add(panel, BorderLayout.CENTER);
        tempPanel.add(southPanel, BorderLayout.SOUTH);

        // The components are built before the dialog and then added to its content pane, so pack()
        // can size the dialog to the text field and the button row.
        dialog = OrbitComponents.createDialog(owner, title, modal);
        dialog.getContentPane().add(tempPanel);
        dialog.pack();
    }

    public final void setVisible(boolean flag)
    {
        dialog.setVisible(flag);
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        Object source=e.getSource();
        if (source==okButton)
        {
            // A blank or whitespace-only name makes OK do nothing, so the dialog stays open and
            // confirmed keeps its earlier value.
            if (nameField.getText().trim().length()>0) {
                confirmed=true;
                setVisible(false);
            }
        }
        else if (source==cancelButton)
        {
            confirmed=false;
            setVisible(false);
        }
    }

    public final boolean cancelled()
    {
        if (!confirmed)
            return true;
        else
            return false;
    }

    public final Resource getResource()
    {
        return getResource(null);
    }

    public final Resource getResource(String substractPart)
    {
        // The path puts the prefix before the untrimmed text, so "C:/data/" with "a.txt" gives
        // "C:/data/a.txt", and a null prefix gives the bare name.
        return new Resource(nameField.getText(),"unknow","unknow",substractPart!=null?substractPart+nameField.getText():nameField.getText(),
                new ResourceLocation("LOCAL","","Manual"));
    }

}

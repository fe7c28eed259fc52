/*
 * Builds a dialog that lists up to eight localized help entries below a title, with a
 * caller-supplied check box beside the title. Each entry has a bold title and optional text and
 * link. The constructor builds everything once, and show only makes the dialog visible. The class
 * also listens for mouse presses on the link labels and opens the pressed label's text with
 * Document.openDocument. Closing the window only hides it, so the same instance can be shown
 * again.
 */
package com.torvibex.orbitx.uif.cloud_upload.manager;

import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public final class CloudUploadDialog implements MouseListener{

    private JComponent panel;
    private JDialog dialog;

    /**
     * Creates a new Cloud Upload Dialog.
     */
    public CloudUploadDialog(JCheckBox checkBox){
        buildDialog(checkBox);
    }

    /**
     * Builds the Getting Started dialog.
     */
    private void buildDialog(JCheckBox checkBox){
        panel = OrbitComponents.createPanel(new BorderLayout(0, 0));
        panel.setBorder(new EmptyBorder(10, 10,10, 10));

        //Title
        JLabel title = OrbitComponents.createH3Label(Settings.getLanguage("uif.cloud_upload.dialog.name",
                "Getting Started"));
        JPanel panelTitle = OrbitComponents.createPanel(new FlowLayout());
        panelTitle.add(title);

        //Description
        JPanel panelElem = OrbitComponents.createPanel(new VerticalLayout());
        // Entries are looked up by keys numbered 1 to 8. An entry whose title key is missing is
        // skipped, so if entry 3 is absent, entries 4 to 8 still show. Once a title exists, its
        // text and link are each optional.
        for(int i = 0; i < 8; i++) {
            JPanel newElem;
            String n1 = Settings.getLanguage("uif.cloud_upload.dialog.description.title" + (i + 1), null);
            if (n1 == null) {
                newElem = null;
            } else {
                String n2 = Settings.getLanguage("uif.cloud_upload.dialog.description.text" + (i + 1), null);
                String n3 = Settings.getLanguage("uif.cloud_upload.dialog.description.url" + (i + 1), null);
                newElem = OrbitComponents.createPanel(new VerticalLayout());

                if (n1 != null) {
                    JLabel label = OrbitComponents.createLabel(n1);
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                    newElem.add(label, VerticalLayout.place(5));
                }

                if (n2 != null) {
                    // Wrapping the text as html makes the label honour line-break tags, and each
                    // newline becomes one, so multi-line texts break as written in the settings.
                    newElem.add(OrbitComponents.createLabel("<html>" + n2.replace("\n", "<br/>") + "</html>"), VerticalLayout.place(5));
                }
                if (n3 != null) {
                    JLabel label = OrbitComponents.createUnderlinedLabel(n3, false);
                    // The dialog itself is the label's mouse listener, and mousePressed later
                    // opens whatever text this label holds.
                    label.addMouseListener(this);
                    newElem.add(label, VerticalLayout.place(3));
                }
            }
            if(newElem != null) {
                panelElem.add(newElem, VerticalLayout.place(15));
            }
        }
        JScrollPane panelResult = OrbitComponents.createScrollPane(panelElem, 20, 30);

        //CheckBox
        JPanel panelCheck = OrbitComponents.createPanel(new HorizontalLayout());
        // The caller's check box is added to this dialog's panel. A Swing component has a single
        // parent, so this removes it from any container it was in before.
        panelCheck.add(checkBox,HorizontalLayout.place(0));
        JPanel southPanel = OrbitComponents.createPanel(new BorderLayout(0, 0));
        southPanel.setBorder(new EmptyBorder(0, 0,10, 0));
        southPanel.add(panelTitle, BorderLayout.WEST);
        southPanel.add(panelCheck, BorderLayout.EAST);

        panel.add(southPanel, BorderLayout.NORTH);
        panel.add(panelResult, BorderLayout.CENTER);
        String frameName = Settings.getLanguage("uif.cloud_upload.dialog.title", "3D Mapping Cloud Upload");
        dialog = MessageDialog.createDialog(LicenseManager.getDesktopContext().getLicenseParentComponent(), frameName, true, panel);
        // Closing is turned off here and the window listener below hides the dialog instead, so
        // the built dialog is kept and show can be called again.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setPreferredSize(new Dimension(850, 600));
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e){
                dialog.setVisible(false);
            }
        });

        // Packing applies the 850 by 600 preferred size before centering, so the centering uses
        // the final size.
        dialog.pack();
        Components.centerOn(MessageDialog.getDefaultFrame(), dialog);
    }

    /**
     * Shows the dialog.
     */
    public final void show(){
        // Any exception raised while showing is logged rather than passed to the caller.
        try {
            dialog.setVisible(true);
        } catch(Exception e){
            Message.printError(CloudUploadDialog.class.getSimpleName(), e, "Error show cloud upload dialog.");
        }
    }


    /**
     * Left empty: only mousePressed reacts to the mouse.
     */
    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {

    }

    @Override
    public final void mousePressed(MouseEvent mouseEvent) {
        Object eventSource;
        // Only JLabel sources are handled, and the label's text goes to Document.openDocument.
        // Acting on press means the document opens even if the mouse moves before release.
        if((eventSource = mouseEvent.getSource()) instanceof JLabel){
            JLabel label = (JLabel)eventSource;
            Document.openDocument(label.getText());
        }
    }

    @Override
    public final void mouseReleased(MouseEvent mouseEvent) {

    }

    @Override
    public final void mouseEntered(MouseEvent mouseEvent) {

    }

    @Override
    public final void mouseExited(MouseEvent mouseEvent) {

    }
}

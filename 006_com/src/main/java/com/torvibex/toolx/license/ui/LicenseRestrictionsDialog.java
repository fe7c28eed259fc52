/*
 * Builds a dialog that lists the restrictions of trial and demo licenses, with a clickable
 * reference label, a support line and a single OK button. The constructor creates the OK action
 * first, then the dialog shell, then fills the content panel and packs it. show() centres and
 * displays the dialog, and actionPerformed hides it. Closing the window is routed through the same
 * OK action, so the button and the close box both end in the same hide step.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that shows the restrictions for trial and demo licenses.
 */
public final class LicenseRestrictionsDialog implements ToolAction.Listener {

    /** The Ok action. */
    private ToolAction okAction;

    /**
     * Held as a Window because only setVisible, pack, listeners and centring are needed after
     * construction.
     */
    private Window dialog;

    /**
     * The OK action must exist before the window listener and the button are set up, because both
     * refer to it.
     */
    public LicenseRestrictionsDialog() throws Exception {
    	this.okAction = ToolActionFactory.create("", "license.restrictions.dialog.ok", "OK", "", this);
        // The buttons.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(this.okAction.createButton());

        // Create the dialog.
        JPanel content = OrbitComponents.createPanel(new BorderLayout());
        String title = Settings.getLanguage("license.restrictions.dialog.title", "License restrictions");		
        // The dialog wraps the content panel while it is still empty; the text and buttons are
        // added later and sized by the pack call at the end.
        JDialog newDialog = MessageDialog.createDialog(MessageDialog.getDefaultFrame(), title, true, content);
        // Closing does nothing by itself, so the window listener below decides what a close means
        // instead of Swing hiding or disposing the dialog.
        newDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.dialog = newDialog;
        this.dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
            	// Runs the OK action rather than hiding directly, so a close takes the same path
            	// through actionPerformed as a button click.
            	okAction.doAction();
            }
        });
        
		JLabel startLabel = OrbitComponents.createLabel(Settings.getLanguage("license.restrictions.dialog.text1", "This is a Trial or Demo licensed product and has the following restrictions") + " : ");
        JLabel restriction1Label = OrbitComponents.createLabel("    1. " + Settings.getLanguage("license.restrictions.dialog.text2", "It is not possible to create or export data to 3rd party storage formats like shp, dxf, tif, las, ... ."));
        JLabel restriction2Label = OrbitComponents.createLabel("    2. " + Settings.getLanguage("license.restrictions.dialog.text3", "Created resources cannot be used by a Full licensed version nor used by 3D Mapping Cloud."));
		JLabel readMoreLabel = OrbitComponents.createLabel(Settings.getLanguage("license.restrictions.dialog.text4", "Read more at"));
		JLabel wikiLabel = OrbitComponents.createLabel(
							Settings.getLanguage("license.restrictions.dialog.text5", "https://vendor.example/kb/license_restrictions"));    
	    wikiLabel.setForeground(OrbitColor.ORBIT_BLUE);
		// Only mouseClicked reacts; the other four methods are empty because MouseListener
		// requires all five.
		wikiLabel.addMouseListener(new MouseListener (){ 
            @Override
            public void mouseClicked(MouseEvent e){
            	// Reads the label text at click time, so a translated setting for this label also
            	// changes what gets opened.
            	Document.openDocument(wikiLabel.getText());
            }
            @Override
            public void mouseEntered(MouseEvent e){
            }
            @Override
            public void mouseExited(MouseEvent e){
            }            
            @Override
            public void mousePressed(MouseEvent e){
            }              
            @Override
            public void mouseReleased(MouseEvent e) {
            }
        });     
		JPanel wikiPanel = OrbitComponents.createPanel(new HorizontalLayout());
		wikiPanel.add(readMoreLabel, HorizontalLayout.place(0));
		wikiPanel.add(wikiLabel, HorizontalLayout.place(5));
		
		JLabel supportLabel = OrbitComponents.createLabel(
								Settings.getLanguage("license.restrictions.dialog.text6", "For questions and support contact"));
		JLabel supportEmailLabel = OrbitComponents.createLabel(
										Settings.getLanguage("license.restrictions.dialog.text7", "support@vendor.example"));
		supportEmailLabel.setForeground(OrbitColor.ORBIT_BLUE);
		JPanel supportLinkPanel = OrbitComponents.createPanel(new HorizontalLayout());
		supportLinkPanel.add(supportLabel, HorizontalLayout.place(0));
		supportLinkPanel.add(supportEmailLabel, HorizontalLayout.place(5));
		
		JPanel textPanel = OrbitComponents.createPanel(new VerticalLayout());
		textPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		textPanel.add(startLabel, VerticalLayout.place(0));
		textPanel.add(restriction1Label, VerticalLayout.place(5));
		textPanel.add(restriction2Label, VerticalLayout.place(0));
		textPanel.add(wikiPanel, VerticalLayout.place(20));
		textPanel.add(supportLinkPanel, VerticalLayout.place(0));
     
        content.add(textPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        // Packing after all panels are added sizes the dialog to its labels and buttons.
        this.dialog.pack();
    }

    /**
     * Show this dialog.
     */
    public final void show() {
        // The dialog is re-centred on each call, so it follows the default frame if that frame has
        // moved.
        Components.centerOn(MessageDialog.getDefaultFrame(), this.dialog);
        this.dialog.setVisible(true);
    }

    @Override
	public final void actionPerformed(ToolAction action) {
		// Only the OK action is handled, and it hides the dialog without disposing it, so show()
		// can display the same instance again.
		if (action == this.okAction) {
            this.dialog.setVisible(false);
            return;
        }
	}
}

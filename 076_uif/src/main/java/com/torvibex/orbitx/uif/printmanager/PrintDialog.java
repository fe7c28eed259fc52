package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * A PrintDialog is a graphic user interface that let the user select
 * a print job and launch the print/preview action.
 * When using this dialog, it will be set visible or hidden using show
 * and hide method.
 *
 */
public final class PrintDialog extends PrintManager implements CursorManager.I_CursorSetter {

    /**
     * Label lookups run once per dialog, at construction.
     */
    private String dialogTitle =
            Settings.getLanguage("uif.printdialog.title", "Print Dialog");
    private String previewTitle =
            Settings.getLanguage("uif.printdialog.preview.title", "Print Preview");
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JFrame dialogFrame;
    private PrintPreviewComponent printPreview;
    private PrintPreviewWindow previewWindow;

    //The control panel shown in the dialog.
    private JComponent controlPanel;

    /**
     * Constructs a new print dialog and set the given print
     * data provider to it.
     *
     * @param provider The provider of the data to print.
     */
    public PrintDialog(I_PrintDataProvider provider) {

        //Create the content panel.
        contentPanel = OrbitComponents.createPanel(new BorderLayout());
        CompoundBorder border =
                BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(4, 4, 4, 4));
        contentPanel.setBorder(border);

        //Create the button panel with its buttons.
        buttonPanel = OrbitComponents.createPanel(new FlowLayout());
        // The base class owns these buttons; this dialog only lays them out.
        buttonPanel.add(super.getPageSetupButton());
        buttonPanel.add(super.getTemplateButton());
        buttonPanel.add(super.getPreviewButton());
        buttonPanel.add(super.getOptionsButton());
        buttonPanel.add(super.getPrintButton());
        buttonPanel.add(super.getCloseButton());

        JPanel southPanel = OrbitComponents.createPanel(new BorderLayout());
        southPanel.add(buttonPanel, BorderLayout.NORTH);
        southPanel.add(super.getProgressMonitor().getProgressBar(), BorderLayout.SOUTH);

        //Create main panel.
        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(contentPanel, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        //Create print preview.
        printPreview = new PrintPreviewComponent(this);
        // Hidden because the dialog's own button row already has a page setup button.
        printPreview.getPageSetupButton().setVisible(false);

        //create the dialog.
        dialogFrame = MessageDialog.createFrame(dialogTitle, mainPanel);
        // Not resizable; show() fixes the width to that of the button row.
        dialogFrame.setResizable(false);

        //Create preview frame.
        previewWindow = new PrintPreviewWindow(getPrintPreview(), previewTitle,
                1,
                dialogFrame);

        //Add the print manager to the cursor registrar.
        CursorManager.addCursorSetter(this);

        //Set the provider.
        this.setPrintDataProvider(provider);
    }

    /**
     * Return the print preview associated with the dialog.
     *
     * @return The print preview component.
     */
    public final PrintPreviewComponent getPrintPreview() {
        return printPreview;
    }

    /**
     * Returns the control panel that is contained in the print dialog.
     *
     * @return The control panel, may be null.
     */
    @Override
    public final JComponent getControlPanel() {
        return controlPanel;
    }

    /**
     * Sets the control panel of the print dialog.
     *
     * @param panel The control panel, may be null.
     */
    @Override
    protected final void setControlPanel(JComponent panel) {
        controlPanel = panel;
        // Cleared first so at most one control panel is shown; pack then fits the frame to it.
        contentPanel.removeAll();
        if (controlPanel != null) {
            contentPanel.add(controlPanel);
        }
        dialogFrame.pack();
    }

    /**
     * Returns the window used by the print dialog.
     *
     * @return The dialog frame.
     */
    @Override
    public final Window getWindow() {
        return dialogFrame;
    }

    /**
     * Implements the method of the owner interface
     * that is called by the print manager to
     * know this owner parent window.
     *
     * @return The dialog frame.
     */
    @Override
    public final Frame getParentFrame() {
        return dialogFrame;
    }

    /**
     * Shows the print dialog to the user.
     */
    @Override
    public final void show() {
        // Runs before the sizing below, so the measured height reflects whatever it changes.
        getMostRecentPrintData();
        
        try {
            
            //Size the main panel to the width of the button panel.
            mainPanel.setPreferredSize(null);
            Dimension mainPanelSize = mainPanel.getPreferredSize();
            Dimension buttonsPanelSize = buttonPanel.getPreferredSize();
            // The width follows the button row and the height is kept. The preferred size is
            // cleared first, so each call recomputes the height from the current content.
            mainPanel.setPreferredSize(new Dimension(buttonsPanelSize.width, mainPanelSize.height));
            dialogFrame.pack();
            
        } catch (RuntimeException e) {
            Message.printError("PrintDialog", e, "Error while setting the print dialog size");
        }

        //Show the dialog.
        Components.showWindow(dialogFrame);
    }

    /**
     * Implements the hide method of the
     * super class. Here we set the dialog
     * to invisible.
     */
    @Override
    public final void hide() {
        // Does nothing when the frame is already hidden.
        if (dialogFrame.isVisible()) {
            dialogFrame.setVisible(false);
        }
    }

    /**
     * Returns true if the print dialog is visible, false
     * if it is not.
     *
     * @return True if the dialog is visible.
     */
    @Override
    public final boolean isVisible() {
        return dialogFrame.isVisible();
    }

    /**
     * Puts the print dialog on the top of the
     * application.
     */
    @Override
    public final void toFront() {
        dialogFrame.toFront();
    }

    /**
     * This method can only be called by the super class
     * and is called by it when the user presses the preview
     * button.
     */
    @Override
    protected final void preview() {
        super.showPrintPreview(printPreview);
    }

    /**
     * Shows the preview to the user.
     */
    @Override
    protected final void showPreview() {
        Components.showWindow(previewWindow.getWindow());
    }

    /**
     * This method can only be called by the super class
     * and is called by it when the user presses the
     * close button.
     */
    @Override
    protected final void close() {
        // Only hides the frame. It is not disposed, so show() can display it again.
        dialogFrame.setVisible(false);
    }

    /**
     * Sets the wait cursor on the print dialog.
     */
    public final void setBusyCursor() {
        dialogFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Clears the cursor of the print dialog, setting it back
     * to the default cursor.
     */
    public final void clearBusyCursor() {
        dialogFrame.setCursor(Cursor.getDefaultCursor());
    }
}

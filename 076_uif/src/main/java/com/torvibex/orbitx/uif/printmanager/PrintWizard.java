package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard.NavigationComponent;
import com.torvibex.tool.wizard.OverviewComponent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Print manager presented as a wizard dialog, with a print preview window.
 * Specialized content are handled through the print provider.
 */
public final class PrintWizard extends PrintManager implements CursorManager.I_CursorSetter {
    private String title;
    private String previewTitle;
    
    //---------------------------------
    // Things
    
    /** The print wizard's controller */
    private PrintWizardController controller;
    
    /**
     * The controller is initialized once, on the first show(), not in the constructor.
     */
    private boolean initialized;
    
    //----------------------------
    // Components

    /** Contains the major print wizard component */
    private JPanel panel;
    /** The print wizard dialog */
    private JDialog dialog;
    /** the print preview display */
    private PrintPreviewComponent previewComponent;
    
    private PrintPreviewWindow previewWindow;


    /**
     * Creates a print-manager given the specified data.
     *
     * @param printDataProvider the print data provider to assign.
     */
    public PrintWizard(I_PrintDataProvider printDataProvider){
        // Localized titles, with English fallbacks when no translation is set.
        title=Settings.getLanguage("uif.printwizard.title","Print Wizard");
        previewTitle=Settings.getLanguage("uif.printwizard.preview.title","Print Preview");

        // The controller is created first because the overview and navigation components are built
        // from it.
        controller=new PrintWizardController(this);

        // Create overview

        OverviewComponent overview=new OverviewComponent(controller);

        // Create wizard's navigation
        
        NavigationComponent navigation=new NavigationComponent(controller);
        
        //-------------------------------
        // Create layout
        
        panel=OrbitComponents.createPanel(new BorderLayout());

        // Overview component on the left
        panel.add(overview.getComponent(),BorderLayout.WEST);
        
        // Create center's component
        panel.add(navigation.getComponent(),BorderLayout.CENTER);
        
        // Create print preview
        previewComponent=new PrintPreviewComponent(this);
        // The preview hides its page setup button here. The preview's page setup action itself is
        // not removed.
        previewComponent.getPageSetupButton().setVisible(false);

        // Wizard dialog
        dialog=MessageDialog.createDialog(getParentFrame(),title,false,panel);
        // The wizard dialog is sized before the preview window is built on the same parent frame.
        dialog.setSize(350,300);

        // The PrintPreviewWindow constructor calls setWindow on the component, which links the
        // two.
        previewWindow=new PrintPreviewWindow(getPrintPreview(),previewTitle,PrintPreviewWindow.DIALOG,getParentFrame());

        // Only the wizard dialog's cursor is handled here. The preview window registers its own
        // setter.
        CursorManager.addCursorSetter(this);
        
        //---------------------------------
        // Set default print-data provider
        
        setPrintDataProvider(printDataProvider);
    }

    //-----------------------------------
    // Extraction

    /**
     * @return the print preview component.
     */
    public final PrintPreviewComponent getPrintPreview() {
        return previewComponent;
    }

    /**
     * @return the control panel associated to the data provider.
     */
    public final JComponent getControlPanel(){
        return controller.getControlComponent();
    }

    /**
     * @param controlPanel  associates a control panel with the
     * assigned print data provider.
     */
    protected final void setControlPanel(JComponent controlPanel){
        controller.setControlComponent(controlPanel);
    }

    //-----------------------------------------
    // Access/Properties

    /**
     * @return the print wizard window
     */
    public final Window getWindow(){
        return dialog;
    }

    /**
     * @return the parent frame of this print manager component
     */
    public final Frame getParentFrame(){
        // Fetched on every call rather than stored. The constructor uses it for both the wizard
        // and preview dialogs.
        return MessageDialog.getDefaultFrame();
    }

    //---------------------------------------
    // Operations

    /**
     * Shows the print manager with the most recent print data parameters.
     */
    public final void show(){
        // Try getting most recent print data
        getMostRecentPrintData();
        
        // The most recent print data is loaded before the first-time initialization, on every
        // show.
        if(!initialized){
            controller.initialize();
            initialized=true;
        }

        Components.showWindow(dialog);
    }

    /**
     * Hides the print manager.
     */
    public final void hide(){
        if(dialog.isVisible()) {
            dialog.setVisible(false);
        }
    }
    
    /**
     * Test if this print manager is visible.
     *
     * @return true if this print manager is visible, false otherwise
     */
    public final boolean isVisible(){
        return dialog.isVisible();
    }

    /**
     * Sets the print management frame at the front.
     */
    public final void toFront(){
        dialog.toFront();
    }

    /**
     * Performs a print preview on the assigned data.
     */
    protected final void preview(){
        // Wizard input is pushed into the attributes first, so the preview reflects the current
        // wizard values.
        controller.applyToAttributes();
        super.showPrintPreview(previewComponent);
    }
    
    /**
     * Shows the print preview display
     */
    protected final void showPreview(){
        Components.showWindow(previewWindow.getWindow());
    }

    /**
     * Closes the print management.
     */
    protected final void close(){
        dialog.setVisible(false);
    }
    
    /**
     * Performs a page setup operation.
     *
     * @param defaultIndicator true to use default values (use most recent otherwise)
     */
    public final void pageSetup(boolean defaultIndicator){
        controller.applyToAttributes();
        super.pageSetup(defaultIndicator);
        // The wizard is refreshed afterwards because page setup may have changed the attributes.
        controller.updateFromAttributes();
    }
    
    /**
     * Performs the print operation on the wizard data.
     */
    public final void print(){
        // Wizard input is applied before printing, the same as for preview and page setup.
        controller.applyToAttributes();
        super.print();
    }
    
    public final void setBusyCursor(){
        dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public final void clearBusyCursor(){
        dialog.setCursor(Cursor.getDefaultCursor());
    }
}

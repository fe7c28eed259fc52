/*
 * Builds a print preview panel with a tool bar of close, page setup, print, page navigation, zoom
 * and maximise/restore controls above a page display. show() takes the primary and secondary print
 * blocks, sizes both from the page manager's width and height, and starts the render manager at
 * page 1 of the primary block's page count. The navigation callbacks move the render manager's
 * page number within that count and re-enable the first/previous/next/last actions to match. Page
 * setup and print stay disabled from construction and clear() until show() supplies blocks. Close,
 * maximise and restore act through the PrintPreviewWindow assigned with setWindow.
 */
package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Component implementing a print preview.
 * It provides tool bars to navigate and render the pages to be printed.
 */
public class PrintPreviewComponent implements ToolAction.Listener, ActionListener{    
    /**
     * Supplies the attribute, job and page managers and receives the page setup and print
     * requests. The action callbacks check it for null, but the manager getters do not.
     */
    private PrintManager printManager;

    /**
     * The enabled state of these navigation actions is kept in step with the render manager's page
     * number compared with the primary block's page count.
     */
    private ToolAction nextAction,previousAction;
    private ToolAction firstAction,lastAction;
    private JButton nextButton,previousButton;
    private JButton firstButton,lastButton;
    private ToolAction pageSetupAction;
    private ToolAction printAction;
    private ToolAction closeAction;
    private ToolAction maximiseAction;
    private ToolAction restoreAction;
    private JButton pageSetupButton;
    private JButton printButton;
    private JButton closeButton;
    /**
     * These sit in one ButtonGroup, so only one can be selected, and each maps to a zoom factor in
     * actionPerformed(ActionEvent).
     */
    private JRadioButton zoom1Button,zoom2Button,zoom4Button,zoom8Button;
    private PageDisplay pageDisplay;
    
    //-----------------------------------
    // Components
    
    private JPanel panel;
    /**
     * Holds the current page number, which is 1-based, and the page count. Only the navigation and
     * page setup callbacks change the page number after show().
     */
    private RenderManager renderManager;
    //-----------------------------------
    // Data
    private Frame frame;
    /**
     * frame and title are stored by show() and cleared by clear(), but nothing else in this class
     * reads them.
     */
    private String title;
    /**
     * Only the primary block decides the page count. The secondary block is sized in the same way
     * but is not used for navigation.
     */
    private PrintBlock primaryBlock;
    private PrintBlock secondaryBlock;

    /**
     * Stays null until setWindow is called (the PrintPreviewWindow constructor calls it), so every
     * use of it is guarded by a null check.
     */
    private PrintPreviewWindow window;

    /**
     * Creates a print preview component
     * referencing the specified print-manager.
     *
     * @param printManager the print-manager to assign
     */
    public PrintPreviewComponent(PrintManager printManager){
        this.printManager=printManager;

        //------------------------------
        // Create navigation actions

        firstAction=ToolActionFactory.create("First",
                             "printpreview.first",
                             "First",
                             "Go to the first page",
                             "pp_first.gif",
                             this);
                             
        lastAction=ToolActionFactory.create("Last",
                            "printpreview.last",
                            "Last",
                            "Go to the last page",
                            "pp_last.gif",
                            this);

        nextAction=ToolActionFactory.create("Next",
                            "printpreview.next",
                            "Next",
                            "Go to the next page",
                            "pp_next.gif",
                            this);

        previousAction=ToolActionFactory.create("Previous",
                                    "printpreview.previous",
                                    "Previous",
                                    "Go to the previous page",
                                    "pp_previous.gif",
                                    this);

        //------------------------------
        // Create zoom actions
        
        zoom1Button=OrbitComponents.createRadioButton("x1");
        // The zoom buttons report through the AWT ActionListener overload, not the ToolAction
        // callback that the tool actions use.
        zoom1Button.addActionListener(this);
        
        zoom2Button=OrbitComponents.createRadioButton("x2");
        zoom2Button.addActionListener(this);
        
        zoom4Button=OrbitComponents.createRadioButton("x4");
        zoom4Button.addActionListener(this);
        
        zoom8Button=OrbitComponents.createRadioButton("x8");
        zoom8Button.addActionListener(this);
        
        // Grouping the buttons makes them mutually exclusive. show() selects x1 each time it runs.
        ButtonGroup zoomGroup=new ButtonGroup();
        zoomGroup.add(zoom1Button);
        zoomGroup.add(zoom2Button);
        zoomGroup.add(zoom4Button);
        zoomGroup.add(zoom8Button);
        
        //------------------------------
        // Create other actions

        pageSetupAction=ToolActionFactory.create("PageSetup",
                                     "printpreview.pagesetup",
                                     "Page Setup",
                                     "Go to the page setup window",
                                     "pp_pagesetup.gif",
                                     this);
        
        printAction=ToolActionFactory.create("Print",
                               "printpreview.print",
                               "Print",
                               "Go to the print window",
                               "pp_print.gif",
                               this);

        // setActionsEnabled never disables close, maximise or restore, so these stay usable even
        // while the preview is empty.
        closeAction=ToolActionFactory.create("Close",
                                                                 "printpreview.close",
                                                                 "Close",
                                                                 "Close the preview window",
                                                                 "pp_exit.gif",
                                                                 this);

        // Maximise and restore get no stored button. Their buttons are created inline when they
        // are added to the tool bar.
        maximiseAction=ToolActionFactory.create("Maximise",
                                                                        "printpreview.maximise",
                                                                        "Max",
                                                                        "Maximise the preview window",
                                                                        "pp_maximise.gif",
                                                                        this);

        restoreAction=ToolActionFactory.create("Restore",
                                                                     "printpreview.restore",
                                                                     "Res",
                                                                     "Restore the preview window",
                                                                     "pp_restore.gif",
                                                                     this);

        //------------------------------
        // Create buttons
        
        firstButton=createToolButton(firstAction);
        // Each tool button is kept in a field. The page setup, print and close buttons are handed
        // out through getters, which lets an owner such as PrintWizard hide the page setup button.
        previousButton=createToolButton(previousAction);
        nextButton=createToolButton(nextAction);
        lastButton=createToolButton(lastAction);
        pageSetupButton=createToolButton(pageSetupAction);
        printButton=createToolButton(printAction);
        closeButton=createToolButton(closeAction);

        //------------------------------
        // Create tool-bar
        
        // Create component tool bar
        OToolBar toolBar=OrbitComponents.createToolBar();
        
        // Add buttons
        toolBar.add(closeButton);
        // The tool bar groups the buttons left to right as window commands, page navigation, zoom
        // factors and window size, with separators between the groups.
        toolBar.add(pageSetupButton);
        toolBar.add(printButton);
        toolBar.addSeparator();
        toolBar.add(firstButton);
        toolBar.add(previousButton);
        toolBar.add(nextButton);
        toolBar.add(lastButton);
        toolBar.addSeparator();
        toolBar.add(zoom1Button);
        toolBar.add(zoom2Button);
        toolBar.add(zoom4Button);
        toolBar.add(zoom8Button);
        toolBar.addSeparator();
        toolBar.add(maximiseAction.createButton());
        toolBar.add(restoreAction.createButton());

        // The display is created before the panel because its component fills the panel's centre.
        pageDisplay=new PageDisplay(this);

        //---------------------------------
        // Initialize components
        
        panel=OrbitComponents.createPanel(new BorderLayout());
        panel.add(toolBar,BorderLayout.NORTH);
        panel.add(pageDisplay.getComponent(),BorderLayout.CENTER);

        //---------------------------------
        // Create render-manager
        
        renderManager=new RenderManager();
        // Starts the render manager in the empty state, one page of one with no clip. clear()
        // restores this same state.
        renderManager.setPageNumber(1);
        renderManager.setPageCount(1);
        renderManager.setClip(null);
        
        pageDisplay.updateLayout();
        // All content actions start disabled because there are no print blocks until show() is
        // called.
        setActionsEnabled(false);
    }


    //----------------------------------
    // General
    
    /**
     * Disables the navigation, page setup and print tool-actions.
     * @param enabled not used; the actions are always disabled.
     */
    private void setActionsEnabled(boolean enabled){
        // The argument is ignored. All six content actions are always disabled, while close,
        // maximise and restore keep their state.
        firstAction.setEnabled(false);
        lastAction.setEnabled(false);
        nextAction.setEnabled(false);
        previousAction.setEnabled(false);
        pageSetupAction.setEnabled(false);
        printAction.setEnabled(false);
    }

    /**
     * Create a tool button given the assocated action.
     *
     * @param action the associated action
     * @return newly created button
     */
    private static JButton createToolButton(ToolAction action){
        // The first flag passed to createButton is true only when the action has no icon.
        JButton button=action.createButton(action.getIcon()==null,true,true);
        // Zero margins keep the buttons compact, and an alignment of 0.5 centres them vertically
        // within the tool bar row.
        button.setMargin(new Insets(0,0,0,0));
        button.setAlignmentY(0.5f);
        return button;
    }


    //----------------------------------
    // Extraction
    
    /**
     * @return the Page Setup button of this print preview component
     */
    public JButton getPageSetupButton(){
        // Exposed so that an owner can hide or adjust it. PrintWizard hides this button after
        // construction.
        return pageSetupButton;
    }

    /**
     * @return the Print button of this print preview component
     */
    public JButton getPrintButton(){
        return printButton;
    }

    /**
     * @return the close button of this print preview component
     */
    public JButton getCloseButton(){
        return closeButton;
    }

    /**
     * @return the print-preview component
     */
    public JComponent getComponent(){
        return panel;
    }
    
    
    //----------------------------------
    // Queries
    
    /**
     * @return the referenced attribute-manager
     */
    public AttributeManager getAttributeManager(){
        // These getters delegate to the print manager on every call and cache nothing.
        return printManager.getAttributeManager();
    }
    
    /**
     * @return the referenced job-manager.
     */
    public JobManager getJobManager(){
        return printManager.getJobManager();
    }

    /**
     * @return the referenced page-manager
     */
    public PageManager getPageManager(){
        return printManager.getPageManager();
    }
    
    //----------------------------------
    // Display management
    
    /**
     * Clears the print-preview component.
     */
    public void clear(){
        //----------------------
        // Clear data
        
        frame=null;
        // With the blocks set to null, each navigation callback turns into a no-op, because they
        // all check primaryBlock first.
        title=null;
        primaryBlock=null;
        secondaryBlock=null;
        
        //----------------------
        // Clear display
        
        pageDisplay.updateLayout();
        pageDisplay.repaintPage();
        
        //----------------------
        // Clear pages
        
        renderManager.setPageNumber(1);
        renderManager.setPageCount(1);
        renderManager.setClip(null);
        
        //----------------------
        // Disable actions
        
        setActionsEnabled(false);
    }

    /**
     * Updates the page sizes on the print-blocks from the page settings.
     */
    private void updateBlockSizes(){
        // Both blocks receive the same available area taken from the page manager's current
        // settings.
        double width=getPageManager().getWidth();
        double height=getPageManager().getHeight();
        
        primaryBlock.setAvailableWidth(width);
        primaryBlock.setAvailableHeight(height);
        // Each block is validated after both of its dimensions are set and before its page count
        // is read in show() or in the page setup callback.
        primaryBlock.validate();
        
        secondaryBlock.setAvailableWidth(width);
        secondaryBlock.setAvailableHeight(height);
        secondaryBlock.validate();
    }

    /**
     * Shows the window for a print block.
     *
     * @param frame  the display frame
     * @param title  the display title
     * @param primaryBlock the primary Printable block to display
     * @param secondaryBlock the secondary Printable block to display
     */
    public void show(Frame frame,String title,PrintBlock primaryBlock,PrintBlock secondaryBlock){
        // Both blocks must be non-null, because updateBlockSizes dereferences each of them without
        // a check.
        this.frame=frame;
        this.title=title;
        this.primaryBlock=primaryBlock;
        this.secondaryBlock=secondaryBlock;
        
        // Sizing comes before getPageCount so that the page count reflects the current page
        // settings.
        updateBlockSizes();
        
        pageDisplay.updateLayout();
        
        // Set default zoom
        zoom1Button.setSelected(true);
        
        // The page count decides the navigation state. For example, 3 pages enables first, last
        // and next and disables previous, since the view starts on page 1, while 1 or 0 pages
        // disables all four.
        int pages=primaryBlock.getPageCount();
        if(pages>1){
            firstAction.setEnabled(true);
            lastAction.setEnabled(true);
            nextAction.setEnabled(true);
            previousAction.setEnabled(false);
        }else{
            firstAction.setEnabled(false);
            lastAction.setEnabled(false);
            nextAction.setEnabled(false);
            previousAction.setEnabled(false);
        }

        // Page setup, print and close are enabled whatever the page count is, even when it is
        // zero.
        pageSetupAction.setEnabled(true);
        printAction.setEnabled(true);
        closeAction.setEnabled(true);

        // Every call to show() restarts at page 1, even if the same blocks were already on
        // display.
        renderManager.setPageNumber(1);
        renderManager.setPageCount(pages);
        
        pageDisplay.repaintPage();
    }

    /**
     * @return the associated print preview window
     */
    public PrintPreviewWindow getWindow() {
        return window;
    }

    /**
     * Assigns the associated print preview window
     *
     * @param window the print preview window to assign
     */
    public void setWindow(PrintPreviewWindow window) {
        this.window = window;
    }
    
    
    /**
     * @return the referenced rendering manager
     */
    final RenderManager getRenderManager(){
        // This getter and getPrintBlock are package-private, so only classes in this package can
        // reach the render manager and the primary block.
        return renderManager;
    }

    /**
     * @return the referenced print block of this preview component
     */
    final PrintBlock getPrintBlock(){
        return primaryBlock;
    }

    /**
     * Hide the associated window
     */
    private void hideWindow() {
        // window stays null until setWindow is called, so hiding does nothing before then.
        if (window != null) {
            window.getWindow().setVisible(false);
        }
    }
    
    //----------------------------------
    // Implementation of ToolAction.Listener
    
    /**
     * Callback from ToolAction.
     *
     * @param action the source action.
     */
    public void actionPerformed(ToolAction action){
        // Any exception from a branch is logged through Message.printError and is not rethrown, so
        // a failing action leaves the preview open.
        try{
            if(action==firstAction){
                // primaryBlock is null before show() and after clear(), so the navigation branches
                // do nothing then.
                if(primaryBlock!=null){
                    // Set first page
                    renderManager.setPageNumber(1);
                    pageDisplay.repaintPage();
                    
                    int pageCount=primaryBlock.getPageCount();
                    // For example, with 3 pages the page number is 1 < 3, so next is enabled.
                    nextAction.setEnabled(renderManager.getPageNumber()<pageCount);
                    previousAction.setEnabled(false);
                }
            }else
            if(action==lastAction){
                if(primaryBlock!=null){
                    // Set last page
                    int pageCount=primaryBlock.getPageCount();
                    // A count of 0 or less is clamped to page 1, so the page number never drops
                    // below 1.
                    renderManager.setPageNumber(pageCount<=0?1:pageCount);
                    pageDisplay.repaintPage();
                    
                    nextAction.setEnabled(false);
                    previousAction.setEnabled(renderManager.getPageNumber()>1);
                }
            }else
            if(action==nextAction){
                if(primaryBlock!=null){
                    int pageCount=primaryBlock.getPageCount();
                    // This guard stops the page from passing the count. For example, moving from
                    // page 2 of 3 goes to page 3, which then disables next because 3 < 3 is false.
                    if(renderManager.getPageNumber()<pageCount){
                        // Set next page
                        renderManager.setPageNumber(renderManager.getPageNumber()+1);
                        pageDisplay.repaintPage();
                        
                        nextAction.setEnabled(renderManager.getPageNumber()<pageCount);
                        previousAction.setEnabled(true);
                    }
                }
            }else
            if(action==previousAction){
                if(primaryBlock!=null){
                    // Going back from page 2 reaches page 1, which disables previous. Next is
                    // always re-enabled, since a later page now exists.
                    if(renderManager.getPageNumber()>1){
                        // Set previous page
                        renderManager.setPageNumber(renderManager.getPageNumber()-1);
                        pageDisplay.repaintPage();
                        
                        nextAction.setEnabled(true);
                        previousAction.setEnabled(renderManager.getPageNumber()>1);
                    }
                }
            }else
            if(action==pageSetupAction){
                if(printManager!=null){
                    // Passing false asks for the most recent values rather than the defaults. The
                    // blocks are then resized and the page count read again, because the new page
                    // settings can change the number of pages.
                    printManager.pageSetup(false);
                    updateBlockSizes();
                    int pageCount=primaryBlock.getPageCount();
                    renderManager.setPageCount(pageCount);
                    // Clamps a page that is now out of range. For example, if page 5 of 5 becomes
                    // a 3-page count, the view moves to page 3, next is disabled and previous is
                    // enabled.
                    if(renderManager.getPageNumber()>pageCount){
                        renderManager.setPageNumber(pageCount<=0?1:pageCount);
                    }
                    firstAction.setEnabled(pageCount>1);
                    lastAction.setEnabled(pageCount>1);
                    nextAction.setEnabled(renderManager.getPageNumber()<pageCount);
                    previousAction.setEnabled(renderManager.getPageNumber()>1);
                    pageDisplay.updateLayout();
                    pageDisplay.repaintPage();
                }
            }else
            if(action==printAction){
                if(printManager!=null){
                    // The preview is hidden before printing begins, so it stays hidden after
                    // print() returns or throws.
                    hideWindow();
                    printManager.print();
                }
            }else
            if(action==closeAction){
                hideWindow();
            }else
            if(action==maximiseAction) {
                if (window != null) {
                    window.maximiseWindow();
                }
            }else
            if(action==restoreAction) {
                if (window != null) {
                    window.restoreWindow();
                }
            }
        }catch(Exception exception){
            // Errors are logged under this class's name together with the exception.
            Message.printError("PrintPreviewComponent",exception,
                                "Error during action callback");
        }
    }
    
    //---------------------------------
    // Zoom management
    
    /**
     * Sets the zoom factor.
     *
     * @param zoom the zoom factor to assign
     */
    private void setZoom(double zoom){
        // Nothing happens if the factor is unchanged. Otherwise zoomChanged receives both the old
        // and the new factor, for example 1 and 4 when moving from x1 to x4.
        double oldZoom=pageDisplay.getZoom();
        if(zoom!=oldZoom){
            pageDisplay.setZoom(zoom);
            pageDisplay.zoomChanged(oldZoom,zoom);
        }
    }

    //----------------------------------
    // Implementation of ActionListener
    
    /**
     * Callback from ActionListener.
     *
     * @param event the source event.
     */
    public void actionPerformed(ActionEvent event){
        try{
            Object source;
            // The event source is assigned and compared in a single step. A source other than the
            // four zoom buttons is ignored.
            if((source=event.getSource())==zoom1Button){
                setZoom(1);
            }else
            if(source==zoom2Button){
                setZoom(2);
            }else
            if(source==zoom4Button){
                setZoom(4);
            }else
            if(source==zoom8Button){
                setZoom(8);
            }
        }catch(Exception exception){
            Message.printError("PrintPreviewComponent",exception,
                                "Error during action callback");
        }
    }
    
}

package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printlayout.template.TemplateFactory;
import com.torvibex.orbitx.uif.printlayout.util.PrintBlockPageRenderer;
import com.torvibex.orbitx.uif.printmanager.layout.DynamicTemplate;
import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PrintSystemManager;
import com.torvibex.orbitx.uif.printsystem.util.PrintUtil;
import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// CLASS DEFINITION
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

 ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
 /**
  * The print manager provides user-interface facilities
  *  needed to print renderer output.
  */
 public abstract class PrintManager implements ToolAction.Listener
 {
   // Private class properties //
   /** The data provider for print data */
   private I_PrintDataProvider printDataProvider;

   /** The print data stored by this print manager */
   private PrintData currentPrintData;

   /** The manager of print settings */
   private AttributeManager attributeManager = new AttributeManager();

   /** The print options dialog */
   private PrintOptions printOptions = new PrintOptions();

   /** The page setup action */
   private ToolAction pageSetupAction;

   /** The template action */
   private ToolAction templateAction;

   /** The preview action */
   private ToolAction previewAction;

   /** The print action */
   private ToolAction printAction;

   /** The options action */
   private ToolAction optionsAction;

   /** The close action */
   private ToolAction closeAction;

   /** The page setup button */
   private JButton pageSetupButton;

   /** The template button */
   private JButton templateButton;

   /** The preview button */
   private JButton previewButton;

   /** The print button */
   private JButton printButton;

   /** The options button */
   private JButton optionsButton;

   /** The close button */
   private JButton closeButton;

   /** The progress monitor component */
   private BasicProgressMonitor progressMonitor;

   /** The listener storage */
   private ArrayList<Listener> listeners;

   /** The template dialog */
   private FileDialog templateDialog;

   /**
    * Creates an instance of the print manager.
    * @param printDataProvider the print data provider
    * @return a new PrintManager instance
    */
   public static PrintManager createInstance(I_PrintDataProvider printDataProvider)
   {
     // Always yields a PrintWizard built around the given provider.
     return new PrintWizard(printDataProvider);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Constructor for the PrintManager class
   /**
    * Creates a new print manager.
    */
   public PrintManager()
   {
     // The manager listens to every action itself, so actionPerformed must tell them apart by
     // identity.
     pageSetupAction = ToolActionFactory.create("PageSetup", "printmanager.pagesetup", "Page Setup", "Go to the page setup window", this);
     templateAction = ToolActionFactory.create("Template", "printmanager.template", "Template", "Open a print template", this);
     previewAction = ToolActionFactory.create("Preview", "printmanager.preview", "Preview", "Go to the print preview window", this);
     optionsAction = ToolActionFactory.create("Options", "printmanager.options", "Options", "Go to the options window", this);
     printAction = ToolActionFactory.create("Print", "printmanager.print", "Print", "Go to the print window", this);
     closeAction = ToolActionFactory.create("Close", "printmanager.close", "Close", "Close the print window", this);

     // Buttons must exist before resetButtons runs, since it dereferences each one without null
     // checks.
     pageSetupButton = pageSetupAction.createButton(true, true, true);
     templateButton = templateAction.createButton(true, true, true);
     previewButton = previewAction.createButton(true, true, true);
     optionsButton = optionsAction.createButton(true, true, true);
     printButton = printAction.createButton(true, true, true);
     closeButton = closeAction.createButton(true, true, true);

     // Initial visibility: every button shown except close, and options only when the setting
     // allows.
     resetButtons();

     progressMonitor = new BasicProgressMonitor(
       OrbitComponents.createProgressBar(),
       OrbitComponents.createLabel("")
     );

     // Guarded by synchronizing on the list itself; every reader copies it to an array under that
     // lock before dispatching.
     listeners = new ArrayList();
   }

   ///////////////////////////////////////////////////////////////////////////
   // Protected methods and routines //

   ///////////////////////////////////////////////////////////////////////////
   // Reset all action buttons
   protected void resetButtons()
   {
     // Restores the default layout: page setup, template, preview and print visible, close hidden,
     // so any toggling between resets is undone.
     if(pageSetupButton.isVisible() == false)
       pageSetupButton.setVisible(true);

     if(templateButton.isVisible() == false)
       templateButton.setVisible(true);

     if(previewButton.isVisible() == false)
       previewButton.setVisible(true);

     // Show the options button only if the option is enabled
     optionsButton.setVisible(
       Settings.get("printmanager.options.enabled", "true").equalsIgnoreCase("true")
     );

     if(printButton.isVisible() == false)
       printButton.setVisible(true);

     if(closeButton.isVisible())
       closeButton.setVisible(false);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the print data provider
   /**
    * Gets the Print Data Provider that created this print manager.
    * @return a valid Print Data Provider instance, or null
    */
   public I_PrintDataProvider getPrintDataProvider()
   {
     return printDataProvider;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Set the print data provider
   /**
    * Sets the Print Data Provider that created this print manager.
    * @param printDataProvider the new Print Data Provider, or null
    */
   public void setPrintDataProvider(I_PrintDataProvider printDataProvider)
   {
     // If the new print data provider is not the current print data provider
     //  set the current print data to null
     if(printDataProvider != this.printDataProvider)
       setPrintData(null);

     // Set the new print data provider
     this.printDataProvider = printDataProvider;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the control panel
   /**
    * Gets the control panel that will be attached to the print manager window.
    * @return a valid JComponent object, or null
    */
   public abstract JComponent getControlPanel();

   ///////////////////////////////////////////////////////////////////////////
   // Set the control panel
   /**
    * Sets the control panel that will be attached to the print manager window.
    * @param controlPanel the control panel, or null
    */
   protected abstract void setControlPanel(JComponent controlPanel);

   ///////////////////////////////////////////////////////////////////////////
   // Process the print data
   /**
    * Processes the print data.
    * @param printData the print data to process
    */
   protected PrintData processPrintData(PrintData printData)
   {
     // Hook for subclasses. The default passes the provider's data through unchanged; a null
     // result is treated as no data.
     return printData;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the most recent print data
   /**
    * Gets the most recent print data from the print data provider.
    * @return a valid PrintData instance or null
    */
   protected PrintData getMostRecentPrintData()
   {
     // Refetches from the provider on every call. The previous data is closed only when the
     // provider returns a different instance. The provider must be set, otherwise this throws
     // NullPointerException.
     PrintData printData;
     DynamicTemplate template;

     // Capture the template before setPrintData, which may close the old data; reapplying it below
     // keeps a user-selected template across refreshes.
     template = currentPrintData == null ? null : currentPrintData.getTemplate();

     setPrintData(processPrintData(getPrintDataProvider().getPrintData(this)));

     printData = currentPrintData;

     // Only a non-null captured template is carried over; with none, whatever template the new
     // data brings is kept.
     if(template != null && printData != null)
       printData.setTemplate(template);

     // A template dictates the page: its page settings overwrite this manager's page manager. This
     // is why pageSetup does nothing while a template is set.
     if(printData != null && printData.getTemplate() != null)
       printData.getTemplate().getPageManager().copyTo(getPageManager());

     // Get the current control panel
     setControlPanel(printData == null ? null : printData.getControlPanel());

     // Same object now held as the current print data, or null when the provider had nothing.
     return printData;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Set the current print data
   /**
    * Sets the current print data.
    * @param printData the new current print data, or null
    */
   private void setPrintData(PrintData printData)
   {
     // Close the current print data if it is different from the new print data
     if(currentPrintData != null && printData != currentPrintData)
     {
       // Try to close the current print data
       try
       {
         // Close is attempted only when the instance changes, so passing the current object again
         // keeps it open. A failure while closing is logged and the old reference is dropped
         // anyway, so the new data always takes its place.
         currentPrintData.close(false);
       }
       catch(Exception exception)
       {
         Message.printError(
           "PrintManager",
           exception,
           "Error while closing print data"
         );
       }

       currentPrintData = null;
     }

     // Set the new print data
     this.currentPrintData = printData;
   }

   // Public methods and routines //

   ///////////////////////////////////////////////////////////////////////////
   // Get the current print data
   /**
    * Gets the current print data.
    * @return a valid PrintData instance, or null
    */
   public PrintData getPrintData()
   {
     // Lazy: the provider is queried only when nothing is held, unlike getMostRecentPrintData,
     // which always refetches.
     if(currentPrintData == null)
       getMostRecentPrintData();

     return currentPrintData;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the current attribute manager
   /**
    * Gets the current attribute manager.
    * @return a valid AttributeManager instance
    */
   public AttributeManager getAttributeManager()
   {
     return attributeManager;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Set the current attribute manager.
   /**
    * Sets the current attribute manager.
    * @param attributeManager the new attribute manager
    */
   public void setAttributeManager(AttributeManager attributeManager)
   {
     // No null check; a null manager makes the job and page accessors and printing throw.
     this.attributeManager = attributeManager;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the current job manager
   /**
    * Gets the current job manager.
    * @return a valid JobManager instance
    */
   public JobManager getJobManager()
   {
     // Job and page settings both come from the current attribute manager, so replacing it
     // switches them together.
     return getAttributeManager().getJobManager();
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the current page manager
   /**
    * Gets the current page manager.
    * @return a valid PageManager instance
    */
   public PageManager getPageManager()
   {
     return getAttributeManager().getPageManager();
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the page setup button
   /**
    * Gets the page setup button.
    * @return a valid JButton instance
    */
   public JButton getPageSetupButton()
   {
     return pageSetupButton;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the template button
   /**
    * Gets the template button.
    * @return a valid JButton instance
    */
   public JButton getTemplateButton()
   {
     return templateButton;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the preview button
   /**
    * Gets the preview button.
    * @return a valid JButton instance
    */
   public JButton getPreviewButton()
   {
     return previewButton;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the print button
   /**
    * Gets the print button.
    * @return a valid JButton instance
    */
   public JButton getPrintButton()
   {
     return printButton;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the options button
   /**
    * Gets the options button.
    * @return a valid JButton instance
    */
   public JButton getOptionsButton()
   {
     return optionsButton;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the close button
   /**
    * Gets the close button.
    * @return a valid JButton instance
    */
   public JButton getCloseButton()
   {
     return closeButton;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the progress monitor
   /**
    * Gets the progress monitor.
    * @return a valid BasicProgressMonitor instance
    */
   public BasicProgressMonitor getProgressMonitor()
   {
     return progressMonitor;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the print manager window
   /**
    * Gets the print manager window.
    * @return a valid Window instance
    */
   public abstract Window getWindow();

   ///////////////////////////////////////////////////////////////////////////
   // Get the frame associated to this print manager
   /**
    * Gets the frame associated to this print manager.
    * @return a valid Frame instance
    */
   public abstract Frame getParentFrame();

   ///////////////////////////////////////////////////////////////////////////
   // Reset this print manager
   /**
    * Resets this print manager.
    */
   public void reset()
   {
     resetButtons();
   }

   ///////////////////////////////////////////////////////////////////////////
   // Show this print manager
   /**
    * Shows this print manager.
    */
   public abstract void show();

   ///////////////////////////////////////////////////////////////////////////
   // Hide this print manager
   /**
    * Hides this print manager.
    */
   public abstract void hide();

   ///////////////////////////////////////////////////////////////////////////
   // Check if this print manager is visible
   /**
    * Checks if this print manager is visible.
    * @return true if this print manager is visible
    */
   public abstract boolean isVisible();

   ///////////////////////////////////////////////////////////////////////////
   // Bring the print manager windows to the front
   /**
    * Brings the print manager windows to the front.
    */
   public abstract void toFront();

   ///////////////////////////////////////////////////////////////////////////
   // Execute the page setup procedure
   /**
    * Executes the page setup procedure.
    * @param useNative use the native dialog?
    */
   public void pageSetup(final boolean useNative)
   {
     PrintData printData;
     PrintBlock previewPrintBlock;
     PrintBlock printPrintBlock;

     try
     {
       // Shows the page dialog and then refits both print blocks to the resulting page size.
       // Nothing happens when there is no data or when the data carries a template, since the
       // template owns the page settings.
       CursorManager.setBusyCursor();

       if((printData = getMostRecentPrintData()) == null)
       {
         return;
       }

       if(printData != null && printData.getTemplate() != null)
       {
         CursorManager.clearBusyCursor();
         return;
       }

       fireEvent(PAGESETUP_PRE, false);

       // The cursor is cleared before the dialog opens so the user does not face a busy cursor
       // while editing settings.
       CursorManager.clearBusyCursor();
       PrintUtil.pageDialog(getAttributeManager(), useNative);
       fireEvent(PAGESETUP_POST, false);
       toFront();

       // Refit after the dialog, since it may have changed the page width or height.
       if(printData != null)
       {
         previewPrintBlock = printData.getTargetPreviewPrintBlock();
         printPrintBlock = printData.getTargetPrintPrintBlock();

         adjustToPageSize(
           getPageManager(),
           previewPrintBlock,
           printPrintBlock
         );
       }
     }
     catch(Exception exception)
     {
       // The busy cursor is cleared here too, so a failure does not leave it set.
       CursorManager.clearBusyCursor();
       Message.printError("PrintManager", exception, "Error while making preview");
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Select a filename for a template
   /**
    * Selects a filename for a template.
    * @param frame the parent frame
    * @return the selected filename, or null
    */
   private String selectTemplateFile(Frame frame)
   {
     // The dialog is created once and reused, so it stays bound to the frame passed on the first
     // call; later frames are ignored.
     String directory;
     String file;

     // A null directory or file means the user cancelled; both cases return null, as does any
     // exception.
     try
     {
       // Open the template selection dialog
       if(templateDialog == null)
         templateDialog = new FileDialog(frame, "Template", FileDialog.LOAD);

       // Set visible
       Components.showWindow(templateDialog);

       // Get the selected directory
       if((directory = templateDialog.getDirectory()) == null)
         return null;

       // Get the selected filename
       if((file = templateDialog.getFile()) == null)
         return null;

       // Build the full path name
       return new File(directory, file).getPath();
     }
     catch(Exception exception)
     {
       Message.printError(
         "PrintManager",
         exception,
         "Error while selecting template filename"
       );
     }

     return null;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Clear the template
   /**
    * Clears the template.
    */
   public void clearTemplate()
   {
     // After clearing, page setup works again unless the provider's data brings its own template.
     setTemplate(null);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Set the template
   /**
    * Sets the template.
    * @param template the new template, or null
    */
   public void setTemplate(DynamicTemplate template)
   {
     PrintData printData;

     try
     {
       // Fresh data is fetched first so the template lands on the instance the next refresh will
       // carry over. With no data, the template is dropped without notice.
       if((printData = getMostRecentPrintData()) == null)
         return;

       if(template == null)
         Message.print("PrintManager", "Clearing the template for the print data");
       else
         Message.print("PrintManager", "Setting a template for the print data");

       // Set the template
       printData.setTemplate(template);
     }
     catch(Exception exception)
     {
       Message.printError("PrintManager", exception, "Error while setting template");
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Open a template
   /**
    * Opens a template.
    */
   private void openTemplate()
   {
     String templateFile;
     DynamicTemplate template;

     // Cancelling the file dialog returns before any event, so TEMPLATE_PRE and TEMPLATE_POST are
     // sent only for an actual file choice.
     if((templateFile = selectTemplateFile(getParentFrame())) == null)
       return;

     fireEvent(TEMPLATE_PRE, false);

     try
     {
       // Read the template from the file
       template = TemplateFactory.readFromFile(templateFile);

       // A null result leaves the current template in place.
       if(template != null)
         setTemplate(template);
     }
     catch(Exception exception)
     {
       Message.printError(
         "PrintManager",
         exception,
         "Error while opening template '" + templateFile + "'"
       );
     }

     // Sent even when reading failed or produced no template, so every TEMPLATE_PRE is matched by
     // a TEMPLATE_POST.
     fireEvent(TEMPLATE_POST, false);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Adjust a print block to fit a given page size
   /**
    * Adjusts a print block to fit a given page size.
    * @param pageManager the page manager
    * @param previewPrintBlock the first print block to adjust, or null
    * @param printPrintBlock the second print block to adjust, or null
    */
   public static void adjustToPageSize(
     PageManager pageManager,
     PrintBlock previewPrintBlock,
     PrintBlock printPrintBlock)
   {
     // Both blocks get the full page size and an identity block-to-page transform, so content
     // starts at the page origin, unscaled. Either block may be null and is then skipped;
     // pageManager must not be null.
     double width;
     double height;

     width = pageManager.getWidth();
     height = pageManager.getHeight();

     // Process the preview block
     if(previewPrintBlock != null)
     {
       previewPrintBlock.setAvailableWidth(width);
       previewPrintBlock.setAvailableHeight(height);

       previewPrintBlock.setBlockToPageTransform(
         new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0)
       );

       // validate runs after size and transform are set so the layout reflects them.
       previewPrintBlock.validate();
     }

     // Process the print block
     if(printPrintBlock != null)
     {
       printPrintBlock.setAvailableWidth(width);
       printPrintBlock.setAvailableHeight(height);

       printPrintBlock.setBlockToPageTransform(
         new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0)
       );

       printPrintBlock.validate();
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Show the preview
   /**
    * Shows the preview.
    */
   protected abstract void showPreview();

   ///////////////////////////////////////////////////////////////////////////
   // Preview
   /**
    * Previews the output.
    */
   protected abstract void preview();

   ///////////////////////////////////////////////////////////////////////////
   // Show a print preview
   /**
    * Shows a print preview.
    * @param printPreview the print preview component
    */
   final void showPrintPreview(PrintPreviewComponent printPreview)
   {
     try
     {
       // The media size is checked before the busy cursor is set, so this early return needs no
       // cursor cleanup.
       if(getPageManager().getMedia().hasSize() == false)
       {
         MessageDialog.showErrorDialog(
           null,
           Settings.getLanguage(
             "uif.printpreview.nopapersize.label",
             "The size of the chosen media to print on cannot be determined.\n" +
             "The print preview is not possible."
           ),
           Settings.getLanguage("uif.printpreview.nopapersize.title", "Print Preview")
         );
         return;
       }

       // Select the busy cursor
       CursorManager.setBusyCursor();

       // Get the information about all the requested pages
       PrintData printData;
       PrintBlock previewPrintBlock;
       PrintBlock printPrintBlock;

       if((printData = getMostRecentPrintData()) == null)
       {
         CursorManager.clearBusyCursor();
         return;
       }

       previewPrintBlock = printData.getTargetPreviewPrintBlock();
       printPrintBlock = printData.getTargetPrintPrintBlock();

       // Blocks are refit before PREVIEW_PRE so listeners see the layout at the current page size.
       adjustToPageSize(getPageManager(), previewPrintBlock, printPrintBlock);

       fireEvent(PREVIEW_PRE, false);

       // Show the preview
       printPreview.show(
         getParentFrame(),
         printData.getPrintJobName(),
         previewPrintBlock,
         printPrintBlock
       );

       // Set the default cursor
       CursorManager.clearBusyCursor();

       // showPreview runs after the preview component is shown and the normal cursor is restored.
       showPreview();

       fireEvent(PREVIEW_POST, false);
       toFront();
     }
     catch(Exception exception)
     {
       CursorManager.clearBusyCursor();
       Message.printError("PrintManager", exception, "Error while making preview");
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Print
   /**
    * Prints the output.
    * @param attributeManager the attribute manager
    * @param printData the print data
    * @param renderManager the render manager
    * @param parentFrame the parent frame
    * @param progressMonitor the progress monitor
    * @param listeners the listeners, or null
    */
   public static void print(
     AttributeManager attributeManager,
     PrintData printData,
     RenderManager renderManager,
     Frame parentFrame,
     ProgressMonitor progressMonitor,
     Listener[] listeners)
   {
     // Static so it can run without a manager instance; listeners then receive null as the print
     // manager. printData must not be null.
     PrintBlock printPrintBlock; // The print block used to print
     String preferredPrintSystem;
     String customPrintSystem;
     PrintBlockPageRenderer pageRenderer;
     boolean success;

     try
     {
       // Get the print block
       printPrintBlock = printData.getTargetPrintPrintBlock();

       // Force all the pages to be split into the printPrintBlock
       PrintManager.adjustToPageSize(
         attributeManager.getPageManager(),
         printPrintBlock,
         null
       );


       // Initialize the page bounds
       JobManager jobManager = attributeManager.getJobManager();
       // Read the page count only after the refit, since validate determines how the block is
       // split into pages. Example: 3 pages give bounds {1, 3} and a single range {1, 3}, so the
       // whole document is printed.
       int pageCount = printPrintBlock.getPageCount();

       jobManager.setPageBounds(new int[] {1, pageCount});
       jobManager.setPageRanges(new int[][] {{1, pageCount}});

       pageRenderer = new PrintBlockPageRenderer(printPrintBlock, renderManager);

       // A preferred print system from the renderer overrides the job manager's choice for this
       // job only. The previous value is kept so it can be put back afterwards.
       preferredPrintSystem = pageRenderer.getPreferredPrintSystem();
       customPrintSystem = attributeManager.getJobManager().getPrintSystem();

       // Set the print system to the preferred print system if there is one
       if(preferredPrintSystem != null)
         attributeManager.getJobManager().setPrintSystem(preferredPrintSystem);

       dispatchEvent(PRINT_PRE, false, listeners, null, printData);

       success = PrintSystemManager.print(
         printData.getPrintJobName(),
         parentFrame,
         attributeManager,
         pageRenderer,
         progressMonitor,
         null
       );

       // postPrint gets failed=true when PrintSystemManager reports no success. An exception skips
       // PRINT_POST entirely and is only logged.
       dispatchEvent(PRINT_POST, success == false, listeners, null, printData);

       // Return the custom print system
       if(preferredPrintSystem != null)
         attributeManager.getJobManager().setPrintSystem(customPrintSystem);
     }
     catch(Exception exception)
     {
       // Errors are logged, not rethrown.
       Message.printError("PrintManager", exception, "Error while making print");
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Print
   /**
    * Prints the output.
    */
   public void print()
   {
     // A fresh RenderManager is used for each print.
     print(new RenderManager());
   }

   ///////////////////////////////////////////////////////////////////////////
   // Print
   /**
    * Prints the output.
    * @param renderManager the render manager
    */
   public void print(RenderManager renderManager)
   {
     PrintData printData;
     Listener[] listeners;

     // Nothing is printed, and no event sent, when the provider has no data.
     if((printData = getMostRecentPrintData()) == null)
       return;

     // Snapshot under the lock so listeners added or removed during printing do not disturb the
     // iteration.
     synchronized(this.listeners)
     {
       listeners = this.listeners.toArray(new Listener[] {});
     }

     print(
       getAttributeManager(),
       printData,
       renderManager,
       getParentFrame(),
       progressMonitor,
       listeners
     );
   }

   ///////////////////////////////////////////////////////////////////////////
   // Update the print data
   /**
    * Updates the print data.
    */
   public void updatePrintData()
   {
     // Forces a refetch from the provider, closing the previous data if it is replaced.
     getMostRecentPrintData();
   }

   ///////////////////////////////////////////////////////////////////////////
   // Close this print manager
   /**
    * Closes this print manager.
    */
   protected abstract void close();

   // Public instance methods //

   ///////////////////////////////////////////////////////////////////////////
   // Add a listener
   /**
    * Adds a new listener to this print manager.
    * @param listener the new listener, non-null
    */
   public void addListener(Listener listener)
   {
     // Null is ignored. Duplicates are not filtered, so a listener added twice is called twice per
     // event; each remove call drops one occurrence.
     if(listener == null)
       return;

     synchronized(listeners)
     {
       listeners.add(listener);
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Remove a listener
   /**
    * Removes an existing listener from this print manager.
    * @param listener the existing listener to remove, non-null
    */
   public void removeListener(Listener listener)
   {
     if(listener == null)
       return;

     synchronized(listeners)
     {
       listeners.remove(listener);
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Remove all listeners
   /**
    * Removes all the listeners from this print manager.
    */
   public void removeAllListeners()
   {
     synchronized(listeners)
     {
       listeners.clear();
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Performs an action
   /**
    * @see ToolAction.Listener#actionPerformed(ToolAction)
    */
   public void actionPerformed(ToolAction action)
   {
     // Actions are matched by identity against the ones built in the constructor; unknown actions
     // are ignored. Runtime exceptions from any handler are logged so the callback never
     // propagates them.
     try
     {
       // Page Setup
       if(action == pageSetupAction)
       {
         pageSetup(false);
       }

       // Template
       else if(action == templateAction)
       {
         openTemplate();
       }

       // Preview
       else if(action == previewAction)
       {
         preview();
       }

       // Options
       else if(action == optionsAction)
       {
         try
         {
           // Whatever print system the options hold when show returns is copied into the job
           // manager, even if the user changed nothing.
           printOptions.show(getParentFrame());
           getJobManager().setPrintSystem(printOptions.getPrintSystem());
         }
         catch(RuntimeException exception)
         {
           Message.printError(
             "PrintManager",
             exception,
             "Error while changing print options"
           );
         }
       }

       // Print
       else if(action == printAction)
       {
         print();
       }

       // Close
       else if(action == closeAction)
       {
         close();
       }
     }
     catch(RuntimeException exception)
     {
       Message.printError(
         "PrintManager",
         exception,
         "Error during action callback"
       );
     }
   }

   // Private methods and routines //

   ///////////////////////////////////////////////////////////////////////////
   // Dispatch an event to all the listeners
   /**
    * Dispatches an event to all the listeners.
    * @param type the type of event
    * @param failed true if the print did not succeed
    * @param listeners the listeners
    * @param printManager the print manager object
    * @param printData the current print data object
    */
   private static void dispatchEvent(
     int type,
     boolean failed,
     Listener[] listeners,
     PrintManager printManager,
     PrintData printData)
   {
     Listener listener;

     // A null array means no listeners to notify.
     if(listeners == null)
       return;

     for(int i1 = 0; i1 < listeners.length; i1++)
     {
       // Each listener is isolated: a runtime exception in one is logged and the rest still
       // receive the event. An unknown type matches no case and notifies nobody.
       try
       {
         listener = listeners[i1];

         switch(type)
         {
           case PAGESETUP_PRE:
             listener.prePageSetup(printManager, printData); break;

           case PAGESETUP_POST:
             listener.postPageSetup(printManager, printData); break;

           case TEMPLATE_PRE:
             listener.preTemplate(printManager, printData); break;

           case TEMPLATE_POST:
             listener.postTemplate(printManager, printData); break;

           case PREVIEW_PRE:
             listener.prePreview(printManager, printData); break;

           case PREVIEW_POST:
             listener.postPreview(printManager, printData); break;

           case PRINT_PRE:
             listener.prePrint(printManager, printData); break;

           case PRINT_POST:
             listener.postPrint(printManager, printData, failed); break;
         }
       }
       catch(RuntimeException exception)
       {
         Message.printError(
           "PrintManager",
           exception,
           "Error while firing event to print dialog listener"
         );
       }
     }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Fire an event to all listeners
   /**
    * Fires an event to all listeners.
    * @param type the type of event
    * @param failed ignored; listeners always receive false
    */
   private void fireEvent(int type, boolean failed)
   {
     Listener[] listeners;

     synchronized(this.listeners)
     {
       listeners = this.listeners.toArray(new Listener[] {});
     }

     // The failed argument is ignored; only the static print path reports failure. getPrintData
     // may query the provider here when no data is held.
     dispatchEvent(type, false, listeners, this, getPrintData());
   }

   ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   /**
    * The <code>PrintManager.Listener</code> interface defines the
    *  methods invoked by a <code>PrintManager</code> to interact with
    *  an external component.
    */
   public interface Listener
   {
     ///////////////////////////////////////////////////////////////////////////
     // Prepare for the page setup
     /**
      * Prepares for the page setup.
      * @param printManager the print manager object
      * @param printData the current print data object
      */
     public void prePageSetup(PrintManager printManager, PrintData printData);

     ///////////////////////////////////////////////////////////////////////////
     // Clean up after the page setup
     /**
      * Cleans up after the page setup.
      * @param printManager the print manager object
      * @param printData the current print data object
      */
     public void postPageSetup(PrintManager printManager, PrintData printData);

     ///////////////////////////////////////////////////////////////////////////
     // Prepare for the template
     /**
      * Prepares for the template.
      * @param printManager the print manager object
      * @param printData the current print data object
      */
     public void preTemplate(PrintManager printManager, PrintData printData);

     ///////////////////////////////////////////////////////////////////////////
     // Clean up after the template
     /**
      * Cleans up after the template.
      * @param printManager the print manager object
      * @param printData the current print data object
      */
     public void postTemplate(PrintManager printManager, PrintData printData);

     ///////////////////////////////////////////////////////////////////////////
     // Prepare for the preview
     /**
      * Prepares for the preview.
      * @param printManager the print manager object
      * @param printData the current print data object
      */
     public void prePreview(PrintManager printManager, PrintData printData);

     ///////////////////////////////////////////////////////////////////////////
     // Clean up after the preview
     /**
      * Cleans up after the preview.
      * @param printManager the print manager object
      * @param printData the current print data object
      */
     public void postPreview(PrintManager printManager, PrintData printData);

     ///////////////////////////////////////////////////////////////////////////
     // Prepare for the print
     /**
      * Prepares for the print.
      * @param printManager the print manager object
      * @param printData the current print data object
      */
     public void prePrint(PrintManager printManager, PrintData printData);

     ///////////////////////////////////////////////////////////////////////////
     // Clean up after the print
     /**
      * Cleans up after the print.
      * @param printManager the print manager object
      * @param printData the current print data object
      * @param failed true if the printing did not succeed
      */
     public void postPrint(PrintManager printManager, PrintData printData, boolean failed);
   }

   ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   // CONSTANTS
   ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

   // Protected class constants //

   /** Pre 'page setup' constant */
   protected static final int PAGESETUP_PRE = 0x01;

   /** Post 'page setup' constant */
   protected static final int PAGESETUP_POST = 0x02;

   /** Pre 'template' constant */
   protected static final int TEMPLATE_PRE = 0x03;

   /** Post 'template' constant */
   protected static final int TEMPLATE_POST = 0x04;

   /** Pre 'preview' constant */
   protected static final int PREVIEW_PRE = 0x05;

   /** Post 'preview' constant */
   protected static final int PREVIEW_POST = 0x06;

   /** Pre 'print' constant */
   protected static final int PRINT_PRE = 0x07;

   /** Post 'print' constant */
   protected static final int PRINT_POST = 0x08;
 }

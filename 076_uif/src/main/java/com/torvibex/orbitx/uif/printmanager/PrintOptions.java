/*
 * Builds a print options dialog where the user picks one of two print systems with radio buttons
 * and keeps that choice as a fully qualified class name. The constructor builds the option panel
 * once, and show() wraps that panel in a dialog for the given owner. actionPerformed() updates the
 * stored name when a radio action fires and hides the dialog on Close. PrintManager calls show()
 * and then reads getPrintSystem() to pass the choice to its JobManager.
 */
package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.orbitx.uif.printsystem.PrintSystemManager;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// CLASS DEFINITION
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

 ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
 /**
  * The class <code>PrintOptions</code> is used to select print options.
  */
 final class PrintOptions implements ToolAction.Listener
 {
   // Private class properties //

   /** The <code>printJob</code> action */
   private ToolAction printJobAction;

   /** The <code>printerJob</code> action */
   private ToolAction printerJobAction;

   /** The <code>printSystem</code> action */
   private ToolAction printSystemAction;

   /** The <code>close</code> action */
   private ToolAction closeAction;

   /** The user-interface component for this option */
   private JPanel panel;

   /** The dialog object */
   private JDialog dialog;

   /** The owner of the dialog */
   private Frame owner;

   /** The currently activated print system */
   private String printSystem;

   // Constructor for the PrintOptions class
   /** Creates a new instance of the print options */
   public PrintOptions()
   {
     JRadioButton printJobButton;
     JRadioButton printerJobButton;
     ButtonGroup buttonGroup;
     JPanel printTypePanel;
     JPanel closePanel;

     // The starting choice is the manager's default, so the selection reflects it until the user
     // clicks a radio button.
     printSystem = PrintSystemManager.getDefaultPrintSystem();

     // Build the print type options
     printJobAction = ToolActionFactory.create(
         "printjob",
         "printoptions.printjob",
         "Java 1.1 Print Job : Prints using banding (recommended for remote data)",
         "Recommended for data that comes from remote servers",
         this
     );
     printerJobAction = ToolActionFactory.create(
         "printerjob",
         "printoptions.printerjob",
         "Java 1.2 Printer Job : No banding (recommended for local data)",
         "Recommended for local data",
         this
     );
     printSystemAction = ToolActionFactory.create(
         "printsystem",
         "printoptions.printsystem",
         "Java 1.4 Print Service : No banding (for local data)",
         "Experimental print method for local data",
         this
     );

     // The flag passed to createRadioButton is the initial selected state. It is true only when
     // the default name exactly matches this class name. If the default matches neither name, both
     // buttons start unselected.
     printJobButton = printJobAction.createRadioButton(
       printSystem.equals("com.torvibex.orbitx.uif.printsystem.printjob.PrintJobSystem")
     );
     printerJobButton = printerJobAction.createRadioButton(
       printSystem.equals("com.torvibex.orbitx.uif.printsystem.printerjob.PrinterJobSystem")
     );

     // Grouping the two buttons makes them mutually exclusive, so selecting one clears the other.
     buttonGroup = new ButtonGroup();
     buttonGroup.add(printJobButton);
     buttonGroup.add(printerJobButton);

     printTypePanel = OrbitComponents.createPanel(new VerticalLayout());
     printTypePanel.add(printJobButton);
     printTypePanel.add(printerJobButton);

     // The label is looked up by key, with the English text as the fallback.
     String printTypeLabel = Settings.getLanguage("printoptions.type.label", "Print Processing Options");

     closeAction = ToolActionFactory.create("Close", "printoptions.close", "Close", "Close the print options window", this);
     closePanel = OrbitComponents.createPanel(new FlowLayout());
     closePanel.add(closeAction.createButton(true, true, true));

     printTypePanel.setBorder(OrbitBorders.createTitledBorder(printTypeLabel));

     // Build the options panel
     panel = OrbitComponents.createPanel(new VerticalLayout());
     panel.add(printTypePanel, VerticalLayout.place(0, true));
     panel.add(closePanel, VerticalLayout.place(0, true));
   }

   ///////////////////////////////////////////////////////////////////////////
   // Get the print system
   /**
    * Gets the selected print system.
    * @return the selected print system
    */
   public final String getPrintSystem()
   {
     return printSystem;
   }

   // Public methods and routines //

   ///////////////////////////////////////////////////////////////////////////
   // Show the options window
   /**
    * Shows the options window.
    * @param owner the owner of the dialog
    */
   public final void show(Frame owner)
   {
     // A new dialog is built on first use or whenever a different owner is passed. The same panel
     // is added to each new dialog, and Swing removes a component from its old parent when it is
     // added to a new one. With the same owner, the existing dialog is reused without packing or
     // centering it again.
     if(dialog == null || this.owner != owner)
     {
       dialog = OrbitComponents.createDialog(
           owner,
           Settings.getLanguage("printoptions.title", "Print Options"),
           true
       );

       dialog.getContentPane().add(panel);
       dialog.pack();

       // Centering is done after pack() so that the dialog's final size is used.
       Components.centerOn(owner, dialog);

       this.owner = owner;
     }

     // The dialog's modality and whether this call blocks depend on OrbitComponents.createDialog.
     dialog.setVisible(true);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Perform an action
   /**
    * @see ToolAction.Listener#actionPerformed(ToolAction)
    */
   public final void actionPerformed(ToolAction action)
   {
     try
     {
       // Print-Job

       if(action == printJobAction)
       {
         Message.print("PrintOptions", "Using the 'PRINT_JOB' system");
         // The full class name is stored, not a short key. PrintManager hands this string directly
         // to JobManager.setPrintSystem.
         printSystem = "com.torvibex.orbitx.uif.printsystem.printjob.PrintJobSystem";
       }

       // Printer-Job

       else if(action == printerJobAction)
       {
         Message.print("PrintOptions", "Using the 'PRINTER_JOB' system");
         printSystem = "com.torvibex.orbitx.uif.printsystem.printerjob.PrinterJobSystem";
       }

       // Close

       else if(action == closeAction)
       {
         // Close only hides the dialog. The dialog, its panel and the current choice are kept for
         // the next show().
         dialog.setVisible(false);
       }
     }
     catch(Exception exception)
     {
       // Any exception from a callback is logged here, so it never reaches the code that fired the
       // action.
       Message.printError("PrintOptions", exception, "Error during action callback");
     }
   }
 }

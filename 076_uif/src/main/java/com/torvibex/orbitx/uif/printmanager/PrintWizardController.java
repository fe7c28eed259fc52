/*
 * Builds and drives a three-step print wizard with an options step that hosts a caller-supplied
 * control component, a page-setup step for printer, page size, template, orientation and margins,
 * and a print step for preview, print system, dialog type and progress. The controls are chained.
 * Choosing a printer refills the page-size list, and choosing a page size lists the templates
 * whose page manager holds an equal medium. Choosing a template fixes the orientation and locks
 * the orientation and margin controls. All control events arrive in actionPerformed, which enables
 * the next controls and forwards page setup, preview and print to the wizard. applyToAttributes
 * copies the selections into the wizard's attribute manager, and updateFromAttributes moves them
 * back from the wizard's job and page managers.
 */
package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.orbitx.uif.printlayout.template.TemplateFactory;
import com.torvibex.orbitx.uif.printmanager.layout.DynamicTemplate;
import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PrintMedia;
import com.torvibex.orbitx.uif.printsystem.PrintSystem;
import com.torvibex.orbitx.uif.printsystem.PrintSystemManager;
import com.torvibex.orbitx.uif.printsystem.util.PrintUtil;
import com.torvibex.orbitx.uif.util.BasicProgressMonitor;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard.AbstractController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Serves both as the step model for the wizard and as the single action listener for its own
 * buttons and combo boxes. actionPerformed tells events apart by comparing the event source with
 * each field by identity.
 */
final class PrintWizardController extends AbstractController
                       implements ActionListener {

    // controlling wizard
    private PrintWizard wizard;

    // control component
    private JPanel controlPanel;
    /**
     * Holds the component last passed to setControlComponent. Null means the options step shows a
     * fixed notice instead.
     */
    private JComponent controlComponent;
    
    // job specific strings
    private String chooseLabel;
    /**
     * Text of the template combo's first entry, whose item holds a null object and stands for no
     * template.
     */
    private String noneLabel;
    /**
     * Label of the first print-system entry, whose item holds the object returned by
     * PrintSystemManager.getDefaultPrintSystem.
     */
    private String defaultLabel;
    /**
     * Printer entry added when no printer names come back. The selected name is compared with this
     * label so that it is never written to the job manager as a printer name.
     */
    private String defaultPrinterLabel;

    // printer selection component
    private JComboBox<String> printerCombo;
    /**
     * Set on the first entry into the page-setup step. The printer list is therefore queried at
     * most once per controller, even when that query fails.
     */
    private boolean printersLoaded;

    // dialog button
    private JButton pageSetupButton;

    // page setup components
    private JComboBox<ItemHolder> mediaCombo;
    private JComboBox<ItemHolder> templateCombo;
    /**
     * Directories scanned for template files. When null, no scan happens and every page size
     * offers an empty template list.
     */
    private String[] templateDirectories;
    /**
     * Cache of every template loaded from the directories. It is reused until the file signature
     * in templateFileInfo changes.
     */
    private DynamicTemplate[] templates;
    /**
     * Signature of the last directory scan, with one row per file holding its name, its length as
     * a Long and its last-modified time as a Long, in scan order.
     */
    private Object[][] templateFileInfo;
    // orientation selection components
    private JRadioButton portraitButton;
    private JRadioButton landscapeButton;
    // margins components
    private JButton marginsButton;
    /**
     * Created on the first click of the margins button and reused afterwards.
     */
    private MarginsDialog marginsDialog;

    // preview components
    private JButton previewButton;

    // printing components
    private JComboBox<ItemHolder> printSystemCombo;
    private JComboBox<ItemHolder> dialogTypeCombo;
    // print button
    private JButton printButton;

    /**
     * Creates a new <code>PrintWizardController</code>.
     * 
     * @param wizard the controlling wizard
     */
    PrintWizardController(PrintWizard wizard) {
        super("PrintWizardController", Settings.getLanguage(
                "uif.printwizard.name", "Print Wizard"));
        this.wizard = wizard;
        // The directory list is fixed here, but the files inside those directories are rescanned
        // on each selection of a sized medium.
        templateDirectories = TemplateFactory.getDefaultDirectories();
        String[] stepNames = {
                Settings.getLanguage("uif.printwizard.step1.name", "Options"),
                Settings.getLanguage("uif.printwizard.step2.name", "Page Setup"),
                Settings.getLanguage("uif.printwizard.step3.name", "Print") };
        String[] stepDescriptions = {
                Settings.getLanguage("uif.printwizard.step1.description",
                        "Set the specific options for the print"),
                Settings.getLanguage("uif.printwizard.step2.description",
                        "Select the printer, page and template"),
                Settings.getLanguage("uif.printwizard.step3.description",
                        "Display a print preview and make a print")
        };
        // Index i holds the panel for step i. This is the same numbering that getStepIndex
        // returns, where 1 is page setup and 2 is print.
        JComponent[] components = new JComponent[3];
        
        // first step: options
        controlPanel = OrbitComponents.createPanel(new BorderLayout());
        setPanelBorder(controlPanel);
        components[0] = controlPanel;
        
        // job specific strings
        chooseLabel = Settings.getLanguage(
                "uif.printwizard.choose", "-Choose-");
        noneLabel = Settings.getLanguage(
                "uif.printwizard.none", "-None-");
        defaultLabel = Settings.getLanguage(
                "uif.printwizard.default", "-Default-");
        defaultPrinterLabel = Settings.getLanguage(
                "uif.printwizard.defaultprinter", "Default Printer");

        // second step: page setup
        printerCombo = OrbitComponents.createComboBox(new String[0]);
        // The printer list starts empty. changedStepIndex fills it only when step 1 is first
        // shown, which delays the printer query until it is needed.
        printerCombo.addActionListener(this);
        pageSetupButton = OrbitComponents.createButton(
                Settings.getLanguage("uif.printwizard.pagesetup.button", "Page"));
        pageSetupButton.setMargin(new Insets(0, 4, 0, 4));
        pageSetupButton.addActionListener(this);
        JPanel p1 = OrbitComponents.createPanel(new HorizontalLayout());
        p1.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.printer", "Printer :")),
                HorizontalLayout.place(0, 0.5f));
        p1.add(printerCombo,
                HorizontalLayout.place(2, 0.5f, true));
        JPanel p2 = OrbitComponents.createPanel(new BorderLayout());
        p2.add(p1, BorderLayout.CENTER);
        p2.add(pageSetupButton, BorderLayout.EAST);

        mediaCombo = OrbitComponents.createComboBox(new ItemHolder[0]);
        // The choose entry is added before the listener is attached on the next lines, so this
        // first fill does not call actionPerformed.
        populateMedia(new PrintMedia[0]);
        // The page-setup controls start disabled and are enabled in order, first the media combo
        // once a printer is chosen, then the rest once a medium is chosen.
        mediaCombo.setEnabled(false);
        mediaCombo.addActionListener(this);
        JPanel p3 = OrbitComponents.createPanel(new HorizontalLayout());
        p3.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.pagesize", "Page Size :")),
                HorizontalLayout.place(0, 0.5f));
        p3.add(mediaCombo,
                HorizontalLayout.place(2, 0.5f, true));

        templateCombo = OrbitComponents.createComboBox(new ItemHolder[0]);
        populateTemplates(new ItemHolder[0]);
        templateCombo.setEnabled(false);
        templateCombo.addActionListener(this);
        JPanel p4 = OrbitComponents.createPanel(new HorizontalLayout());
        p4.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.template", "Template :")),
                HorizontalLayout.place(0, 0.5f));
        p4.add(templateCombo,
                HorizontalLayout.place(2, 0.5f, true));

        portraitButton = OrbitComponents.createRadioButton(
                Settings.getLanguage("uif.printwizard.portrait", "Portrait"), false);
        // Landscape is the initial orientation, and it is what applyToAttributes writes if the
        // user never changes it.
        landscapeButton = OrbitComponents.createRadioButton(
                Settings.getLanguage("uif.printwizard.landscape", "Landscape"),
                true);
        // The group makes the two orientation buttons mutually exclusive, so reading
        // landscapeButton alone is enough to know the orientation.
        ButtonGroup bg = new ButtonGroup();
        bg.add(portraitButton);
        bg.add(landscapeButton);
        portraitButton.setEnabled(false);
        landscapeButton.setEnabled(false);
        JPanel p5 = OrbitComponents.createPanel(new HorizontalLayout());
        p5.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.margins.orientation", "Orientation :")),
                HorizontalLayout.place(0, 0.5f));
        p5.add(portraitButton,
                HorizontalLayout.place(2, 0.5f));
        p5.add(landscapeButton,
                HorizontalLayout.place(2, 0.5f));

        marginsButton = OrbitComponents.createButton(Settings.getLanguage("uif.printwizard.margins.button", "Set"));
        marginsButton.setMargin(new Insets(0, 4, 0, 4));
        marginsButton.setEnabled(false);
        marginsButton.addActionListener(this);
        JPanel p6 = OrbitComponents.createPanel(new HorizontalLayout());
        p6.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.margins.label", "Margins :")),
                HorizontalLayout.place(0, 0.5f));
        p6.add(marginsButton,
                HorizontalLayout.place(2, 0.5f));

        JPanel p7 = OrbitComponents.createPanel(new VerticalLayout());
        setPanelBorder(p7);
        p7.add(p2, VerticalLayout.place(2, true));
        p7.add(p3, VerticalLayout.place(6, true));
        p7.add(p4, VerticalLayout.place(6, true));
        p7.add(p5, VerticalLayout.place(6, true));
        p7.add(p6, VerticalLayout.place(6, true));
        components[1] = p7;
        
        // third step: print
        previewButton = OrbitComponents.createButton(Settings.getLanguage(
                "uif.printwizard.preview.button", "Show"));
        previewButton.setMargin(new Insets(0, 4, 0, 4));
        // Preview and print stay disabled until a real medium, not the choose entry, is selected
        // in the media combo.
        previewButton.setEnabled(false);
        previewButton.addActionListener(this);
        JPanel p8 = OrbitComponents.createPanel(new HorizontalLayout());
        p8.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.preview.label", "Preview :")),
                HorizontalLayout.place(0, 0.5f));
        p8.add(previewButton,
                HorizontalLayout.place(2, 0.5f));

        printSystemCombo = OrbitComponents.createComboBox(new ItemHolder[0]);
        // Print systems are listed once, at construction. Because the default entry is added
        // first, it is the one initially selected.
        populatePrintSystems();
        JPanel p9 = OrbitComponents.createPanel(new HorizontalLayout());
        p9.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.printsystem", "Print System :")),
                HorizontalLayout.place(0, 0.5f));
        p9.add(printSystemCombo,
                HorizontalLayout.place(2, 0.5f, true));

        dialogTypeCombo = OrbitComponents.createComboBox(new ItemHolder[0]);
        // The Integer held by each entry is passed unchanged to setPrintDialogType by
        // applyToAttributes. The first entry added becomes the initial selection.
        dialogTypeCombo.addItem(new ItemHolder(Integer.valueOf(1),
                Settings.getLanguage("uif.printwizard.dialogtype.default",
                        "Default")));
        dialogTypeCombo.addItem(new ItemHolder(Integer.valueOf(2),
                Settings.getLanguage("uif.printwizard.dialogtype.common",
                        "Common")));
        dialogTypeCombo.addItem(new ItemHolder(Integer.valueOf(0),
                Settings.getLanguage("uif.printwizard.dialogtype.none",
                        "None")));
        JPanel p10 = OrbitComponents.createPanel(new HorizontalLayout());
        p10.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.dialogtype", "Print Dialog :")),
                HorizontalLayout.place(0, 0.5f));
        p10.add(dialogTypeCombo,
                HorizontalLayout.place(2, 0.5f, true));

        printButton = OrbitComponents.createButton(
                Settings.getLanguage(
                        "uif.printwizard.print.button", "Go"));
        printButton.setMargin(new Insets(0, 4, 0, 4));
        printButton.setEnabled(false);
        printButton.addActionListener(this);
        JPanel p11 = OrbitComponents.createPanel(new HorizontalLayout());
        p11.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.print.label", "Print :")),
                HorizontalLayout.place(0, 0.5f));
        p11.add(printButton,
                HorizontalLayout.place(2, 0.5f));

        // The progress bar and task label belong to the wizard's monitor and are only placed in
        // this panel.
        BasicProgressMonitor monitor = wizard.getProgressMonitor();
        JPanel p12 = OrbitComponents.createPanel(new VerticalLayout());
        p12.add(OrbitComponents.createLabel(Settings.getLanguage(
                "uif.printwizard.monitor", "Print Progress :")),
                VerticalLayout.place(0, true));
        p12.add(monitor.getProgressBar(),
                VerticalLayout.place(2, true));
        p12.add(monitor.getTaskLabel(),
                VerticalLayout.place(2, true));
        
        JPanel p13 = OrbitComponents.createPanel(new VerticalLayout());
        setPanelBorder(p13);
        p13.add(p8, VerticalLayout.place(2, true));
        p13.add(p9, VerticalLayout.place(6, true));
        p13.add(p10, VerticalLayout.place(6, true));
        p13.add(p11, VerticalLayout.place(6, true));
        p13.add(p12, VerticalLayout.place(6, true));
        components[2] = p13;

        // configure
        setSteps(stepNames, stepDescriptions, components);

        // display context help
        String helpText =
                Settings.getLanguage("uif.printwizard.help.options", "The 'Options' step allows you to set the specific options that apply to the print you are about to make.") +
                "\n\n" +
                Settings.getLanguage("uif.printwizard.help.pagesetup", "The 'Page Setup' step allows you to choose a printer and a page size. A template that matches the selected page size can also be chosen. When a template is chosen, the 'Landscape' and 'Margins' settings are disabled since they are defined by the chosen template.") +
                "\n\n" +
                Settings.getLanguage("uif.printwizard.help.print", "The 'Print' steps allows you to make a preview of the print. The choice of a 'Print System' defines the way in which the print data is sent to the printer. This setting should best be left at the default setting however. The 'Print Dialog Type' allows you to select the kind of dialog you get when the print button is pressed. This setting should also best be left at the default. Use the 'Print' button to start the print.") +
                "\n";
        // The help text is read-only and wraps at word boundaries, with a vertical scrollbar only
        // and never a horizontal one.
        JTextArea ta = OrbitComponents.createTextArea(helpText);
        ta.setOpaque(true);
        ta.setBackground(Color.white);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setMargin(new Insets(0, 5, 0, 0));
        ta.setEditable(false);
        JScrollPane sp = OrbitComponents.createScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setHelpComponent(sp);
    }
    
    /**
     * Puts an etched frame with 4 pixels of inner padding around each step panel.
     */
    private static void setPanelBorder(JPanel panel) {
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(4, 4, 4, 4)));
    }

    /**
     * Adds the default entry first, then one entry per registered name, whose item holds that name
     * and shows the system's description. If looking up or describing one system throws, that
     * entry is logged and skipped while the rest are still added.
     */
    private void populatePrintSystems() {
        printSystemCombo.removeAllItems();
        printSystemCombo.addItem(new ItemHolder(
                PrintSystemManager.getDefaultPrintSystem(), defaultLabel));
        String[] pss = PrintSystemManager.getPrintSystems();
        for (int i = 0; i < pss.length; i++) {
            try {
                PrintSystem ps = PrintSystemManager.getPrintSystem(pss[i]);
                ItemHolder itemHolder = new ItemHolder(pss[i],
                        ps.getDescription());
                printSystemCombo.addItem(itemHolder);
            } catch (Exception e) {
                Message.printError("PrintWizardController",
                        e, "Error while adding print system");
            }
        }
    }

    // gets the control component
    final JComponent getControlComponent() {
        return controlComponent;
    }

    // sets the control component
    final void setControlComponent(JComponent c) {
        // Replaces the content of the options step. A non-null component is shown as given, while
        // null shows a read-only notice telling the user there is nothing to set.
        controlComponent = c;
        // Clearing the panel first ensures it never holds more than one child.
        controlPanel.removeAll();
        
        if (controlComponent != null) {
            controlPanel.add(controlComponent);
        } else {
            String msg = Settings.getLanguage(
                    "uif.printwizard.controlpanel.empty",
                    "There are no special options to configure for this print. You may proceed to the next step.");
            JTextArea ta = OrbitComponents.createTextArea(msg);
            ta.setOpaque(false);
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setMargin(new Insets(0, 5, 0, 0));
            ta.setEditable(false);
            controlPanel.add(ta);
        }
        
        // The children may change after the panel is already on screen, so a new layout and a
        // repaint are needed for the swap to appear.
        controlPanel.validate();
        controlPanel.repaint();
    }

    // overrides the initialize method
    public final void initialize() {
        // Resets to the options step. Cancel is allowed and finish is off, since changedStepIndex
        // turns finish on only at step 2.
        setStepIndex(0);
        fireChangedStepConfigurationEvent();
        fireCanCancelEvent(true);
        fireCanFinishEvent(false);
        fireChangedStepIndexEvent();
    }

    // overrides the cancelled method
    public final void cancelled() {
        // Cancel and finish both just close the wizard. Applying settings happens through the
        // preview and print buttons, not here.
        wizard.close();
    }

    // overrides the finished method
    public final void finished() {
        wizard.close();
    }

    // overrides the isEnabled method
    public final boolean isEnabled(int i) {
        // Every step can be reached at any time, so the user may jump to the print step directly.
        return true;
    }

    // overrides the completed method
    public final boolean isCompleted(int i) {
        // A step counts as completed exactly when it lies before the current one. For example, at
        // step 2 the steps 0 and 1 are completed and step 2 is not.
        if (i < getStepIndex()) {
            return true;
        } else {
            return false;
        }
    }

    // called when the step index changes
    protected final void changedStepIndex() {
        // on the second step, load printers
        if (getStepIndex() == 1 && !printersLoaded) {
            // The flag is set before the query, so a failing query is logged once and is not
            // retried on later visits.
            printersLoaded = true;
            CursorManager.setBusyCursor();
            try {
                // A null result gives a single default-printer entry after the choose entry. An
                // empty array gives the choose entry alone.
                String[] names = PrintUtil.getPrinterNames();
                printerCombo.removeAllItems();
                // Index 0 always holds the choose entry, which actionPerformed treats as no
                // printer selected.
                printerCombo.addItem(chooseLabel);
                if (names == null) {
                    printerCombo.addItem(defaultPrinterLabel);
                } else {
                    for (int i = 0; i < names.length; i++) {
                        printerCombo.addItem(names[i]);
                    }
                    for (int i = 0; i < names.length; i++) {
                        Message.print("PrintWizardController",
                                "Adding printer '" + names[i] + "'");
                    }
                }
            } catch (Exception e) {
                Message.printError("PrintWizardController",
                        e, "Error while adding printers");
            }
            CursorManager.clearBusyCursor();
        }

        // enable finish if on last step
        fireCanFinishEvent(getStepIndex() == 2);
    }
    
    // enables or disables the preview and print buttons
    private void setButtonsEnabled(boolean enabled) {
        previewButton.setEnabled(enabled);
        printButton.setEnabled(enabled);
    }

    // populate media combo box
    private void populateMedia(PrintMedia[] medias) {
        // Rebuilds the media list with a choose entry holding null at index 0, followed by one
        // entry per medium shown by its name. Once the listener is attached, refilling can select
        // the choose entry and fire the media branch of actionPerformed, which resets the template
        // and later controls.
        try {
            mediaCombo.removeAllItems();
            mediaCombo.addItem(new ItemHolder(null, chooseLabel));
            for (int i = 0; i < medias.length; i++) {
                ItemHolder itemHolder = new ItemHolder(
                        medias[i], medias[i].getName());
                mediaCombo.addItem(itemHolder);
            }
            for (int i = 0; i < medias.length; i++) {
                Message.print("PrintWizardController",
                        "Adding media '" + medias[i] + "'");
            }
        } catch (Exception e) {
            Message.printError("PrintWizardController",
                    e, "Error while adding media");
        }
    }
    
    // selects the media in the media combobox
    private void selectMedia(PrintMedia media) {
        // Finds the first entry whose medium equals the given one and selects it. The choose entry
        // is skipped because it holds null.
        for (int i = 0; i < mediaCombo.getItemCount(); i++) {
            ItemHolder itemHolder = mediaCombo.getItemAt(i);
            PrintMedia m = (PrintMedia)itemHolder.getObject();
            if (m != null) {
                if (m.equals(media)) {
                    Message.print("PrintWizardController",
                            "Selecting page size '" + media.getName() + "'");
                    // JComboBox fires an action event on this call, so selecting a medium here
                    // also runs the media branch and reloads the template list for it.
                    mediaCombo.setSelectedIndex(i);
                    return;
                }
            }
        }
        // When no entry matches, including when media is null, the current selection is left as it
        // is and only a log line is written.
        Message.print("PrintWizardController",
                "Page size '" + media + "' not found");
    }

    // determines if two sets of template files are the same
    private static boolean sameTemplateFiles(Object[][] a, Object[][] b) {
        // Compares two scan signatures row by row, in order, by name, length and modification
        // time. The same files in a different scan order count as different. For example, a file
        // named a with length 1200 that later has length 1300 makes the result false.
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            Object[] f1 = a[i];
            Object[] f2 = b[i];
            if (!((String)f1[0]).equals((String)f2[0])) {
                return false;
            }
            if (((Long)f1[1]).longValue() != ((Long)f2[1]).longValue()) {
                return false;
            }
            if (((Long)f1[2]).longValue() != ((Long)f2[2]).longValue()) {
                return false;
            }
        }
        return true;
    }
    
    // populate template combo box
    private void populateTemplates(ItemHolder[] templates) {
        try {
            // Rebuilds the template list with the none entry at index 0, followed by the given
            // items in order.
            templateCombo.removeAllItems();
            templateCombo.addItem(new ItemHolder(null, noneLabel));
            for (int i = 0; i < templates.length; i++) {
                templateCombo.addItem(templates[i]);
            }
        } catch (Exception e) {
            Message.printError("PrintWizardController",
                    e, "Error while adding templates");
        }
    }
    
    // overrides the actionPerformed method
    @Override
    public final void actionPerformed(ActionEvent e) {

        // printer combobox
        if (e.getSource() == printerCombo) {
            // The busy cursor is cleared after the catch, so it is restored even when the
            // selection handling throws an Exception.
            CursorManager.setBusyCursor();
            try {
                // When the choose entry is selected, the media list is emptied and every later
                // page-setup control and both action buttons are disabled.
                if (printerCombo.getSelectedIndex() == 0) {
                    Message.print("PrintWizardController",
                            "Clearing printer selection");
                    populateMedia(new PrintMedia[0]);
                    mediaCombo.setEnabled(false);
                    templateCombo.setEnabled(false);
                    portraitButton.setEnabled(false);
                    landscapeButton.setEnabled(false);
                    marginsButton.setEnabled(false);
                    setButtonsEnabled(false);
                } else {
                    // Any other entry is either a real printer name or defaultPrinterLabel.
                    String printerName = (String)printerCombo.getSelectedItem();
                    Message.print("PrintWizardController",
                            "Selected printer '" + printerName + "'");

                    // special treatment for the default printer
                    PrintMedia[] medias = null;
                    PrintMedia media = null;
                    // For the default-printer entry no media are queried. The media combo then
                    // offers the medium currently set in the page manager, if any.
                    if (!printerName.equals(defaultPrinterLabel)) {
                        medias = PrintUtil.getMediaOfPrinter(printerName);
                        media = PrintUtil.getDefaultMediumOfPrinter(printerName);
                    } else {
                        media = wizard.getPageManager().getMedia();
                        if (media != null) {
                            medias = new PrintMedia[] { media };
                        }
                    }
                    // Normalises a missing list to an empty array so that populateMedia always
                    // gets an array.
                    if (medias == null) {
                        medias = new PrintMedia[0];
                    }
                    
                    Message.print("PrintWizardController",
                            "Setting media of printer '" + printerName + "'");
                    // Refilling leaves the choose entry selected, so templates, orientation,
                    // margins, preview and print are disabled until a medium is picked.
                    populateMedia(medias);
                    mediaCombo.setEnabled(true);
                    templateCombo.setEnabled(false);
                    portraitButton.setEnabled(false);
                    landscapeButton.setEnabled(false);
                    marginsButton.setEnabled(false);
                    setButtonsEnabled(false);
                    // Preselecting the printer's default medium runs the media branch through the
                    // action event, which enables the remaining controls right away.
                    if (media != null) {
                        selectMedia(media);
                    }
                }
            } catch (Exception e2) {
                Message.printError("PrintWizardController",
                        e2, "Error while selecting printer");
            }
            CursorManager.clearBusyCursor();

        // media combobox
        } else if (e.getSource() == mediaCombo) {
            CursorManager.setBusyCursor();
            try {
                // The choose entry clears the templates and disables everything downstream of the
                // media combo.
                if (mediaCombo.getSelectedIndex() == 0) {
                    populateTemplates(new ItemHolder[0]);
                    templateCombo.setEnabled(false);
                    portraitButton.setEnabled(false);
                    landscapeButton.setEnabled(false);
                    marginsButton.setEnabled(false);
                    setButtonsEnabled(false);
                } else {

                    // find templates for this media
                    ItemHolder[] tItems = new ItemHolder[0];
                    ItemHolder mediaItem = (ItemHolder)mediaCombo.getSelectedItem();
                    if (mediaItem != null) {
                        PrintMedia media = (PrintMedia)mediaItem.getObject();
                        Message.print("PrintWizardController",
                                "Selected media '" + media + "'");
                        // A medium without a size gets no templates. The orientation, margins,
                        // preview and print controls are still enabled below.
                        if (media.hasSize()) {
                            DynamicTemplate[] mediaTemplates;
                            if (templateDirectories == null) {
                                mediaTemplates = new DynamicTemplate[0];
                            } else {
                                // Before the first scan there is no earlier signature, so an empty
                                // one is used. The null templates field then forces a load anyway.
                                Object[][] previousFileInfo = templateFileInfo;
                                if (previousFileInfo == null) {
                                    previousFileInfo = new Object[0][];
                                }
                                // The directories are rescanned on every such selection, so files
                                // added or edited since the last selection are picked up.
                                File[] fs = TemplateFactory.scanDirectories(templateDirectories);
                                Object[][] fileInfo = new Object[fs.length][];
                                for (int i = 0; i < fs.length; i++) {
                                    File f = fs[i];
                                    Object[] row = {
                                        f.getName(),
                                        new Long(f.length()),
                                        new Long(f.lastModified())
                                    };
                                    fileInfo[i] = row;
                                }
                                templateFileInfo = fileInfo;
                                // reload the templates when the template files changed
                                if (!sameTemplateFiles(templateFileInfo, previousFileInfo)
                                        || templates == null) {
                                    // A full reload happens only when the signature differs or
                                    // nothing is cached. Otherwise the cached templates are
                                    // reused.
                                    templates = TemplateFactory.checkDirectories(templateDirectories);
                                }
                                if (templates == null) {
                                    mediaTemplates = new DynamicTemplate[0];
                                } else {
                                    Message.print("PrintWizardController",
                                            "Adding templates for media '" + media + "'");
                                    ArrayList<DynamicTemplate> ts = new ArrayList<DynamicTemplate>();
                                    for (int i = 0; i < templates.length; i++) {
                                        DynamicTemplate template = templates[i];
                                        PageManager pm = template.getPageManager();
                                        if (pm != null) {
                                            PrintMedia m = pm.getMedia();
                                            // Only templates whose page manager holds a medium
                                            // equal to the selected one are offered. Templates
                                            // without a page manager or medium are left out.
                                            if (m != null && m.equals(media)) {
                                                Message.print("PrintWizardController",
                                                        "Adding template '" + template.getFileName() + "'");
                                                ts.add(template);
                                            }
                                        }
                                    }
                                    mediaTemplates = ts.toArray(new DynamicTemplate[0]);
                                }
                            }
                            tItems = new ItemHolder[mediaTemplates.length];
                            for (int i = 0; i < mediaTemplates.length; i++) {
                                tItems[i] = new ItemHolder(mediaTemplates[i], mediaTemplates[i].getName());
                            }
                        }
                    } else {
                        Message.print("PrintWizardController",
                                "Cleared media selection");
                    }
                    
                    // populate template combo
                    populateTemplates(tItems);
                    // The template combo is enabled only when at least one template matches, while
                    // the other controls are enabled in any case.
                    templateCombo.setEnabled(tItems.length > 0);
                    portraitButton.setEnabled(true);
                    landscapeButton.setEnabled(true);
                    marginsButton.setEnabled(true);
                    setButtonsEnabled(true);
                }
            } catch (Exception e2) {
                Message.printError("PrintWizardController",
                        e2, "Error while selecting media");
            }
            CursorManager.clearBusyCursor();

        // template combobox
        } else if (e.getSource() == templateCombo) {
            CursorManager.setBusyCursor();
            try {
                if (templateCombo.getSelectedIndex() == 0) {
                    Message.print("PrintWizardController", "Cleared template selection");
                    // Clearing the template gives orientation and margins back to the user.
                    wizard.clearTemplate();
                    portraitButton.setEnabled(true);
                    landscapeButton.setEnabled(true);
                    marginsButton.setEnabled(true);
                } else {
                    ItemHolder itemHolder = (ItemHolder)templateCombo.getSelectedItem();
                    if (itemHolder != null) {
                        DynamicTemplate template = (DynamicTemplate)itemHolder.getObject();
                        if (template != null) {
                            Message.print("PrintWizardController",
                                    "Selected template '" + template.getName() + "'");
                            // The wizard takes the template, and the radio buttons adopt its
                            // orientation when it has a page manager.
                            wizard.setTemplate(template);
                            PageManager pm = template.getPageManager();
                            if (pm != null) {
                                if (pm.isLandscape()) {
                                    landscapeButton.setSelected(true);
                                } else {
                                    portraitButton.setSelected(true);
                                }
                            }
                            // While a template is selected, its own page settings govern, so
                            // orientation and margins are locked.
                            portraitButton.setEnabled(false);
                            landscapeButton.setEnabled(false);
                            marginsButton.setEnabled(false);
                        }
                    }
                }
            } catch (Exception e2) {
                Message.printError("PrintWizardController",
                        e2, "Error while selecting template");
            }
            CursorManager.clearBusyCursor();

        // page setup dialog button
        } else if (e.getSource() == pageSetupButton) {
            // Holding Shift while clicking the button makes the flag passed to pageSetup true.
            boolean verify = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
            wizard.pageSetup(verify);
            
        // margins dialog button
        } else if (e.getSource() == marginsButton) {
            // The dialog is built on the first click with the wizard's window and is shown again
            // on later clicks with the current attribute manager.
            if (marginsDialog == null) {
                marginsDialog = new MarginsDialog(wizard.getWindow());
            }
            marginsDialog.show(wizard.getAttributeManager());
            
        // preview button
        } else if (e.getSource() == previewButton) {
            wizard.preview();
            
        // print button
        } else if (e.getSource() == printButton) {
            wizard.print();
        }
    }

    // applies controller state to print attributes
    final void applyToAttributes() {
        // Copies the wizard's selections into the attribute manager. Nothing is written unless
        // both a printer entry and a real medium are selected. For example, with the printer at
        // its choose entry, the media list holds only its choose entry with a null object, so the
        // method returns before setting anything.
        AttributeManager attris = wizard.getAttributeManager();

        String printerName = (String)printerCombo.getSelectedItem();
        if (printerName == null) {
            return;
        }

        ItemHolder mediaItem = (ItemHolder)mediaCombo.getSelectedItem();
        if (mediaItem == null) {
            return;
        }
        PrintMedia media = (PrintMedia)mediaItem.getObject();
        if (media == null) {
            return;
        }
        
        boolean isLandscape = landscapeButton.isSelected();
        
        ItemHolder psItem = (ItemHolder)printSystemCombo.getSelectedItem();
        // The print-system entry's object is passed on as the print-system name, and the
        // dialog-type Integer below is passed on as is.
        String ps = (String)psItem.getObject();
        attris.getJobManager().setPrintSystem(ps);
        
        ItemHolder dtItem = (ItemHolder)dialogTypeCombo.getSelectedItem();
        Integer pt = (Integer)dtItem.getObject();
        attris.getJobManager().setPrintDialogType(pt);

        // For the default-printer entry, no printer name is set, so the job manager keeps whatever
        // printer it already has.
        if (!printerName.equals(defaultPrinterLabel)) {
            attris.getJobManager().setPrinterName(printerName);
        }
        // The medium and orientation are written last, after the job settings.
        attris.getPageManager().setMedia(media);
        attris.getPageManager().setLandscape(isLandscape);
    }

    // updates controller state from the print attributes
    final void updateFromAttributes() {
        try {
            Message.print("PrintWizardController",
                    "Adjusting print controller to print attributes");
            // The printer is restored before the medium, because selecting it fires the printer
            // branch. That branch refills the media list and would otherwise undo an earlier
            // medium selection.
            String printerName = wizard.getJobManager().getPrinterName();
            printerCombo.setSelectedItem(printerName);
            // selectMedia then replaces the printer's default medium with the page manager's
            // medium, if the refilled list contains it.
            selectMedia(wizard.getPageManager().getMedia());
            if (wizard.getPageManager().isLandscape()) {
                landscapeButton.setSelected(true);
            } else {
                portraitButton.setSelected(true);
            }
        } catch (Exception e) {
            Message.printError("PrintWizardController",
                    e, "Error while adjusting to print attributes");
        }
    }
}

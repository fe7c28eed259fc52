package com.torvibex.orbitx.uif.printmanager;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printmanager.layout.DynamicTemplate;

import javax.swing.JComponent;

/**
 * PrintData is a wrapper of multiple objects needed by the printManager. If it gets the printBlock and the
 * template, it will create the multiple-page printBlock. However, if the user wants to make his own template
 * manager, objects such as the list of preview and print objects will be set by the user.
 *
 */
public class PrintData {

    private String printJobName;
    //The preview PrintBlock
    private PrintBlock previewPrintBlock;
    //The preview PrintBlockList where the given PrintBlock is stored
    private PrintBlockList previewPrintBlockList;
    //The print PrintBlock
    private PrintBlock printPrintBlock;
    //The print PrintBlockList where the given PrintBlock is stored
    private PrintBlockList printPrintBlockList;
    //True if the user can choose a template when printing, false else.
    private boolean allowTemplateSelection;
    //The Template manager (optional) that creates multiple-page printBlock. Using the template manager,
    //only the root PrintBlock has to be passed to this class.
    private DynamicTemplate template;
    //The control panel (can be null) that will be displayed inside the print manager gui.
    private JComponent controlPanel;

    /**
     * Creates a new printData with everything unified in one printBlock (no child blocks), with no default
     * template.
     * @param printJobName The name of this printJob for the user
     * @param previewPrintBlock The PrintBlock to preview if the template is not set. Must be at the preview resolution.
     * @param printPrintBlock The PrintBlock to print if the template is not set. Must be at the print resolution. If it is not,
     * it has to be set on the constructor.
     * @param allowTemplateSelection True if the user can choose a template
     */
    public PrintData(String printJobName, PrintBlock previewPrintBlock, PrintBlock printPrintBlock, boolean allowTemplateSelection) {
        // No template, no block lists and no control panel; allowTemplateSelection is kept as
        // given.
        this(printJobName, null, previewPrintBlock, null, printPrintBlock, null, allowTemplateSelection, null);
    }

    /**
     * Creates a new printData where user provides list of blocks and an optional template.
     * @param printJobName The name of this printJob for the user
     * @param template A template to manage multiple pages, may be null.
     * @param previewPrintBlockList The PrintBlockList to preview if the template is not set. Must be at the preview resolution.
     * @param printPrintBlockList The PrintBlockList to print if the template is not set. Must be at the print resolution. If it is not,
     * it has to be set on the constructor.
     * @param allowTemplateSelection True if the user can choose a template. Taken as true if the template is null.
     */
    public PrintData(String printJobName, DynamicTemplate template, PrintBlockList previewPrintBlockList, PrintBlockList printPrintBlockList, boolean allowTemplateSelection) {
        // Without a template the user must be able to pick one, so selection is forced on.
        this(printJobName, template, null, previewPrintBlockList, null, printPrintBlockList, template==null ? true : allowTemplateSelection, null);
    }

    /**
     * Creates a new printData with allow the user to choose between templates or with only one template.
     * @param printJobName The name of this printJob for the user
     * @param template A template to manage multiple pages. If the user must choose a template, it has to be
     * set in the dialog, else, if there is only one template, it has to be set here. If it is not
     * set, the previewPrintBlockList and the printPrintBlockList must be set.
     * @param previewPrintBlock The PrintBlock to preview if the template is not set. Must be at the preview resolution.
     * @param previewPrintBlockList  The PrintBlockList to preview if the template is not set. Must be at the preview resolution.
     * @param printPrintBlock The PrintBlock to print if the template is not set. Must be at the print resolution. If it is not,
     * it has to be set on the constructor.
     * @param printPrintBlockList The PrintBlockList to print if the template is not set. Must be at the print resolution. If it is not,
     * it has to be set on the constructor.
     * @param allowTemplateSelection True if the user can choose a template.
     * @param controlPanel The control panel displayed inside the print manager gui, may be null.
     */
    public PrintData(String printJobName, DynamicTemplate template,
            PrintBlock previewPrintBlock, PrintBlockList previewPrintBlockList,
            PrintBlock printPrintBlock, PrintBlockList printPrintBlockList,
            boolean allowTemplateSelection, JComponent controlPanel) {
        // No argument is checked here. Consistency only matters later, in the target-block
        // getters.
        this.printJobName = printJobName;
        this.previewPrintBlock = previewPrintBlock;
        this.previewPrintBlockList = previewPrintBlockList;
        this.printPrintBlock = printPrintBlock;
        this.printPrintBlockList = printPrintBlockList;
        this.allowTemplateSelection = allowTemplateSelection;
        this.template = template;
        this.controlPanel = controlPanel;
    }

    /**
     * Closes the given resources. Does not close the unknown resources.
     */
    public void close() {
        // Same as close(true): the blocks and lists held here are closed.
        close(true);
    }

    /**
     * Closes the given resources. Even if closeResources is set to true, does not close the unknown resources.
     */
    public void close(boolean closeResources){
        // The name, template and control panel are only dropped, never closed.
        printJobName=null;
        // Block and list references stay set after closing. Getters still return the closed
        // objects, and a second close closes them again.
        if (previewPrintBlock!=null && closeResources){
            previewPrintBlock.close();
        }
        if (printPrintBlock!=null && closeResources){
            printPrintBlock.close();
        }
        template=null;
        if (previewPrintBlockList!=null && closeResources){
            previewPrintBlockList.close();
        }
        if (printPrintBlockList!=null && closeResources){
            printPrintBlockList.close();
        }
        controlPanel=null;
    }

    public String getPrintJobName() {
        return printJobName;
    }

    public PrintBlock getPreviewPrintBlock() {
        return previewPrintBlock;
    }

    public PrintBlock getPrintPrintBlock() {
        return printPrintBlock;
    }

    /**
     * Gets the template if provided
     * @return The passed template, null else. Normally, if a template is not provided, then
     * a printBlockList is provided.
     */
    public DynamicTemplate getTemplate(){
        return template;
    }

    /**
     * Changes the actual template
     * @param template The template to apply, null if not desired.
     */
    public void setTemplate(DynamicTemplate template){
        // Setting a template on data built from single blocks makes the target getters wrap those
        // blocks in lists.
        this.template=template;
    }

    public boolean allowsTemplateSelection() {
        return allowTemplateSelection;
    }

    public void setAllowTemplateSelection(boolean allowTemplateSelection) {
        this.allowTemplateSelection = allowTemplateSelection;
    }

    public PrintBlockList getPreviewPrintBlockList() {
        return previewPrintBlockList;
    }

    public PrintBlockList getPrintPrintBlockList() {
        return printPrintBlockList;
    }

    /**
     * Gets the preview target block that is actually used to display the data. It may (should) be a child of the
     * passed PrintBlock
     * @return The preview PrintBlock if no template is set, else the block created by the template.
     */
    public PrintBlock getTargetPreviewPrintBlock(){
        // Without a template this is the single preview block. It is null if the data was built
        // from lists only.
        if (template==null){
            return previewPrintBlock;
        }
        else{
            // With a template and no list, the single block is wrapped in a new list on first use.
            // The list is kept, so later calls reuse it and close() closes it. If both the list
            // and the block are null, this throws NullPointerException.
            if (previewPrintBlockList==null){
                previewPrintBlockList = new PrintBlockList();
                previewPrintBlock.addToList(previewPrintBlockList);
            }
            // The template is asked for a target block on every call; true selects the preview
            // side.
            return template.createTargetPrintBlock(true,previewPrintBlockList);
        }
    }

    /**
     * Gets the print target block that is actually used to display the data. It may (should) be a child of the
     * passed PrintBlock
     * @return The print PrintBlock if no template is set, else the block created by the template.
     */
    public PrintBlock getTargetPrintPrintBlock(){
        // Same rules as the preview getter, applied to the print side.
        if (template==null){
            return printPrintBlock;
        }
        else{
            if (printPrintBlockList==null){
                printPrintBlockList = new PrintBlockList();
                printPrintBlock.addToList(printPrintBlockList);
            }
            // false selects the print side.
            return template.createTargetPrintBlock(false, printPrintBlockList);
        }
    }

    public JComponent getControlPanel() {
        return controlPanel;
    }

    public void setControlPanel(JComponent controlPanel) {
        this.controlPanel = controlPanel;
    }

}

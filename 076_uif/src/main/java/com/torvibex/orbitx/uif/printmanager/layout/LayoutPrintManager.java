package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.content.ViewportPrintBlock;
import com.torvibex.orbitx.uif.printmanager.PrintData;
import com.torvibex.orbitx.uif.printmanager.PrintManager;
import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * A PrintManager for obtaining print results from the print preview
 * component of the layout view.
 */
final class LayoutPrintManager extends PrintManager {
    /**
     * The layout component supplies the template that builds the print data and receives the map
     * layers and focus for each new source.
     */
    private LayoutComponent layoutComponent;
    private JComponent controlPanel;
    /**
     * Identity cache key: processPrintData rebuilds only when it is handed a different PrintData
     * instance than this one.
     */
    private PrintData lastSourceData;
    private PrintData printData;

    /**
     * Construct a new LayoutPrintManager.
     *
     * @param layoutComponent layout component
     */
    LayoutPrintManager(LayoutComponent layoutComponent) {
        this.layoutComponent = layoutComponent;
    }

    /**
     * Get the control panel.
     *
     * @return JComponent
     */
    @Override
    public final JComponent getControlPanel() {
        return controlPanel;
    }

    /**
     * Set the control panel.
     *
     * @param controlPanel JComponent
     */
    @Override
    protected final void setControlPanel(JComponent controlPanel) {
        this.controlPanel = controlPanel;
    }

    /**
     * Get the parent window.
     *
     * @return Window
     */
    @Override
    public final Window getWindow() {
        return getParentFrame();
    }

    /**
     * Get the parent frame of the print manager window.
     *
     * @return Frame
     */
    @Override
    public final Frame getParentFrame() {
        // The window is always the application's default dialog frame, since this manager has no
        // window of its own.
        return MessageDialog.getDefaultFrame();
    }

    /**
     * Show the print manager window.
     */
    @Override
    public final void show() {
    }

    /**
     * Hide the print manager window.
     */
    @Override
    public final void hide() {
    }

    /**
     * Check if the print manager window is visible.
     *
     * @return it's visible
     */
    @Override
    public final boolean isVisible() {
        // Always reports visible, and show, hide and toFront do nothing, because the preview lives
        // inside the layout view.
        return true;
    }

    /**
     * Bring the print manager window to the front.
     */
    @Override
    public final void toFront() {
    }

    /**
     * Preview the print data.
     */
    @Override
    protected final void preview() {
    }

    /**
     * Show the print preview window.
     */
    @Override
    protected final void showPreview() {
    }

    /**
     * Close the print preview window.
     */
    @Override
    protected final void close() {
    }

    /**
     * Process the print data.
     *
     * @param sourceData source print data
     *
     * @return processed print data
     */
    @Override
    protected final PrintData processPrintData(PrintData sourceData) {
        // A null source yields null and leaves the cached source and result untouched.
        if (sourceData == null) {
            return null;
        }

        //
        // check if reconfiguration is necessary
        //  -this is necessary if the original source print data block
        //   has changed
        //

        // check if the print data has changed
        if (sourceData == lastSourceData) {
            // Reference comparison, not equals: the same instance returns the cached result even
            // if its contents have changed since.
            return printData;
        }

        // copy the print data using the template
        PrintBlock previewPrintBlock;
        PrintBlock printPrintBlock;

        // The preview copy is built with the flag true and the print copy with false, each from
        // its own block list.
        previewPrintBlock = layoutComponent.getTemplate().createTargetPrintBlock(true, sourceData.getPreviewPrintBlockList());
        printPrintBlock = layoutComponent.getTemplate().createTargetPrintBlock(false, sourceData.getPrintPrintBlockList());

        // create new print data
        lastSourceData = sourceData;
        // The cache is updated before the component is configured, so if configuration throws, a
        // repeat call with the same source returns this result without configuring again.
        printData = new PrintData(sourceData.getPrintJobName(),previewPrintBlock,printPrintBlock, false);
        printData.setTemplate(sourceData.getTemplate());

        // configure the component
        {
            DynamicTemplate template;

            // With no source template, the component's template keeps the profile it already had.
            if ((template = sourceData.getTemplate()) != null) {
                // copy the template profile
                layoutComponent.getTemplate().copyFrom(template);
            }

            // regenerate the map layers
            layoutComponent.setMapLayers(sourceData.getPreviewPrintBlockList(),
                                         sourceData.getPrintPrintBlockList(), false);

            // zoom to the template specified region
            ViewportNavigationFunction navigation;

            navigation = layoutComponent.getPrintLayoutFunctionGroup(
                            ).getNavigationFunction();

            PrintBlockList previewPrintBlockList;
            PrintBlockList printPrintBlockList;

            previewPrintBlockList = sourceData.getPreviewPrintBlockList();
            printPrintBlockList = sourceData.getPrintPrintBlockList();

            ViewportPrintBlock previewBlock;
            ViewportPrintBlock printBlock;

            // A block named "MAP" must be a ViewportPrintBlock or the cast throws; a missing block
            // is skipped.
            previewBlock = (ViewportPrintBlock)previewPrintBlockList.findByName("MAP");
            printBlock = (ViewportPrintBlock)printPrintBlockList.findByName("MAP");
            if (previewBlock != null) {
                navigation.applyFocus(previewBlock);
            }
            if (printBlock != null) {
                // Focus is applied for the preview block first, then for the print block, so the
                // print block's focus is applied last.
                navigation.applyFocus(printBlock);
            }
        }

        return printData;
    }

    /**
     * Refresh the print data and return the last source print data.
     *
     * @return PrintData
     */
    final PrintData openTemplate() {
        getPrintData();
        // Null until a non-null source has been processed.
        return lastSourceData;
    }
}

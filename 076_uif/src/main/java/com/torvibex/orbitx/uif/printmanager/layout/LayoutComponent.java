package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandledObject;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printlayout.content.ViewportPrintBlock;
import com.torvibex.orbitx.uif.printmanager.I_PrintDataProvider;
import com.torvibex.orbitx.uif.printmanager.PrintData;
import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Primary component of the PrintLayout module.
 * This component exposes the component and also contains
 * references to all major subcomponents/subsystems.
 */
public final class LayoutComponent implements LayoutPageDisplay.Context, ToolAction.Listener, ActionListener {

    // user interface desktop
    private UIFDesktop desktop;

    // components of the toolbar
    private ToolAction nextAction, previousAction, firstAction, lastAction;
    private JButton nextButton, previousButton, firstButton, lastButton;

    // reference to the print manager
    private LayoutPrintManager printManager;

    // reference to the document object
    private DynamicTemplate template;

    // display areas
    private LayoutPageDisplay pageDisplay;
    private RenderManager renderManager;

    // viewport component
    private LayoutViewportComponent viewport;
    private ViewportFunctionManager viewportFunctions;
    private PrintLayoutFunctionGroup functionGroup;

    // sidebar
    private SideBar sideBar;

    // wrapper panel
    private JPanel panel;

    // contextual menu
    private JPopupMenu popupMenu;

    // currently selected components
    private ArrayList<DynamicComponent> selections;

    // format-copy mode state: when non-null, the next selected
    // component(s) receive a copy of this component's format
    private DynamicComponent pendingFormatSource;

    /**
     * Stores activated status.
     */
    private boolean activated;

    /**
     * Stores if this component has been activated once.
     */
    private boolean hasBeenActivated;

    /**
     * Creates a new print system UI component.
     * @param desktop user interface desktop of the application
     * @param printData print data provider
     */
    public LayoutComponent(UIFDesktop desktop, I_PrintDataProvider printData){
        this.desktop = desktop;

        // create the actions
        firstAction = ToolActionFactory.create("First", "printlayout.first", "First", "Go to the first page", "pp_first.gif", this);
        lastAction = ToolActionFactory.create("Last", "printlayout.last", "Last", "Go to the last page", "pp_last.gif", this);
        nextAction = ToolActionFactory.create("Next", "printlayout.next", "Next", "Go to the next page", "pp_next.gif", this);
        previousAction = ToolActionFactory.create("Previous", "printlayout.previous", "Previous", "Go to the previous page", "pp_previous.gif", this);

        // create a print manager, pagedisplay and a document object
        this.printManager = new LayoutPrintManager(this);
        this.pageDisplay = new LayoutPageDisplay(this);

        // assign print data and create document object
        printManager.setPrintDataProvider(printData);
        this.template = new DynamicTemplate(this);

        // assign rendering fields
        this.renderManager = new RenderManager();
        // Start on page 1 of 1 so the display can paint a single page before show() reads the real
        // page count.
        renderManager.setPageNumber(1);
        renderManager.setPageCount(1);
        renderManager.setPageManager(printManager.getPageManager());
        // The page display replaces the clip with the visible page area on each paint.
        renderManager.setClip(null); // explicitly set to null

        // initialize the view
        pageDisplay.resetView();
        // Navigation stays disabled until show() knows how many pages there are.
        setNavigationEnabled(false);

        // prepare list of selections
        selections = new ArrayList<DynamicComponent>();

        // create viewport component and viewport function manager
        viewport = new LayoutViewportComponent(this);

        // assign the page overlay
        viewport.addOverlay(new PageOverlay(this));

        // assign function group of map viewport
        viewportFunctions = new ViewportFunctionManager(viewport);
        // Once this is assigned, zoom changes and overlay painting start using the handle box
        // manager instead of skipping it.
        functionGroup = new PrintLayoutFunctionGroup(this, viewportFunctions);

        // create the toolbar
        firstButton = createToolButton(firstAction);
        previousButton = createToolButton(previousAction);
        nextButton = createToolButton(nextAction);
        lastButton = createToolButton(lastAction);

        // create toolbar
        OToolBar toolbar = OrbitComponents.createToolBar();
        toolbar.add(firstButton);
        toolbar.add(previousButton);
        toolbar.add(nextButton);
        toolbar.add(lastButton);

        // create a panel and add the page display
        panel = OrbitComponents.createPanel(new BorderLayout());
        panel.add(pageDisplay.getRenderer(), BorderLayout.CENTER);

        // create a side bar
        sideBar = new SideBar(this);

        // create the initial blank print template
        template.loadDefaultTemplate();
        // run a show on the composer to refresh it
        show();

        // listen for changes to the datasetlist
        desktop.getDataSetList().addListener(new AbstractDataSetListListener() {
            // Any changed dataset list item rebuilds both map layer lists and repaints the page.
            @Override
            public void changedItem(DataSetList source, int row, DataSetListItem item) {
                updateLayerLists(true);
            }
        });
    }

    // add the layerlists to the map printblocks
    protected final void updateLayerLists(boolean repaint) {
        // retrieve the application map print blocks
        ViewportPrintBlock previewMap = (ViewportPrintBlock) template.findApplicationPrintBlock("MAP", true);
        // Both casts require the block named "MAP" to be a ViewportPrintBlock; any other type
        // throws ClassCastException.
        ViewportPrintBlock printMap = (ViewportPrintBlock) template.findApplicationPrintBlock("MAP", false);

        // fetch the maplayers so that we can assign it to the linked maps
        LayerList layers = new LayerList();
        // A new LayerList is built on every call, so the previous list is replaced rather than
        // extended.
        desktop.getDataSetList().addToLayerList(layers);

        // assign the layers
        previewMap.setLayerList(layers);
        // The preview and print maps share one LayerList instance, so they always show the same
        // layers.
        printMap.setLayerList(layers);

        // repaint if requested
        if(repaint == true) {
            pageDisplay.getRenderer().repaint();
        }
    }

    // assign the layerlist to the maps of the layout
    // used to apply a new layer list to a previewblockset and printblockset combination
    final void setMapLayers(PrintBlockList previewBlocks, PrintBlockList printBlocks, boolean repaint) {
        // fetch the map preview printblock
        ViewportPrintBlock previewMap = (ViewportPrintBlock) previewBlocks.findByName("MAP");
        // Returns before the print block is looked up, so if either "MAP" block is missing,
        // neither map is changed.
        if(previewMap == null) {
            Message.printError("LayoutComponent", "Unable to find the 'MAP' preview print block");
            return;
        }

        // fetch the map print printblock
        ViewportPrintBlock printMap = (ViewportPrintBlock) printBlocks.findByName("MAP");
        if(printMap == null) {
            Message.printError("LayoutComponent", "Unable to find the 'MAP' print block");
            return;
        }

        // fetch the maplayers so that we can assign it to the linked maps
        LayerList layers = new LayerList();
        // As in updateLayerLists, one new list is shared by both maps.
        desktop.getDataSetList().addToLayerList(layers);

        // assign the layers
        previewMap.setLayerList(layers);
        printMap.setLayerList(layers);
    }

    // disables all navigation actions (the flag is not evaluated)
    private void setNavigationEnabled(boolean flag) {
        firstAction.setEnabled(false);
        lastAction.setEnabled(false);
        nextAction.setEnabled(false);
        previousAction.setEnabled(false);
    }

    // creates a toolbar button that is synchronized to
    // the specified action
    private static JButton createToolButton(ToolAction action) {
        // add the action to the toolbar
        JButton b = action.createButton(action.getIcon() == null, true, true);

        // set margin of button
        b.setMargin(new Insets(0,0,0,0));

        // align to middle
        b.setAlignmentY(0.5f);

        // return the new button
        return b;
    }

    /**
     * Retrieves the UI desktop.
     * @return UI desktop
     */
    public final UIFDesktop getDesktop() {
        return desktop;
    }

    // retrieves the print manager
    public final LayoutPrintManager getPrintManager() {
        return printManager;
    }

    // retrieves the global contextual menu of the print system
    public final JPopupMenu getPopupMenu() {
        // The menu is built on first request and reused afterwards. It only ever holds one
        // placeholder item.
        if(popupMenu == null) {
            popupMenu = OrbitComponents.createPopupMenu();
            popupMenu.add(OrbitComponents.createMenuItem(Settings.getLanguage("torvibex.sidebar.no_tools_layout", "No Tools on Print Layout")));
        }
        return popupMenu;
    }

    // retrieves the composer component
    public final JComponent getComponent() {
        return panel;
    }

    // retrieves the viewport function manager
    final ViewportFunctionManager getViewportFunctionManager() {
        return viewportFunctions;
    }

    // retrieves the print layout function group
    final PrintLayoutFunctionGroup getPrintLayoutFunctionGroup() {
        return functionGroup;
    }

    // retrieves the sidebar
    final SideBar getSideBar() {
        return sideBar;
    }

    /**
     * Get the sidebar component.
     * @return sidebar component
     */
    public final JComponent getSideBarComponent() {
        return sideBar.getComponent();
    }

    /**
     * Get the properties panel.
     * @return properties panel
     */
    public final PropertiesPanel getPropertiesPanel() {
        return sideBar.getPropertiesPanel();
    }

    // retrieves the document
    public final DynamicTemplate getTemplate() {
        return template;
    }

    // retrieves the page display object
    final LayoutPageDisplay getPageDisplay() {
        return pageDisplay;
    }

    // retrieves the map viewport component
    final LayoutViewportComponent getLayoutViewport() {
        return viewport;
    }

    // retrieves the attribute manager
    public final AttributeManager getAttributeManager() {
        return printManager.getAttributeManager();
    }

    // retrieves the job manager
    public final JobManager getJobManager() {
        return getAttributeManager().getJobManager();
    }

    // retrieves the page manager
    @Override
    public final PageManager getPageManager() {
        return getAttributeManager().getPageManager();
    }

    // retrieves the render manager (used in rendering operations)
    @Override
    public final RenderManager getRenderManager() {
        return renderManager;
    }

    // prepares the map print block for rendering
    @Override
    public final void prepareForRendering() {
        // fetch the print print block
        ViewportPrintBlock map = (ViewportPrintBlock) getPrintManager().openTemplate().getPrintPrintBlock().findBlock("MAP");
        // update the meta texts from the map block
        renderManager.setMetaTexts(map);
    }

    // retrieves the preview print block that
    // corresponds to the current template
    @Override
    public final PrintBlock getPreviewPrintBlock() {
        // open the most recent template
        PrintData printData = printManager.openTemplate();
        // No print data means there is nothing to preview. Navigation and painting treat a null
        // block as "nothing to show".
        if(printData == null) {
            return null;
        }

        // attempt to fetch a preview print block list from the print data
        PrintBlockList list = printData.getPreviewPrintBlockList();

        // if no preview is available use an empty list
        if(list == null) {
            // A template without a preview list still yields a target block, just with no content.
            list = new PrintBlockList();
        }

        // create a target print block for the preview print block list and return it
        return template.createTargetPrintBlock(true, list);
    }

    /**
     * This method is called when the zoom factor of the page display changes.
     */
    @Override
    public final void changedZoomFactor() {
        // if no function group is available, skip resetting of handles
        if(functionGroup == null) {
            // This is null during construction, because resetView() triggers this callback before
            // functionGroup is assigned.
            return;
        }
        functionGroup.getHandleBoxManager().resetHandleBoxes();
    }

    /**
     * Renders overlays (including Sidebar effects) to a graphics instance.
     * @param page graphics instance
     */
    @Override
    public final void drawOverlays(Graphics2D page) {
        // if no function group is available, skip rendering of handles
        if(functionGroup == null) {
            // Same construction-time guard as changedZoomFactor(). The page display may also paint
            // before the function group exists.
            return;
        }

        // let handlebox manager render on the page
        functionGroup.getHandleBoxManager().render(page);
        // The focus tool is drawn after the handle boxes, so it appears on top of them.
        functionGroup.getNavigationFunction().paintOutsideShade(page);

        // retrieve view definition of viewport
        LayoutViewportComponent layoutviewport = viewport;
        // From here on, the local name "viewport" shadows the field and refers to the
        // ViewDefinition, not the component.
        ViewDefinition viewport = layoutviewport.getViewDefinition();

        // create a map shared by the overlays
        TreeMap parameters = new TreeMap();

        // call rendering on all viewport overlays
        I_ViewportOverlay[] overlays = layoutviewport.getOverlays();
        // Overlays run in array order, so later ones paint over earlier ones. They all share one
        // map, created fresh on each call, so nothing carries over between paints.
        int ocount = overlays.length;

        for(int i=0; i<ocount; i++) {
            I_ViewportOverlay overlay = overlays[i];
            overlay.renderViewportOverlay(page, viewport, parameters);
        }
    }

    /**
     * Component is being activated.
     */
    public final void activateComponent() {
        // update activation
        this.activated = true;

        // remember that the component has been activated at least once
        if(hasBeenActivated == false) {
            // Never cleared, not even by deactivateComponent().
            hasBeenActivated = true;
        }

        // pass activation event to the side bar
        sideBar.activate();
    }

    /**
     * Component is being deactivated.
     */
    public final void deactivateComponent() {
        // update activation
        this.activated = false;
    }

    /**
     * Use this method to test if this component has been
     * activated at least once.
     * @return true if component has been activated before
     */
    public final boolean firstActivation() {
        // Returns true from the first activateComponent() call onward, including during that first
        // activation.
        return this.hasBeenActivated;
    }

    /**
     * Use this method to test if this component is currently activated.
     * @return true if component is activated
     */
    public final boolean isActivated() {
        return this.activated;
    }

    // displays a blank page
    public final void clear() {
        // reset the view
        pageDisplay.resetView();
        // Only the view and page fields are reset; the template is left as it is.
        pageDisplay.getRenderer().repaint();

        // set rendering fields
        renderManager.setPageNumber(1);
        renderManager.setPageCount(1);
        renderManager.setClip(null);

        // restrict navigation
        setNavigationEnabled(false);
    }

    // repaints the current page
    private void repaintPage() {
        // simply repaint the page display
        pageDisplay.getRenderer().repaint();
    }

    // shows the first preview page
    public final void show() {
        // reset the view
        pageDisplay.resetView();

        // fetch the current preview print block
        PrintBlock previewPrintBlock = getPreviewPrintBlock();
        if(previewPrintBlock == null) {
            clear();
            return;
        }

        // get pagecount
        int pages = previewPrintBlock.getPageCount();

        // restrict navigation based on page count
        if(pages <= 1) {
            // A page count of 0 is treated like a single page: all navigation is disabled.
            firstAction.setEnabled(false);
            lastAction.setEnabled(false);
            nextAction.setEnabled(false);
            previousAction.setEnabled(false);
        }
        else {
            // show() always starts on page 1, so "previous" stays disabled even when there are
            // more pages.
            firstAction.setEnabled(true);
            lastAction.setEnabled(true);
            nextAction.setEnabled(true);
            previousAction.setEnabled(false);
        }

        // set the rendering fields appropriately
        renderManager.setPageNumber(1);
        // The page count may be 0, but the page number is kept at 1.
        renderManager.setPageCount(pages);

        // repaint the current page
        repaintPage();
    }

    /**
     * Causes the system to print out the currently prepared
     * layout.
     */
    public final void print() {
        // update printdata as needed
        printManager.updatePrintData();

        // prepare for rendering
        prepareForRendering();

        // hand printing over to the print manager
        printManager.print(renderManager);
    }

    // retrieves the pagedisplay or rendering component
    final JComponent getPageDisplayComponent() {
        return pageDisplay.getRenderer();
    }

    // retrieve the components that displays the page
    final JComponent getPageDisplayView() {
        return pageDisplay.getRenderer();
    }

    // retrieves the transformation matrix used by the
    // pagedisplay view during painting (to scale the page)
    final AffineTransform getPageTransform() {
        return pageDisplay.getPageTransform();
    }

    // scales the specified value from a viewport value
    // to a value that is no longer influenced by the
    // current page transform zoom factor
    // (for use in overlay painting to paint overlays
    // in a zoom-independent size)
    final double scaleToPage(double value) {
        return value / pageDisplay.getPageTransform().getScaleX();
    }

    /**
     * Invoked when an action occurs.
     */
    public final void actionPerformed(ToolAction e) {
        // Any failure during navigation is logged and swallowed, so a button press never
        // propagates an exception.
        try {
            // FIRST NAVIGATION BUTTON PRESSED
            if(e == firstAction) {
                // do not allow navigation without print data
                if(getPreviewPrintBlock() == null) {
                    // getPreviewPrintBlock() reopens the template on every call, so each branch
                    // fetches it once to check it and once more to use it.
                    return;
                }

                // update pagenumber
                renderManager.setPageNumber(1);

                // repaint page display
                repaintPage();

                // fetch the current preview print block
                PrintBlock previewPrintBlock = getPreviewPrintBlock();

                // get pagecount
                int pages = previewPrintBlock.getPageCount();

                // update navigation
                nextAction.setEnabled(renderManager.getPageNumber() < pages);
                // With one page or fewer, "next" stays disabled after jumping to the first page.
                previousAction.setEnabled(false);
            }

            // LAST NAVIGATION BUTTON PRESSED
            else if(e == lastAction) {
                // do not allow navigation without print data
                if(getPreviewPrintBlock() == null) {
                    return;
                }

                // fetch the current preview print block
                PrintBlock previewPrintBlock = getPreviewPrintBlock();

                // get pagecount
                int pages = previewPrintBlock.getPageCount();
                // A page count of 0 maps to page 1, so the page number never drops below 1. For
                // example, 5 pages gives page 5; 0 pages gives page 1.
                renderManager.setPageNumber(pages>0 ? pages : 1);

                // repaint page display
                repaintPage();

                // update navigation
                nextAction.setEnabled(false);
                // Only a document with more than one page can go back from the last page.
                previousAction.setEnabled(renderManager.getPageNumber() > 1);
            }

            // NEXT NAVIGATION BUTTON PRESSED
            else if(e == nextAction) {
                // do not allow navigation without print data
                if(getPreviewPrintBlock() == null) {
                    return;
                }

                // fetch the current preview print block
                PrintBlock previewPrintBlock = getPreviewPrintBlock();

                // get pagecount
                int pages = previewPrintBlock.getPageCount();

                // Compares against the current page count, so "next" on the last page does
                // nothing. For example, on page 3 of 3 the page stays 3.
                if(renderManager.getPageNumber() < pages) {
                    // update pagenumber
                    renderManager.setPageNumber(renderManager.getPageNumber() + 1);

                    // repaint page display
                    repaintPage();

                    // update navigation
                    nextAction.setEnabled(renderManager.getPageNumber() < pages);
                    previousAction.setEnabled(true);
                }
            }

            // PREVIOUS NAVIGATION BUTTON PRESSED
            else if(e == previousAction) {
                // do not allow navigation without print data
                if(getPreviewPrintBlock() == null) {
                    return;
                }

                // Going back stops at page 1. "Next" is re-enabled without checking the page
                // count, because a previous page existed.
                if(renderManager.getPageNumber() > 1) {
                    // update pagenumber
                    renderManager.setPageNumber(renderManager.getPageNumber() - 1);

                    // repaint page display
                    repaintPage();

                    // update navigation
                    nextAction.setEnabled(true);
                    previousAction.setEnabled(renderManager.getPageNumber() > 1);
                }
            }
        }
        catch(Exception ex) {
            // Logged with the exception, so navigation simply stops on error.
            Message.printError("LayoutComponent", ex, "Error during action callback");
        }
    }

    /**
     * Invoked when a Swing action occurs
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Causes the LayoutComponent to update the print data that is stored
     * in the currently loaded template.
     */
    final void updatePrintData() {
        printManager.updatePrintData();
    }

    // ensures that the handle boxes are
    // synchronized to the current selection(s)
    // and triggers refreshing of the handlebox manager
    final void updateHandles() {
        // create an array of handles
        HandledObject[] handles = new HandledObject[selections.size()];
        // Every selected component must also be a HandledObject; otherwise this cast throws
        // ClassCastException.
        for(int i=0; i<handles.length; i++) {
            handles[i] = (HandledObject) selections.get(i);
        }

        // assign handles
        functionGroup.getHandleBoxManager().setHandledObjects(handles);

        // repaint page display
        pageDisplay.getRenderer().repaint();
    }

    // refresh view to reflect current selection(s)
    private void refreshSelection() {
        // Handles are updated before the sidebar, which reads the same selection list.
        updateHandles();
        sideBar.updateSelection();
    }

    /**
     * Adds the specified component to the current selection.
     * @param component component to add to the selection
     * @param toggle specifies if the addition operation is to be a toggling
     * operation (where the operation is used to deselect the selected item)
     */
    public final void addSelection(DynamicComponent component, boolean toggle) {
        // Without toggle, an already selected component is added again, so the list can hold
        // duplicates. remove() drops only the first occurrence.
        if(toggle==true && selections.contains(component)) {
            selections.remove(component);
        }
        else {
            selections.add(component);
            // A pending format is copied to every selected component, not only the one just added.
            applyPendingFormat();
        }

        // Runs after both branches, so handles and sidebar reflect the change either way.
        refreshSelection();
    }

    /**
     * Removes the specified component from the current selection.
     * @param component component to remove from selection
     * @param toggle has no effect at this position
     */
    public final void removeSelection(DynamicComponent component, boolean toggle) {
        // The toggle argument is ignored; this always removes the first occurrence.
        selections.remove(component);
        refreshSelection();
    }

    /**
     * Resets the current selection to be the specified
     * component only.
     * @param component component to use as selection specifier
     */
    public final void setSelection(DynamicComponent component) {
        selections.clear();
        // Whatever is passed in becomes the sole selection, including null.
        selections.add(component);
        applyPendingFormat();
        refreshSelection();
    }

    /**
     * Resets the current selection to be the specified
     * array of selections.
     * @param components array of dynamic print blocks
     * to select
     */
    public final void setSelections(DynamicComponent[] components) {
        selections.clear();
        // Duplicates in the array stay duplicates in the selection.
        for(DynamicComponent component : components) {
            selections.add(component);
        }
        // The format is applied once, after the whole array is added, so every new selection
        // receives it.
        applyPendingFormat();
        refreshSelection();
    }

    /**
     * Removes all selection from the editing context.
     */
    public final void clearSelections() {
        selections.clear();
        refreshSelection();
    }

    /**
     * Retrieves all dynamic printblocks that are currently selected
     * in the editing context.
     * @return array of dynamic print blocks that are currently selected
     * within this document
     */
    public final DynamicComponent[] getSelections() {
        // Returns a new array; changing it does not change the selection.
        return selections.toArray(new DynamicComponent[0]);
    }

    /**
     * Selects the application map component (if any) as the current selection.
     */
    public final void selectMapComponent() {
        // attempt to find the map component
        DynamicComponent comp = template.findMapComponent();
        // With no map component, the current selection is left unchanged.
        if(comp == null) {
            return;
        }

        // set as selection
        setSelection(comp);
    }

    /**
     * Sets the component whose format is copied to the components
     * that are selected next.
     * @param source the component to copy the format from
     */
    final void setPendingFormatSource(DynamicComponent source) {
        // Passing null cancels a pending format copy.
        this.pendingFormatSource = source;
    }

    // applies the pending format source (if any) to the current selections and
    // clears it
    private void applyPendingFormat() {
        if (pendingFormatSource == null) {
            return;
        }
        // The source is cleared before copying, so the format is applied to one selection change
        // only. The mode also ends if copyFormat throws.
        DynamicComponent source = pendingFormatSource;
        pendingFormatSource = null;
        // The count covers all current selections, for example 3 when a component is added to two
        // already selected.
        Message.print("LayoutComponent", "Copying format to " + selections.size() + " components");
        for (DynamicComponent target : selections) {
            PropertiesPanel.copyFormat(source, target);
        }
    }

    // reads the smart zoom direction preference and returns
    // true if the direction is inverted
    final boolean isSmartZoomInverted() {
        try {
            // fetch the preference manager
            PreferenceManager manager = desktop.getPreferenceManager();
            // A missing preference manager or package means the direction is not inverted.
            if(manager == null) {
                return false;
            }

            // fetch a specific package
            PreferencePackage pack = manager.getPackage("uif");
            if(pack == null) {
                return false;
            }

            // return the inversion
            boolean inversion = !pack.getBoolean("MapSmartZoomDirection");
            return inversion ? true : false;
        }
        catch(Exception ex) {
            Message.printError("LayoutComponent", ex, "Error while getting 'smartzoom-direction' setting");
            // A failed preference read also falls back to not inverted.
            return false;
        }
    }

    /**
     * Lets the sidebar create a new Print Layout template.
     */
    public final void newPrintLayout() {
        // The sidebar owns template creation; this only forwards the request.
        sideBar.newPrintLayout();
    }

    /**
     * Lets the sidebar load a Print Layout template.
     * @param filename location of the Print Layout template to load.
     */
    public final void openPrintLayout(String filename) {
        // Loading is delegated to the sidebar, which receives the file name unchanged.
        sideBar.openPrintLayout(filename);
    }

    /**
     * Loads an existing print template into a new template object.
     * @param filename file name of layout file to read
     * @return decoded template
     */
    public final DynamicTemplate readPrintLayout(String filename) throws Exception {
        // create new target template
        DynamicTemplate readtemplate = new DynamicTemplate(this);

        // let it load the print template
        readtemplate.load(filename, false);

        // return the new template
        return readtemplate;
    }

    /**
     * Relies on the function group created in the constructor, so this is valid any time after
     * construction.
     */
    public final void applyFocus(ViewportPrintBlock block) {
        PrintLayoutFunctionGroup group = this.functionGroup;
        group.getNavigationFunction().applyFocus(block);
    }
}

/*
 * Runs one shape editing session on the 2D map through the control panel. editShape,
 * createNewShape or setOptionsShape opens a shape file as a dataset, hides every other dataset in
 * the list, switches from 3D to 2D if needed, turns on the drawing overlay and zooms the 2D view.
 * saveShape, cancelShape, saveOptions or cancelOptions then undoes those steps in reverse: it
 * closes the dataset, restores list visibilities, turns the overlay off and restores the saved
 * views. The closing methods depend on state left by an opening method: shapeDataSet,
 * initialViewDefinition, viewDefinition2D, datasetVisibilities and view3D. Each public method
 * catches any exception and logs it instead of rethrowing.
 */
package com.torvibex.app.ext.shapecreator.model;

import com.torvibex.app.ext.shapecreator.control.ControlPanel;
import com.torvibex.app.ext.shapecreator.manager.ShapeManager;
import com.torvibex.app.ext.shapecreator.overlay.ShapeMap2DOverlay;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.ViewportPropertiesUtil;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ShapeDesignWindow is the model of an instance which contains the entire shapes design process.
 * A (modified) shape is opened as an OrbiTk datamodel and shown on the 2D map component.
 *
 */
public class ShapeDesignWindow {
	
    /**
     * Gives access to the workspace, dataset list, viewport and side panels that every session
     * step acts on.
     */
    private ControlPanel controlPanel;
    /**
     * Created once per window and reused across sessions; only setDrawOnMapcanvas switches it on
     * or off.
     */
    private ShapeMap2DOverlay overlay;

    /**
     * Set by fitViewToDataSet or createNewShape before they change the view, and read back by
     * restoreInitialView; when fitViewToDataSet returns early it keeps whatever value it held
     * before.
     */
    private ViewDefinition initialViewDefinition;           // view definition before edit shape options mode
    /**
     * Captured from the control panel when a session starts and reapplied by restoreView2D when it
     * ends.
     */
    private ViewDefinition viewDefinition2D;                // view definition 2D map
    /**
     * One entry per dataset list item, holding its name and visibility as they were when the
     * session started.
     */
    private ArrayList<DataSetItemVisible> datasetVisibilities;

    private I_DataSet shapeDataSet;
    /**
     * True only after createNewShape; saveShape uses it to decide whether to call
     * refreshComponents.
     */
    private boolean newShape;
    /**
     * Records whether the 3D map was active when the session started, so showMap3D can return to
     * it.
     */
    private boolean view3D;
    
    /** Constructor.
     * @param controlPanel the ShapeCreator controlpanel
     */
    public ShapeDesignWindow(ControlPanel controlPanel) {
        // The overlay is built from the same control panel, so both act on the same map
        // components.
        this.controlPanel = controlPanel;
        this.overlay = new ShapeMap2DOverlay(this.controlPanel);
        this.datasetVisibilities = new ArrayList<DataSetItemVisible>();
    }

    /** Gets the shape dataset, a (modified) shape is opened as an OrbiTk datamodel.
     * @return shapeDataSet the opened shape as an OrbiTk datamodel
     */
    public I_DataSet getShapeDataSet() {
        return this.shapeDataSet;
    }
    
    /** Checks if the shape dataset has at least one object. 
     * @return true if the shape dataset has an object
     */
    public boolean hasObject() {
    	// Any exception from the dataset is treated the same as having no objects, so the result
    	// is false.
    	try {
    		if(shapeDataSet == null) {
    			return false;
    		}
    		long nrObjects = shapeDataSet.getObjectCount();
    		if(nrObjects == 0) {
    			return false;
    		}
    		else {
    			return true;
    		}	
    	}
    	catch(Exception e) {
    		return false;
    	}
    }
    
    /** Checks if a new shape is created (otherwise an existing shape is edited). 
     * @return true if a new shape is created
     */    
    public boolean newShapeCreated() {
    	return newShape;
    }

    /** Activate 2D map component. **/    
    private void showMap2D() {
        // The opening methods call this only when the 3D view was active, which brings the 2D map
        // to the front for editing.
        this.controlPanel.getWorkspace().setElementVisible("torvibex_map2D");
    }

    /** Activate 3D map component. **/ 
    private void showMap3D() {
        // Does nothing unless the session that is ending started in 3D, so a session started in 2D
        // stays in 2D.
        if (view3D) {
            this.controlPanel.getWorkspace().setElementVisible("torvibex_map3D");
        }
    }

    /** Gets spatial bounds of a shape (dataset).
     * @return the spatialbounds of the shape
     * @throws Exception something went wrong
     */
        public SpatialBounds getSpatialBoundsShape() throws Exception {
        	
        	// Uses only model key 1L and its first object; it returns null when there is no
        	// dataset, no model or no objects, rather than throwing.
        	if(shapeDataSet == null) {
        		return null;
        	}       	
            Model model = this.shapeDataSet.getModel(1L);
            if(model == null) {
            	return null;
            }
            else if (model.getObjectCount() == 0) {
            	return null;
            }
        
            SpatialInformationObject sio = model.getObject(0);
            
            return sio.getSpatialObjectBounds();
        }

        /** Closes the shape dataset (if it is opened). **/
        private void closeShapeDataSet() {
        	
        	// The dataset is looked up by name first and closed only if the control panel still
        	// has it open, so a second close is a no-op. Exceptions are logged and not rethrown,
        	// so the calling close sequence continues.
        	try {
	            I_DataSet dataSet = this.controlPanel.findOrbitDataSet(this.shapeDataSet.getDataSetName());
	            if (dataSet == null) {
	                return;
	            }
	            this.controlPanel.closeOrbitDataSet(this.shapeDataSet.getDataSetName());
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while close resource");
        	}
        }

        /** Activates/deactivates datasets in the datasetlist.
         * @param activate true if datasets should be activated
         */
        private void setDataSetsVisibility(boolean activate) {

        	// With true, it snapshots and hides every item; with false, it restores each item from
        	// that snapshot. Callers must pass true at session start and false at the end.
        	try {
	            if (activate) {
	                // The snapshot is cleared before it is filled, so it holds only the states
	                // seen at the start of the current session.
	                this.datasetVisibilities.clear();
	
	                DataSetList dataSetList = this.controlPanel.getDataSetList();
	                if (dataSetList == null) {
	                    return;
	                }
	                List items = dataSetList.getItems();
	                if (items == null || items.size() == 0) {
	                    return;
	                }
	                for (int i = 0; i < items.size(); i++) {
	                    DataSetItem item = (DataSetItem) items.get(i);
	                    if (item == null) {
	                        continue;
	                    }
	                    // The current visibility is recorded before the item is hidden, so the
	                    // restore step can bring back exactly what the user had.
	                    DataSetItemVisible itemVisible = new DataSetItemVisible(item.getDataSetName(), item.isVisible());
	                    this.datasetVisibilities.add(itemVisible);
	                    item.setVisible(false);
	                }
	                // The list is refreshed once, after all items have changed.
	                dataSetList.refreshDisplay();  
	            }
	            else {
	                DataSetList dataSetList = this.controlPanel.getDataSetList();
	                if (dataSetList == null) {
	                    return;
	                }
	                List items = dataSetList.getItems();
	                if (items == null || items.size() == 0) {
	                    return;
	                }
	                for (int i = 0; i < items.size(); i++) {
	                    DataSetItem item = (DataSetItem) items.get(i);
	                    if (item == null) {
	                        continue;
	                    }
	                    // Any item that has no matching snapshot entry ends up hidden; for
	                    // example, a dataset opened during the session.
	                    boolean dataSetVisibleNew = false;
	
	                    String dataSetName = item.getDataSetName();
	                    // This is a linear search by name, and the first match wins. Example:
	                    // snapshot {A: visible, B: hidden}; at restore A is shown, B stays hidden,
	                    // and an unknown C is hidden.
	                    for (int j = 0; j < this.datasetVisibilities.size(); j++) {
	                        DataSetItemVisible itemVisible = this.datasetVisibilities.get(j);
	                        if (itemVisible.getDataSetName().equals(dataSetName)) {
	                            dataSetVisibleNew = itemVisible.isVisible();
	                            break;
	                        }
	                    }
	                    item.setVisible(dataSetVisibleNew);
	                }
	                dataSetList.refreshDisplay();
	            }
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while (de)activate datasets in datasetlist");
        	}
        }

        /** Fit the 2D map to the shapeDataSet.
         * @param dataSet the shape dataset
         * @throws Exception something went wrong
         */
        private void fitViewToDataSet(I_DataSet dataSet) throws Exception {
            // If the dataset has no CRS or has invalid bounds, the method returns before touching
            // the viewport or initialViewDefinition.
            String dataSetCRS = dataSet.getDataSetDescription().getCRS();
            SpatialBounds bounds = (dataSetCRS == null) ? null
                    : dataSet.getBounds();
            CRSSpatialBounds crsBounds = (bounds == null || !bounds.isValid()) ? null
                    : new CRSSpatialBounds(dataSetCRS, bounds);
            if (crsBounds == null || !crsBounds.getBounds().isValid()) {
                return;
            }

            I_ViewportComponent viewport = this.controlPanel.getViewportComponent2D();
            // The live view is saved as the initial view before any change. All edits go to the
            // copy vd, so the saved view is not altered by them.
            this.initialViewDefinition = viewport.getViewport().getViewDefinition();

            ViewDefinition vd = this.initialViewDefinition.copy();
            vd.setCRS("3395");

            // When the saved view has no CRS, it takes the dataset's CRS, so restoreInitialView
            // later applies a view that has one.
            if(this.initialViewDefinition.getCRS() == null){
                    this.initialViewDefinition.setCRS(crsBounds.getCRS());
            }
            // Bounds are transformed into the new view's CRS before the box is taken from them.
            String crsCode = vd.getCRS();
            // The bounds must be in the same CRS as vd before the box is derived from them;
            // otherwise the box would mix coordinate systems.
            crsBounds = crsBounds.transformTo(crsCode);
            SpatialBounds sb = crsBounds.getBounds();

            vd.setOrigin(0.0, 0.0);
            // The box is widened by 1.0 unit on each side in the view's CRS. Example: x bounds
            // 10..20 and y bounds 5..8 give a box of 9..21 by 4..9.
            vd.setBoxSystemArea(sb.getMinX() - 1.0, sb.getMinY() - 1.0, sb.getMaxX() + 1.0,
                    sb.getMaxY() + 1.0, 0.0);
            viewport.getViewport().setViewDefinition(vd);
            // The viewport is rendered first and then its component repainted, so the new view
            // appears at once.
            viewport.render(true);
            viewport.getComponent().repaint();
        }

        /** Restores the 2D and 3D maps to their initial shape settings view. **/
        private void restoreInitialView() {
            // Without a saved view, for example after fitViewToDataSet returned early in the first
            // session, the 2D map is left as it is.
            if (this.initialViewDefinition == null) {
                return;
            }
            I_ViewportComponent viewport = this.controlPanel.getViewportComponent2D();
            viewport.getViewport().setViewDefinition(this.initialViewDefinition);
            viewport.render(true);
            viewport.getComponent().repaint();
        }

        /** Restores the 2D map to his initial view before the shape design process. **/
        private void restoreView2D() {
            // Applies the view captured at session start, after restoreInitialView, so this is the
            // view the user ends on.
            if (this.viewDefinition2D == null) {
                return;
            }
            I_ViewportComponent viewport = this.controlPanel.getViewportComponent2D();
            viewport.getViewport().setViewDefinition(viewDefinition2D);
            viewport.render(true);
            viewport.getComponent().repaint();
        }

        /** Selects the shape in the datasetlist. **/
        private void selectShapeItem() {
            // Takes the first list item as the shape's item. It makes that item visible again
            // after setDataSetsVisibility(true) hid everything, and marks its model 1L as
            // recordable and as the selection.
            DataSetList dataSetList = this.controlPanel.getDataSetList();
            DataSetItem dataSetItem = dataSetList.get(0);
            dataSetItem.setVisible(true);
            dataSetList.setRecordable(dataSetItem.findModelItem(1L));
            dataSetList.setSelected(dataSetItem);
        }

        /*******************************************************************************
         ************************* EDIT SHAPE **************************
         ******************************************************************************/

        /** Edits the selected shape from the shapelist. **/
        public void editShape() {
        	
        	// Opens the shape chosen in the control panel for editing. Steps run in a fixed order:
        	// open the dataset, record the 3D state and 2D view, hide the other datasets, select
        	// the shape, turn the overlay on, fit the view, then show the shape panel.
        	try {         			
	            Message.print("ShapeDesignWindow", "- Edit shape -");
	            // get shape item
	            ShapeItem shapeItem = this.controlPanel.getShapeItem();
	            if (shapeItem == null) {
	                return;
	            }
	            // open shape dataset
	            this.shapeDataSet = this.controlPanel.openOrbitDataSet(shapeItem.getShapeFile().getAbsolutePath());
	            if (this.shapeDataSet == null) {
	                return;
	            }
	            this.newShape = false;
	
	            // Called after the dataset is opened and before the 2D view is captured.
	            this.controlPanel.reattachWindows();
	
	            // view3D is reset at every session start, so an earlier session's 3D state does
	            // not carry over.
	            this.view3D = false;
	            boolean show3D = this.controlPanel.isView3D();
	            if (show3D) {
	                this.view3D = true;
	                showMap2D();
	            }      
	            // Taken after any switch to 2D, so it reflects the 2D map; its orientation is then
	            // set to 0.0.
	            this.viewDefinition2D = this.controlPanel.getViewDefinition2D();
	            viewDefinition2D.setOrientation(0.0);
	       
	            // Must come before selectShapeItem, since hiding all items would otherwise hide
	            // the shape's item as well.
	            setDataSetsVisibility(true);
	            selectShapeItem();
	            // Fired after the shape item is selected and before the overlay starts drawing.
	            this.shapeDataSet.fireChangeEvent();
	            this.overlay.setDrawOnMapcanvas(true);
	
	            ViewportPropertiesUtil.setOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
	
	            // Runs after the overlay setup, so the render inside fitViewToDataSet draws the
	            // overlay's current state.
	            fitViewToDataSet(this.shapeDataSet);   
	
	            // The shape panel and side bar are switched last, once the map is ready.
	            controlPanel.getShapePanel().activated(shapeItem.getShortName());
	            controlPanel.changeSideBarShape(true);
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while edit shape");
        	}
        }

        /*******************************************************************************
         ************************* CREATE SHAPE ***************************
         ******************************************************************************/
        public void createNewShape(File shapeFile, String shapeName) {
        	
        	try {
	            Message.print("ShapeDesignWindow", "- Create new shape -");
	            // Unlike editShape, the file is opened by the path as given. It must open to a
	            // dataset before the new model is written into it.
	            this.shapeDataSet = controlPanel.openOrbitDataSet(shapeFile.getPath());
	
	            if (this.shapeDataSet == null) {
	                return;
	            }
	
	            this.newShape = true;
	            // create shape model
	            Model shapeModel = ShapeManager.createShapeModel();
	            Model[] models = {shapeModel};
	            this.shapeDataSet.setModels(models);
	
	            // save new shape-dataset
	            this.shapeDataSet.save();
	
	            // From here to the overlay, the steps match editShape.
	            controlPanel.reattachWindows();
	
	            this.view3D = false;
	            boolean show3D = controlPanel.isView3D();
	            if (show3D) {
	                this.view3D = true;
	                showMap2D();
	            }
	            this.viewDefinition2D = controlPanel.getViewDefinition2D();
	            viewDefinition2D.setOrientation(0.0);
	            setDataSetsVisibility(true);
	            selectShapeItem();
	            this.shapeDataSet.fireChangeEvent();
	            this.overlay.setDrawOnMapcanvas(true);
	
	            ViewportPropertiesUtil.setOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
	
	            // A new shape has no objects or bounds to fit to, so the view is set around the
	            // origin instead of calling fitViewToDataSet.
	            I_ViewportComponent viewportComponent2D = this.controlPanel.getViewportComponent2D();
	            this.initialViewDefinition = viewportComponent2D.getViewport().getViewDefinition();
	
	            ViewDefinition vd = this.initialViewDefinition.copy();
	            // The point area is set with the original orientation, and only then are the CRS
	            // and an orientation of 0 set on the copy.
	            vd.setPointSystemArea(0, 0, 0.1, this.initialViewDefinition.getOrientation());
	            vd.setCRS("3395");
	            vd.setOrientation(0);
	            viewportComponent2D.getViewport().setViewDefinition(vd);
	            viewportComponent2D.render(true);
	            viewportComponent2D.getComponent().repaint();
	
	            controlPanel.getShapePanel().activated(shapeName);
	            controlPanel.changeSideBarShape(true);
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while create new shape");
        	}
        }

        /*******************************************************************************
         ************************* SAVE SHAPE ***************************
         ******************************************************************************/
        /** Saves the shape. **/
        public void saveShape() {
        	
        	try {
	            Message.print("ShapeDesignWindow", "- Save shape -");
	
	            // The object count is read before saving. A shape with no objects is still saved
	            // and closed, and then deleted.
	            controlPanel.getShapePanel().deactivated();
	            boolean deleteShape = false;
	            long objectCount = this.shapeDataSet.getObjectCount();
	            if (objectCount == 0) {
	                deleteShape = true;
	            }
	
	            this.shapeDataSet.save();
	
	            // The order mirrors the opening steps: close the dataset, restore list
	            // visibilities, turn the overlay off, then restore the view saved before fitting.
	            closeShapeDataSet();
	            setDataSetsVisibility(false);
	            this.overlay.setDrawOnMapcanvas(false);
	            restoreInitialView();
	
	            Message.print("ShapeDesignWindow", "Delete shape? " + deleteShape);
	            if (deleteShape) {
	                // delete shape
	                File shapeFile = new File(this.shapeDataSet.getDataSetName());
	                controlPanel.deleteShape(shapeFile);
	            }
	            else {
	                // Only a newly created shape refreshes the components with its short name; an
	                // edited shape skips this.
	                if (this.newShape) {
	                    File shapeFile = new File(this.shapeDataSet.getDataSetName());
	                    String shapeShortName = ShapeParameters.getShortName(shapeFile);
	                    controlPanel.refreshComponents(shapeShortName);
	                }
	                // rename shape
	                String newShapeName = controlPanel.getShapePanel().getName();
	                // A rename is requested only when the shape panel holds a name that is not
	                // blank after trimming.
	                if (newShapeName.trim().length() != 0) {
	                    controlPanel.renameShape(newShapeName);
	                }
	            }
	
	            // The side bar, pan tool and hidden-overlay property are reset before the 2D view
	            // is restored and the 3D map returned.
	            controlPanel.changeSideBarShape(false);
	
	            NavigationActions.activatePanFunction(controlPanel.getDesktop());
	            ViewportPropertiesUtil.removeOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
	
	            restoreView2D();
	            // Switches back to 3D only if this session started in 3D.
	            showMap3D();
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while save shape");
        	}
        }


        /*******************************************************************************
         *************************** CANCEL SHAPE **************************
         ******************************************************************************/
        /** Cancels the editing of a shape. **/
        public void cancelShape() {
            
        	try {
        		Message.print("ShapeDesignWindow", "- Cancel shape -");
	            // Same teardown as saveShape, but without save(), delete, refresh or rename.
	            controlPanel.getShapePanel().deactivated();
	            closeShapeDataSet();
	            setDataSetsVisibility(false);
	            this.overlay.setDrawOnMapcanvas(false);
	            restoreInitialView();
	
	            controlPanel.changeSideBarShape(false);
	
	            NavigationActions.activatePanFunction(controlPanel.getDesktop());
	            ViewportPropertiesUtil.removeOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
	
	            restoreView2D();
	            showMap3D();
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while cancel shape");
        	}
        }


        /*******************************************************************************
         ************************* SET OPTIONS SHAPE ***************************
         ******************************************************************************/

        /** Sets options shape. **/
        public void setOptionsShape() {
        	
        	// Runs like editShape, but it also needs a shape location and ends by opening the
        	// options panel and options side bar instead of the shape panel.
        	try {	
	            Message.print("ShapeDesignWindow", "- Set options shape -");
	            // get shape location        
	            ShapeLocation shapeLocation = this.controlPanel.getShapeLocation();        
	            // Both the location and the shape item must be present; if either is missing,
	            // nothing is opened and no state changes.
	            if (shapeLocation == null) {
	                return;
	            }
	            // get shape item
	            ShapeItem shapeItem = this.controlPanel.getShapeItem();
	            if (shapeItem == null) {
	                return;
	            }
	            // open shape dataset
	            this.shapeDataSet = this.controlPanel.openOrbitDataSet(shapeItem.getShapeFile().getAbsolutePath());
	            if (this.shapeDataSet == null) {
	                return;
	            }
	            this.newShape = false;
	
	            this.controlPanel.reattachWindows();
	
	            this.view3D = false;
	            boolean show3D = this.controlPanel.isView3D();
	            if (show3D) {
	                this.view3D = true;
	                showMap2D();
	            }      
	            this.viewDefinition2D = this.controlPanel.getViewDefinition2D();
	            viewDefinition2D.setOrientation(0.0);
	       
	            setDataSetsVisibility(true);
	            selectShapeItem();
	            this.shapeDataSet.fireChangeEvent();
	            this.overlay.setDrawOnMapcanvas(true);
	
	            ViewportPropertiesUtil.setOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
	            
	            fitViewToDataSet(this.shapeDataSet);               
	            
	            // The options panel gets the location so it can offer direction and anchorpoint
	            // settings as that location allows.
	            controlPanel.getOptionsPanel().activated(shapeLocation, shapeItem.getShortName());
	
	            controlPanel.changeSideBarOptions(true);
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while set options shape");
        	}
        }

        /*******************************************************************************
         ************************* SAVE OPTIONS ***************************
         ******************************************************************************/

        /** Saves option settings. **/
        public void saveOptions() {
        	
        	// Writes the direction and anchorpoint option files, then closes the session with the
        	// same teardown as saveShape. A failed file operation is logged and the method carries
        	// on.
        	try {
	            Message.print("ShapeDesignWindow", "- Save options -");
	        
	            // direction
	            ShapeLocation shapeLocation1 = controlPanel.getShapeLocation();
	            // Direction is handled only when the location allows setting a direction;
	            // otherwise any existing direction file is left alone.
	            if (shapeLocation1 != null) {
	                boolean dir1 = shapeLocation1.getSetDirection();
	                if (dir1) {
	                    SpatialInformationObject directionLine = controlPanel.getOptionsPanel().getDirectionLine();
	
	                    // A missing direction line means the direction is removed: an existing
	                    // direction file next to the shape is deleted.
	                    if (directionLine == null) {
	                        // remove direction
	                        Message.print("ShapeDesignWindow", "No direction line");
	                        // The dataset name serves as the shape file path from which the option
	                        // file's location is derived.
	                        File shapeFile = new File(this.shapeDataSet.getDataSetName());
	                        File optionFile = ShapeParameters.getExistingDirectionFile(shapeFile);
	                        if (optionFile != null) {
	                            Message.print("ShapeDesignWindow", "Delete direction file : " + optionFile.getAbsolutePath());
	                            boolean correct = ShapeManager.deleteOptionFile(optionFile);
	                            if (!correct) {
	                                Message.printError("ShapeDesignWindow", "Can't delete direction file!");
	                            }
	                        }
	                    }
	                    else {
	                        // add direction
	                        Message.print("ShapeDesignWindow", "Has direction line");
	                        File shapeFile = new File(this.shapeDataSet.getDataSetName());
	                        // The direction file location is derived from the shape file even if
	                        // no such file exists yet, so it can be created there.
	                        File optionFile = ShapeParameters.getDirectionFile(shapeFile);
	                        if (optionFile != null) {
	                            Message.print("ShapeDesignWindow", "Create direction file : " + optionFile.getAbsolutePath());
	                            // A false result means the file was not written; this is logged
	                            // and the anchorpoint step still runs.
	                            boolean correct = ShapeManager.createDirectionFile(optionFile, directionLine);
	                            if (!correct) {
	                                Message.printError("ShapeDesignWindow", "Can't create direction file!");
	                            }
	                        }
	                        else {
	                            Message.printError("ShapeDesignWindow", "Can't get direction location!");
	                        }
	                    }
	                }
	            }
	            
	            // anchorpoint
	            ShapeLocation shapeLocation2 = controlPanel.getShapeLocation();        
	            // The location is fetched again here, so the anchorpoint step runs even when the
	            // direction step was skipped.
	            if (shapeLocation2 != null) {
	                boolean anchor = shapeLocation2.getSetAnchorpoint();
	                if (anchor) {
	                    SpatialInformationObject[] anchorpoints = controlPanel.getOptionsPanel().getAnchorpoints();
	
	                    // Both null and an empty array count as "no anchorpoints", and either one
	                    // removes an existing anchorpoint file.
	                    if (anchorpoints == null || anchorpoints.length == 0) {
	                        // remove anchorpoint
	                        Message.print("ShapeDesignWindow", "No anchorpoints");
	                        File shapeFile = new File(this.shapeDataSet.getDataSetName());
	                        File optionFile = ShapeParameters.getExistingAnchorpointFile(shapeFile);
	                        if (optionFile != null) {
	                            Message.print("ShapeDesignWindow", "Delete anchorpoint file : " + optionFile.getAbsolutePath());
	                            boolean correct = ShapeManager.deleteOptionFile(optionFile);
	                            if (!correct) {
	                                Message.printError("ShapeDesignWindow", "Can't delete anchorpoint file!");
	                            }
	                        }
	                    }
	                    else {
	                        // add anchorpoint
	                        Message.print("ShapeDesignWindow", "Has anchorpoints");
	                        File shapeFile = new File(this.shapeDataSet.getDataSetName());
	                        // The anchorpoint file location is derived from the shape file even if
	                        // no such file exists yet, so it can be created there.
	                        File optionFile = ShapeParameters.getAnchorpointFile(shapeFile);
	                        if (optionFile != null) {
	                            Message.print("ShapeDesignWindow", "Create anchorpoint file : " + optionFile.getAbsolutePath());
	                            // All anchorpoints are passed together, so a single file holds the
	                            // whole array.
	                            boolean correct = ShapeManager.createAnchorpointFile(optionFile, anchorpoints);
	                            if (!correct) {
	                                Message.printError("ShapeDesignWindow", "Can't create anchorpoint file!");
	                            }
	                        }
	                        else {
	                            Message.printError("ShapeDesignWindow", "Can't get anchorpoint location!");
	                        }
	                    }
	                }
	            }
	
	            // The options panel is deactivated only after its direction line and anchorpoints
	            // have been read.
	            controlPanel.getOptionsPanel().deactivated();
	
	            // The shape dataset is saved as well, before it is closed.
	            this.shapeDataSet.save();
	
	            // From here on, the teardown matches saveShape, with the options side bar in place
	            // of the shape side bar.
	            closeShapeDataSet();
	            setDataSetsVisibility(false);
	            this.overlay.setDrawOnMapcanvas(false);
	            restoreInitialView();
	
	            controlPanel.changeSideBarOptions(false);
	
	            NavigationActions.activatePanFunction(controlPanel.getDesktop());
	            ViewportPropertiesUtil.removeOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
	
	            restoreView2D();
	            
	            showMap3D();
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while save options");
        	}
        }


        /*******************************************************************************
         *************************** CANCEL OPTIONS **************************
         ******************************************************************************/
        /** Cancels option settings. **/
        public void cancelOptions() {
        	
        	try {
	            Message.print("ShapeDesignWindow", "- Cancel options -");
	            // No option files are written or deleted, and the dataset is closed without
	            // save(); the rest matches saveOptions' teardown.
	            controlPanel.getOptionsPanel().deactivated();
	            closeShapeDataSet();
	            setDataSetsVisibility(false);
	            this.overlay.setDrawOnMapcanvas(false);
	            restoreInitialView();
	
	            controlPanel.changeSideBarOptions(false);
	            
	            NavigationActions.activatePanFunction(controlPanel.getDesktop());
	            ViewportPropertiesUtil.removeOverlayPropertyHiddenMap2D(controlPanel.getViewportComponent2D());
	            
	            restoreView2D();
	            // Called last, after the 2D view is restored, as in the other closing methods.
	            showMap3D();
        	}
        	catch(Exception e) {
        		Message.printError("ShapeDesignWindow", e, "Error while cancel options");
        	}
        }
}

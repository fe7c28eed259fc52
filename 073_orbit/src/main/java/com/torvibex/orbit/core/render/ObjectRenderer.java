/*
 * Draws the objects of a model through a LegendSetup in two passes over the same index range:
 * first the objects, then their layouts. Each object is filtered by a visibility test that depends
 * on the view. renderModelPart does the work for one index range, and renderModel applies it to a
 * whole model. renderModelIterator either runs it block by block or splits the work into parallel
 * tasks that share a mutable counter. renderModelPart counts only objects drawn in the first pass,
 * never layouts, and checks the RenderManager's interrupt flag before each object so that a long
 * render can stop early with a partial count.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.task.TaskManager;

import java.awt.print.PrinterGraphics;
import java.util.ArrayList;

/**
 * Methods that are used to render objects.
 * 
 *
 */
public final class ObjectRenderer {

	private ObjectRenderer() {}
	
    /**
     * Renders the objects at indices firstObjectIndex through firstObjectIndex+objectCount-1;
     * these indices are passed to model.getObject without any range check.
     */
    public static int renderModelPart(
    		RenderManager manager,
            DataSet dataSet, 
            Model model, 
            int firstObjectIndex, 
            int objectCount, 
            LegendSetup legendSetup,
            boolean renderObjects, 
            boolean renderLayouts,
            CoordinateTransform transform, 
            ZModel zModel,
            ViewGraphics viewGraphics) throws Exception {
        // Layouts cannot be drawn without a layout setup, so the layout pass is switched off
        // before deciding whether there is anything to do.
        if (legendSetup.getLayoutSetupCount() == 0) {
            renderLayouts = false;
        }
        if (!renderObjects && !renderLayouts) {
            return 0;
        }
        else {
        	ViewDefinition viewDefinition = manager.getViewDefinition();
			// RenderOverlap is only built for 2D views; in 3D it stays null and the view's own 3D
			// visibility test is used instead.
			RenderOverlap overlap = null;
        	if (!viewDefinition.is3D()) {
                overlap = new RenderOverlap(
                		manager,
                		viewDefinition, 
                        null,
                        dataSet, 
                        model.getDefinition(), 
                        legendSetup);
        	}
            int nbra = 0;
            // In 2D a non-null clip takes precedence: objects are kept when their bounds overlap
            // the clip in 2D, and overlap.hasOverlap is used only when no clip is set.
            SpatialBounds clip = viewDefinition.getClip();
            if (renderObjects) {
                for (int i=0; i<objectCount; i++) {
                	// An interrupt returns the count so far and skips the layout pass entirely.
                	if (manager.isInterrupted()) {
                		return nbra;
                	}
                    SpatialInformationObject sio = model.getObject(firstObjectIndex+i);
                    SpatialObject so = sio.getSpatialObject();
                    // Objects without spatial geometry are skipped and not counted.
                    if (so != null) {
                        try {
                        	if (viewDefinition.is3D()) {
                                SpatialBounds sb = sio.getSpatialObjectBounds();
                        		if (viewDefinition.isVisible(sb, zModel, transform)) {
                        			legendSetup.renderSpatialObject(
                        					manager,
				                            dataSet, 
				                            model.getDefinition(), 
				                            sio, 
				                            zModel, 
				                            viewGraphics);
        		                    nbra++;
                        		}
                        	}
                        	else if (clip != null) {
                                SpatialBounds sb = sio.getSpatialObjectBounds();
                        		if (sb.hasOverlap2D(clip)) {
	                                legendSetup.renderSpatialObject(
	                                		manager,
	                                        dataSet, 
	                                        model.getDefinition(), 
	                                        sio, 
	                                        zModel, 
	                                        viewGraphics);
	                                nbra++;
                        		}
                        	}
                        	else if (overlap != null) {
	                            if (overlap.hasOverlap(sio)) {
	                                legendSetup.renderSpatialObject(
	                                		manager,
	                                        dataSet, 
	                                        model.getDefinition(), 
	                                        sio, 
	                                        zModel, 
	                                        viewGraphics);
	                                nbra++;
	                            }
                            }
                        }
                        catch (Exception e) {
                            // A failure on one object is logged and the loop goes on; since nbra
                            // is only incremented after the render call returns, a failing object
                            // is not counted.
                            Message.printError("ObjectRenderer", e, "Error while rendering object " + sio.getObjectId() + " of model " + model.getId());
                        }
                    }
                }
            }
            
            // Layouts are drawn in a second loop, only after every object in the range has been
            // drawn, and they add nothing to the returned count.
            if (renderLayouts) {
            	if (legendSetup.getLayoutSetupCount() > 0) {
	            	// A positive layout clip distance adds a sphere-distance test in 3D views
	            	// only; zero or a negative value disables it, and 2D views never use it.
	            	double distanceLimit = legendSetup.getLayoutClipDistance();
	                for (int i=0; i<objectCount; i++) {
	                	if (manager.isInterrupted()) {
	                		return nbra;
	                	}
	                    SpatialInformationObject sio = model.getObject(firstObjectIndex+i);
	                    SpatialObject so = sio.getSpatialObject();
	                    if (so != null) {
	                        try {
	                        	if (viewDefinition.is3D()) {
	                                SpatialBounds sb = sio.getSpatialObjectBounds();
	                        		if (viewDefinition.isVisible(sb, zModel, transform)) {
	                        			boolean visible = true;
	                        			if (distanceLimit > 0.0) {
	            	                        if (!ViewDefinition.isVisibleClipSphere(
	            	                        		viewDefinition, 
	            	                        		sb, 
	            	                        		zModel, 
	            	                        		transform,
	            	                        		null,
	            	                        		distanceLimit)) {
	            	                        	visible = false;
	            	                        }
	                        			}
	                        			if (visible) {
	        		                        legendSetup.renderLayoutObjects(
	        		                        		manager,
	        				                        dataSet, 
	        				                        model.getDefinition(), 
	        				                        sio, 
	        				                        zModel, 
	        				                        viewGraphics);
	                        			}
	                        		}
	                        	}
	                        	else if (clip != null) {
	                                SpatialBounds sb = sio.getSpatialObjectBounds();
	                        		if (sb.hasOverlap2D(clip)) {
		                                legendSetup.renderLayoutObjects(
		                                		manager,
		                                        dataSet, 
		                                        model.getDefinition(), 
		                                        sio, 
		                                        zModel, 
		                                        viewGraphics);
	                        		}
	                        	}
	                        	else if (overlap != null) {
		                            if (overlap.hasOverlap(sio)) {
		                                legendSetup.renderLayoutObjects(
		                                		manager,
		                                        dataSet, 
		                                        model.getDefinition(), 
		                                        sio, 
		                                        zModel, 
		                                        viewGraphics);
		                            }
	                            }
	                        }
	                        catch (Exception e) {
	                            Message.printError("ObjectRenderer", e, "Error while rendering layout of object " + sio.getObjectId() + " of model " + model.getId());
	                        }
	                    }
	                }
            	}
            }
                
            return nbra;
        }
    }
	
    /**
     * Performs a rendering of all the spatial objects in the given model.
     * @param model
     * @throws Exception
     */
    public static int renderModel(
    		RenderManager manager,
    		DataSet dataSet, 
    		Model model, 
    		LegendSetup legendSetup,
    		boolean renderObjects, 
    		boolean renderLayouts,
    		CoordinateTransform transform, 
    		ZModel zModel,
    		ViewGraphics viewGraphics) throws Exception {
        // These checks repeat those in renderModelPart, so an empty request returns 0 without
        // asking the model for its object count.
        if (legendSetup.getLayoutSetupCount() == 0) {
            renderLayouts = false;
        }
        if (!renderObjects && !renderLayouts) {
        	return 0;
        }
        else {
	        // The whole model is treated as one range starting at index 0.
	        return renderModelPart(
	        		manager,
	        		dataSet, 
	                model, 
	                0, 
	                model.getObjectCount(), 
	                legendSetup, 
	                renderObjects, 
	                renderLayouts,
	                transform, 
	                zModel, 
	                viewGraphics);
        }
    }

    /**
     * Chooses among three strategies. With several blocks, parallel tasks share the iterator. With
     * a single large model, parallel tasks each take a slice of its objects. Otherwise a
     * sequential loop goes over the blocks.
     */
    public static int renderModelIterator(
    		RenderManager manager,
    		DataSet dataSet, 
    		ModelIterator modelIterator, 
    		LegendSetup legendSetup,
    		boolean renderObjects, 
    		boolean renderLayouts,
    		CoordinateTransform transform, 
    		ZModel zModel,
    		ViewGraphics viewGraphics) throws Exception {
        if (legendSetup.getLayoutSetupCount() == 0) {
            renderLayouts = false;
        }
        if (!renderObjects && !renderLayouts) {
        	return 0;
        }
        else {
        	// simpleLoop gates both parallel paths; when it is false, printer graphics are always
        	// rendered by the sequential loop at the end.
        	boolean simpleLoop = true;
	        ViewGraphics tempVg = viewGraphics;
	    	if (tempVg.peekGraphics2D() instanceof PrinterGraphics) {
	    		Message.print("ObjectRenderer", "Disabling multi-threaded rendering to printer graphics '" + tempVg.getClass().getName() + "'");
	    		simpleLoop = false;
	    	}
	        if (simpleLoop && (modelIterator.getBlockCount() > 1)) {
        		// Every one of the threadCount tasks receives the same iterator, graphics and
        		// MInteger counter, and the counter's value is what this method returns after
        		// TaskManager.run.
        		MInteger ref = new MInteger(0);
        		ArrayList tasks = new ArrayList<>();
        		int threadCount = TaskManager.getParallelThreadCount();
        		for (int i=0; i<threadCount; i++) {
        			tasks.add(new RenderTask(
        					manager, 
        					dataSet, 
        					modelIterator, 
        					legendSetup, 
        					renderObjects, 
            				renderLayouts,
        					transform, 
        					zModel, 
        					viewGraphics, 
        					ref));
        		}
        		TaskManager.run("Rendering objects", tasks);
        		return ref.get();
	        }
	        if (simpleLoop && (modelIterator instanceof SingleModelIterator)) {
	        	Model model = ((SingleModelIterator) modelIterator).getModel();
	            int objectCount = model.getObjectCount();
	            // The model is cut into slices of objectCount/20 objects, with the slice count
	            // rounded up. With 2510 objects, partObjectCount is 125 and partCount is
	            // 2509/125+1 = 21, and the last slice starts at 2500 with 10 objects. Fewer than
	            // 20 objects give partObjectCount 0, which the guard turns into partCount 0
	            // instead of dividing by zero.
	            int partObjectCount = objectCount / 20;
	        	int partCount = partObjectCount == 0 ? 0 : (objectCount-1)/partObjectCount + 1;
	        	// Slicing happens only with more than 100 objects per slice, that is at least 2020
	        	// objects; smaller models fall through to the sequential loop.
	        	if ((partObjectCount > 100) && (partCount > 1)) {
	        		MInteger ref = new MInteger(0);
	        		ArrayList tasks = new ArrayList<>();
	        		for (int i=0; i<partCount; i++) {
	        			int off = i * partObjectCount;
	        			int len = Math.min(partObjectCount, objectCount-off);
	        			tasks.add(new RenderTask2(
	        					manager,
	        					dataSet, 
	        					model, 
	        					off, 
	        					len, 
	        					legendSetup, 
	        					renderObjects, 
	        					renderLayouts,
	        					transform, 
	        					zModel, 
	        					viewGraphics, 
	        					ref));
	        		}
	        		TaskManager.run("Rendering objects", tasks);
	        		return ref.get();
	        	}
	        }
	        // Blocks are pulled until nextBlock returns null, and the per-block counts are summed.
	        // A single-model iterator that was not sliced is rendered here as well.
	        Model model;
	        int nbObjects = 0;
	        while ((model = modelIterator.nextBlock()) != null) {
	            nbObjects += renderModel(
	            		manager,
	                    dataSet, 
	                    model, 
	                    legendSetup, 
	                    renderObjects, 
	                    renderLayouts,
	                    transform, 
	                    zModel, 
	                    viewGraphics);
	        }
	        return nbObjects;
        }
    }


}

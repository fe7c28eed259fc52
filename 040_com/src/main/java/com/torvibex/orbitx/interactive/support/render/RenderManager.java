/*
 * Passes each line renderer callback on to a list of registered renderers, calling them in
 * registration order with unchanged arguments. The list is created on the first add; until then
 * every fire method only prints a message and returns. Add and remove lock on the list, while the
 * fire loops read it by index without a lock.
 */
package com.torvibex.orbitx.interactive.support.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class RenderManager implements I_RenderManager {

	/**
	 * Stays null until the first non-null renderer is added. Add does not check for existing
	 * entries, so a renderer added twice is called twice per event.
	 */
	private ArrayList<I_LineRenderer> renderers;

	
	@Override
	public void fireSetPointList(List<Coordinate> points) {
		if(renderers==null){
			Message.print("RenderManager", "There are no items in the list");
			return;
		}
		for(int i=0; i<renderers.size(); i++){
			I_LineRenderer renderer = renderers.get(i);
			renderer.setPointList(points);
		}
	}

	@Override
	public void fireSetCurrentPos(Coordinate crrCoord) {
		if(renderers==null){
			Message.print("RenderManager", "There are no items in the list");
			return;
		}
		for(int i=0; i<renderers.size(); i++){
			I_LineRenderer renderer = renderers.get(i);
			renderer.setCurrentPos(crrCoord);
		}
	}

	/**
	 * Adds a line renderer as a listener
	 * 
	 * @param lineRenderer
	 */
	public void addLineRendererListener(I_LineRenderer lineRenderer) {
		if(lineRenderer == null){
			Message.print("RenderManager", "The listener to add is NULL");
			return;
		}
		// A null list means no renderer was ever added, and creating it here is the only way the
		// fire methods can reach any renderer.
		if(renderers == null){
			renderers = new ArrayList<I_LineRenderer>();
		}
		synchronized (renderers) {
			renderers.add(lineRenderer);
		}
	}
	
	/**
	 * Removes a line renderer from the listeners
	 * 
	 * @param lineRenderer
	 */
	public void removeLineRendererListener(I_LineRenderer lineRenderer) {
		if(lineRenderer == null){
			Message.print("RenderManager", "The listener to remove is NULL");
			return;
		}
		if(renderers == null){
			Message.print("RenderManager", "There are no items in the list");
			return;
		}
		synchronized (renderers) {
			// ArrayList.remove drops only the first entry equal to the argument, so a renderer
			// added twice stays registered once. An emptied list is kept rather than reset to
			// null.
			renderers.remove(lineRenderer);
		}
	}
	
	@Override
	public void fireLineRendering(Coordinate previous, Coordinate current, Coordinate firstCoord, 
			int pointCount, int partCount, boolean open, boolean oneLinePolygon) {
		if(renderers==null){
			Message.print("RenderManager", "There are no items in the list");
			return;
		}

		// Every renderer draws the same segment in turn, in the order it was added.
		for(int i=0; i<renderers.size(); i++){
			I_LineRenderer renderer = renderers.get(i);
			renderer.drawLine(previous, current, firstCoord, pointCount, partCount, open, oneLinePolygon);
		}
	}

	@Override
	public void fireDisposingGraphics() {
		if(renderers==null){
			Message.print("RenderManager", "There are no items in the list");
			return;
		}
		for(int i=0; i<renderers.size(); i++){
			I_LineRenderer renderer = renderers.get(i);
			renderer.disposeGraphics();
		}
	}
	
	@Override
	public void fireStartCompleteRendering(Graphics2D g2d){
		if(renderers==null){
			Message.print("RenderManager", "There are no items in the list");
			return;
		}
		for(int i=0; i<renderers.size(); i++){
			I_LineRenderer renderer = renderers.get(i);
			renderer.startCompleteRendering(g2d);
		}
	}
	
	@Override
	public void fireStopCompleteRendering(){
		if(renderers==null){
			Message.print("RenderManager", "There are no items in the list");
			return;
		}
		for(int i=0; i<renderers.size(); i++){
			I_LineRenderer renderer = renderers.get(i);
			renderer.stopCompleteRendering();
		}
	}
}

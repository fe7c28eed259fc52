package com.torvibex.orbitx.interactive.support.segment.remove;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.merge.MergeParts;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * This class is used to remove segments from an existing part, or the full part if the same point is clicked twice.
 */
public final class RemoveSegment implements I_ViewportOverlay {


	/**
	 * The phases of the digitizing.
	 */
	public static final int NOT_SELECTED_OBJECT = 0; 
	/**
	 * Phase 1 waits for the first point. Any other phase, NOT_SELECTED_OBJECT included, treats the
	 * next click as the second point.
	 */
	public static final int DIGITIZE_POINT1 = 1;		
	public static final int DIGITIZE_POINT2 = 2;

	/**
	 * The first clicked point.
	 */
	private Object[] point1;

	/**
	 * The second clicked point.
	 */
	private Object[] point2;
	/**
	 * The current phase action for the digitizing.
	 */
	private int phase;

	private ViewportFunction viewport;
	
	private I_RemoveSegment removeHandler;
	
	 /**
     * This constructor is used to instantiate a remove segment.
     * @param viewport The viewport function.
     * @param removeHandler The handler replacing or removing the parts.
     */
    public RemoveSegment(ViewportFunction viewport, I_RemoveSegment removeHandler) {
        this.viewport = viewport;
        this.removeHandler = removeHandler;
	}
    
    /**
	 * Sets the action of the user in the construction editor.
	 * @param type The type of action that we want.
	 */
	public final void setPhaseRemove(int type) {

		phase = type;
	}
	
	public final boolean isNotSelectedObject() {

		boolean check = false;

		if (phase == NOT_SELECTED_OBJECT) {

			check = true;
		}

		return check; 
	}
	
	public final void mouseClicked(MouseEvent evt, Object[] obj) {

		if (!viewport.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewport)){
			return;
		}
		
		if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK ) == 0) {

			return;
		}
		
		
		if (phase == DIGITIZE_POINT1) {

			// Each clicked array holds the ObjectWrapper at index 0, the Coordinate at 1, the part
			// index at 2 and the segment index at 3.
			point1 = obj;
			if (point1 != null) phase = DIGITIZE_POINT2;
			else phase = NOT_SELECTED_OBJECT;

		} else {

			point2 = obj;
			if (point2 != null) {

				//Modify this object then.
				ObjectWrapper ow = (ObjectWrapper)point1[0];
				SpatialInformationObject object = ow.getObject();
				SpatialInformationObject object2 = ((ObjectWrapper)point2[0]).getObject();
				SpatialObject gm = object.getSpatialObject();
				
				// Objects that are not paths are ignored, but the points and phase are still reset
				// below.
				if(gm instanceof SpatialPath){
					int partIndex1 = ((Integer)point1[2]).intValue();
					int partIndex2 = ((Integer)point2[2]).intValue();

					if (object == object2 && partIndex1 == partIndex2) {

						Coordinate c1 = (Coordinate) point1[1];
						int 	segIndex1 = ((Integer)point1[3]).intValue();
						Coordinate c2 = (Coordinate) point2[1];
						int		segIndex2 = ((Integer)point2[3]).intValue();	
						
						SPath path = ((SpatialPath)gm).getPath();
						//We check if it is only a point which is clicked
						if(c1.getX()==c2.getX() && c1.getY()== c2.getY()){
							// Exact X and Y equality, with Z not compared, means one point was
							// clicked twice, so the whole part is removed.
							removeHandler.removePartLocal(partIndex1, ow.getReference());
						}
						else{
							boolean isAreaPath = isAreaPath(path);
					
							try {
						
								if (isAreaPath) {
							
									// Working on a copy leaves the source path unchanged until the
									// handler replaces the part.
									SPart part = ((SpatialPath)gm).getPath().getPart(partIndex1).copy(true);

									Coordinate ptStart;
									Coordinate ptStop;
									
									int startIndex = segIndex1; 
									int stopIndex = segIndex2;

									ptStart = c1;
									ptStop  = c2;
									
									//If it is counter clockwise, we have to inverse it.
									if(!Areas.isPartClockwise(part)){
										// Reversing renumbers the segments, so with 6 segments
										// index 1 becomes 4. Swapping the points keeps each
										// coordinate with its mapped index.
										part.inverse();
										startIndex = part.getSegmentCount() - startIndex - 1;
										stopIndex = part.getSegmentCount() - stopIndex - 1;
										Coordinate tmpCoord = ptStart;
										ptStart = ptStop;
										ptStop = tmpCoord;
									}
									
									//Remove all the points between start and stop and add a new last not equal to the first
									if(startIndex>stopIndex){
										
										//We remove the points
										UtilSpatialPath.removePoints(part, startIndex+1, part.getSegmentCount()-1);
										
										UtilSpatialPath.removePoints(part, 0, stopIndex);
										
										//Add the new last not equal to the first
										Coordinate endTmp = part.getEndCoordinate();
										// ptStart is appended only when it is not already the end,
										// which avoids a duplicate vertex.
										if(!endTmp.isEqual3D(ptStart)){
											int segmentNumber = part.getSegmentCount();
											Coordinate copyCoord = ptStart.copy();
											Coordinate[] coords = new Coordinate[]{copyCoord};
											UtilSpatialPath.addSegmentsToPart(part, 2, segmentNumber, coords);
										}
									
										//Add the new first not equal to the last
										int segmentNumber = 0;
										Coordinate copyCoord = ptStop.copy();
										Coordinate[] coords = new Coordinate[]{copyCoord};
										// ptStop becomes the new first vertex of the kept ring.
										UtilSpatialPath.addSegmentsToPart(part, 1, segmentNumber, coords);
										
										//Add the closed type to this part
										coords = new Coordinate[0];
										segmentNumber = part.getSegmentCount();
										// The ring is closed with end type 7, the value isAreaPath
										// tests for.
										UtilSpatialPath.addSegmentsToPart(part, 7, segmentNumber, coords);
									
									}else{
										//We remove the points
										SPart part2 = part.copy(true);
										UtilSpatialPath.removePoints(part, startIndex+1, part.getSegmentCount()-1);
										//We don't intend the end type of the segment
										UtilSpatialPath.removePoints(part2, part2.getSegmentCount()-1, part2.getSegmentCount()-1);
										UtilSpatialPath.removePoints(part2, 0, stopIndex);
										
										//Add the new last not equal to the first
										Coordinate endTmp = part.getEndCoordinate();
										if(!endTmp.isEqual3D(ptStart)){
											int segmentNumber = part.getSegmentCount();
											Coordinate copyCoord = ptStart.copy();
											Coordinate[] coords = new Coordinate[]{copyCoord};
											UtilSpatialPath.addSegmentsToPart(part, 2, segmentNumber, coords);
										}
									
										//Add the new first not equal to the last
										int segmentNumber = 0;
										Coordinate copyCoord = ptStop.copy();
										Coordinate[] coords = new Coordinate[]{copyCoord};
										UtilSpatialPath.addSegmentsToPart(part2, 1, segmentNumber, coords);
									
										part.addPart(part2, false);
										//We don't forget to close the object
										segmentNumber = part.getSegmentCount();
										UtilSpatialPath.addSegmentsToPart(part, 7, segmentNumber, new Coordinate[0]);
									
									}
									
									SPart[] newPart = null;
									// Three or fewer segments is refused and null is passed to the
									// handler. replaceParts treats a null array as no change.
									if (part.getSegmentCount() <= 3) {
										Message.print("RemoveSegment", "The removed part has too less points.  An area must have at least 3 points");
										newPart = null;
									
									} else {
									
										newPart = new SPart[] {part};
									}
									
									
									removeHandler.replacePartsLocal(newPart, partIndex1, ow.getReference());
							
								} else {
								
									// No copy is made here, because the pieces built below are
									// copies and the original part is only read.
									SPart part = ((SpatialPath)gm).getPath().getPart(partIndex1);
									SPart newPart1 = null;
									SPart newPart2 = null;

									Coordinate ptStart;
									Coordinate ptStop;

									int startIndex = segIndex1; 
									int stopIndex = segIndex2;

									ptStart = c1;
									ptStop = c2;

									
									boolean end2Start = false;
									
									//Both points on the same segment: compare their projections on it
									if(startIndex == stopIndex){
										// When both points lie on the same segment, the walk finds
										// that segment's start coordinate and the next one. The
										// clicked points' projections on it then decide their
										// order.
										SegmentIterator it = part.getSegmentIterator();
										int i=0;
										Coordinate coord1 = null;
										Coordinate coord2 = null;
										while(it.hasNext()){
											Segment seg = it.next();
											if(seg.getType() == 1 || seg.getType() == 2){
												coord1 = seg.getCoordinate(0);
												if(startIndex == i){
													Segment seg2 = it.next();
													coord2 = seg2.getCoordinate(0);
													break;
												}
											}
											i++;
										}
										OPoint2D oPt1 = new OPoint2D(coord1.getX(), coord1.getY(), false);
										OPoint2D oPt2 = new OPoint2D(coord2.getX(), coord2.getY(), false);
										OLine2D segment = new OLine2D(oPt1, oPt2, false);
										OPoint2D oPtC1 = new OPoint2D(ptStart.getX(), ptStart.getY(), false);
										OPoint2D oPtC2 = new OPoint2D(ptStop.getX(), ptStop.getY(), false);
										// Equal projections count as reversed, so the swap below
										// runs.
										end2Start = segment.getProjection(oPtC1) < segment.getProjection(oPtC2) ? false : true;
										
									}
									
									//If the points are in reverse order, we swap them.
									if(startIndex > stopIndex || end2Start){
										Coordinate tmpCoord = ptStart;
										ptStart = ptStop;
										ptStop = tmpCoord;
										int tmp = startIndex;
										startIndex = stopIndex;
										stopIndex = tmp;
									}

									// A leading piece is kept only when the removed span does not
									// begin at the part's start, and that piece ends at ptStart.
									if(!part.getStartCoordinate().isEqual3D(ptStart)){
										//We remove the points
										newPart1 = part.copy(true);
										UtilSpatialPath.removePoints(newPart1, startIndex+1, newPart1.getSegmentCount()-1);
										Coordinate endTmp = newPart1.getEndCoordinate();
										if(!endTmp.isEqual3D(ptStart)){
											int segmentNumber = newPart1.getSegmentCount();
											Coordinate copyCoord = ptStart.copy();
											Coordinate[] coords = new Coordinate[]{copyCoord};
											UtilSpatialPath.addSegmentsToPart(newPart1, 2, segmentNumber, coords);
										}
									}

									// A trailing piece is kept only when the removed span does not
									// reach the part's end, and that piece begins at ptStop.
									if(!part.getEndCoordinate().isEqual3D(ptStop)){

										newPart2 = part.copy(true);
										UtilSpatialPath.removePoints(newPart2, 0, stopIndex);
										//Add the new first not equal to the last
										int segmentNumber = 0;
										Coordinate copyCoord = ptStop.copy();
										Coordinate[] coords = new Coordinate[]{copyCoord};
										UtilSpatialPath.addSegmentsToPart(newPart2, 1, segmentNumber, coords);
									}

									SPart[] newPart = null;
									// Either piece may be null, and replaceParts skips null
									// entries. The change goes ahead if at least one piece has two
									// or more segments.
									if ((newPart1 != null && newPart1.getSegmentCount() >= 2) || (newPart2 != null && newPart2.getSegmentCount() >= 2)) {

										newPart = new SPart[] {newPart1, newPart2};
									} else {

										Message.print("RemoveSegment", "The removed part has too less points.  A line must have at least 2 points");
										newPart = null;
									}

									removeHandler.replacePartsLocal(newPart, partIndex1, ow.getReference());
								}
							} catch(Exception e) {

								// Any error is only logged, and the click state is still reset
								// below.
								Message.printError("RemoveSegment", e, "Can't do a commit");
							}									
						}
					} else {

						Message.print("RemoveSegment", "Warning : The points must be on the same part !!!!");
					}
				}

				// The reset happens whether or not the removal succeeded or the points were on the
				// same part.
				point1 = null;
				point2 = null;
				phase = DIGITIZE_POINT1;

			} else {

				point1 = null;
				point2 = null;
				phase = DIGITIZE_POINT1;

			}
		}

		Component comp = viewport.getGroup().getDataSetEditor().getUIManager().getViewportComponent().getComponent();
		comp.repaint();
	
	}
	
	public final void replaceParts(SpatialObject gm, SPart[] newPart, int partIndex){

		// A null array leaves the path untouched, so the old part stays in place.
		if(newPart == null ) return;

		if(gm instanceof SpatialPath){
			
			SPath path = ((SpatialPath)gm).getPath();
			
			// The old part is removed before the new pieces are added, and null entries are
			// skipped.
			path.removePart(partIndex);
			for (int index1 = 0; index1 < newPart.length; index1++) {

				if (newPart[index1] != null) path.addPart(newPart[index1]);
			}
			
			// Only line paths are merged afterwards, and area parts are left as given.
			if(!isAreaPath(path)){
				MergeParts mp = new MergeParts();
				mp.mergePartsLine(path);
			}
		}
	}
	
	private static boolean isAreaPath(SPath path){
		
		boolean isAreaPath = false;
		
		
		//Attention certain part of a area can be linepath
		//but for us it is a part of an area.
		//For the moment, we check only the first one.
		if(path.getPartCount()>0){

			if(path.getPart(0).getEndType() == 7){
				isAreaPath = true;
			}
			else{
				isAreaPath = false;
			}
				
		}
		

		return isAreaPath;
	}
	
	

	/**
	 * Draws a cross on the screen.
	 * 
	 * @param def the view definition.
	 * @param x the x coordinate for the center of the cross.
	 * @param y the y coordinate for the center of the cross.
	 * @param g2 the graphic context.
	 */
	private void drawCross(ViewDefinition def, double x, double y, Graphics2D g2) {

		Point2D.Double point;
		BasicStroke bs = new BasicStroke(0.01f);


		SPath p = new SPath(CoordinateModel.CM_2D);
		double dpi = def.getRenderResolution();
		double x1=0;
		double y1 = 0;

		double factor = dpi / 600.0;
		double size = factor * (1.0 / def.getScale() / 1000.0);

		// Limits the size of the cross
		if(2*size >=15){
			// This uses the same sizing as ParallelSegment, so a size of 7.5 or more becomes 4.5.
			size = 4.5;
		}

		point = this.viewport.getGroup().getDataSetEditor().getTransformManager().toComponent(x, y);
		x1 = point.getX();
		y1 = point.getY();   


		Coord2dDouble p1 = new Coord2dDouble(x1-size, y1);
		Coord2dDouble p2 = new Coord2dDouble(x1+size, y1);
		p.moveTo(p1);
		p.lineTo(p2);
		p1 = new Coord2dDouble(x1,y1-size);
		p2 = new Coord2dDouble(x1,y1+size);

		p.moveTo(p1);
		p.lineTo(p2);

		g2.setColor(Color.green);
		g2.setStroke(bs);
		g2.draw(p);
	}

	/**
	 * @see I_ViewportOverlay#renderViewportOverlay(Graphics2D, ViewDefinition,TreeMap)
	 * @param g2 The graphic context.
	 * @param def The definition of the viewport.
	 * @param tm The map of rendering to be done.
	 */
	public final void renderViewportOverlay(Graphics2D g2, ViewDefinition def, TreeMap tm) {

		if (!viewport.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewport)){
			return;
		}
		
		if (point1 != null) {

			Coordinate c = (Coordinate)point1[1];
			drawCross(def, c.getX(), c.getY(), g2); 
		}

		if (point2 != null) {

			Coordinate c = (Coordinate)point2[1];
			drawCross(def, c.getX(), c.getY(), g2); 
		}		

	}
}

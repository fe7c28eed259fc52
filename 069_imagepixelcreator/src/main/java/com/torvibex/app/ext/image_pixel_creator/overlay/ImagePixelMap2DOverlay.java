package com.torvibex.app.ext.image_pixel_creator.overlay;

import com.torvibex.app.ext.image_pixel_creator.ImagePixelCreatorExtension;
import com.torvibex.app.ext.image_pixel_creator.control.ControlPanel;
import com.torvibex.app.ext.image_pixel_creator.model.ImagePixelDesignWindow;
import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionArea;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionCoordinate;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionLine;
import com.torvibex.app.ext.panorama.util.detection.model.PixelDetectionRectangle;
import com.torvibex.app.ext.panorama.util.detection.overlay.PixelDetectionOverlay;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * Panorama's images: Map2D overlay for image pixel creation actions
 */
public final class ImagePixelMap2DOverlay 
        implements I_ViewportOverlay,
	AWTEventListener,
	MouseListener, 
	MouseMotionListener 
{
	// <editor-fold defaultstate="collapsed" desc="Class fields">
	
	/**
	 * Parent control panel
	 */
	private ControlPanel controlPanel;
		
	/**
	 * I_ViewportOverlay field
	 */
	private boolean drawOnMapCanvas;
		
	/**
	 * I_ViewportOverlay field -> Mouse and key events
	 */
	private Point mousePoint;
	private boolean doubleClicked;
	private boolean ctrlKeyDown;
		
	/**
	 * Images for visualization and create/edit pixel objects
	 */
	private BufferedImage removeImage;
	private BufferedImage selectImage;
	private BufferedImage cornerEditImageYellow;
	private BufferedImage centerEditImageGreen;
		
	/**
	 * Lists of boxes for currently visible pixel objects used for visualization and edition
	 */
	private ArrayList<SPath> removeBoxes;
	/**
	 * All four lists are cleared and refilled by drawPixelObjects on every render. They hold
	 * render-pixel boxes only for what was drawn in the last frame, and mouseMoved tests against
	 * them.
	 */
	private ArrayList<SPath> selectBoxes;
	private ArrayList<SPath> cornerBoxes;
	private ArrayList<SPath> centerBoxes;
	
	/**
	 * I_ViewportOverlay field -> Mouse and key events for drag modification
	 */
	private Coord2dDouble draggedCoordinate;
	private PixelDetectionRectangle modifiedRectangle;
	/**
	 * Holds one of minx_miny, minx_maxy, maxx_maxy, maxx_miny or center, set in mousePressed. Any
	 * other value makes mouseDragged do nothing.
	 */
	private String modificationType;
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Constructor">
	
	/**
	 * 
	 * @param controlPanel ControlPanel 
	 */
	public ImagePixelMap2DOverlay(ControlPanel controlPanel) 
	{
		//Set control panel
		this.controlPanel = controlPanel;

		//Initialize drawOnMapCanvas
		this.drawOnMapCanvas = false;

		//Load pixel images for visualization and edition
		removeImage = ImageUtil.toBufferedImage(Resources.getImage("remove_pixel_object.png"));
		selectImage = ImageUtil.toBufferedImage(Resources.getImage("select_pixel_object.gif"));
		cornerEditImageYellow = ImageUtil.toBufferedImage(Resources.getImage("vertex_handler_yellow.png"));
		// The pixel sizes of these images also fix the sizes of the hit-test boxes built around
		// them.
		centerEditImageGreen = ImageUtil.toBufferedImage(Resources.getImage("vertex_handler_green.png"));

		//Initialize lists of boxes for visible pixel objects
		removeBoxes = new ArrayList<>();
		selectBoxes = new ArrayList<>();
		cornerBoxes = new ArrayList<>();
		centerBoxes = new ArrayList<>();

		//Add overlay for pixel drawing and edition ops
		this.controlPanel.getViewportComponent2D().addOverlay(this);	
	}
	
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="I_ViewportOverlay methods">
	
	/**
	 * Returns mouse point
	 * @return Point
	 */
	public final Point getMousePoint()
	{
		return mousePoint;
	}
	
	/**
	 * Returns if a double clic has been done
	 * @return boolean
	 */
	public final boolean isDoubleClicked()
	{
		return doubleClicked;
	}
	
	/**
	 * Is control key active (ctrl)
	 * @return boolean 
	 */
	public final boolean isCtrlKeyActive()
	{
		return ctrlKeyDown;
	}
	
	/**
	 * Sets draw on map canvas
	 * @param drawOnMapCanvas boolean
	 */
	public final void setDrawOnMapcanvas(boolean drawOnMapCanvas)
	{
		this.drawOnMapCanvas = drawOnMapCanvas;
		
		// Listeners are added on every call with true and removed on every call with false, so
		// calls are expected to alternate. The key listener is registered on the toolkit, so it
		// receives key events from the whole application, not only the map component.
		if (this.drawOnMapCanvas)
		{
			//Add mouse listener
			controlPanel.getViewportComponent2D().getComponent().addMouseMotionListener(this);
			controlPanel.getViewportComponent2D().getComponent().addMouseListener(this);
			
			//Add key listener
			Container container = controlPanel.getApplication().getContainer();
			container.getToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
		}
		else
		{
			//Remove mouse listener
			controlPanel.getViewportComponent2D().getComponent().removeMouseMotionListener(this);
			controlPanel.getViewportComponent2D().getComponent().removeMouseListener(this);
			
			//Remove key listener
			Container container = controlPanel.getApplication().getContainer();
			container.getToolkit().removeAWTEventListener(this);
		}
	}
	
	/**
	 * Render in ViewportOverlay : DRAW CANVAS
	 * @param g2
	 * @param viewDefinition ViewDefinition
	 * @param parameters TreeMap<String,Object> not used
	 */
	@Override
	public final void renderViewportOverlay(
                Graphics2D g2, 
                ViewDefinition viewDefinition, 
                TreeMap<String,Object> parameters)
	{
		//Return if system area is not defined
		if (!viewDefinition.hasSystemArea()) return;
		
		//Return if draw is not active
		if (!drawOnMapCanvas) return;
		
		//Save graphics 2D properties
		Composite c = g2.getComposite();
		// The state is saved because the helpers below change stroke, composite and color on the
		// shared Graphics2D. The finally block puts it back even after an error, so other overlays
		// are not painted with these settings.
		RenderingHints rh = g2.getRenderingHints();
		Color col = g2.getColor();
		Stroke st = g2.getStroke();
		
		//Draw image annotation elements
		try
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			ImagePixelDesignWindow imagePixelDesignWindow = controlPanel.getImagePixelDesignWindow();
			ImagePixelCreatorExtension extension = controlPanel.getExtension();

			Dimension imageDimension = imagePixelDesignWindow.getOriginalImageSize();

			double scale = viewDefinition.getWorkSet().getSystemToRenderScale();

			Point2D.Double origin = toRenderPoint(viewDefinition, 0, 0);
			
			Color color = extension.getImagePixelColor();
			
			//Draw axis
			double axisX = origin.getX();
			double axisY = origin.getY();
			//
			double axisLength = scale * 100000;
			//
			g2.setStroke(new BasicStroke(1f));
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
			g2.setColor(Color.BLACK);
			//
			SPath axisPath = new SPath(CoordinateModel.CM_2D);
			// Each axis extends 100000 system units on both sides of the system origin, scaled to
			// render pixels. This makes the axes run off screen at any practical zoom.
			axisPath.moveTo(new Coord2dDouble(axisX-axisLength, axisY));
			axisPath.lineTo(new Coord2dDouble(axisX+axisLength, axisY));
			//
			axisPath.moveTo(new Coord2dDouble(axisX, axisY-axisLength));
			axisPath.lineTo(new Coord2dDouble(axisX, axisY+axisLength));
			//
			g2.draw(axisPath);
			
			//Draw label 0,0
			double xLabel0 = origin.getX();
			double yLabel0 = origin.getY();
			//
			g2.setStroke(new BasicStroke(1f));
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
			g2.setColor(Color.BLACK);
			//
			String label0 = "(0,0)";
			// The label is offset 2 px right and 12 px down from the origin so it sits beside the
			// axis crossing rather than on it.
			g2.drawString(label0, (int)(xLabel0+2), (int)(yLabel0+12));
			
			//Draw pixel grid
			drawPixelGrid(viewDefinition, origin.getX(), origin.getY(), imageDimension, g2);
			
			//Draw pixel values
			if(extension.displayPixelValues())
			{
				// A local copy keeps one value through the null check and the use, even if the
				// field changes in between.
				Point point = mousePoint;

				if (point != null)
				{
					try
					{
						// The text is anchored 65 px left of and 2 px above the pointer, so the
						// cursor does not cover it.
						int xRender = (int)(point.getX()-65);
						int yRender = (int)(point.getY()-2);
						
						// The pointer is in render pixels, so it goes through the inverse
						// transform. The values shown are system coordinates rounded to whole
						// units, not Y-flipped image coordinates.
						AffineTransform mirrorTranslateOrigin = viewDefinition.getWorkSet().getRenderToSystemTransform();
						Point2D.Double ptSystem = new Point2D.Double(point.getX(), point.getY());
						mirrorTranslateOrigin.transform(ptSystem, ptSystem);

						String text = "(" + Numbers.doubleToString(ptSystem.getX(), 0) + ","
							+ Numbers.doubleToString(ptSystem.getY(), 0) + ")";

						g2.setStroke(new BasicStroke(1f));
						g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
						g2.setColor(Color.BLUE);
						g2.drawString(text, xRender, yRender);
					}
					catch (Exception ex)
					{
						Message.printError("ImagePixelMap2DOverlay", ex,
							"Error while draw XY mouse coordinate");
					}
				}
			}
			
			//Control pixel objects not converted in Orbit
			ArrayList<String> notConvertedPixelObjects = controlPanel.getNotConvertedPixelObjects();

			//Draw pixel objects
			drawPixelObjects(
				imagePixelDesignWindow, viewDefinition, g2, imageDimension,
				removeImage, removeBoxes, selectImage, selectBoxes,
				cornerEditImageYellow, cornerBoxes, centerEditImageGreen, centerBoxes,
				mousePoint, notConvertedPixelObjects, color);
			
			//Draw bounds in some options
			Point point = mousePoint;
			//
			Point2D.Double firstPoint = null;
			// Rubber band from the first clicked point to the pointer. The first point is stored
			// in system coordinates and needs the forward transform; the pointer is already in
			// render pixels.
			if(imagePixelDesignWindow.addBoundsActive() &&
				(firstPoint = imagePixelDesignWindow.getFirstSystemPoint()) != null
				&& point != null)
			{
				AffineTransform mirrorTranslateOrigin = viewDefinition.getWorkSet().getSystemToRenderTransform();
				Point2D.Double ptFirstPoint = new Point2D.Double();
				mirrorTranslateOrigin.transform(firstPoint, ptFirstPoint);
				
				//Draw rectangle
				double xMin = Math.min(point.getX(), ptFirstPoint.getX());
				// Min and max are taken so the box draws correctly whichever direction the pointer
				// moves from the first point.
				double yMin = Math.min(point.getY(), ptFirstPoint.getY());
				double xMax = Math.max(point.getX(), ptFirstPoint.getX());
				double yMax = Math.max(point.getY(), ptFirstPoint.getY());
				//
				g2.setStroke(new BasicStroke(1.5f));
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				g2.setColor(color.brighter());
				//
				SPath rectanglePath = new SPath(CoordinateModel.CM_2D);
				rectanglePath.moveTo(new Coord2dDouble(xMin, yMin));
				rectanglePath.lineTo(new Coord2dDouble(xMax, yMin));
				rectanglePath.lineTo(new Coord2dDouble(xMax, yMax));
				rectanglePath.lineTo(new Coord2dDouble(xMin, yMax));
				rectanglePath.close();
				//
				g2.draw(rectanglePath);
			}
			
			//Draw lines
			drawLinesPreview(imagePixelDesignWindow, viewDefinition, g2, mousePoint, color);
			
			//Draw areas
			drawAreasPreview(imagePixelDesignWindow, viewDefinition, g2, mousePoint, color);
			
			//Draw pixel rectangle 1/2
			I_ViewportComponent viewportComponent = controlPanel.getViewportComponent2D();
			Point pt = mousePoint;
			boolean ctrl = ctrlKeyDown;
			//
			if (pt != null && imagePixelDesignWindow.actionNewRemoveActive() &&
				imagePixelDesignWindow.addBoundsActive() && imageDimension != null)
			{
				//ImageHeight
				double imageHeight = imageDimension.getHeight();
				
				//Convert mouse point to system
				Point2D.Double ptSystem = PlacePointFunction.screenToSystem(viewportComponent, pt, false);
				
				//Get new rectangle
				Rectangle2D.Double newRectangle = null;
				
				// Option 1 is checked before option 2. If neither is active, no preview rectangle
				// is drawn.
				if(imagePixelDesignWindow.optionRectangle1Active())
				{
					// Holding Ctrl selects the extension's Ctrl variant of the rectangle for the
					// same pointer position.
					if(ctrl)
						newRectangle = extension.getPixelRectangle1Ctrl(ptSystem, imageHeight);
					else
						newRectangle = extension.getPixelRectangle1(ptSystem, imageHeight);
				}
				else if(imagePixelDesignWindow.optionRectangle2Active())
				{
					if(ctrl)
						newRectangle = extension.getPixelRectangle2Ctrl(ptSystem, imageHeight);
					else
						newRectangle = extension.getPixelRectangle2(ptSystem, imageHeight);
				}
				
				//Draw new rectangle
				if(newRectangle!=null)
				{
					g2.setStroke(new BasicStroke(2f));
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
					g2.setColor(color.brighter());
					
					//Draw rectangle
					SPath rectanglePath = toRenderRectanglePath(viewDefinition, imageHeight, newRectangle);
					//
					g2.draw(rectanglePath);		
				}
			}
		}
		catch (Exception ex)
		{
			Message.printError("ImagePixelMap2DOverlay", ex,
					  "Error while render image-pixel overlay");
		}
		finally
		{
			//Restore graphics 2D properties
			g2.setComposite(c);
        	g2.setRenderingHints(rh);
        	g2.setColor(col);
        	g2.setStroke(st);
		}
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="MouseMotionListener methods">

	/**
	 * Mouse dragged
	 * @param mouseEvent MouseEvent 
	 */
	@Override
	public final void mouseDragged(MouseEvent mouseEvent) 
	{
		//If it is a vertex of a geometry 
		if(draggedCoordinate!=null)
		{
			//Point
			Point pt = mouseEvent.getPoint();
			//
			if(pt==null) return;
			
			//Get parent window 
			ImagePixelDesignWindow imagePixelDesignWindow = controlPanel.getImagePixelDesignWindow();

			//Get image dimension
			Dimension imageDimension = imagePixelDesignWindow.getOriginalImageSize();
			//
			if(imageDimension==null) return;
			//
			double imageHeight = imageDimension.getHeight();
			
			//Convert point
			java.awt.geom.Point2D.Double ptSystem = PlacePointFunction.screenToSystem(controlPanel.getViewportComponent2D(), pt, false);
			
			//Set modified point
			draggedCoordinate.setX(ptSystem.getX());
			// Pixel objects keep Y measured from the image's top edge, while system Y is flipped.
			// With an image 1000 high, a pointer at system Y 250 is written as 750. The value goes
			// straight into the coordinate object captured in mousePressed, and no setter on the
			// owning pixel object is called.
			draggedCoordinate.setY(imageHeight - ptSystem.getY());
			
			//Render Viewport
			controlPanel.getViewportComponent2D().render();
		}
		//If it is a modified corner/center of a rectangle
		else if(modificationType!=null && modifiedRectangle!=null)
		{
			//Point
			Point pt = mouseEvent.getPoint();
			//
			if(pt==null) return;
			
			//Get parent window 
			ImagePixelDesignWindow imagePixelDesignWindow = controlPanel.getImagePixelDesignWindow();
			
			//Get image dimension
			Dimension imageDimension = imagePixelDesignWindow.getOriginalImageSize();
			//
			if(imageDimension==null) return;
			//
			double imageHeight = imageDimension.getHeight();
			
			//Convert point
			Point2D.Double ptSystem = PlacePointFunction.screenToSystem(controlPanel.getViewportComponent2D(), pt, false);
			
			//Modify rectangle 
			Rectangle2D.Double modifiedRectangleBounds = modifiedRectangle.getRectangle();
			//
			double xMin = 0;
			double xMax = 0;
			double yMin = 0;
			double yMax = 0;
			//
			if(modificationType.equals("minx_miny"))
			{
				// Only the edges that meet at the dragged corner follow the pointer. The opposite
				// corner stays fixed, and the pointer Y is flipped into image space first.
				xMin = ptSystem.getX();
				xMax = modifiedRectangleBounds.getMaxX();
				yMin = imageHeight - ptSystem.getY();
				yMax = modifiedRectangleBounds.getMaxY();
			}
			else if(modificationType.equals("minx_maxy"))
			{
				xMin = ptSystem.getX();
				xMax = modifiedRectangleBounds.getMaxX();
				yMin = modifiedRectangleBounds.getMinY();
				yMax = imageHeight - ptSystem.getY();
			}
			else if(modificationType.equals("maxx_maxy"))
			{
				xMin = modifiedRectangleBounds.getMinX();
				xMax = ptSystem.getX();
				yMin = modifiedRectangleBounds.getMinY();
				yMax = imageHeight - ptSystem.getY();
			}
			else if(modificationType.equals("maxx_miny"))
			{
				xMin = modifiedRectangleBounds.getMinX();
				xMax = ptSystem.getX();
				yMin = imageHeight - ptSystem.getY();
				yMax = modifiedRectangleBounds.getMaxY();
			}
			else if(modificationType.equals("center"))
			{
				//xCenter - mouse x position
				double xCenter = ptSystem.getX() - modifiedRectangleBounds.getCenterX();
				
				//yCenter - mouse y position
				double yCenter = imageHeight - ptSystem.getY() - modifiedRectangleBounds.getCenterY();
				
				// Center drag translates all four edges by the offset between the pointer and the
				// current center, so the size never changes. Example: X bounds 100..200 have
				// center 150, and a pointer at X 170 gives offset 20 and new bounds 120..220.
				xMin = modifiedRectangleBounds.getMinX() + xCenter;
				xMax = modifiedRectangleBounds.getMaxX() + xCenter;
				yMin = modifiedRectangleBounds.getMinY() + yCenter;
				yMax = modifiedRectangleBounds.getMaxY() + yCenter;
			}
			else
			{
				return;
			}
			
			// A drag that would push the moved edge onto or past the opposite edge is ignored, so
			// the rectangle keeps its last valid bounds instead of flipping or collapsing to zero
			// width or height.
			if(xMin>=xMax || yMin>=yMax) return; 
			
			Rectangle2D.Double newRectangleBounds = ImagePixelUtils.getPixelRectangleDouble(xMin, yMin, xMax, yMax);
			
			modifiedRectangle.setRectangle(newRectangleBounds);
			
			//Render Viewport
			controlPanel.getViewportComponent2D().render();
		}
	}

	/**
	 * Mouse moved
	 * @param mouseEvent MouseEvent 
	 */
	@Override
	public final void mouseMoved(MouseEvent mouseEvent) 
	{
		//Return if draw is not active
		if (!drawOnMapCanvas) return;
		
		mousePoint = mouseEvent.getPoint();

		//Update cursor
		ImagePixelDesignWindow imagePixelDesignWindow = controlPanel.getImagePixelDesignWindow();
		
		//Mouse over select/remove box
		boolean overSelect = false;
		// Hit tests use the boxes recorded during the previous render. When several apply, the
		// remove or select boxes (cursor 12) take priority over edit handles (cursor 13).
		boolean overCorner = false;
				
		//Test if mouse is over remove boxes
		if(imagePixelDesignWindow.actionNewRemoveActive())
		{
			for(int i=0; i<removeBoxes.size(); i++)
			{
				SPath removeBox = removeBoxes.get(i);
				
				if(removeBox.contains(mousePoint.getX(), mousePoint.getY()))
				{
					overSelect = true;
				}
			}
		}
		
		//Test if mouse is over select boxes or corner/center handlers
		if(imagePixelDesignWindow.actionEditActive())
		{
			for(int i=0; i<selectBoxes.size(); i++)
			{
				SPath selectBox = selectBoxes.get(i);
				
				if(selectBox.contains(mousePoint.getX(), mousePoint.getY()))
				{
					overSelect = true;
				}
			}
			
			for(int i=0; i<cornerBoxes.size(); i++)
			{
				SPath cornerBox = cornerBoxes.get(i);
				
				if(cornerBox.contains(mousePoint.getX(), mousePoint.getY()))
					overCorner = true;
			}
			
			for(int i=0; i<centerBoxes.size(); i++)
			{
				SPath centerBox = centerBoxes.get(i);
				
				if(centerBox.contains(mousePoint.getX(), mousePoint.getY()))
					overCorner = true;
			}
		}
		
		//Set cursor
		if(overSelect)
			imagePixelDesignWindow.setActiveCursor(12);
		else if(overCorner)
			imagePixelDesignWindow.setActiveCursor(13);  
		else if (imagePixelDesignWindow.canDrawing())
			imagePixelDesignWindow.setActiveCursor(1);
		else
			imagePixelDesignWindow.setActiveCursor(-1);
		
		//Request focus for the application container
		Container container = controlPanel.getApplication().getContainer();
		// Focus is pulled back to the application container on each move, so Ctrl, Shift and arrow
		// key presses are delivered inside the application while the pointer is over the map.
		container.requestFocus();
		
		// Paint ViewportOverlay
		controlPanel.getViewportComponent2D().render();
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="MouseListener methods">
	
	/**
	 * Mouse clicked
	 * @param mouseEvent MouseEvent 
	 */
	@Override
	public final void mouseClicked(MouseEvent mouseEvent) 
	{
		// AWT sends clicked after released, so this flag stays set until the next button release
		// clears it. Only exactly two clicks count; a triple click resets it.
		doubleClicked = (mouseEvent.getClickCount() == 2);
	}

	/**
	 * Mouse entered into Orbit map
	 * @param mouseEvent MouseEvent 
	 */
	@Override
	public final void mouseEntered(MouseEvent mouseEvent) {}

	/**
	 * Mouse exited from Orbit map
	 * @param mouseEvent MouseEvent 
	 */
	@Override
	public final void mouseExited(MouseEvent mouseEvent) 
	{
		//Reset mouse point
		mousePoint = null;
		
		//Reset dragged geometry coordinate
		draggedCoordinate =  null;
		
		//Reset modified rectangle and type of modification
		modifiedRectangle =  null;
		// Leaving the component ends any drag in progress even with the button still held, and
		// clears hover feedback on the next render.
		modificationType =  null;
	} 

	/**
	 * Mouse pressed
	 * @param mouseEvent MouseEvent 
	 */
	@Override
	public final void mousePressed(MouseEvent mouseEvent) 
	{
		//Reset dragged geometry coordinate
		draggedCoordinate =  null;
		
		//Reset modified rectangle and type of modification
		modifiedRectangle =  null;
		// The drag state is cleared before the early returns, so any press ends the previous edit
		// even when no new handle is hit.
		modificationType =  null;
		
		//Return if draw is not active
		if (!drawOnMapCanvas) return;
		
		//Return if the button is the right one
		if (SwingUtilities.isRightMouseButton(mouseEvent)) return;

		//Return if mouse point is null
		Point pt = mouseEvent.getPoint();
		//
		if(pt==null) return;
		
		//Is edit cursor active
		ImagePixelDesignWindow imagePixelDesignWindow = controlPanel.getImagePixelDesignWindow();
		//
		if(!imagePixelDesignWindow.isActiveCursorType(13)) return;
		
		//Get image height
		//
		Dimension imageDimension = imagePixelDesignWindow.getOriginalImageSize();
		//
		if(imageDimension==null) return;
		//	
		double imageHeight = imageDimension.getHeight();
		//	
		ViewDefinition viewDefinition = controlPanel.getViewDefinition2D();
		
		//Test if mouse is over a corner of a rectangle
		PixelDetectionRectangle[] rectangles = imagePixelDesignWindow.getPixelRectangles();
		// Handle positions are recomputed from the model here rather than read from cornerBoxes,
		// so a press works even before the next render. The search stops at the first hit in this
		// order: rectangle corners, rectangle center, coordinates, line vertices, area vertices.
		// Where handles overlap, the earlier one wins.
		if(rectangles!=null)
		{
			for(int i=0; i<rectangles.length; i++)
			{
				//Rectangle
				PixelDetectionRectangle pixelRectangle = rectangles[i];
				//Rectangle bounds
				Rectangle2D.Double rectangleBounds = pixelRectangle.getRectangle();
				
				//Point (X min, Y min)
				Coord2dDouble coord = new Coord2dDouble(rectangleBounds.getMinX(), rectangleBounds.getMinY());
				coord = toRenderCoordinate(viewDefinition, imageHeight, coord);
				// Corner hit boxes take their size from the yellow handle image and the center box
				// from the green one, matching what drawPixelObjects draws.
				if(getEditCornerBox(this, coord).contains(pt.getX(), pt.getY()))
				{
					modifiedRectangle = pixelRectangle;
					modificationType = "minx_miny";
					return;
				}
				
				//Point (X min, Y max)
				coord = new Coord2dDouble(rectangleBounds.getMinX(), rectangleBounds.getMaxY());
				coord = toRenderCoordinate(viewDefinition, imageHeight, coord);
				if(getEditCornerBox(this, coord).contains(pt.getX(), pt.getY()))
				{
					modifiedRectangle = pixelRectangle;
					modificationType = "minx_maxy";
					return;
				}
				
				//Point (X max, Y max)
				coord = new Coord2dDouble(rectangleBounds.getMaxX(), rectangleBounds.getMaxY());
				coord = toRenderCoordinate(viewDefinition, imageHeight, coord);
				if(getEditCornerBox(this, coord).contains(pt.getX(), pt.getY()))
				{
					modifiedRectangle = pixelRectangle;
					modificationType = "maxx_maxy";
					return;
				}
				
				//Point (X max, Y min)
				coord = new Coord2dDouble(rectangleBounds.getMaxX(), rectangleBounds.getMinY());
				coord = toRenderCoordinate(viewDefinition, imageHeight, coord);
				if(getEditCornerBox(this, coord).contains(pt.getX(), pt.getY()))
				{
					modifiedRectangle = pixelRectangle;
					modificationType = "maxx_miny";
					return;
				}
				
				//Point (X,Y - center)
				coord = new Coord2dDouble(rectangleBounds.getCenterX(), rectangleBounds.getCenterY());
				coord = toRenderCoordinate(viewDefinition, imageHeight, coord);
				if(getEditCenterBox(this, coord).contains(pt.getX(), pt.getY()))
				{
					modifiedRectangle = pixelRectangle;
					modificationType = "center";
					return;
				}
			}
		}
		
		//Test if mouse is over a coordinate
		PixelDetectionCoordinate[] coordinates = imagePixelDesignWindow.getPixelCoordinates();
		if(coordinates!=null)
		{
			for(int i=0; i<coordinates.length; i++)
			{
				//Coordinate
				PixelDetectionCoordinate pixelCoordinate = coordinates[i];
				Coord2dDouble coord = pixelCoordinate.getCoordinate();
				Coord2dDouble renderCoord = toRenderCoordinate(viewDefinition, imageHeight, coord);
				
				if(getEditCornerBox(this, renderCoord).contains(pt.getX(), pt.getY()))
				{
					// The captured object is the one returned by the pixel coordinate, and
					// mouseDragged writes into it directly.
					draggedCoordinate = coord;
					return;
				}
			}
		}
		
		//Test if mouse is over one line
		PixelDetectionLine[] lines = imagePixelDesignWindow.getPixelLines();
		if(lines!=null)
		{
			for(int i=0; i<lines.length; i++)
			{
				//Line
				PixelDetectionLine pixelLine = lines[i];
				
				//Test coords
				CoordinateIterator coordIt = pixelLine.getLine().getCoordinateIterator();
		
				while(coordIt.hasNext())
				{
					Coord2dDouble coord = (Coord2dDouble)coordIt.next();
					Coord2dDouble renderCoord = toRenderCoordinate(viewDefinition, imageHeight, coord);
					
					if(getEditCornerBox(this, renderCoord).contains(pt.getX(), pt.getY()))
					{
						// The iterator's coordinate is captured as-is, so a drag moves this vertex
						// of the line path itself.
						draggedCoordinate = coord;
						return;
					}
				}
			}
		}
		
		//Test if mouse is over one area
		PixelDetectionArea[] areas = imagePixelDesignWindow.getPixelAreas();
		if(areas!=null)
		{
			for(int i=0; i<areas.length; i++)
			{
				//Area
				PixelDetectionArea pixelArea = areas[i];
				
				//Test coords
				CoordinateIterator coordIt = pixelArea.getArea().getCoordinateIterator();
		
				while(coordIt.hasNext())
				{
					Coord2dDouble coord = (Coord2dDouble)coordIt.next();
					Coord2dDouble renderCoord = toRenderCoordinate(viewDefinition, imageHeight, coord);
					
					if(getEditCornerBox(this, renderCoord).contains(pt.getX(), pt.getY()))
					{
						draggedCoordinate = coord;
						return;
					}
				}
			}
		}
	}

	/**
	 * Mouse released
	 * @param mouseEvent MouseEvent 
	 */
	@Override
	public final void mouseReleased(MouseEvent mouseEvent) 
	{
		// Releasing the button ends any corner, center or vertex drag.
		doubleClicked = false;
		
		//Reset dragged geometry coordinate
		draggedCoordinate =  null;
		
		//Reset modified rectangle and type of modification
		modifiedRectangle =  null;
		modificationType =  null;
	}

	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="AWTEventListener methods">
	
	/**
	 * Event dispatched
	 * @param awtEvent AWTEvent
	 */
	@Override
	public final void eventDispatched(AWTEvent awtEvent) 
	{
		//Deactivate ctrl
		ctrlKeyDown = false;
		
		// Only key events are requested at registration. The check guards the cast if other events
		// arrive.
		if (!(awtEvent instanceof KeyEvent))
			return;
		
		KeyEvent key = (KeyEvent) awtEvent;
		int eventType = key.getID();

		if (eventType == KeyEvent.KEY_PRESSED)
		{
			//Get key code
			int keyCode = key.getKeyCode();

			//Ctrl
			if (keyCode == KeyEvent.VK_CONTROL)
			{
				ctrlKeyDown = true;
			}
			//Option 1/2 in rectangle drawing
			else if (keyCode == KeyEvent.VK_SHIFT)
			{
				// Shift switches between rectangle option 1 and option 2, which
				// renderViewportOverlay reads to pick the preview rectangle.
				controlPanel.getImagePixelPanel().goToAnotherRectangleOption();
			}
			//Go to previous annotation item
			else if (keyCode == KeyEvent.VK_LEFT)
			{				
				//Main window
				ImagePixelDesignWindow imagePanoramaDesignWindow = 
					controlPanel.getImagePixelDesignWindow();
				
				//Previous item
				imagePanoramaDesignWindow.goToPreviousImageAnnotationItem(1);
			}
			//Go to next annotation item
			else if (keyCode == KeyEvent.VK_RIGHT)
			{				
				//Main window
				ImagePixelDesignWindow imagePanoramaDesignWindow = controlPanel.getImagePixelDesignWindow();
				
				//Next item
				imagePanoramaDesignWindow.goToNextImageAnnotationItem(1);
			}
		}
		
		// The viewport is repainted on every key event, not only on presses, so the preview
		// follows Ctrl being released.
		I_ViewportComponent vp = controlPanel.getViewportComponent2D();

		// Paint ViewportOverlay
		vp.render();
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Static utils methods">
	
	/**
	 * Draws pixel grid over image
	 * @param viewDefinition ViewDefinition
	 * @param x double
	 * @param y double
	 * @param imageDimension Dimension
	 * @param g2 Graphics2D
	 */
	private static void drawPixelGrid(
		ViewDefinition viewDefinition,
		double x, double y,
		Dimension imageDimension,
		Graphics2D g2)
	{
		//If image dimension is undefined
		if(imageDimension==null)
			return;
		
		//Grid stroke
		g2.setStroke(new BasicStroke(0.5f));
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
		g2.setColor(Color.BLACK);

		//Height and width of the grid
		double height = imageDimension.height*viewDefinition.getWorkSet().getSystemToRenderScale();
		double width = imageDimension.width*viewDefinition.getWorkSet().getSystemToRenderScale();
		
		//Pixel size
		int pixelSize = 100;
		
		//Number of lines
		int nbLines = imageDimension.width/pixelSize;
		
		//Draw lines
		for(int i=0; i<nbLines; i++)
		{
			//Dimension of vertical/horizontal lines
			int x_y = (i+1)*pixelSize;
			
			// Both line sets stop at the smaller of the two image dimensions. For a 1050 x 400
			// image, lines are drawn at 100, 200, 300 and 400 only.
			if(x_y > imageDimension.height)
				break;
								
			//Draw vertical line
			double x_y_div = x_y*viewDefinition.getWorkSet().getSystemToRenderScale();
			//
			SPath pathVertical = new SPath(CoordinateModel.CM_2D);
			// Vertical lines run from the origin toward decreasing render Y by the full scaled
			// height, matching the Y flip used for pixel objects.
			pathVertical.moveTo(new Coord2dDouble(x+x_y_div, y));
			pathVertical.lineTo(new Coord2dDouble(x+x_y_div, y-height));
			//
			g2.draw(pathVertical);
			
			//Draw horizontal line
			SPath pathHorizontal = new SPath(CoordinateModel.CM_2D);
			pathHorizontal.moveTo(new Coord2dDouble(x, y-x_y_div));
			pathHorizontal.lineTo(new Coord2dDouble(x+width, y-x_y_div));
			//
			g2.draw(pathHorizontal);
		}
	}
	
	/**
	 * To render point in Orbit viewport
	 * @param viewDefinition ViewDefinition
	 * @param x double
	 * @param y double
	 * @return java.awt.geom.Point2D.Double
	 */
	private static java.awt.geom.Point2D.Double toRenderPoint(
        ViewDefinition viewDefinition,
        double x, double y)
	{
		java.awt.geom.Point2D.Double inputPoint =
			new java.awt.geom.Point2D.Double(x, y);
		
		AffineTransform affineTransform=
			viewDefinition.getWorkSet().getSystemToRenderTransform();
		
		java.awt.geom.Point2D.Double point = new java.awt.geom.Point2D.Double();
		//
		affineTransform.transform(inputPoint, point);
		
		return point;
	}
	
	/**
	 * Transform a path to layer coordinates
         * @param viewDefinition
         * @param heightLayer
         * @param path
         * @param createClosedPath
         * @return 
	 */
	private static SPath transformPath(
            ViewDefinition viewDefinition,
            double heightLayer,
            SPath path,
            boolean createClosedPath)
	{
		//Get transform
		AffineTransform transform = viewDefinition.getWorkSet().getSystemToRenderTransform();
		
		//Get coord iterator
		CoordinateIterator coordinateIterator = path.getCoordinateIterator();
		
		//Output path
		SPath outputPath = new SPath(CoordinateModel.CM_2D);
		
		//Transform point to render point
		while(coordinateIterator.hasNext())
		{
			Coordinate coord = coordinateIterator.next();
			
			double x = coord.getX();
			// Converts from image Y, measured from the top, to system Y before the view transform.
			// Example: with height 1000, a Y of 200 becomes 800.
			double y = heightLayer - coord.getY(); //Change Y origin
			
			java.awt.geom.Point2D.Double from =
				new java.awt.geom.Point2D.Double(x, y);
			
			java.awt.geom.Point2D.Double to = new java.awt.geom.Point2D.Double();
			//
			transform.transform(from, to);
			
			// The first coordinate starts the path and every later one is joined with a line, so
			// all coordinates of the input end up in one connected polyline.
			if(outputPath.isEmpty())
				outputPath.moveTo(new Coord2dDouble(to.getX(), to.getY()));
			else
				outputPath.lineTo(new Coord2dDouble(to.getX(), to.getY()));
		}
		
		//Close path
		if(createClosedPath)
			outputPath.close();
		
		return outputPath;
	}
	
	/**
	 * To render rectangle
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param rectangleBounds
	 * @return 
	 */
	private static SPath toRenderRectanglePath(
        ViewDefinition viewDefinition,
        double heightLayer,
        java.awt.geom.Rectangle2D.Double rectangleBounds)
	{
		return transformPath(viewDefinition, heightLayer, ImagePixelUtils.createPixelArea(rectangleBounds), true);
	}
	
	/**
	 * S-Path from input bounds
	 * @param path
	 * @return SPath
	 */
	private static SPath boundsPath(SPath path)
	{
		//Rectangle bounds
		Rectangle2D bounds = path.getBounds2D();
		
		//Create SPath from bounds
		return ImagePixelUtils.createSPathFromBounds(bounds);
	}
	
	/**
	 * To render line
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param linePath SPath
	 * @return SPath
	 */
	private static SPath transformLine(
        ViewDefinition viewDefinition,
        double heightLayer,
        SPath linePath)
	{
		return transformPath(viewDefinition, heightLayer, linePath, false);
	}
	
	/**
	 * To render polygon
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param polygonPath SPath
	 * @return SPath
	 */
	private static SPath transformClosedPath(
        ViewDefinition viewDefinition,
        double heightLayer,
        SPath polygonPath)
	{
		return transformPath(viewDefinition, heightLayer, polygonPath, true);
	}
	
	/**
	 * To render coordinate
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param coordinate Coord2dDouble
	 * @return Coord2dDouble
	 */
	private static Coord2dDouble toRenderCoordinate(
        ViewDefinition viewDefinition,
        double heightLayer,
        Coord2dDouble coordinate)
	{
		// Same Y flip as transformPath. With height 1000, (300, 200) becomes system point (300,
		// 800) and is then transformed to render pixels.
		Point2D.Double point = toRenderPoint(viewDefinition, coordinate.getX(), heightLayer - coordinate.getY());
		
		return new Coord2dDouble(point.getX(), point.getY());
	}
	
	/**
	 * Remove box for rectangle in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param rectangle 
	 * @return SPath
	 */
	public static SPath getRemoveBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionRectangle rectangle)
	{
		//Rectangle path
		Rectangle2D.Double rectangleBounds = rectangle.getRectangle();
		
		// The box is centered on the rectangle's render bounds, the same place drawPixelObjects
		// draws the remove icon.
		SPath rectanglePath = toRenderRectanglePath(viewDefinition, heightLayer, rectangleBounds);
		
		//Center X and Y
		int centerX = (int) rectanglePath.getBounds2D().getCenterX();
		int centerY = (int) rectanglePath.getBounds2D().getCenterY();
		
		return overlay.createRemoveBox(centerX, centerY);
	}
	
	/**
	 * Remove box for coordinate in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param coordinate 
	 * @return SPath
	 */
	public static SPath getRemoveBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionCoordinate coordinate)
	{
		//Coordinate path
		Coord2dDouble coordinatePoint = coordinate.getCoordinate();
				
		//Render coordinate
		Coord2dDouble renderPoint = toRenderCoordinate(viewDefinition, heightLayer, coordinatePoint);
		
		//Center X and Y
		int centerX = (int) renderPoint.getX();
		int centerY = (int) renderPoint.getY();
		//
		return overlay.createRemoveBox(centerX, centerY);
	}
	
	/**
	 * Remove box for line in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param line 
	 * @return SPath
	 */
	public static SPath getRemoveBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionLine line)
	{
		//Line path
		SPath renderLinePath = transformLine(viewDefinition, heightLayer, line.getLine());
				
		//Get rectangle bounds
		SPath rectanglePath = boundsPath(renderLinePath);
		
		//Center X and Y
		int centerX = (int) rectanglePath.getBounds2D().getCenterX();
		int centerY = (int) rectanglePath.getBounds2D().getCenterY();
		
		return overlay.createRemoveBox(centerX, centerY);
	}
	
	/**
	 * Remove box for area in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param area 
	 * @return SPath
	 */
	public static SPath getRemoveBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionArea area)
	{
		//Area path
		SPath renderPolygonPath = transformClosedPath(viewDefinition, heightLayer, area.getArea());
			
		//Get box point
		Coordinate boxPoint = PixelDetectionOverlay.getCoordinateFromArea(renderPolygonPath);
		
		//Center X and Y
		int centerX = (int) boxPoint.getX();
		int centerY = (int) boxPoint.getY();
		
		return overlay.createRemoveBox(centerX, centerY);
	}
	
	/**
	 * Select box for rectangle in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param rectangle 
	 * @return SPath
	 */
	public static SPath getSelectBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionRectangle rectangle)
	{
		//Rectangle path
		Rectangle2D.Double rectangleBounds = rectangle.getRectangle();
		
		SPath rectanglePath = toRenderRectanglePath(viewDefinition, heightLayer, rectangleBounds);
		
		//Center X and Y
		int centerX = (int) rectanglePath.getBounds2D().getCenterX();
		int centerY = (int) rectanglePath.getBounds2D().getCenterY();
		
		return overlay.createSelectBox(centerX, centerY);
	}
	
	/**
	 * Select box for coordinate in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param coordinate 
	 * @return SPath
	 */
	public static SPath getSelectBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionCoordinate coordinate)
	{
		//Coordinate path
		Coord2dDouble coordinatePoint = coordinate.getCoordinate();
				
		//Render coordinate
		Coord2dDouble renderPoint = toRenderCoordinate(viewDefinition, heightLayer, coordinatePoint);
		
		//Center X and Y
		int centerX = (int) renderPoint.getX()+12;
		int centerY = (int) renderPoint.getY();
		//
		return overlay.createSelectBox(centerX, centerY);
	}
	
	/**
	 * Select box for line in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param line 
	 * @return SPath
	 */
	public static SPath getSelectBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionLine line)
	{
		//Line path
		SPath renderLinePath = transformLine(viewDefinition, heightLayer, line.getLine());
				
		//Get rectangle bounds
		SPath rectanglePath = boundsPath(renderLinePath);
		
		//Center X and Y
		int centerX = (int) rectanglePath.getBounds2D().getCenterX();
		int centerY = (int) rectanglePath.getBounds2D().getCenterY();
		
		return overlay.createSelectBox(centerX, centerY);
	}
	
	/**
	 * Select box for area in render coordinates
	 * @param overlay ImagePixelMap2DOverlay
	 * @param viewDefinition ViewDefinition
	 * @param heightLayer double
	 * @param area 
	 * @return SPath
	 */
	public static SPath getSelectBox(ImagePixelMap2DOverlay overlay,
		ViewDefinition viewDefinition, double heightLayer, PixelDetectionArea area)
	{
		//Area path
		SPath renderPolygonPath = transformClosedPath(viewDefinition, heightLayer, area.getArea());
			
		//Get box point
		Coordinate boxPoint = PixelDetectionOverlay.getCoordinateFromArea(renderPolygonPath);
		
		//Center X and Y
		int centerX = (int) boxPoint.getX();
		int centerY = (int) boxPoint.getY();
		
		return overlay.createSelectBox(centerX, centerY);
	}
	
	/**
	 * Corner box
	 * @param overlay ImagePixelMap2DOverlay
	 * @param coordinate Coordinate
	 * @return SPath
	 */
	public static SPath getEditCornerBox(ImagePixelMap2DOverlay overlay, Coordinate coordinate) 
	{
		// The box is centered on the truncated coordinate. With integer halving, a 15 px wide
		// image covers X-7 to X+8.
		int centerX = (int)coordinate.getX();
		int centerY = (int)coordinate.getY();
		
		int w = overlay.cornerEditImageYellow.getWidth(null);
		int h = overlay.cornerEditImageYellow.getHeight(null);

		return 
                    createBox(centerX + (-w/2), centerY + (-h/2), w, h);
	}

	/**
	 * Center box
	 * @param overlay ImagePixelMap2DOverlay
	 * @param coordinate Coordinate
	 * @return SPath
	 */
	public static SPath getEditCenterBox(ImagePixelMap2DOverlay overlay, Coordinate coordinate) 
	{
		int centerX = (int)coordinate.getX();
		int centerY = (int)coordinate.getY();
		
		int w = overlay.centerEditImageGreen.getWidth(null);
		int h = overlay.centerEditImageGreen.getHeight(null);

		return 
                    createBox(centerX + (-w/2), centerY + (-h/2), w, h);
	}

        /**
         * Creates an S-Path with the specified <code>Rectangle</code> dimensions
         * @param centerX int x of the first corner
         * @param centerY int y of the first corner
         * @param w int <code>int</code> representing the width of the <code>Rectangle</code>
         * @param h int <code>int</code> representing the height of the <code>Rectangle</code>
         * @return SPath
         */
	private static SPath createBox(int centerX, int centerY, int w, int h)
        {
		// Despite the parameter names, centerX and centerY are the top-left corner of the box.
		SPath box = new SPath(CoordinateModel.CM_2D);
		box.moveTo(new Coord2dDouble(centerX, centerY));
		box.lineTo(new Coord2dDouble(centerX+w, centerY));
		box.lineTo(new Coord2dDouble(centerX+w, centerY+h));
		box.lineTo(new Coord2dDouble(centerX, centerY+h));
		box.close();
		
		return box;
	}
	
	/**
	 * Remove box sized by the remove image
	 * @param centerX int x centroid
	 * @param centerY int y centroid
	 * @return SPath
	 */
	private SPath createRemoveBox(int centerX, int centerY)
        {
		int w = removeImage.getWidth(null);
		int h = removeImage.getHeight(null);

		return 
                    createBox(centerX + (-w/2), centerY + (-h/2), w, h);
	}
	
	/**
	 * Select box sized by the select image
	 * @param centerX int x centroid
	 * @param centerY int y centroid
	 * @return SPath
	 */
	private SPath createSelectBox(int centerX, int centerY)
        {
		int w = selectImage.getWidth(null);
		int h = selectImage.getHeight(null);

		return 
                    createBox(centerX + (-w/2), centerY + (-h/2), w, h);
	}

	/**
	 * Contains point
	 * @param boxToRemove SPath
	 * @param point Point
	 * @return boolean
	 */
	private static boolean containsPoint(SPath boxToRemove, Point point) 
	{
		if (point == null)
			return false;
		
		if (boxToRemove != null)
			return 
                            boxToRemove.contains(point.getX(), point.getY());

		return false;
	}

	/**
	 * Contains point
	 * @param boxToRemove SPath
	 * @param boxSelect SPath
	 * @param point Point
	 * @return boolean
	 */
	private static boolean containsPointInEither(SPath boxToRemove, SPath boxSelect, Point point) 
	{
		if (point == null)
			return false;
		
		if (boxToRemove != null && boxToRemove.contains(point.getX(), point.getY()))
			return true;
		
		if (boxSelect != null && boxSelect.contains(point.getX(), point.getY()))
			return true;
		
		return false;
	}
	
	/**
	 * Create box with image dimensions
	 * @param centerX int
	 * @param centerY int
	 * @param image Image
	 * @return SPath
	 */
	private static SPath createImageBox(int centerX, int centerY, Image image)
        {
		int w = image.getWidth(null);
		int h = image.getHeight(null);

		return 
                    createBox(centerX + (-w/2), centerY + (-h/2), w, h);
	}

	/**
	 * Draw image in bounds
	 * @param g2 Graphics2D
	 * @param bounds Rectangle2D
	 * @param image Image
	 */
	private static void drawImageInBounds(Graphics2D g2, Rectangle2D bounds, Image image)
	{
		Composite composite = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		
		// The image is stretched to the given bounds and drawn fully opaque. The previous
		// composite is restored afterwards.
		int centerX = (int)bounds.getCenterX();
		int centerY = (int)bounds.getCenterY();
		int w = (int)bounds.getWidth();
		int h = (int)bounds.getHeight();
		
		int newCenterX = centerX + (-w/2);
		int newCenterY = centerY + (-h/2);
		int newW = w;
		int newH = h;
		
		g2.drawImage(image, newCenterX, newCenterY, newW, newH, null);

		g2.setComposite(composite);
	}
	
	/**
	 * Draws image centered at coordinate
         * @param g2
         * @param coord
         * @param image
         * @return 
	 */
	private static SPath drawImageAtCoordinate(Graphics2D g2, Coordinate coord, Image image) 
	{
		int centerX = (int)coord.getX();
		int centerY = (int)coord.getY();
		
		Composite composite = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

		int w = image.getWidth(null);
		int h = image.getHeight(null);

		int newCenterX = centerX + (-w/2);
		int newCenterY = centerY + (-h/2);
		int newW = w;
		int newH = h;

		g2.drawImage(image, newCenterX, newCenterY, newW, newH, null);

		g2.setComposite(composite);

		// The returned box matches exactly where the image was drawn, so hit tests line up with
		// what is shown.
		return
                    createBox(newCenterX, newCenterY, newW, newH);
	}
	
	/**
	 * Add handle boxes
	 * @param actionEditActive boolean
	 * @param g2 Graphics2D
	 * @param path SPath
	 * @param coord Coordinate
	 * @param cornerEditImage Image
	 * @param handleBoxes ArrayList<SPath>
	 */
	private static void addHandleBoxes(boolean actionEditActive, Graphics2D g2, SPath path,
		Coordinate coord, BufferedImage cornerEditImage, ArrayList<SPath> handleBoxes) 
	{
		// In edit mode every coordinate of the path gets a handle, drawn now and recorded in
		// handleBoxes. Outside edit mode, nothing is drawn or recorded.
		if (actionEditActive) 
                    {
			if (path != null)
			{

				CoordinateIterator coordIt = path.getCoordinateIterator();					
				while (coordIt.hasNext()) 
                                    handleBoxes.add
                                        (                                    
                                            drawImageAtCoordinate(g2, coordIt.next(), cornerEditImage)
                                        );
			}

			if (coord != null) 
				handleBoxes.add
                                (                                    
                                    drawImageAtCoordinate(g2, coord, cornerEditImage)
                                );
		}
	}
	
	/**
	 * Draws the name of the PixelObject
	 * @param g2D Graphics 2D
	 * @param cx int X position
	 * @param y  int y position
	 * @param tag tag
	 * @param n int
	 * @param selectingObject boolean
	 * @param color Color
	 */
	private static void drawHighlightedTags(Graphics2D g2D, int cx, int y, String tag,
		int n, boolean selectingObject, Color color) 
	{
		Color colorLabel = null;
		//
		if (selectingObject) 
			colorLabel = color.brighter();
		else 
			colorLabel = color;
		
		PixelDetectionOverlay.drawTags(g2D, cx, y, tag, n, colorLabel, false);
	}
	
	/**
	 * Draws all pixel children in g2D
	 * @param imagePixelDesignWindow ImagePixelDesignWindow
	 * @param viewDefinition ViewDefinition
	 * @param g2D Graphics2D
	 * @param imageDimension Dimension
	 * @param removeImage Image
	 * @param removeBoxes ArrayList<SPath>
	 * @param selectImage Image
	 * @param selectBoxes ArrayList<SPath>
	 * @param cornerEditImage Image
	 * @param cornerBoxes ArrayList<SPath>
	 * @param centerEditImage Image
	 * @param centerBoxes ArrayList<SPath>
	 * @param mousePoint Point
	 * @param notConvertedPixelObjects ArrayList<String>
	 * @param color Color
	 */
	private static void drawPixelObjects(
		ImagePixelDesignWindow imagePixelDesignWindow,
		ViewDefinition viewDefinition,
		Graphics2D g2D,
		Dimension imageDimension,
		BufferedImage removeImage,
		ArrayList<SPath> removeBoxes,
		BufferedImage selectImage,
		ArrayList<SPath> selectBoxes,
		BufferedImage cornerEditImage,
		ArrayList<SPath> cornerBoxes,
		BufferedImage centerEditImage,
		ArrayList<SPath> centerBoxes,
		java.awt.Point mousePoint,
		ArrayList<String> notConvertedPixelObjects,
		Color color)
	{		
		//Reset boxes
		removeBoxes.clear();
		// Clearing before the null-dimension return means that without an image size, no stale
		// boxes from an earlier frame remain for hit testing.
		selectBoxes.clear();
		cornerBoxes.clear();
		centerBoxes.clear();
		
		//If image dimension is undefined
		if (imageDimension == null)
			return;
		
		//ImageHeight
		double ymax = imageDimension.getHeight();
			
		//Actions linked to children
		//
		//Action for remove selected pixel children
		boolean actionNewRemoveActive = imagePixelDesignWindow.actionNewRemoveActive();
		//
		//Action for editing (move and resize) selected pixel children
		boolean actionEditActive = imagePixelDesignWindow.actionEditActive();
		
		//Paint pixel children Rectangle
		//Paramters
		boolean isSelected;
		boolean mouseContains;
		
		//restrict pixel objects
		boolean restrictPixelObjects = imagePixelDesignWindow.restrictNotConvertedPixelObjects();
		
		//Paint options
		boolean showPixelObjectName = imagePixelDesignWindow.showTags();
		
		//Configure brush
		g2D.setStroke(new BasicStroke(1.5f));
		g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		
		//Get pixel rectangles
		PixelDetectionRectangle[] pixelRectangles = imagePixelDesignWindow.getPixelRectangles();
		
		//Loop over each pixel rectangle
		if(pixelRectangles!=null)
		{
			for (int i=0; i<pixelRectangles.length; i++)
			{
				//Rectangle
				PixelDetectionRectangle rectangle = pixelRectangles[i];
				
				//Rectangle bounds
				Rectangle2D.Double rectangleBounds = rectangle.getRectangle();
				
				//Test if it is possible to draw annotation
				boolean draw = false;
				
				// When restriction is on, a rectangle is drawn only if its key is in the
				// not-converted list. The key is built from the bounds truncated to int, and
				// nothing is drawn while there is no edit key.
				if(!restrictPixelObjects)
				{
					draw = true;
				}
				else
				{
					String currentOrbitKey = imagePixelDesignWindow.getEditOrbitKey();
					//
					String keyRect = currentOrbitKey==null ? null :
						ImagePixelUtils.getPixelRectangleKey(currentOrbitKey,
						(int)rectangleBounds.getMinX(), (int)rectangleBounds.getMinY(),
						(int)rectangleBounds.getMaxX(), (int)rectangleBounds.getMaxY());
					//
					if(keyRect!=null && notConvertedPixelObjects.contains(keyRect))
						draw = true;
				}
				
				// Skipped objects get no boxes either, so they cannot be selected, removed or
				// edited in this frame.
				if(!draw) continue;
				
				//Set color
				isSelected = imagePixelDesignWindow.isSelectedPixelRectangle(rectangle);
				//
				if (isSelected)
				{
					g2D.setColor(color.brighter());
				}
				else
				{
					g2D.setColor(color);
				}
				
				//Objects bounds
				SPath rectanglePath = toRenderRectanglePath(viewDefinition, ymax, rectangleBounds);
				
				//Remove box
				SPath removeBox = null;
				
				//Select box
				SPath selectBox = null;
				
				//Test if mouse is in select pixel image or remove pixel image
				mouseContains = false;
				
				//Search for remove box
				if (actionNewRemoveActive && containsPoint(rectanglePath, mousePoint))
		    	{
		    		// The remove icon appears only while the pointer is inside the rectangle
		    		// outline, centered on the rectangle's render bounds.
		    		removeBox = createImageBox((int)rectanglePath.getBounds2D().getCenterX(), (int)rectanglePath.getBounds2D().getCenterY(), removeImage);
		    	}
		    	
				if( removeBox != null)
					removeBoxes.add(removeBox);
				
				//Try search for select box
				if (!isSelected)
				{
		    	    // Already selected objects get no select icon.
		    	    if (actionEditActive && containsPoint(rectanglePath, mousePoint))
		    	    {
		    	    	selectBox = createImageBox((int)rectanglePath.getBounds2D().getCenterX(), (int)rectanglePath.getBounds2D().getCenterY(), selectImage);
		    	    }
				}
				
				if( selectBox != null)
					selectBoxes.add(selectBox);
				
				//Highlight stroke if mouse is over remove or select box
				mouseContains = containsPointInEither(removeBox, selectBox, mousePoint);
				
				if (mouseContains)
				{
					g2D.setStroke(new BasicStroke(2.5f));
				}
				else
				{
					g2D.setStroke(new BasicStroke(1.5f));
				}
				
				//Draw rectangle path
				g2D.draw(rectanglePath);
				
				//Draws the name of the pixel rectangle
				if (showPixelObjectName)
				{
					//Get rectangle name
					String name = rectangle.getTags();
					
					//Draws customized Name of Pixel Objects 
					drawHighlightedTags(g2D, (int)rectanglePath.getBounds2D().getCenterX(), (int)rectanglePath.getBounds2D().getMinY(), name, 4, isSelected, color);
				}
				
				//Add corner edit boxes to cornerBoxes
				addHandleBoxes(actionEditActive, g2D, rectanglePath, null, cornerEditImage, cornerBoxes);
				
				//Add center edit box to centerBoxes
				if (isSelected)
				{
					// Only a selected rectangle gets the center handle, and only in edit mode.
					if (actionEditActive && rectanglePath!=null)
			    	{
						Coordinate pixelCenterCoord = new Coord2dDouble(rectanglePath.getBounds2D().getCenterX(), rectanglePath.getBounds2D().getCenterY());
						
						centerBoxes.add(drawImageAtCoordinate(g2D, pixelCenterCoord, centerEditImage));
			    	}
				}
				
				//Draw images
				if(removeBox != null)
					drawImageInBounds(g2D, removeBox.getBounds2D(), removeImage);
				
				// Icons are drawn after the outline and handles so they stay on top.
				if(selectBox != null)
					drawImageInBounds(g2D, selectBox.getBounds2D(), selectImage);	
			}
		}
		
		//Get pixel coordinates
		PixelDetectionCoordinate[] pixelCoordinates = imagePixelDesignWindow.getPixelCoordinates();
		
		//Loop over each pixel coordinate
		if(pixelCoordinates!=null)
		{
			for (int i=0; i<pixelCoordinates.length; i++)
			{
				//coordinate
				PixelDetectionCoordinate coordinate = pixelCoordinates[i];
				
				//Coordinate bounds
				Coord2dDouble coordinateBounds = coordinate.getCoordinate();
				
				//Test if it is possible to draw annotation
				boolean draw = false;
				
				if(!restrictPixelObjects)
				{
					draw = true;
				}
				else
				{
					String currentOrbitKey = imagePixelDesignWindow.getEditOrbitKey();
					//
					String keyCoord = currentOrbitKey==null ? null :
						ImagePixelUtils.getPixelCoordinateKey(currentOrbitKey,
						(int)coordinateBounds.getX(), (int)coordinateBounds.getY());
					//
					if(keyCoord!=null && notConvertedPixelObjects.contains(keyCoord))
						draw = true;
				}
				
				if(!draw) continue;
				
				//Set color
				isSelected = imagePixelDesignWindow.isSelectedPixelCoordinate(coordinate);
				//
				if (isSelected)
				{
					g2D.setColor(color.brighter());
				}
				else
				{
					g2D.setColor(color);
				}
				
				//Objects bounds
				Coord2dDouble coordPoint = toRenderCoordinate(viewDefinition, ymax, coordinateBounds);
								
				//Remove box
				SPath removeBox = null;
				
				//Select box
				SPath selectBox = null;
				
				//Boxes to remove or select		
		    	if(actionNewRemoveActive)
		    	{
		    		SPath boxToRemove = new SPath(CoordinateModel.CM_2D);
					// The remove icon for a point appears when the pointer is within 4 px of it in
					// both X and Y.
					boxToRemove.moveTo(new Coord2dDouble((int)coordPoint.getX()+4, (int)coordPoint.getY()+4));
					boxToRemove.lineTo(new Coord2dDouble((int)coordPoint.getX()+4, (int)coordPoint.getY()-4));
					boxToRemove.lineTo(new Coord2dDouble((int)coordPoint.getX()-4, (int)coordPoint.getY()-4));
					boxToRemove.lineTo(new Coord2dDouble((int)coordPoint.getX()-4, (int)coordPoint.getY()+4));
					boxToRemove.close();
					
					if (containsPoint(boxToRemove, mousePoint))
		    		{
						removeBox = createImageBox((int)coordPoint.getX(), (int)coordPoint.getY(), removeImage);
		    		}
		    	}
		    	
		    	if(removeBox != null)
					removeBoxes.add(removeBox);
				
				if (!isSelected)
		    	{
		    		SPath boxToSelect = new SPath(CoordinateModel.CM_2D);
		    		// The select hover zone runs from 6 px left to 24 px right of the point,
		    		// because the select icon is placed 12 px to the right of it.
		    		boxToSelect.moveTo(new Coord2dDouble((int)coordPoint.getX()+24, (int)coordPoint.getY()+6));
		    	    boxToSelect.lineTo(new Coord2dDouble((int)coordPoint.getX()+24, (int)coordPoint.getY()-6));
		    	    boxToSelect.lineTo(new Coord2dDouble((int)coordPoint.getX()-6, (int)coordPoint.getY()-6));
		    	    boxToSelect.lineTo(new Coord2dDouble((int)coordPoint.getX()-6, (int)coordPoint.getY()+6));
		    	    boxToSelect.close();
		    	    
		    	    if (actionEditActive && containsPoint(boxToSelect, mousePoint))
		    	    {
		    	    	selectBox = createImageBox((int)coordPoint.getX()+12, (int)coordPoint.getY(), selectImage);
		    	    }
		    	}
		    	
		    	if(selectBox != null)
					selectBoxes.add(selectBox);
				
		    	//Edit boxes mouse contains
				mouseContains = containsPointInEither(removeBox, selectBox, mousePoint);
		    	
		    	// The point marker grows from 8 to 12 px while the pointer is over its remove or
		    	// select icon.
		    	int cornerSize = 8;
		    	if (mouseContains)
		    		cornerSize = 12;
		    	
		    	//Draw coordinate object
			    g2D.fillRect((int)(coordPoint.getX() - cornerSize/2), (int)(coordPoint.getY() - cornerSize/2), cornerSize, cornerSize);
			    
			    //Draw name
			    if (showPixelObjectName)
				{
			    	//Get name
					String name = coordinate.getTags();
					
					//Draws customized Name of Pixel objects 
			    	drawHighlightedTags(g2D, (int)coordPoint.getX(), (int)coordPoint.getY(), name, 7, isSelected, color);						
				}
				
				//Add 1 corner's edit boxes to cornerBoxes
				addHandleBoxes(actionEditActive, g2D, null, coordPoint, cornerEditImage, cornerBoxes);
				
				//Draw images
				if(removeBox != null)
					drawImageInBounds(g2D, removeBox.getBounds2D(), removeImage);
				
				if(selectBox != null)
					drawImageInBounds(g2D, selectBox.getBounds2D(), selectImage);	
			}
		}
		
		//Get pixel lines
		PixelDetectionLine[] pixelLines = imagePixelDesignWindow.getPixelLines();
		
		//Loop over each pixel line
		if(pixelLines!=null)
		{
			for (int i=0; i<pixelLines.length; i++)
			{
				//Line
				PixelDetectionLine line = pixelLines[i];
				
				//Line path
				SPath linePath = line.getLine();
				
				//Test if it is possible to draw annotation
				boolean draw = false;
				
				// Lines have no key test. With restriction on, no line is drawn, and the same
				// holds for areas.
				if(!restrictPixelObjects)
				{
					draw = true;
				}
				
				if(!draw) continue;
				
				//Set color
				isSelected = imagePixelDesignWindow.isSelectedPixelLine(line);
				//
				if (isSelected)
				{
					g2D.setColor(color.brighter());
				}
				else
				{
					g2D.setColor(color);
				}
				
				//Objects bounds
				SPath renderLinePath = transformLine(viewDefinition, ymax, linePath);
				//
				//Get rectangle bounds
				SPath rectanglePath = boundsPath(renderLinePath);
				//
				//Remove box
				SPath removeBox = null;
				
				//Select box
				SPath selectBox = null;
				
				//Boxes to remove or select
				if(actionNewRemoveActive)
		    	{
					// For lines and areas, hover is tested against the render bounding box, not
					// the shape itself.
					if (containsPoint(rectanglePath, mousePoint))
		    		{
						removeBox = createImageBox((int)rectanglePath.getBounds2D().getCenterX(), (int)rectanglePath.getBounds2D().getCenterY(), removeImage);
		    		}
		    	}
				
				if(removeBox != null)
					removeBoxes.add(removeBox);
				
				if (!isSelected)
		    	{
		    	    if (actionEditActive && containsPoint(rectanglePath, mousePoint))
		    	    {
		    	    	selectBox = createImageBox((int)rectanglePath.getBounds2D().getCenterX(), (int)rectanglePath.getBounds2D().getCenterY(), selectImage);
		    	    }
		    	}
				
				if(selectBox != null)
					selectBoxes.add(selectBox);
				
				mouseContains = containsPointInEither(removeBox, selectBox, mousePoint);
				
				if (mouseContains)
				{
					g2D.setStroke(new BasicStroke(2.5f));
				}
				else
				{
					g2D.setStroke(new BasicStroke(1.5f));
				}
				
				//Draw line path
				g2D.draw(renderLinePath);
				
				//Draw name
				if (showPixelObjectName)
				{
					//Get tag position
					Coordinate tagCoord = PixelDetectionOverlay.getCoordinateFromLine(renderLinePath);
					
					//Draw customized name
					drawHighlightedTags(g2D, (int)tagCoord.getX(), (int)tagCoord.getY(), line.getTags(), 5, isSelected, color);
				}
				
				//Add vertex edit boxes to cornerBoxes
				addHandleBoxes(actionEditActive, g2D, renderLinePath, null, cornerEditImage, cornerBoxes);
		    	
		    	//Draw images
				if(removeBox != null)
					drawImageInBounds(g2D, removeBox.getBounds2D(), removeImage);
				
				if(selectBox != null)
					drawImageInBounds(g2D, selectBox.getBounds2D(), selectImage);	
			}
		}
		
		//Get pixel areas
		PixelDetectionArea[] pixelAreas = imagePixelDesignWindow.getPixelAreas();
		
		//Loop over each pixel area
		if(pixelAreas!=null)
		{
			for (int i=0; i<pixelAreas.length; i++)
			{
				//Area
				PixelDetectionArea area = pixelAreas[i];
				
				//Area path
				SPath polygonPath = area.getArea();
				
				//Test if it is possible to draw annotation
				boolean draw = false;
				
				if(!restrictPixelObjects)
				{
					draw = true;
				}
				
				if(!draw) continue;
				
				//Set color
				isSelected = imagePixelDesignWindow.isSelectedPixelArea(area);
				//
				if (isSelected)
				{
					g2D.setColor(color.brighter());
				}
				else
				{
					g2D.setColor(color);
				}
				
				//Objects bounds
				SPath renderPolygonPath = transformClosedPath(viewDefinition, ymax, polygonPath);
				//
				//Get rectangle bounds
				SPath rectanglePath = boundsPath(renderPolygonPath);
				//
				//Remove box
				SPath removeBox = null;
				
				//Select box
				SPath selectBox = null;
				
				//Boxes to remove or select
				if(actionNewRemoveActive)
		    	{
					if (containsPoint(rectanglePath, mousePoint))
		    		{
						// Area icons are placed at the point PixelDetectionOverlay derives from
						// the render polygon, not at the bounds center.
						Coordinate removeBoxCoord = PixelDetectionOverlay.getCoordinateFromArea(renderPolygonPath);
						removeBox = createImageBox((int)removeBoxCoord.getX(), (int)removeBoxCoord.getY(), removeImage);
		    		}
		    	}
				
				if(removeBox != null)
					removeBoxes.add(removeBox);
				
				if (!isSelected)
		    	{
		    	    if (actionEditActive && containsPoint(rectanglePath, mousePoint))
		    	    {
		    	    	Coordinate selectBoxCoord = PixelDetectionOverlay.getCoordinateFromArea(renderPolygonPath);
		    	    	selectBox = createImageBox((int)selectBoxCoord.getX(), (int)selectBoxCoord.getY(), selectImage);
		    	    }
		    	}
				
				if(selectBox != null)
					selectBoxes.add(selectBox);
				
				mouseContains = containsPointInEither(removeBox, selectBox, mousePoint);
				
				if (mouseContains)
				{
					g2D.setStroke(new BasicStroke(2.5f));
				}
				else
				{
					g2D.setStroke(new BasicStroke(1.5f));
				}
				
				//Draw area path
				g2D.draw(renderPolygonPath);
				
				//Draw name
				if (showPixelObjectName)
				{
					//Get name
					String name = area.getTags();
					
					//Draw customized name
					drawHighlightedTags(g2D, (int)renderPolygonPath.getBounds2D().getCenterX(), (int)renderPolygonPath.getBounds2D().getCenterY(), name, 5, isSelected, color);
				}
				
				//Add vertex edit boxes to cornerBoxes
				addHandleBoxes(actionEditActive, g2D, renderPolygonPath, null, cornerEditImage, cornerBoxes);
		    	
		    	//Draw images
				if(removeBox != null)
					drawImageInBounds(g2D, removeBox.getBounds2D(), removeImage);
				
				if(selectBox != null)
					drawImageInBounds(g2D, selectBox.getBounds2D(), selectImage);	
			}
		}
	}
	
	/**
	 * Draws lines
	 * @param imagePixelDesignWindow ImagePixelDesignWindow
	 * @param viewDefinition ViewDefinition
	 * @param g2D Graphics2D
	 * @param mousePoint Point
	 * @param color Color
	 */
	private static void drawLinesPreview(ImagePixelDesignWindow imagePixelDesignWindow, ViewDefinition viewDefinition, 
		Graphics2D g2D, Point mousePoint, Color color)
	{		
		//If add lines is not active
		if (!imagePixelDesignWindow.addLinesActive()) return;
		
		//Get list of system points
		ArrayList<java.awt.geom.Point2D.Double> systemPointsList =
			imagePixelDesignWindow.getListSystemPoints();
		
		// A null list means no points have been placed yet, so nothing is previewed.
		if(systemPointsList==null) return;
		
		//Transform system point to render coordinates
		AffineTransform auxTransform = viewDefinition.getWorkSet().getSystemToRenderTransform();
		
		SPath auxLinePath = new SPath(CoordinateModel.CM_2D);
		
		for(int i=0; i<systemPointsList.size(); i++)
		{
			java.awt.geom.Point2D.Double systemPoint = systemPointsList.get(i);
			java.awt.geom.Point2D.Double renderPoint = new java.awt.geom.Point2D.Double();
			
			auxTransform.transform(systemPoint, renderPoint);
			
			if(auxLinePath.isEmpty())
			{
				auxLinePath.moveTo(new Coord2dDouble(renderPoint.x, renderPoint.y));
			}
			else
			{
				auxLinePath.lineTo(new Coord2dDouble(renderPoint.x, renderPoint.y));
			}
		}
		
		if(!auxLinePath.isEmpty())
		{
			// The last segment follows the pointer, which is already in render pixels, while the
			// stored points are converted from system coordinates.
			if(mousePoint!=null)
				auxLinePath.lineTo(new Coord2dDouble(mousePoint.getX(), mousePoint.getY()));
			
			//Draw preview path
			//
			g2D.setStroke(new BasicStroke(1.5f));
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			g2D.setColor(color.brighter());
			g2D.draw(auxLinePath);
		}
	}
	
	/**
	 * Draws areas
	 * @param imagePixelDesignWindow ImagePixelDesignWindow
	 * @param viewDefinition ViewDefinition
	 * @param g2D Graphics2D
	 * @param mousePoint Point
	 * @param color Color
	 */
	private static void drawAreasPreview(ImagePixelDesignWindow imagePixelDesignWindow, ViewDefinition viewDefinition, 
		Graphics2D g2D, Point mousePoint, Color color)
	{		
		//If add areas is not active
		if (!imagePixelDesignWindow.addAreasActive()) return;
		
		//Get list of system points
		ArrayList<java.awt.geom.Point2D.Double> systemPointsList =
			imagePixelDesignWindow.getListSystemPoints();
		
		if(systemPointsList==null) return;
		
		//Transform system point to render coordinates
		AffineTransform auxTransform = viewDefinition.getWorkSet().getSystemToRenderTransform();
		
		SPath auxPolygonPath = new SPath(CoordinateModel.CM_2D);
		
		for(int i=0; i<systemPointsList.size(); i++)
		{
			java.awt.geom.Point2D.Double systemPoint = systemPointsList.get(i);
			java.awt.geom.Point2D.Double renderPoint = new java.awt.geom.Point2D.Double();
			
			auxTransform.transform(systemPoint, renderPoint);
			
			if(auxPolygonPath.isEmpty())
			{
				auxPolygonPath.moveTo(new Coord2dDouble(renderPoint.x, renderPoint.y));
			}
			else
			{
				auxPolygonPath.lineTo(new Coord2dDouble(renderPoint.x, renderPoint.y));
			}
		}
		
		if(!auxPolygonPath.isEmpty())
		{
			if(mousePoint!=null)
				auxPolygonPath.lineTo(new Coord2dDouble(mousePoint.getX(), mousePoint.getY()));
			
			// The preview is closed only once it has at least three coordinates, so a single
			// placed point plus the pointer still shows as a line.
			if(auxPolygonPath.getCoordinateCount()>=3)
				auxPolygonPath.close();
			
			//Draw preview path
			g2D.setStroke(new BasicStroke(1.5f));
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			g2D.setColor(color.brighter());
			g2D.draw(auxPolygonPath);
		}
	}
	
	// </editor-fold>
}

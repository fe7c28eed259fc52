/*
 * Models a raster image placed in world space by an affine transform from pixel to world
 * coordinates, and keeps the inverse to map world positions back to pixels. Bounds are the
 * transformed pixel rectangle, and overlap and clipping look only at those bounds. In 2D
 * rendering, the view clip (or work set bounds) goes through the inverse transform to get a pixel
 * window, which is clamped to the image. An interpolation size comes from the pixel ratio, and the
 * window goes to ImageRenderer; 3D rendering is handed to ImageRenderer3D. As a data object, only
 * the coordinate model can be read or set.
 */
package com.torvibex.orbit.core.object.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ListCoordinateIterator;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.style.ImageRenderer3D;
import com.torvibex.orbit.tool.image.WarpedImage;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.util.ImageRenderer;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public final class SpatialImage extends SpatialObject
{
   /**
    * Image type code; SpatialObjectUtil.describeType maps 3 to "IMAGE" and parseType maps "IMAGE"
    * back to 3.
    */
   public static final int TYPE = 3;
   
   public static final AttributeDefinition META_SAMPLEVALUE =
      new AttributeDefinition("{SpatialImage.SampleValue}","The samples of a single-band image",
         7,null).setUserName("SpatialImage.SampleValue");
   
   /**
    * The only property that round-trips; getPropertyValue and setPropertyValue match definitions
    * by identity, so callers must pass this exact instance.
    */
   private static final DataPropertyDefinition modelProperty = new DataPropertyDefinition("Model","m",
      CoordinateModel.class.getName(),false);
   
   /**
    * Listed among the definitions, but both getPropertyValue and setPropertyValue throw a
    * RuntimeException for it.
    */
   private static final DataPropertyDefinition imageProperty = new DataPropertyDefinition("Image","i","2",true);
   
   private static final DataPropertyDefinition[] propertyDefinitions =
      { modelProperty, imageProperty };
   
   private CoordinateModel coordinateModel;
   
   private StandardImage image;
   
   /**
    * Maps pixel coordinates to world coordinates; calculateBounds pushes the pixel rectangle
    * 0..width by 0..height through it.
    */
   private AffineTransform geoTransform;
   
   /**
    * Maps world coordinates back to pixels; render uses it to turn the view clip into a pixel
    * window.
    */
   private AffineTransform invGeoTransform;
   
   /**
    * Only the model is checked for null here; the image and transform are stored as given.
    */
   public SpatialImage(CoordinateModel _model, StandardImage _image, AffineTransform _trs)
   {
      if(_model == null)
         throw new IllegalArgumentException(
            "SpatialImage : Coordinate model is null");
      
      coordinateModel = _model;
      image = _image;
      geoTransform = _trs;
      // Set once here, and nothing in the class replaces geoTransform afterwards, so the two
      // transforms stay paired.
      invGeoTransform = Transforms.createInverse(geoTransform);
   }
   
   public static I_DataObject newDataObject(I_DataObjectInitializer init)
   {
      // Starts as a 2D image with no pixels; the initializer can then set only the model, because
      // setting the image property throws.
      SpatialImage obj = new SpatialImage(CoordinateModel.CM_2D,null,null);
      return init.setPropertyValues(obj);
   }
   
   public final DataPropertyDefinitionList getPropertyDefinitions()
   {
      return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
   }
   
   public final void getPropertyValue(DataPropertyDefinition _def, I_PropertyValueSetter _setter)
   throws PropertyNotFoundException
   {
      // Definitions are compared by reference, so an equal but separate definition falls through
      // to PropertyNotFoundException.
      if(_def == modelProperty)
         _setter.setObject(coordinateModel);
      else if(_def == imageProperty)
         throw new RuntimeException("SpatialImage : Cannot serialise an image object");
      else
         throw new PropertyNotFoundException(_def);
   }
   
   public final void setPropertyValue(DataPropertyDefinition _def, I_PropertyValueGetter _getter)
   throws PropertyNotFoundException, InvalidPropertyValueException
   {
      // The value is cast to CoordinateModel, so an object of another type fails with a
      // ClassCastException.
      if(_def == modelProperty)
         coordinateModel = (CoordinateModel)_getter.getObject();
      else if(_def == imageProperty)
         throw new RuntimeException("SpatialImage : Cannot serialise an image object");
      else
         throw new PropertyNotFoundException(_def);
   }
   
   public final StandardImage getImage()
   {
      return image;
   }
   
   public final AffineTransform getGeoTransform()
   {
      return geoTransform;
   }
   
   public final AffineTransform getInvGeoTransform()
   {
      return invGeoTransform;
   }
   
   public final int getType()
   {
      return TYPE;
   }
   
   public final String getTypeDescription()
   {
      return SpatialObjectUtil.TYPE_IMAGE;
   }
   
   public final CoordinateModel getCoordinateModel()
   {
      return coordinateModel;
   }
   
   public final void changeCoordinateModel(CoordinateModel _newModel)
   {
      if(_newModel == null)
         throw new IllegalArgumentException(
            "SpatialImage : New coordinate model is null");
      coordinateModel = _newModel;
   }
   
   public final Coordinate[] listCoordinates()
   {
      // Images have no coordinates, so an empty list is returned
      return new Coordinate[0];
   }
   
   public final CoordinateIterator getCoordinateIterator()
   {
      // The empty coordinate array gives an iterator over zero elements.
      Coordinate[] coords = listCoordinates();
      return new ListCoordinateIterator(coords,0,coords.length);
   }
   
   protected final SpatialBounds calculateBounds()
   {
      Point2D.Double tl = new Point2D.Double(0,0);
      Point2D.Double br = new Point2D.Double(0,0);
      // Example: a 100x50 image with scale 2 and translation (10,20) maps pixel corners
      // (0,0)-(100,50) to world bounds (10,20)-(210,120).
      CoordinateUtils.affineTransformBounds2D(0,0,0 + image.getWidth(),0 + image.getHeight(),
         geoTransform,tl,br);
      return SpatialBounds.fromXY(tl.x,tl.y,br.x,br.y);
   }
   
   public final boolean hasOverlap(SpatialBounds _bounds)
   {
      // Invalid query bounds never overlap.
      if(_bounds.isInvalid())
         return false;
      // getBounds caches the result of calculateBounds, so this tests the image's bounding
      // rectangle, not individual pixels.
      SpatialBounds b = getBounds();
      return b.hasOverlap2D(_bounds);
   }
   
   public final int getPartCount()
   {
      return 0;
   }
   
   public final boolean isWellFormed()
   {
      return true;
   }
   
   public final long getByteSize()
   {
      return 0;
   }
   
   public final boolean same(SpatialObject _o)
   {
      // Always throws, so SpatialObject.sameObjects with a SpatialImage first and any non-null
      // second argument throws too.
      throw new RuntimeException("SpatialImage : Spatial images cannot be compared");
   }
   
   public final SpatialObject copy()
   {
      // The copy shares the same image and transform objects, and its constructor computes a new
      // inverse.
      return new SpatialImage(coordinateModel,image,geoTransform);
   }
   
   public final void transform(CoordinateTransform _transform, boolean _inverse)
   {
      // Always throws, so transformCRS on an image fails unless the source and target names are
      // equal.
      throw new RuntimeException(
         "SpatialImage : Coordinate transform on images has not been implemented yet");
   }
   
   public final SpatialObject clip(SpatialBounds _bounds)
   {
      if(_bounds.isInvalid())
         return null;
      
      boolean overlap = getBounds().hasOverlap2D(_bounds);
      if(!overlap)
         return null;
      
      // Returns this object uncropped when its bounds overlap; the image itself is never cut.
      return this;
   }

	/**
	 * Clips and warps the image on a ViewDefinition.
	 * 
	 * @param transform
	 * 				the transform to apply on the image
	 * @param vd
	 * 				the ViewDefinition
	 * @return
	 * 				the new clipped and warped layer
	 * @throws Exception
	 * 				if an error occurs on this transformation.
	 */
	public final SpatialImage transform(CoordinateTransform transform, ViewDefinition vd) 
			throws Exception{
		// A null transform or a 3D view returns the image unchanged.
		if(transform == null)
			return this;
		
		if(vd.is3D())
			return this;
		
		// The warp covers the work set's spatial bounds, and the result carries its own geo
		// transform, which the new SpatialImage takes.
		WarpedImage cimg = new WarpedImage(getImage(), getGeoTransform(), 
				transform, vd.getWorkSet().getSpatialBounds(), 0);
		
		SpatialImage img = 
				new SpatialImage(getCoordinateModel(), cimg, cimg.getGeoTransform());
		
		return img;
	}
   

	/**
	 * Returns the ratio between the pixel size of the image and the pixel size
	 * of the device.
	 * 
	 * @param vd
	 * 				the ViewDefinition
	 * @param trs
	 * 				the transform to apply on the image
	 * @return
	 * 				the ratio
	 */
	public static double getImageToRenderPixelRatio(ViewDefinition vd,AffineTransform trs)
	{
		// xs and ys add the scale and shear terms of each axis; with no shear they are just the
		// pixel width and height in world units.
		double xs = Math.abs(trs.getScaleX()+trs.getShearX());
		double ys = Math.abs(trs.getShearY()+trs.getScaleY());
		double scl;
		// Equal sizes are used directly; otherwise the root mean square is used, e.g. xs 2 and ys
		// 1 give sqrt((4+1)/2) ≈ 1.58.
		if(xs == ys)
			scl = xs;
		else
			scl = Math.sqrt((xs*xs + ys*ys)*0.5d);
		// Example: scl 0.5 and a system-to-render scale of 0.5 give 1/(0.25) = 4.
		double ratio = 1.0d/(scl*vd.getWorkSet().getSystemToRenderScale());
		return ratio;
	}
	
	/**
	 * Render this image on a 2D device.
	 * 
	 * @param rm
	 * 				the render manager
	 * @param objr
	 * 				the object
	 * @param vg
	 * 				the graphics on which we draw it
	 */
	public final void render(RenderManager rm, SpatialInformationObject objr, 
			ViewGraphics vg)
	{
		// Default hints are built from the image itself.
		render(rm, objr, vg, new RenderHints(image));
	}
	
	/**
	 * Render this image on a 2D device.
	 * 
	 * @param r
	 * 				the render manager
	 * @param objr
	 * 				the object
	 * @param vg
	 * 				the graphics on which we draw it
	 * @param ritems
	 * 				the render hints
	 */
	public final void render(RenderManager r, SpatialInformationObject objr, 
			ViewGraphics vg, RenderHints ritems) 
	{
		try
		{
			ViewDefinition vd = r.getViewDefinition();
			// This exception is caught below and only logged, so a 3D caller sees nothing drawn
			// and no exception; the RenderObject overload serves 3D.
			if(vd.is3D())
				throw new RuntimeException(
					"SpatialImage : This method cannot render images in 3D views");
			// The view clip is preferred; the whole work set extent is used when there is no clip.
			SpatialBounds extrc = vd.getClip();
			if(extrc == null)
				extrc = vd.getWorkSet().getSpatialBounds();
			Coord2dDouble rectc0 = extrc.getMin2D();
			Coord2dDouble rectc1 = extrc.getMax2D();
			
			double x0 = rectc0.getX(); double y0 = rectc0.getY();
			double x1 = rectc1.getX(); double y1 = rectc1.getY();
			
			Point2D.Double l_sd = new Point2D.Double();
			Point2D.Double l_br = new Point2D.Double();
			// Turns the world clip rectangle into its bounding rectangle in pixel space.
			CoordinateUtils.affineTransformBounds2D(x0,y0,x1,y1,invGeoTransform,l_sd,l_br);
			
			// The low edges are floored and the high edges ceiled, so partly covered pixels are
			// kept.
			int x2 = (int)Math.floor(Numbers.clean(l_sd.x));
			int y2 = (int)Math.floor(Numbers.clean(l_sd.y));
			int x3 = (int)Math.ceil(Numbers.clean(l_br.x));
			int y3 = (int)Math.ceil(Numbers.clean(l_br.y));
			
			// Limit the visible pixel range to the image, null if nothing is visible
			Rectangle l_rect;
			// Each edge is clamped in turn, and an empty window gives null. Example: a 100x80
			// image with pixel window x -5.2..40.7, y 10..200 becomes x 0..41, y 10..80, i.e.
			// Rectangle(0,10,41,70).
			if(x2 >= image.getWidth())
				l_rect = null;
			else
			{
				if(x2 < 0 ) x2 = 0;
				if(y2 >= image.getHeight())
					l_rect = null;
				else
				{
					if(y2 < 0 ) y2 = 0;
					// This test runs after x2 is clamped to 0, so a window lying fully left of the
					// image (x3 at most 0) is dropped here.
					if(x3 <= x2)
						l_rect = null;
					else
					{
						
						if(x3 > image.getWidth()) x3 = image.getWidth();
						if(y3 <= y2)
							l_rect = null;
						else
						{
							if(y3 > image.getHeight()) y3 = image.getHeight();
							l_rect = new Rectangle(x2, y2, x3 - x2, y3 - y2);
						}
							
					}
				}
			}
			
			
	      if(l_rect == null)
	         return;
	      
	      int ax = (int)l_rect.getX();
	      int ay = (int)l_rect.getY();
	      int aw = (int)l_rect.getWidth();
	      int ah = (int)l_rect.getHeight();
	      
	      if(aw <= 0 || ah <= 0)
	         return;
			// The interpolation size is the floor of the pixel ratio, at least 1: a ratio of 4.0
			// gives 4, and 0.3 gives 0, which is raised to 1.
			int n = (int)Math.floor(
				getImageToRenderPixelRatio(vd,geoTransform));
			if(n <= 0)
				n = 1;
			ritems.setInterpolationSize(n);
			// These settings change the caller's RenderHints object and remain on it after the
			// call.
			ritems.setScalingPermitted(false);
			
			ritems.setGeoTransform(geoTransform);
			// Only the clamped pixel window (ax, ay, aw, ah) is drawn, onto the view's Graphics2D.
			ImageRenderer.renderImage(image,ax,ay,aw,ah,vg.peekGraphics2D(),ritems);
		}
		catch(Exception x)
		{
			// Any failure, including the 3D rejection above, is printed rather than rethrown.
			Message.printError("SpatialImage",x,"Error while rendering image");
		}
	}
	
	/**
	 * Render this image on a 3D device.
	 * 
	 * @param r
	 * 				the render object
	 * @param objr
	 * 				the object
	 * @param alt
	 * 				the altitude
	 * @param b
	 * 				the buffer on which we draw it
	 * @param ritems
	 * 				the render hints
	 */
	public final void render(RenderObject r, SpatialInformationObject objr, double alt, 
			ViewBuffer b, RenderHints ritems) throws Exception
	{
		r.getRenderManager();
		
		// Unlike the 2D path, exceptions from the 3D renderer reach the caller.
		ImageRenderer3D.render(r,this,alt,b, ritems);
	}
   
   public final String toString()
   {
      // Reads the image size, so the image must be set.
      return "[SpatialImage:width=" + image.getWidth() + ",height=" + image.getHeight() + "]";
   }
   
   public static AffineTransform createDefaultGeoTransform(StandardImage _img)
   {
      return ImageObject.createDefaultGeoTransform(_img);
   }
}

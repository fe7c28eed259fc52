package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CombinedTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.tool.Strings;

/**
 * 
 * Tool class for coordinate and geometry transformation
 * 
 */

public final class ViewTransform {
	private ViewTransform() {

	}

	/**
	 * Create a CoordinateTransform
	 * @param source source CRS
	 * @param target target CRS
	 * @return transform matching source and target CRS and null if no transform is needed 
	 */

	public static CoordinateTransform create(String source,String target) {
		// Returns null both when no transform exists and when the CRSs are equal, so callers
		// cannot tell these cases apart.
		if (!Transform.canTransform(source,target)) return null;
		// CRS codes are compared ignoring case.
		if (Strings.equalsIgnoreCase(source,target)) return null;
		return new CRSTransform(source,target);
	}

	/**
	 * @param parent parent transform
	 * @param source source CRS
	 * @param target target CRS
	 * @return a combined CoordinateTransform matching source and target CRS and parent transform
	 */

	public static CoordinateTransform create2(CoordinateTransform parent,String source,String target) {
		// The second argument is null whenever create returns null.
		return CombinedTransform.combine2(parent,create(source,target));
	}

	/**
	 * Create a coordinate transform that match a view and a dataset coordinate reference system
	 * @param dataSet dataset description
	 * @param viewCRS view CRS
	 * @return transform matching source and target CRS and null if no transform is needed or not possible
	 */

	public static CoordinateTransform createForDataSet(DataSetDescription dataSet,String viewCRS) {
		// The dataset may list several CRSs; if any matches the view, no transform is made.
		if (dataSet.hasCRS(viewCRS)) return null; // Same CRS as one in the DataSet
		String dsCRS=dataSet.getCRS();
		return create(dsCRS,viewCRS);
	}

	/**
	 * @param parent parent transform
	 * @param dataSet dataset description
	 * @param viewCRS view CRS
	 * @return a combined coordinate transform that match a view and a dataset coordinate reference system and parent transform
	 */

	public static CoordinateTransform createForDataSet2(CoordinateTransform parent,DataSetDescription dataSet,String viewCRS) {
		return CombinedTransform.combine2(parent,createForDataSet(dataSet,viewCRS));
	}

	/**
	 * Transform coordinate from dataset to view space
	 * @param coordinateDS coordinate in dataset space
	 * @param transform transform, or null if none is needed
	 * @return coordinate in view space
	 */

	public static Coordinate dataSetToViewCoordinate(Coordinate coordinateDS,CoordinateTransform transform) {
		// With no transform, the same instance is returned, not a copy.
		if (transform==null) return coordinateDS;
		return transform.transform(coordinateDS);
	}

	/**
	 * Transform coordinate from view to dataset space
	 * @param coordinateV coordinate in view space
	 * @param transform transform, or null if none is needed
	 * @return coordinate in dataset space
	 */

	public static Coordinate viewToDataSetCoordinate(Coordinate coordinateV,CoordinateTransform transform) {
		if (transform==null) return coordinateV;
		return transform.inverseTransform(coordinateV);
	}

	/**
	 * Transform a dataset object to view space
	 * @param objectDS dataset object
	 * @param transform transform
	 * @param view view description (only needed for image reprojection)
	 * @return view space object
	 */

	public static SpatialInformationObject dataSetToViewObject(SpatialInformationObject objectDS,
			CoordinateTransform transform,
			ViewDefinition view) {
		// With no transform, the caller gets the input object itself.
		if (transform==null) return objectDS;
		
		// Images are transformed with the view definition instead of coordinate by coordinate.
		if (objectDS.getSpatialObject() instanceof SpatialImage) {
			
			try {
				SpatialImage image=(SpatialImage)objectDS.getSpatialObject();
				
				CoordinateTransform imageTransform=transform;
				
				// For a CRS transform compare only horizontal components
				if (transform instanceof CRSTransform) {
					CRSTransform tr=(CRSTransform)transform;
					CRS h1=toHorizontal(tr.getSource());
					CRS h2=toHorizontal(tr.getTarget());
					// When both CRSs share a horizontal component, the image gets a null
					// transform, so vertical differences are ignored for images.
					boolean same=h1.getCode()==h2.getCode();
					if (same) imageTransform=null;
				}
				
				image=image.transform(imageTransform,view);
				return new SpatialInformationObject(objectDS.getObjectId(),image,objectDS.listAttributeSets());
				
			} catch (Exception e) {
				throw new RuntimeException("ViewTransform : Error while transforming image",e);
			}
		}
		
		// Works on a copy so the input object is unchanged. The flag is false here and true in the
		// view-to-dataset methods.
		SpatialInformationObject reproObject=objectDS.copySpatial();
		reproObject.transform(transform,false);
		return reproObject;
	}

	/**
	 * Transform a view space object to dataset space
	 * @param objectV view object
	 * @param transform transform
	 * @return dataset space object
	 */

	public static SpatialInformationObject viewToDataSetObject(SpatialInformationObject objectV,CoordinateTransform transform) {
		if (transform==null) return objectV;

		SpatialInformationObject reproObject=objectV.copySpatial();
		reproObject.transform(transform,true);
		return reproObject;
	}


	/**
	 * Transform a dataset space bounds to view space
	 * @param boundsDS dataset space bounds
	 * @param transform transform
	 * @return view space bounds
	 */

	public static SpatialBounds dataSetToViewSpatialBounds(SpatialBounds boundsDS,CoordinateTransform transform) {
		if (transform==null) return boundsDS;

		SpatialBounds reproBounds=boundsDS.copy();
		reproBounds.transform(transform,false);
		return reproBounds;
	}

	/**
	 * Transform a view space bounds to dataset space
	 * @param boundsV view space bounds
	 * @param transform transform
	 * @return dataset space bounds
	 */

	public static SpatialBounds viewToDataSetSpatialBounds(SpatialBounds boundsV,CoordinateTransform transform) {
		if (transform==null) return boundsV;

		SpatialBounds le=boundsV.copy();
		le.transform(transform,true);
		return le;
	}

	/**
	 * Transform a dataset space bounds to view space
	 * @param boundsDS dataset space bounds
	 * @param transform transform
	 * @return view space bounds
	 */

	public static RenderBounds dataSetToViewRenderBounds(RenderBounds boundsDS,CoordinateTransform transform) {
		if (transform==null) return boundsDS;

		RenderBounds reproBounds=boundsDS.copy();
		reproBounds.transform(transform,false);
		return reproBounds;
	}

	/**
	 * Transform a view space bounds to dataset space
	 * @param boundsV view space bounds
	 * @param transform transform
	 * @return dataset space bounds
	 */

	public static RenderBounds viewToDataSetRenderBounds(RenderBounds boundsV,CoordinateTransform transform) {
		if (transform==null) return boundsV;

		RenderBounds le=boundsV.copy();
		le.transform(transform,true);
		return le;
	}

	/**
	 * Get the dataset pixel size at the view origin
	 * @param dataSetCRS dataset coordinate reference system
	 * @param view view definition
	 * @return dataset pixel size
	 */

	public static double getDataSetPixelSize(String dataSetCRS,ViewDefinition view) {
		// rtsScale is used as view units per pixel.
		double rtsScale=view.getWorkSet().getRenderToSystemScale();
		CoordinateTransform tr2d=ViewTransform.create(dataSetCRS,view.getCRS());
		
		if (tr2d==null) {
			// This also covers a CRS pair that cannot be transformed.
			return rtsScale;
		}
		
		Coord2dDouble c0=new Coord2dDouble(view.getOriginX(),view.getOriginY());
		// Measures a 100-pixel horizontal step from the view origin in dataset units. Example:
		// rtsScale 0.5 gives a 50-unit step; if that maps to 40 dataset units, the result is 0.4.
		// Only the X direction is sampled.
		Coord2dDouble c1=new Coord2dDouble(view.getOriginX()+rtsScale*100.0,view.getOriginY());
		Coordinate p0=ViewTransform.viewToDataSetCoordinate(c0,tr2d);
		Coordinate p1=ViewTransform.viewToDataSetCoordinate(c1,tr2d);
		double dist=CoordinateUtils.distance2D(p0,p1);
		return dist/100.0;
	}

	/**
	 * Check that a ModelDefinition list may be rendered with a dataset CRS
	 * @param dataSetCRS dataset CRS
	 * @param viewCRS view CRS
	 * @param models model definitions
	 * @return true if it might be rendable, false otherwise
	 */

	public static boolean canRender(String dataSetCRS,String viewCRS,ModelDefinition[] models) {
		CoordinateTransform tr2d=ViewTransform.create(dataSetCRS,viewCRS);
		if (tr2d==null) return true;
		
		for (int i=0;i<models.length;i++) {
			models[i].getSpatialObjectType();
		}
		
		return true;
	}

	// Reduce a CRS of type 1 to its horizontal component
	private static CRS toHorizontal(CRS crs) {
		if (crs.getType()==1) {
			return crs.getHorizontalComponent();
		} else {
			return crs;
		}
	}

}

package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Transforms;
import com.torvibex.orbit.core.geom.GridPoint3D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Represents a single tile inside a plane model.
 */
final class PlaneTile implements AGeometryTile
{
/*##################################################################*
                               Variables                                   
 *##################################################################*/	

//model to which this tile belongs
private PlaneModel model;

//parent of this tile. this parent is only used if there is
//no height range for this tile (yet).
private PlaneTile parent;

//level of this tile
private int depth;

//integer index of the tile in parent plane
private int indexX;
private int indexY;

//height range for this tile
private Point2D.Double heightRange;

//spatial bounds representing this tile
private SpatialBounds spatialBounds;

//integer block index/index/level
private GridPoint3D blockIndex;

//children of this tile, if they have been generated
private PlaneTile[] children;

//last access time of this tile
private double accessTime;

/*##################################################################*
                        Constructors & Initialisation                               
 *##################################################################*/	

//create a new plane tile with the given level and index
PlaneTile(PlaneModel model, PlaneTile parent, int level, int indexX, int indexY,
	Point2D.Double heightRange)
{
	this.model = model;
	this.parent = parent;
	this.depth = level;
	this.indexX = indexX;
	this.indexY = indexY;
	this.heightRange = heightRange;
	// Runs after model, parent, depth, indices and height range are set, because computeBounds
	// reads all of them.
	this.computeBounds();
	this.blockIndex = new GridPoint3D(this.indexX,this.indexY,this.depth);
	
	//create children initially set to null
	this.children = null;
	
	//initialize timing variables to '0'
	this.accessTime = 0;
}

/*##################################################################*
                               Methods                                   
 *##################################################################*/	

//compute the bounds for this tile
private void computeBounds()
{
	AffineTransform transform;
	Point2D.Double pt;
	Point2D.Double range;
	double d_min;
	double d_max;
	
	//get the height range of this tile
	range = this.getHeightRange(true);
	// Without a range anywhere up the parent chain, the bounds are flat at z=0.
	d_min = (range == null)?0:range.x;
	d_max = (range == null)?0:range.y;
	
	//get the geo transform
	transform = this.getGeoTransform();
	
	//create a point used for transforms
	pt = new Point2D.Double(0,0);

	//compute the spatial bounds of this tile. the tile is 1x1 units
	//in size, in tile coordinate space.
	this.spatialBounds = new SpatialBounds();

	//add all 4 corners of the tile at the minimum and maximum height
	pt.x = 0; pt.y = 0;
	// All four corners are transformed because a rotated or sheared level transform can put any
	// corner at the extremes.
	transform.transform(pt,pt);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_min);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_max);
	pt.x = 1; pt.y = 0;
	transform.transform(pt,pt);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_min);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_max);
	pt.x = 0; pt.y = 1;
	transform.transform(pt,pt);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_min);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_max);
	pt.x = 1; pt.y = 1;
	transform.transform(pt,pt);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_min);
	this.spatialBounds.addXYZ(pt.x,pt.y,d_max);
}


/**
 * Returns the plane model of this tile.
 */
final PlaneModel getModel()
{
	return this.model;
}


/**
 * Returns the number of levels of detail below this tile.
 */
final int getRemainingLevels()
{
	// For example, 5 levels at depth 1 leave 3 levels below. A deepest tile returns 0.
	return this.model.getLevelCount() - 1 - this.depth;
}


/**
 * Gets the children of this tile. The children are created on
 * first access.
 */
final PlaneTile[] getChildren(boolean create)
{
	PlaneTile tile;
	ArrayList<PlaneTile> childList;
	int i_depth;
	
	//get children if not yet created
	if (this.children == null)
	{
		//create list of valid children
		tile = this;
		childList = new ArrayList<PlaneTile>();
		
		//check for every of 4 children if it's valid. if it is
		//create a new tile, if the depth has been reached, return
		//an empty array
		i_depth = tile.depth + 1;
		// Tile (3,1) gets children (6,2), (7,2), (6,3) and (7,3) one level down. Children outside
		// that level's dimensions are skipped.
		if (i_depth < tile.model.getLevelCount())
		{
			//add the 4 children of the tile if they have 
			//valid x and y index values
			if (tile.model.isIndexValid(i_depth,2*tile.indexX,2*tile.indexY) == true)
				childList.add(new PlaneTile(tile.model,tile,i_depth,2*tile.indexX,2*tile.indexY,null));
			if (tile.model.isIndexValid(i_depth,2*tile.indexX+1,2*tile.indexY) == true)
				childList.add(new PlaneTile(tile.model,tile,i_depth,2*tile.indexX+1,2*tile.indexY,null));
			if (tile.model.isIndexValid(i_depth,2*tile.indexX,2*tile.indexY+1) == true)
				childList.add(new PlaneTile(tile.model,tile,i_depth,2*tile.indexX,2*tile.indexY+1,null));
			if (tile.model.isIndexValid(i_depth,2*tile.indexX+1,2*tile.indexY+1) == true)
				childList.add(new PlaneTile(tile.model,tile,i_depth,2*tile.indexX+1,2*tile.indexY+1,null));
		}
	
		//covert the array list to an array
		this.children = childList.toArray(new PlaneTile[childList.size()]);
	}
	
	//done
	return this.children;
}


/**
 * Returns the geo transform that maps the coordinates of this tile
 * ((0,0) to (1,1)) onto geographic coordinates.
 */
@Override
public final AffineTransform getGeoTransform()
{
	AffineTransform transform;

	//copy the plane transform and apply this plane's translation.
	transform = Transforms.copy(this.model.getLevelTransform(this.depth));
	// Tile point (u,v) maps to level coordinates (indexX+u, indexY+1-v). For example, tile (2,3)
	// maps (0,0) to (2,4) and (1,1) to (3,3). This changes the transform in place, so it must not
	// be the shared level transform.
	transform.translate(this.indexX,this.indexY+1);
	transform.scale(1,-1);
	return transform;
}


@Override
public final String getCRS()
{
	return this.model.getCRS().getStringCode();
}


/**
 * Returns the minimum value of the object in world coordinates.
 */
@Override
public final OPoint3D getTileMin()
{
	AffineTransform transform;
	Point2D.Double pt;
	Point2D.Double range;
	double d_min;

	//compute the minimum height
	range = this.getHeightRange(true);
	d_min = (range == null)?0:range.x;

	//transform the point from tile coordinates to
	//map coordinates
	transform = this.getGeoTransform();
	pt = new Point2D.Double(0,0);
	transform.transform(pt,pt);
	// Corner (0,0) is opposite the corner used by getTileMax. Which one is smaller in world
	// coordinates depends on the level transform's signs.
	return new OPoint3D(pt.x,pt.y,d_min,false);
}


/**
 * Returns the maximum value of the object in world coordinates.
 */
@Override
public final OPoint3D getTileMax()
{
	AffineTransform transform;
	Point2D.Double pt;
	Point2D.Double range;
	double d_max;

	//compute the maximum height
	range = this.getHeightRange(true);
	d_max = (range == null)?0:range.y;
	
	//transform the point from tile coordinates to
	//map coordinates
	transform = this.getGeoTransform();
	pt = new Point2D.Double(1,1);
	transform.transform(pt,pt);
	return new OPoint3D(pt.x,pt.y,d_max,false);
}


/**
 * Returns the center point of the tile in world coordinates.
 */
@Override
public final OPoint3D getTileCenter()
{
	AffineTransform transform;
	Point2D.Double pt;
	Point2D.Double range;
	double d_center;

	//compute the height at the center of the tile
	range = this.getHeightRange(true);
	d_center = (range == null)?0:0.5*(range.x+range.y);
	
	//transform the point 0.5,0.5 from tile coordinates to
	//map coordinates
	transform = this.getGeoTransform();
	pt = new Point2D.Double(0.5,0.5);
	transform.transform(pt,pt);
	return new OPoint3D(pt.x,pt.y,d_center,false);
}

/**
 * Returns the height range of this tile, or of its nearest ancestor
 * that has one if 'inherit' is true.
 */
@Override
public final Point2D.Double getHeightRange(boolean inherit)
{
	PlaneTile tile;

	tile = this;
	// With inherit 'false' only this tile's own range is returned, or null. With 'true' the walk
	// stops at the first ancestor with a range, or at a top-level tile.
	while ((tile != null) && (tile.heightRange == null))
	{
		tile = (!inherit)?null:tile.parent;
		inherit = true;
	}
	if (tile == null) return null;
	// The ancestor's own object is returned, not a copy, so changing it changes that ancestor's
	// range.
	return tile.heightRange;
}


/**
 * Sets the height range of this tile and recomputes its bounds.
 */
@Override
public final void setHeightRange(Point2D.Double range)
{
	// Only this tile's bounds are recomputed. Existing children that inherit this range keep the
	// bounds computed when they were created.
	this.heightRange = range;
	this.computeBounds();
}


/**
 * Returns the level of this tile.
 */
@Override
public final int getDepth()
{
	return this.depth;
}

@Override
public final GridPoint3D getBlockIndex()
{
	return this.blockIndex;
}

/**
 * Returns the spatial bounds of the tile.
 */
@Override
public final SpatialBounds getSpatialBounds()
{
	return this.spatialBounds;
}

/**
 * Returns 'true' if this data object is loaded.
 */
@Override
public final boolean isLoaded()
{
	// Plane tiles hold no loadable data, so they always report being loaded and never loading or
	// unloaded.
	return true;
}


/**
 * Returns 'true' if this data object is loading its data.
 */
@Override
public final boolean isLoading()
{
	return false;
}


/**
 * Returns 'true' if this data object is unloaded.
 */
@Override
public final boolean isUnloaded()
{
	return false;
}


/**
 * Returns the last access time of this data block.
 */
@Override
public final double getAccessTime()
{
	return this.accessTime;
}


/**
 * Sets the last access time of this data block.
 */
@Override
public final void setAccessTime(double time)
{
	// Starts at 0 and changes only through this setter.
	this.accessTime = time;
}


/**
 * Returns the label used to identify the object. 
 */
@Override
public final String getLabel()
{
	// For example, depth 2, x 5, y 3 gives "2/5/3".
	return this.depth + "/" + this.indexX + "/" + this.indexY;
}


/**
 * Returns a string representation of this object.
 */
@Override
public final String toString()
{
	return "[PlaneTile:level="+this.depth+",indexX="+this.indexX+",indexY="+this.indexY+"]";
}

}

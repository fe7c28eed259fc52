package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.data.ViewRequest;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A geometry model made of a plane of tiles at several levels of detail.
 * The unit of pixelsize is the unit of the model's coordinate system.
 */
final class PlaneModel implements AGeometryModel
{
/*##################################################################*
                               Variables                                   
 *##################################################################*/	

//name of this plane model
private String name;

//resource name of the model
private String resourceName;

//the coordinate system of the coordinates
private String crsCode;

//transforms that map tile coordinates to geographic coordinates
//at various tiling levels
private AffineTransform[] levelTransforms;

//dimension of this tileset at various tile levels
private Dimension[] levelDimensions;

//dimensions of a full tile at various levels
private Dimension[] tileDimensions;

//list of blocks at the top level. Every model must have a top level
private DataModelBlock[] topLevelBlocks;

//pixel size of the tiles at the deepest level, in geographic coordinate
//units (degrees, meter, feet...)
private double pixelSize;

/*##################################################################*
                       Constructors & Initialization                               
 *##################################################################*/	

//Create a new plane model
PlaneModel(String name, String resourceName, String crsCode,
	AffineTransform[] levelTransforms,
	Dimension[] levelDimensions, Dimension[] tileDimensions,
	Point2D.Double heightRange)
{
	// levelDimensions needs at least one entry. tileDimensions needs an entry for the deepest
	// level index of levelTransforms.
	Dimension dim;

	//save the names
	this.name = name;
	this.resourceName = resourceName;
	this.crsCode = crsCode;

	//store the parameters and other variables that depend on
	//the arguments
	this.levelTransforms = levelTransforms;
	this.levelDimensions = levelDimensions;
	this.tileDimensions = tileDimensions;

	//create the blocks at the top level
	dim = levelDimensions[0];
	// Top-level tiles are stored row by row at i*width + j. For example, with width 3 the tile
	// x=2, y=1 is at index 5.
	this.topLevelBlocks = new DataModelBlock[dim.width*dim.height];
	for(int i = 0; i < dim.height; i++)
	{
		for(int j = 0; j < dim.width; j++)
		{
			// Top-level tiles have no parent and take the height range of the model.
			this.topLevelBlocks[i*dim.width + j] = new PlaneTile(this,null,0,j,i,heightRange);
		}
	}
	
	//compute the pixel size at the deepest level from the length
	//of the transform's x axis and the tile width at that level
	AffineTransform transform = this.levelTransforms[this.levelTransforms.length-1];
	dim = tileDimensions[this.levelTransforms.length-1];
	// This is the length of the transform's x axis divided by the tile width. For example, scaleX
	// 3 and shearY 4 give length 5; with width 250 the pixel size is 0.02.
	this.pixelSize = Math.sqrt(transform.getScaleX()*transform.getScaleX()
		+ transform.getShearY()*transform.getShearY()) / dim.width;
	
	//print debugging statements
	Message.print("PlaneModel","Created plane model");
	Message.print("PlaneModel","Number of levels: " + this.levelTransforms.length);
	Message.print("PlaneModel","Pixelsize is: " + this.pixelSize);
}

/*##################################################################*
                           Public Methods                                   
 *##################################################################*/	

/**
 * Returns the resource name of the model.
 */
final String getResourceName()
{
	return this.resourceName;
}


/**
 * Returns the CRS that is used by this plane model.
 */
@Override
public final CRS getCRS()
{
	// The CRS is looked up from its code on every call.
	return CRS.getCRS(this.crsCode);
}

/**
 * Returns the transform that maps tile coordinates to geographic coordinates
 * for a given level.
 */
final AffineTransform getLevelTransform(int level)
{
	// The level must lie between 0 and getLevelCount()-1.
	return this.levelTransforms[level];
}

/**
 * Returns 'true' if the given tile index lies inside the tileset
 * at the given level.
 */
final boolean isIndexValid(int level, int x, int y)
{
	Dimension levelDim;
	
	// Negative indices are rejected before the level's dimensions are read. The level itself must
	// still be valid.
	if (x < 0) return false;
	if (y < 0) return false;
	levelDim = this.levelDimensions[level];
	if (x >= levelDim.width) return false;
	if (y >= levelDim.height) return false;
	return true;
}

/**
 * Returns the spatial bounds of this model.
 */
@Override
public final CRSSpatialBounds getSpatialBounds()
{
	SpatialBounds bounds;
	DataModelBlock[] blocks;

	//compute the overall spatial bounds of the data model as the
	//union of the top level spatial bounds
	bounds = new SpatialBounds();
	blocks = this.topLevelBlocks;
	for(int i = 0; i < blocks.length; i++)
	{
		bounds.add(blocks[i].getSpatialBounds());
	}
	return new CRSSpatialBounds(this.crsCode,bounds);
}


/**
 * Return the number of levels of detail.
 */
public final int getLevelCount()
{
	return this.levelTransforms.length;
}


@Override
public final DataModelBlock[] getTopLevelBlocks()
{
	return this.topLevelBlocks;
}


/**
 * Returns 'true' if the given block is hidden from the given view.
 * Blocks of a plane model are never hidden.
 */
@Override
public final boolean isHiddenFromView(ViewRequest request, DataModelBlock block)
{
	// No culling happens at this stage, so every block is kept.
	return false;
}


/**
 * Computes the level to load data for the given pixelsize. 
 * The method returns a level <B>between 0 and levelCount-1</B>. If the model 
 * has only one level, then this method will always return 0 for the level index.
 */
static int computeLevel(int levelCount, double refPixelSize, double pixelSize)
{
	double d_level;

	//if there is only one level, then return 0 immediately
	if (levelCount < 2) return 0;
	
	//compute the factor between the reference pixel size
	//and the current pixel size
	d_level = Math.log(pixelSize/refPixelSize) / Math.log(2);
	// A view pixel finer than the deepest level's pixel gives a negative log, which is clamped to
	// level 0.
	if (d_level < 0) d_level = 0;

	//round the level down, but go one level up as soon as the
	//fractional part reaches 0.125
	int i_level = (int) Math.floor(d_level);
	// Continuing the example, 2.585 floors to 2 with fraction 0.585 ≥ 0.125, so the result is 3. A
	// level of 2.07 would stay at 2.
	if (d_level - i_level >= 0.125) i_level++;

	//restrict the result to the valid range of levels
	if (i_level < 0) i_level = 0;
	if (i_level >= levelCount) i_level = levelCount - 1;
	return i_level;
}


/**
 * Returns 'true' if the given block should be split to show
 * further detail for the given view. This term usually means that the block should
 * be replaced by its children.
 */
@Override
public final boolean shouldSplitBlock(ViewRequest request, DataModelBlock block)
{
	ViewProjection vp;
	PlaneTile tile;
	double d_distance;
	int i_level;
	OPoint3D pt;
	double d_pixelSize;

	//get the tile object from the block
	tile = (PlaneTile) block;

	//if the tile doesn't have any deeper levels, then don't split it
	if (tile.getRemainingLevels() <= 0) return false;
	
	//get the view projection, we need the raster to distinguish
	//parallel and perspective projections
	vp = request.getViewProjection();
	if (vp.getRaster() instanceof ViewRasterParallel)
	{
		//get the pixel size of the view
		d_pixelSize = ((ViewRasterParallel) vp.getRaster()).getPixelSize();
		
		//select the level to load image data for
		i_level = PlaneModel.computeLevel(this.getLevelCount(),this.pixelSize,d_pixelSize);

		//the level to load data for depends on the tile resolution
		if (tile.getRemainingLevels() > i_level) return true;
		return false;
	}
	if (vp.getRaster() instanceof ViewRasterPerspective)
	{
		//transform the center of the tile into the view's reference
		//frame to get the distance between the viewpoint and the tile.
		pt = tile.getTileCenter();
		// The center uses the inherited height range and is moved into the view CRS before the
		// distance to the origin is measured.
		pt = CRSTransform.transformPoint(pt,tile.getModel().getCRS().getStringCode(),vp.getCRS());
		d_distance = pt.getDistance(vp.getOrigin());
		
		//get the pixelsize at the given distance
		d_pixelSize = vp.getRaster().getPixelSizeAtDistance(d_distance);
		d_pixelSize *= 1;

		//compute the level from that pixel size and load
		//data
		i_level = PlaneModel.computeLevel(this.getLevelCount(),this.pixelSize,d_pixelSize);

		//the level to load data for depends on the tile resoluion
		if (tile.getRemainingLevels() > i_level) return true;

		//don't split the tile
		return false;
	}

	//unknown view projection, be conservative and don't split the tile
	return false;
}

/**
 * Splits the given block. The set of child blocks is returned in 'childBlocks'.
 * Always returns 'true'.
 */
@Override
public final boolean splitBlock(ViewRequest request,
	DataModelBlock block, ArrayList<DataModelBlock> childBlocks,
	MBoolean isCancelled)
{
	PlaneTile tile;
	PlaneTile[] children;

	//reset the cancelled flag
	isCancelled.set(false);
	
	//get the children of the tile and add them to the list that is returned.
	tile = (PlaneTile) block;
	children = tile.getChildren(true);
	if (children != null)
	{
		for(PlaneTile child : children)
			childBlocks.add(child);
	}
	return true;
}

}

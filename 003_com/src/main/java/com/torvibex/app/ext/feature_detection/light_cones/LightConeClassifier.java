/*
 * Fills a per-point attribute of a multi-resolution point cloud from a light cone. Points the cone
 * illuminates get true or their light intensity, and all other points keep the attribute default.
 * prepareFor must run first, because it stores the reader and level that isDefaultBlock and
 * isDefaultTile use to look up bounds. Those two checks move block or tile bounds from fromCRS to
 * toCRS and compare them in 2D with the cone bounds. Whole blocks or tiles outside the cone can
 * then stay at the default without testing single points.
 */
package com.torvibex.app.ext.feature_detection.light_cones;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

public class LightConeClassifier extends AttributeFormula {
    
    private String fromCRS;

    private String toCRS;
    
    /** the level of the current block */ 
    private int level; 
    
    /** point cloud  */
    private PointCloudReaderMR reader;
    
    /**
     * Boolean attribute of type 1 with default false; it matches the type-1 branch of
     * getFormulaValue, which sets true for lit points.
     */
    protected static PointAttribute selectionAttribute = new PointAttribute( "lightConePt", 
    		"Does the point belong to the light cone?",
    		1,
    		new AttributeValue( false ));    
    
    protected static float color_default_value = 0;
    
    /**
     * Float attribute of type 6 whose default is color_default_value (0); it matches the type-6
     * branch, which stores the cone's intensity.
     */
    protected static PointAttribute colorAttribute = new PointAttribute( "lightIntensity", 
    		"Intensity of the light at the point",
    		6,
    		new AttributeValue( color_default_value ));    
    
    /** light cone evaluated on each point */
    private LightCone cone;
    
    /**
     * The type of this attribute decides what getFormulaValue writes, and every unlit point
     * receives its default value.
     */
    private PointAttribute attribute;
    
    /**
     * The CRS names arrive in the order toCRS then fromCRS, the reverse of the order in which the
     * bounds checks pass them to transformCRS, so swapping them at a call site transforms bounds
     * the wrong way.
     */
    public LightConeClassifier(LightCone cone, PointAttribute attribute, String toCRS, String fromCRS) {
    	this.cone = cone;
    	this.attribute = attribute;    	
    	this.toCRS = toCRS;
    	this.fromCRS = fromCRS;
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.orbitx.pointcloud.formula.AttributeFormula#getDefaultAttributeValue()
     */
    @Override
    public AttributeValue getDefaultAttributeValue() {
    	return attribute.getDefaultValue();    	
    }

    /* (non-Javadoc)
     * @see com.torvibex.orbitx.pointcloud.formula.AttributeFormula#getFormulaValue(com.torvibex.orbitx.pointcloud.model.BlockIndex, com.torvibex.orbitx.pointcloud.model.TileIndex, com.torvibex.orbitx.pointcloud.model.CloudPoint, com.torvibex.orbitx.pointcloud.model.AttributeValue)
     */
    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint cloudPoint, AttributeValue fillValue) throws Exception {
    	// Writing the default first means fillValue never keeps data from a previous point, even
    	// for a lit point whose attribute type is neither 1 nor 6.
    	getDefaultAttributeValue().copyTo( fillValue );         

    	if (isShapePoint( cloudPoint.getCoordinate() )) {
    		if (attribute.getType() == 1) {
    			fillValue.setBoolean( true );
    		}
    		else if (attribute.getType() == 6) {
    			// The cone returns the intensity as a double, and it is narrowed to float to fit
    			// the four-byte float value.
    			float fIntensity = (float)cone.getLightIntensity( cloudPoint.getCoordinate() );
        	    fillValue.setFloat4(fIntensity);    	    	

    		}
    	}
    	
    	
    }    
    
    /**
     * Evaluates if the point for which this formula is applied is
     * within the shape associated to this formula or not
     * @param c3d
     * @return
     */
    protected boolean isShapePoint(Coord3dDouble c3d) {    	
    	return cone.isIluminated(c3d);
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.orbitx.pointcloud.formula.AttributeFormula#isDefaultBlock(com.torvibex.orbitx.pointcloud.model.BlockIndex)
     */
    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {    	
    	// reader and level are set only in prepareFor; before that call reader is null and this
    	// line throws a NullPointerException.
    	SpatialBounds blockBounds = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
    	// The grid bounds are converted into toCRS before being compared with the cone bounds.
    	blockBounds.transformCRS( fromCRS, toCRS);

    	// Only the XY extents are compared, so a block above or below the cone that overlaps it in
    	// plan still counts as non-default and its points are tested one by one.
    	if (cone.getBounds().hasOverlap2D(blockBounds) == false) {
    		return true;
    	}
    	return false;
    }

   
    /* (non-Javadoc)
     * @see com.torvibex.orbitx.pointcloud.formula.AttributeFormula#isDefaultTile(com.torvibex.orbitx.pointcloud.model.BlockIndex, com.torvibex.orbitx.pointcloud.model.TileIndex)
     */
    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
    	// This is the same test as isDefaultBlock on the finer tile grid of the level, so a block
    	// that overlaps the cone can still skip those of its tiles that do not.
    	SpatialBounds tileBounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
    	tileBounds.transformCRS( fromCRS, toCRS );
    	
    	if (cone.getBounds().hasOverlap2D( tileBounds ) == false) {
    		return true;
    	}
    	return false;
    }
    

    /* (non-Javadoc)
     * @see com.torvibex.orbitx.pointcloud.formula.AttributeFormula#prepareFor(com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR, int)
     */
    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
    	this.level = level;
    	this.reader = reader;

    	// This only logs; the count is the number of block indexes the reader reports for this
    	// level.
    	Message.print(LightConeDetector.MODULE, "Loading level " + this.level +  ", with " + reader.getBlockIndexes(this.level).length + " block." );
    }
    
    /**
     * This formula needs to have the point geometry loaded.
     */
    public boolean needsGeometry() {
    	// Geometry is needed because isShapePoint reads each point's coordinate.
    	return true;
    }
    
    /**
     * Get the attribute that is queried  
     * @return
     */
    protected PointAttribute getAttribute() {
    	return attribute;
    }

}

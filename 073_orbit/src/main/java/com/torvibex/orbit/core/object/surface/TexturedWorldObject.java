/*
 * World surface that colors each pixel from a texture image instead of the color space. The
 * constructor reads the texture file name and three pixel anchor points from the object's first
 * attribute set and resolves the name against the data set location. It then fetches a registered
 * texture or creates one that maps the plane's three points to those pixel positions, and loads
 * the image level chosen for the current view. For each pixel it reuses the parent's plane
 * intersection and projects the hit point to texture coordinates.
 */
package com.torvibex.orbit.core.object.surface;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.texture.Texture;
import com.torvibex.orbit.core.render.texture.TextureDefinition;
import com.torvibex.orbit.core.render.texture.TextureImage;
import com.torvibex.orbit.core.render.texture.TextureManager;
import com.torvibex.tool.mutable.MInteger;

public final class TexturedWorldObject
        extends WorldObject
{
    private Texture texture;
    private int textureLevel;
    
    private double[] uvCoordinates = new double[2];
    
    public TexturedWorldObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject, ZModel zModel, ViewProjection viewProjection)
    {
        // Passing a null view projection makes the parent skip shading, so luminance stays 0;
        // objectPlane is built here and used by the texture definition below.
        super(null,spatialInformationObject.getSpatialObject(),zModel);
        
        AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(0);
        AttributeSet attributeSet = spatialInformationObject.getAttributeSetAt(0);
        
        String textureFileName = attributeSet.getString(spatialInformationObject,attributeSetDefinition,"TextureFileName","");
        double pix0x = attributeSet.getFloat8(spatialInformationObject,attributeSetDefinition,"Pix0x",0);
        double pix0y = attributeSet.getFloat8(spatialInformationObject,attributeSetDefinition,"Pix0y",0);
        double pix1x = attributeSet.getFloat8(spatialInformationObject,attributeSetDefinition,"Pix1x",0);
        double pix1y = attributeSet.getFloat8(spatialInformationObject,attributeSetDefinition,"Pix1y",0);
        double pix2x = attributeSet.getFloat8(spatialInformationObject,attributeSetDefinition,"Pix2x",0);
        double pix2y = attributeSet.getFloat8(spatialInformationObject,attributeSetDefinition,"Pix2y",0);
        
        textureFileName = getTextureFileName(textureFileName,dataSet);
        
        // A texture already registered under the resolved name is reused as is, so the pixel
        // anchors read above take effect only when the texture is first created.
        this.texture = TextureManager.get(textureFileName);
        if (this.texture == null)
        {
            // The plane's three defining points are paired, in order, with the three pixel
            // positions read from the attributes.
            TextureDefinition textureDefinition = new TextureDefinition(
                    textureFileName,
                    objectPlane.getPoint0(),
                    objectPlane.getPoint1(),
                    objectPlane.getPoint2(),
                    new OPoint2D(pix0x,pix0y,false),
                    new OPoint2D(pix1x,pix1y,false),
                    new OPoint2D(pix2x,pix2y,false));
        
            this.texture = TextureManager.create(textureDefinition);
        }
        
        // The level is chosen from the view at construction only; later view changes do not alter
        // it.
        textureLevel = texture.getLevelForView(viewProjection);
        texture.loadImage(textureLevel);
    }
    
    /**
     * True only while the texture holds an image for the level picked in the constructor.
     */
    public final boolean hasTextureImage()
    {
        TextureImage textureImage = texture.getImage(textureLevel);
        if (textureImage != null)
            return true;
        
        return false;
    }
    
    @Override
    public final boolean hasObjectColor()
    {
        // Reports a color even without a color space, because the color comes from the texture.
        return true;
    }
    
    @Override
    public final double getObjectDepth(ViewProjection viewProjection, int x, int y, MInteger objectColor)
    {
        // Compute intersection
        double depth = super.getObjectDepth(viewProjection,x,y,objectColor);
        // The parent returns 0.0 for a missing plane or no hit, and the color is then left alone.
        // Otherwise the parent has just filled intersection for this pixel, which the UV
        // projection below reads, and any color-space color it set is overwritten here.
        if (depth == 0.0)
            return depth;
        
        // Compute color from texture
        TextureImage textureImage = texture.getImage(textureLevel);
        if (textureImage == null)
        {
            // While the level's image is missing, pixels get a fixed placeholder color but keep
            // their real depth.
            objectColor.set(0xff404040);
            return depth;
        }
        
        // Compute UV coordinates
        objectPlane.getProjectionXY(intersection.getX(),intersection.getY(),intersection.getZ(),uvCoordinates);
        
        // Get color from texture
        int textureColor = textureImage.getColor(uvCoordinates[0],uvCoordinates[1]);
        
        // Set color
        objectColor.set(textureColor);
        
        return depth;
    }
    
    public static boolean isTexturedModel(ModelDefinition modelDefinition)
    {
        // Only area models with exactly one attribute set, whose first attribute is named
        // TextureFileName, count as textured.
        if (modelDefinition.getSpatialObjectType() != SpatialArea.TYPE)
            return false;
        
        if (modelDefinition.getAttributeSetCount() != 1)
            return false;
        
        AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(0);
        if (attributeSetDefinition.size() == 0)
            return false;
        
        if (!attributeSetDefinition.get(0).hasName("TextureFileName"))
            return false;
        
        return true;
    }
    
    public static String getTextureFileName(String textureFileName, DataSet dataSet)
    {
        // Names containing either slash are used unchanged; a bare name resolves into a textures
        // folder beside the data set. For example, data set "maps/city.ds" with "roof.png" gives
        // "maps/textures/roof.png", and a data set name with no separator gives
        // "./textures/roof.png".
        if ((textureFileName.indexOf('/') >= 0) || (textureFileName.indexOf('\\') >= 0))
            return textureFileName; // texture name is full path
        
        String dataSetFileName = dataSet.getDataSetName();
        
        int i = dataSetFileName.lastIndexOf('\\');
        // The backslash is searched first, and the forward slash only when no backslash exists, so
        // "a/b\c/d" is cut at the backslash to "a/b".
        if (i < 0)
            i = dataSetFileName.lastIndexOf('/');
        
        dataSetFileName = (i < 0) ? "." : dataSetFileName.substring(0,i);
        
        return dataSetFileName+"/textures/"+textureFileName;
    }
}

package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.ext3d.ColCoord3d;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.orbitx.i3s.AttributeDeclaration;
import com.torvibex.orbitx.i3s.DataTypeXYZ;
import com.torvibex.orbitx.i3s.IntegratedMeshNode;
import com.torvibex.orbitx.i3s.PointCloudNode;
import com.torvibex.orbitx.i3s.SceneLayer;
import com.torvibex.orbitx.i3s.SceneNode;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.stream.EndianReader;

import java.util.ArrayList;

/**
 * Tile I3S format. The tile content format will contain either a point cloud format or a
 * GLTF format.
 */
public final class FormatI3S extends TileContentFormat
{
    private Tile tile;
    private String url;
    private SceneNode node;
    private FormatPNTS pointCloudFormat;
    private FormatGLTF gltfFormat;
    private VolumeBox boundingVolume;
    private Tile[] children;

    /**
     * Creates an I3S format.
     * @param t Tile.
     * @throws Exception Exception.
     */
    public FormatI3S(Tile t)
            throws Exception
    {
        // Only the URL is taken here. Node, bounding volume, children and content stay null until
        // loadContent.
        tile = t;
        url = tile.getContentURL();

        pointCloudFormat = null;
        gltfFormat = null;
        boundingVolume = null;
        children = null;
    }

    /**
     * Computes the bounding volume for the node.
     * @param layerI3S Layer.
     * @param tile Tile.
     * @param node Node.
     * @return Bounding volume.
     */
    private static VolumeBox computeBoundingVolume(SceneLayer layerI3S, Tile tile,
                                                   SceneNode node)
    {
        //Create bounding volume first : transform points from the layer CRS to the tileset CRS.
        OPoint3D boundsCenter = node.getBoundsCenter();
        // Only the center is moved to the tileset CRS. The half axes are only rotated and keep the
        // node's units.
        OPoint3D centerP = CRSTransform.transformPoint(boundsCenter, layerI3S.getCRS(),
                tile.getTileSet().getCRS());

        OPoint3D boundsHalfSize = node.getBoundsHalfSize();
        // Example: a half size of (10, 5, 2) gives axes (10,0,0), (0,5,0) and (0,0,2) before
        // rotation.
        OPoint3D halfAxisX = new OPoint3D(boundsHalfSize.getX(), 0.0, 0.0, true);
        OPoint3D halfAxisY = new OPoint3D(0.0, boundsHalfSize.getY(), 0.0, true);
        OPoint3D halfAxisZ = new OPoint3D(0.0, 0.0, boundsHalfSize.getZ(), true);

        Rotation3D rot = node.getBoundsOrientation();
        if(rot != null)
        {
            // Each axis is rotated in place. Without an orientation the box stays axis-aligned.
            rot.rotate(halfAxisX);
            rot.rotate(halfAxisY);
            rot.rotate(halfAxisZ);
        }

        return new VolumeBox(centerP, halfAxisX, halfAxisY, halfAxisZ);
    }

    /**
     * Returns the bounding volume.
     * @return Bounding volume.
     */
    public final VolumeBox getBoundingVolume()
    {
        return boundingVolume;
    }

    /**
     * Returns the geometric error.
     * @return Geometric error.
     */
    public final double getGeometricError()
    {
        // node is set only by loadContent, so this needs a prior load of a supported layer type.
        return node.getGeometricError();
    }

    /**
     * Creates the children tiles.
     * @param tile Tile.
     * @param node Node.
     * @return Children tiles.
     */
    private static Tile[] createChildTiles(Tile tile, SceneNode node)
    {
        if(node instanceof PointCloudNode)
        {
            //This is a point cloud node, create children tiles for all child nodes
            PointCloudNode pointCloudNode = (PointCloudNode)node;

            // Point cloud children have consecutive node ids. A first child of 40 with a count of
            // 3 gives content URLs 40, 41 and 42.
            Tile[] children = new Tile[pointCloudNode.getChildCountConfig()];
            int firstChild = pointCloudNode.getFirstChild();
            for(int i = 0 ; (i < children.length) ; i++)
            {
                // Each child gets a minimal tile description holding only content.url. It sits one
                // level deeper and uses the parent's transform.
                DataKey t = new DataKey("", "");
                DataKey c = t.addChild(new DataKey("content", ""));
                c.addChild(new DataKey("url", "" + (firstChild + i)));

                children[i] = new Tile(tile.getTileSet(), tile, tile.getDepth() + 1,
                        tile.getTransform(), t, null);
            }
            return children;
        }
        else if(node instanceof IntegratedMeshNode)
        {
            IntegratedMeshNode integratedMesh = (IntegratedMeshNode)node;

            ArrayList<String> childrenNodeIds = new ArrayList<String>();
            integratedMesh.getChildNodeIds(childrenNodeIds);

            // Child node ids are used as the content URLs as given.
            Tile[] children = new Tile[childrenNodeIds.size()];
            for(int i = 0 ; (i < childrenNodeIds.size()) ; i++)
            {
                String id = childrenNodeIds.get(i);

                DataKey t = new DataKey("", "");
                DataKey c = t.addChild(new DataKey("content", ""));
                c.addChild(new DataKey("url", id));

                children[i] = new Tile(tile.getTileSet(), tile, tile.getDepth() + 1,
                        tile.getTransform(), t, null);
            }
            return children;
        }
        else
        {
            //Other node types : no children
            return new Tile[0];
        }
    }

    /**
     * Returns the children tiles.
     * @return Children tiles.
     */
    public final Tile[] getChildren()
    {
        return children;
    }

    /**
     * Loads the tile content.
     * @return Tile content, or null if the layer type is not supported.
     * @throws Exception Exception.
     */
    public final FormatI3S loadContent()
            throws Exception
    {
        //Get the layer I3S
        SceneLayer layerI3S = tile.getTileSet().getLayer().getSceneLayerI3S();

        // The layer type is matched ignoring case, and other types return null with every field
        // left unset. For point clouds the URL must parse as an integer node id.
        if(Strings.equalsIgnoreCase(layerI3S.getLayerType(), "PointCloud"))
        {
            //This is a point cloud node layer.
            //Get the scene point cloud node for the node reference specified in the I3S layer
            node = layerI3S.getPointCloudNode(Integer.parseInt(url));

            //Create bounding volume first : transform points from the layer CRS to the
            // tileset CRS.
            boundingVolume = computeBoundingVolume(layerI3S, tile, node);

            //Create children
            children = createChildTiles(tile, node);

            //Generate content PNTS
            PointCloudNode pointCloudNode = (PointCloudNode)node;
            DataTypeXYZ geom = pointCloudNode.loadGeometry();
            ByteBufferRange xyz = geom.getBufferXYZ();

            //TODO rgb attribute name : for now just search for name = "RGB"
            int numPoints = geom.getPointCount();
            Transform3D transformCRS = geom.getTransform();

            // The color attribute is found only by the exact name RGB. When it is absent every
            // point gets color 0 and the PNTS is written without colors.
            AttributeDeclaration rgbDeclaration = layerI3S.findAttributeDeclaration("RGB");

            //Load the attribute (if found)
            ByteBufferRange rgb = null;
            if(rgbDeclaration != null)
            {
                rgb = pointCloudNode.loadAttribute(rgbDeclaration, numPoints);
            }

            //Compute the point list
            ArrayList<ColCoord3d> points = new ArrayList<ColCoord3d>(numPoints);
            // Positions are three little-endian floats per point, 12 bytes each, so point 2 starts
            // at byte 24. Each point is moved in place by the geometry transform.
            for(int p = 0 ; (p < numPoints) ; p++)
            {
                float xf = EndianReader.LITTLE.readBufferFloat(xyz.getBuffer(), p * 12);
                float yf = EndianReader.LITTLE.readBufferFloat(xyz.getBuffer(), p * 12 + 4);
                float zf = EndianReader.LITTLE.readBufferFloat(xyz.getBuffer(), p * 12 + 8);

                ColCoord3d c = new ColCoord3d((double)xf, (double)yf, (double)zf, 0);
                transformCRS.transformCoordinate(c, c);

                //Get RGB color
                int rI = (rgb == null) ? 0 : EndianReader.LITTLE.readBufferByte(rgb.getBuffer(), 3 * p);
                int gI = (rgb == null) ? 0 : EndianReader.LITTLE.readBufferByte(rgb.getBuffer(),
                        3 * p + 1);
                int bI = (rgb == null) ? 0 : EndianReader.LITTLE.readBufferByte(rgb.getBuffer(),
                        3 * p + 2);
                // Colors take 3 bytes per point and are packed with red in the low byte. For
                // example r=255, g=128, b=0 gives 33023.
                c.setC((bI << 16) + (gI << 8) + rI);

                points.add(c);
            }

            //Create content PNTS format.
            //Write the points to a PNTS data array
            byte[] pointCloudData = PNTSWriter.writeBuffer(points, rgbDeclaration != null);

            //Load the PNTS content.
            pointCloudFormat = new FormatPNTS(tile, "i3s.pnts", pointCloudData);

            return this;
        }
        else if(Strings.equalsIgnoreCase(layerI3S.getLayerType(), "IntegratedMesh"))
        {
            //This is a mesh node
            IntegratedMeshNode integratedMeshNode = layerI3S.getIntegratedMeshNode(url);
            node = integratedMeshNode;

            //Create bounding volume first : transform points from the layer CRS to the tileset CRS.
            boundingVolume = computeBoundingVolume(layerI3S, tile, node);

            //Create children
            children = createChildTiles(tile, node);

            //Load the mesh model.
            Model model = integratedMeshNode.loadMeshModel(tile.getTransform(), null);

            //Create content GLTF format if the model has been loaded
            if(model != null)
            {
                //Simply use the model.
                gltfFormat = new FormatGLTF(tile, "i3s.gltf", null, model);
            }

            // If no model was loaded, gltfFormat stays null, so canRender is false and
            // isContentReady is true.
            return this;
        }

        return null;
    }

    @Override
    public final void close(GLGraphics glContext)
    {
        // Only the sub-formats are released here.
        if(pointCloudFormat != null)
        {
            pointCloudFormat.close(glContext);
            pointCloudFormat = null;
        }
        if(gltfFormat != null)
        {
            gltfFormat.close(glContext);
            gltfFormat = null;
        }
    }

    @Override
    public final void resetGL(GLGraphics glContext)
    {
        if(pointCloudFormat != null)
        {
            pointCloudFormat.resetGL(glContext);
        }
        if(gltfFormat != null)
        {
            gltfFormat.resetGL(glContext);
        }
    }

    @Override
    public final boolean canRender()
    {
        // At most one sub-format is set, since each layer type creates only its own.
        if(pointCloudFormat != null)
        {
            return pointCloudFormat.canRender();
        }
        else if(gltfFormat != null)
        {
            return gltfFormat.canRender();
        }

        return false;
    }

    @Override
    public final GLTFRenderer getGLTFRenderer()
    {
        if(pointCloudFormat != null)
        {
            return pointCloudFormat.getGLTFRenderer();
        }
        else if(gltfFormat != null)
        {
            return gltfFormat.getGLTFRenderer();
        }

        return null;
    }

    @Override
    public final boolean isContentReady()
    {
        if(pointCloudFormat != null)
        {
            return pointCloudFormat.isContentReady();
        }
        else if(gltfFormat != null)
        {
            return gltfFormat.isContentReady();
        }

        // With no sub-format there is nothing to wait for, so the tile counts as ready.
        return true;
    }
}

/*
 * Renders polygon data sets as filled triangles with an outline drawn by the line renderer
 * inherited from SpatialLineLayer. readData2 triangulates each object's path, groups the triangles
 * with a tile size of 1024, encodes each group into an ObjectBlock and adds the blocks to the
 * shared object pool. A SpatialTriangleRenderer draws the fill using the fill colour from
 * SpatialAreaLegend, and render3D draws the fill before the outline. The rendering, picking and
 * search methods return early when the data bounds are not valid.
 */
package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.earcut.EarcutMethod;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Definition of a rendering layer for spatial areas.
 *
 */
public class SpatialAreaLayer extends SpatialLineLayer {

    /**
     * The maximum number of triangles per group.
     */
    private static final int TILE_SIZE = 1024;

    /**
     * The object blocks.
     */
    private ArrayList<ObjectBlock> objectBlocks;

    /**
     * The triangle renderer.
     */
    private SpatialTriangleRenderer triangleRenderer;

    /**
     * Creates a new instance.
     *
     * @param name        The name to use for the layer
     * @param dataSet     The data set to render
     * @param modelId     The model identifier to use
     * @param parameters  The layer parameters
     * @throws Exception if the layer could not be opened
     */
    public SpatialAreaLayer(String name, DataSet dataSet, long modelId,
                            ModifierSet parameters) throws Exception {
        super(name, dataSet, modelId, parameters);
        // triangleRenderer stays null until this assignment, so the explicit updateRenderers call
        // that follows is what gives the new renderer its fill colour modifier.
        triangleRenderer = new SpatialTriangleRenderer(true, objectBlocks,
                new ModifierSet());
        updateRenderers();
    }


    /**
     * Update the renderers with new parameters.
     */
    @Override
    protected void updateRenderers() {
        super.updateRenderers();
        // The null check lets updateRenderers run safely before the triangle renderer exists; the
        // fill colour is then added only once a renderer is present.
        if (triangleRenderer != null) {
            SpatialAreaLegend legend = new SpatialAreaLegend(parameters);
            triangleRenderer.getModifiers().add(Modifier.wrapColor(
                    SpatialTriangleRenderer.colorParameter,
                    legend.getFillColor()));
        }
    }


    @Override
    protected void readData2() throws Exception {
        OPoint3D originCoordinate = objectPool.getOrigin();
        Message.print("SpatialAreaLayer", "Data origin is " +
                originCoordinate);

        // The initial capacity is only an estimate of ten triangles per object, for example 500
        // for 50 objects; the list still grows past it.
        ArrayList<ObjectTriangle> triangles = new ArrayList<ObjectTriangle>(
                objectList.size() * 10);
        //Create the triangles that fill the polygon
        for (int i = 0; i < objectList.size(); i++) {
            SPath path = objectList.get(i)
                    .getSpatialObject().getPath();
            // Objects without a path contribute no triangles, but the loop index still advances,
            // so triangle object indexes keep matching positions in objectList.
            if (path != null) {
                for (SPart part : EarcutMethod.triangulatePolygon(path)) {
                    // Each earcut part becomes one triangle built from its first three
                    // coordinates, tagged with index i of the source object for later picking.
                    triangles.add(ObjectTriangle.fromPart(i, part));
                }
            }
        }
        Message.print("SpatialAreaLayer", "Created " + triangles.size() +
                " fill triangles");

        ArrayList<ArrayList<ObjectTriangle>> triangleGroups =
                SpatialLineLayer.groupTriangles(triangles, TILE_SIZE);
        Message.print("SpatialAreaLayer", "Split into " +
                triangleGroups.size() + " groups (max " + TILE_SIZE + ")");
        Message.print("SpatialAreaLayer", "Average of " + triangles.size() /
                triangleGroups.size() + " fill triangles per group");

        objectBlocks = new ArrayList<ObjectBlock>();
        // Encode the triangle groups into object blocks
        for (int i = 0; i < triangleGroups.size(); i++) {
            // Block ids are countBlocks() plus the group index; with 3 blocks already counted,
            // three groups get ids 3, 4 and 5. The blocks are added to the pool only in the
            // following loop, so the pool is not changed while the ids are being computed.
            objectBlocks.add(SpatialTriangleRenderer.createObjectBlock(
                    objectPool.countBlocks() + i,
                    triangleGroups.get(i), originCoordinate,
                    33538));
        }

        Message.print("SpatialAreaLayer",
                "Encoded fill triangles into object blocks");

        for (ObjectBlock block : objectBlocks) {
            objectPool.addBlock(block);
        }

        Message.print("SpatialAreaLayer", "Updated object pool");
    }


    @Override
    public void close(GLGraphics graphics) {
        // The renderer is closed once and set to null, so a repeated close skips it; the layer's
        // own resources are released before super.close.
        if (triangleRenderer != null) {
            triangleRenderer.close(graphics);
            triangleRenderer = null;
        }
        objectBlocks.clear();
        super.close(graphics);
    }


    @Override
    public DataContentType getDataContentType() {
        return DataContentTypes.VECTOR_AREA;
    }


    @Override
    public void resetGL(GLGraphics graphics) {
        triangleRenderer.resetGL(graphics);
    }


    @Override
    public RenderRequest prepareToRender(FrameDefinition frameDef,
                                         GLGraphics graphics, ViewRenderManager renderer,
                                         ViewDefinition viewDef, Transform3D geoToGlMatrix) {
        // The superclass builds the request first; the triangle renderer is prepared with that
        // same request only when the bounds are valid, and the request is returned in both cases.
        RenderRequest renderRequest = super.prepareToRender(frameDef,
                graphics, renderer, viewDef, geoToGlMatrix);

        if (dataBounds.getBounds().isValid()) {
            triangleRenderer.prepareToRender(frameDef, graphics, renderer,
                    renderRequest);
        }
        return renderRequest;
    }


    @Override
    public void render3D(GLGraphics graphics, ViewRenderManager renderer,
                         RenderRequest renderRequest) {
        // Check the preconditions first
        if (!isVisible()) {
            return;
        }
        if (!dataBounds.getBounds().isValid()) {
            return;
        }

        // The fill is drawn with depth offset getDepthOffset2D() and the outline with both
        // arguments one lower, e.g. 5 for the fill then 4 for the outline, so the two passes are
        // separated in depth. Afterwards the offset is reset to zero and capability 1401 is
        // disabled, so later drawing does not inherit this state.
        graphics.enable(1401);
        graphics.polygonOffset(getDepthOffset2D(), getDepthOffset2D());
        triangleRenderer.render(graphics, renderer, renderRequest);
        graphics.polygonOffset(getDepthOffset2D() - 1, getDepthOffset2D() -
                1);
        outlineRenderer.render(graphics, renderer, renderRequest);
        graphics.polygonOffset(0.0f, 0.0f);
        graphics.disable(1401);
    }


    @Override
    public void fillDepthBuffer(RenderRequest renderRequest,
                                DepthBuffer depthBuffer) {
        if (!dataBounds.getBounds().isValid()) {
            return;
        }
        SpatialTriangleRenderer.noOp();
    }


    @Override
    public void getObjectNormals(RenderRequest renderReq,
                                 int clickPixelX, int clickPixelY, ArrayList<OLine3D> normals) {
        if (!dataBounds.getBounds().isValid()) {
            return;
        }
        // Pick results for the clicked pixel are appended to the caller's normals list; nothing is
        // added when the bounds are invalid.
        SpatialTriangleRenderer.collectPickIntersections(renderReq,
                clickPixelX, clickPixelY, normals);
    }


    @Override
    public ArrayList<DataSetObject> findObjects(RenderRequest renderRequest,
                                                Rectangle pixelArea) {
        // An empty list rather than null is returned, so callers can iterate the result without a
        // check.
        if (!dataBounds.getBounds().isValid()) {
            return new ArrayList<DataSetObject>();
        }
        return findTriangulatedObjects(renderRequest, pixelArea,
                triangleRenderer.getObjectBlocks());
    }
}

/*
 * Chooses a mesh layer type for a resource by asking each candidate layer class, in a fixed order,
 * whether it accepts the resource. 3D Tiles and glTF layers are constructed and then awaited until
 * ready. Texture, drape and height mesh layers are returned straight after construction.
 * isMeshLayer runs the same five tests without opening anything, so a resource it accepts reaches
 * one of the constructing branches.
 */
package com.torvibex.orbitx.publisher.dataset;

import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.viewer.IMapViewer;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.gltf.GLTFLayer;
import com.torvibex.orbitx.mesh.rendergl.DrapeMeshLayer;
import com.torvibex.orbitx.mesh.rendergl.HeightLayer;
import com.torvibex.orbitx.mesh.rendergl.TextureMeshLayer;
import com.torvibex.tool.message.Message;

/**
 * Factory of the mesh layer of a resource.
 *
 */
public final class MeshLayer {
    /**
     * Only static members, so the factory is never instantiated.
     */
    private MeshLayer(){
    }

    /**
     * Create the layer for the specified mesh resource.
     */
    public static ViewLayer createResourceLayer(final IMapViewer view, final String dataSetResource,final ModifierSet description) throws Exception {
        Message.print("MeshLayer", "Loading mesh '" + dataSetResource + "'");
        // Stays null when no test below accepts the resource; the first test that accepts wins,
        // e.g. a resource both 3D Tiles and glTF accept opens as 3D Tiles.
        ViewLayer layer = null;
        // If 3D Tiles Layer
        if(C3DTilesLayer.canOpen(dataSetResource)) {
            // Unlike glTF, the 3D Tiles layer needs the view's render manager, and the layer used
            // is whatever isReady yields once initialization completes.
            C3DTilesLayer gltfLayer = new C3DTilesLayer(dataSetResource, view.getViewRenderManager());
            // Wait for initialization
            layer = gltfLayer.isReady().waitFor();
            Message.print("MeshLayer", "Opened C3D Tiles '" + dataSetResource + "'");
        } else if(GLTFLayer.canOpen(dataSetResource)) {
            // Built from the path alone; as with 3D Tiles, the awaited isReady result becomes the
            // layer.
            GLTFLayer gltfLayer = new GLTFLayer(dataSetResource);
            // Wait for initialization
            layer = gltfLayer.isReady().waitFor();
            Message.print("MeshLayer", "Opened glTF '" + dataSetResource + "'");
        }
        // Texture meshes
        else if(TextureMeshLayer.isTextureMeshResource(dataSetResource)) {
            // Texture meshes are tested before drape and height meshes, so a resource matching
            // several of these opens as a texture mesh.
            layer = new TextureMeshLayer(dataSetResource, description);
            Message.print("MeshLayer", "Opened texture mesh '" + dataSetResource + "'");
        }
        // Drape meshes
        else if(DrapeMeshLayer.isDrapeMeshResource(dataSetResource)) {
            layer = new DrapeMeshLayer(dataSetResource, description);
            Message.print("MeshLayer", "Opened drape mesh '" + dataSetResource + "'");
        }
        // Height meshes
        else if(HeightLayer.isHeightMeshResource(dataSetResource)) {
            layer = new HeightLayer(dataSetResource, description);
            Message.print("MeshLayer", "Opened height mesh '" + dataSetResource + "'");
        }

        // Logged on every path, including when no branch matched.
        Message.print("MeshLayer", "Opened mesh '" + dataSetResource + "'");

        // Null when no layer type accepts the resource; isMeshLayer answers that question
        // beforehand without opening anything.
        return layer;
    }

    /**
     * Same five predicates as createResourceLayer in a different order; the order does not change
     * the boolean result.
     */
    public static boolean isMeshLayer(final String dataSetResource) {
        // 3D Tiles Layer
        if(C3DTilesLayer.canOpen(dataSetResource))                                  return true;
        // glTF/GLB file
        if(GLTFLayer.canOpen(dataSetResource))                                      return true;
        // Drape mesh
        if(DrapeMeshLayer.isDrapeMeshResource(dataSetResource))                       return true;
        // Height mesh
        if(HeightLayer.isHeightMeshResource(dataSetResource))                       return true;
        // Texturised mesh
        if(TextureMeshLayer.isTextureMeshResource(dataSetResource))                  return true;
        return false;
    }
}

/*
 * Texture set backed by a glTF file on disk. load reads the file's stored CRS and the model, each
 * only once. getTriangleList builds a new renderer from both on every call, passing the image's
 * name, and then applies the optional CRS transform. Unlike the tile-based set, it flips v for
 * every image whose loader is not KTX.
 */
package com.torvibex.orbitx.mesh.textureset;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.orbitx.gltf.Image;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.image.util.ImageLoader;

import java.util.ArrayList;

public final class TextureSetGLTF extends TextureSet {

    private String fileName;
    private CRSTransform transform;

    /**
     * Null until load, and unload does not clear it, so a later load reuses the cached value.
     */
    private String resourceCRS;
    private Model model;

    public TextureSetGLTF(String fileName, CRSTransform transform) {
        this.fileName = fileName;
        this.transform = transform;

        this.model = null;
    }

    @Override
    public final String getAFileName() {
        return fileName;
    }

    @Override
    public final void load() throws Exception {
        // The CRS and the model are guarded separately, so after unload only the model is read
        // again.
        if (resourceCRS == null) {
            resourceCRS = DataSetCRS.getResourceCRS(fileName);
        }

        if (model == null) {
            model = Model.fromFile(fileName, null, 1.0, null, null);
        }
    }

    @Override
    public final void unload() {
        // The field is nulled before close, so a failing close still leaves the set unloaded.
        Model model = this.model;
        this.model = null;

        if (model != null) {
            model.close();
        }
    }

    @Override
    public final ArrayList<Object> getImageList() {
        ArrayList<Object> imageList = new ArrayList<Object>();

        if (model != null) {
            for (Image image : (ArrayList<Image>) (ArrayList) model.getImages()) {
                imageList.add(image);
            }
        }

        return imageList;
    }

    @Override
    public final ImageLoader getImageLoader(Object image) throws Exception {
        if (model == null) {
            return null;
        }

        if (image == null) {
            return null;
        }

        return ((Image) image).getImageLoader();
    }

    @Override
    public final ArrayList<TextureTriangle> getTriangleList(Object textureObject) throws Exception {
        if (model == null) {
            return null;
        }

        if (textureObject == null) {
            return null;
        }

        Image image = (Image) textureObject;

        // Get renderer
        GLTFRenderer renderer = new GLTFRenderer(resourceCRS, model, null);

        // Add triangles to list

        ArrayList<TextureTriangle> outputTriangleList = new ArrayList<TextureTriangle>();
        // A fresh renderer is created on every call from the cached CRS and the model, and nothing
        // here keeps it afterwards.
        renderer.getMeshTriangles(null, outputTriangleList, image.getName());

        // Transform CRS
        if (transform != null) {
            transformCRS(outputTriangleList, transform);
        }

        // Flips v for every image except KTX ones; for example, a non-KTX texture with v 0.2 ends
        // up at 0.8.
        if (!isUpsideDownImage(image.getImageLoader())) {
            // Flip texture coordinate
            flipTextureV(outputTriangleList);
        }

        return outputTriangleList;
    }

}

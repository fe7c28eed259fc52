/*
 * Texture set backed by the content of one tile, which may be B3DM or glTF. load reads the tile
 * content once and keeps it, and both the image list and the triangles come from the glTF model
 * and renderer inside that content. Triangles are returned per image, moved through the optional
 * CRS transform, and have their v coordinates flipped when the image's loader is KTX. After
 * unload, getImageList returns an empty list and the other getters return null.
 */
package com.torvibex.orbitx.mesh.textureset;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbitx.c3dtiles.FormatB3DM;
import com.torvibex.orbitx.c3dtiles.FormatGLTF;
import com.torvibex.orbitx.c3dtiles.Tile;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.orbitx.gltf.Image;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.image.util.ImageLoader;

import java.util.ArrayList;

public final class TextureSet3DTile extends TextureSet {

    private Tile tile;
    private CRSTransform transform;

    /**
     * Null until load and again after unload; its runtime class decides which accessor the getters
     * use.
     */
    private Object content;

    public TextureSet3DTile(Tile tile, CRSTransform transform) {
        this.tile = tile;
        this.transform = transform;

        this.content = null;
    }

    @Override
    public final String getAFileName() {
        return tile.getContentURL();
    }

    @Override
    public final void load() throws Exception {
        // The null guard makes repeated load calls read the tile only once. The content reference
        // is taken before clearContent is called on the tile, so from then on only this field
        // holds it.
        if (content == null) {
            tile.readContent();
            content = tile.getContent();

            tile.clearContent();
        }
    }

    @Override
    public final void unload() {
        // The field is cleared before closing, so the set already reads as unloaded even if a
        // close call throws.
        Object content = this.content;
        this.content = null;

        if (content instanceof FormatB3DM) {
            ((FormatB3DM) content).close(null);
        }
        if (content instanceof FormatGLTF) {
            ((FormatGLTF) content).close(null);
        }
    }

    @Override
    public final ArrayList<Object> getImageList() {
        ArrayList<Object> imageList = new ArrayList<Object>();

        // Get model
        Model model = null;
        // Content of any other type leaves model null and produces an empty list.
        if (content instanceof FormatB3DM) {
            model = ((FormatB3DM) content).getGLTFModel();
        }
        if (content instanceof FormatGLTF) {
            model = ((FormatGLTF) content).getGLTFModel();
        }

        if (model != null) {

            // Create image list
            for (Image image : (ArrayList<Image>) (ArrayList) model.getImages()) {
                imageList.add(image);
            }
        }

        return imageList;
    }

    @Override
    public final ImageLoader getImageLoader(Object image) throws Exception {
        if (content == null) {
            return null;
        }

        if (image == null) {
            return null;
        }

        return ((Image) image).getImageLoader();
    }

    @Override
    public final ArrayList<TextureTriangle> getTriangleList(Object textureObject) throws Exception {
        if (content == null) {
            return null;
        }

        if (textureObject == null) {
            return null;
        }

        Image image = (Image) textureObject;

        // Get renderer
        GLTFRenderer renderer = null;
        if (content instanceof FormatB3DM) {
            renderer = ((FormatB3DM) content).getGLTFRenderer();
        }
        if (content instanceof FormatGLTF) {
            renderer = ((FormatGLTF) content).getGLTFRenderer();
        }

        // Content that is neither B3DM nor glTF has no renderer, so null is returned.
        if (renderer == null) {
            return null;
        }

        // Add triangles to list

        ArrayList<TextureTriangle> outputTriangleList = new ArrayList<TextureTriangle>();
        // The renderer receives the image's name to identify which image the triangles belong to.
        renderer.getMeshTriangles(null, outputTriangleList, image.getName());

        // Transform CRS
        if (transform != null) {
            transformCRS(outputTriangleList, transform);
        }

        // Flips v only when the loader is KTX, the opposite condition from the one TextureSetGLTF
        // uses.
        if (isUpsideDownImage(image.getImageLoader())) {
            // Flip texture coordinate
            flipTextureV(outputTriangleList);
        }

        return outputTriangleList;
    }

}

/*
 * Abstract source of textured triangle meshes grouped by image, plus static helpers that
 * subclasses run on their triangle lists. A caller loads the set and lists its images. For each
 * image it asks for an ImageLoader and for the triangles that use it, and unload releases the
 * loaded data. The helpers move vertex positions through a CRS transform and mirror the v texture
 * coordinate.
 */
package com.torvibex.orbitx.mesh.textureset;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.image.util.ImageLoaderKTX;

import java.util.ArrayList;

public abstract class TextureSet {

    /**
     * Only a KTX loader counts as upside down; every other loader type returns false.
     */
    public static boolean isUpsideDownImage(ImageLoader imageLoader) {
        return imageLoader instanceof ImageLoaderKTX;
    }

    /**
     * Positions are changed in place on the existing TexturePoint objects. Each list slot is then
     * replaced with a new TextureTriangle built from those same points. A null transform leaves
     * the list untouched.
     */
    public static void transformCRS(ArrayList<TextureTriangle> triangleList, CRSTransform dataCRSTransform) {
        if (dataCRSTransform == null) {
            return;
        }

        for (int index0 = 0; index0 < triangleList.size(); index0++) {
            TextureTriangle triangle = triangleList.get(index0);

            TexturePoint p0 = triangle.getPoint0();
            TexturePoint p1 = triangle.getPoint1();
            TexturePoint p2 = triangle.getPoint2();

            p0.setPosition(OPoint3D.fromCoordinate(dataCRSTransform.transform(triangle.getPoint0().getPosition().getCoordinate()), true));
            p1.setPosition(OPoint3D.fromCoordinate(dataCRSTransform.transform(triangle.getPoint1().getPosition().getCoordinate()), true));
            p2.setPosition(OPoint3D.fromCoordinate(dataCRSTransform.transform(triangle.getPoint2().getPosition().getCoordinate()), true));

            triangleList.set(index0, new TextureTriangle(p0, p1, p2));
        }
    }

    /**
     * Maps v to 1 - v on each vertex; for example 0.25 becomes 0.75 and 1.0 becomes 0.0, and
     * applying it twice restores the original values. The texture position objects are modified
     * directly, while the list itself stays the same.
     */
    public static void flipTextureV(ArrayList<TextureTriangle> triangleList) {
        for (int index0 = 0; index0 < triangleList.size(); index0++) {
            TextureTriangle triangle = triangleList.get(index0);

            TexturePoint p0 = triangle.getPoint0();
            TexturePoint p1 = triangle.getPoint1();
            TexturePoint p2 = triangle.getPoint2();

            p0.getTexturePosition().setY(1 - p0.getTexturePosition().getY());
            p1.getTexturePosition().setY(1 - p1.getTexturePosition().getY());
            p2.getTexturePosition().setY(1 - p2.getTexturePosition().getY());
        }
    }

    public abstract String getAFileName();

    public abstract void load() throws Exception;

    public abstract void unload();

    /**
     * The returned objects are handles to pass back into getImageLoader and getTriangleList.
     */
    public abstract ArrayList<Object> getImageList();

    public abstract ImageLoader getImageLoader(Object image) throws Exception;

    public abstract ArrayList<TextureTriangle> getTriangleList(Object image) throws Exception;

}

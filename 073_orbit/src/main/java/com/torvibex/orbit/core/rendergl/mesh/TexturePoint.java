/*
 * A mutable mesh vertex that carries a 3D position, a normal, a 2D texture coordinate and a packed
 * colour. Instances are built either directly or from a TexCoord3d by fromCoordinate, which leaves
 * the normal null. TextureTriangle fills that normal in later by mutating the point.
 * clipTexturePosition rewrites the texture coordinate in place so that it is relative to a
 * sub-rectangle of the image.
 */
package com.torvibex.orbit.core.rendergl.mesh;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.Dimension;
import java.awt.Rectangle;

public final class TexturePoint {
    private OPoint3D position;
    private OPoint3D normal;
    private OPoint2D texturePosition;
    private int color;

    public TexturePoint(OPoint3D position, OPoint3D normal, OPoint2D texturePosition, int color) {
        this.position = position;
        this.normal = normal;
        this.texturePosition = validateTexturePosition(texturePosition);
        this.color = color;
    }

    public final OPoint3D getPosition() {
        return position;
    }

    public final void setPosition(OPoint3D position) {
        this.position = position;
    }
    public final OPoint3D getNormal() {
        return normal;
    }

    public final void setNormal(OPoint3D normal) {
        this.normal = normal;
    }

    public static OPoint2D validateTexturePosition(OPoint2D texturePosition) {
        if(texturePosition.getX() < 0)
            return texturePosition;
        if(texturePosition.getY() < 0)
            return texturePosition;
        if(texturePosition.getX() > 1)
            return texturePosition;
        if(texturePosition.getY() > 1)
            return texturePosition;
        return texturePosition;
    }

    public final OPoint2D getTexturePosition() {
        return texturePosition;
    }

    public final void setTexturePosition(OPoint2D texturePosition) {
        this.texturePosition = texturePosition;
    }
    
    /**
     * Converts u,v from whole-image space into the space of bounds, where v counts up from the
     * bottom edge and bounds.y counts down from the top. Example: a 100x100 image with bounds (50,
     * 0, 50, 50) and u = v = 0.75 gives pixel x 75, y 25, then 25 and 25 after subtracting the
     * origin, so the new u = 25 / 50 = 0.5 and v = (50 - 25) / 50 = 0.5. A bounds width or height
     * of 0 makes the double division give Infinity or NaN rather than throw.
     */
    public final void clipTexturePosition(Dimension imgSize, Rectangle bounds) {
        double x = texturePosition.getX() * imgSize.width;
        double y = imgSize.height - texturePosition.getY() * imgSize.height;
        x -= bounds.x;
        y -= bounds.y;
        x = x / (double)bounds.width;
        y = (double)bounds.height - y;
        y = y / (double)bounds.height;
        texturePosition = validateTexturePosition(new OPoint2D(x, y, false));
    }
    
    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final double getX() {
        return position.getX();
    }

    public final double getY() {
        return position.getY();
    }

    public final double getZ() {
        return position.getZ();
    }

    public final double getU() {
        return texturePosition.getX();
    }

    public final double getV() {
        return texturePosition.getY();
    }
    
    /**
     * A new TexCoord3d is created on each call, so changing the result does not touch this point.
     */
    public final TexCoord3d getTexCoord3d() {
        return new TexCoord3d(position.getX(), position.getY(), position.getZ(), texturePosition.getX(), texturePosition.getY());
    }
    
    /**
     * The coordinate must really be a TexCoord3d, otherwise the cast throws ClassCastException;
     * flipV turns v into 1 - v, so 0.25 becomes 0.75.
     */
    public static TexturePoint fromCoordinate(Coordinate coordinate, boolean flipV) {
        TexCoord3d texCoord3d = (TexCoord3d)coordinate;
        OPoint3D position = new OPoint3D(texCoord3d.getX(), texCoord3d.getY(), texCoord3d.getZ(), false);
        OPoint2D texturePosition = new OPoint2D(texCoord3d.getU(), flipV ? 1.0 - texCoord3d.getV() : texCoord3d.getV(), false);
        // The normal is left null and the colour 0; the TextureTriangle constructor later supplies
        // the face normal.
        return new TexturePoint(position, null, texturePosition, 0);
    }
}

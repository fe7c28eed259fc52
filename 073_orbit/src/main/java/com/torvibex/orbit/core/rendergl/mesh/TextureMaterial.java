/*
 * Stores a material's name, its ambient, diffuse and specular colour triples and an image path,
 * and derives from them a packed opaque colour once in the constructor. The default colour is
 * fixed at that point, because the triples have no setters here. The image size is not given to
 * the constructor; it stays null until setImageSize is called.
 */
package com.torvibex.orbit.core.rendergl.mesh;

import com.torvibex.orbit.core.geom.OPoint3D;

import java.awt.Dimension;

public final class TextureMaterial {
    private String name;
    private OPoint3D ka;
    private OPoint3D kd;
    private OPoint3D ks;
    private String imagePath;
    private int defaultColor;
    private Dimension imageSize;
    
    public TextureMaterial(String name, OPoint3D ka, OPoint3D kd, OPoint3D ks, String imagePath) {
        this.name = name;
        this.ka = ka;
        this.kd = kd;
        this.ks = ks;
        this.imagePath = imagePath;
        
        // Ambient and diffuse are added component by component, and a null triple counts as zero,
        // so a material with both null gets black.
        double dr = 0;
        double dg = 0;
        double db = 0;
        if(this.ka != null) {
            dr += this.ka.getX();
            dg += this.ka.getY();
            db += this.ka.getZ();
        }
        if(this.kd != null) {
            dr += this.kd.getX();
            dg += this.kd.getY();
            db += this.kd.getZ();
        }
        
        // Each channel is scaled to 0..255 with floor and then clamped: for example ka.x 0.2 plus
        // kd.x 0.5 gives 0.7 * 255 = 178.5, which becomes 178, while a sum of 1.4 would clamp to
        // 255 and a negative sum to 0.
        int r = (int)Math.floor(dr * 255);
        int g = (int)Math.floor(dg * 255);
        int b = (int)Math.floor(db * 255);
        if(r < 0) {
            r = 0;
        }
        else if(r > 255) {
            r = 255;
        }
        if(g < 0) {
            g = 0;
        }
        else if(g > 255) {
            g = 255;
        }
        if(b < 0) {
            b = 0;
        }
        else if(b > 255) {
            b = 255;
        }        
        // Alpha is always 0xff, red sits in bits 16 to 23, green in bits 8 to 15 and blue in bits
        // 0 to 7, which is the layout TextureTriangleModel unpacks.
        defaultColor = 0xff000000 | (r << 16) | (g << 8) | b;
    }

    public final String getName() {
        return name;
    }

    public final OPoint3D getKa() {
        return ka;
    }

    public final OPoint3D getKd() {
        return kd;
    }

    public final OPoint3D getKs() {
        return ks;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final int getDefaultColor() {
        return defaultColor;
    }

    public final Dimension getImageSize() {
        return imageSize;
    }

    public final void setImageSize(Dimension imageSize) {
        this.imageSize = imageSize;
    }
}

/*
 * Holds a 3D model's resource id, display name and thumbnail, set once in the constructor with no
 * setters; the getters return the stored references unchanged, including any null passed in.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import java.awt.Image;

/**
 * Classe qui contient les informations d'un modèle 3D.
 */
public class Measure3DModel {

    private String resourceId;
    private String name;
    private Image thumbnail;

    /**
     * Constructeur.
     */
    public Measure3DModel(String resourceId, String name, Image thumbnail) {
        this.resourceId = resourceId;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public Image getThumbnail() {
        return thumbnail;
    }
}

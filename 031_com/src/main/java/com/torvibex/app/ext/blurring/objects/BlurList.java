package com.torvibex.app.ext.blurring.objects;

import com.torvibex.app.ext.panorama.util.blurring.BlurZone;
import com.torvibex.app.ext.panorama.util.blurring.EraseZone;

import java.util.ArrayList;

/**
 * Class allowing to define a list of blur regions.
 * These regions are defined in the blur list according to their type (blur, erase)
 * and according to their description.
 */
public final class BlurList
{
    private String type;
    /**
     * Kept as given; BlurViewer fills it from the type's description.
     */
    private String description;
    /**
     * BlurViewer sets this to true only for the first type of each kind, which is the one used for
     * manual additions.
     */
    private boolean manualAdditions;
    /**
     * BlurViewer builds "blur" lists with a null erase list and "erase" lists with a null blur
     * list. Only the add method matching the type may be called on such a list.
     */
    private ArrayList<BlurZone> blurZones;
    private ArrayList<EraseZone> eraseZones;

    /**
     * Creates a new list of blur regions according to the information provided in the parameters.
     *
     * @param type the type of the list ("blur", "erase")
     * @param description what kind of elements this list is about
     * @param manualAdditions boolean - defines if this type is manually editable
     * @param blurZones the list of blur zones of this type
     * @param eraseZones the list of erase zones of this type
     */
    public BlurList(String type, String description, boolean manualAdditions, ArrayList<BlurZone> blurZones, ArrayList<EraseZone> eraseZones)
    {
        this.type = type;
        this.description = description;
        this.manualAdditions = manualAdditions;
        this.blurZones = blurZones;
        this.eraseZones = eraseZones;
    }

    /**
     * Gets the type of the blur list.
     *
     * @return the type of the blur list
     */
    public final String getType()
    {
        return type;
    }

    /**
     * Gets what kind of elements the list is about.
     *
     * @return the description of the blur list
     */
    public final String getDescription()
    {
        return description;
    }

    /**
     * Gets the value to know if this type is manually editable.
     *
     * @return the value defining if this type is manually editable
     */
    public final boolean isManualAdditions()
    {
        return manualAdditions;
    }

    /**
     * Gets the list of blur zones.
     *
     * @return the list of blur zones of a blur list type
     */
    public final ArrayList<BlurZone> getBlurZones()
    {
        return blurZones;
    }

    /**
     * Adds a blur zone to the list of blur zones.
     *
     * @param blurZone the blur zone to be added to the list of blur zones
     */
    public final void addBlurZone(BlurZone blurZone)
    {
        // Throws NullPointerException if this list was built with a null blur zone list.
        blurZones.add(blurZone);
    }

    /**
     * Gets the list of erase zones.
     *
     * @return the list of erase zones of a blur list type
     */
    public final ArrayList<EraseZone> getEraseZones()
    {
        return eraseZones;
    }

    /**
     * Adds an erase zone to the list of erase zones.
     *
     * @param eraseZone the erase zone to be added to the list of erase zones
     */
    public final void addEraseZone(EraseZone eraseZone)
    {
        // Throws NullPointerException if this list was built with a null erase zone list.
        eraseZones.add(eraseZone);
    }
}

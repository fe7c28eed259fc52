package com.torvibex.orbit.core.render.support;

import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.image.RenderHints;

/**
 * Interface of a transparency filter that may used as an object property (typically
 * of an image-rendering style implementation).
 */
public interface TransparencyFilter
        extends I_DataObject
{

    /**
     * Apply the filtering to a given transparency value.
     * @param transparency a value in the range 0-1 corresponding to the transparency value that
     * may have been retrieved directly from a data source
     * @return the adjusted transparency value
     */
    double filterTransparency(double transparency);
    
    
    /**
     * Apply the filtering ot the transparency values used in the given image.
     * @param hints the image hints to be updated
     */
    void filterImageTransparency(RenderHints hints);
    
}

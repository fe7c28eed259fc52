package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;

/**
 * Link between URL string and thumbnail.
 */
public class MeasureUrlLink {

    /**
     * Pairs a URL with its image symbol. MeasureUrlManager looks links up by this URL and by the
     * symbol's name.
     */
    private String url;
    private ImageSymbol imageSymbol;

    /**
     * Constructor
     *
     * @param url    url link
     * @param symbol image symbol
     */
    public MeasureUrlLink(String url, ImageSymbol symbol) {
        this.url = url;
        this.imageSymbol = symbol;
    }

    /**
     * Get url.
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Get image symbol.
     *
     * @return image symbol
     */
    public ImageSymbol getImageSymbol() {
        return imageSymbol;
    }
}

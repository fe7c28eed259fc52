/*
 * Geocodes by opening a photo in one mapping project type. The search value is given to the
 * manager's MappingManager, and the position that comes back becomes a single photo position
 * result. Suggestions are never offered and the second field is hidden; the name and the action
 * both return the mapping type string.
 */
package com.torvibex.app.torvibex.tool.search_geocode;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbitx.uif.mapping.MappingManager;

import java.util.ArrayList;

public class GeocodeMapping extends GeocodeControl {
    private GeocodeManager manager;
    private String mappingType;

    public GeocodeMapping(GeocodeManager manager, String mappingType) {
        super();
        this.manager = manager;
        this.mappingType = mappingType;
    }

    @Override
    public String getName() {
        return mappingType;
    }

    @Override
    public String getAction() {
        return mappingType;
    }

    @Override
    public boolean showSecondField() {
        return false;
    }

    @Override
    public String hasOneAttributeValue() {
        return null;
    }

    @Override
    public ArrayList<SuggestionResult> loadSuggestions(String searchText, CRSCoordinate point) {
        return new ArrayList<SuggestionResult>();
    }

    /**
     * A value that finds no photo gives an empty list, not null. A coordinate in any CRS other
     * than "4326" is transformed to it, and the bounds come from
     * LocalGeoGraphicPlane.getMetricBounds with 10.0 around that point.
     */
    @Override
    public ArrayList<GeocodeResult> loadGeocode(String attributeValue, String language, CRSCoordinate point) {
        MappingManager mappingManager;
        CRSCoordinate coord;
        GeocodeResult result;
        ArrayList<GeocodeResult> list;
        CRSSpatialBounds bounds;
        mappingManager = manager.getMappingManager();
        coord = mappingManager.openPhotoBySearchValue(mappingType, attributeValue);
        if (coord == null)
            return new ArrayList<GeocodeResult>();
        if (!coord.getCRS().equals("4326"))
            coord = coord.transformTo("4326");
        bounds = LocalGeoGraphicPlane.getMetricBounds(coord, 10.0);

        result = new GeocodeResult(GeocodeManager.TYPE_PHOTO_POSITION, attributeValue, coord, bounds);
        list = new ArrayList<GeocodeResult>();
        list.add(result);
        return list;
    }
}

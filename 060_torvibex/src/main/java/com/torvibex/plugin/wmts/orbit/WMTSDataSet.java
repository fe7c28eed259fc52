package com.torvibex.plugin.wmts.orbit;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.WrapperDataSet;
import com.torvibex.orbitx.driver.geoimage.GeoImageDataSet;

/**
 * A {@link com.torvibex.orbit.core.dataset.DataSet} that wraps a
 * {@link com.torvibex.orbitx.driver.geoimage.GeoImageDataSet} provided by a
 * WMTS data set group.
 *
 */

public class WMTSDataSet extends WrapperDataSet {

    /**
     * The group is kept so that closing this data set can remove its name from the group's list of
     * open data sets.
     */
    public WMTSDataSet(WMTSDataSetGroup group, GeoImageDataSet img) {
        this.group = group;
        this.dataSet = img;
    }


    private WMTSDataSetGroup group;
    private GeoImageDataSet dataSet;

    protected DataSet getWrappedDataSet() throws Exception {
        return dataSet;
    }

    @Override
    public void close() throws Exception {
        // Closing only drops the wrapped data set's name from the group's open list; the image
        // data set itself stays in the group.
        group.closeDataSet(dataSet.getDataSetName());
    }

    /**
     * All data sets of a WMTS group share the default permissions, with all three flags false.
     */
    public DataSetPermissions getDataSetPermissions() throws Exception {
        return WMTSDataSetGroup.createDefaultPermissions();
    }


    /**
     * An alternative name by which the data set can be found.
     */
    private String externalName;


    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }


}

/*
 * Geocodes a request by exact attribute lookup. open reads the dataset, model id, attribute set,
 * attribute, lookup property and optional country from the configuration and keeps them in fields.
 * locate then uses those fields to query the configured dataset with a single-value attribute
 * restriction and returns the centroid of the first matching object. addDataSetNames reports the
 * needed dataset to the caller, and close clears the fields, so locate depends on open having run
 * first. The name-list methods return null, so this plugin supplies no country, area or street
 * names.
 */
package com.torvibex.orbitx.geocode.standard;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbitx.geocode.model.GeocodeEngine;
import com.torvibex.orbitx.geocode.model.GeocodePlugin;
import com.torvibex.orbitx.geocode.model.GeocodeResult;
import com.torvibex.orbitx.geocode.model.InformationObject;
import com.torvibex.orbitx.geocode.model.LookupResults;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

/**
 * GeocodePlugin that retrieves a geocoded location from an exact match in a
 * DataSet Model Attribute. The location is defined as the centroid of the
 * first object that has the attribute that matches the lookup property from
 * the InformationObject (in the locate method).
 */

public final class AttributeGeoCoding implements GeocodePlugin {
    /** The plugin configuration */
    private DataKey config;
    /** The name of the dataset */
    private String dataSetName;
    /** The model Id to perform the lookup in */
    private long modelId;
    /** The attributeset to perform the lookup in */
    private String attributeSetName;
    /** The attribute to perform the lookup in */
    private String attributeName;
    /** The property name from the InformationObject to lookup */
    private String lookupName;
    /** The name of the country for this plugin */
    private String countryName;

    @Override
    public final String getName() {
        return "AttributeGeoCoding";
    }

    @Override
    public final Properties getConfigurationInfo() {
        // Keys match the child names read in open; all except CountryName are read with getChild,
        // while CountryName is read with a null default and is optional.
        Properties p = new Properties();
        p.setProperty("DataSetName", "The name of the orbit dataset");
        p.setProperty("ModelId", "The identifier of the orbit model");
        p.setProperty("AttributeSetName", "The name of the orbit attribute-set");
        p.setProperty("AttributeName", "The name of the orbit attribute");
        p.setProperty("LookupName",
                "The name of the request property to lookup");
        p.setProperty("CountryName", "The country name for this plugin");
        return p;
    }

    @Override
    public final void addDataSetNames(DataKey config, ArrayList<String> dn)
            throws Exception {
        String name = config.getChild("DataSetName").getValue();
        // The name is added only when absent, so several plugin instances that share one dataset
        // register it once.
        if (!dn.contains(name))
            dn.add(name);
    }

    @Override
    public final void open(GeocodeEngine engine, DataKey config,
            DataSetGroup dataSets) throws Exception {
        this.config = config;
        this.dataSetName = this.config.getChild("DataSetName").getValue();
        // The id is parsed as a short although it is stored as a long, so a non-numeric value or
        // one outside -32768..32767 throws NumberFormatException and open fails.
        this.modelId = Short.parseShort(this.config.getChild("ModelId")
                .getValue());
        this.attributeSetName = this.config.getChild("AttributeSetName")
                .getValue();
        this.attributeName = this.config.getChild("AttributeName").getValue();
        this.lookupName = this.config.getChild("LookupName").getValue();
        // A null default here turns off the country check in locate.
        this.countryName = this.config.getChildValue("CountryName", null);

        Message.print(getName(), "Attribute geocode configuration:");
        Message.print(getName(), "DataSetName is '" + this.dataSetName + "'");
        Message.print(getName(), "ModelId is '" + this.modelId + "'");
        Message.print(getName(), "AttributeSetName is '"
                + this.attributeSetName + "'");
        Message.print(getName(), "AttributeName is '" + this.attributeName
                + "'");
        Message.print(getName(), "LookupName is '" + this.lookupName + "'");
        Message.print(getName(), "CountryName is '" + this.countryName + "'");
    }

    @Override
    public final void close() {
        // Resets every field that open set; locate reads these fields, so it should not run again
        // until open is called.
        this.config = null;
        this.dataSetName = null;
        this.modelId = 0;
        this.attributeSetName = null;
        this.attributeName = null;
        this.lookupName = null;
        this.countryName = null;
    }

    @Override
    public final String[] getCountryNames(InformationObject ag,
            DataSetGroup dataSets) throws Exception {
        // Returns null rather than an empty array, so callers must handle null.
        return null;
    }

    @Override
    public final String[] getAreaNames(InformationObject ag,
            DataSetGroup dataSets) throws Exception {
        return null;
    }

    @Override
    public final String[] getStreetNames(InformationObject ag,
            DataSetGroup dataSets) throws Exception {
        return null;
    }

    @Override
    public final GeocodeResult locate(InformationObject ag,
            LookupResults lookupResults, DataSetGroup dataSets)
            throws Exception {
        // The country check runs only when a country is configured. A request without a
        // CountryName property is compared as an empty string and is rejected for any non-empty
        // configured name.
        if (this.countryName != null) {
            String country = ag.getProperty("CountryName", "");
            if (!country.equals(this.countryName)) {
                Message.printWarning(getName(),
                        "This plugin instance only works for the following country '"
                                + this.countryName + "' (" + country
                                + " specified)");
                // Status 202 is used here and for a missing lookup value, 201 when nothing
                // matches, and 101 on success.
                return new GeocodeResult(202, "Wrong country");
            }
        }

        String lookupValue = ag.getProperty(this.lookupName, "");
        if (lookupValue.length() == 0) {
            Message.printWarning(getName(),
                    "No lookup value '" + this.lookupName
                            + "' in the request: " + ag);
            return new GeocodeResult(202, "No lookup value");
        }

        DataSet ds = dataSets.getDataSet(this.dataSetName);
        String dataCRS = ds.getDataSetDescription().getCRS();

        // If the InformationObject defines the TargetCRS property then we
        // transform the geocoded result to that CRS
        String targetCRS = ag.getProperty("TargetCRS", "");
        CRSTransform trans = null;
        // A transform is built only when both the dataset CRS and TargetCRS are non-empty;
        // otherwise trans stays null. Unlike GeocodeUtil.createTransform, equal CRS strings still
        // produce a transform.
        if (dataCRS != null && dataCRS.length() > 0 && targetCRS.length() > 0) {
            Message.print(getName(), "Transforming from '" + dataCRS
                    + "' to '" + targetCRS + "'");
            trans = new CRSTransform(dataCRS, targetCRS);
        }
        // Create lookup
        AttributeRestriction filter = new AttributeRestriction(modelId);
        // The restriction has a single allowed value, so it matches only objects whose attribute
        // equals lookupValue exactly.
        filter.add(new AttributeRestrictionItem(attributeSetName, attributeName,
                new Object[] { lookupValue }));

        SpatialInformationObject[] objects = ds.getObjects(modelId, filter,
                null);

        if (objects.length == 0) {
            Message.printWarning(getName(), "Lookup value '" + lookupValue
                    + "' not found in '" + this.dataSetName + "'");
            return new GeocodeResult(201, "Lookup value '" + lookupValue
                    + "' not found");
        }

        // We pick the first object (also when multiple objects have been
        // found).
        SpatialInformationObject object = objects[0];
        Message.printWarning(getName(), "Found lookup value '" + lookupValue
                + "' in '" + this.dataSetName + "'");
        // The centroid is computed in the dataset's CRS. For example, with dataCRS and TargetCRS
        // both set it is converted by trans; with no TargetCRS, trans is null and the coordinate
        // is passed on in the dataset CRS.
        Coordinate coord = object.getSpatialObject().getCentroid();
        coord = GeocodeResult.transform(coord, trans);

        return new GeocodeResult(101, "Lookup value '" + lookupValue
                + "' found", coord);
    }
}

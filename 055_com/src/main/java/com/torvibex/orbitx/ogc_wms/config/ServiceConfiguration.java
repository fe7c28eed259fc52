/*
 * Holds the WMS service settings: URL prefix, dataset list, capabilities metadata, fixed
 * credentials and CRS list. The object is either filled from configuration data by an initializer
 * or built with defaults by the no-argument constructor. getPropertyValue and setPropertyValue map
 * each static property definition, matched by identity, to one field, and repeatable properties
 * use the array forms. getDataSetMask and findDataSet both read the dataset list and return null
 * when it is null.
 */
package com.torvibex.orbitx.ogc_wms.config;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.List;

/**
 * <b>ServiceConfiguration</b> specifies the configuration of the WMS service.
 */

public class ServiceConfiguration implements I_DataObject {

    // Property definitions.

    private static final DataPropertyDefinition URL_PREFIX = new DataPropertyDefinition("URLPrefix", "up", "9", false);
    /**
     * Each DataSet entry is a nested DataSetConfiguration, and the last argument true marks it
     * repeatable, matching the setObjects and getObjects calls below.
     */
    private static final DataPropertyDefinition DATA_SET = new DataPropertyDefinition("DataSet", "ds", DataSetConfiguration.class.getCanonicalName(), true);
    private static final DataPropertyDefinition SERVICE_TITLE = new DataPropertyDefinition("ServiceTitle", "st", "9", false);
    private static final DataPropertyDefinition SERVICE_ABSTRACT = new DataPropertyDefinition("ServiceAbstract", "sa", "9", false);
    /**
     * Repeatable, like CRS, so keywords are exchanged as a String array.
     */
    private static final DataPropertyDefinition SERVICE_KEYWORD = new DataPropertyDefinition("ServiceKeyword", "sk", "9", true);
    private static final DataPropertyDefinition SERVICE_PROVIDER_NAME = new DataPropertyDefinition("ServiceProviderName", "spn", "9", false);
    private static final DataPropertyDefinition SERVICE_PROVIDER_SITE = new DataPropertyDefinition("ServiceProviderSite", "sps", "9", false);
    private static final DataPropertyDefinition SERVICE_ROOT_LAYER_TITLE = new DataPropertyDefinition("ServiceRootLayerTitle", "srlt", "9", false);
    /**
     * WMSServiceExtension passes FixedUsername and FixedPassword to each of its four operations.
     */
    private static final DataPropertyDefinition FIXED_USERNAME = new DataPropertyDefinition("FixedUsername", "fu", "9", false);
    private static final DataPropertyDefinition FIXED_PASSWORD = new DataPropertyDefinition("FixedPassword", "fp", "9", false);
    private static final DataPropertyDefinition CRS = new DataPropertyDefinition("CRS", "c", "9", true);

    /**
     * The order here is the order getPropertyDefinitions exposes.
     */
    private static final DataPropertyDefinition[] PROPERTIES = new DataPropertyDefinition[]{
            URL_PREFIX, DATA_SET, SERVICE_TITLE, SERVICE_ABSTRACT,
            SERVICE_KEYWORD, SERVICE_PROVIDER_NAME, SERVICE_PROVIDER_SITE,
            SERVICE_ROOT_LAYER_TITLE, FIXED_USERNAME, FIXED_PASSWORD, CRS
    };

    // Fields.

    public String urlPrefix;
    /**
     * Null means no dataset list was configured.
     */
    public List<DataSetConfiguration> dataSets;
    public String serviceTitle;
    public String serviceAbstract;
    public String[] serviceKeywords;
    public String serviceProviderName;
    public String serviceProviderSite;
    public String serviceRootLayerTitle;
    public String fixedUsername;
    public String fixedPassword;
    public String[] crsList;

    // Life cycle.

    public ServiceConfiguration(I_DataObjectInitializer initializer) throws Exception {

        // Only properties present in the source are set, and nothing is defaulted, so absent ones
        // stay null, unlike with the no-argument constructor.
        initializer.setPropertyValues(this);
    }

    /**
     * WMSServiceExtension falls back to this when configuration.xml cannot be loaded;
     * fixedUsername, fixedPassword and dataSets remain null.
     */
    public ServiceConfiguration() {

        this.urlPrefix = "";
        this.dataSets = null;
        this.serviceTitle = "EOS WFS Service";
        this.serviceAbstract = "The feature service of the EOS Server";
        this.serviceKeywords = new String[]{"wfs", "orbit"};
        this.serviceProviderName = "Sample Mapping Company";
        this.serviceProviderSite = "https://www.provider.example";
        this.serviceRootLayerTitle = "Layer List";
        this.crsList = new String[0];
    }

    // I_DataObject.

    public DataPropertyDefinitionList getPropertyDefinitions() {

        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    public void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {

        if (propertyDefinition == ServiceConfiguration.URL_PREFIX) {

            setter.setString(this.urlPrefix);

            return;

        } else if (propertyDefinition == ServiceConfiguration.DATA_SET) {

            // A null list is passed on as null, not as an empty array.
            setter.setObjects(this.dataSets == null ? null : this.dataSets.toArray());

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_TITLE) {

            setter.setString(this.serviceTitle);

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_ABSTRACT) {

            setter.setString(this.serviceAbstract);

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_KEYWORD) {

            setter.setStrings(this.serviceKeywords);

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_PROVIDER_NAME) {

            setter.setString(this.serviceProviderName);

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_PROVIDER_SITE) {

            setter.setString(this.serviceProviderSite);

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_ROOT_LAYER_TITLE) {

            setter.setString(this.serviceRootLayerTitle);

            return;

        } else if (propertyDefinition == ServiceConfiguration.FIXED_USERNAME) {

            setter.setString(this.fixedUsername);

            return;

        } else if (propertyDefinition == ServiceConfiguration.FIXED_PASSWORD) {

            setter.setString(this.fixedPassword);

            return;

        } else if (propertyDefinition == ServiceConfiguration.CRS) {

            setter.setStrings(this.crsList);

            return;
        }

        throw new PropertyNotFoundException(propertyDefinition);
    }

    public void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {

        if (propertyDefinition == ServiceConfiguration.URL_PREFIX) {

            this.urlPrefix = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.DATA_SET) {

            // The list is built from the object array, with the empty DataSetConfiguration array
            // passed as the element type.
            this.dataSets = Types.getTypedList(getter.getObjects(), new DataSetConfiguration[0]);

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_TITLE) {

            this.serviceTitle = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_ABSTRACT) {

            this.serviceAbstract = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_KEYWORD) {

            // A supplied value replaces the whole array, including any default keywords.
            this.serviceKeywords = getter.getStrings();

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_PROVIDER_NAME) {

            this.serviceProviderName = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_PROVIDER_SITE) {

            this.serviceProviderSite = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.SERVICE_ROOT_LAYER_TITLE) {

            this.serviceRootLayerTitle = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.FIXED_USERNAME) {

            this.fixedUsername = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.FIXED_PASSWORD) {

            this.fixedPassword = getter.getString();

            return;

        } else if (propertyDefinition == ServiceConfiguration.CRS) {

            this.crsList = getter.getStrings();

            return;
        }

        throw new PropertyNotFoundException(propertyDefinition);
    }

    // Accessors.

    public String[] getDataSetMask() {

        // Null here means no list was configured, which differs from an empty array for an empty
        // list.
        if (this.dataSets == null) {

            return null;

        } else {

            String[] mask;

            // One slot per dataset in list order; for example, datasets named roads then rivers
            // give {roads, rivers}.
            mask = new String[this.dataSets.size()];

            for (int i = 0; i < this.dataSets.size(); i++) {

                mask[i] = this.dataSets.get(i).dataSetName;
            }

            return mask;
        }
    }

    public DataSetConfiguration findDataSet(String name) {

        if (this.dataSets == null) {

            return null;

        } else {

            for (DataSetConfiguration dataset : this.dataSets) {

                // The first matching entry wins if names repeat; equals is called on the stored
                // name, so an entry whose name is null throws NullPointerException when reached.
                if (dataset.dataSetName.equals(name)) {

                    return dataset;
                }
            }

            return null;
        }
    }
}

/*
 * Holds the WFS service settings: URL prefix, the published data sets, service and provider
 * descriptions, fixed credentials, CRS codes and the feature-count limit. It is built either from
 * a data-object initializer, which pushes each stored property through setPropertyValue, or from
 * the no-argument constructor, which fills built-in defaults; the extension uses the latter only
 * when reading the configuration file fails. The accessors map the static definitions to fields by
 * reference, and getDataSetMask and findDataSet look up the configured data sets by name.
 */
package com.torvibex.orbitx.ogc_wfs.config;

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

public class ServiceConfiguration implements I_DataObject
{
    private static final DataPropertyDefinition urlPrefixProperty = new DataPropertyDefinition("URLPrefix", "up", "9", false);
    /**
     * Declared multivalued with DataSetConfiguration as its element type, so each entry is read as
     * a nested DataSetConfiguration object.
     */
    private static final DataPropertyDefinition dataSetProperty = new DataPropertyDefinition("DataSet", "ds", DataSetConfiguration.class.getCanonicalName(), true);

    private static final DataPropertyDefinition serviceTitleProperty = new DataPropertyDefinition("ServiceTitle", "st", "9", false);
    private static final DataPropertyDefinition serviceAbstractProperty = new DataPropertyDefinition("ServiceAbstract", "sa", "9", false);
    /**
     * Keywords and CRS codes are multivalued and map to the String arrays below.
     */
    private static final DataPropertyDefinition serviceKeywordProperty = new DataPropertyDefinition("ServiceKeyword", "sk", "9", true);
    private static final DataPropertyDefinition serviceProviderNameProperty = new DataPropertyDefinition("ServiceProviderName", "spn", "9", false);
    private static final DataPropertyDefinition serviceProviderSiteProperty = new DataPropertyDefinition("ServiceProviderSite", "sps", "9", false);
    private static final DataPropertyDefinition fixedUsernameProperty = new DataPropertyDefinition("FixedUsername", "fu", "9", false);
    private static final DataPropertyDefinition fixedPasswordProperty = new DataPropertyDefinition("FixedPassword", "fp", "9", false);
    private static final DataPropertyDefinition crsProperty = new DataPropertyDefinition("CRS", "c", "9", true);
    private static final DataPropertyDefinition maxFeaturesEnabledProperty = new DataPropertyDefinition("IsMaxFeaturesEnabled", "mfe", "1", false);
    private static final DataPropertyDefinition defaultMaxFeaturesProperty = new DataPropertyDefinition("DefaultMaxFeatures", "dmf", "4", false);

    /**
     * This array is what getPropertyDefinitions hands to the list; every entry needs a matching
     * branch in both accessors, since definitions are compared by reference.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]
    {
        ServiceConfiguration.urlPrefixProperty,
        ServiceConfiguration.dataSetProperty,
        ServiceConfiguration.serviceTitleProperty,
        ServiceConfiguration.serviceAbstractProperty,
        ServiceConfiguration.serviceKeywordProperty,
        ServiceConfiguration.serviceProviderNameProperty,
        ServiceConfiguration.serviceProviderSiteProperty,
        ServiceConfiguration.fixedUsernameProperty,
        ServiceConfiguration.fixedPasswordProperty,
        ServiceConfiguration.crsProperty,
        ServiceConfiguration.maxFeaturesEnabledProperty,
        ServiceConfiguration.defaultMaxFeaturesProperty
    };

    public String urlPrefix;

    /**
     * Null means no data set list is configured, which getDataSetMask and findDataSet report as
     * null.
     */
    public List<DataSetConfiguration> dataSets;

    public String serviceTitle;

    public String serviceAbstract;

    public String[] serviceKeywords;

    public String serviceProviderName;

    public String serviceProviderSite;

    /**
     * The fixed credentials have no default and stay null unless configured.
     */
    public String fixedUsername;

    public String fixedPassword;

    public String[] crsList;

    public boolean isMaxFeaturesEnabled;

    /** The default maximum number of features to return. */
    public int defaultMaxFeatures;

    /**
     * If the initializer supplies no value, or a null one, for a property, the field keeps its
     * Java default (null, false or 0) rather than the defaults set by the other constructor.
     */
    public ServiceConfiguration(I_DataObjectInitializer initializer) throws Exception
    {
        initializer.setPropertyValues(this);
    }

    public ServiceConfiguration()
    {
        // The default prefix is empty rather than null.
        this.urlPrefix = "";
        // No data set list here, so getDataSetMask returns null and findDataSet finds nothing.
        this.dataSets = null;

        // Default name and description of the service
        this.serviceTitle = "EOS WFS Service";
        this.serviceAbstract = "The feature service of the EOS Server";
        this.serviceKeywords = new String[]{"wfs", "orbit"};

        // Name and URL of the provider.
        this.serviceProviderName = "Example Geodata Provider";
        this.serviceProviderSite = "https://www.geodata-provider.example";

        this.crsList = new String[] {"4326"};

        // Feature limiting starts enabled with a default cap of 10000.
        this.isMaxFeaturesEnabled = true;

        this.defaultMaxFeatures = 10000;
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(
                0,
                ServiceConfiguration.propertyDefinitions,
                null,
                null);
    }

    /**
     * Writes each field through the setter matching its kind: strings, string arrays, an object
     * array for data sets, a boolean and an int.
     */
    @Override
    public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter propertyValue) throws PropertyNotFoundException
    {
        if (definition == ServiceConfiguration.urlPrefixProperty)
        {
            propertyValue.setString(this.urlPrefix);
            return;
        }
        if (definition == ServiceConfiguration.dataSetProperty)
        {
            // A null list is passed on as null rather than as an empty array.
            propertyValue.setObjects(this.dataSets == null ? null : this.dataSets.toArray());
            return;
        }

        if (definition == ServiceConfiguration.serviceTitleProperty)
        {
            propertyValue.setString(this.serviceTitle);
            return;
        }
        if (definition == ServiceConfiguration.serviceAbstractProperty)
        {
            propertyValue.setString(this.serviceAbstract);
            return;
        }
        if (definition == ServiceConfiguration.serviceKeywordProperty)
        {
            propertyValue.setStrings(this.serviceKeywords);
            return;
        }
        if (definition == ServiceConfiguration.serviceProviderNameProperty)
        {
            propertyValue.setString(this.serviceProviderName);
            return;
        }
        if (definition == ServiceConfiguration.serviceProviderSiteProperty)
        {
            propertyValue.setString(this.serviceProviderSite);
            return;
        }
        if (definition == ServiceConfiguration.fixedUsernameProperty)
        {
            propertyValue.setString(this.fixedUsername);
            return;
        }
        if (definition == ServiceConfiguration.fixedPasswordProperty)
        {
            propertyValue.setString(this.fixedPassword);
            return;
        }
        if (definition == ServiceConfiguration.crsProperty)
        {
            propertyValue.setStrings(this.crsList);
            return;
        }
        if (definition == ServiceConfiguration.maxFeaturesEnabledProperty)
        {
            propertyValue.setBoolean(this.isMaxFeaturesEnabled);
            return;
        }
        // Unlike DataSetConfiguration, an unknown definition falls through without an exception
        // and sets nothing.
        if (definition == ServiceConfiguration.defaultMaxFeaturesProperty)
        {
            propertyValue.setInt(this.defaultMaxFeatures);
        }
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter propertyValue) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // A null value is ignored for every property, so a stored null keeps the current field
        // value; with the initializer constructor that value is the Java default.
        if (propertyValue.isNull()) return;

        if (definition == ServiceConfiguration.urlPrefixProperty)
        {
            this.urlPrefix = propertyValue.getString();
            return;
        }
        if (definition == ServiceConfiguration.dataSetProperty)
        {
            // Types.getTypedList turns the object array into a list typed by the
            // DataSetConfiguration array argument.
            this.dataSets = Types.getTypedList(propertyValue.getObjects(), new DataSetConfiguration[0]);
            return;
        }

        if (definition == ServiceConfiguration.serviceTitleProperty)
        {
            this.serviceTitle = propertyValue.getString();
            return;
        }
        if (definition == ServiceConfiguration.serviceAbstractProperty)
        {
            this.serviceAbstract = propertyValue.getString();
            return;
        }
        if (definition == ServiceConfiguration.serviceKeywordProperty)
        {
            this.serviceKeywords = propertyValue.getStrings();
            return;
        }
        if (definition == ServiceConfiguration.serviceProviderNameProperty)
        {
            this.serviceProviderName = propertyValue.getString();
            return;
        }
        if (definition == ServiceConfiguration.serviceProviderSiteProperty)
        {
            this.serviceProviderSite = propertyValue.getString();
            return;
        }
        if (definition == ServiceConfiguration.fixedUsernameProperty)
        {
            this.fixedUsername = propertyValue.getString();
            return;
        }
        if (definition == ServiceConfiguration.fixedPasswordProperty)
        {
            this.fixedPassword = propertyValue.getString();
            return;
        }
        if (definition == ServiceConfiguration.crsProperty)
        {
            this.crsList = propertyValue.getStrings();
            return;
        }
        if (definition == ServiceConfiguration.maxFeaturesEnabledProperty)
        {
            this.isMaxFeaturesEnabled = propertyValue.getBoolean();
            return;
        }
        // As in getPropertyValue, an unknown definition is silently ignored here.
        if (definition == ServiceConfiguration.defaultMaxFeaturesProperty)
        {
            this.defaultMaxFeatures = propertyValue.getInt();
        }
    }

    /**
     * Returns the data set names in list order, e.g. data sets named "roads" and "rivers" give
     * {"roads", "rivers"}; null when no list is configured and an empty array for an empty list.
     */
    public String[] getDataSetMask()
    {
        if (this.dataSets == null) return null;

        // The array is sized to the list and filled index by index, so an entry with a null name
        // leaves a null slot.
        String[] mask = new String[this.dataSets.size()];
        for (int c=0;c<this.dataSets.size();++c) mask[c] = this.dataSets.get(c).dataSetName;

        return mask;
    }

    /**
     * Returns the first data set whose name equals the argument exactly, case included, or null
     * when nothing matches or no list is configured.
     */
    public DataSetConfiguration findDataSet(String name)
    {
        if (this.dataSets == null) return null;

        for (DataSetConfiguration dataSet : dataSets) if (dataSet.dataSetName.equals(name)) return dataSet;
        return null;
    }
}

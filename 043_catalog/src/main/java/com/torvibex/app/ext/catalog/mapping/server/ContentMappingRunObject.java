/*
 * Describes one mapping run as the catalog server returns it, as a data object with nine
 * properties. The constructor's initializer assigns each property through setPropertyValue, and
 * getPropertyValue exposes the same properties for writing out. Typed getters then serve the map
 * overlay and the tables. The run's metadata list is kept whole, and the info, image, cloud and
 * relevant objects and the named entries are looked up from it on demand. Every object-valued
 * field may be null, and the derived getters return null in that case instead of throwing.
 */
package com.torvibex.app.ext.catalog.mapping.server;

import com.torvibex.app.ext.catalog.mapping.model.ObjectTrajectoryList;
import com.torvibex.app.ext.mapping.logging.LogObject;
import com.torvibex.app.ext.mapping.metadata.CloudObject;
import com.torvibex.app.ext.mapping.metadata.ImageObject;
import com.torvibex.app.ext.mapping.metadata.InfoObject;
import com.torvibex.app.ext.mapping.metadata.MetaDataConfiguration;
import com.torvibex.app.ext.mapping.metadata.MetaDataConfigurationList;
import com.torvibex.app.ext.mapping.metadata.RelevantObject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Catalog content of one mapping run, as the catalog server returns it: the run declaration, its
 * catalog colour and state (available, archived), its metadata and access log, and the envelopes
 * and simplified trajectory drawn on the map.
 */
public final class ContentMappingRunObject implements I_DataObject {

	/**
	 * The definitions are static, and the accessors recognise them by reference. The final flag is
	 * false for all of them, because each property holds a single value.
	 */
	private static final DataPropertyDefinition DECLARATION = new DataPropertyDefinition("Declaration", "d", ProjectDeclaration.class.getCanonicalName(), false);
	private static final DataPropertyDefinition COLOR = new DataPropertyDefinition("Color", "c", "9", false);
	private static final DataPropertyDefinition AVAILABLE = new DataPropertyDefinition("Available", "a", "1", false);
	private static final DataPropertyDefinition ARCHIVE = new DataPropertyDefinition("Archive", "r", "1", false);
	private static final DataPropertyDefinition METADATA = new DataPropertyDefinition("MetaData", "m", MetaDataConfigurationList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition LOG = new DataPropertyDefinition("Log", "l", LogObject.class.getCanonicalName(), false);
	/**
	 * Bounds and area are held as separate envelopes: the overlay draws the area shape when it is
	 * present and allowed, and otherwise draws the rectangular bounds.
	 */
	private static final DataPropertyDefinition BOUNDS_ENVELOPE = new DataPropertyDefinition("BoundsEnvelope", "b", CRSSpatialBounds.class.getCanonicalName(), false);
	private static final DataPropertyDefinition AREA_ENVELOPE = new DataPropertyDefinition("AreaEnvelope", "e", CRSSpatialObject.class.getCanonicalName(), false);
	private static final DataPropertyDefinition TRAJECTORY = new DataPropertyDefinition("ObjectTrajectoryList", "t", ObjectTrajectoryList.class.getCanonicalName(), false);

	/**
	 * Lists the properties in a fixed order for the framework. Each one must be handled in both
	 * getPropertyValue and setPropertyValue, or that property throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = {
		DECLARATION, COLOR, AVAILABLE, ARCHIVE, METADATA, LOG, BOUNDS_ENVELOPE, AREA_ENVELOPE, TRAJECTORY
	};

	/**
	 * All object fields stay null, and both flags stay false, until the initializer sets the
	 * matching property.
	 */
	private ProjectDeclaration declaration;
	private String color;
	private boolean available;
	private boolean archive;
	private MetaDataConfigurationList metaData;
	private LogObject logObject;
	private CRSSpatialBounds boundsEnvelope;
	private CRSSpatialObject areaEnvelope;
	private ObjectTrajectoryList objectTrajectoryList;

	/**
	 * Fields are assigned only through this initializer call. There are no public setters, so an
	 * instance does not change after construction.
	 */
	public ContentMappingRunObject(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Each definition is passed to the setter method for its kind of value. A definition that
		// does not belong to this class throws PropertyNotFoundException.
		if (definition == DECLARATION) setter.setObject(declaration);
		else if (definition == COLOR) setter.setString(color);
		else if (definition == AVAILABLE) setter.setBoolean(available);
		else if (definition == ARCHIVE) setter.setBoolean(archive);
		else if (definition == METADATA) setter.setObject(metaData);
		else if (definition == LOG) setter.setObject(logObject);
		else if (definition == BOUNDS_ENVELOPE) setter.setObject(boundsEnvelope);
		else if (definition == AREA_ENVELOPE) setter.setObject(areaEnvelope);
		else if (definition == TRAJECTORY) setter.setObject(objectTrajectoryList);
		else throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// Every object cast fails with ClassCastException if the server sends a value of another
		// type under that key.
		if (definition == DECLARATION) declaration = (ProjectDeclaration) getter.getObject();
		else if (definition == COLOR) color = getter.getString();
		else if (definition == AVAILABLE) available = getter.getBoolean();
		else if (definition == ARCHIVE) archive = getter.getBoolean();
		else if (definition == METADATA) metaData = (MetaDataConfigurationList) getter.getObject();
		else if (definition == LOG) logObject = (LogObject) getter.getObject();
		else if (definition == BOUNDS_ENVELOPE) boundsEnvelope = (CRSSpatialBounds) getter.getObject();
		else if (definition == AREA_ENVELOPE) areaEnvelope = (CRSSpatialObject) getter.getObject();
		else if (definition == TRAJECTORY) objectTrajectoryList = (ObjectTrajectoryList) getter.getObject();
		else throw new PropertyNotFoundException(definition);
	}

	public ProjectDeclaration getDeclaration() {
		return declaration;
	}

	/** @return The run name (the name of its declaration), or null without declaration */
	public String getName() {
		// Reads the name through the declaration, so a run received without a declaration has no
		// name.
		return declaration == null ? null : declaration.getName();
	}

	public String getColor() {
		return color;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isArchive() {
		return archive;
	}

	public LogObject getLogObject() {
		return logObject;
	}

	public InfoObject getInfoObject() {
		// Each metadata getter hands the lookup to the metadata list. It returns null when the run
		// has no metadata, or when the list itself returns null.
		return metaData == null ? null : metaData.getInfoObject();
	}

	public ImageObject getImageObject() {
		return metaData == null ? null : metaData.getImageObject();
	}

	public CloudObject getCloudObject() {
		return metaData == null ? null : metaData.getCloudObject();
	}

	public RelevantObject getRelevantObject() {
		return metaData == null ? null : metaData.getRelevantObject();
	}

	/** @return The value of the named metadata entry of the run, or null */
	public String getMetaData(String name) {
		// A missing metadata list and a missing entry both give null, so callers cannot tell the
		// two cases apart.
		if (metaData == null) {
			return null;
		}
		// If the list has no configuration for this name, the method returns null instead of an
		// empty value.
		MetaDataConfiguration configuration = metaData.findMetaDataConfiguration(name);
		return configuration == null ? null : configuration.getValue();
	}

	public CRSSpatialBounds getBoundsEnvelope() {
		return boundsEnvelope;
	}

	public CRSSpatialObject getAreaEnvelope() {
		return areaEnvelope;
	}

	public ObjectTrajectoryList getObjectTrajectoryList() {
		return objectTrajectoryList;
	}
}

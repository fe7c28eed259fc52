/*
 * Holds one set of capture metadata, almost all of it as text plus one list of planar
 * configurations, and exposes it both through ordinary getters and setters and through the
 * I_DataObject property interface. Each entry has a static DataPropertyDefinition.
 * getPropertyDefinitions publishes all of them in a fixed order, and getPropertyValue and
 * setPropertyValue map a definition back to its field by reference comparison, so a caller must
 * pass the exact instance it got from that list. The no-argument constructor gives every field a
 * default, while the initializer constructor leaves fields null unless the initializer sets them.
 * The null guards in the planar methods and in the Available getters cover that second path. Both
 * access paths read and write the same fields, so a value set through one is seen through the
 * other.
 */
package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Declared final, with every method also final, so neither the reference-matched property dispatch
 * nor the accessors can be overridden to add or reroute entries.
 */
public final class InfoObject implements I_DataObject {
	/**
	 * Each definition is created once when the class loads and is compared by reference in both
	 * dispatch methods. A new instance with the same arguments would therefore not match, and its
	 * lookups would end in PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition totalSizeProperty = new DataPropertyDefinition("TotalSize", "tos", "9", false);
	private static final DataPropertyDefinition cameraHeightProperty = new DataPropertyDefinition("CameraHeight", "cam", "9", false);
	private static final DataPropertyDefinition crsProperty = new DataPropertyDefinition("Crs", "crs", "9", false);
	private static final DataPropertyDefinition tagsProperty = new DataPropertyDefinition("Tags", "tag", "9", false);
	private static final DataPropertyDefinition versionProperty = new DataPropertyDefinition("Version", "ver", "9", false);
	private static final DataPropertyDefinition wgsBoundsMinxProperty = new DataPropertyDefinition("WgsBoundsMinx", "minx", "9", false);
	private static final DataPropertyDefinition wgsBoundsMinyProperty = new DataPropertyDefinition("WgsBoundsMiny", "miny", "9", false);
	private static final DataPropertyDefinition wgsBoundsMinzProperty = new DataPropertyDefinition("WgsBoundsMinz", "minz", "9", false);
	private static final DataPropertyDefinition wgsBoundsMaxxProperty = new DataPropertyDefinition("WgsBoundsMaxx", "maxx", "9", false);
	private static final DataPropertyDefinition wgsBoundsMaxyProperty = new DataPropertyDefinition("WgsBoundsMaxy", "maxy", "9", false);
	private static final DataPropertyDefinition wgsBoundsMaxzProperty = new DataPropertyDefinition("WgsBoundsMaxz", "maxz", "9", false);
	private static final DataPropertyDefinition trajectoryLengthProperty = new DataPropertyDefinition("TrajectoryLength", "trl", "9", false);
	private static final DataPropertyDefinition trajectoryCrsProperty = new DataPropertyDefinition("TrajectoryCrs", "trc", "9", false);
	private static final DataPropertyDefinition trajectoryTimestampProperty = new DataPropertyDefinition("TrajectoryTimestamp", "trt", "9", false);
	/**
	 * The Min and Max timestamp definitions sit beside the plain timestamp definition as separate
	 * entries. Nothing in the dispatch or the accessors ties the three values to one another.
	 */
	private static final DataPropertyDefinition trajectoryTimestampMinProperty = new DataPropertyDefinition("TrajectoryTimestampMin", "trcmin", "9", false);
	private static final DataPropertyDefinition trajectoryTimestampMaxProperty = new DataPropertyDefinition("TrajectoryTimestampMax", "trcmax", "9", false);
	private static final DataPropertyDefinition trajectoryFiletypeProperty = new DataPropertyDefinition("TrajectoryFiletype", "trf", "9", false);
	private static final DataPropertyDefinition sphericalImagesCountProperty = new DataPropertyDefinition("SphericalImagesCount", "sico", "9", false);
	private static final DataPropertyDefinition sphericalImagesCrsProperty = new DataPropertyDefinition("SphericalImagesCrs", "sicr", "9", false);
	private static final DataPropertyDefinition sphericalImagesTimestampProperty = new DataPropertyDefinition("SphericalImagesTimestamp", "siti", "9", false);
	private static final DataPropertyDefinition sphericalImagesTimestampMinProperty = new DataPropertyDefinition("SphericalImagesTimestampMin", "sitimin", "9", false);
	private static final DataPropertyDefinition sphericalImagesTimestampMaxProperty = new DataPropertyDefinition("SphericalImagesTimestampMax", "sitimax", "9", false);
	private static final DataPropertyDefinition sphericalImagesOriginalCountProperty = new DataPropertyDefinition("SphericalImagesOriginalCount", "sioc", "9", false);
	private static final DataPropertyDefinition sphericalImagesOriginalVolumeProperty = new DataPropertyDefinition("SphericalImagesOriginalVolume", "siov", "9", false);
	private static final DataPropertyDefinition sphericalImagesOriginalFileTypeProperty = new DataPropertyDefinition("SphericalImagesOriginalFileType", "siof", "9", false);
	private static final DataPropertyDefinition sphericalImagesProcessedCountProperty = new DataPropertyDefinition("SphericalImagesProcessedCount", "sipc", "9", false);
	private static final DataPropertyDefinition sphericalImagesProcessedVolumeProperty = new DataPropertyDefinition("SphericalImagesProcessedVolume", "sipv", "9", false);
	private static final DataPropertyDefinition sphericalImagesProcessedFileTypeProperty = new DataPropertyDefinition("SphericalImagesProcessedFileType", "sipf", "9", false);
	private static final DataPropertyDefinition planarImagesCountProperty = new DataPropertyDefinition("PlanarImagesCount", "pico", "9", false);
	private static final DataPropertyDefinition planarImagesCrsProperty = new DataPropertyDefinition("PlanarImagesCrs", "picr", "9", false);
	private static final DataPropertyDefinition planarImagesTimestampProperty = new DataPropertyDefinition("PlanarImagesTimestamp", "piti", "9", false);
	private static final DataPropertyDefinition planarImagesTimestampMinProperty = new DataPropertyDefinition("PlanarImagesTimestampMin", "pitimin", "9", false);
	private static final DataPropertyDefinition planarImagesTimestampMaxProperty = new DataPropertyDefinition("PlanarImagesTimestampMax", "pitimax", "9", false);
	/**
	 * This is the only definition whose type argument is a class name, PlanarList's canonical
	 * name, and it pairs with the only field that is not a String. Its dispatch branches use
	 * setObject and getObject instead of the string methods.
	 */
	private static final DataPropertyDefinition planarsProperty = new DataPropertyDefinition("Planars", "plan", PlanarList.class.getCanonicalName(), false);
	private static final DataPropertyDefinition pointcloudCountProperty = new DataPropertyDefinition("PointCloudCount", "pccou", "9", false);
	private static final DataPropertyDefinition pointcloudCrsProperty = new DataPropertyDefinition("PointCloudCrs", "pccrs", "9", false);
	private static final DataPropertyDefinition pointcloudCrsHeaderProperty = new DataPropertyDefinition("PointCloudCrsHeader", "pccrsh", "9", false);
	private static final DataPropertyDefinition pointcloudTimestampProperty = new DataPropertyDefinition("PointCloudTimestamp", "pctim", "9", false);
	private static final DataPropertyDefinition pointcloudTimestampMinProperty = new DataPropertyDefinition("PointCloudTimestampMin", "pctimmin", "9", false);
	private static final DataPropertyDefinition pointcloudTimestampMaxProperty = new DataPropertyDefinition("PointCloudTimestampMax", "pctimmax", "9", false);
	private static final DataPropertyDefinition pointcloudRgbProperty = new DataPropertyDefinition("PointCloudRgb", "pcrgb", "9", false);
	private static final DataPropertyDefinition pointcloudIntensityProperty = new DataPropertyDefinition("PointCloudIntensity", "pcint", "9", false);
	private static final DataPropertyDefinition pointcloudVolumeProperty = new DataPropertyDefinition("PointCloudVolume", "pcvol", "9", false);
	private static final DataPropertyDefinition pointcloudFiletypeProperty = new DataPropertyDefinition("PointCloudFiletype", "pcfil", "9", false);
	private static final DataPropertyDefinition pointcloudVersionProperty = new DataPropertyDefinition("PointCloudVersion", "pcver", "9", false);
	private static final DataPropertyDefinition pointcloudOrthoRgbProperty = new DataPropertyDefinition("PointCloudOrthoRgb", "pcorg", "9", false);
	private static final DataPropertyDefinition pointcloudOrthoIntensityProperty = new DataPropertyDefinition("PointCloudOrthoIntensity", "pcoin", "9", false);
	private static final DataPropertyDefinition pointcloudOrthoHeightProperty = new DataPropertyDefinition("PointCloudOrthoHeight", "pcohe", "9", false);
	private static final DataPropertyDefinition pointcloudOrthoFixedProperty = new DataPropertyDefinition("PointCloudOrthoFixed", "pcofi", "9", false);
	private static final DataPropertyDefinition panoramasOrthoProperty = new DataPropertyDefinition("PanoramasOrtho", "paort", "9", false);
	private static final DataPropertyDefinition dtmAvailableProperty = new DataPropertyDefinition("DtmAvailable", "dtmav", "9", false);
	private static final DataPropertyDefinition dtmCrsProperty = new DataPropertyDefinition("DtmCrs", "dtmcrs", "9", false);
	private static final DataPropertyDefinition footprintsAvailableProperty = new DataPropertyDefinition("FootprintsAvailable", "fprav", "9", false);
	private static final DataPropertyDefinition footprintsCountProperty = new DataPropertyDefinition("FootprintsCount", "fpcou", "9", false);
	private static final DataPropertyDefinition footprintsCrsProperty = new DataPropertyDefinition("FootprintsCrs", "fpcrs", "9", false);
	private static final DataPropertyDefinition orthoAvailableProperty = new DataPropertyDefinition("OrthoAvailable", "ortav", "9", false);
	private static final DataPropertyDefinition orthoCrsProperty = new DataPropertyDefinition("OrthoCrs", "ortcrs", "9", false);
	private static final DataPropertyDefinition orthoVolumeProperty = new DataPropertyDefinition("OrthoVolume", "ortvol", "9", false);
	private static final DataPropertyDefinition meshAvailableProperty = new DataPropertyDefinition("MeshAvailable", "mshav", "9", false);
	private static final DataPropertyDefinition meshCrsProperty = new DataPropertyDefinition("MeshCrs", "mshcrs", "9", false);
	private static final DataPropertyDefinition meshVolumeProperty = new DataPropertyDefinition("MeshVolume", "mshvol", "9", false);
	/**
	 * Lists every definition declared above, in declaration order, and getPropertyDefinitions
	 * publishes them in this order. Adding a property needs an entry here as well as a branch in
	 * both getPropertyValue and setPropertyValue; otherwise it would be advertised but fail
	 * lookup, or be handled on only one side.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = { InfoObject.totalSizeProperty, InfoObject.cameraHeightProperty,
			InfoObject.crsProperty, InfoObject.tagsProperty, InfoObject.versionProperty, InfoObject.wgsBoundsMinxProperty,
			InfoObject.wgsBoundsMinyProperty, InfoObject.wgsBoundsMinzProperty, InfoObject.wgsBoundsMaxxProperty, InfoObject.wgsBoundsMaxyProperty,
			InfoObject.wgsBoundsMaxzProperty, InfoObject.trajectoryLengthProperty, InfoObject.trajectoryCrsProperty,
			InfoObject.trajectoryTimestampProperty, InfoObject.trajectoryTimestampMinProperty, InfoObject.trajectoryTimestampMaxProperty,
			InfoObject.trajectoryFiletypeProperty, InfoObject.sphericalImagesCountProperty, InfoObject.sphericalImagesCrsProperty,
			InfoObject.sphericalImagesTimestampProperty, InfoObject.sphericalImagesTimestampMinProperty, InfoObject.sphericalImagesTimestampMaxProperty,
			InfoObject.sphericalImagesOriginalCountProperty, InfoObject.sphericalImagesOriginalVolumeProperty,
			InfoObject.sphericalImagesOriginalFileTypeProperty, InfoObject.sphericalImagesProcessedCountProperty,
			InfoObject.sphericalImagesProcessedVolumeProperty, InfoObject.sphericalImagesProcessedFileTypeProperty, InfoObject.planarImagesCountProperty,
			InfoObject.planarImagesCrsProperty, InfoObject.planarImagesTimestampProperty, InfoObject.planarImagesTimestampMinProperty,
			InfoObject.planarImagesTimestampMaxProperty, InfoObject.planarsProperty, InfoObject.pointcloudCountProperty,
			InfoObject.pointcloudCrsProperty, InfoObject.pointcloudCrsHeaderProperty, InfoObject.pointcloudTimestampProperty,
			InfoObject.pointcloudTimestampMinProperty, InfoObject.pointcloudTimestampMaxProperty, InfoObject.pointcloudRgbProperty,
			InfoObject.pointcloudIntensityProperty, InfoObject.pointcloudVolumeProperty, InfoObject.pointcloudFiletypeProperty,
			InfoObject.pointcloudVersionProperty, InfoObject.pointcloudOrthoRgbProperty, InfoObject.pointcloudOrthoIntensityProperty,
			InfoObject.pointcloudOrthoHeightProperty, InfoObject.pointcloudOrthoFixedProperty, InfoObject.panoramasOrthoProperty,
			InfoObject.dtmAvailableProperty, InfoObject.dtmCrsProperty, InfoObject.footprintsAvailableProperty, InfoObject.footprintsCountProperty,
			InfoObject.footprintsCrsProperty, InfoObject.orthoAvailableProperty, InfoObject.orthoCrsProperty, InfoObject.orthoVolumeProperty,
			InfoObject.meshAvailableProperty, InfoObject.meshCrsProperty, InfoObject.meshVolumeProperty };
	/**
	 * Every metadata value, including counts, volumes, bounds and flags, is kept as a String. No
	 * setter or dispatch branch parses or validates it, so whatever text arrives is stored
	 * verbatim, null included.
	 */
	private String totalSize;
	private String cameraHeight;
	private String crs;
	private String tags;
	private String version;
	private String wgsBoundsMinx;
	private String wgsBoundsMiny;
	private String wgsBoundsMinz;
	private String wgsBoundsMaxx;
	private String wgsBoundsMaxy;
	private String wgsBoundsMaxz;
	/**
	 * The trajectory group is read only by its own accessors and by the two dispatch methods; no
	 * derived method looks at these fields.
	 */
	private String trajectoryLength;
	private String trajectoryCrs;
	private String trajectoryTimestamp;
	private String trajectoryTimestampMin;
	private String trajectoryTimestampMax;
	private String trajectoryFiletype;
	/**
	 * The count is the only spherical field another method reads, through sizeSphericals. The
	 * original and processed groups below are independent strings.
	 */
	private String sphericalImagesCount;
	private String sphericalImagesCrs;
	private String sphericalImagesTimestamp;
	private String sphericalImagesTimestampMin;
	private String sphericalImagesTimestampMax;
	private String sphericalImagesOriginalCount;
	private String sphericalImagesOriginalVolume;
	/**
	 * The field is spelled Filetype while its definition constant uses FileType. The two are
	 * linked only by the explicit branches in the two dispatch methods, so renaming either side
	 * means updating those branches by hand.
	 */
	private String sphericalImagesOriginalFiletype;
	private String sphericalImagesProcessedCount;
	private String sphericalImagesProcessedVolume;
	private String sphericalImagesProcessedFiletype;
	/**
	 * The planar image count is stored separately from the planars list. Setting it does not
	 * change sizePlanars, and changing the list does not update it.
	 */
	private String planarImagesCount;
	private String planarImagesCrs;
	private String planarImagesTimestamp;
	private String planarImagesTimestampMin;
	private String planarImagesTimestampMax;
	/**
	 * Held as a PlanarList wrapper rather than a bare array. It can be null after the initializer
	 * constructor, which is why the planar methods test it before use.
	 */
	private PlanarList planars;
	private String pointcloudCount;
	private String pointcloudCrs;
	private String pointcloudCrsHeader;
	private String pointcloudTimestamp;
	private String pointcloudTimestampMin;
	private String pointcloudTimestampMax;
	private String pointcloudRgb;
	private String pointcloudIntensity;
	private String pointcloudVolume;
	private String pointcloudFiletype;
	private String pointcloudVersion;
	private String pointcloudOrthoRgb;
	private String pointcloudOrthoIntensity;
	private String pointcloudOrthoHeight;
	private String pointcloudOrthoFixed;
	private String panoramasOrtho;
	/**
	 * The four Available fields are the only string fields whose getters guard against null. Each
	 * also has a second getter that reads an empty value as false.
	 */
	private String dtmAvailable;
	private String dtmCrs;
	private String footprintsAvailable;
	private String footprintsCount;
	private String footprintsCrs;
	private String orthoAvailable;
	private String orthoCrs;
	private String orthoVolume;
	private String meshAvailable;
	private String meshCrs;
	private String meshVolume;

	/**
	 * Gives each field a non-null default. Most start as the empty string. The timestamp flags,
	 * the point cloud colour, intensity and ortho flags and panoramasOrtho start as the text
	 * false. Planars starts as an empty PlanarList. As a result, no string getter returns null on
	 * a freshly constructed object until a setter stores null.
	 */
	public InfoObject() {
		this.totalSize = "";
		this.cameraHeight = "";
		this.crs = "";
		this.tags = "";
		this.version = "";
		this.wgsBoundsMinx = "";
		this.wgsBoundsMiny = "";
		this.wgsBoundsMinz = "";
		this.wgsBoundsMaxx = "";
		this.wgsBoundsMaxy = "";
		this.wgsBoundsMaxz = "";
		this.trajectoryLength = "";
		this.trajectoryCrs = "";
		// String.valueOf(false) yields the text false, so this flag reads as false rather than
		// empty until it is set. The Min and Max entries beside it start empty.
		this.trajectoryTimestamp = String.valueOf(false);
		this.trajectoryTimestampMin = "";
		this.trajectoryTimestampMax = "";
		this.trajectoryFiletype = "";
		this.sphericalImagesCount = "";
		this.sphericalImagesCrs = "";
		this.sphericalImagesTimestamp = String.valueOf(false);
		this.sphericalImagesTimestampMin = "";
		this.sphericalImagesTimestampMax = "";
		this.sphericalImagesOriginalCount = "";
		this.sphericalImagesOriginalVolume = "";
		this.sphericalImagesOriginalFiletype = "";
		this.sphericalImagesProcessedCount = "";
		this.sphericalImagesProcessedVolume = "";
		this.sphericalImagesProcessedFiletype = "";
		this.planarImagesCount = "";
		this.planarImagesCrs = "";
		this.planarImagesTimestamp = String.valueOf(false);
		this.planarImagesTimestampMin = "";
		this.planarImagesTimestampMax = "";
		// An empty array rather than null, so sizePlanars reports 0 and getPlanars works straight
		// away without its lazy branch.
		this.planars = new PlanarList(new PlanarConfiguration[0]);
		this.pointcloudCount = "";
		this.pointcloudCrs = "";
		this.pointcloudCrsHeader = "";
		this.pointcloudTimestamp = String.valueOf(false);
		this.pointcloudTimestampMin = "";
		this.pointcloudTimestampMax = "";
		// The point cloud colour, intensity and ortho flags share the false default. Volume, file
		// type and version start empty like the other plain values.
		this.pointcloudRgb = String.valueOf(false);
		this.pointcloudIntensity = String.valueOf(false);
		this.pointcloudVolume = "";
		this.pointcloudFiletype = "";
		this.pointcloudVersion = "";
		this.pointcloudOrthoRgb = String.valueOf(false);
		this.pointcloudOrthoIntensity = String.valueOf(false);
		this.pointcloudOrthoHeight = String.valueOf(false);
		this.pointcloudOrthoFixed = String.valueOf(false);
		this.panoramasOrtho = String.valueOf(false);
		// The Available entries start empty, not false. Their getters ending in 2 turn that empty
		// value into false when read, while the plain getters return it empty.
		this.dtmAvailable = "";
		this.dtmCrs = "";
		this.footprintsAvailable = "";
		this.footprintsCount = "";
		this.footprintsCrs = "";
		this.orthoAvailable = "";
		this.orthoCrs = "";
		this.orthoVolume = "";
		this.meshAvailable = "";
		this.meshCrs = "";
		this.meshVolume = "";
	}

	/**
	 * Runs none of the defaults of the other constructor. Every field, planars included, stays
	 * null unless the initializer sets it on this object. An exception from the initializer
	 * propagates, so a half-filled object is never returned to the caller.
	 */
	public InfoObject(final I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// Creates a fresh DataPropertyDefinitionList on each call, always built around the same
		// static array. The definitions a caller takes from it are therefore the very instances
		// the dispatch methods compare against.
		return new DataPropertyDefinitionList(0, InfoObject.propertyDefinitions, null, null);
	}

	@Override
	public final void getPropertyValue(final DataPropertyDefinition propDef, final I_PropertyValueSetter propVal) throws PropertyNotFoundException {
		// Matches by reference (==), not equals. A definition with the same contents but a
		// different identity falls through to the exception at the end. Each branch hands the raw
		// field to the value setter, so a field left null by the initializer constructor is passed
		// on as null.
		if (propDef == InfoObject.totalSizeProperty) {
			propVal.setString(this.totalSize);
		} else if (propDef == InfoObject.cameraHeightProperty) {
			propVal.setString(this.cameraHeight);
		} else if (propDef == InfoObject.crsProperty) {
			propVal.setString(this.crs);
		} else if (propDef == InfoObject.tagsProperty) {
			propVal.setString(this.tags);
		} else if (propDef == InfoObject.versionProperty) {
			propVal.setString(this.version);
		} else if (propDef == InfoObject.wgsBoundsMinxProperty) {
			propVal.setString(this.wgsBoundsMinx);
		} else if (propDef == InfoObject.wgsBoundsMinyProperty) {
			propVal.setString(this.wgsBoundsMiny);
		} else if (propDef == InfoObject.wgsBoundsMinzProperty) {
			propVal.setString(this.wgsBoundsMinz);
		} else if (propDef == InfoObject.wgsBoundsMaxxProperty) {
			propVal.setString(this.wgsBoundsMaxx);
		} else if (propDef == InfoObject.wgsBoundsMaxyProperty) {
			propVal.setString(this.wgsBoundsMaxy);
		} else if (propDef == InfoObject.wgsBoundsMaxzProperty) {
			propVal.setString(this.wgsBoundsMaxz);
		} else if (propDef == InfoObject.trajectoryLengthProperty) {
			propVal.setString(this.trajectoryLength);
		} else if (propDef == InfoObject.trajectoryCrsProperty) {
			propVal.setString(this.trajectoryCrs);
		} else if (propDef == InfoObject.trajectoryTimestampProperty) {
			propVal.setString(this.trajectoryTimestamp);
		} else if (propDef == InfoObject.trajectoryTimestampMinProperty) {
			propVal.setString(this.trajectoryTimestampMin);
		} else if (propDef == InfoObject.trajectoryTimestampMaxProperty) {
			propVal.setString(this.trajectoryTimestampMax);
		} else if (propDef == InfoObject.trajectoryFiletypeProperty) {
			propVal.setString(this.trajectoryFiletype);
		} else if (propDef == InfoObject.sphericalImagesCountProperty) {
			propVal.setString(this.sphericalImagesCount);
		} else if (propDef == InfoObject.sphericalImagesCrsProperty) {
			propVal.setString(this.sphericalImagesCrs);
		} else if (propDef == InfoObject.sphericalImagesTimestampProperty) {
			propVal.setString(this.sphericalImagesTimestamp);
		} else if (propDef == InfoObject.sphericalImagesTimestampMinProperty) {
			propVal.setString(this.sphericalImagesTimestampMin);
		} else if (propDef == InfoObject.sphericalImagesTimestampMaxProperty) {
			propVal.setString(this.sphericalImagesTimestampMax);
		} else if (propDef == InfoObject.sphericalImagesOriginalCountProperty) {
			propVal.setString(this.sphericalImagesOriginalCount);
		} else if (propDef == InfoObject.sphericalImagesOriginalVolumeProperty) {
			propVal.setString(this.sphericalImagesOriginalVolume);
		} else if (propDef == InfoObject.sphericalImagesOriginalFileTypeProperty) {
			propVal.setString(this.sphericalImagesOriginalFiletype);
		} else if (propDef == InfoObject.sphericalImagesProcessedCountProperty) {
			propVal.setString(this.sphericalImagesProcessedCount);
		} else if (propDef == InfoObject.sphericalImagesProcessedVolumeProperty) {
			propVal.setString(this.sphericalImagesProcessedVolume);
		} else if (propDef == InfoObject.sphericalImagesProcessedFileTypeProperty) {
			propVal.setString(this.sphericalImagesProcessedFiletype);
		} else if (propDef == InfoObject.planarImagesCountProperty) {
			propVal.setString(this.planarImagesCount);
		} else if (propDef == InfoObject.planarImagesCrsProperty) {
			propVal.setString(this.planarImagesCrs);
		} else if (propDef == InfoObject.planarImagesTimestampProperty) {
			propVal.setString(this.planarImagesTimestamp);
		} else if (propDef == InfoObject.planarImagesTimestampMinProperty) {
			propVal.setString(this.planarImagesTimestampMin);
		} else if (propDef == InfoObject.planarImagesTimestampMaxProperty) {
			propVal.setString(this.planarImagesTimestampMax);
		} else if (propDef == InfoObject.planarsProperty) {
			// Passes the held PlanarList instance itself rather than its array. After
			// clearPlanars, the instance handed out here is no longer the one this object holds.
			propVal.setObject(this.planars);
		} else if (propDef == InfoObject.pointcloudCountProperty) {
			propVal.setString(this.pointcloudCount);
		} else if (propDef == InfoObject.pointcloudCrsProperty) {
			propVal.setString(this.pointcloudCrs);
		} else if (propDef == InfoObject.pointcloudCrsHeaderProperty) {
			propVal.setString(this.pointcloudCrsHeader);
		} else if (propDef == InfoObject.pointcloudTimestampProperty) {
			propVal.setString(this.pointcloudTimestamp);
		} else if (propDef == InfoObject.pointcloudTimestampMinProperty) {
			propVal.setString(this.pointcloudTimestampMin);
		} else if (propDef == InfoObject.pointcloudTimestampMaxProperty) {
			propVal.setString(this.pointcloudTimestampMax);
		} else if (propDef == InfoObject.pointcloudRgbProperty) {
			propVal.setString(this.pointcloudRgb);
		} else if (propDef == InfoObject.pointcloudIntensityProperty) {
			propVal.setString(this.pointcloudIntensity);
		} else if (propDef == InfoObject.pointcloudVolumeProperty) {
			propVal.setString(this.pointcloudVolume);
		} else if (propDef == InfoObject.pointcloudFiletypeProperty) {
			propVal.setString(this.pointcloudFiletype);
		} else if (propDef == InfoObject.pointcloudVersionProperty) {
			propVal.setString(this.pointcloudVersion);
		} else if (propDef == InfoObject.pointcloudOrthoRgbProperty) {
			propVal.setString(this.pointcloudOrthoRgb);
		} else if (propDef == InfoObject.pointcloudOrthoIntensityProperty) {
			propVal.setString(this.pointcloudOrthoIntensity);
		} else if (propDef == InfoObject.pointcloudOrthoHeightProperty) {
			propVal.setString(this.pointcloudOrthoHeight);
		} else if (propDef == InfoObject.pointcloudOrthoFixedProperty) {
			propVal.setString(this.pointcloudOrthoFixed);
		} else if (propDef == InfoObject.panoramasOrthoProperty) {
			propVal.setString(this.panoramasOrtho);
		} else if (propDef == InfoObject.dtmAvailableProperty) {
			propVal.setString(this.dtmAvailable);
		} else if (propDef == InfoObject.dtmCrsProperty) {
			propVal.setString(this.dtmCrs);
		} else if (propDef == InfoObject.footprintsAvailableProperty) {
			propVal.setString(this.footprintsAvailable);
		} else if (propDef == InfoObject.footprintsCountProperty) {
			propVal.setString(this.footprintsCount);
		} else if (propDef == InfoObject.footprintsCrsProperty) {
			propVal.setString(this.footprintsCrs);
		} else if (propDef == InfoObject.orthoAvailableProperty) {
			propVal.setString(this.orthoAvailable);
		} else if (propDef == InfoObject.orthoCrsProperty) {
			propVal.setString(this.orthoCrs);
		} else if (propDef == InfoObject.orthoVolumeProperty) {
			propVal.setString(this.orthoVolume);
		} else if (propDef == InfoObject.meshAvailableProperty) {
			propVal.setString(this.meshAvailable);
		} else if (propDef == InfoObject.meshCrsProperty) {
			propVal.setString(this.meshCrs);
		} else if (propDef == InfoObject.meshVolumeProperty) {
			propVal.setString(this.meshVolume);
		} else {
			// Reached for any definition not declared in this class, and also for null, since null
			// is identical to none of the static instances.
			throw new PropertyNotFoundException(propDef);
		}
	}

	@Override
	public final void setPropertyValue(final DataPropertyDefinition propDef, final I_PropertyValueGetter propVal)
			throws PropertyNotFoundException, InvalidPropertyValueException {
		// Mirrors getPropertyValue branch for branch, using the same reference matching. Each
		// string branch stores getString's result directly, with no trimming or checking, so an
		// empty or null result replaces the current value.
		if (propDef == InfoObject.totalSizeProperty) {
			this.totalSize = propVal.getString();
		} else if (propDef == InfoObject.cameraHeightProperty) {
			this.cameraHeight = propVal.getString();
		} else if (propDef == InfoObject.crsProperty) {
			this.crs = propVal.getString();
		} else if (propDef == InfoObject.tagsProperty) {
			this.tags = propVal.getString();
		} else if (propDef == InfoObject.versionProperty) {
			this.version = propVal.getString();
		} else if (propDef == InfoObject.wgsBoundsMinxProperty) {
			this.wgsBoundsMinx = propVal.getString();
		} else if (propDef == InfoObject.wgsBoundsMinyProperty) {
			this.wgsBoundsMiny = propVal.getString();
		} else if (propDef == InfoObject.wgsBoundsMinzProperty) {
			this.wgsBoundsMinz = propVal.getString();
		} else if (propDef == InfoObject.wgsBoundsMaxxProperty) {
			this.wgsBoundsMaxx = propVal.getString();
		} else if (propDef == InfoObject.wgsBoundsMaxyProperty) {
			this.wgsBoundsMaxy = propVal.getString();
		} else if (propDef == InfoObject.wgsBoundsMaxzProperty) {
			this.wgsBoundsMaxz = propVal.getString();
		} else if (propDef == InfoObject.trajectoryLengthProperty) {
			this.trajectoryLength = propVal.getString();
		} else if (propDef == InfoObject.trajectoryCrsProperty) {
			this.trajectoryCrs = propVal.getString();
		} else if (propDef == InfoObject.trajectoryTimestampProperty) {
			this.trajectoryTimestamp = propVal.getString();
		} else if (propDef == InfoObject.trajectoryTimestampMinProperty) {
			this.trajectoryTimestampMin = propVal.getString();
		} else if (propDef == InfoObject.trajectoryTimestampMaxProperty) {
			this.trajectoryTimestampMax = propVal.getString();
		} else if (propDef == InfoObject.trajectoryFiletypeProperty) {
			this.trajectoryFiletype = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesCountProperty) {
			this.sphericalImagesCount = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesCrsProperty) {
			this.sphericalImagesCrs = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesTimestampProperty) {
			this.sphericalImagesTimestamp = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesTimestampMinProperty) {
			this.sphericalImagesTimestampMin = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesTimestampMaxProperty) {
			this.sphericalImagesTimestampMax = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesOriginalCountProperty) {
			this.sphericalImagesOriginalCount = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesOriginalVolumeProperty) {
			this.sphericalImagesOriginalVolume = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesOriginalFileTypeProperty) {
			this.sphericalImagesOriginalFiletype = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesProcessedCountProperty) {
			this.sphericalImagesProcessedCount = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesProcessedVolumeProperty) {
			this.sphericalImagesProcessedVolume = propVal.getString();
		} else if (propDef == InfoObject.sphericalImagesProcessedFileTypeProperty) {
			this.sphericalImagesProcessedFiletype = propVal.getString();
		} else if (propDef == InfoObject.planarImagesCountProperty) {
			this.planarImagesCount = propVal.getString();
		} else if (propDef == InfoObject.planarImagesCrsProperty) {
			this.planarImagesCrs = propVal.getString();
		} else if (propDef == InfoObject.planarImagesTimestampProperty) {
			this.planarImagesTimestamp = propVal.getString();
		} else if (propDef == InfoObject.planarImagesTimestampMinProperty) {
			this.planarImagesTimestampMin = propVal.getString();
		} else if (propDef == InfoObject.planarImagesTimestampMaxProperty) {
			this.planarImagesTimestampMax = propVal.getString();
		} else if (propDef == InfoObject.planarsProperty) {
			// Routed through setPlanars instead of assigning the field, so the incoming list's
			// array goes into the list already held, which is created first if missing. Any other
			// object type fails the cast with ClassCastException, and a null object fails inside
			// setPlanars when it reads the array.
			this.setPlanars((PlanarList)propVal.getObject());
		} else if (propDef == InfoObject.pointcloudCountProperty) {
			this.pointcloudCount = propVal.getString();
		} else if (propDef == InfoObject.pointcloudCrsProperty) {
			this.pointcloudCrs = propVal.getString();
		} else if (propDef == InfoObject.pointcloudCrsHeaderProperty) {
			this.pointcloudCrsHeader = propVal.getString();
		} else if (propDef == InfoObject.pointcloudTimestampProperty) {
			this.pointcloudTimestamp = propVal.getString();
		} else if (propDef == InfoObject.pointcloudTimestampMinProperty) {
			this.pointcloudTimestampMin = propVal.getString();
		} else if (propDef == InfoObject.pointcloudTimestampMaxProperty) {
			this.pointcloudTimestampMax = propVal.getString();
		} else if (propDef == InfoObject.pointcloudRgbProperty) {
			this.pointcloudRgb = propVal.getString();
		} else if (propDef == InfoObject.pointcloudIntensityProperty) {
			this.pointcloudIntensity = propVal.getString();
		} else if (propDef == InfoObject.pointcloudVolumeProperty) {
			this.pointcloudVolume = propVal.getString();
		} else if (propDef == InfoObject.pointcloudFiletypeProperty) {
			this.pointcloudFiletype = propVal.getString();
		} else if (propDef == InfoObject.pointcloudVersionProperty) {
			this.pointcloudVersion = propVal.getString();
		} else if (propDef == InfoObject.pointcloudOrthoRgbProperty) {
			this.pointcloudOrthoRgb = propVal.getString();
		} else if (propDef == InfoObject.pointcloudOrthoIntensityProperty) {
			this.pointcloudOrthoIntensity = propVal.getString();
		} else if (propDef == InfoObject.pointcloudOrthoHeightProperty) {
			this.pointcloudOrthoHeight = propVal.getString();
		} else if (propDef == InfoObject.pointcloudOrthoFixedProperty) {
			this.pointcloudOrthoFixed = propVal.getString();
		} else if (propDef == InfoObject.panoramasOrthoProperty) {
			this.panoramasOrtho = propVal.getString();
		} else if (propDef == InfoObject.dtmAvailableProperty) {
			this.dtmAvailable = propVal.getString();
		} else if (propDef == InfoObject.dtmCrsProperty) {
			this.dtmCrs = propVal.getString();
		} else if (propDef == InfoObject.footprintsAvailableProperty) {
			this.footprintsAvailable = propVal.getString();
		} else if (propDef == InfoObject.footprintsCountProperty) {
			this.footprintsCount = propVal.getString();
		} else if (propDef == InfoObject.footprintsCrsProperty) {
			this.footprintsCrs = propVal.getString();
		} else if (propDef == InfoObject.orthoAvailableProperty) {
			this.orthoAvailable = propVal.getString();
		} else if (propDef == InfoObject.orthoCrsProperty) {
			this.orthoCrs = propVal.getString();
		} else if (propDef == InfoObject.orthoVolumeProperty) {
			this.orthoVolume = propVal.getString();
		} else if (propDef == InfoObject.meshAvailableProperty) {
			this.meshAvailable = propVal.getString();
		} else if (propDef == InfoObject.meshCrsProperty) {
			this.meshCrs = propVal.getString();
		} else if (propDef == InfoObject.meshVolumeProperty) {
			this.meshVolume = propVal.getString();
		} else {
			// Same fallback as the read side: an unknown or null definition raises
			// PropertyNotFoundException before any field is assigned.
			throw new PropertyNotFoundException(propDef);
		}
	}

	/**
	 * A plain accessor for the field that the totalSize definition reads and writes. Like most
	 * accessors here it neither copies nor defaults the value, so it returns null on an
	 * initializer-built object that never set it.
	 */
	public final String getTotalSize() {
		return this.totalSize;
	}

	/**
	 * Accepts any text, null included, without checking it. The stored value is what
	 * getPropertyValue later hands out for this entry.
	 */
	public final void setTotalSize(final String totalSize) {
		this.totalSize = totalSize;
	}

	public final String getCameraHeight() {
		return this.cameraHeight;
	}

	public final void setCameraHeight(final String cameraHeight) {
		this.cameraHeight = cameraHeight;
	}

	/**
	 * The accessor names spell it CRS while the field and its definition use crs and Crs. Both
	 * routes reach the same field.
	 */
	public final String getCRS() {
		return this.crs;
	}

	public final void setCRS(final String crs) {
		this.crs = crs;
	}

	public final String getTags() {
		return this.tags;
	}

	public final void setTags(final String tags) {
		this.tags = tags;
	}

	public final String getVersion() {
		return this.version;
	}

	public final void setVersion(final String version) {
		this.version = version;
	}

	/**
	 * The six WGS bounds values are each stored as separate text. Nothing here checks that a min
	 * lies below its max or that a value parses as a number.
	 */
	public final String getWgsBoundsMinx() {
		return this.wgsBoundsMinx;
	}

	public final void setWgsBoundsMinx(final String wgsBoundsMinx) {
		this.wgsBoundsMinx = wgsBoundsMinx;
	}

	public final String getWgsBoundsMiny() {
		return this.wgsBoundsMiny;
	}

	public final void setWgsBoundsMiny(final String wgsBoundsMiny) {
		this.wgsBoundsMiny = wgsBoundsMiny;
	}

	public final String getWgsBoundsMinz() {
		return this.wgsBoundsMinz;
	}

	public final void setWgsBoundsMinz(final String wgsBoundsMinz) {
		this.wgsBoundsMinz = wgsBoundsMinz;
	}

	public final String getWgsBoundsMaxx() {
		return this.wgsBoundsMaxx;
	}

	public final void setWgsBoundsMaxx(final String wgsBoundsMaxx) {
		this.wgsBoundsMaxx = wgsBoundsMaxx;
	}

	public final String getWgsBoundsMaxy() {
		return this.wgsBoundsMaxy;
	}

	public final void setWgsBoundsMaxy(final String wgsBoundsMaxy) {
		this.wgsBoundsMaxy = wgsBoundsMaxy;
	}

	public final String getWgsBoundsMaxz() {
		return this.wgsBoundsMaxz;
	}

	public final void setWgsBoundsMaxz(final String wgsBoundsMaxz) {
		this.wgsBoundsMaxz = wgsBoundsMaxz;
	}

	/**
	 * Trajectory values are stored as text like the others. The length is not converted to a
	 * number, and the CRS-named accessors below use the trajectoryCrs field.
	 */
	public final String getTrajectoryLength() {
		return this.trajectoryLength;
	}

	public final void setTrajectoryLength(final String trajectoryLength) {
		this.trajectoryLength = trajectoryLength;
	}

	public final String getTrajectoryCRS() {
		return this.trajectoryCrs;
	}

	public final void setTrajectoryCRS(final String trajectoryCrs) {
		this.trajectoryCrs = trajectoryCrs;
	}

	/**
	 * Returns the flag text, which the no-argument constructor sets to false. Under the
	 * initializer constructor it is null unless set.
	 */
	public final String getTrajectoryTimestamp() {
		return this.trajectoryTimestamp;
	}

	public final void setTrajectoryTimestamp(final String trajectoryTimestamp) {
		this.trajectoryTimestamp = trajectoryTimestamp;
	}

	public final String getTrajectoryTimestampMin() {
		return this.trajectoryTimestampMin;
	}

	public final void setTrajectoryTimestampMin(final String trajectoryTimestampMin) {
		this.trajectoryTimestampMin = trajectoryTimestampMin;
	}

	public final String getTrajectoryTimestampMax() {
		return this.trajectoryTimestampMax;
	}

	public final void setTrajectoryTimestampMax(final String trajectoryTimestampMax) {
		this.trajectoryTimestampMax = trajectoryTimestampMax;
	}

	public final String getTrajectoryFiletype() {
		return this.trajectoryFiletype;
	}

	public final void setTrajectoryFiletype(final String trajectoryFiletype) {
		this.trajectoryFiletype = trajectoryFiletype;
	}

	/**
	 * The value set here is the one sizeSphericals tests. Storing null or whitespace-only text
	 * makes that method report 0.
	 */
	public final String getSphericalImagesCount() {
		return this.sphericalImagesCount;
	}

	public final void setSphericalImagesCount(final String sphericalImagesCount) {
		this.sphericalImagesCount = sphericalImagesCount;
	}

	public final String getSphericalImagesCrs() {
		return this.sphericalImagesCrs;
	}

	public final void setSphericalImagesCrs(final String sphericalImagesCrs) {
		this.sphericalImagesCrs = sphericalImagesCrs;
	}

	public final String getSphericalImagesTimestamp() {
		return this.sphericalImagesTimestamp;
	}

	public final void setSphericalImagesTimestamp(final String sphericalImagesTimestamp) {
		this.sphericalImagesTimestamp = sphericalImagesTimestamp;
	}

	public final String getSphericalImagesTimestampMin() {
		return this.sphericalImagesTimestampMin;
	}

	public final void setSphericalImagesTimestampMin(final String sphericalImagesTimestampMin) {
		this.sphericalImagesTimestampMin = sphericalImagesTimestampMin;
	}

	public final String getSphericalImagesTimestampMax() {
		return this.sphericalImagesTimestampMax;
	}

	public final void setSphericalImagesTimestampMax(final String sphericalImagesTimestampMax) {
		this.sphericalImagesTimestampMax = sphericalImagesTimestampMax;
	}

	/**
	 * Reports 0 or 1, not a number of images. It returns 0 when the count text is null or only
	 * whitespace and 1 for anything else. Traced: null gives 0, three spaces trim to length 0 and
	 * give 0, while the texts 0 and 12 both give 1 because the text is never parsed.
	 */
	public final int sizeSphericals() {
		// The || short-circuits, so the null test runs first and trim is never called on a null
		// reference, which would throw NullPointerException.
		if ((this.sphericalImagesCount == null) || (this.sphericalImagesCount.trim().length() == 0)) {
			return 0;
		}
		return 1;
	}

	/**
	 * The original and processed groups each keep their own count, volume and file type. Neither
	 * group is derived from the other or from sphericalImagesCount.
	 */
	public final String getSphericalImagesOriginalCount() {
		return this.sphericalImagesOriginalCount;
	}

	public final void setSphericalImagesOriginalCount(final String sphericalImagesOriginalCount) {
		this.sphericalImagesOriginalCount = sphericalImagesOriginalCount;
	}

	public final String getSphericalImagesOriginalVolume() {
		return this.sphericalImagesOriginalVolume;
	}

	public final void setSphericalImagesOriginalVolume(final String sphericalImagesOriginalVolume) {
		this.sphericalImagesOriginalVolume = sphericalImagesOriginalVolume;
	}

	public final String getSphericalImagesOriginalFiletype() {
		return this.sphericalImagesOriginalFiletype;
	}

	public final void setSphericalImagesOriginalFiletype(final String sphericalImagesOriginalFiletype) {
		this.sphericalImagesOriginalFiletype = sphericalImagesOriginalFiletype;
	}

	public final String getSphericalImagesProcessedCount() {
		return this.sphericalImagesProcessedCount;
	}

	public final void setSphericalImagesProcessedCount(final String sphericalImagesProcessedCount) {
		this.sphericalImagesProcessedCount = sphericalImagesProcessedCount;
	}

	public final String getSphericalImagesProcessedVolume() {
		return this.sphericalImagesProcessedVolume;
	}

	public final void setSphericalImagesProcessedVolume(final String sphericalImagesProcessedVolume) {
		this.sphericalImagesProcessedVolume = sphericalImagesProcessedVolume;
	}

	public final String getSphericalImagesProcessedFiletype() {
		return this.sphericalImagesProcessedFiletype;
	}

	public final void setSphericalImagesProcessedFiletype(final String sphericalImagesProcessedFiletype) {
		this.sphericalImagesProcessedFiletype = sphericalImagesProcessedFiletype;
	}

	public final String getPlanarImagesCount() {
		return this.planarImagesCount;
	}

	public final void setPlanarImagesCount(final String planarImagesCount) {
		this.planarImagesCount = planarImagesCount;
	}

	public final String getPlanarImagesCrs() {
		return this.planarImagesCrs;
	}

	public final void setPlanarImagesCrs(final String planarImagesCrs) {
		this.planarImagesCrs = planarImagesCrs;
	}

	/**
	 * The planar image timestamp flag defaults to the text false under the no-argument
	 * constructor, matching the other timestamp flags.
	 */
	public final String getPlanarImagesTimestamp() {
		return this.planarImagesTimestamp;
	}

	public final void setPlanarImagesTimestamp(final String planarImagesTimestamp) {
		this.planarImagesTimestamp = planarImagesTimestamp;
	}

	public final String getPlanarImagesTimestampMin() {
		return this.planarImagesTimestampMin;
	}

	public final void setPlanarImagesTimestampMin(final String planarImagesTimestampMin) {
		this.planarImagesTimestampMin = planarImagesTimestampMin;
	}

	public final String getPlanarImagesTimestampMax() {
		return this.planarImagesTimestampMax;
	}

	public final void setPlanarImagesTimestampMax(final String planarImagesTimestampMax) {
		this.planarImagesTimestampMax = planarImagesTimestampMax;
	}
	
	/**
	 * Reads the array out of the argument before touching this object, so a null argument fails
	 * with NullPointerException and leaves the current list in place. The array then goes to the
	 * list this object already holds, rather than storing the argument object, so the argument
	 * stays a separate instance.
	 */
	public final void setPlanars(final PlanarList planarList) {
		final PlanarConfiguration[] planars = planarList.getPlanars();
		// Needed when the initializer constructor left planars null, for example when this runs
		// from setPropertyValue during initialization.
		if (this.planars == null) {
			this.planars = new PlanarList(new PlanarConfiguration[0]);
		}
		this.planars.setPlanars(planars);
	}


	/**
	 * Creates the holder if missing, like setPlanars, then leaves it to PlanarList.setPlanar how
	 * the single configuration is stored. Nothing here checks planar for null.
	 */
	public final void setPlanar(final PlanarConfiguration planar) {
		if (this.planars == null) {
			this.planars = new PlanarList(new PlanarConfiguration[0]);
		}
		this.planars.setPlanar(planar);
	}

	/**
	 * Installs a new empty list instead of emptying the held one. It needs no null check because
	 * it overwrites the field, and a PlanarList handed out earlier by getPropertyValue is left
	 * holding its old entries.
	 */
	public final void clearPlanars() {
        this.planars = new PlanarList(new PlanarConfiguration[0]);
	}

	/**
	 * A getter with a side effect: when the holder is null it first installs an empty list and
	 * then reads it. Later calls, including sizePlanars, then see that installed list.
	 */
	public final PlanarConfiguration[] getPlanars() {
		if (this.planars == null) {
			this.planars = new PlanarList(new PlanarConfiguration[0]);
		}
		return this.planars.getPlanars();
	}

	/**
	 * Unlike getPlanars, it leaves a null holder null and answers 0. Otherwise it asks the list
	 * for its array on every call and returns that array's length.
	 */
	public final int sizePlanars() {
		if (this.planars == null) {
			return 0;
		}
		return this.planars.getPlanars().length;
	}

	/**
	 * The point cloud accessors pass text through untouched. Count, volume and version are not
	 * parsed, and the flag entries hold whatever text was last set.
	 */
	public final String getPointcloudCount() {
		return this.pointcloudCount;
	}

	public final void setPointcloudCount(final String pointcloudCount) {
		this.pointcloudCount = pointcloudCount;
	}

	public final String getPointcloudCrs() {
		return this.pointcloudCrs;
	}

	public final void setPointcloudCrs(final String pointcloudCrs) {
		this.pointcloudCrs = pointcloudCrs;
	}

	public final String getPointcloudCrsHeader() {
		return this.pointcloudCrsHeader;
	}

	public final void setPointcloudCrsHeader(final String pointcloudCrsHeader) {
		this.pointcloudCrsHeader = pointcloudCrsHeader;
	}

	public final String getPointcloudTimestamp() {
		return this.pointcloudTimestamp;
	}

	public final void setPointcloudTimestamp(final String pointcloudTimestamp) {
		this.pointcloudTimestamp = pointcloudTimestamp;
	}

	public final String getPointcloudTimestampMin() {
		return this.pointcloudTimestampMin;
	}

	public final void setPointcloudTimestampMin(final String pointcloudTimestampMin) {
		this.pointcloudTimestampMin = pointcloudTimestampMin;
	}

	public final String getPointcloudTimestampMax() {
		return this.pointcloudTimestampMax;
	}

	public final void setPointcloudTimestampMax(final String pointcloudTimestampMax) {
		this.pointcloudTimestampMax = pointcloudTimestampMax;
	}

	/**
	 * The colour flag starts as false only under the no-argument constructor. Under the
	 * initializer constructor this getter can return null.
	 */
	public final String getPointcloudRgb() {
		return this.pointcloudRgb;
	}

	public final void setPointcloudRgb(final String pointcloudRgb) {
		this.pointcloudRgb = pointcloudRgb;
	}

	public final String getPointcloudIntensity() {
		return this.pointcloudIntensity;
	}

	public final void setPointcloudIntensity(final String pointcloudIntensity) {
		this.pointcloudIntensity = pointcloudIntensity;
	}

	public final String getPointcloudVolume() {
		return this.pointcloudVolume;
	}

	public final void setPointcloudVolume(final String pointcloudVolume) {
		this.pointcloudVolume = pointcloudVolume;
	}

	public final String getPointcloudFiletype() {
		return this.pointcloudFiletype;
	}

	public final void setPointcloudFiletype(final String pointcloudFiletype) {
		this.pointcloudFiletype = pointcloudFiletype;
	}

	public final String getPointcloudVersion() {
		return this.pointcloudVersion;
	}

	public final void setPointcloudVersion(final String pointcloudVersion) {
		this.pointcloudVersion = pointcloudVersion;
	}

	public final String getPointcloudOrthoRgb() {
		return this.pointcloudOrthoRgb;
	}

	public final void setPointcloudOrthoRgb(final String pointcloudOrthoRgb) {
		this.pointcloudOrthoRgb = pointcloudOrthoRgb;
	}

	public final String getPointcloudOrthoIntensity() {
		return this.pointcloudOrthoIntensity;
	}

	public final void setPointcloudOrthoIntensity(final String pointcloudOrthoIntensity) {
		this.pointcloudOrthoIntensity = pointcloudOrthoIntensity;
	}

	public final String getPointcloudOrthoHeight() {
		return this.pointcloudOrthoHeight;
	}

	public final void setPointcloudOrthoHeight(final String pointcloudOrthoHeight) {
		this.pointcloudOrthoHeight = pointcloudOrthoHeight;
	}

	public final String getPointcloudOrthoFixed() {
		return this.pointcloudOrthoFixed;
	}

	public final void setPointcloudOrthoFixed(final String pointcloudOrthoFixed) {
		this.pointcloudOrthoFixed = pointcloudOrthoFixed;
	}

	/**
	 * Defaults to false like the point cloud ortho flags. Unlike the four Available entries, it
	 * has no null-guarding getter.
	 */
	public final String getPanoramasOrtho() {
		return this.panoramasOrtho;
	}

	public final void setPanoramasOrtho(final String panoramasOrtho) {
		this.panoramasOrtho = panoramasOrtho;
	}

	/**
	 * Replaces null with the empty string but keeps an empty value empty. On a default object the
	 * field is empty, so this returns empty while getDtmAvailable2 returns false.
	 */
	public final String getDtmAvailable() {
		if (this.dtmAvailable == null) {
			return "";
		}
		return this.dtmAvailable;
	}

	/**
	 * Turns both null and the empty string into the text false. Any other text is returned as
	 * stored, since there is no trim and no parse. Example: empty gives false, a single space
	 * gives a single space, and true gives true.
	 */
	public final String getDtmAvailable2() {
		if ((this.dtmAvailable == null) || (this.dtmAvailable.length() == 0)) {
			return String.valueOf(false);
		}
		return this.dtmAvailable;
	}

	/**
	 * Setting null or empty here makes getDtmAvailable return empty and getDtmAvailable2 return
	 * false. Any other text comes back unchanged from both.
	 */
	public final void setDtmAvailable(final String dtmAvailable) {
		this.dtmAvailable = dtmAvailable;
	}

	public final String getDtmCRS() {
		return this.dtmCrs;
	}

	/**
	 * The setter is spelled Crs while the getter above is getDtmCRS; both touch the dtmCrs field.
	 */
	public final void setDtmCrs(final String dtmCrs) {
		this.dtmCrs = dtmCrs;
	}

	/**
	 * Applies the same null-to-empty rule as getDtmAvailable, here to the footprints flag.
	 */
	public final String getFootprintsAvailable() {
		if (this.footprintsAvailable == null) {
			return "";
		}
		return this.footprintsAvailable;
	}

	/**
	 * Applies the same rule as getDtmAvailable2: null or empty reads as false, and anything else
	 * is returned untouched.
	 */
	public final String getFootprintsAvailable2() {
		if ((this.footprintsAvailable == null) || (this.footprintsAvailable.length() == 0)) {
			return String.valueOf(false);
		}
		return this.footprintsAvailable;
	}

	public final void setFootprintsAvailable(final String footprintsAvailable) {
		this.footprintsAvailable = footprintsAvailable;
	}

	/**
	 * Unlike the Available getters beside it, this one does no null defaulting. On an
	 * initializer-built object that never set the value, it returns null.
	 */
	public final String getFootprintsCount() {
		return this.footprintsCount;
	}

	public final void setFootprintsCount(final String footprintsCount) {
		this.footprintsCount = footprintsCount;
	}

	public final String getFootprintsCrs() {
		return this.footprintsCrs;
	}

	public final void setFootprintsCrs(final String footprintsCrs) {
		this.footprintsCrs = footprintsCrs;
	}

	/**
	 * Applies the same null-to-empty rule to the ortho flag. An empty value stays empty here.
	 */
	public final String getOrthoAvailable() {
		if (this.orthoAvailable == null) {
			return "";
		}
		return this.orthoAvailable;
	}

	/**
	 * Null or empty ortho flag text reads as false. Whitespace or any other text is returned as
	 * stored.
	 */
	public final String getOrthoAvailable2() {
		if ((this.orthoAvailable == null) || (this.orthoAvailable.length() == 0)) {
			return String.valueOf(false);
		}
		return this.orthoAvailable;
	}

	public final void setOrthoAvailable(final String orthoAvailable) {
		this.orthoAvailable = orthoAvailable;
	}

	/**
	 * Named with CRS while the setter below uses Crs; both read and write the orthoCrs field.
	 */
	public final String getOrthoCRS() {
		return this.orthoCrs;
	}

	public final void setOrthoCrs(final String orthoCrs) {
		this.orthoCrs = orthoCrs;
	}

	public final String getOrthoVolume() {
		return this.orthoVolume;
	}

	public final void setOrthoVolume(final String orthoVolume) {
		this.orthoVolume = orthoVolume;
	}

	/**
	 * Applies the same null-to-empty rule to the mesh flag, which the no-argument constructor
	 * leaves empty.
	 */
	public final String getMeshAvailable() {
		if (this.meshAvailable == null) {
			return "";
		}
		return this.meshAvailable;
	}

	/**
	 * Null or empty mesh flag text reads as false. Any other value, even one that is not true or
	 * false, is returned unchanged.
	 */
	public final String getMeshAvailable2() {
		if ((this.meshAvailable == null) || (this.meshAvailable.length() == 0)) {
			return String.valueOf(false);
		}
		return this.meshAvailable;
	}

	public final void setMeshAvailable(final String meshAvailable) {
		this.meshAvailable = meshAvailable;
	}

	public final String getMeshCRS() {
		return this.meshCrs;
	}

	public final void setMeshCrs(final String meshCrs) {
		this.meshCrs = meshCrs;
	}

	/**
	 * The last plain accessor. As with every setter here, a value set through this pair is the one
	 * getPropertyValue returns for meshVolumeProperty, since both use the same field.
	 */
	public final String getMeshVolume() {
		return this.meshVolume;
	}

	public final void setMeshVolume(final String meshVolume) {
		this.meshVolume = meshVolume;
	}
}

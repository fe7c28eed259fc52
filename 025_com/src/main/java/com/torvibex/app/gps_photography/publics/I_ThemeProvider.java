/*
 * Declares the services that the GPS photography side needs from the inventory themes. These are
 * access to the map client, login, container and settings; creating and importing objects as
 * areas, lines and points; updating their geometry and height; finding objects; and attaching
 * documents and panorama snapshots. The interface holds no state and fixes no call order, and
 * every call goes to the implementer. Most calls that change data throw Exception, so callers must
 * handle failures themselves.
 */
package com.torvibex.app.gps_photography.publics;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.framework.Application;
import com.torvibex.app.gps_photography.GPSPhotography;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.login.ServerLogin;

import java.awt.Container;
import java.util.Properties;

/**
 * The provider of the inventory themes (data sets of objects with their photos, snapshots and
 * documents) that the photos of the GPS photography and the panoramas are added to.
 * <p>
 * It names types of the inventory suite and of the mobile mapping extension, so it is compiled
 * with the inventory suite (ext.ind.inventory.suite), its one implementer.
 */
public interface I_ThemeProvider {

	/**
	 * Receives the application context, module server, user level, object map and main properties
	 * together in one call, and may throw.
	 */
	public void createExtension(Application application, String currentDataSetName, String extensionPath,
			ModuleServer moduleServer, UserLevel userLevel, DataObjectMap dataObjectMap, Properties mainProperties) throws Exception;

	public I_OrbitClient getOrbitClient();

	public ServerLogin getServerLogin();

	public Container getContainer();

	/** NIS code of the municipality of the themes. */
	public int getGemeenteNIS();

	public GPSPhotography getGPSPhotographyTool();

	public I_GPSPhotography getGPSPhotographyExtension();

	public void addPanoramaSnapshots(IPanoramaViewer panoramaViewer, boolean select, boolean addTexture, boolean reset);

	/**
	 * The add methods take one geometry for a named dataset. The import methods take a dataset
	 * object with attribute names, a two-dimensional value array and an array of paths, so one
	 * call can carry several objects.
	 */
	public void addObjectArea(String datasetName, SPath path) throws Exception;

	public void importObjectArea(I_DataSet dataSet, String[] attributeNames, Object[][] attributeValues, SPath[] paths) throws Exception;

	public void addObjectLine(String datasetName, SPath path) throws Exception;

	public void importObjectLine(I_DataSet dataSet, String[] attributeNames, Object[][] attributeValues, SPath[] paths) throws Exception;

	public void addObjectPoint(String gis, Coordinate[] coordinates) throws Exception;

	/**
	 * The update methods find an object by municipality, GIS code and an id, and replace its
	 * geometry: a path for areas and lines, coordinates for points.
	 */
	public void updateObjectArea(String gemeente, String gisCode, String globalId, SPath spathPolygon) throws Exception;

	public void updateObjectLine(String gemeente, String gisCode, String objectId, SPath spathMultiLine) throws Exception;

	public void updateObjectPoint(String gemeente, String gisCode, String objectId, Coordinate[] coordinates) throws Exception;

	/**
	 * hasZComponent answers per GIS code, while getZComponent gives a single height for one object
	 * of a table; both can throw.
	 */
	public boolean hasZComponent(String gis) throws Exception;

	public double getZComponent(String tableName, String gemeente, String globalId) throws Exception;

	public ObjectWrapper findObject(String gisCode, String globalId) throws Exception;

	public void setDataSetInDataSetList(String theme);

	public void repaintMap();

	public AttributeLink getAttributeLink(ObjectWrapper ow);

	public String getInvisibleForNewThema();

	public String getGroupsName();

	public String getExternalDatabase();

	public String getOrbitServerLocator();

	public String getOrbitServerUserName();

	public String getOrbitServerPassword();

	public String getOrbitServerGroupName();

	public Coord3dDouble getMeasurePosition();

	/**
	 * A document is added under a theme and object number. Removal works either on one document or
	 * on all documents of an object in a theme.
	 */
	public void addDocument(String theme, String objectNumber, Document document) throws Exception;

	public void verwijderDocument(Document document) throws Exception;

	public void removeDocuments(String theme, String objectId) throws Exception;
}

/*
 * Declares the contract a loaded 3D resource offers to the workspace: opening and closing itself
 * and its per-view renderings, tag and time filters, legend state per kind of data, spatial and
 * attribute queries, and data set lookup. open, waitForReady and waitForViewerReady return an
 * M3DResource, so their calls can be chained, while openView, findView and closeView are keyed by
 * an M3DView and work with M3DResourceView objects.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbitx.publisher.publics.model.StateWorkspace;
import com.torvibex.orbitx.publisher.publics.model.ViewMetadata;
import com.torvibex.orbitx.publisher.publics.model.workspace.LegendState;

import java.util.ArrayList;

public interface M3DResource
{

	/**
	 * Declared to throw any Exception, so callers must handle failure; the returned resource
	 * allows chaining, for example with waitForReady.
	 */
	M3DResource open() throws Exception;

	M3DResourceView openView(M3DView view) throws Exception;

	/**
	 * Unlike openView, this lookup declares no checked exception.
	 */
	M3DResourceView findView(M3DView view);

	void closeView(M3DView view);

	void close();

	Long getResourceId();

	String getResourceFileName();

	ArrayList<String> getResourceLocations();

	ArrayList<String> getPhotoResourceTags(String photoIdentifier, String prefix);

	ArrayList<String> getTags(String tagPrefixFilter, boolean recursive);

	void setTagFilter(String tag, boolean isChecked);

	ArrayList<TimePeriod> getTimePeriods(boolean recursive);

	/**
	 * Unlike setTagFilter, the time filter is aimed at a single view through its id string.
	 */
	void setTimeFilter(String viewId, TimePeriod time, boolean isSelected);

	M3DResource waitForReady();

	M3DResource waitForViewerReady(M3DView view);

	void setQueryPosition(CRSCoordinate mapCentre);

	double getSuggestedGroundHeight(M3DView m3dView);

	String getTimestampPhoto(M3DView view);

	void showTopViewFor(M3DView view);

	String getCRS(M3DView view);

	/**
	 * The bounds come back in the coordinate system named by crs.
	 */
	CRSSpatialBounds getBoundingBox(String crs);

	boolean hasVectorData(boolean bool);

	boolean getCanEditSpatialObjectType(int id);

	ArrayList<String> findAttributeDefinitions();

	ArrayList<DataSetObject> searchAttributes(String attributeName, String[] values, String operator);

	LegendState getClientGlobalLegend();

	void setClientGlobalLegend(M3DView view, LegendState legend);

	void setClientImageLegend(M3DView view, LegendState legendImage);

	void setClientPhotoLegend(M3DView view, LegendState legendPhoto);

	void setClientMeshLegend(M3DView view, LegendState legendMesh);

	void setClientVectorPointLegend(M3DView view, LegendState legendPoint);

	void setClientVectorLineLegend(M3DView view, LegendState legendLine);

	void setClientVectorAreaLegend(M3DView view, LegendState legendArea);

	void setClientPointCloudLegend(M3DView view, LegendState legendPointCloud);

	void setClientCoverageLegend(M3DView view, LegendState legendCoverage);

	void setReferenceVisibilities(boolean vis3dcursor, boolean vis3dorigin,boolean vis3dgrid, boolean vis2dscale);

	void renderViewers();

	void checkStateWorkspace(StateWorkspace state);

	boolean checkViewMetadata(M3DView view, ViewMetadata viewMetadata, String crs);

	void checkPlayFunction(M3DView view);

	ArrayList<DataSet> getLinearReferencingDataSets();

	DataSet findDataSetByName(String dataSetName);

	/**
	 * Takes a boxed Long, so callers may pass null.
	 */
	boolean hasResourceId(Long resourceId);

}

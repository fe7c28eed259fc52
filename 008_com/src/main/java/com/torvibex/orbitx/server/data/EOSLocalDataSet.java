/*
 * Wraps a BufferedDataSet so the server can treat it as an EOSDataSet. Reads, queries, change
 * application, legend, resource details and access-time bookkeeping are all passed straight to the
 * container. Replacing the description, content or legend, and running operations, throw
 * RuntimeException instead. The wrapper adds its declaration, a fixed location and a changed flag
 * of its own. Rendering goes through the container's server dataset group when it has one, and
 * otherwise through a new RenderManager that carries the server's render monitor. close leaves the
 * container open; only close2 closes it.
 */
package com.torvibex.orbitx.server.data;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.ServerDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.DataSetPermissionList;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;
import java.util.TreeMap;

/**
 * 
 * An EOSLocalDataSet is a dataset wrapping another dataset. It is used to give 
 * a _controlled_ access to the content of the wrapped dataset. Changes can be
 * applied to the wrapped dataset, but its description, content and legend
 * cannot be replaced.
 * 
 *
 */
final class EOSLocalDataSet extends AbstractDataSet implements
		ServerDataSet, EOSDataSet {
	
	/**
	 * One location shared by every instance, built with "LOCAL" and two nulls; getLocation always
	 * returns this same object.
	 */
	private static final DataSetLocation localLocation = new DataSetLocation("LOCAL", null, null);
	
	private DataSetDeclaration declaration;
	private boolean changed;
	/**
	 * The wrapped dataset. Almost every DataSet call is forwarded to it, so its state, not the
	 * wrapper's, is what callers see.
	 */
	private BufferedDataSet container;

	/**
	 * Both arguments are stored as given; getPermissionList dereferences declaration, so a null
	 * declaration fails there, not here.
	 */
	EOSLocalDataSet(DataSetDeclaration declaration, BufferedDataSet container) {
		this.declaration = declaration;
		this.container = container;
	}

	public final BufferedDataSet getContainer() {
		return container;
	}
	
	// DataSet
	
	@Override
	public final String getDataSetName() {
		return container.getDataSetName();
	}
	
	@Override
	public final DataSetDescription getDataSetDescription() throws Exception {
		return container.getDataSetDescription();
	}
	
	public final void setDataSetDescription(DataSetDescription description)
			throws Exception {
		// Always throws, so the description stays whatever the container holds.
		throw new RuntimeException("LocalDataSet : Setting a dataset description is not allowed by the orbit server");
	}
	
	@Override
	public final DataSetPermissions getDataSetPermissions() throws Exception {
		return container.getDataSetPermissions();
	}
	
	@Override
	public final ModelDefinition[] getModelDefinitions() throws Exception {
		return container.getModelDefinitions();
	}
	
	@Override
	public final ModelDefinition getModelDefinition(long modelId)
			throws Exception {
		return container.getModelDefinition(modelId);
	}
	
	@Override
	public final long getObjectCount() throws Exception {
		return container.getObjectCount();
	}
	
	@Override
	public final long getModelObjectCount(long modelId) throws Exception {
		return container.getModelObjectCount(modelId);
	}

	@Override
	public final SpatialBounds getBounds() throws Exception {
		return container.getBounds();
	}
	
	
	@Override
	public final SpatialBounds getModelBounds(long modelId) throws Exception {
		return container.getModelBounds(modelId);
	}

	@Override
	public final ModelIterator getModel(long modelId,
			ViewDefinition viewDefinition, boolean needSpatials,
			boolean needAttributes,
			AttributeNameList usedAttributeNameList) throws Exception {
		return container.getModel(modelId, viewDefinition, needSpatials, needAttributes, usedAttributeNameList);
	}

	@Override
	public final ModelIterator getModel(long modelId,
			ObjectIdRestriction objectIdRestriction,
			SpatialRestriction spatialRestriction,
			AttributeRestriction attributeRestriction,
			boolean needSpatials, boolean needAttributes,
			AttributeNameList usedAttributeNameList) throws Exception {
		return container.getModel(modelId, objectIdRestriction, spatialRestriction, attributeRestriction, needSpatials, needAttributes, usedAttributeNameList);
	}

	@Override
	public final SpatialInformationObject[] getObjects(long modelId,
			long[] objects, ViewDefinition viewDefinition) throws Exception {
		return container.getObjects(modelId,objects,viewDefinition);
	}

	@Override
	public final SpatialInformationObject[] getObjects(long modelId,
			AttributeRestriction attributeRestriction,
			ViewDefinition viewDefinition) throws Exception {
		return container.getObjects(modelId, attributeRestriction, viewDefinition);
	}

	@Override
	public final SpatialInformationObject[] getObjects(long modelId,
			ObjectIdRestriction objectIdRestriction,
			SpatialRestriction spatialRestriction,
			AttributeRestriction attributeRestriction) throws Exception {
		return container.getObjects(modelId, objectIdRestriction, spatialRestriction, attributeRestriction);
	}
	
	@Override
	public final boolean canApplyChanges() throws Exception {
		return container.canApplyChanges();
	}
		
	@Override
	public final DataSetChangeList applyChanges(DataSetChangeList list,
			boolean robust, StatusList statusListener)
			throws Exception {
		// Changes go straight into the container; this does not set the changed flag, which only
		// setChanged alters.
		return container.applyChanges(list, robust, statusListener);
	}

	/**
	 * Always false, matching setContent, which always throws.
	 */
	public final boolean canSetContent() throws Exception {
		return false;
	}

	public final void setContent(DataSet content,
			boolean robust, StatusList statusListener)
			throws Exception {
		throw new RuntimeException("LocalDataSet : Setting the content of a dataset is not allowed by the orbit server");
	}
	
	@Override
	public final Legend getLegend() throws Exception {
		return container.getLegend();
	}
	
	public final void setLegend(Legend legend) throws Exception {
		throw new RuntimeException("LocalDataSet : Setting a legend is not allowed by the orbit server");
	}
	
	@Override
	public final String getResourceName() throws Exception {
		return container.getResourceName();
	}
	
	@Override
	public final Properties getResourceInfo() throws Exception {
		return container.getResourceInfo();
	}
	
	@Override
	public final ResourceDescriptor getResourceDescriptor() throws Exception {
		return container.getResourceDescriptor();
	}
	
	
	@Override
	public final AttributeTableManager getAttributeTableManager()
			throws Exception {
		return container.getAttributeTableManager();
	}
	
	public final void close() throws Exception {
		/*
		 * Does not close the wrapped dataset
		 */
	}

	public final boolean isClosed() {
		// Always false, even after close, because close leaves the container open.
		return false;
	}
	
	// EOSDataSet
	
	@Override
	public final DataSetLocation getLocation() {
		return localLocation;
	}

	@Override
	public final DataSetDeclaration getDeclaration() {
		return declaration;
	}
	
	@Override
	public final DataSetPermissionList getPermissionList() {
		return declaration.getPermissionList();
	}
	
	@Override
	public final boolean isAutoRead() {
		// Returns the opposite of the container's model-buffer setting: true when buffering is
		// off, false when it is on.
		if (container.isModelBufferEnabled()==false) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final long getAccessTime() {
		return container.getAccessTime();
	}
	
	@Override
	public final void setAccessTime(long accessTime) {
		container.setAccessTime(accessTime);
	}
	
	@Override
	public final void updateAccessTime() {
		container.updateAccessTime();
	}
	
	@Override
	public final void saveDataSet() throws Exception {
		// Saving writes the container's buffers; the changed flag is left as it was.
		container.saveBuffers();
	}
	
	@Override
	public final boolean hasChanged() {
		// A flag kept only by this wrapper and not derived from the container; it holds whatever
		// setChanged stored last, false at first.
		return changed;
	}
	
	@Override
	public final void setChanged(boolean changed) {
		this.changed = changed;
	}

	@Override
	public final boolean isDataLoaded() {
		// Reports whether the container's model buffer is loaded, and getDataMemorySize reports
		// that buffer's size, so both follow the container's buffering.
		return container.isModelBufferLoaded();
	}

	@Override
	public final long getDataMemorySize() {
		return container.getBufferMemorySize();
	}

	@Override
	public final void render(DataSetGroup dSDataSetGroup,
			String datasetName, ViewDefinition viewDefinition,
			LayerList layers, ViewGraphics vg) throws Exception {
		
		// When the container is a ServerDataSet with a non-null server group, rendering goes to
		// that group for the named dataset and returns at once; the group passed in is not used on
		// that path.
		if (container instanceof ServerDataSet) {
			ServerDataSet serverDataSet = (ServerDataSet)container;
			DataSetGroup serverdataSetGroup = serverDataSet.getServerDataSetGroup();
			if (serverdataSetGroup!=null) {
				serverdataSetGroup.render(datasetName, viewDefinition, layers, vg);
				return;
			}
		}

		// Fallback: a new RenderManager for the view, given the server's render monitor, draws the
		// whole group passed in onto vg.
		RenderManager rm = RenderManager.createForView(viewDefinition);
		rm.setMonitor(com.torvibex.orbitx.server.render.RenderManager.getRenderMonitor());
		rm.render(dSDataSetGroup, layers, vg);		
	}

	@Override
	public final void render(DataSetGroup dSDataSetGroup, String datasetName, ViewDefinition viewDefinition, LayerList layers,
			DisplayBuffer displayBuffer, TreeMap<String, Object> properties)
			throws Exception {

		// Same choice as the ViewGraphics form, but this path also builds a monitored
		// RenderManager for the server group, because renderDisplayBuffer takes one as an
		// argument.
		if (container instanceof ServerDataSet) {
			ServerDataSet serverDataSet = (ServerDataSet)container;
			DataSetGroup serverdataSetGroup = serverDataSet.getServerDataSetGroup();
			if (serverdataSetGroup!=null) {
				RenderManager rm = RenderManager.createForView(viewDefinition);
				rm.setMonitor(com.torvibex.orbitx.server.render.RenderManager.getRenderMonitor());				
				serverdataSetGroup.renderDisplayBuffer(datasetName, rm, viewDefinition, layers, displayBuffer, properties);
				return;
			}
		}
		
		// Fallback renders the passed group into the display buffer with the given properties;
		// datasetName is not passed on here.
		RenderManager rm = RenderManager.createForView(viewDefinition);
		rm.setMonitor(com.torvibex.orbitx.server.render.RenderManager.getRenderMonitor());
		rm.renderDisplayBuffer(dSDataSetGroup, layers, displayBuffer, properties);		
	}
	
	@Override
	public final DataSetOperationResult runOperation(DataSetOperation op)
			throws Exception {
		// Always throws, so callers must not send operations to these datasets.
		throw new RuntimeException("LocalDataSet : Local datasets cannot run operations");
	}

	@Override
	public final void close2() throws Exception {
		// This is the only method that closes the wrapped dataset; close does not.
		container.close();
	}

	@Override
	public final DataSetGroup getServerDataSetGroup() throws Exception {
		// Gives the container's server group when the container is a ServerDataSet, otherwise
		// null; the render methods use the same check to pick their path.
		if (container instanceof ServerDataSet) {
			return ((ServerDataSet)container).getServerDataSetGroup();
		}
		return null;
	}
}

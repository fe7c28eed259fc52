/*
 * Extends DataSet with what the server keeps for each dataset it holds: its declaration and
 * permission list, where it lives, access-time bookkeeping, a changed flag, buffer load state and
 * memory size, saving, and two ways of rendering, into a ViewGraphics or into a DisplayBuffer with
 * extra properties. runOperation runs a dataset operation and returns its result. close2 is a
 * second close, separate from DataSet's close; in EOSLocalDataSet close does nothing while close2
 * closes the wrapped dataset.
 */
package com.torvibex.orbitx.server.data;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbitx.server.config.DataSetDeclaration;
import com.torvibex.orbitx.server.config.DataSetPermissionList;

import java.util.TreeMap;

public interface EOSDataSet extends DataSet {

	public DataSetLocation getLocation();

	public DataSetDeclaration getDeclaration();

	public DataSetPermissionList getPermissionList();

	public boolean isAutoRead();

	public long getAccessTime();

	public void setAccessTime(long accessTime);

	public void updateAccessTime();

	public void saveDataSet() throws Exception;

	public boolean hasChanged();

	public void setChanged(boolean changed);

	public boolean isDataLoaded();

	public long getDataMemorySize();

	/**
	 * Both render forms receive a group plus one dataset name; in EOSLocalDataSet the name is used
	 * only when rendering through the container's own server group.
	 */
	public void render(DataSetGroup dSDataSetGroup, String datasetName,
			ViewDefinition viewDefinition, LayerList layers,
			ViewGraphics vg) throws Exception;

	public void render(DataSetGroup dSDataSetGroup,
			String datasetName,
			ViewDefinition viewDefinition, LayerList layers,
			DisplayBuffer displayBuffer,
			TreeMap<String, Object> properties) throws Exception;

	DataSetOperationResult runOperation(DataSetOperation op) throws Exception;

	public void close2() throws Exception;
	
}

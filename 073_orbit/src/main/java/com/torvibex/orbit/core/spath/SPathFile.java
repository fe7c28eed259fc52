/*
 * Stores a list of paths in a data set as the objects of a single model, and reads them back. save
 * builds a model on the first path's coordinate model, wraps each path as a SpatialArea or
 * SpatialLine object numbered from 1 upward, and writes it through a client that is opened and
 * closed around the data set. load reads model 1 from the data set and appends every non-null path
 * found in its objects to the caller's list.
 */
package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;

import java.util.List;

public final class SPathFile
{

private SPathFile()
{
}

public static void save(List<SPath> paths, boolean areas, String pathName)
throws Exception
{
	// An empty list writes nothing, because the first path's model is needed below.
	if (paths.size() == 0)
	{
		return;
	}
	
	Model model = Model.create(new ModelDefinition(
		1L,
		"Model",
		paths.get(0).getCoordinateModel(),
		areas ? 6 : 5,
		areas ? 2 : 1));
	
	for (SPath path : paths)
	{
		// Object ids run 1, 2, 3 and so on, because the object count grows with each add.
		model.addObject(new SpatialInformationObject(
			1 + model.getObjectCount(), 
			areas ? new SpatialArea(path) : new SpatialLine(path),
			null),
			false);
	}
	
	I_OrbitClient client = OrbitClientFactory.create();
		
	client.open();
		
	I_DataSet dataSet = client.openDataSet(pathName);
	dataSet.setModels(new Model[] { model }, true);
	dataSet.close();
		
	client.close();
}

public static void load(List<SPath> paths, boolean areas, String pathName)
throws Exception
{
	I_OrbitClient client = OrbitClientFactory.create();
	
	client.open();
	
	I_DataSet dataSet = client.openDataSet(pathName);
	// Reads model id 1, the id that save assigns.
	Model model = dataSet.getModel(1L);
	dataSet.close();
	
	client.close();
	
	// Paths are appended to the given list, so entries already in it are kept.
	for (int i = 0 ; i < model.getObjectCount() ; ++i)
	{
		SPath path = model.getObject(i).getSpatialObject().getPath();
		
		if (path != null)
		{
			paths.add(path);
		}
	}
}

}

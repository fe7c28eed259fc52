package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewTransform;

/** <code>TransformedModel</code> exposes all models in a dataset after applying
  * a coordinate transformation to all objects.
  *
  */

public final class TransformedModel implements ModelIterator
{
	/** <code>TransformedModel</code> exposes all models in a dataset after applying
	  * a coordinate transformation to all objects.
	  *
	  * @param source Source of models to transform.
	  * @param transform Coordinate transformation to apply.
	  */

	public TransformedModel(ModelIterator source,CoordinateTransform transform)
	{
		// Both references are kept as given; rewind and close go straight to the source, so this
		// wrapper holds no state beyond them.
		this.source=source;
		this.transform=transform;
	}

	private ModelIterator source;
	private CoordinateTransform transform;

	// <editor-fold defaultstate="collapsed" desc="ModelIterator implementation">

	// Interface ModelIterator

	public final ModelDefinition getModelDefinition() throws Exception
	{
		return source.getModelDefinition();
	}

	public final int getBlockCount() throws Exception
	{
		return source.getBlockCount();
	}

	public final Model nextBlock() throws Exception
	{
		Model src,result;

		src=source.nextBlock();
		// A null block marks the end of the source and is passed on, so callers stop here too.
		if(src==null) return null;

		// The result keeps the source's definition and is sized to its object count, so each
		// output block matches one source block.
		result=Model.createWithSize(src.getDefinition(),src.getObjectCount());

		for(int i=0; i<src.getObjectCount(); i++)
		{
			result.addObject(ViewTransform.dataSetToViewObject(src.getObject(i),transform,null),false);
		}

		return result;
	}

	public final void rewind()
	{
		source.rewind();
	}

	public final void close()
	{
		source.close();
	}

	// </editor-fold>
}

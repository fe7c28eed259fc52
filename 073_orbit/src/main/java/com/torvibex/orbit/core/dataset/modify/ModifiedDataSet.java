package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;

/**
 * Read the objects of a dataset and apply some modifications :
 * <ul>
 * <li>Hide some models</li>
 * <li>Do not include some objects</li>
 * <li>Edit model definitions</li>
 * <li>Edit object (order of the attributes, type of the attributes, ...)</li>
 * </ul>
 */

public final class ModifiedDataSet implements StreamDataSet{
	private StreamDataSet source;
	private Modification[] modifications;
	private boolean closed;
	// Cache
	private Object lock=new Object();
	private ModelDefinition[] sourceDefinitions;
	private ModelDefinition[] adjustedDefinitions;
	private ModelDefinition[] resultDefinitions;
	/**
	 * Create a modified stream dataSet
	 * @param source Source dataSet
	 * @param modifications Modifications to apply to the source
	 */
	public ModifiedDataSet(StreamDataSet source,ModificationList modifications){
		this.source=source;
		// The modifications are copied at construction, so later changes to the list have no
		// effect on this dataset.
		this.modifications=modifications.list();
	}
	public final ModelDefinition[] getModelDefinitions() throws Exception{
		synchronized(this.lock){
			// Built once under the lock and then reused; later calls return the same array.
			if(this.resultDefinitions==null){
				sourceDefinitions=this.source.getModelDefinitions();
				// Kept aligned with sourceDefinitions by index, with null marking rejected models;
				// getModelContent depends on this.
				adjustedDefinitions=new ModelDefinition[sourceDefinitions.length];
				for(int i=0;i<sourceDefinitions.length;i++){
					ModelDefinition sourceDefinition=sourceDefinitions[i];
					boolean reject=false;
					for(Modification m:this.modifications){
						if(m.rejectModel(sourceDefinition)){
							reject=true;
							break;
						}
					}
					if(reject){
						// This model should be skipped
					}else{
						// Each model is adjusted on a copy so that sourceDefinitions keeps the
						// source metadata that rejectObject and adjustObject receive.
						ModelDefinition adjustedDefinition=sourceDefinition.copy();
						for(Modification m:this.modifications){
							m.adjustModel(adjustedDefinition);
						}
						adjustedDefinitions[i]=adjustedDefinition;
					}
				}
				// Collect the source models not rejected
				ArrayList<ModelDefinition> ad0=new ArrayList<ModelDefinition>(sourceDefinitions.length);
				for(ModelDefinition mde:adjustedDefinitions){
					if(mde!=null){
						ad0.add(mde);
					}
				}
				resultDefinitions=ad0.toArray(new ModelDefinition[0]);
			}
		}
		return this.resultDefinitions;
	}
	public final ModelIterator getModelContent(long modelId) throws Exception{
		ModelDefinition source=null;
		ModelDefinition ad=null;
		// Reads the cache built by getModelDefinitions, so that method must run first.
		for(int i=0;i<sourceDefinitions.length;i++){
			// modelId is matched against the adjusted id, while the source content below is read
			// by the source id.
			if(this.adjustedDefinitions[i]!=null && Numbers.equalsLong(this.adjustedDefinitions[i].getId(),modelId)){
				source=sourceDefinitions[i];
				ad=this.adjustedDefinitions[i];
				break;
			}
		}
		if(source==null){
			// The model was not found
			return null;
		}
		ModelIterator content=this.source.getModelContent(source.getId());
		if(content==null){
			return null;
		}
		// With no modifications, the source iterator is returned as it is.
		if(modifications.length==0){
			// Nothing to do
			return content;
		}else{
			return new ModifiedModelContent(source,content,ad);
		}
	}
	public final void close() throws Exception{
		// Marks this dataset closed only; the source dataset is not closed here.
		closed=true;
	}
	public final boolean isClosed(){
		return closed;
	}
	/**
	 * Adjust a block according to the modifications
	 * @param source Source block
	 * @param result Modified block (initially empty)
	 */
	protected final void adjustBlock(Model source,Model result){
		ModelDefinition sourceDefinition=source.getDefinition();
		// Each object is checked and adjusted against the source definition, not the adjusted one.
		for(int j=0;j<source.getObjectCount();j++){
			SpatialInformationObject obj=source.getObject(j);
			boolean reject=false;
			for(Modification m:modifications){
				if(m.rejectObject(sourceDefinition,obj)){
					reject=true;
					break;
				}
			}
			if(reject){
				// This object should be skipped
			}else{
				// Adjustments are made on a copy, so objects of the source block stay unchanged.
				SpatialInformationObject nobj=obj.copy(true);
				for(Modification m:this.modifications){
					m.adjustObject(sourceDefinition,nobj);
				}
				result.addObject(nobj,true);
			}
		}
	}
	private class ModifiedModelContent implements ModelIterator{
		private ModelDefinition sourceDefinition;
		private ModelIterator iterator;
		private ModelDefinition adjustedDefinition;
		private ModifiedDataSet owner;
		private ModifiedModelContent(ModelDefinition sourceDefinition,ModelIterator iterator,ModelDefinition adjustedDefinition){
			this.owner=ModifiedDataSet.this;
			this.sourceDefinition=sourceDefinition;
			this.iterator=iterator;
			this.adjustedDefinition=adjustedDefinition;
		}
		public final ModelDefinition getModelDefinition() throws Exception{
			return this.adjustedDefinition;
		}
		public final int getBlockCount() throws Exception{
			return iterator.getBlockCount();
		}
		public final Model nextBlock() throws Exception{
			// Take the next source block
			Model source=iterator.nextBlock();
			// Null marks the end of the source, and so the end of this iterator.
			if(source==null){
				return null;
			}
			// Prepare an empty model for the modified content
			Model result=Model.create(this.adjustedDefinition);
			// The result can be empty when every object of the block is rejected; the block count
			// still matches the source.
			owner.adjustBlock(source,result);
			return result;
		}
		public final void rewind(){
			iterator.rewind();
		}
		/**
		 * The fields are cleared so a second close does nothing.
		 */
		public final void close(){
			if(iterator!=null){
				iterator.close();
			}
			iterator=null;
			sourceDefinition=null;
			adjustedDefinition=null;
		}
	}
}
